/*
 * Draws the player's bottom control panel over the video: the title with the position and duration
 * readout and an optional seek notice, a focusable seek bar, and a row with a play/pause button
 * and a quality button. Every value shown comes from MutableState holders passed into the class,
 * so changes made elsewhere recompose the panel. The panel itself writes back only the seek bar's
 * focus flag and the quality-dialog flag, and it passes the interaction-time and visibility states
 * to notifyUserInteraction on focus and clicks. Key presses on the focused bar go to
 * PlayerKeyHandler, which gets the player together with the position, notice, trigger and duration
 * states. D-pad focus moves down from the bar to play/pause, up from either button back to the
 * bar, and left or right between the two buttons.
 */
package com.dalreren.tv.ui.screens.player

import androidx.compose.animation.AnimatedVisibilityScope
import androidx.compose.foundation.background
import androidx.compose.foundation.border
import androidx.compose.foundation.focusable
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableLongState
import androidx.compose.runtime.MutableState
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.focus.FocusRequester
import androidx.compose.ui.focus.focusProperties
import androidx.compose.ui.focus.focusRequester
import androidx.compose.ui.focus.onFocusChanged
import androidx.compose.ui.graphics.Brush
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.input.key.onPreviewKeyEvent
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import androidx.media3.exoplayer.ExoPlayer
import androidx.tv.material3.Button
import androidx.tv.material3.ButtonDefaults
import androidx.tv.material3.ExperimentalTvMaterial3Api
import androidx.tv.material3.Text
import com.dalreren.tv.data.local.SettingsManager
import com.dalreren.tv.data.model.StreamItem
import com.dalreren.tv.ui.theme.accentBlue

/**
 * Keeps only references to the shared state holders and focus requesters; their values are read
 * during composition, not copied at construction.
 */
