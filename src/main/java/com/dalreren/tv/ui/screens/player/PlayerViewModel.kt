/*
 * Fetches stream info for a post through the repository and exposes the player's state as a
 * StateFlow that moves from Loading to Ready or Error. loadStream has to run first: it drops
 * streams without a usable URL, orders the rest by quality and picks a starting stream from the
 * settings. switchQuality then only swaps the active stream inside an existing Ready state,
 * keeping the response and the stream list.
 */
package com.dalreren.tv.ui.screens.player

import androidx.lifecycle.ViewModel
import androidx.lifecycle.viewModelScope
import com.dalreren.tv.data.local.SettingsManager
import com.dalreren.tv.data.model.StreamItem
import com.dalreren.tv.data.repository.DalrerenRepository
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.asStateFlow
import kotlinx.coroutines.launch

/**
 * مسئول تأمین و مدیریت وضعیت پخش‌گر و استریم‌های مختلف کیفیتی.
 */
class PlayerViewModel(
    private val repository: DalrerenRepository = DalrerenRepository()
) : ViewModel() {

    /**
     * Starts as Loading, so observers show a loading state before loadStream is ever called.
     */
    private val _uiState = MutableStateFlow<PlayerUiState>(PlayerUiState.Loading)
    val uiState: StateFlow<PlayerUiState> = _uiState.asStateFlow()

    fun loadStream(postId: Long) {
        viewModelScope.launch {
            // Each call launches its own coroutine, so when calls overlap, whichever request
            // finishes last sets the final state.
            _uiState.value = PlayerUiState.Loading
            repository.getStreamInfo(postId)
                .onSuccess { response ->
                    val validStreams = response.streams.filter { it.primaryUrl.isNotBlank() }
                    if (validStreams.isNotEmpty()) {
                        // A null quality counts as 0 and sinks to the end; for example, 720, null
                        // and 1080 become 1080, 720, null.
                        val sortedStreams = validStreams.sortedByDescending { it.quality ?: 0 }
                        
                        // استفاده از SettingsManager برای انتخاب نزدیک‌ترین کیفیت به کیفیت پیش‌فرض
                        val defaultQuality = SettingsManager.getDefaultQuality()
                        // The starting stream comes from the sorted list, highest quality first.
                        val defaultStream = SettingsManager.selectClosestStream(sortedStreams, defaultQuality)
                        
                        _uiState.value = PlayerUiState.Ready(response, defaultStream, sortedStreams)
                    } else {
                        _uiState.value = PlayerUiState.Error("هیچ منبع ویدیویی قابل پخشی یافت نشد.")
                    }
                }.onFailure { error ->
                    _uiState.value = PlayerUiState.Error(error.localizedMessage ?: "خطای دریافت استریم")
                }
        }
    }

    /**
     * تغییر استریم فعال هنگام تغییر کیفیت پخش
     */
    fun switchQuality(selectedStream: StreamItem) {
        val currentState = _uiState.value
        // Calls made before Ready, or during Error, are ignored.
        if (currentState is PlayerUiState.Ready && currentState.activeStream != selectedStream) {
            _uiState.value = currentState.copy(activeStream = selectedStream)
        }
    }
}
