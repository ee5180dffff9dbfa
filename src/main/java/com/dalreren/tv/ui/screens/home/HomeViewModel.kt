/*
 * Fetches the home catalog from the repository in viewModelScope and exposes the outcome as a
 * read-only HomeUiState stream, which starts at Loading and gets its first fetch at construction.
 */
package com.dalreren.tv.ui.screens.home

import androidx.lifecycle.ViewModel
import androidx.lifecycle.viewModelScope
import com.dalreren.tv.data.repository.DalrerenRepository
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.asStateFlow
import kotlinx.coroutines.launch

class HomeViewModel(
    private val repository: DalrerenRepository = DalrerenRepository()
) : ViewModel() {
    
    private val _uiState = MutableStateFlow<HomeUiState>(HomeUiState.Loading)
    val uiState: StateFlow<HomeUiState> = _uiState.asStateFlow()

    init {
        loadCatalog()
    }

    fun loadCatalog(forceRefresh: Boolean = false) {
        viewModelScope.launch {
            // Resets to Loading on every call, so a retry or refresh shows progress rather than
            // the previous result or error.
            _uiState.value = HomeUiState.Loading
            // A failure with no localized message falls back to a fixed string.
            repository.getHomeCatalog(forceRefresh).fold(
                onSuccess = { catalog ->
                    _uiState.value = HomeUiState.Success(catalog)
                },
                onFailure = { error ->
                    _uiState.value = HomeUiState.Error(error.localizedMessage ?: "\u062e\u0637\u0627\u06cc \u0646\u0627\u0634\u0646\u0627\u062e\u062a\u0647")
                }
            )
        }
    }
}
