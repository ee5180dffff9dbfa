/*
 * Builds an index-to-key lookup that hands the key function each index with its card.
 */
package com.dalreren.tv.ui.screens.home

import com.dalreren.tv.data.model.MediaCard

private inline fun CatalogRowItemKey(items: List<MediaCard>, crossinline key: (Int, MediaCard) -> Any): (Int) -> Any =
    { index -> key(index, items[index]) }
