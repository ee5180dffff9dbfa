/*
 * Draws one entry of a quality list as a clickable TV card, marked as selected when its quality
 * equals the value held in currentQuality. Clicking a card passes that quality to
 * SettingsManager.setDefaultQuality. Only a selected card receives selectedFocusRequester, so the
 * caller can move focus to the current choice.
 */
package com.dalreren.tv.ui.screens.settings

import androidx.compose.foundation.BorderStroke
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.runtime.Composable
import androidx.compose.runtime.State
import androidx.compose.ui.Modifier
import androidx.compose.ui.focus.FocusRequester
import androidx.compose.ui.focus.focusRequester
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.unit.dp
import androidx.tv.material3.Border
import androidx.tv.material3.Card
import androidx.tv.material3.CardDefaults
import com.dalreren.tv.data.local.SettingsManager
import com.dalreren.tv.ui.theme.accentCyan
import com.dalreren.tv.ui.theme.bgCard
import com.dalreren.tv.ui.theme.focusBorder

internal class QualityOptionItemContent(
    private val qualityOptions: List<QualityOption>,
    private val selectedFocusRequester: FocusRequester,
    private val currentQuality: State<Int>
) {
    @Composable
    operator fun invoke(i: Int, itemScope: LazyItemScope) {
        // i must be a valid index into qualityOptions; a value out of range throws.
        val option = qualityOptions[i]
        val isSelected = option.quality == currentQuality.value
        // If two options share the same quality, both match and both attach the same requester.
        val modifier = if (isSelected) Modifier.fillMaxWidth().focusRequester(selectedFocusRequester) else Modifier.fillMaxWidth()
        val shape = CardDefaults.shape(shape = RoundedCornerShape(12.dp))
        val containerColor = if (isSelected) Color(0xFF162338) else bgCard
        val focusedBorder = Border(
            border = BorderStroke(3.dp, focusBorder),
            shape = RoundedCornerShape(12.dp)
        )
        // The resting border shows selection (1.5dp accent versus a faint 1dp outline). The
        // focused border is the same 3dp stroke for every card.
        val baseBorder = CardDefaults.border(
            border = if (isSelected) {
                Border(BorderStroke(1.5.dp, accentCyan), shape = RoundedCornerShape(12.dp))
            } else {
                Border(BorderStroke(1.dp, Color(0x1FFFFFFF)), shape = RoundedCornerShape(12.dp))
            },
            focusedBorder = focusedBorder
        )
        val cardColors = CardDefaults.colors(
            containerColor = containerColor,
            focusedContainerColor = Color(0xFF1E293B)
        )
        
        // The click only writes the setting. The highlight moves on recomposition once
        // currentQuality.value changes to the new quality.
        Card(
            onClick = { SettingsManager.setDefaultQuality(option.quality) },
            modifier = modifier,
            shape = shape,
            colors = cardColors,
            border = baseBorder
        ) {
            QualityOptionCardContent(isSelected, option)
        }
    }
}
