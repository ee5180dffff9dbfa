/*
 * Fetches pages and JSON from one video site and turns them into the app's catalog, detail,
 * stream, search and genre models. Every request goes through one shared OkHttp client with a
 * fixed browser user agent; HTML is parsed with Jsoup and JSON with org.json. The home and detail
 * fetches also scan each page for a nonce and store it, and search only tries the JSON search
 * endpoint once such a nonce is stored, otherwise it goes straight to the HTML search page. The
 * home catalog is kept in memory for five minutes. Stream lookup probes a numbered REST endpoint
 * per server slot, then loads each embed page to read its player config.
 */
package com.dalreren.tv.data.scraper

import com.dalreren.tv.data.model.CastPerson
import com.dalreren.tv.data.model.EpisodeDetail
import com.dalreren.tv.data.model.Genre
import com.dalreren.tv.data.model.GenreItem
import com.dalreren.tv.data.model.HomeCatalog
import com.dalreren.tv.data.model.MediaCard
import com.dalreren.tv.data.model.MovieDetail
import com.dalreren.tv.data.model.SearchResultItem
import com.dalreren.tv.data.model.SeasonEpisode
import com.dalreren.tv.data.model.ShowSeason
import com.dalreren.tv.data.model.StreamItem
import com.dalreren.tv.data.model.StreamResponse
import com.dalreren.tv.data.model.TVShowDetail
import okhttp3.OkHttpClient
import okhttp3.Request
import org.json.JSONArray
import org.json.JSONObject
import org.jsoup.Jsoup
import org.jsoup.nodes.Document
import java.net.URLEncoder
import java.util.concurrent.TimeUnit

/**
 * Dalreren scraper.
 *
 * Uses:
 * - DooPlayer REST API for stream resolution
 * - HTML scraping for the homepage, categories and movie/TV/episode details
 * - DooPlay search REST API with an HTML search fallback
 * - WordPress REST API for genres
 */
object DalrerenNativeScraper {

    /** Read once; the system property dalreren.base points the scraper at another host. */
    private val BASE: String = System.getProperty("dalreren.base") ?: "https://dalreren.com"

    /**
     * One client shared by every request; redirects are followed, so a moved page is read from its
     * final location without extra handling.
     */
    private val client = OkHttpClient.Builder()
        .connectTimeout(25, TimeUnit.SECONDS)
        .readTimeout(30, TimeUnit.SECONDS)
        .followRedirects(true)
        .build()

    private const val UA =
        "Mozilla/5.0 (Macintosh; Intel Mac OS X 10_15_7) AppleWebKit/537.36 " +
        "(KHTML, like Gecko) Chrome/130.0.0.0 Safari/537.36"
    /**
     * 5 × 60 × 1000 = 300000 ms, the lifetime of cachedHome measured against cachedHomeAt.
     */
    private const val CACHE_MS = 5 * 60 * 1000L

    /**
     * Volatile so a nonce stored by a page fetch on one thread is seen by search on another; stays
     * null until some fetched page contains the dtGonza nonce.
     */
    @Volatile private var cachedNonce: String? = null
    @Volatile private var cachedHome: HomeCatalog? = null
    /**
     * Wall-clock milliseconds of the last successful home fetch; 0 means none yet, so the first
     * call always fetches.
     */
    private var cachedHomeAt = 0L

    /**
     * Blocking GET returning the body text; a non-2xx status throws IllegalStateException from
     * check, and a missing body yields an empty string. The response is closed by use in both
     * cases.
     */
    private fun html(url: String, referer: String = "$BASE/"): String {
        val req = Request.Builder()
            .url(url)
            .header("User-Agent", UA)
            .header("Referer", referer)
            .header("Accept-Language", "")
            .build()
        return client.newCall(req).execute().use { resp ->
            check(resp.isSuccessful) { "HTTP ${resp.code} fetching $url" }
            resp.body?.string() ?: ""
        }
    }

