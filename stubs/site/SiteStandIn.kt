// Stands in for the site the app reads (a DooPlay WordPress movie site), written here because the
// real site can't be had. A JDK HTTP server on a free loopback port serves, from
// stubs/site/catalog.json, every page and endpoint that DalrerenNativeScraper reads.
package com.dalreren.tv.site

import com.google.gson.Gson
import com.sun.net.httpserver.HttpExchange
import com.sun.net.httpserver.HttpServer
import java.io.ByteArrayOutputStream
import java.io.DataOutputStream
import java.io.File
import java.net.InetAddress
import java.net.InetSocketAddress
import java.net.URLDecoder
import java.nio.ByteBuffer
import java.nio.ByteOrder
import java.util.Collections
import java.util.concurrent.ConcurrentHashMap
import java.util.concurrent.Executors
import java.util.concurrent.atomic.AtomicBoolean
import java.util.zip.CRC32
import java.util.zip.DeflaterOutputStream

/**
 * The site stand-in. start() runs one server per JVM and points the scraper at it through the
 * system property dalreren.base, so call it before the scraper is first used.
 *
 * Robolectric loads this object again in its sandbox class loader, so the JVM-wide state lives in
 * JDK objects kept in System.getProperties(): the base URL, the down switch and the request log.
 * Every copy of this object finds the same server, switch and log there.
 */
object SiteStandIn {
    private const val BASE_KEY = "site.standin.base"
    private const val DOWN_KEY = "site.standin.down"
    private const val LOG_KEY = "site.standin.log"

    private val props get() = System.getProperties()

    /** Starts the server if no copy of this object has yet; returns the base URL, no trailing slash. */
    fun start(): String = synchronized(props) {
        props.getProperty(BASE_KEY)?.let { return it }
        val file = File(System.getProperty("site.data") ?: "stubs/site/catalog.json")
        val data = file.reader(Charsets.UTF_8).use { Gson().fromJson(it, SiteCatalog::class.java) }
        val server = HttpServer.create(InetSocketAddress(InetAddress.getLoopbackAddress(), 0), 0)
        val base = "http://${server.address.address.hostAddress}:${server.address.port}"
        val site = Handler(SitePages(data, base), downFlag(), log())
        server.createContext("/") { ex -> site.handle(ex) }
        server.executor = Executors.newCachedThreadPool { r -> Thread(r, "site-stand-in").apply { isDaemon = true } }
        server.start()
        System.setProperty("dalreren.base", base)
        System.setProperty(BASE_KEY, base)
        base
    }

    /** The base URL, starting the server first if need be. */
    val base: String get() = start()

    /** While down, every request answers 503. */
    var down: Boolean
        get() = downFlag().get()
        set(value) = downFlag().set(value)

    /** Every request so far, as path with query, in order of arrival. */
    fun requests(): List<String> = log().let { synchronized(it) { it.toList() } }

    fun clearRequests() = log().clear()

    @Suppress("UNCHECKED_CAST")
    private fun <T : Any> shared(key: String, make: () -> T): T = synchronized(props) {
        props[key] as T? ?: make().also { props[key] = it }
    }

    private fun downFlag(): AtomicBoolean = shared(DOWN_KEY) { AtomicBoolean(false) }
    private fun log(): MutableList<String> = shared(LOG_KEY) { Collections.synchronizedList(mutableListOf<String>()) }

    private class Handler(val site: SitePages, val down: AtomicBoolean, val log: MutableList<String>) {
        private val wavs = ConcurrentHashMap<Int, ByteArray>()

        fun handle(ex: HttpExchange) {
            try {
                val raw = ex.requestURI.rawPath
                val query = ex.requestURI.rawQuery
                log.add(raw + (query?.let { "?$it" } ?: ""))
                try {
                    if (down.get()) return send(ex, 503, TEXT, "site down".toByteArray())
                    route(ex, raw, query ?: "")
                } catch (e: Exception) {
                    send(ex, 500, TEXT, e.toString().toByteArray())
                }
            } finally {
                ex.close()
            }
        }

        private fun route(ex: HttpExchange, raw: String, query: String) {
            // The player API keeps its empty segments: /v2/101//1 asks for type "".
            val player = "/wp-json/dooplayer/v2/"
            if (raw.startsWith(player)) {
                val seg = raw.removePrefix(player).split("/")
                if (seg.size < 3) return notFound(ex)
                return json(ex, site.playerJson(seg[0].toLongOrNull(), seg[1], seg[2]))
            }
            val path = raw.replace(Regex("/{2,}"), "/")
            val seg = path.split("/").filter { it.isNotEmpty() }
            val params = params(query)
            // "/page/N/" at the end of a listing path picks the page.
            val paged = seg.size >= 2 && seg[seg.size - 2] == "page"
            val pageNo = if (paged) seg.last().toIntOrNull() ?: 1 else 1
            val list = if (paged) seg.dropLast(2) else seg
            when {
                seg.isEmpty() && params.containsKey("s") -> html(ex, site.searchPage(params.getValue("s")))
                seg.isEmpty() || seg == listOf("front") -> html(ex, site.front())
                seg.take(3) == listOf("wp-json", "dooplay", "search") -> json(
                    ex,
                    if (params["nonce"] != site.data.nonce || params["keyword"].isNullOrBlank()) {
                        site.gson.toJson(mapOf("error" to "no_verify_nonce"))
                    } else {
                        site.searchJson(params.getValue("keyword"))
                    },
                )
                seg == listOf("wp-json", "wp", "v2", "genres") -> json(ex, site.genresJson())
                seg.firstOrNull() == "embed" ->
                    site.embedPage(params["post"]?.toLongOrNull(), params["n"])?.let { html(ex, it) } ?: notFound(ex)
                seg.firstOrNull() == "img" -> send(ex, 200, "image/png", PNG)
                seg.size == 2 && seg[0] == "media" -> media(ex, seg[1])
                list.size == 1 && list[0] in KINDS -> {
                    val items = site.all.filter { it.kind == list[0] }
                    html(ex, site.listing(list[0], items, pageNo))
                }
                list.size == 2 && list[0] == "genres" && site.data.genres.any { it.slug == list[1] } ->
                    html(ex, site.listing(list[1], site.genreItems(list[1]), pageNo))
                else -> {
                    val e = site.byPath["$path/".replace("//", "/")] ?: return notFound(ex)
                    html(ex, if (e.kind == "episodes") site.episodePage(e) else site.single(e))
                }
            }
        }

