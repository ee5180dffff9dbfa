/*
 * Focus callback for the other result cards; it does the same as the first-card handler and only
 * ever sets isResultFocused to true.
 */
package com.dalreren.tv.ui.screens.search

import androidx.compose.runtime.MutableState
import androidx.compose.ui.focus.FocusState

internal class OtherResultFocusHandler(
    private val isResultFocused: MutableState<Boolean>,
) : (FocusState) -> Unit {
    override fun invoke(focusState: FocusState) {
        if (focusState.isFocused) {
            isResultFocused.value = true
        }
    }
}
