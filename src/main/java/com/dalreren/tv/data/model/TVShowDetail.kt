/*
 * Holds the detail record of one TV show as read by Gson. Each property is bound by
 * @SerializedName to its JSON key, so a Kotlin name such as releaseDate can differ from its
 * snake_case key, release_date.
 */
package com.dalreren.tv.data.model

import com.google.gson.annotations.SerializedName

/**
 * The nested lists reuse the Genre, CastPerson and ShowSeason models, and directors and cast share
 * the same CastPerson type.
 */
data class TVShowDetail(
    @SerializedName("id") val id: Long,
    @SerializedName("type") val type: String = "tvshow",
    @SerializedName("url") val url: String = "",
    @SerializedName("title") val title: String? = null,
    @SerializedName("poster") val poster: String? = null,
    @SerializedName("backdrop") val backdrop: String? = null,
    @SerializedName("tagline") val tagline: String? = null,
    @SerializedName("release_date") val releaseDate: String? = null,
    @SerializedName("synopsis_text") val synopsisText: String? = null,
    @SerializedName("genres") val genres: List<Genre> = emptyList(),
    @SerializedName("directors") val directors: List<CastPerson> = emptyList(),
    @SerializedName("cast") val cast: List<CastPerson> = emptyList(),
    @SerializedName("seasons") val seasons: List<ShowSeason> = emptyList()
)
