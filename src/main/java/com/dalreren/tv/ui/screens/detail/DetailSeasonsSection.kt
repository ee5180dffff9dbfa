/*
 * Shows a season picker and the episode cards of one season on a TV detail screen. The section
 * keeps no state of its own. The caller passes in the selected index. Clicking a tab only reports
 * that tab's index through onSeasonSelected, so the highlight and episode list change only when
 * the caller passes the new index back in. Clicking an episode card passes the episode object to
 * onEpisodeClick.
 */
package com.dalreren.tv.ui.screens.detail

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import androidx.tv.foundation.lazy.list.TvLazyRow
import androidx.tv.foundation.lazy.list.items
import androidx.tv.material3.Card
import androidx.tv.material3.CardDefaults
import androidx.tv.material3.ClickableSurfaceDefaults
import androidx.tv.material3.Surface
import androidx.tv.material3.Text

import com.dalreren.tv.data.model.SeasonEpisode
import com.dalreren.tv.data.model.ShowSeason
import com.dalreren.tv.ui.theme.bgCard as BgCard
import com.dalreren.tv.ui.theme.gold as Gold
import com.dalreren.tv.ui.theme.textPrimary as TextPrimary

/**
 * Selected and focused tabs look the same (gold with black text), and a focused tab also grows to
 * 1.1x. An unselected, unfocused tab is a faint white fill with white text.
 */
@Composable
private fun SeasonTab(text: String, selected: Boolean, onClick: () -> Unit) {
    Surface(
        onClick = onClick,
        shape = ClickableSurfaceDefaults.shape(shape = RoundedCornerShape(8.dp)),
        colors = ClickableSurfaceDefaults.colors(
            containerColor = if (selected) Gold else Color.White.copy(alpha = 0.08f),
            contentColor = if (selected) Color.Black else Color.White,
            focusedContainerColor = Gold,
            focusedContentColor = Color.Black,
        ),
        scale = ClickableSurfaceDefaults.scale(focusedScale = 1.1f),
    ) {
        // Only horizontal padding is set, so the tab's height comes from the text alone.
        Text(
            text = text,
            fontSize = 13.sp,
            fontWeight = FontWeight.SemiBold,
            modifier = Modifier.padding(start = 14.dp, end = 14.dp),
        )
    }
}

/** Seasons tab row followed by the episode cards of the selected season. */
@Composable
internal fun LazyItemScope.DetailSeasonsSection(
    seasons: List<ShowSeason>,
    selectedSeasonIndex: Int,
    onSeasonSelected: (Int) -> Unit,
    onEpisodeClick: (SeasonEpisode) -> Unit,
) {
    // Vertical gaps of 36, 14 and 18 dp separate the heading, the tab row and the episode row.
    Spacer(modifier = Modifier.height(36.dp))
    Text(
        text = "فصل‌ها و قسمت‌ها",
        color = TextPrimary,
        fontSize = 22.sp,
        fontWeight = FontWeight.Bold,
    )
    Spacer(modifier = Modifier.height(14.dp))
    // Each tab reports its position in seasons. If selectedSeasonIndex matches no position, no tab
    // is highlighted.
    TvLazyRow(
        horizontalArrangement = Arrangement.spacedBy(10.dp),
        content = {
            items(count = seasons.size) { index ->
                SeasonTab(
                    text = seasons[index].name,
                    selected = index == selectedSeasonIndex,
                    onClick = { onSeasonSelected(index) },
                )
            }
        },
    )
    Spacer(modifier = Modifier.height(18.dp))
    // getOrNull means an out-of-range index gives an empty episode list instead of an exception.
    // For example, index 3 with three seasons, -1, or an empty seasons list all render an empty
    // row.
    val episodes =
        seasons.getOrNull(index = selectedSeasonIndex)?.episodes ?: emptyList()
    // Items get no explicit key, so each card is tracked by its position in the list.
    TvLazyRow(
        horizontalArrangement = Arrangement.spacedBy(14.dp),
        content = {
            items(episodes) { episode ->
                Card(
                    onClick = { onEpisodeClick(episode) },
                    shape = CardDefaults.shape(shape = RoundedCornerShape(10.dp)),
                    colors = CardDefaults.colors(containerColor = BgCard),
                    modifier = Modifier
                        .width(220.dp)
                        .padding(horizontal = 0.dp, vertical = 6.dp),
                ) {
                    // Each card shows only the episode title, and its height follows the text.
                    Text(
                        text = episode.title,
                        color = TextPrimary,
                        fontSize = 14.sp,
                        modifier = Modifier.padding(12.dp),
                    )
                }
            }
        },
    )
}
