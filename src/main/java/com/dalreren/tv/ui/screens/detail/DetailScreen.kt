/*
 * Loads a detail page for a (type, url) pair through DetailViewModel and renders its state. The
 * screen shows a spinner, an error with retry, or one of three success layouts, all drawn by the
 * shared DetailContent. Each success branch maps its model into DetailContent's parameters and
 * builds a MediaCard that drives the favorite state. Movies and episodes go straight to the player
 * by id. A show's play and episode clicks, and an episode's series link, route back into this
 * screen through onNavigateToDetail with a new type. DetailContent layers a backdrop and a
 * gradient under a lazy list, then moves focus to the play button shortly after each title
 * appears.
 */
package com.dalreren.tv.ui.screens.detail

import androidx.activity.compose.BackHandler
import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.lazy.LazyColumn
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material3.CircularProgressIndicator
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.collectAsState
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.focus.FocusRequester
import androidx.compose.ui.graphics.Brush
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.layout.ContentScale
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import androidx.lifecycle.viewmodel.compose.viewModel
import androidx.tv.material3.Button
import androidx.tv.material3.Text
import coil.compose.AsyncImage
import com.dalreren.tv.data.local.FavoritesManager
import com.dalreren.tv.data.model.MediaCard
import com.dalreren.tv.data.model.SeasonEpisode
import com.dalreren.tv.data.model.ShowSeason
import com.dalreren.tv.ui.theme.accentBlue
import com.dalreren.tv.ui.theme.bgDeep
import kotlinx.coroutines.delay

/**
 * Holds no data of its own: the view model owns loading and state, and the callbacks own
 * navigation. onNavigateToDetail defaults to a no-op, so without it the show's play and episode
 * clicks and the episode's series link do nothing.
 */
