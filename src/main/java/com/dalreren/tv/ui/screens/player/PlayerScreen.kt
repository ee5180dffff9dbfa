package com.dalreren.tv.ui.screens.player

import android.view.SurfaceView
import androidx.activity.compose.BackHandler
import androidx.compose.animation.AnimatedVisibility
import androidx.compose.animation.fadeIn
import androidx.compose.animation.fadeOut
import androidx.compose.foundation.background
import androidx.compose.foundation.focusable
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material3.CircularProgressIndicator
import androidx.compose.runtime.Composable
import androidx.compose.runtime.DisposableEffect
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.MutableLongState
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.State
import androidx.compose.runtime.collectAsState
import androidx.compose.runtime.mutableLongStateOf
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.focus.FocusRequester
import androidx.compose.ui.focus.focusRequester
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.input.key.Key
import androidx.compose.ui.input.key.key
import androidx.compose.ui.input.key.onPreviewKeyEvent
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import androidx.compose.ui.viewinterop.AndroidView
import androidx.compose.ui.window.Dialog
import androidx.lifecycle.viewmodel.compose.viewModel
import androidx.media3.common.MediaItem
import androidx.media3.exoplayer.ExoPlayer
import androidx.tv.material3.Button
import androidx.tv.material3.ButtonDefaults
import androidx.tv.material3.Text
import com.dalreren.tv.data.model.StreamItem
import com.dalreren.tv.ui.theme.accentBlue
import com.dalreren.tv.ui.theme.bgDeep
import com.dalreren.tv.ui.theme.bgSurface
import com.dalreren.tv.ui.theme.textMuted
import com.dalreren.tv.ui.theme.textPrimary
import kotlinx.coroutines.delay

/**
 * This plays one post's stream. The screen draws its own controls over a plain SurfaceView; the
 * stream and its quality come from the view model, the mirror fallback from PlayerListener.
 */
@Composable
fun PlayerScreen(
    postId: Long,
    title: String,
    onBackClick: () -> Unit,
    viewModel: PlayerViewModel = viewModel()
) {
    // Kept as a State, not delegated, because PlayerListener reads the latest value on error.
    val uiState = viewModel.uiState.collectAsState()

    BackHandler { onBackClick() }

    LaunchedEffect(postId) {
        viewModel.loadStream(postId)
    }

    Box(
        modifier = Modifier
            .fillMaxSize()
            .background(bgDeep),
        contentAlignment = Alignment.Center
    ) {
        when (val state = uiState.value) {
            is PlayerUiState.Loading -> {
                Column(horizontalAlignment = Alignment.CenterHorizontally) {
                    CircularProgressIndicator(color = accentBlue)
                    Spacer(Modifier.height(12.dp))
                    Text(text = title, color = textMuted, fontSize = 16.sp)
                }
            }
            is PlayerUiState.Error -> {
                val backFocus = remember { FocusRequester() }
                // Same delayed, guarded request as the detail screen's play button.
                LaunchedEffect(Unit) {
                    delay(120); try { backFocus.requestFocus() } catch (_: Exception) {}
                }
                Column(horizontalAlignment = Alignment.CenterHorizontally) {
                    Text(text = state.message, color = Color.Red, fontSize = 18.sp)
                    Spacer(Modifier.height(12.dp))
                    Button(
                        onClick = onBackClick,
                        modifier = Modifier.focusRequester(backFocus),
                        shape = ButtonDefaults.shape(RoundedCornerShape(8.dp)),
                        colors = ButtonDefaults.colors(containerColor = Color(0x33FFFFFF), focusedContainerColor = accentBlue)
                    ) { Text("← بازگشت", color = Color.White) }
                }
            }
            is PlayerUiState.Ready -> {
                PlayerContent(
                    state = state,
                    uiState = uiState,
                    title = title,
                    onQualitySelected = { viewModel.switchQuality(it) }
                )
            }
        }
    }
}

/**
 * The player proper. It lives only while the state is Ready; a quality switch keeps it Ready, so
 * the one ExoPlayer remembered here carries on with the new stream.
 */