@OptIn(ExperimentalTvMaterial3Api::class)
internal class PlayerSeekBarContent(
    private val seekBarFocusRequester: FocusRequester,
    private val exoPlayer: ExoPlayer,
    private val title: String,
    private val seekNotice: MutableState<String?>,
    private val currentPos: MutableLongState,
    private val duration: MutableLongState,
    private val bufferedPos: MutableLongState,
    private val isSeekBarFocused: MutableState<Boolean>,
    private val playPauseFocusRequester: FocusRequester,
    private val lastInteractionTime: MutableLongState,
    private val controlsVisible: MutableState<Boolean>,
    private val seekTrigger: MutableLongState,
    private val activeStream: StreamItem,
    private val qualityButtonFocusRequester: FocusRequester,
    private val isPlaying: MutableState<Boolean>,
    private val showQualityDialog: MutableState<Boolean>
) {
    /**
     * Declared on AnimatedVisibilityScope, so it can only be called inside AnimatedVisibility
     * content, although the body uses nothing from that scope.
     */
    @Composable
    fun AnimatedVisibilityScope.Content() {
        // The gradient runs from transparent at the top to nearly opaque dark at the bottom, so
        // the panel fades into the video instead of cutting across it.
        Column(
            modifier = Modifier
                .fillMaxWidth()
                .background(
                    Brush.verticalGradient(
                        colors = listOf(
                            Color.Transparent,
                            Color(0xDD000000),
                            Color(0xF5050810)
                        )
                    )
                )
                .padding(horizontal = 48.dp, vertical = 26.dp)
        ) {
            Row(
                modifier = Modifier.fillMaxWidth(),
                horizontalArrangement = Arrangement.SpaceBetween,
                verticalAlignment = Alignment.CenterVertically
            ) {
                Text(
                    text = title,
                    color = Color.White,
                    fontSize = 20.sp,
                    fontWeight = FontWeight.Bold
                )
                Row(verticalAlignment = Alignment.CenterVertically) {
                    // The notice appears only while the state is non-null; the trailing spaces
                    // keep it apart from the time readout.
                    if (seekNotice.value != null) {
                        Text(
                            text = "${seekNotice.value}   ",
                            color = Color(0xBB38BDF8),
                            fontSize = 14.sp,
                            fontWeight = FontWeight.Medium
                        )
                    }
                    Text(
                        text = "${formatDuration(currentPos.longValue)} / ${formatDuration(duration.longValue)}",
                        color = Color(0xFF93C5FD),
                        fontSize = 16.sp,
                        fontWeight = FontWeight.SemiBold
                    )
                }
            }
            Spacer(Modifier.height(14.dp))

            // Guards against a zero duration, where the float division would give NaN or Infinity.
            // For example, 30 000 ms of 120 000 ms gives 0.25, and a position past the duration is
            // clamped to 1.
            val progress = if (duration.longValue > 0) {
                (currentPos.longValue.toFloat() / duration.longValue.toFloat()).coerceIn(0f, 1f)
            } else {
                0f
            }
            // Works the same way for the buffered position, so the buffered bar never runs past
            // the full track.
            val bufProgress = if (duration.longValue > 0) {
                (bufferedPos.longValue.toFloat() / duration.longValue.toFloat()).coerceIn(0f, 1f)
            } else {
                0f
            }
            // The bar grows from 6 dp to 10 dp while focused, which is one of three focus cues
            // together with the brighter colour and the thumb.
            val barHeight = if (isSeekBarFocused.value) 10.dp else 6.dp

            // The 32 dp outer box is the focus target and is taller than the bar itself.
            // focusRequester and onFocusChanged come before focusable, so they refer to this focus
            // node.
            Box(
                modifier = Modifier
                    .fillMaxWidth()
                    .height(32.dp)
                    .focusRequester(seekBarFocusRequester)
                    .focusProperties { down = playPauseFocusRequester }
                    .onFocusChanged {
                        // Writing the focus flag back is what switches the bar height, the played
                        // colour and the thumb on the next recomposition.
                        isSeekBarFocused.value = it.isFocused
                        if (it.isFocused) notifyUserInteraction(lastInteractionTime, controlsVisible)
                    }
                    .focusable()
                    .onPreviewKeyEvent(
                        PlayerKeyHandler(
                            exoPlayer = exoPlayer,
                            currentPosState = currentPos,
                            seekNoticeState = seekNotice,
                            seekTriggerState = seekTrigger,
                            lastInteractionTimeState = lastInteractionTime,
                            controlsVisibleState = controlsVisible,
                            durationState = duration
                        )
                    ),
                contentAlignment = Alignment.CenterStart
            ) {
                // Track, buffered portion and played portion, drawn on top of each other
                Box(Modifier.fillMaxWidth().height(barHeight).background(Color(0x44FFFFFF), RoundedCornerShape(5.dp)))
                // The lower bound of 0.001 keeps even an empty buffer at a sliver, about 1.8 dp on
                // an 1824 dp track.
                Box(Modifier.fillMaxWidth(bufProgress.coerceIn(0.001f, 1f)).height(barHeight).background(Color(0x66FFFFFF), RoundedCornerShape(5.dp)))
                // Drawn last among the three layers, so the played part covers both the buffered
                // part and the track.
                Box(Modifier.fillMaxWidth(progress.coerceIn(0.001f, 1f)).height(barHeight).background(if (isSeekBarFocused.value) Color(0xFF38BDF8) else accentBlue, RoundedCornerShape(5.dp)))
                if (isSeekBarFocused.value) {
                    // A wrapper as wide as the played part aligns the 18 dp circle to its end, so
                    // the thumb sits at the playhead, and it is shown only while the bar is
                    // focused.
                    Box(modifier = Modifier.fillMaxWidth(progress.coerceIn(0.001f, 1f)), contentAlignment = Alignment.CenterEnd) {
                        Box(Modifier.size(18.dp).background(Color.White, RoundedCornerShape(9.dp)).border(2.dp, Color(0xFF0284C7), RoundedCornerShape(9.dp)))
                    }
                }
            }
            Spacer(Modifier.height(16.dp))

            // Computed again on each composition, so switching activeStream updates the button
            // text.
            val qualityLabel = streamQualityLabel(activeStream)

            Row(
                modifier = Modifier.fillMaxWidth(),
                horizontalArrangement = Arrangement.SpaceBetween,
                verticalAlignment = Alignment.CenterVertically
            ) {
                // The click checks exoPlayer.isPlaying and not the isPlaying state, so it toggles
                // from the player's real state even if the state holder lags. The button text
                // still follows the state holder.
                Button(
                    onClick = {
                        if (exoPlayer.isPlaying) exoPlayer.pause() else exoPlayer.play()
                        notifyUserInteraction(lastInteractionTime, controlsVisible)
                    },
                    modifier = Modifier
                        .focusRequester(playPauseFocusRequester)
                        .focusProperties {
                            // Left and right both point at the quality button, so with only two
                            // buttons either direction moves to the other one.
                            up = seekBarFocusRequester
                            left = qualityButtonFocusRequester
                            right = qualityButtonFocusRequester
                        }
                        .onFocusChanged {
                            if (it.isFocused) notifyUserInteraction(lastInteractionTime, controlsVisible)
                        },
                    colors = ButtonDefaults.colors(containerColor = accentBlue, focusedContainerColor = Color(0xFF38BDF8)),
                    shape = ButtonDefaults.shape(shape = RoundedCornerShape(8.dp))
                ) {
                    with(PlayPauseLabel(isPlaying)) { Label() }
                }

                // This only sets the dialog flag to true; nothing in this panel sets it back.
                Button(
                    onClick = {
                        showQualityDialog.value = true
                        notifyUserInteraction(lastInteractionTime, controlsVisible)
                    },
                    modifier = Modifier
                        .focusRequester(qualityButtonFocusRequester)
                        .focusProperties {
                            // Mirrors the play/pause button's focus links, so moving up from
                            // either button returns to the seek bar.
                            up = seekBarFocusRequester
                            left = playPauseFocusRequester
                            right = playPauseFocusRequester
                        }
                        .onFocusChanged {
                            if (it.isFocused) notifyUserInteraction(lastInteractionTime, controlsVisible)
                        },
                    colors = ButtonDefaults.colors(containerColor = Color(0x33FFFFFF), focusedContainerColor = Color(0xFF38BDF8)),
                    shape = ButtonDefaults.shape(shape = RoundedCornerShape(8.dp))
                ) {
                    with(QualityLabel(qualityLabel)) { Label() }
                }
            }
        }
    }
}

// Only 1080, 720 and 480 get fixed labels. Any other quality uses the stream's label, or a generic
// text when that label is blank. The quality dialog lists the streams with the same labels.
internal fun streamQualityLabel(stream: StreamItem): String = when (stream.quality) {
    // Matching is against the SettingsManager constants, so a stream whose quality equals one of
    // them gets the fixed label even if it has its own label. takeUnless returns null for an empty
    // or whitespace-only label, which leads to the generic fallback.
    SettingsManager.QUALITY_1080 -> "۱۰۸۰p Full HD"
    SettingsManager.QUALITY_720 -> "۷۲۰p HD"
    SettingsManager.QUALITY_480 -> "۴۸۰p SD"
    else -> stream.label.takeUnless { it.isBlank() } ?: "کیفیت پخش"
}
