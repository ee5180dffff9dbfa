/*
 * Defines what a category screen can show: a loading state, a page of cards with paging details,
 * or an error message.
 */
package com.dalreren.tv.ui.screens.category

import com.dalreren.tv.data.model.MediaCard

sealed interface CategoryUiState {
    object Loading : CategoryUiState
    data class Success(
        val items: List<MediaCard>,
        val currentPage: Int,
        val hasNextPage: Boolean
    ) : CategoryUiState
    data class Error(val message: String) : CategoryUiState
}
