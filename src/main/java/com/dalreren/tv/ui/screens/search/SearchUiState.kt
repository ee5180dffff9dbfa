/*
 * Search screen states: idle, loading, loaded results, or an error with a message.
 */
package com.dalreren.tv.ui.screens.search

import com.dalreren.tv.data.model.SearchResultItem

sealed interface SearchUiState {
    object Idle : SearchUiState
    object Loading : SearchUiState
    data class Success(val results: List<SearchResultItem>) : SearchUiState
    data class Error(val message: String) : SearchUiState
}
