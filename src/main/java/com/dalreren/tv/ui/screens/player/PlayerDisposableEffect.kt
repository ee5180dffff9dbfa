package com.dalreren.tv.ui.screens.player

import androidx.compose.runtime.DisposableEffectResult
import androidx.media3.exoplayer.ExoPlayer

/*
 * On dispose, removes the listener and releases the player.
 */
class PlayerDisposableEffect(
    private val exoPlayer: ExoPlayer,
    private val listener: PlayerListener,
) : DisposableEffectResult {

    override fun dispose() {
        // Removed before release so no callback updates state from a released player.
        exoPlayer.removeListener(listener)
        exoPlayer.release()
    }
}
