// Stands in for the site the app reads (a DooPlay WordPress movie site), written here because the
// real site can't be had. These are the rows of stubs/site/catalog.json and the pages rendered
// from them, each carrying the elements that DalrerenNativeScraper selects.
package com.dalreren.tv.site

import com.google.gson.Gson
import com.google.gson.GsonBuilder

// Every parameter has a default, so Kotlin emits a no-arg constructor and Gson keeps the defaults
// of the fields that a row leaves out.
class SiteGenre(val id: Long = 0, val slug: String = "", val name: String = "")

class SitePerson(val name: String = "", val role: String? = null)

/** One numbered player source: a primary file and, unless mirror is false, a mirror file. */
class SiteSource(
    val height: Int = 0,
    val seconds: Int? = null,
    val missing: Boolean = false,
    val mirror: Boolean = true,
)

/** A movie, a show (with seasons) or an episode (with its number in the season). */
class SitePost(
    val id: Long = 0,
    val slug: String = "",
    val title: String = "",
    val year: String? = null,
    val date: String? = null,
    val rating: String? = null,
    val quality: String? = null,
    val runtime: Int? = null,
    val genres: List<String> = emptyList(),
    val synopsis: String? = null,
    val directors: List<SitePerson> = emptyList(),
    val cast: List<SitePerson> = emptyList(),
    val trailer: Boolean = false,
    val sources: List<SiteSource>? = null,
    val seasons: List<SiteSeason> = emptyList(),
    val episode: Int = 0,
)

class SiteSeason(val number: Int = 0, val year: String? = null, val episodes: List<SitePost> = emptyList())

class SiteCatalog(
    val nonce: String = "",
    val seconds: Int = 30,
    val genres: List<SiteGenre> = emptyList(),
    val defaultSources: List<SiteSource> = emptyList(),
    val movies: List<SitePost> = emptyList(),
    val shows: List<SitePost> = emptyList(),
)

/** A post placed on the site: kind is the card class and the URL's first segment. */
class SiteEntry(val kind: String, val post: SitePost, val show: SitePost? = null, val season: Int = 0) {
    val slug: String get() = if (show != null) "${show.slug}-${season}x${post.episode}" else post.slug
}

/** A media file that the site serves: its length, and whether it answers 404. */
class SiteMedia(val seconds: Int, val missing: Boolean)

/** Renders the site's pages and JSON from the catalog, with every link absolute under base. */
class SitePages(val data: SiteCatalog, val base: String) {
    val gson: Gson = GsonBuilder().disableHtmlEscaping().create()

    val movies = data.movies.map { SiteEntry("movies", it) }
    val shows = data.shows.map { SiteEntry("tvshows", it) }
    val episodes = data.shows.flatMap { show ->
        show.seasons.flatMap { s -> s.episodes.map { SiteEntry("episodes", it, show, s.number) } }
    }
    val all = movies + shows + episodes
    val byId = all.associateBy { it.post.id }
    val byPath = all.associateBy { "/${it.kind}/${it.slug}/" }

    /** Files under /media/, named by post id and height; the mirror adds "-m". */
    val media: Map<String, SiteMedia> = buildMap {
        for (e in movies + episodes) {
            sources(e).forEach { s ->
                val len = s.seconds ?: data.seconds
                put("${e.post.id}-${s.height}p.wav", SiteMedia(len, s.missing))
                if (s.mirror) put("${e.post.id}-${s.height}p-m.wav", SiteMedia(len, false))
            }
            if (e.post.trailer) put("${e.post.id}-trailer.wav", SiteMedia(data.seconds, false))
        }
    }

    fun sources(e: SiteEntry): List<SiteSource> =
        if (e.kind == "tvshows") emptyList() else e.post.sources ?: data.defaultSources

    fun url(e: SiteEntry) = "$base/${e.kind}/${e.slug}/"
    private fun img(kind: String, id: Any) = "$base/img/$kind/$id.png"
    private fun cardImg(e: SiteEntry) = if (e.kind == "episodes") img("still", e.post.id) else img("poster", e.post.id)

    // ─── pages ────────────────────────────────────────────────────────────────

    private fun page(title: String, bodyClass: String, content: String): String {
        val gonza = gson.toJson(
            mapOf("api" to "$base/wp-json/dooplay/search/", "nonce" to data.nonce, "area" to ".live-search"),
        )
        return "<!DOCTYPE html>\n<html lang=\"fa\"><head><meta charset=\"utf-8\"><title>${esc(title)}</title>\n" +
            "<script type=\"text/javascript\">var dtGonza = $gonza;</script></head>\n" +
            "<body class=\"$bodyClass\"><div id=\"contenedor\">\n$content\n</div></body></html>\n"
    }

