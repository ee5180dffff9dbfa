/*
 * Loads a movie, episode or TV show detail from the repository and publishes it as a DetailUiState
 * through a read-only state flow that starts in Loading. Each loadDetail call launches a coroutine
 * in the ViewModel's scope, resets the state to Loading and then writes one success or error
 * state.
 */
package com.dalreren.tv.ui.screens.detail

import androidx.lifecycle.ViewModel
import androidx.lifecycle.viewModelScope
import com.dalreren.tv.data.repository.DalrerenRepository
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.asStateFlow
import kotlinx.coroutines.launch

class DetailViewModel(
    private val repository: DalrerenRepository = DalrerenRepository()
) : ViewModel() {

    private val _uiState = MutableStateFlow<DetailUiState>(DetailUiState.Loading)
    val uiState: StateFlow<DetailUiState> = _uiState.asStateFlow()

    fun loadDetail(type: String, url: String) {
        viewModelScope.launch {
            // Resetting first lets a repeat call, such as a retry, show Loading again before the
            // new result arrives.
            _uiState.value = DetailUiState.Loading

            when {
                // The checks are substring matches taken in order, so a type containing both
                // "movie" and "episode" takes the movie branch, and any unmatched type, even an
                // empty one, loads a TV show.
                type.contains("movie") -> {
                    repository.getMovieDetail(url)
                        .onSuccess { _uiState.value = DetailUiState.MovieSuccess(it) }
                        .onFailure { _uiState.value = DetailUiState.Error(it.localizedMessage ?: "خطا") }
                }
                type.contains("episode") -> {
                    repository.getEpisodeDetail(url)
                        .onSuccess { _uiState.value = DetailUiState.EpisodeSuccess(it) }
                        .onFailure { _uiState.value = DetailUiState.Error(it.localizedMessage ?: "خطا") }
                }
                else -> {
                    repository.getTVShowDetail(url)
                        .onSuccess { _uiState.value = DetailUiState.TVShowSuccess(it) }
                        .onFailure { _uiState.value = DetailUiState.Error(it.localizedMessage ?: "خطا") }
                }
            }
        }
    }
}