@Composable
fun DetailScreen(
    type: String,
    url: String,
    onNavigateToDetail: (String, String) -> Unit = { _, _ -> },
    onNavigateToPlayer: (postId: Long, title: String) -> Unit,
    onNavigateBack: () -> Unit,
    viewModel: DetailViewModel = viewModel()
) {
    // Each new DetailUiState emission recomposes the screen, and the when below picks which layout
    // to show.
    val uiState by viewModel.uiState.collectAsState()

    // While this screen is composed, system back presses go to onNavigateBack instead of the
    // default back handling.
    BackHandler { onNavigateBack() }

    // Keyed on both arguments, so the load runs on first composition and again only when type or
    // url changes, not on every recomposition.
    LaunchedEffect(type, url) {
        viewModel.loadDetail(type, url)
    }

    Box(
        modifier = Modifier
            .fillMaxSize()
            .background(bgDeep),
        contentAlignment = Alignment.TopStart
    ) {
        // Copying into a local val lets the branches smart-cast it, which a delegated property
        // like uiState does not allow.
        when (val state = uiState) {
            is DetailUiState.Loading -> {
                Box(Modifier.fillMaxSize(), contentAlignment = Alignment.Center) {
                    CircularProgressIndicator(color = accentBlue)
                }
            }
            is DetailUiState.Error -> {
                Box(Modifier.fillMaxSize(), contentAlignment = Alignment.Center) {
                    Column(horizontalAlignment = Alignment.CenterHorizontally) {
                        Text(text = "خطا در بارگذاری جزئیات", color = Color.Red, fontSize = 18.sp)
                        Spacer(Modifier.height(12.dp))
                        // Retry repeats the same loadDetail call with the screen's current
                        // arguments.
                        Button(onClick = { viewModel.loadDetail(type, url) }) {
                            Text("تلاش مجدد")
                        }
                    }
                }
            }
            is DetailUiState.MovieSuccess -> {
                val media = state.detail
                // The card is only handed to DetailContent, where its id keys the favorite state.
                // For meta, listOfNotNull drops missing parts, so with only a release date no " •
                // " appears, and with neither part meta is an empty string.
                val card = MediaCard(media.id, "movies", media.url, media.title, media.poster, media.backdrop, null, null, media.releaseDate)
                DetailContent(
                    title = media.title ?: "",
                    backdrop = media.backdrop ?: media.poster,
                    poster = media.poster,
                    synopsis = media.synopsisText ?: "توضیحاتی ثبت نشده است.",
                    meta = listOfNotNull(media.releaseDate, media.runtime).joinToString(" • "),
                    badges = media.genres.map { it.name },
                    card = card,
                    onPlayClick = { onNavigateToPlayer(media.id, media.title ?: "پخش فیلم") }, 
                    onBackClick = onNavigateBack,
                    playLabel = "▶ پخش فیلم"
                )
            }
            is DetailUiState.TVShowSuccess -> {
                val media = state.detail
                // Backdrop falls back to the poster when a show has none. meta is only the release
                // date, or empty.
                val card = MediaCard(media.id, "tvshows", media.url, media.title, media.poster, media.backdrop, null, null, media.releaseDate)
                // Index into media.seasons, starting at the first season. It is remembered inside
                // this branch, so it goes back to 0 whenever the state leaves TVShowSuccess, for
                // example on a reload.
                var selectedSeason by remember { mutableStateOf(0) }
                DetailContent(
                    title = media.title ?: "",
                    backdrop = media.backdrop ?: media.poster,
                    poster = media.poster,
                    synopsis = media.synopsisText ?: "توضیحاتی ثبت نشده است.",
                    meta = media.releaseDate ?: "",
                    badges = media.genres.map { it.name },
                    card = card,
                    onPlayClick = { 
                        val firstSeason = media.seasons.firstOrNull()
                        val firstEpisode = firstSeason?.episodes?.firstOrNull()
                        if (firstEpisode != null) {
                            // Play opens the first episode of the first season as a detail page,
                            // not the player, and ignores selectedSeason. With no seasons, or an
                            // empty first season, the click does nothing.
                            onNavigateToDetail("episode", firstEpisode.url)
                        }
                    },
                    onBackClick = onNavigateBack,
                    playLabel = "▶ پخش قسمت اول",
                    seasons = media.seasons,
                    selectedSeason = selectedSeason,
                    onSeasonSelected = { selectedSeason = it },
                    onEpisodeClick = { episode: SeasonEpisode ->
                        onNavigateToDetail("episode", episode.url)
                    }
                )
            }
            is DetailUiState.EpisodeSuccess -> {
                // An episode has no separate poster or backdrop, so its still image fills both.
                // Its card has no release date.
                val ep = state.detail
                // isNullOrBlank picks the generic label, so a blank series title never shows as
                // "سریال: ".
                val card = MediaCard(ep.id, "episodes", ep.url, ep.title, ep.still, ep.still, null, null, null)
                DetailContent(
                    title = ep.title ?: "",
                    backdrop = ep.still,
                    poster = ep.still,
                    synopsis = ep.showSynopsis ?: "",
                    meta = if (!ep.seriesTitle.isNullOrBlank()) "سریال: ${ep.seriesTitle}" else "قسمت سریال",
                    badges = emptyList(),
                    card = card,
                    onPlayClick = { onNavigateToPlayer(ep.id, ep.title ?: "پخش قسمت") },
                    onBackClick = onNavigateBack,
                    playLabel = "▶ پخش قسمت",
                    seriesUrl = ep.seriesUrl,
                    seriesTitle = ep.seriesTitle,
                    onSeriesClick = { seriesUrl: String -> onNavigateToDetail("tvshows", seriesUrl) }
                )
            }
        }
    }
}

/**
 * Renders any detail type. The trailing season parameters default to empty or no-op values, so
 * movies and episodes get no seasons section. seriesUrl, seriesTitle and onSeriesClick are passed
 * through to DetailContentItem unchanged.
 */
