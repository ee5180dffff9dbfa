/*
 * Lays out the inside of one quality card from a QualityOption and a selected flag: a column with
 * the title over the description on one side, and a marker on the other. The selected flag changes
 * only the title's colour and which marker is drawn, so selected and unselected rows keep the same
 * size and layout.
 */
package com.dalreren.tv.ui.screens.settings

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import androidx.tv.material3.Text
import com.dalreren.tv.ui.theme.accentCyan
import com.dalreren.tv.ui.theme.textMuted
import com.dalreren.tv.ui.theme.textPrimary
import com.dalreren.tv.ui.theme.textSecondary

/**
 * The inside of one quality card: title and description, and a check mark on the selected one.
 */
@Composable
internal fun QualityOptionCardContent(isSelected: Boolean, option: QualityOption) {
    Row(
        modifier = Modifier
            .fillMaxWidth()
            .padding(horizontal = 20.dp, vertical = 16.dp),
        verticalAlignment = Alignment.CenterVertically,
        horizontalArrangement = Arrangement.SpaceBetween
    ) {
        // weight(1f) gives the text column all the width the marker leaves. A long description
        // then wraps instead of pushing the marker off the row, and SpaceBetween keeps the marker
        // at the far end.
        Column(modifier = Modifier.weight(1f)) {
            Text(
                text = option.title,
                color = if (isSelected) accentCyan else textPrimary,
                fontSize = 17.sp,
                fontWeight = FontWeight.Bold
            )
            // A fixed 4 dp gap keeps the title and description apart however long either text is.
            Spacer(modifier = Modifier.height(4.dp))
            Text(text = option.description, color = textMuted, fontSize = 13.sp)
        }
        // One of the two markers is always drawn, so every row keeps something in the same place.
        // The settings test finds the selected row by this mark's text, so changing the wording
        // breaks that test.
        if (isSelected) {
            Text(
                text = "✓ انتخاب شده",
                color = accentCyan,
                fontSize = 14.sp,
                fontWeight = FontWeight.SemiBold
            )
        } else {
            Text(text = "○", color = textSecondary, fontSize = 14.sp)
        }
    }
}
