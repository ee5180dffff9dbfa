package com.dalreren.tv.ui.screens.search

import androidx.lifecycle.ViewModel
import androidx.lifecycle.viewModelScope
import com.dalreren.tv.data.repository.DalrerenRepository
import kotlinx.coroutines.Job
import kotlinx.coroutines.delay
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.asStateFlow
import kotlinx.coroutines.launch

class SearchViewModel(
    private val repository: DalrerenRepository = DalrerenRepository()
) : ViewModel() {

    private val _uiState = MutableStateFlow<SearchUiState>(SearchUiState.Idle)
    val uiState: StateFlow<SearchUiState> = _uiState.asStateFlow()

    /**
     * The pending or running search. Each new query cancels it, so an older answer never
     * overwrites the state of a newer query.
     */
    private var searchJob: Job? = null

    /**
     * Called on every keystroke: the search runs only once typing pauses for TYPING_DELAY_MS.
     */
    fun onQueryChange(query: String) {
        startSearch(query, TYPING_DELAY_MS)
    }

    fun searchNow(query: String) {
        startSearch(query, 0)
    }

    fun clearSearch() {
        searchJob?.cancel()
        _uiState.value = SearchUiState.Idle
    }

    private fun startSearch(query: String, delayMs: Long) {
        searchJob?.cancel()
        // A blank query shows the idle hint rather than an empty result list.
        if (query.isBlank()) {
            _uiState.value = SearchUiState.Idle
            return
        }
        searchJob = viewModelScope.launch {
            delay(delayMs)
            _uiState.value = SearchUiState.Loading
            repository.search(query).fold(
                onSuccess = { results ->
                    _uiState.value = SearchUiState.Success(results)
                },
                onFailure = { error ->
                    _uiState.value = SearchUiState.Error(error.localizedMessage ?: "خطا در جستجو")
                }
            )
        }
    }

    private companion object {
        const val TYPING_DELAY_MS = 500L
    }
}
