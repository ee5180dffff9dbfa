/*
 * Wraps each DalrerenNativeScraper call in a suspend function that switches to Dispatchers.IO, so
 * callers can start it from the main thread. Every method follows one pattern: call the matching
 * scraper function, return its value as Result.success, and turn any thrown Exception into
 * Result.failure instead of letting it propagate. Callers therefore check the returned Result
 * rather than catching. The class has no fields and shares no state between calls.
 */
package com.dalreren.tv.data.repository

import com.dalreren.tv.data.model.EpisodeDetail
import com.dalreren.tv.data.model.Genre
import com.dalreren.tv.data.model.HomeCatalog
import com.dalreren.tv.data.model.MediaCard
import com.dalreren.tv.data.model.MovieDetail
import com.dalreren.tv.data.model.SearchResultItem
import com.dalreren.tv.data.model.StreamResponse
import com.dalreren.tv.data.model.TVShowDetail
import com.dalreren.tv.data.scraper.DalrerenNativeScraper
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

// ✅ مخزن البيانات - ييجيب من السكريبر
class DalrerenRepository {

    /**
     * The forceRefresh flag is forwarded to the scraper unchanged and defaults to false.
     */
    suspend fun getHomeCatalog(forceRefresh: Boolean = false): Result<HomeCatalog> = withContext(Dispatchers.IO) {
        try { Result.success(DalrerenNativeScraper.fetchHomeCatalog(forceRefresh)) }
        catch (e: Exception) { Result.failure(e) }
    }

    suspend fun getMovieDetail(url: String): Result<MovieDetail> = withContext(Dispatchers.IO) {
        try { Result.success(DalrerenNativeScraper.fetchMovieDetail(url)) }
        catch (e: Exception) { Result.failure(e) }
    }

    suspend fun getTVShowDetail(url: String): Result<TVShowDetail> = withContext(Dispatchers.IO) {
        try { Result.success(DalrerenNativeScraper.fetchTVShowDetail(url)) }
        catch (e: Exception) { Result.failure(e) }
    }

    suspend fun getEpisodeDetail(url: String): Result<EpisodeDetail> = withContext(Dispatchers.IO) {
        try { Result.success(DalrerenNativeScraper.fetchEpisodeDetail(url)) }
        catch (e: Exception) { Result.failure(e) }
    }

    /**
     * Unlike the detail getters, which take a page URL, this looks up streams by a numeric post
     * id.
     */
    suspend fun getStreamInfo(postId: Long): Result<StreamResponse> = withContext(Dispatchers.IO) {
        try { Result.success(DalrerenNativeScraper.fetchStreamInfo(postId)) }
        catch (e: Exception) { Result.failure(e) }
    }

    /**
     * An empty result list still comes back as success, not failure.
     */
    suspend fun search(query: String): Result<List<SearchResultItem>> = withContext(Dispatchers.IO) {
        try { Result.success(DalrerenNativeScraper.search(query)) }
        catch (e: Exception) { Result.failure(e) }
    }

    suspend fun getGenres(): Result<List<Genre>> = withContext(Dispatchers.IO) {
        try { Result.success(DalrerenNativeScraper.fetchGenres()) }
        catch (e: Exception) { Result.failure(e) }
    }

    /**
     * The page defaults to 1 and is forwarded as given, with no range check here.
     */
    suspend fun getCategoryPage(url: String, page: Int = 1): Result<List<MediaCard>> =
        withContext(Dispatchers.IO) {
            try { Result.success(DalrerenNativeScraper.fetchCategoryPage(url, page)) }
            catch (e: Exception) { Result.failure(e) }
        }
}
