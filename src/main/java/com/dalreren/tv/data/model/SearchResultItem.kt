/*
 * One search hit read by Gson; title and url are non-null, and only img may be null.
 */
package com.dalreren.tv.data.model

import com.google.gson.annotations.SerializedName

data class SearchResultItem(
    @SerializedName("id") val id: Long,
    @SerializedName("title") val title: String,
    @SerializedName("url") val url: String,
    @SerializedName("img") val img: String? = null
)
