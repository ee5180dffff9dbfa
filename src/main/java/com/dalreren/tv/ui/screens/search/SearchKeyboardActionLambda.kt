/*
 * Turns searchKeyboardAction into a keyboard action callback by holding the keyboard controller,
 * focus requester, view model and state holders it needs. Each time the action key fires, it
 * passes them on together with the KeyboardActionScope.
 */
package com.dalreren.tv.ui.screens.search

import androidx.compose.foundation.text.KeyboardActionScope
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.State
import androidx.compose.ui.focus.FocusRequester
import androidx.compose.ui.platform.SoftwareKeyboardController

internal class SearchKeyboardActionLambda(
    private val keyboardController: SoftwareKeyboardController?,
    private val focusRequester: FocusRequester,
    private val viewModel: SearchViewModel,
    private val queryState: State<String>,
    private val resultFocusedState: MutableState<Boolean>,
) : (KeyboardActionScope) -> Unit {
    /**
     * The state holders themselves are passed rather than their values, so the call reads the
     * current query and focus flag when the key fires.
     */
    override fun invoke(scope: KeyboardActionScope) {
        searchKeyboardAction(
            keyboardController = keyboardController,
            focusRequester = focusRequester,
            viewModel = viewModel,
            queryState = queryState,
            resultFocusedState = resultFocusedState,
            scope = scope,
        )
    }
}
