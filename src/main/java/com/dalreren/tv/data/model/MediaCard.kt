package com.dalreren.tv.data.model

import com.google.gson.annotations.SerializedName

/**
 * One card of a row, a category page or the favorites. type is "movies", "tvshows" or "episodes".
 */
data class MediaCard(
    @SerializedName("id") val id: Long,
    @SerializedName("type") val type: String = "movies",
    @SerializedName("url") val url: String = "",
    @SerializedName("title") val title: String? = null,
    @SerializedName("poster") val poster: String? = null,
    @SerializedName("big_poster") val bigPoster: String? = null,
    @SerializedName("rating") val rating: String? = null,
    @SerializedName("runtime_mins") val runtimeMins: Int? = null,
    @SerializedName("date") val date: String? = null,
    @SerializedName("year") val year: String? = null,
    @SerializedName("serie") val serie: String? = null,
    @SerializedName("season") val season: Int? = null,
    @SerializedName("episode") val episode: Int? = null
) {
    val isEpisode: Boolean get() = type == "episodes"

    /** Episodes show their wide still, the others their poster. */
    val displayImage: String? get() = if (isEpisode) bigPoster ?: poster else poster ?: bigPoster
}
