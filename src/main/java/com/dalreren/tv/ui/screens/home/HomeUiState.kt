/*
 * Models the home screen as exactly one of three states: loading, failed with a message, or loaded
 * with a catalog.
 */
package com.dalreren.tv.ui.screens.home

import com.dalreren.tv.data.model.HomeCatalog

sealed interface HomeUiState {
    object Loading : HomeUiState
    data class Error(val message: String) : HomeUiState
    data class Success(val catalog: HomeCatalog) : HomeUiState
}
