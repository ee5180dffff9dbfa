/*
 * Carries two small records read by Gson: a genre with its id, slug and count, and a credited
 * person with an optional role and image.
 */
package com.dalreren.tv.data.model

import com.google.gson.annotations.SerializedName

data class Genre(
    @SerializedName("id") val id: Long = 0L,
    @SerializedName("name") val name: String,
    @SerializedName("slug") val slug: String = "",
    @SerializedName("count") val count: Int = 0
)

data class CastPerson(
    @SerializedName("name") val name: String,
    @SerializedName("role") val role: String? = null,
    @SerializedName("image") val image: String? = null
)
