/*
 * Mirrors player callbacks into Compose state and, on a playback error, switches to the active
 * stream's mirror URL. The error path reads the current UI state, so it acts only once that state
 * is Ready. The switch resumes at the position reached before the error.
 */
package com.dalreren.tv.ui.screens.player

import android.net.Uri
import androidx.compose.runtime.MutableLongState
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.State
import androidx.media3.common.MediaItem
import androidx.media3.common.PlaybackException
import androidx.media3.common.Player
import androidx.media3.exoplayer.ExoPlayer

/*
 * Player.Listener that tracks playing and buffering state, records the duration
 * once ready, and on error switches to the active stream's mirror URL.
 */
class PlayerListener(
    private val isPlayingState: MutableState<Boolean>,
    private val isBufferingState: MutableState<Boolean>,
    private val exoPlayer: ExoPlayer,
    private val durationState: MutableLongState,
    private val uiState: State<PlayerUiState>,
) : Player.Listener {

    override fun onIsPlayingChanged(playing: Boolean) {
        isPlayingState.value = playing
        // Playing means data is arriving, so a stale buffering flag is cleared.
        if (playing) isBufferingState.value = false
    }

    override fun onPlaybackStateChanged(state: Int) {
        isBufferingState.value = state == Player.STATE_BUFFERING
        if (state == Player.STATE_READY) {
            // When unknown, the player's duration is C.TIME_UNSET, a negative value. Clamping
            // stores 0 instead, which the key handler treats as an unbounded forward seek.
            durationState.longValue = exoPlayer.duration.coerceAtLeast(0L)
        }
    }

    override fun onPlayerError(error: PlaybackException) {
        isBufferingState.value = false
        val ready = uiState.value as? PlayerUiState.Ready ?: return
        val mirrorUrl = ready.activeStream.mirrorUrl
        if (mirrorUrl.isNullOrEmpty()) return
        // Already on the mirror: no further fallback
        if (exoPlayer.currentMediaItem?.localConfiguration?.uri.toString() == mirrorUrl) return
        val posMs = exoPlayer.currentPosition
        val mirrorMediaItem = MediaItem.fromUri(Uri.parse(mirrorUrl))
        // A position of 0 uses the overload without a start position, so playback starts from the
        // default position.
        if (posMs > 0L) exoPlayer.setMediaItem(mirrorMediaItem, posMs)
        else exoPlayer.setMediaItem(mirrorMediaItem)
        exoPlayer.prepare()
        exoPlayer.play()
    }
}