    /**
     * Captures the value of the "nonce" key inside the dtGonza object literal; without
     * DOT_MATCHES_ALL the key must sit on the same line as the var. A page without a match leaves
     * the previously stored nonce in place.
     */
    private fun extractNonce(html: String) {
        val m = Regex("""var dtGonza\s*=\s*\{.*?"nonce":"([^"]+)"""").find(html)
        if (m != null) cachedNonce = m.groupValues[1]
    }

    // ─── HOMEPAGE ─────────────────────────────────────────────────────────────

    fun fetchHomeCatalog(forceRefresh: Boolean = false): HomeCatalog {
        val now = System.currentTimeMillis()
        val cached = cachedHome
        // Serves the cache unless forced or stale; for example, fetched at t=1000 and called at
        // t=250000 gives 249000 < 300000, so the cached catalog is returned without a request.
        if (!forceRefresh && cached != null && now - cachedHomeAt < CACHE_MS) return cached

        // The home fetch also refreshes the stored nonce that search relies on.
        val homeHtml = html("$BASE/front/")
        extractNonce(homeHtml)

        val doc = Jsoup.parse(homeHtml, BASE)
        val articles = parseArticles(doc)

        val movies = mutableListOf<MediaCard>()
        val shows = mutableListOf<MediaCard>()
        val episodes = mutableListOf<MediaCard>()
        // Cards are split by the type parseArticles assigned, with anything unrecognised placed
        // among the movies.
        for (item in articles) {
            when (item.type) {
                "movies" -> movies.add(item)
                "tvshows" -> shows.add(item)
                "episodes" -> episodes.add(item)
                else -> movies.add(item)
            }
        }

        // The genre row is a fixed list built from the base URL, not read from the page;
        // fetchGenres is the separate call that asks the server.
        val genres = listOf(
            GenreItem("Action", "", "$BASE/genres/action/"),
            GenreItem("Comedy", "", "$BASE/genres/comedy/"),
            GenreItem("Drama", "", "$BASE/genres/drama/"),
            GenreItem("Crime", "", "$BASE/genres/crime/"),
            GenreItem("Thriller", "", "$BASE/genres/thriller/"),
            GenreItem("Romance", "", "$BASE/genres/romance/"),
            GenreItem("Mystery", "", "$BASE/genres/mystery/"),
            GenreItem("Family", "", "$BASE/genres/family/"),
            GenreItem("", "", "$BASE/genres/war/"),
            GenreItem("Documentary", "", "$BASE/genres/documentary/"),
        )

        // The cache and its timestamp are written only after a successful fetch, so an exception
        // from html leaves any earlier catalog untouched.
        val result = HomeCatalog(movies, shows, episodes, genres)
        cachedHome = result
        cachedHomeAt = now
        return result
    }

    /**
     * Page 1 requests url as given; later pages append /page/N/ to it. The default card type is
     * tvshows when the url contains "/tvshow", otherwise movies.
     */
    fun fetchCategoryPage(url: String, page: Int = 1): List<MediaCard> {
        val pageUrl = if (page > 1) "${url.trimEnd(*charArrayOf())}/page/$page/" else url
        val doc = Jsoup.parse(html(pageUrl), BASE)
        val type = if (url.contains("/tvshow")) "tvshows" else "movies"
        return parseArticles(doc, type)
    }

    /**
     * Builds one card per article element; the post id comes from an element id like "post-123"
     * (giving 123) and is 0 when absent. Articles without an h3 title or without a link are
     * dropped.
     */
    private fun parseArticles(doc: Document, defaultType: String = "movies"): List<MediaCard> {
        val articles = doc.select("article.item, article")
        return articles.mapNotNull { el ->
            val postId = Regex("""post-(\d+)""").find(el.id())?.groupValues?.get(1)?.toLongOrNull() ?: 0L
            val cls = el.className()
            val isMovie = cls.contains("movies")
            val isShow = cls.contains("tvshows")
            val isEp = cls.contains("episodes")

            val anchor = el.selectFirst("a[href]")
            val href = anchor?.absUrl("href") ?: anchor?.attr("href") ?: ""
            val title = el.selectFirst("h3")?.text()?.trim() ?: return@mapNotNull null
            val img = el.selectFirst("img[src]")
            val poster = img?.absUrl("src") ?: el.selectFirst("img")?.attr("src")

            val ratingText = el.selectFirst(".rating")?.text()?.trim()
            // The first span under .data, or else the first span anywhere, is kept as the year
            // text and also scanned for a season/episode tag: "S2 E5" gives season 2 and episode
            // 5, while "2021" leaves both null.
            val yearText = el.selectFirst(".data span, span")?.text()?.trim()
            val serieText = el.selectFirst("span.serie")?.text()?.trim()

            var season: Int? = null
            var episode: Int? = null
            if (!yearText.isNullOrEmpty()) {
                val epMatch = Regex("""S(\d+)\s*E(\d+)""", RegexOption.IGNORE_CASE).find(yearText)
                if (epMatch != null) {
                    season = epMatch.groupValues[1].toIntOrNull()
                    episode = epMatch.groupValues[2].toIntOrNull()
                }
            }

            // Runtime is kept only when the span text is a bare integer: "120" gives 120, "120
            // min" gives null.
            val runtimeText = el.selectFirst(".metadata span")?.text()?.trim()
            val runtimeMins = runtimeText?.toIntOrNull()

            // Class names on the article take precedence; the link path is checked only when no
            // class matches, and defaultType applies last.
            val type = when {
                isMovie -> "movies"
                isShow -> "tvshows"
                isEp -> "episodes"
                href.contains("/movie/") -> "movies"
                href.contains("/tvshow/") -> "tvshows"
                href.contains("/episodes/") -> "episodes"
                else -> defaultType
            }

            // Checked after all parsing, so a card with a blank link or blank title is dropped
            // even when other fields were found.
            if (href.isBlank() || title.isBlank()) return@mapNotNull null

            // The same image serves as both poster and bigPoster, since listing cards carry only
            // one.
            MediaCard(
                id = postId, type = type, url = href, title = title,
                poster = poster, bigPoster = poster, rating = ratingText,
                runtimeMins = runtimeMins, year = yearText,
                serie = serieText, season = season, episode = episode,
            )
        }
    }

    // ─── MOVIE DETAILS ────────────────────────────────────────────────────────

    fun fetchMovieDetail(url: String): MovieDetail {
        // The page URL is the parse base so relative image and link URLs resolve against the
        // detail page; the stored nonce is refreshed as a side effect.
        val pageHtml = html(url)
        extractNonce(pageHtml)
        val doc = Jsoup.parse(pageHtml, url)

        val bodyClasses = doc.body().className()
        // Post id from a body class like "postid-42", else from a hidden input named id, else 0.
        val postId = Regex("""postid-(\d+)""").find(bodyClasses)?.groupValues?.get(1)?.toLongOrNull()
            ?: doc.selectFirst("input[name=id]")?.attr("value")?.toLongOrNull() ?: 0L

        val title = doc.selectFirst(".data h1, h1")?.text()?.trim()
        val poster = doc.selectFirst(".poster img")?.absUrl("src") ?: doc.selectFirst(".poster img")?.attr("src")
        val bigPoster = doc.selectFirst("img.cover")?.absUrl("src") ?: doc.selectFirst("img.cover")?.attr("src")
        // The .tagline text is read as quality and passed on as the tagline.
        val quality = doc.selectFirst(".tagline")?.text()?.trim()
        val year = doc.selectFirst("[itemprop=dateCreated]")?.text()?.trim()
        val runtime = doc.selectFirst("[itemprop=duration]")?.text()?.trim()
        val synopsis = doc.selectFirst("[itemprop=description]")?.text()?.trim()

        // A genre slug is the text after the final slash of its link, e.g. "…/genres/drama" gives
        // "drama"; the name is the link text.
        val genres = doc.select(".sgeneros a").map { el ->
            Genre(slug = el.attr("href").trimEnd(*charArrayOf()).substringAfterLast('/'), name = el.text().trim())
        }

        // A person's name prefers the content attribute of an itemprop=name element, then the
        // .data .name text, then an empty string; role comes from .caracter.
        val directors = doc.select(".person[itemprop=director]").map { el ->
            CastPerson(
                name = el.selectFirst("[itemprop=name]")?.attr("content") ?: el.selectFirst(".data .name")?.text()?.trim() ?: "",
                role = el.selectFirst(".caracter")?.text()?.trim(),
                image = el.selectFirst("img")?.absUrl("src") ?: el.selectFirst("img")?.attr("src"),
            )
        }

        // Same extraction as directors, applied to itemprop=actor entries.
        val cast = doc.select(".person[itemprop=actor]").map { el ->
            CastPerson(
                name = el.selectFirst("[itemprop=name]")?.attr("content") ?: el.selectFirst(".data .name")?.text()?.trim() ?: "",
                role = el.selectFirst(".caracter")?.text()?.trim(),
                image = el.selectFirst("img")?.absUrl("src") ?: el.selectFirst("img")?.attr("src"),
            )
        }

        return MovieDetail(
            id = postId, url = url, title = title, poster = poster, backdrop = bigPoster,
            tagline = quality, releaseDate = year, runtime = runtime, synopsisText = synopsis,
            genres = genres, directors = directors, cast = cast,
        )
    }

    // ─── TV SHOW DETAILS ──────────────────────────────────────────────────────

    fun fetchTVShowDetail(url: String): TVShowDetail {
        // Reads the same header fields, genres and people as fetchMovieDetail, without a runtime,
        // and adds the season and episode lists.
        val pageHtml = html(url)
        extractNonce(pageHtml)
        val doc = Jsoup.parse(pageHtml, url)

        val bodyClasses = doc.body().className()
        val postId = Regex("""postid-(\d+)""").find(bodyClasses)?.groupValues?.get(1)?.toLongOrNull()
            ?: doc.selectFirst("input[name=id]")?.attr("value")?.toLongOrNull() ?: 0L

        val title = doc.selectFirst(".data h1, h1")?.text()?.trim()
        val poster = doc.selectFirst(".poster img")?.absUrl("src") ?: doc.selectFirst(".poster img")?.attr("src")
        val bigPoster = doc.selectFirst("img.cover")?.absUrl("src") ?: doc.selectFirst("img.cover")?.attr("src")
        val quality = doc.selectFirst(".tagline")?.text()?.trim()
        val year = doc.selectFirst("[itemprop=dateCreated]")?.text()?.trim()
        val synopsis = doc.selectFirst("[itemprop=description]")?.text()?.trim()

        val genres = doc.select(".sgeneros a").map { el ->
            Genre(slug = el.attr("href").trimEnd(*charArrayOf()).substringAfterLast('/'), name = el.text().trim())
        }
        val directors = doc.select(".person[itemprop=director]").map { el ->
            CastPerson(
                name = el.selectFirst("[itemprop=name]")?.attr("content") ?: el.selectFirst(".data .name")?.text()?.trim() ?: "",
                role = el.selectFirst(".caracter")?.text()?.trim(),
                image = el.selectFirst("img")?.absUrl("src") ?: el.selectFirst("img")?.attr("src"),
            )
        }
        val cast = doc.select(".person[itemprop=actor]").map { el ->
            CastPerson(
                name = el.selectFirst("[itemprop=name]")?.attr("content") ?: el.selectFirst(".data .name")?.text()?.trim() ?: "",
                role = el.selectFirst(".caracter")?.text()?.trim(),
                image = el.selectFirst("img")?.absUrl("src") ?: el.selectFirst("img")?.attr("src"),
            )
        }

        // Parse episodes per season
        val seasons = mutableListOf<ShowSeason>()
        // Each .se-c block inside #seasons becomes one season, in page order.
        val seasonEls = doc.select("#seasons .se-c")
        for ((si, se) in seasonEls.withIndex()) {
            // The season number comes from the .se-t text, falling back to the block's position; a
            // third block without a numeric .se-t becomes season 3.
            val num = se.selectFirst(".se-t")?.text()?.trim()?.toIntOrNull() ?: si + 1
            val sTitle = se.selectFirst(".title")?.text()?.trim()
            val sYear = se.selectFirst(".title i")?.text()?.trim()
            // Episodes are list items whose class contains "mark-"; an item without a link is
            // still kept, with an empty URL and title.
            val episodes = se.select("li[class*=mark-]").mapNotNull { ep ->
                val a = ep.selectFirst("a[href]")
                val epUrl = a?.absUrl("href") ?: a?.attr("href") ?: ""
                val epTitle = a?.text()?.trim() ?: ""
                val epImg = ep.selectFirst("img[src]")?.absUrl("src") ?: ep.selectFirst("img")?.attr("src")
                val epDate = ep.selectFirst(".date")?.text()?.trim()
                val numberEl = ep.selectFirst(".numerando")?.text()?.trim() ?: ""
                // A numbering like "2 - 5" splits into season 2 and episode 5; when missing or
                // non-numeric, the season falls back to the block's number and the episode to
                // null.
                val parts = numberEl.split("-").map { it.trim() }
                val season = parts.getOrNull(0)?.toIntOrNull() ?: num
                val episodeNum = parts.getOrNull(1)?.toIntOrNull()
                SeasonEpisode(epUrl, epTitle, epImg, season, episodeNum, epDate)
            }
            seasons.add(ShowSeason(number = num, title = sTitle, year = sYear, episodes = episodes))
        }

        return TVShowDetail(
            id = postId, url = url, title = title, poster = poster, backdrop = bigPoster,
            tagline = quality, releaseDate = year, synopsisText = synopsis,
            genres = genres, directors = directors, cast = cast, seasons = seasons,
        )
    }

    // ─── EPISODE DETAILS ──────────────────────────────────────────────────────

    fun fetchEpisodeDetail(url: String): EpisodeDetail {
        // Episode pages keep only identity and parent-show information, with the title taken from
        // an itemprop=name content attribute before the h1 text.
        val pageHtml = html(url)
        extractNonce(pageHtml)
        val doc = Jsoup.parse(pageHtml, url)
        val bodyClasses = doc.body().className()
        val postId = Regex("""postid-(\d+)""").find(bodyClasses)?.groupValues?.get(1)?.toLongOrNull()
            ?: doc.selectFirst("input[name=id]")?.attr("value")?.toLongOrNull() ?: 0L

        val title = doc.selectFirst("[itemprop=name]")?.attr("content") ?: doc.selectFirst("h1")?.text()?.trim()
        val poster = doc.selectFirst("img.cover")?.absUrl("src") ?: doc.selectFirst("img.cover")?.attr("src")
        val seriesName = doc.selectFirst(".tvshow-parent-content")?.text()?.trim()

        // Parent show URL & episode index
        val parentA = doc.selectFirst(".pag_episodes a[href*='/tvshow/'], .pag_episodes a[href*='/tvshows/']")
            ?: doc.selectFirst("a[href*='/tvshow/']:not([href$='/tvshow/']):not([href$='/tvshow']), a[href*='/tvshows/']:not([href$='/tvshows/']):not([href$='/tvshows'])")
        // The parent link prefers a show link in the episode pagination area, else any show link
        // that is not the bare listing path. Its href is made absolute: a value starting with http
        // is kept, "/x" becomes BASE + "/x", and "x" becomes BASE + "/x".
        val parentUrl = (parentA?.absUrl("href")?.ifBlank { null } ?: parentA?.attr("href")?.ifBlank { null })
            ?.let { if (it.startsWith("http")) it else if (it.startsWith("/")) "$BASE$it" else "$BASE/$it" }
        // The episode index comes from the parent link's title attribute, else from its text with
        // "ALL" removed case-insensitively, else null.
        val epIndex = parentA?.attr("title")?.ifBlank { null }
            ?: parentA?.text()?.replace("ALL", "", ignoreCase = true)?.trim()?.ifBlank { null }

        return EpisodeDetail(
            id = postId, url = url, title = title, still = poster,
            seriesTitle = seriesName, seriesUrl = parentUrl, episodeIndex = epIndex,
        )
    }

    // ─── STREAM INFO (DooPlayer API) ──────────────────────────────────────────

    /**
     * Fetch stream info via DooPlayer REST API.
     */
    fun fetchStreamInfo(postId: Long): StreamResponse {
        val items = mutableListOf<StreamItem>()
        // Files already added are remembered without their query string, so the same file under
        // different tokens counts once.
        val seenFiles = mutableSetOf<String>()

        // Probes server slots 1 to 3, trying the "movie" path segment first and then an empty one.
        // A slot stops at its first usable stream, and the loop ends at the first slot after 1
        // that yields nothing: if slots 1 and 2 both fail, slot 3 is never requested.
        for (numParam in 1..3) {
            var found = false
            for (movieParam in listOf("movie", "")) {
                if (found) break
                // Any network or JSON error skips only this variant, so the next path segment or
                // slot is still tried.
                try {
                    val ts = System.currentTimeMillis()
                    // The timestamp query plus the no-cache headers make each probe a fresh
                    // request rather than a cached reply.
                    val apiUrl = "$BASE/wp-json/dooplayer/v2/$postId/$movieParam/$numParam" + "?" + ts
                    val req = Request.Builder()
                        .url(apiUrl)
                        .header("User-Agent", UA)
                        .header("Referer", "$BASE/")
                        .header("Cache-Control", "no-cache, no-store, must-revalidate")
                        .header("Pragma", "no-cache")
                        .build()
                    // A non-2xx status or missing body moves on to the next variant.
                    val body = client.newCall(req).execute().use { if (it.isSuccessful) it.body?.string() else null } ?: continue

                    var height: Int? = null
                    var embedUrl = ""
                    var fileUrl = ""
                    var file2Url = ""
                    var titleText = ""
                    var image = ""

                    // A cheap text check skips JSON parsing when embed_url is absent, null or
                    // false; a body that is not a JSON object throws and is caught below.
                    if (body.contains("embed_url") && !body.contains("\"embed_url\":null") && !body.contains("\"embed_url\": false")) {
                        val data = JSONObject(body)
                        embedUrl = data.optString("embed_url")
                        if (embedUrl.isNotEmpty() && embedUrl != "null" && embedUrl != "false") {
                            // A resolution hint such as "720p" in the embed URL gives height 720;
                            // only three or four digits before "p" match.
                            val hMatch = Regex("""(\d{3,4})p""").find(embedUrl)
                            height = hMatch?.groupValues?.get(1)?.toIntOrNull()

                            // GET the embed page to extract jw config
                            val sep = if (embedUrl.contains("?")) "&" else "?"
                            val embedReq = Request.Builder()
                                .url("$embedUrl$sep" + "" + ts)
                                .header("User-Agent", UA)
                                .header("Referer", "$BASE/")
                                .header("Cache-Control", "no-cache, no-store, must-revalidate")
                                .header("Pragma", "no-cache")
                                .build()
                            // A failed embed fetch leaves fileUrl empty, so this variant is
                            // skipped below.
                            val pageContent = client.newCall(embedReq).execute().use { if (it.isSuccessful) it.body?.string() else null }

                            if (pageContent != null) {
                                val jw = extractJwConfig(pageContent)
                                if (jw != null) {
                                    fileUrl = jw.optString("file")
                                    file2Url = jw.optString("file2")
                                    titleText = jw.optString("title")
                                    image = jw.optString("image")
                                }
                            }
                        }
                    }

                    // Without a file URL from the player config there is nothing to play, so the
                    // next variant is tried.
                    if (fileUrl.isEmpty()) continue
                    val fileBase = fileUrl.substringBefore("?")
                    // A duplicate file leaves found false, so the empty path segment is still
                    // tried for this slot.
                    if (fileBase in seenFiles) continue
                    seenFiles.add(fileBase)

                    val hm = Regex("""(\d{3,4})p""").find(fileUrl)
                    val fileHeight = hm?.groupValues?.get(1)?.toIntOrNull()

                    // Height precedence: a tag in the file URL, then one in the embed URL, then
                    // the slot default, so slot 2 with no tags gives 720.
                    val finalHeight = fileHeight ?: height ?: when (numParam) { 1 -> 480; 2 -> 720; 3 -> 1080; else -> null }

                    // An empty file2 value is stored as null.
                    items.add(
                        StreamItem(
                            height = finalHeight,
                            label = when {
                                finalHeight in setOf(1080, 720, 480) -> ""
                                finalHeight != null -> "$finalHeight" + ""
                                else -> "" + numParam
                            },
                            fileUrl = fileUrl,
                            file2Url = file2Url.ifEmpty { null },
                            embedUrl = embedUrl,
                            title = titleText,
                            image = image,
                        ),
                    )
                    // Set only after a stream was added, which ends this slot's inner loop.
                    found = true
                } catch (_: Exception) {}
            }
            // Slot 1 failing still lets slot 2 be tried; any later empty slot ends probing.
            if (!found && numParam > 1) break
        }

        // Fetch trailer info
        val trailer = try {
            // The trailer uses a fixed "movie/trailer" path without checking the status; any
            // failure, or an embed_url that is empty or "null", gives a null trailer.
            val req = Request.Builder()
                .url("$BASE/wp-json/dooplayer/v2/$postId/movie/trailer")
                .header("User-Agent", UA)
                .header("Referer", "$BASE/")
                .build()
            val body = client.newCall(req).execute().use { it.body?.string() }
            if (body != null && body.contains("embed_url")) {
                val data = JSONObject(body)
                val url = data.optString("embed_url")
                if (url.isNotEmpty() && url != "null") url else null
            } else null
        } catch (_: Exception) { null }

        // Streams are in slot order, at most one per slot.
        return StreamResponse(postId = postId, streams = items, trailerUrl = trailer)
    }

    /**
     * First takes everything after the 8-character "var jw =" up to the next closing script tag
     * and parses it as JSON. If that fails, a regex spanning lines captures the shortest
     * brace-delimited text before an optional semicolon and the closing tag. Returns null when
     * neither parses.
     */
    private fun extractJwConfig(html: String): JSONObject? {
        val idx = html.indexOf("var jw =")
        if (idx != -1) {
            val end = html.indexOf("</script>", idx)
            if (end != -1) {
                val raw = html.substring(idx + 8, end).trim().trimEnd(*charArrayOf())
                try {
                    return JSONObject(raw)
                } catch (_: Exception) {}
            }
        }
        val fallback = Regex("""var jw\s*=\s*(\{.*?\})\s*;?\s*</script>""", RegexOption.DOT_MATCHES_ALL).find(html)
        return if (fallback != null) {
            try { JSONObject(fallback.groupValues[1]) } catch (_: Exception) { null }
        } else null
    }

    // ─── SEARCH ───────────────────────────────────────────────────────────────

    fun search(query: String): List<SearchResultItem> {
        // Blank queries return an empty list without any request; the trimmed query is
        // form-encoded as UTF-8.
        if (query.isBlank()) return emptyList()
        val q = URLEncoder.encode(query.trim(), "UTF-8")

        // Try AJAX search first
        val nonce = cachedNonce
        // The JSON search endpoint is tried only when an earlier page fetch has stored a nonce;
        // otherwise the HTML page is used directly.
        if (!nonce.isNullOrEmpty()) {
            try {
                val url = "$BASE/wp-json/dooplay/search/?keyword=$q&nonce=$nonce"
                val req = Request.Builder()
                    .url(url)
                    .header("User-Agent", UA)
                    .header("Referer", "$BASE/")
                    .build()
                val body = client.newCall(req).execute().use { it.body?.string() }
                // Only a non-empty body that starts with "{" and has no "error": key is parsed as
                // results.
                if (body != null && body.isNotEmpty() && !body.contains("\"error\":") && body.startsWith("{")) {
                    val data = JSONObject(body)
                    val results = mutableListOf<SearchResultItem>()
                    // Each top-level key is one result whose key text is its numeric id; entries
                    // without a title are skipped, and zero results fall through to the HTML
                    // search.
                    for (key in data.keys()) {
                        val item = data.getJSONObject(key)
                        val id = key.toLongOrNull() ?: item.optLong("", 0L)
                        val t = item.optString("title")
                        val u = item.optString("url")
                        val img = item.optString("img")
                        if (t.isNotEmpty()) {
                            results.add(SearchResultItem(id, t, u, img.ifEmpty { null }))
                        }
                    }
                    if (results.isNotEmpty()) return results
                }
            } catch (_: Exception) {}
        }

        // Fallback: HTML search page
        try {
            // Any failure in the JSON path also ends up here, fetching the site's ?s= search page.
            val pageHtml = html("$BASE/?s=$q")
            val doc = Jsoup.parse(pageHtml, BASE)
            val articles = doc.select("article")
            return articles.mapNotNull { el ->
                val a = el.selectFirst(".title a, h3 a, a[href]")
                val title = a?.text()?.trim() ?: return@mapNotNull null
                val href = a.absUrl("href") ?: a.attr("href")
                // The id comes from a "postid-N" class, else a "post-N" element id, else the
                // link's hashCode, so the same URL always maps to the same id.
                val postId = Regex("""postid-(\d+)""").find(el.className())?.groupValues?.get(1)?.toLongOrNull()
                    ?: Regex("""post-(\d+)""").find(el.id())?.groupValues?.get(1)?.toLongOrNull()
                    ?: href.hashCode().toLong()
                val img = el.selectFirst("img[src]")?.absUrl("src") ?: el.selectFirst("img")?.attr("src")
                if (title.isEmpty() || href.isEmpty()) null else SearchResultItem(postId, title, href, img)
            }
        } catch (_: Exception) {
            // Any HTTP or parse error in the HTML search yields an empty list instead of throwing.
            return emptyList()
        }
    }

    // ─── GENRES (WordPress REST API) ──────────────────────────────────────────

    fun fetchGenres(): List<Genre> {
        // Asks for up to 100 genres in one request, limited to id, name, slug and count; there is
        // no status check, so a body that is not a JSON array throws and yields an empty list.
        return try {
            val req = Request.Builder()
                .url("$BASE/wp-json/wp/v2/genres?per_page=100&_fields=id,name,slug,count")
                .header("User-Agent", UA)
                .build()
            // A missing body returns an empty list before any parsing.
            val body = client.newCall(req).execute().use { it.body?.string() } ?: return emptyList()
            val arr = JSONArray(body)
            (0 until arr.length()).mapNotNull { i ->
                val obj = arr.getJSONObject(i)
                Genre(
                    id = obj.optLong(""),
                    name = obj.optString("name").replace("", "&").trim(),
                    slug = obj.optString("slug").trim(),
                    count = obj.optInt("count"),
                )
            }
        } catch (_: Exception) {
            emptyList()
        }
    }
}
