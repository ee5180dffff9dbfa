/*
 * Holds one episode page's fields as Gson reads them from JSON; each property is bound by its
 * @SerializedName key, so renaming a Kotlin property leaves the JSON key unchanged.
 */
package com.dalreren.tv.data.model

import com.google.gson.annotations.SerializedName

data class EpisodeDetail(
    @SerializedName("id") val id: Long,
    @SerializedName("type") val type: String = "episode",
    @SerializedName("url") val url: String = "",
    @SerializedName("title") val title: String? = null,
    @SerializedName("still") val still: String? = null,
    @SerializedName("show_synopsis") val showSynopsis: String? = null,
    @SerializedName("series_title") val seriesTitle: String? = null,
    @SerializedName("series_url") val seriesUrl: String? = null,
    @SerializedName("episode_index") val episodeIndex: String? = null
)
