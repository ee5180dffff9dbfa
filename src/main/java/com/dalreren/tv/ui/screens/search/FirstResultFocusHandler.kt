/*
 * Focus callback for the first result card: once that card gains focus it sets isResultFocused to
 * true, and it never sets it back to false.
 */
package com.dalreren.tv.ui.screens.search

import androidx.compose.runtime.MutableState
import androidx.compose.ui.focus.FocusState

internal class FirstResultFocusHandler(
    private val isResultFocused: MutableState<Boolean>,
) : (FocusState) -> Unit {
    override fun invoke(focusState: FocusState) {
        if (focusState.isFocused) {
            isResultFocused.value = true
        }
    }
}
