/*
 * Handles D-pad presses for the player: left and right move playback 20 seconds, clamped to the
 * start or to the known duration. After the seek it writes the new position into Compose state,
 * sets a notice text, bumps a trigger counter and records user interaction. Returning true
 * consumes the key, while any other key or action falls through unconsumed.
 */
package com.dalreren.tv.ui.screens.player

import android.view.KeyEvent as AndroidKeyEvent
import androidx.compose.runtime.MutableLongState
import androidx.compose.runtime.MutableState
import androidx.compose.ui.input.key.KeyEvent
import androidx.media3.exoplayer.ExoPlayer

/*
 * Key handler for the player: D-pad left/right seek 20 seconds backward/forward,
 * show a seek notice and count as user interaction.
 */
class PlayerKeyHandler(
    private val exoPlayer: ExoPlayer,
    private val currentPosState: MutableLongState,
    private val seekNoticeState: MutableState<String?>,
    private val seekTriggerState: MutableLongState,
    private val lastInteractionTimeState: MutableLongState,
    private val controlsVisibleState: MutableState<Boolean>,
    private val durationState: MutableLongState,
) : (KeyEvent) -> Boolean {

    override fun invoke(event: KeyEvent): Boolean {
        val nativeEvent = event.nativeKeyEvent
        // Only key-down events are handled, so key-up returns false, and a held key that
        // auto-repeats seeks again on each repeated down event.
        if (nativeEvent.action != AndroidKeyEvent.ACTION_DOWN) return false

        return when (nativeEvent.keyCode) {
            AndroidKeyEvent.KEYCODE_DPAD_RIGHT -> {
                // Unknown duration (0) leaves the forward seek unbounded
                val targetPos = (exoPlayer.currentPosition + 20_000L)
                    .coerceAtMost(durationState.longValue.takeIf { it > 0L } ?: Long.MAX_VALUE)
                exoPlayer.seekTo(targetPos)
                // The position state is set to the target at once rather than waiting for the
                // player to report its new position.
                currentPosState.longValue = targetPos
                seekNoticeState.value = "(\u06f2\u06f0+ \u062b\u0627\u0646\u06cc\u0647 \u23e9)"
                // Incrementing gives each seek a new value, so repeated seeks in the same
                // direction still change this state even though the notice text stays equal.
                seekTriggerState.longValue = seekTriggerState.longValue + 1L
                notifyUserInteraction(lastInteractionTimeState, controlsVisibleState)
                true
            }
            AndroidKeyEvent.KEYCODE_DPAD_LEFT -> {
                // Example: at 12,000 ms, 12,000 - 20,000 is -8,000, which is clamped to 0.
                val targetPos = (exoPlayer.currentPosition - 20_000L).coerceAtLeast(0L)
                exoPlayer.seekTo(targetPos)
                currentPosState.longValue = targetPos
                seekNoticeState.value = "(\u06f2\u06f0- \u062b\u0627\u0646\u06cc\u0647 \u23ea)"
                seekTriggerState.longValue = seekTriggerState.longValue + 1L
                notifyUserInteraction(lastInteractionTimeState, controlsVisibleState)
                true
            }
            else -> false
        }
    }
}
