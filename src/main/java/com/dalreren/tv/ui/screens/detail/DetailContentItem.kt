/*
 * Renders the top of a detail screen as one lazy-list item. On the left is a poster, and on the
 * right are the title, a meta line, a synopsis clipped to four lines and a row of action buttons.
 * The caller supplies every text, the play button's focus requester and all callbacks. The only
 * state written here is isFav, which the favorite button sets from
 * FavoritesManager.toggleFavorite. Play and back buttons are always shown; favorite needs a
 * non-null mediaCard, and series needs a non-blank seriesUrl plus a non-null callback.
 */
package com.dalreren.tv.ui.screens.detail

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.aspectRatio
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.getValue
import androidx.compose.runtime.remember
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.focus.FocusRequester
import androidx.compose.ui.focus.focusRequester
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.layout.ContentScale
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.style.TextOverflow
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import androidx.tv.material3.Button
import androidx.tv.material3.ButtonDefaults
import androidx.tv.material3.Text
import coil.compose.AsyncImage
import com.dalreren.tv.data.local.FavoritesManager
import com.dalreren.tv.data.model.MediaCard
import com.dalreren.tv.ui.theme.accentBlue
import com.dalreren.tv.ui.theme.accentCyan
import com.dalreren.tv.ui.theme.textPrimary
import com.dalreren.tv.ui.theme.textSecondary

/**
 * The LazyItemScope receiver means this can only be called from inside a lazy list's item content.
 */
@Composable
fun LazyItemScope.DetailContentItem(
    poster: String,
    title: String,
    meta: String,
    synopsis: String,
    playButtonFocusRequester: FocusRequester,
    onPlayClick: () -> Unit,
    mediaCard: MediaCard?,
    isFav: MutableState<Boolean>,
    seriesUrl: String?,
    onNavigateToSeries: ((String) -> Unit)?,
    onBackClick: () -> Unit,
    playButtonText: String,
    seriesTitle: String
) {
    // Top alignment keeps the poster and text column level at their tops whatever height the
    // synopsis takes.
    Row(modifier = Modifier.fillMaxWidth(), horizontalArrangement = Arrangement.spacedBy(28.dp), verticalAlignment = Alignment.Top) {
        // A fixed 160dp width with a 2:3 aspect ratio gives a 240dp-tall poster (160 ÷ 2/3). Crop
        // fills that box and the clip rounds its corners.
        AsyncImage(
            model = poster,
            contentDescription = title,
            modifier = Modifier
                .width(160.dp)
                .aspectRatio(2f / 3f)
                .clip(RoundedCornerShape(12.dp)),
            contentScale = ContentScale.Crop
        )
        
        // weight(1f) gives the text column all width left after the poster and the 28dp gap.
        Column(
            modifier = Modifier.weight(1f),
            verticalArrangement = Arrangement.Top,
            horizontalAlignment = Alignment.Start
        ) {
            Text(
                text = title,
                color = textPrimary,
                fontSize = 32.sp,
                fontWeight = FontWeight.Black
            )
            Spacer(modifier = Modifier.height(8.dp))
            Text(
                text = meta,
                color = accentCyan,
                fontSize = 14.sp,
                fontWeight = FontWeight.Medium
            )
            
            Spacer(modifier = Modifier.height(12.dp))
            
            // Four lines at 22sp line height cap the synopsis near 88sp tall, with an ellipsis on
            // overflow.
            Text(
                text = synopsis,
                color = textSecondary,
                fontSize = 14.sp,
                lineHeight = 22.sp,
                maxLines = 4,
                overflow = TextOverflow.Ellipsis
            )
            
            Spacer(modifier = Modifier.height(20.dp))
            
            Row(
                horizontalArrangement = Arrangement.spacedBy(14.dp),
                verticalAlignment = Alignment.CenterVertically
            ) {
                // The caller's requester is bound to this button, so focus requests through it
                // only take effect once this button is composed.
                Button(
                    modifier = Modifier.focusRequester(playButtonFocusRequester),
                    onClick = onPlayClick,
                    colors = ButtonDefaults.colors(
                        containerColor = accentBlue,
                        focusedContainerColor = Color(0xFF38BDF8)
                    ),
                    shape = ButtonDefaults.shape(shape = RoundedCornerShape(8.dp)),
                ) {
                    PlayButtonLabel(playButtonText)
                }

                if (mediaCard != null) {
                    // Reading the state by delegation here makes this composable recompose when
                    // isFav.value changes, so the colors below are re-chosen.
                    val isFavValue by isFav
                    val favColors = ButtonDefaults.colors(
                        containerColor = if (isFavValue) Color(0xFF991B1B) else Color(0x28FFFFFF),
                        focusedContainerColor = if (isFavValue) Color(0xFFDC2626) else Color(0xFF38BDF8)
                    )
                    // Keyed on isFav and mediaCard, the same lambda is kept across recompositions
                    // until either changes. The click stores whatever toggleFavorite returns, so
                    // the shown state follows the manager's answer rather than a local flip.
                    val onFavoriteClick = remember(isFav, mediaCard) {
                        { isFav.value = FavoritesManager.toggleFavorite(mediaCard) }
                    }
                    Button(
                        onClick = onFavoriteClick,
                        shape = ButtonDefaults.shape(
                            shape = RoundedCornerShape(8.dp)
                        ),
                        colors = favColors
                    ) {
                        // The MutableState itself is passed, so the label reads the current value
                        // on its own.
                        FavoriteButtonLabel(isFav)
                    }
                }

                // دکمه سریال (در صورت وجود URL سریال)
                if (!seriesUrl.isNullOrBlank() && onNavigateToSeries != null) {
                    val seriesColors = ButtonDefaults.colors(
                        containerColor = Color(0x28FFFFFF),
                        focusedContainerColor = accentBlue
                    )
                    // Inside this branch isNullOrBlank's contract and the null check smart-cast
                    // seriesUrl and onNavigateToSeries to non-null, which lets the lambda call
                    // them directly.
                    val onSeriesClick = remember(onNavigateToSeries, seriesUrl) {
                        { onNavigateToSeries(seriesUrl) }
                    }
                    Button(
                        onClick = onSeriesClick,
                        shape = ButtonDefaults.shape(
                            shape = RoundedCornerShape(8.dp)
                        ),
                        colors = seriesColors
                    ) {
                        SeriesButtonLabel(seriesTitle)
                    }
                }
                
                // Composed last in the row, the back button sits after any optional buttons in
                // focus and layout order.
                Button(
                    onClick = onBackClick,
                    shape = ButtonDefaults.shape(
                        shape = RoundedCornerShape(8.dp)
                    ),
                    colors = ButtonDefaults.colors(
                        containerColor = Color(0x22FFFFFF),
                        focusedContainerColor = Color(0x55FFFFFF)
                    )
                ) {
                    BackButtonLabel()
                }
            }
        }
    }
}
