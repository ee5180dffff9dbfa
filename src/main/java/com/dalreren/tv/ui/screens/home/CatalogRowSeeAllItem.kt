/*
 * Renders the see-all card for a row, flagged as an episode when the row's first card is one.
 */
package com.dalreren.tv.ui.screens.home

import androidx.compose.runtime.Composable
import com.dalreren.tv.data.model.MediaCard
import com.dalreren.tv.ui.components.SeeAllCardItem

@Composable
internal inline fun CatalogRowSeeAllItem(title: String, items: List<MediaCard>, noinline onSeeAllClick: () -> Unit) {
    // An empty list yields null here, so isEpisode is false.
    val first = items.firstOrNull()
    SeeAllCardItem(
        title = title,
        onClick = onSeeAllClick,
        isEpisode = first != null && first.isEpisode,
    )
}
