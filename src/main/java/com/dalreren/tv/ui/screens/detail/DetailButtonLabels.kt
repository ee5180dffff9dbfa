package com.dalreren.tv.ui.screens.detail

import androidx.compose.foundation.layout.RowScope
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.sp
import androidx.tv.material3.Text

/*
 * Contents of the detail header's buttons (DetailContentItem).
 */

@Composable
fun RowScope.PlayButtonLabel(text: String) {
    Text(
        text = text,
        color = Color.White,
        fontSize = 15.sp,
        fontWeight = FontWeight.Bold,
    )
}

@Composable
fun RowScope.FavoriteButtonLabel(isFav: MutableState<Boolean>) {
    // Reading the state here ties recomposition to isFav, so the label flips when the favorite is
    // toggled.
    Text(
        text = if (isFav.value) "♥ حذف از علاقه‌مندی‌ها" else "♡ افزودن به علاقه‌مندی‌ها",
        color = Color.White,
        fontSize = 15.sp,
        fontWeight = FontWeight.SemiBold,
    )
}

@Composable
fun RowScope.SeriesButtonLabel(seriesTitle: String) {
    Text(
        text = "📺 سریال $seriesTitle",
        color = Color.White,
        fontSize = 15.sp,
        fontWeight = FontWeight.SemiBold,
    )
}

@Composable
fun RowScope.BackButtonLabel() {
    ComposableSingletons.backButtonContent(this)
}
