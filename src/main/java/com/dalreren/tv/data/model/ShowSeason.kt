/*
 * Describes a show's seasons as Gson reads them: each ShowSeason carries its SeasonEpisode list,
 * and each episode repeats its season number.
 */
package com.dalreren.tv.data.model

import com.google.gson.annotations.SerializedName

/**
 * An untitled season 2 gets the name فصل 2 from the number fallback.
 */
data class ShowSeason(
    @SerializedName("number") val number: Int,
    @SerializedName("title") val title: String? = null,
    @SerializedName("year") val year: String? = null,
    @SerializedName("episodes") val episodes: List<SeasonEpisode> = emptyList()
) {
    /** The season tab's text: the site's own title, else the season number. */
    val name: String get() = title ?: "فصل $number"
}

data class SeasonEpisode(
    @SerializedName("url") val url: String,
    @SerializedName("title") val title: String,
    @SerializedName("image") val image: String? = null,
    @SerializedName("season") val season: Int,
    @SerializedName("episode") val episode: Int? = null,
    @SerializedName("date") val date: String? = null
)
