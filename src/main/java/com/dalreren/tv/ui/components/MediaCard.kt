/*
 * Renders two fixed-width, focusable TV cards for horizontal rows: one shows a MediaCard item as a
 * cropped remote image with an optional rating badge, title and subtitle, and the other is a "see
 * all" tile that shows a row title. Both derive width and image aspect ratio from the same episode
 * flag, so they share the same width and image proportions in a row. Neither holds state. Clicks
 * go straight to the caller's onClick, and focus shows only as a 3 dp border because card scaling
 * is off.
 */
package com.dalreren.tv.ui.components

import androidx.compose.foundation.BorderStroke
import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.aspectRatio
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.graphics.Brush
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.layout.ContentScale
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.style.TextOverflow
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import androidx.tv.material3.Border
import androidx.tv.material3.Card
import androidx.tv.material3.CardDefaults
import androidx.tv.material3.CardScale
import androidx.tv.material3.Text
import coil.compose.AsyncImage
import com.dalreren.tv.data.model.MediaCard
import com.dalreren.tv.ui.theme.accentAmber
import com.dalreren.tv.ui.theme.accentBlue
import com.dalreren.tv.ui.theme.bgCard
import com.dalreren.tv.ui.theme.focusBorder
import com.dalreren.tv.ui.theme.textMuted
import com.dalreren.tv.ui.theme.textPrimary

@Composable
fun MediaCardItem(
    item: MediaCard,
    onClick: () -> Unit,
    modifier: Modifier = Modifier
) {
    // The padding in the card modifier sits inside the width, so 16 dp of each card is a gap to
    // its neighbour. A 160 dp poster card has a 144 dp wide image that is 144 × 3/2 = 216 dp tall.
    // A 240 dp episode card has a 224 dp wide image that is 126 dp tall.
    val cardWidth = if (item.isEpisode) 240.dp else 160.dp
    val aspectRatio = if (item.isEpisode) 16f / 9f else 2f / 3f
    // With CardScale.None the card keeps its size when focused, and the focused border uses the
    // same 12 dp shape so it follows the rounded corners.
    Card(
        onClick = onClick,
        modifier = modifier
            .width(cardWidth)
            .padding(top = 8.dp, end = 16.dp, bottom = 8.dp),
        shape = CardDefaults.shape(RoundedCornerShape(12.dp)),
        colors = CardDefaults.colors(
            containerColor = bgCard
        ),
        scale = CardScale.None,
        border = CardDefaults.border(
            focusedBorder = Border(
                border = BorderStroke(3.dp, focusBorder),
                shape = RoundedCornerShape(12.dp)
            )
        )
    ) {
        // The image box clips only its top corners to the card's 12 dp radius, because the info
        // section below it fills out the card's bottom. Its dark background fills the box behind
        // the image.
        Column(modifier = Modifier.fillMaxWidth()) {
            // Poster image
            Box(
                modifier = Modifier
                    .fillMaxWidth()
                    .aspectRatio(aspectRatio)
                    .clip(RoundedCornerShape(topStart = 12.dp, topEnd = 12.dp))
                    .background(Color(0xFF141923))
            ) {
                // Crop fills the whole box and cuts off whatever does not fit the ratio, so every
                // image in a row keeps the same frame.
                AsyncImage(
                    model = item.displayImage,
                    contentDescription = item.title,
                    modifier = Modifier.fillMaxSize(),
                    contentScale = ContentScale.Crop
                )
                // Rating badge
                val rating = item.rating
                // The badge appears only for a rating that is non-null, not blank and not exactly
                // "0"; a value such as "0.0" still shows.
                if (rating != null && !rating.isBlank() && rating != "0") {
                    // The first padding insets the badge 8 dp from the top-right corner, and the
                    // padding after the background sets the space between the text and the edge of
                    // its dark pill.
                    Box(
                        modifier = Modifier
                            .align(Alignment.TopEnd)
                            .padding(8.dp)
                            .background(Color(0xCC000000), RoundedCornerShape(6.dp))
                            .padding(horizontal = 6.dp, vertical = 2.dp)
                    ) {
                        // The raw rating string follows a star glyph, so a rating of "7.5" is
                        // shown as that glyph followed by 7.5.
                        Text(
                            text = "\u2605 $rating",
                            color = accentAmber,
                            fontSize = 11.sp,
                            fontWeight = FontWeight.Bold
                        )
                    }
                }
            }

            // Info section
            Column(modifier = Modifier.padding(10.dp)) {
                // A null title is drawn as an empty string, and a long title is cut to a single
                // line with an ellipsis.
                Text(
                    text = item.title ?: "",
                    color = textPrimary,
                    fontSize = 13.sp,
                    fontWeight = FontWeight.Bold,
                    overflow = TextOverflow.Ellipsis,
                    maxLines = 1
                )
                // For an episode with both season and episode set, the subtitle is the two values
                // with their prefixes, so season 2, episode 5 gives "ف2 ق5". Otherwise the year is
                // used if present, even for an episode missing either number, and after that the
                // date, or an empty string.
                val subtitle = when {
                    item.isEpisode && item.season != null && item.episode != null ->
                        "ف${item.season} ق${item.episode}"
                    item.year != null -> "${item.year}"
                    else -> item.date ?: ""
                }
                // A blank subtitle adds no Text, so the card has no empty line and no extra 2 dp
                // padding.
                if (subtitle.isNotBlank()) {
                    Text(
                        text = subtitle,
                        color = textMuted,
                        fontSize = 11.sp,
                        modifier = Modifier.padding(top = 2.dp),
                        maxLines = 1
                    )
                }
            }
        }
    }
}