@Composable
private fun PlayerContent(
    state: PlayerUiState.Ready,
    uiState: State<PlayerUiState>,
    title: String,
    onQualitySelected: (StreamItem) -> Unit
) {
    val context = LocalContext.current
    val exoPlayer = remember { ExoPlayer.Builder(context).build() }

    val isPlaying = remember { mutableStateOf(false) }
    val isBuffering = remember { mutableStateOf(false) }
    val currentPos = remember { mutableLongStateOf(0L) }
    val bufferedPos = remember { mutableLongStateOf(0L) }
    val duration = remember { mutableLongStateOf(0L) }
    val seekNotice = remember { mutableStateOf<String?>(null) }
    val seekTrigger = remember { mutableLongStateOf(0L) }
    val lastInteractionTime = remember { mutableLongStateOf(System.currentTimeMillis()) }
    val controlsVisible = remember { mutableStateOf(true) }
    val isSeekBarFocused = remember { mutableStateOf(false) }
    val showQualityDialog = remember { mutableStateOf(false) }

    val screenFocusRequester = remember { FocusRequester() }
    val seekBarFocusRequester = remember { FocusRequester() }
    val playPauseFocusRequester = remember { FocusRequester() }
    val qualityButtonFocusRequester = remember { FocusRequester() }

    val listener = remember { PlayerListener(isPlaying, isBuffering, exoPlayer, duration, uiState) }
    // Declared before the effect below that prepares the player, so the listener sees its errors.
    DisposableEffect(exoPlayer) {
        exoPlayer.addListener(listener)
        PlayerDisposableEffect(exoPlayer, listener)
    }

    // The first stream starts at 0; a quality switch goes on from where the old stream was.
    LaunchedEffect(state.activeStream) {
        val item = MediaItem.fromUri(state.activeStream.primaryUrl)
        exoPlayer.setMediaItem(item, exoPlayer.currentPosition)
        exoPlayer.prepare()
        exoPlayer.play()
    }

    // Polled only while playing; a seek sets currentPos itself.
    LaunchedEffect(isPlaying.value) {
        while (isPlaying.value) {
            currentPos.longValue = exoPlayer.currentPosition
            bufferedPos.longValue = exoPlayer.bufferedPosition
            delay(500)
        }
    }

    // The controls go 5 s after the last interaction; each wake-up reads lastInteractionTime again,
    // so an interaction meanwhile puts the hiding off. The screen takes focus first, so it is there
    // to catch the key press that brings them back. An open dialog holds the controls.
    LaunchedEffect(controlsVisible.value, showQualityDialog.value) {
        while (controlsVisible.value && !showQualityDialog.value) {
            val idle = System.currentTimeMillis() - lastInteractionTime.longValue
            if (idle >= 5_000) {
                try { screenFocusRequester.requestFocus() } catch (_: Exception) {}
                controlsVisible.value = false
            } else {
                delay(5_000 - idle)
            }
        }
    }

    // The controls are new nodes each time they appear, so focus goes to the seek bar once they
    // have attached.
    LaunchedEffect(controlsVisible.value) {
        if (controlsVisible.value) {
            delay(120); try { seekBarFocusRequester.requestFocus() } catch (_: Exception) {}
        }
    }

    // Keyed on the counter, so a second seek within the delay keeps the notice up a while longer.
    LaunchedEffect(seekTrigger.longValue) {
        if (seekTrigger.longValue > 0L) {
            delay(1_500)
            seekNotice.value = null
        }
    }

    Box(
        modifier = Modifier
            .fillMaxSize()
            .background(Color.Black)
            .onPreviewKeyEvent { event ->
                // Every key counts as interaction. While the controls are hidden a key only brings
                // them back, except Back, which goes on to the BackHandler.
                val hidden = !controlsVisible.value
                notifyUserInteraction(lastInteractionTime, controlsVisible)
                hidden && event.key != Key.Back
            }
            .focusRequester(screenFocusRequester)
            .focusable()
    ) {
        AndroidView(
            factory = { ctx -> SurfaceView(ctx).also { exoPlayer.setVideoSurfaceView(it) } },
            modifier = Modifier.fillMaxSize()
        )

        if (isBuffering.value) {
            CircularProgressIndicator(color = accentBlue, modifier = Modifier.align(Alignment.Center))
        }

        AnimatedVisibility(
            visible = controlsVisible.value,
            modifier = Modifier.align(Alignment.BottomCenter),
            enter = fadeIn(),
            exit = fadeOut()
        ) {
            with(
                PlayerSeekBarContent(
                    seekBarFocusRequester = seekBarFocusRequester,
                    exoPlayer = exoPlayer,
                    title = title,
                    seekNotice = seekNotice,
                    currentPos = currentPos,
                    duration = duration,
                    bufferedPos = bufferedPos,
                    isSeekBarFocused = isSeekBarFocused,
                    playPauseFocusRequester = playPauseFocusRequester,
                    lastInteractionTime = lastInteractionTime,
                    controlsVisible = controlsVisible,
                    seekTrigger = seekTrigger,
                    activeStream = state.activeStream,
                    qualityButtonFocusRequester = qualityButtonFocusRequester,
                    isPlaying = isPlaying,
                    showQualityDialog = showQualityDialog
                )
            ) { Content() }
        }
    }

    if (showQualityDialog.value) {
        val activeFocus = remember { FocusRequester() }
        LaunchedEffect(Unit) {
            delay(120); try { activeFocus.requestFocus() } catch (_: Exception) {}
        }
        Dialog(onDismissRequest = {
            showQualityDialog.value = false
            notifyUserInteraction(lastInteractionTime, controlsVisible)
        }) {
            Column(
                modifier = Modifier
                    .width(360.dp)
                    .background(bgSurface, RoundedCornerShape(12.dp))
                    .padding(24.dp),
                horizontalAlignment = Alignment.CenterHorizontally
            ) {
                Text("انتخاب کیفیت پخش", color = textPrimary, fontSize = 18.sp, fontWeight = FontWeight.Bold)
                Spacer(Modifier.height(16.dp))
                state.availableStreams.forEach { stream ->
                    val active = stream == state.activeStream
                    Button(
                        onClick = {
                            showQualityDialog.value = false
                            notifyUserInteraction(lastInteractionTime, controlsVisible)
                            onQualitySelected(stream)
                        },
                        modifier = Modifier
                            .fillMaxWidth()
                            .then(if (active) Modifier.focusRequester(activeFocus) else Modifier),
                        shape = ButtonDefaults.shape(RoundedCornerShape(8.dp)),
                        colors = ButtonDefaults.colors(
                            containerColor = if (active) accentBlue else Color(0x33FFFFFF),
                            focusedContainerColor = Color(0xFF38BDF8)
                        )
                    ) { Text(streamQualityLabel(stream), color = Color.White) }
                    Spacer(Modifier.height(8.dp))
                }
            }
        }
    }
}

/**
 * Records an interaction now and shows the controls; the controls hide 5 s after the last one.
 */
internal fun notifyUserInteraction(lastInteractionTime: MutableLongState, controlsVisible: MutableState<Boolean>) {
    lastInteractionTime.longValue = System.currentTimeMillis()
    controlsVisible.value = true
}

/**
 * Formats milliseconds as m:ss, or h:mm:ss from an hour: 65,000 gives 1:05 and 3,723,000 gives
 * 1:02:03. A negative value reads as 0:00.
 */
internal fun formatDuration(ms: Long): String {
    val totalSeconds = ms.coerceAtLeast(0L) / 1000
    val hours = totalSeconds / 3600
    val minutes = totalSeconds % 3600 / 60
    val seconds = (totalSeconds % 60).toString().padStart(2, '0')
    return if (hours > 0) "$hours:${minutes.toString().padStart(2, '0')}:$seconds" else "$minutes:$seconds"
}