    /** A card as the site lists it: the first span is the date, or "S1 E2" for an episode. */
    private fun card(e: SiteEntry): String {
        val p = e.post
        val span = if (e.show != null) "S${e.season} E${p.episode}" else p.year ?: ""
        val serie = e.show?.let { "<span class=\"serie\">${esc(it.title)}</span>" } ?: ""
        val runtime = p.runtime?.let { "<div class=\"metadata\"><span>$it</span></div>" } ?: ""
        return "<article id=\"post-${p.id}\" class=\"item ${e.kind}\"><div class=\"poster\">" +
            "<img src=\"${cardImg(e)}\" alt=\"${esc(p.title)}\"><div class=\"rating\">${p.rating ?: ""}</div>" +
            "<a href=\"${url(e)}\"><div class=\"see\"></div></a></div><div class=\"data\">" +
            "<h3><a href=\"${url(e)}\">${esc(p.title)}</a></h3><span>$span</span>$serie$runtime</div></article>"
    }

    fun front(): String {
        val latest = episodes.sortedByDescending { it.post.date ?: "" }.take(10)
        val body = listOf("movies" to movies.take(10), "tvshows" to shows, "episodes" to latest)
            .joinToString("\n") { (id, list) ->
                "<div id=\"dt-$id\" class=\"items\">\n${list.joinToString("\n") { card(it) }}\n</div>"
            }
        return page("Home", "home blog", body)
    }

    /** A listing of 20 a page; a page past the end lists nothing. */
    fun listing(title: String, items: List<SiteEntry>, pageNo: Int): String {
        val slice = items.drop((pageNo - 1) * PAGE_SIZE).take(PAGE_SIZE)
        val pages = (items.size + PAGE_SIZE - 1) / PAGE_SIZE
        val body = "<header><h1>${esc(title)}</h1></header><div class=\"items\">\n" +
            slice.joinToString("\n") { card(it) } +
            "\n</div><div class=\"pagination\"><span>Page $pageNo of $pages</span></div>"
        return page(title, "archive paged-$pageNo", body)
    }

    fun genreItems(slug: String) = (movies + shows).filter { slug in it.post.genres }

    private fun person(p: SitePerson, prop: String) =
        "<div class=\"person\" itemprop=\"$prop\"><meta itemprop=\"name\" content=\"${esc(p.name)}\">" +
            "<div class=\"img\"><img src=\"${img("person", p.name.lowercase().replace(' ', '-'))}\"></div>" +
            "<div class=\"data\"><div class=\"name\">${esc(p.name)}</div>" +
            "<div class=\"caracter\">${esc(p.role ?: "")}</div></div></div>"

    /** The page of a movie or a show; a show adds its seasons. */
    fun single(e: SiteEntry): String {
        val p = e.post
        val genreLinks = p.genres.mapNotNull { g -> data.genres.find { it.slug == g } }
            .joinToString("") { "<a href=\"$base/genres/${it.slug}/\" rel=\"tag\">${esc(it.name)}</a>" }
        val duration = p.runtime?.let { "<span class=\"runtime\" itemprop=\"duration\">$it min</span>" } ?: ""
        val seasons = if (e.kind != "tvshows") "" else "<div id=\"seasons\">" + p.seasons.joinToString("") { s ->
            "<div class=\"se-c\"><div class=\"se-q\"><span class=\"se-t\">${s.number}</span>" +
                "<span class=\"title\">Season ${s.number} <i>${s.year ?: ""}</i></span></div>" +
                "<div class=\"se-a\"><ul class=\"episodios\">" + s.episodes.joinToString("") { ep ->
                    val epEntry = byId.getValue(ep.id)
                    "<li class=\"mark-${ep.episode}\"><div class=\"imagen\"><img src=\"${img("still", ep.id)}\"></div>" +
                        "<div class=\"numerando\">${s.number} - ${ep.episode}</div><div class=\"episodiotitle\">" +
                        "<a href=\"${url(epEntry)}\">${esc(ep.title)}</a><span class=\"date\">${ep.date ?: ""}</span></div></li>"
                } + "</ul></div></div>"
        } + "</div>"
        val body = "<div class=\"sheader\"><div class=\"poster\"><img src=\"${img("poster", p.id)}\"></div>" +
            "<div class=\"data\"><h1>${esc(p.title)}</h1><div class=\"extra\">" +
            "<span class=\"tagline\">${esc(p.quality ?: "")}</span>" +
            "<span class=\"date\" itemprop=\"dateCreated\">${p.year ?: ""}</span>$duration</div>" +
            "<div class=\"sgeneros\">$genreLinks</div></div></div>\n" +
            "<img class=\"cover\" src=\"${img("cover", p.id)}\">\n" +
            "<div id=\"info\"><div itemprop=\"description\" class=\"wp-content\"><p>${esc(p.synopsis ?: "")}</p></div></div>\n" +
            "<div id=\"cast\"><div class=\"persons\">" + p.directors.joinToString("") { person(it, "director") } +
            "</div><div class=\"persons\">" + p.cast.joinToString("") { person(it, "actor") } + "</div></div>\n" +
            seasons
        return page(p.title, "postid-${p.id} single-${e.kind}", body)
    }

