/*
 * Models the detail screen's states: a single Loading object, one success case per content kind
 * carrying its detail model, and an Error with a message.
 */
package com.dalreren.tv.ui.screens.detail

import com.dalreren.tv.data.model.EpisodeDetail
import com.dalreren.tv.data.model.MovieDetail
import com.dalreren.tv.data.model.TVShowDetail

sealed interface DetailUiState {
    object Loading : DetailUiState
    data class MovieSuccess(val detail: MovieDetail) : DetailUiState
    data class TVShowSuccess(val detail: TVShowDetail) : DetailUiState
    data class EpisodeSuccess(val detail: EpisodeDetail) : DetailUiState
    data class Error(val message: String) : DetailUiState
}