@Composable
fun DetailContent(
    title: String,
    backdrop: String?,
    poster: String?,
    synopsis: String,
    meta: String,
    badges: List<String>,
    card: MediaCard? = null,
    onPlayClick: () -> Unit,
    onBackClick: () -> Unit,
    playLabel: String = "▶ پخش فیلم",
    seriesUrl: String? = null,
    seriesTitle: String? = null,
    onSeriesClick: ((String) -> Unit)? = null,
    // TV Show specific (optional)
    seasons: List<ShowSeason> = emptyList(),
    selectedSeason: Int = 0,
    onSeasonSelected: (Int) -> Unit = {},
    onEpisodeClick: (SeasonEpisode) -> Unit = {}
) {
    // Favorite state is read from FavoritesManager once per card id and then changed only by the
    // favorite button, which stores toggleFavorite's result in it. Keying on card?.id re-reads it
    // when another item is shown in the same composition slot.
    val isFavorite = remember(card?.id) { mutableStateOf(card?.let { FavoritesManager.isFavorite(it.id) } ?: false) }
    // One requester for the composition's lifetime, passed to DetailContentItem as
    // playButtonFocusRequester.
    val playFocus = remember { FocusRequester() }

    // Re-runs when the title changes. The 120 ms wait gives the header time to compose first.
    // requestFocus throws when the requester is not yet attached, and the catch swallows that, so
    // a failed attempt leaves focus where it was.
    LaunchedEffect(title) {
        delay(120); try { playFocus.requestFocus() } catch (_: Exception) {}
    }

    // Children draw in order: the cropped backdrop, then the gradient that darkens toward bgDeep
    // at the bottom, then the scrolling content on top.
    Box(Modifier.fillMaxSize(), contentAlignment = Alignment.TopStart) {
        // Backdrop
        AsyncImage(model = backdrop, contentDescription = null, modifier = Modifier.fillMaxSize(), contentScale = ContentScale.Crop)
        // Gradient overlay
        Box(Modifier.fillMaxSize().background(Brush.verticalGradient(listOf(bgDeep.copy(alpha=0.5f), bgDeep.copy(alpha=0.9f), bgDeep))))

        // Has at most three items: the header, which is always present, plus optional badge and
        // season items, so the list scrolls as a whole.
        LazyColumn(modifier = Modifier.fillMaxSize().padding(horizontal = 48.dp, vertical = 28.dp)) {
            item {
                // Null poster and seriesTitle become empty strings here, since DetailContentItem
                // takes non-null values for both.
                DetailContentItem(
                    poster = poster ?: "",
                    title = title,
                    meta = meta,
                    synopsis = synopsis,
                    playButtonFocusRequester = playFocus,
                    onPlayClick = onPlayClick,
                    mediaCard = card,
                    isFav = isFavorite,
                    seriesUrl = seriesUrl,
                    onNavigateToSeries = onSeriesClick,
                    onBackClick = onBackClick,
                    playButtonText = playLabel,
                    seriesTitle = seriesTitle ?: ""
                )
            }

            // The genres, as badges under the header; episodes pass none.
            if (badges.isNotEmpty()) {
                // One translucent rounded chip per badge, laid out in a single row in list order.
                item {
                    // Chips are spaced 8 dp apart and sit 16 dp below the header.
                    Row(modifier = Modifier.padding(top = 16.dp), horizontalArrangement = Arrangement.spacedBy(8.dp)) {
                        badges.forEach { badge ->
                            Text(
                                text = badge,
                                color = Color.White,
                                fontSize = 12.sp,
                                modifier = Modifier
                                    .background(Color(0x28FFFFFF), RoundedCornerShape(6.dp))
                                    .padding(horizontal = 10.dp, vertical = 4.dp)
                            )
                        }
                    }
                }
            }

            // Shown only for shows with seasons. Selection state lives in the caller: this section
            // receives the index and reports changes through onSeasonSelected, and the caller
            // stores them and recomposes.
            if (seasons.isNotEmpty()) {
                item {
                    DetailSeasonsSection(
                        seasons = seasons,
                        selectedSeasonIndex = selectedSeason,
                        onSeasonSelected = onSeasonSelected,
                        onEpisodeClick = onEpisodeClick
                    )
                }
            }
        }
    }
}
