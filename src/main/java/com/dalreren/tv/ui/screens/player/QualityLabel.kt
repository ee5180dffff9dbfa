/*
 * Renders the quality button's text from a string fixed at construction, unlike the play/pause
 * label, which reads state.
 */
package com.dalreren.tv.ui.screens.player

import androidx.compose.foundation.layout.RowScope
import androidx.compose.runtime.Composable
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.sp
import androidx.tv.material3.Text

/*
 * Content of the quality button: shows the label of the active stream.
 */
class QualityLabel(
    private val activeQualityLabel: String,
) {
    @Composable
    fun RowScope.Label() {
        // A changed label needs a new instance, because the value is not observable state.
        Text(
            text = "\u2699 \u06a9\u06cc\u0641\u06cc\u062a: $activeQualityLabel",
            color = Color.White,
            fontSize = 14.sp,
            fontWeight = FontWeight.SemiBold,
        )
    }
}
