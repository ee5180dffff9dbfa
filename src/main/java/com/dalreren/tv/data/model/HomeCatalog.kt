/*
 * Shapes the home screen's JSON: three lists of cards and a list of genre links, each list empty
 * by default in the Kotlin constructor.
 */
package com.dalreren.tv.data.model

import com.google.gson.annotations.SerializedName

data class HomeCatalog(
    @SerializedName("movies") val movies: List<MediaCard> = emptyList(),
    @SerializedName("shows") val shows: List<MediaCard> = emptyList(),
    @SerializedName("episodes") val episodes: List<MediaCard> = emptyList(),
    @SerializedName("genres") val genres: List<GenreItem> = emptyList()
)

/**
 * genreRow opens url as given, without resolving it against a card's url.
 */
data class GenreItem(
    @SerializedName("name") val name: String,
    @SerializedName("icon") val icon: String = "",
    @SerializedName("url") val url: String
)
