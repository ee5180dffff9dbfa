/*
 * Holds a movie page's fields as Gson binds them by their @SerializedName keys. The text fields
 * are nullable strings, release date and runtime included. Genres, directors and cast are lists of
 * Genre and CastPerson records that are empty by default.
 */
package com.dalreren.tv.data.model

import com.google.gson.annotations.SerializedName

data class MovieDetail(
    @SerializedName("id") val id: Long,
    @SerializedName("type") val type: String = "movie",
    @SerializedName("url") val url: String = "",
    @SerializedName("title") val title: String? = null,
    @SerializedName("poster") val poster: String? = null,
    @SerializedName("backdrop") val backdrop: String? = null,
    @SerializedName("tagline") val tagline: String? = null,
    @SerializedName("release_date") val releaseDate: String? = null,
    @SerializedName("runtime") val runtime: String? = null,
    @SerializedName("synopsis_text") val synopsisText: String? = null,
    @SerializedName("genres") val genres: List<Genre> = emptyList(),
    @SerializedName("directors") val directors: List<CastPerson> = emptyList(),
    @SerializedName("cast") val cast: List<CastPerson> = emptyList()
)