/**
 * The title is the row name shown under the fixed label. Passing the row's isEpisode value gives
 * this card the same width and image ratio as the media cards beside it.
 */
@Composable
fun SeeAllCardItem(
    title: String,
    onClick: () -> Unit,
    modifier: Modifier = Modifier,
    isEpisode: Boolean = false
) {
    val cardWidth = if (isEpisode) 240.dp else 160.dp
    val aspectRatio = if (isEpisode) 16f / 9f else 2f / 3f
    Card(
        onClick = onClick,
        modifier = modifier
            .width(cardWidth)
            .padding(top = 8.dp, end = 16.dp, bottom = 8.dp),
        shape = CardDefaults.shape(RoundedCornerShape(12.dp)),
        colors = CardDefaults.colors(
            containerColor = Color(0xFF1E293B),
            focusedContainerColor = Color(0xFF0F172A)
        ),
        scale = CardScale.None,
        border = CardDefaults.border(
            focusedBorder = Border(
                border = BorderStroke(3.dp, focusBorder),
                shape = RoundedCornerShape(12.dp)
            )
        )
    ) {
        // The height here comes only from the aspect ratio. This tile therefore matches the image
        // area of a media card, not the info section under it.
        Box(
            modifier = Modifier
                .fillMaxWidth()
                .aspectRatio(aspectRatio)
                .background(
                    brush = Brush.verticalGradient(
                        colors = listOf(
                            Color(0xFF1E293B),
                            Color(0xFF0F172A)
                        )
                    )
                ),
            contentAlignment = Alignment.Center
        ) {
            Column(
                modifier = Modifier.padding(12.dp),
                verticalArrangement = Arrangement.Center,
                horizontalAlignment = Alignment.CenterHorizontally
            ) {
                // Arrow icon
                Box(
                    modifier = Modifier
                        .background(accentBlue, RoundedCornerShape(24.dp))
                        .padding(horizontal = 14.dp, vertical = 8.dp)
                ) {
                    // The arrow is a text glyph inside a rounded accent pill, not an image
                    // resource.
                    Text(
                        text = "\u2794",
                        color = Color.White,
                        fontSize = 20.sp,
                        fontWeight = FontWeight.Bold
                    )
                }
                Spacer(Modifier.height(10.dp))
                Text(
                    text = "مشاهده همه",
                    color = Color.White,
                    fontSize = 15.sp,
                    fontWeight = FontWeight.Bold
                )
                Spacer(Modifier.height(4.dp))
                // The row title is cut to one line with an ellipsis so the tile's height stays
                // fixed.
                Text(
                    text = title,
                    color = Color(0xFF93C5FD),
                    fontSize = 12.sp,
                    overflow = TextOverflow.Ellipsis,
                    maxLines = 1
                )
            }
        }
    }
}
