/*
 * Builds the home screen's pieces as separate composables: a banner, rows of cards for favorites,
 * movies, shows and episodes, a row of genre chips and a version footer. The card rows all go
 * through CatalogRow, and each click passes the card's type and url to onNavigateToDetail. Only
 * the favorites row and the movies row can take firstRowFocusRequester. The movies row takes it
 * only when favorites is empty, so it is not handed to both while favorites are shown. The movies
 * and shows rows get a see-all action that sitePage builds from their first card's url.
 */
package com.dalreren.tv.ui.screens.home

import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.focus.FocusRequester
import androidx.compose.ui.graphics.Brush
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import androidx.tv.foundation.lazy.list.TvLazyRow
import androidx.tv.foundation.lazy.list.items
import androidx.tv.material3.Button
import androidx.tv.material3.ButtonDefaults
import androidx.tv.material3.ClickableSurfaceDefaults
import androidx.tv.material3.Surface
import androidx.tv.material3.Text
import com.dalreren.tv.R
import com.dalreren.tv.data.model.HomeCatalog
import com.dalreren.tv.data.model.MediaCard
import com.dalreren.tv.ui.theme.accentBlue
import com.dalreren.tv.ui.theme.bgCard
import com.dalreren.tv.ui.theme.bgSurface
import com.dalreren.tv.ui.theme.focusBorder
import com.dalreren.tv.ui.theme.textMuted
import com.dalreren.tv.ui.theme.textPrimary
import java.net.URI

/**
 * The list page that a row's "see all" card opens: the given path on the site that the row's
 * cards come from.
 */
private fun sitePage(items: List<MediaCard>, path: String): String =
    URI(items.first().url).resolve(path).toString()

/** Banner at the top of the home: the app's name with refresh, search and settings buttons. */
@Composable
fun heroBanner(
    model: HomeViewModel,
    onNavigateToSearch: () -> Unit,
    onNavigateToSettings: () -> Unit
) {
    // The gradient runs across the width from bgSurface to a dark blue and is drawn in a 16dp
    // rounded shape. SpaceBetween puts the app name at one end and the buttons at the other.
    Row(
        modifier = Modifier
            .fillMaxWidth()
            .background(Brush.horizontalGradient(listOf(bgSurface, Color(0xFF0C4A6E))), RoundedCornerShape(16.dp))
            .padding(horizontal = 28.dp, vertical = 24.dp),
        verticalAlignment = Alignment.CenterVertically,
        horizontalArrangement = Arrangement.SpaceBetween
    ) {
        Text(
            text = stringResource(R.string.app_name),
            color = textPrimary,
            fontSize = 30.sp,
            fontWeight = FontWeight.Black
        )
        Row(horizontalArrangement = Arrangement.spacedBy(12.dp)) {
            // Made once and shared by all three buttons so they look alike: translucent white,
            // accentBlue when focused.
            val colors = ButtonDefaults.colors(containerColor = Color(0x33FFFFFF), focusedContainerColor = accentBlue)
            val shape = ButtonDefaults.shape(RoundedCornerShape(8.dp))
            // Refresh skips the scraper's five-minute cache.
            Button(onClick = { model.loadCatalog(forceRefresh = true) }, colors = colors, shape = shape, content = refreshButtonContent)
            // Search and settings only call the navigation callbacks; the model is needed just for
            // refresh.
            Button(onClick = onNavigateToSearch, colors = colors, shape = shape, content = searchButtonContent)
            Button(onClick = onNavigateToSettings, colors = colors, shape = shape, content = settingsButtonContent)
        }
    }
}

/** The favorites, newest first; shown only when there is at least one. */
@Composable
fun continueWatchingRow(
    onNavigateToDetail: (String, String) -> Unit,
    firstRowFocusRequester: FocusRequester,
    favorites: List<MediaCard>
) {
    // Always hands over firstRowFocusRequester, since this row is the topmost when shown. It
    // passes no onSeeAll.
    CatalogRow(
        title = "ادامه تماشا",
        items = favorites,
        onItemClick = { onNavigateToDetail(it.type, it.url) },
        requester = firstRowFocusRequester
    )
}

