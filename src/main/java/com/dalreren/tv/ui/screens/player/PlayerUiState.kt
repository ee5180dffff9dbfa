/*
 * Three screen states: loading, ready with the chosen stream and its alternatives, or an error
 * with a message.
 */
package com.dalreren.tv.ui.screens.player

import com.dalreren.tv.data.model.StreamItem
import com.dalreren.tv.data.model.StreamResponse

sealed interface PlayerUiState {
    object Loading : PlayerUiState
    data class Ready(
        val streamResponse: StreamResponse,
        val activeStream: StreamItem,
        val availableStreams: List<StreamItem>,
    ) : PlayerUiState
    data class Error(val message: String) : PlayerUiState
}
