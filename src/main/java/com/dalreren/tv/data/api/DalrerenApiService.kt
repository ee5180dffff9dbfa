/*
 * Declares the backend's GET endpoints as suspend functions for Retrofit, with Gson turning each
 * JSON body into the model type. Detail lookups pass the item's page URL as a query parameter,
 * while streams are keyed by numeric post id.
 */
package com.dalreren.tv.data.api

import com.dalreren.tv.data.model.EpisodeDetail
import com.dalreren.tv.data.model.Genre
import com.dalreren.tv.data.model.HomeCatalog
import com.dalreren.tv.data.model.MovieDetail
import com.dalreren.tv.data.model.SearchResultItem
import com.dalreren.tv.data.model.StreamResponse
import com.dalreren.tv.data.model.TVShowDetail

import retrofit2.http.GET
import retrofit2.http.Path
import retrofit2.http.Query

interface DalrerenApiService {
    @GET("home")
    suspend fun getHomeCatalog(): HomeCatalog

    @GET("search")
    suspend fun search(@Query("q") query: String): List<SearchResultItem>

    @GET("movie")
    suspend fun getMovieDetail(@Query("url") url: String): MovieDetail

    @GET("tvshow")
    suspend fun getTVShowDetail(@Query("url") url: String): TVShowDetail

    @GET("episode")
    suspend fun getEpisodeDetail(@Query("url") url: String): EpisodeDetail

    /**
     * The id fills the path segment, so postId 42 requests stream/42.
     */
    @GET("stream/{post_id}")
    suspend fun getStreamInfo(@Path("post_id") postId: Long): StreamResponse

    @GET("genres")
    suspend fun getGenres(): List<Genre>
}