    /** An episode's page: its show's title and links to the previous, parent and next pages. */
    fun episodePage(e: SiteEntry): String {
        val show = e.show!!
        val list = episodes.filter { it.show === show }
        val i = list.indexOf(e)
        val showEntry = byId.getValue(show.id)
        fun item(link: SiteEntry?, text: String, title: String) = link?.let {
            "<div class=\"item\"><a href=\"${url(it)}\" title=\"${esc(title)}\"><span>$text</span></a></div>"
        } ?: ""
        val body = "<div id=\"info\"><h1 class=\"epih1\">${esc(e.post.title)}</h1>" +
            "<img class=\"cover\" src=\"${img("still", e.post.id)}\">" +
            "<div class=\"tvshow-parent-content\">${esc(show.title)}</div>" +
            "<span class=\"date\">${e.post.date ?: ""}</span></div>\n<div class=\"pag_episodes\">" +
            item(list.getOrNull(i - 1), "PREV", list.getOrNull(i - 1)?.post?.title ?: "") +
            item(showEntry, "ALL", "S${e.season} E${e.post.episode}") +
            item(list.getOrNull(i + 1), "NEXT", list.getOrNull(i + 1)?.post?.title ?: "") + "</div>"
        return page(e.post.title, "postid-${e.post.id} single-episodes", body)
    }

    /** Movies and shows whose title holds the query, in any case. */
    fun find(query: String) = (movies + shows).filter { it.post.title.contains(query.trim(), ignoreCase = true) }

    /** The HTML search page: each article's first anchor is its title link. */
    fun searchPage(query: String): String {
        val body = find(query).joinToString("\n") { e ->
            "<div class=\"result-item\"><article id=\"post-${e.post.id}\" class=\"item ${e.kind}\"><div class=\"details\">" +
                "<div class=\"title\"><a href=\"${url(e)}\">${esc(e.post.title)}</a></div>" +
                "<span class=\"year\">${e.post.year ?: ""}</span></div><div class=\"image\">" +
                "<a href=\"${url(e)}\"><img src=\"${cardImg(e)}\"></a></div></article></div>"
        }
        return page("Search: $query", "search search-results", "<div class=\"search-page\">\n$body\n</div>")
    }

    fun searchJson(query: String): String {
        val hits = find(query)
        if (hits.isEmpty()) return gson.toJson(mapOf("error" to "no_posts"))
        return gson.toJson(
            hits.associate { e -> e.post.id.toString() to mapOf("title" to e.post.title, "url" to url(e), "img" to cardImg(e)) },
        )
    }

    fun genresJson(): String = gson.toJson(
        data.genres.map { g -> mapOf("id" to g.id, "name" to g.name, "slug" to g.slug, "count" to genreItems(g.slug).size) },
    )

    /** The player page of source n (or "trailer") of a post; null when there is none. */
    fun embedPage(id: Long?, n: String?): String? {
        val e = byId[id] ?: return null
        val file = if (n == "trailer") {
            if (!e.post.trailer) return null
            mapOf("file" to "$base/media/${e.post.id}-trailer.wav")
        } else {
            val s = n?.toIntOrNull()?.let { sources(e).getOrNull(it - 1) } ?: return null
            val f = "$base/media/${e.post.id}-${s.height}p"
            if (s.mirror) mapOf("file" to "$f.wav", "file2" to "$f-m.wav") else mapOf("file" to "$f.wav")
        }
        val jw = gson.toJson(file + mapOf("title" to e.post.title, "image" to img("cover", e.post.id)))
        return "<!DOCTYPE html><html><head><title>${esc(e.post.title)}</title></head><body><div id=\"player\"></div>\n" +
            "<script>var jw = $jw;</script>\n</body></html>"
    }

    /**
     * The DooPlayer answer for source n (or "trailer") of a post. Type "movie" serves movies; any
     * other type, the empty one included, serves episodes.
     */
    fun playerJson(id: Long?, type: String, n: String): String {
        val e = byId[id]
        val ok = e != null && when {
            n == "trailer" -> e.post.trailer
            else -> (type == "movie") == (e.kind == "movies") && n.toIntOrNull()?.let { it in 1..sources(e).size } == true
        }
        if (!ok) return "{\"embed_url\":null,\"type\":false}"
        return gson.toJson(mapOf("embed_url" to "$base/embed/?post=$id&n=$n", "type" to "iframe"))
    }

    companion object {
        const val PAGE_SIZE = 20

        fun esc(s: String) = s.replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;").replace("\"", "&quot;")
    }
}
