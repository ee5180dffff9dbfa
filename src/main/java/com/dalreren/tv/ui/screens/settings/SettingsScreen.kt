/*
 * Builds the settings page: a header with back and refresh buttons, a heading, then one lazy list
 * with a row per default-quality choice and a last version row. The stored quality comes from
 * SettingsManager as a State and goes, with the option list and a focus requester, to
 * QualityOptionItemContent; the list calls its result once per row index. A delayed effect then
 * asks that requester for focus.
 */
package com.dalreren.tv.ui.screens.settings

import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.PaddingValues
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.lazy.LazyColumn
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.collectAsState
import androidx.compose.runtime.remember
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.focus.FocusRequester
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import androidx.tv.material3.Button
import androidx.tv.material3.ButtonDefaults
import androidx.tv.material3.Text
import com.dalreren.tv.data.local.SettingsManager
import com.dalreren.tv.ui.theme.accentBlue
import com.dalreren.tv.ui.theme.bgDeep
import com.dalreren.tv.ui.theme.textPrimary
import com.dalreren.tv.ui.theme.textSecondary
import kotlinx.coroutines.delay

/**
 * تنظیمات: کیفیت پیش‌فرض پخش و اطلاعات نسخه
 */
@Composable
fun SettingsScreen(
    onBackClick: () -> Unit,
    onRefresh: () -> Unit
) {
    // Kept as a State, not read here: only the quality rows read it, so a new choice recomposes
    // them alone.
    val currentQuality = SettingsManager.defaultQuality.collectAsState()
    // Handed to the quality rows' content; the launch effect below asks it for focus.
    val selectedFocusRequester = remember { FocusRequester() }

    // Remembered without keys, so the list and its order stay fixed while the screen lives; the
    // list's row count and the indices given to qualityItem both come from it.
    val qualityOptions = remember {
        listOf(
            QualityOption(SettingsManager.QUALITY_480, "480p (SD)", "کیفیت معمولی، مصرف اینترنت کمتر"),
            QualityOption(SettingsManager.QUALITY_720, "720p (HD)", "کیفیت خوب، مناسب بیشتر اتصال‌ها"),
            QualityOption(SettingsManager.QUALITY_1080, "1080p (Full HD)", "بالاترین کیفیت، برای اینترنت پرسرعت")
        )
    }
    // Keyed on the State object, which collectAsState keeps across recompositions, not on its
    // value, so a new choice reuses this content.
    val qualityItem = remember(currentQuality) {
        QualityOptionItemContent(qualityOptions, selectedFocusRequester, currentQuality)
    }

    val context = LocalContext.current
    val versionItem = remember(context) {
        val versionName = try {
            // A null versionName and a lookup that throws both end in the same fixed text.
            context.packageManager.getPackageInfo(context.packageName, 0).versionName ?: "1.0.1"
        } catch (_: Exception) { "1.0.1" }
        VersionInfoItemContent(versionName)
    }

    LaunchedEffect(Unit) {
        // Short wait so the selected row is composed before it is asked for focus. A stored
        // quality that matches no row leaves the requester unattached, and the screen opens
        // without focus.
        delay(150)
        try { selectedFocusRequester.requestFocus() } catch (_: Exception) {}
    }

    Column(
        modifier = Modifier
            .fillMaxSize()
            .background(bgDeep)
            .padding(horizontal = 48.dp, vertical = 24.dp)
    ) {
        Row(
            modifier = Modifier.fillMaxWidth(),
            verticalAlignment = Alignment.CenterVertically,
            horizontalArrangement = Arrangement.spacedBy(14.dp)
        ) {
            // Both header buttons share these, so they match: translucent white at rest,
            // accentBlue when focused.
            val buttonColors = ButtonDefaults.colors(containerColor = Color(0x33FFFFFF), focusedContainerColor = accentBlue)
            val buttonShape = ButtonDefaults.shape(RoundedCornerShape(8.dp))
            Button(onClick = onBackClick, shape = buttonShape, colors = buttonColors) {
                Text("← بازگشت", color = Color.White)
            }

            // The weight takes the spare width, which pushes the refresh button to the far end of
            // the row.
            Text(
                text = "⚙️ تنظیمات",
                color = textPrimary,
                fontSize = 22.sp,
                fontWeight = FontWeight.Bold,
                modifier = Modifier.weight(1f)
            )

            // The route rebuilds the home, which loads its catalog again.
            Button(onClick = onRefresh, shape = buttonShape, colors = buttonColors) {
                Text("🔄 بروزرسانی فهرست", color = Color.White)
            }
        }

        Spacer(Modifier.height(20.dp))

        Text("کیفیت پیش‌فرض پخش", color = textSecondary, fontSize = 16.sp, fontWeight = FontWeight.SemiBold)

        Spacer(Modifier.height(12.dp))

        // Fills the rest of the column under the heading; the bottom padding keeps the last row
        // off the screen edge.
        LazyColumn(
            modifier = Modifier.fillMaxSize(),
            verticalArrangement = Arrangement.spacedBy(12.dp),
            contentPadding = PaddingValues(bottom = 32.dp)
        ) {
            // Indices run from 0 to size - 1, one row per option; the version row always comes
            // after them.
            items(qualityOptions.size) { i -> qualityItem(i, this) }
            item { versionItem(this) }
        }
    }
}
