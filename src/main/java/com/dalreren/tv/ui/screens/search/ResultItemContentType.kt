/*
 * Returns null as the content type for every row index, so all rows share one type.
 */
package com.dalreren.tv.ui.screens.search

import com.dalreren.tv.data.model.MediaCard

internal class ResultItemContentType(
    private val items: List<List<MediaCard>>,
) : (Int) -> Any? {
    override fun invoke(index: Int): Any? {
        items[index]
        return null
    }
}
