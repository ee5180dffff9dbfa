/*
 * Draws a static info panel as one lazy-list item: a gap, then a rounded dark box holding a bold
 * heading, a muted paragraph and a highlighted version line. All texts are inline escaped
 * literals. versionName, given at construction, is the only variable part and is inserted into the
 * last line.
 */
package com.dalreren.tv.ui.screens.settings

import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import androidx.tv.material3.Text
import com.dalreren.tv.ui.theme.accentCyan
import com.dalreren.tv.ui.theme.textMuted
import com.dalreren.tv.ui.theme.textPrimary

internal class VersionInfoItemContent(
    private val versionName: String
) {
    @Composable
    operator fun invoke(lazyItemScope: LazyItemScope) {
        // This Spacer is emitted before and outside the Column. Inside the lazy item, the gap and
        // the box are sibling children, so the 10dp gap sits above the rounded box rather than
        // inside it.
        Spacer(modifier = Modifier.height(10.dp))
        // Modifier order matters here. Clip comes before background so the fill gets the rounded
        // corners. Padding comes after background so the 20dp inset lies inside the coloured area
        // instead of around it.
        val modifier = Modifier
            .fillMaxWidth()
            .clip(RoundedCornerShape(12.dp))
            .background(Color(0xFF111622))
            .padding(20.dp)
        
        Column(
            modifier = modifier,
            verticalArrangement = Arrangement.Top,
            horizontalAlignment = Alignment.Start
        ) {
            Text(
                text = "\u2139\uFE0F \u0627\u0637\u0644\u0627\u0639\u0627\u062A \u0648 \u0646\u0633\u062E\u0647 \u0628\u0631\u0646\u0627\u0645\u0647",
                color = textPrimary,
                fontSize = 16.sp,
                fontWeight = FontWeight.Bold
            )
            Spacer(modifier = Modifier.height(8.dp))
            // The 20sp line height on 13sp text adds spacing between wrapped lines of this long
            // paragraph.
            Text(
                text = "\u0628\u0631\u0646\u0627\u0645\u0647 FarsiPlex TV \u0628\u0631\u0627\u06CC \u062A\u0644\u0648\u06CC\u0632\u06CC\u0648\u0646\u200C\u0647\u0627\u06CC \u0627\u0646\u062F\u0631\u0648\u06CC\u062F\u06CC \u0637\u0631\u0627\u062D\u06CC \u0634\u062F\u0647 \u0627\u0633\u062A. \u062A\u0645\u0627\u0645 \u062A\u0646\u0638\u06CC\u0645\u0627\u062A \u06A9\u06CC\u0641\u06CC\u062A \u0648 \u0641\u0647\u0631\u0633\u062A \u0641\u06CC\u0644\u0645\u200C\u0647\u0627 \u0648 \u0633\u0631\u06CC\u0627\u0644\u200C\u0647\u0627\u06CC \u0630\u062E\u06CC\u0631\u0647\u200C\u0634\u062F\u0647 \u0628\u0647 \u0639\u0646\u0648\u0627\u0646 \u0639\u0644\u0627\u0642\u0647\u200C\u0645\u0646\u062F\u06CC\u060C \u0628\u0647 \u0634\u06A9\u0644 \u0627\u06CC\u0645\u0646 \u062F\u0631 \u062D\u0627\u0641\u0638\u0647 \u062F\u0633\u062A\u06AF\u0627\u0647 \u0634\u0645\u0627 \u0646\u06AF\u0647\u062F\u0627\u0631\u06CC \u0645\u06CC\u200C\u0634\u0648\u0646\u062F.",
                color = textMuted,
                fontSize = 13.sp,
                lineHeight = 20.sp
            )
            Spacer(modifier = Modifier.height(10.dp))
            // The fixed prefix is followed by "Version " and then versionName unchanged. For
            // example, versionName "1.2" makes the line end in "Version 1.2", and an empty
            // versionName leaves it ending in "Version ".
            Text(
                text = "\u0646\u0633\u062E\u0647 \u0641\u0639\u0644\u06CC: Version $versionName",
                color = accentCyan,
                fontSize = 13.sp,
                fontWeight = FontWeight.SemiBold
            )
        }
    }
}
