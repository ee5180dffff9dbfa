package com.dalreren.tv.data.model

import com.google.gson.annotations.SerializedName

/**
 * One playable source. quality, primaryUrl and mirrorUrl are the names that the player and the
 * settings read for height, fileUrl and file2Url.
 */
data class StreamItem(
    @SerializedName("height") val height: Int? = null,
    @SerializedName("label") val label: String = "",
    @SerializedName("file") val fileUrl: String = "",
    @SerializedName("file2") val file2Url: String? = null,
    @SerializedName("embed_url") val embedUrl: String = "",
    @SerializedName("title") val title: String = "",
    @SerializedName("image") val image: String = ""
) {
    val quality: Int? get() = height
    val primaryUrl: String get() = fileUrl
    val mirrorUrl: String? get() = file2Url
}

data class StreamResponse(
    @SerializedName("post_id") val postId: Long,
    @SerializedName("streams") val streams: List<StreamItem> = emptyList(),
    @SerializedName("trailer_url") val trailerUrl: String? = null
)
