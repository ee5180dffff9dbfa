/*
 * Renders the play/pause button's text from a shared boolean state, so the label flips whenever
 * the player's playing flag changes.
 */
package com.dalreren.tv.ui.screens.player

import androidx.compose.foundation.layout.RowScope
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.sp
import androidx.tv.material3.Text

/*
 * Content of the play/pause button: shows pause while playing, play otherwise.
 */
class PlayPauseLabel(
    private val isPlayingState: MutableState<Boolean>,
) {
    @Composable
    fun RowScope.Label() {
        // Reading the state's value inside the composable makes it recompose each time the flag
        // changes.
        val playing = isPlayingState.value
        Text(
            text = if (playing) "\u23f8 \u062a\u0648\u0642\u0641" else "\u25b6 \u067e\u062e\u0634",
            color = Color.White,
            fontSize = 15.sp,
            fontWeight = FontWeight.Bold,
        )
    }
}