        /** A WAV of silence as long as the data says; byte ranges are served for seeking. */
        private fun media(ex: HttpExchange, name: String) {
            val m = site.media[name]
            if (m == null || m.missing) return notFound(ex)
            val body = wavs.getOrPut(m.seconds) { wav(m.seconds) }
            val range = ex.requestHeaders.getFirst("Range")?.let { Regex("""bytes=(\d+)-(\d*)""").find(it) }
            ex.responseHeaders.add("Accept-Ranges", "bytes")
            if (range == null) return send(ex, 200, "audio/wav", body)
            val from = range.groupValues[1].toInt()
            val to = range.groupValues[2].toIntOrNull()?.coerceAtMost(body.size - 1) ?: (body.size - 1)
            if (from >= body.size) {
                ex.responseHeaders.add("Content-Range", "bytes */${body.size}")
                return send(ex, 416, TEXT, ByteArray(0))
            }
            ex.responseHeaders.add("Content-Range", "bytes $from-$to/${body.size}")
            send(ex, 206, "audio/wav", body.copyOfRange(from, to + 1))
        }

        private fun html(ex: HttpExchange, s: String) = send(ex, 200, "text/html; charset=UTF-8", s.toByteArray())
        private fun json(ex: HttpExchange, s: String) = send(ex, 200, "application/json; charset=UTF-8", s.toByteArray())
        private fun notFound(ex: HttpExchange) = send(ex, 404, TEXT, "not found".toByteArray())

        private fun send(ex: HttpExchange, code: Int, type: String, body: ByteArray) {
            ex.responseHeaders.set("Content-Type", type)
            if (ex.requestMethod == "HEAD" || body.isEmpty()) {
                ex.sendResponseHeaders(code, -1)
            } else {
                ex.sendResponseHeaders(code, body.size.toLong())
                ex.responseBody.write(body)
            }
        }

        private fun params(query: String): Map<String, String> = query.split("&").filter { it.isNotEmpty() }
            .associate { p ->
                val (k, v) = if ('=' in p) p.substringBefore('=') to p.substringAfter('=') else p to ""
                URLDecoder.decode(k, "UTF-8") to URLDecoder.decode(v, "UTF-8")
            }
    }

    private const val TEXT = "text/plain; charset=UTF-8"
    private val KINDS = setOf("movies", "tvshows", "episodes")

    /** 8-bit mono PCM at 8000 Hz: one byte a sample, 0x80 being silence. */
    private fun wav(seconds: Int): ByteArray {
        val n = 8000 * seconds
        val b = ByteBuffer.allocate(44 + n).order(ByteOrder.LITTLE_ENDIAN)
        b.put("RIFF".toByteArray()).putInt(36 + n).put("WAVE".toByteArray())
        b.put("fmt ".toByteArray()).putInt(16).putShort(1).putShort(1).putInt(8000).putInt(8000)
        b.putShort(1).putShort(8)
        b.put("data".toByteArray()).putInt(n)
        while (b.hasRemaining()) b.put(0x80.toByte())
        return b.array()
    }

    /** A 16×16 PNG of one colour, built by hand: signature, IHDR, IDAT, IEND. */
    private val PNG: ByteArray = run {
        val raw = ByteArrayOutputStream()
        repeat(16) { raw.write(0); repeat(16) { raw.write(0x2a); raw.write(0x4d); raw.write(0x7a) } }
        val idat = ByteArrayOutputStream().also { DeflaterOutputStream(it).use { z -> z.write(raw.toByteArray()) } }
        val out = ByteArrayOutputStream()
        val d = DataOutputStream(out)
        d.write(byteArrayOf(0x89.toByte(), 'P'.code.toByte(), 'N'.code.toByte(), 'G'.code.toByte(), 13, 10, 26, 10))
        fun chunk(type: String, data: ByteArray) {
            d.writeInt(data.size)
            d.write(type.toByteArray())
            d.write(data)
            d.writeInt(CRC32().apply { update(type.toByteArray()); update(data) }.value.toInt())
        }
        chunk("IHDR", ByteBuffer.allocate(13).putInt(16).putInt(16).put(8).put(2).put(0).put(0).put(0).array())
        chunk("IDAT", idat.toByteArray())
        chunk("IEND", ByteArray(0))
        out.toByteArray()
    }
}
