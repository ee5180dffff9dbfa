package com.dalreren.tv.ui.screens.home

import com.dalreren.tv.data.model.MediaCard

// All cards share one content type; the lookup only checks the index.
private inline fun CatalogRowItemType(items: List<MediaCard>): (Int) -> Any? = { index ->
    items[index]
    null
}