/** The front page's movies. It holds the first focus only when no favorites row stands above. */
@Composable
fun trendingRow(
    catalog: HomeCatalog,
    onNavigateToDetail: (String, String) -> Unit,
    firstRowFocusRequester: FocusRequester,
    onNavigateToCategory: (String, String) -> Unit,
    favorites: List<MediaCard>
) {
    // Read during composition, because stringResource can't be called inside the onSeeAll lambda;
    // the same title names both the row and the category page.
    val title = stringResource(R.string.movies_title)
    // sitePage runs only when see-all is clicked. If the first card's url has the path
    // /movies/some-film/, resolving /movies/ keeps its scheme and host and gives the /movies/
    // page.
    CatalogRow(
        title = title,
        items = catalog.movies,
        onItemClick = { onNavigateToDetail(it.type, it.url) },
        requester = if (favorites.isEmpty()) firstRowFocusRequester else null,
        onSeeAll = { onNavigateToCategory(title, sitePage(catalog.movies, "/movies/")) }
    )
}

/** The front page's shows. */
@Composable
fun categoryRow(
    catalog: HomeCatalog,
    onNavigateToDetail: (String, String) -> Unit,
    onNavigateToCategory: (String, String) -> Unit
) {
    val title = stringResource(R.string.tvshows_title)
    // Same pattern as the movies row, over catalog.shows and the /tvshows/ path; this row never
    // takes the first focus.
    CatalogRow(
        title = title,
        items = catalog.shows,
        onItemClick = { onNavigateToDetail(it.type, it.url) },
        onSeeAll = { onNavigateToCategory(title, sitePage(catalog.shows, "/tvshows/")) }
    )
}

/** The front page's latest episodes. */
@Composable
fun topRatedRow(
    catalog: HomeCatalog,
    onNavigateToDetail: (String, String) -> Unit
) {
    // Episodes get neither a see-all action nor a focus requester.
    CatalogRow(
        title = stringResource(R.string.episodes),
        items = catalog.episodes,
        onItemClick = { onNavigateToDetail(it.type, it.url) }
    )
}

/** One focusable chip per genre; a chip opens that genre's page. */
@Composable
fun genreRow(
    catalog: HomeCatalog,
    onNavigateToCategory: (String, String) -> Unit
) {
    Column(modifier = Modifier.fillMaxWidth()) {
        Text(
            text = "ژانرها",
            modifier = Modifier.padding(bottom = 12.dp),
            color = textPrimary,
            fontSize = 20.sp,
            fontWeight = FontWeight.Bold
        )
        // Chips are spaced 10dp apart and scroll sideways as focus moves along the row.
        TvLazyRow(horizontalArrangement = Arrangement.spacedBy(10.dp)) {
            // Unlike the card rows, a chip opens genre.url as given rather than a path built by
            // sitePage, and passes the genre's name as the page title. On focus a chip fills with
            // focusBorder, its text turns black and it scales up by 10%.
            items(catalog.genres) { genre ->
                Surface(
                    onClick = { onNavigateToCategory(genre.name, genre.url) },
                    shape = ClickableSurfaceDefaults.shape(shape = RoundedCornerShape(20.dp)),
                    colors = ClickableSurfaceDefaults.colors(
                        containerColor = bgCard,
                        contentColor = textPrimary,
                        focusedContainerColor = focusBorder,
                        focusedContentColor = Color.Black
                    ),
                    scale = ClickableSurfaceDefaults.scale(focusedScale = 1.1f)
                ) {
                    Text(
                        text = genre.name,
                        fontSize = 14.sp,
                        modifier = Modifier.padding(horizontal = 18.dp, vertical = 8.dp)
                    )
                }
            }
        }
    }
}

/**
 * A centered line giving the app name and versionName as passed in by the caller.
 */
@Composable
fun footer(versionName: String) {
    Box(modifier = Modifier.fillMaxWidth().padding(top = 12.dp), contentAlignment = Alignment.Center) {
        Text(
            text = "${stringResource(R.string.app_name)} • نسخه $versionName",
            color = textMuted,
            fontSize = 12.sp
        )
    }
}
