package com.dalreren.tv.ui.screens.search

import androidx.compose.foundation.text.KeyboardActionScope
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.State
import androidx.compose.ui.focus.FocusRequester
import androidx.compose.ui.platform.SoftwareKeyboardController

/**
 * The search field's IME action. With results already shown it moves into them instead of
 * searching the same query again; otherwise it searches the field's current text at once. scope
 * is not used: the default IME action is never run.
 */
internal fun searchKeyboardAction(
    keyboardController: SoftwareKeyboardController?,
    focusRequester: FocusRequester,
    viewModel: SearchViewModel,
    queryState: State<String>,
    resultFocusedState: MutableState<Boolean>,
    scope: KeyboardActionScope,
) {
    keyboardController?.hide()
    val state = viewModel.uiState.value
    if (state is SearchUiState.Success && state.results.isNotEmpty()) {
        // requestFocus throws when the first card is not attached; the flag is then left as is.
        try {
            focusRequester.requestFocus()
            resultFocusedState.value = true
        } catch (_: Exception) {}
    } else {
        viewModel.searchNow(queryState.value)
    }
}
