package com.dalreren.tv.data

import com.dalreren.tv.data.repository.DalrerenRepository
import com.dalreren.tv.setScraperCache
import com.dalreren.tv.site.SiteStandIn
import kotlinx.coroutines.runBlocking
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.annotation.GraphicsMode

/**
 * The data layer against the site stand-in (stubs/site/catalog.json). The request log tells which
 * endpoint a call used, and whether it went to the site at all.
 */
@RunWith(RobolectricTestRunner::class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
class DalrerenRepositoryTest {

    /**
     * JUnit makes a new instance, and so a new repository, for each test. The cachedHome and
     * cachedNonce fields are static on the scraper, so they carry over from one test to the next.
     */
    private val repo = DalrerenRepository()
    private lateinit var base: String

    @Before
    fun setUp() {
        // Before the scraper is first touched, so that it reads the stand-in's base.
        base = SiteStandIn.start()
        // The switch is JVM-wide. If one test left it on, every later request would answer 503.
        SiteStandIn.down = false
        // The log is shared across test classes. Clearing it here keeps earlier requests out of
        // requests().
        SiteStandIn.clearRequests()
    }

    /**
     * Log entries are the raw path plus "?query", so a prefix such as "/genres/" also matches
     * "/genres/action//page/2/".
     */
    private fun requests(prefix: String) = SiteStandIn.requests().filter { it.startsWith(prefix) }

    /** The scraper keeps the search nonce in a private field that only a page load sets. */
    private fun setNonce(value: String?) = setScraperCache("cachedNonce", value)

    @Test
    fun homeCatalogSortsCardsByType() = runBlocking {
        // forceRefresh fetches /front/ whatever is cached. That page lists the first ten movies,
        // every show and the ten newest episodes by date.
        val home = repo.getHomeCatalog(forceRefresh = true).getOrThrow()

        assertEquals((101L..110L).toList(), home.movies.map { it.id })
        assertTrue(home.movies.all { it.type == "movies" })
        val movie = home.movies.first()
        assertEquals("Iron Harbor", movie.title)
        assertEquals("$base/movies/iron-harbor/", movie.url)
        assertEquals("$base/img/poster/101.png", movie.poster)
        assertEquals("2021", movie.year)
        assertEquals("7.4", movie.rating)
        assertEquals(112, movie.runtimeMins)
        // A movie card's first span holds the year, not "S1 E2", so no season is read.
        assertNull(movie.season)

        assertEquals(listOf(201L, 202L), home.shows.map { it.id })
        assertTrue(home.shows.all { it.type == "tvshows" })

        // Newest first: Northern Signal S2 E3 aired last.
        val episode = home.episodes.first()
        assertEquals(10, home.episodes.size)
        assertTrue(home.episodes.all { it.type == "episodes" })
        assertEquals(316L, episode.id)
        assertEquals("Carrier Wave", episode.title)
        // Season and episode come from the card's "S2 E3" span, and serie comes from its
        // span.serie.
        assertEquals(2, episode.season)
        assertEquals(3, episode.episode)
        assertEquals("Northern Signal", episode.serie)
        assertEquals("$base/episodes/northern-signal-2x3/", episode.url)

        assertEquals(10, home.genres.size)
        assertEquals("$base/genres/action/", home.genres.first().url)
    }

    @Test
    fun homeCatalogComesFromCacheUntilForcedRefresh() = runBlocking {
        val first = repo.getHomeCatalog(forceRefresh = true).getOrThrow()
        assertEquals(listOf("/front/"), requests("/front/"))

        // The cache answers even with the site down, and without a request.
        SiteStandIn.clearRequests()
        SiteStandIn.down = true
        // The cached catalog is equal to the first one. The empty log shows that no request was
        // attempted.
        assertEquals(first, repo.getHomeCatalog().getOrThrow())
        assertEquals(emptyList<String>(), SiteStandIn.requests())

        // A forced refresh goes to the site and fails with it.
        assertTrue(repo.getHomeCatalog(forceRefresh = true).isFailure)
        assertEquals(listOf("/front/"), requests("/front/"))

        SiteStandIn.down = false
        assertEquals(first, repo.getHomeCatalog(forceRefresh = true).getOrThrow())
        // Two fetches since the clear: the 503 one and this one.
        assertEquals(2, requests("/front/").size)
    }

    @Test
    fun categoryPagesOfTwenty() = runBlocking {
        val url = "$base/genres/action/"
        val first = repo.getCategoryPage(url).getOrThrow()
        assertEquals(20, first.size)
        assertEquals(101L, first.first().id)

        val second = repo.getCategoryPage(url, 2).getOrThrow()
        // genreItems lists movies before shows, so show 202 comes last on page two: 23 items, less
        // the first 20.
        assertEquals(listOf(122L, 124L, 202L), second.map { it.id })
        assertEquals(listOf("movies", "movies", "tvshows"), second.map { it.type })
        assertTrue(requests("/genres/").contains("/genres/action//page/2/"))

        // Page 3 drops 40 items and lists none. It still answers 200, so the result is an empty
        // success, not a failure.
        assertEquals(emptyList<Any>(), repo.getCategoryPage(url, 3).getOrThrow())
        // An unknown genre slug falls through to the path lookup, gets a 404 and comes back as a
        // failure.
        assertTrue(repo.getCategoryPage("$base/genres/no-such-genre/").isFailure)
    }

    @Test
    fun movieDetail() = runBlocking {
        val movie = repo.getMovieDetail("$base/movies/iron-harbor/").getOrThrow()

        assertEquals(101L, movie.id)
        assertEquals("Iron Harbor", movie.title)
        assertEquals("$base/img/poster/101.png", movie.poster)
        assertEquals("$base/img/cover/101.png", movie.backdrop)
        assertEquals("HD", movie.tagline)
        assertEquals("2021", movie.releaseDate)
        assertEquals("112 min", movie.runtime)
        assertTrue(movie.synopsisText!!.startsWith("A dock inspector"))
        assertEquals(listOf("Action", "Thriller"), movie.genres.map { it.name })
        assertEquals(listOf("Mara Velden" to "Director"), movie.directors.map { it.name to it.role })
        assertEquals(listOf("Tomas Reyl", "Ines Koval"), movie.cast.map { it.name })
        assertEquals("Captain Ardo", movie.cast.first().role)

        assertTrue(repo.getMovieDetail("$base/movies/no-such-movie/").isFailure)
    }

    @Test
    fun showDetailWithSeasonsAndEpisodes() = runBlocking {
        val show = repo.getTVShowDetail("$base/tvshows/harbor-lights/").getOrThrow()

        assertEquals(201L, show.id)
        assertEquals("Harbor Lights", show.title)
        assertEquals(listOf("Drama", "Crime"), show.genres.map { it.name })
        assertEquals(listOf("Ada Frey"), show.cast.map { it.name })
        assertEquals(listOf(1, 2), show.seasons.map { it.number })

        val second = show.seasons[1]
        assertEquals("2021", second.year)
        assertEquals(listOf("Return", "Fog Bank", "Spring Tide"), second.episodes.map { it.title })
        assertEquals(listOf(1, 2, 3), second.episodes.map { it.episode })
        assertTrue(second.episodes.all { it.season == 2 })
        val fogBank = second.episodes[1]
        assertEquals("$base/episodes/harbor-lights-2x2/", fogBank.url)
        assertEquals("$base/img/still/305.png", fogBank.image)
        assertEquals("2021-04-12", fogBank.date)
    }

    @Test
    fun episodeDetailWithParentSeries() = runBlocking {
        // seriesUrl and episodeIndex come from the "ALL" link in pag_episodes: its href and its
        // "S2 E2" title.
        val episode = repo.getEpisodeDetail("$base/episodes/harbor-lights-2x2/").getOrThrow()

        assertEquals(305L, episode.id)
        assertEquals("Fog Bank", episode.title)
        assertEquals("$base/img/still/305.png", episode.still)
        assertEquals("Harbor Lights", episode.seriesTitle)
        assertEquals("$base/tvshows/harbor-lights/", episode.seriesUrl)
        assertEquals("S2 E2", episode.episodeIndex)
    }

    @Test
    fun searchThroughNonceApiOnceAPageCarriedTheNonce() = runBlocking {
        // With the nonce cleared, only the front page load (its dtGonza script) can set it again.
        setNonce(null)
        repo.getHomeCatalog(forceRefresh = true).getOrThrow()
        SiteStandIn.clearRequests()

        val results = repo.search("HARBOR").getOrThrow()

        assertEquals(setOf(101L, 118L, 201L), results.map { it.id }.toSet())
        val show = results.first { it.id == 201L }
        assertEquals("Harbor Lights", show.title)
        assertEquals("$base/tvshows/harbor-lights/", show.url)
        assertEquals("$base/img/poster/201.png", show.img)
        // One API request and no HTML fallback: the nonce from the page was accepted.
        assertEquals(
            listOf("/wp-json/dooplay/search/?keyword=HARBOR&nonce=5f3a9c21be"),
            SiteStandIn.requests(),
        )
    }

    @Test
    fun searchFallsBackToHtmlPageWithoutAValidNonce() = runBlocking {
        setNonce(null)
        val results = repo.search("iron harbor").getOrThrow()
        assertEquals(listOf(101L), results.map { it.id })
        assertEquals("Iron Harbor", results.first().title)
        assertEquals("$base/movies/iron-harbor/", results.first().url)
        // Without a nonce the API is skipped. The space in the query goes out as "+".
        assertEquals(listOf("/?s=iron+harbor"), SiteStandIn.requests())

        // A stale nonce gets the API's error, then the HTML page.
        SiteStandIn.clearRequests()
        setNonce("stale")
        assertEquals(listOf(118L), repo.search("rats").getOrThrow().map { it.id })
        assertEquals(
            listOf("/wp-json/dooplay/search/?keyword=rats&nonce=stale", "/?s=rats"),
            SiteStandIn.requests(),
        )
        // A search page with no result items gives an empty success.
        assertEquals(emptyList<Any>(), repo.search("no such title").getOrThrow())
    }

    @Test
    fun streamInfoHeightsLabelsAndMirrors() = runBlocking {
        val movie = repo.getStreamInfo(101).getOrThrow()
        assertEquals(listOf(1080, 720, 480), movie.streams.map { it.height })
        assertTrue(movie.streams.all { it.label == "" })
        val best = movie.streams.first()
        assertEquals("$base/media/101-1080p.wav", best.fileUrl)
        assertEquals("$base/media/101-1080p-m.wav", best.file2Url)
        assertEquals("Iron Harbor", best.title)
        // The embed URL comes from the player JSON's embed_url. n=1 is the first source.
        assertEquals("$base/embed/?post=101&n=1", best.embedUrl)
        assertEquals("$base/embed/?post=101&n=trailer", movie.trailerUrl)
        // Movies are asked for with type "movie" and source number 1.
        assertTrue(requests("/wp-json/dooplayer/v2/101/movie/1?").isNotEmpty())

        // No 1080 here; a height outside 1080/720/480 gets its number as label.
        val noFullHd = repo.getStreamInfo(103).getOrThrow()
        assertEquals(listOf(720, 360), noFullHd.streams.map { it.height })
        assertEquals(listOf("", "360"), noFullHd.streams.map { it.label })
        // Post 103 has no trailer, so the trailer player answer has type false.
        assertNull(noFullHd.trailerUrl)

        // The primary of 102 answers 404; the scraper still hands over both files.
        val missing = repo.getStreamInfo(102).getOrThrow().streams.single()
        assertEquals("$base/media/102-720p-m.wav", missing.file2Url)
    }

    @Test
    fun episodeStreamsComeThroughTheEmptyType() = runBlocking {
        val episode = repo.getStreamInfo(305).getOrThrow()
        assertEquals(listOf(1080, 720), episode.streams.map { it.height })
        // The empty type segment is kept in the path. playerJson serves episodes for any type
        // other than "movie".
        assertTrue(requests("/wp-json/dooplayer/v2/305//1?").isNotEmpty())
    }

    @Test
    fun noStreamForAPostWithoutSourcesOrAnUnknownPost() = runBlocking {
        for (id in listOf(104L, 999L)) {
            // 104 has no sources to serve, and 999 is in no catalog row. Either way the player
            // answers type false.
            val none = repo.getStreamInfo(id).getOrThrow()
            assertTrue(none.streams.isEmpty())
            assertNull(none.trailerUrl)
        }
        // A false player answer never leads to an embed page fetch.
        assertFalse(requests("/embed/").any())
    }
}
