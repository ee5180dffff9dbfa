/*
 * Builds each lazy-list key by passing the row index and that index's row to the supplied key
 * function.
 */
package com.dalreren.tv.ui.screens.search

import com.dalreren.tv.data.model.MediaCard

internal class ResultItemKey(
    private val key: (index: Int, row: List<MediaCard>) -> Any,
    private val items: List<List<MediaCard>>,
) : (Int) -> Any {
    override fun invoke(index: Int): Any = key(index, items[index])
}
