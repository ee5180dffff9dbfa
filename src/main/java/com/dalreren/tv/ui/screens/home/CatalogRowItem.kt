/*
 * Renders the card at a given row position as a MediaCardItem whose click passes that same card to
 * onItemClick.
 */
package com.dalreren.tv.ui.screens.home

import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.focus.FocusRequester
import androidx.compose.ui.focus.focusRequester
import com.dalreren.tv.data.model.MediaCard
import com.dalreren.tv.ui.components.MediaCardItem

@Composable
internal inline fun CatalogRowItem(
    items: List<MediaCard>,
    firstItemFocusRequester: FocusRequester?,
    crossinline onItemClick: (MediaCard) -> Unit,
    index: Int,
) {
    // Indexes directly, so index must be within items; an out-of-range index throws instead of
    // rendering nothing.
    val item = items[index]
    // Only the first card of the row is bound to the row's focus requester.
    val focusMod = if (index == 0 && firstItemFocusRequester != null) Modifier.focusRequester(firstItemFocusRequester) else Modifier
    MediaCardItem(
        item = item,
        onClick = { onItemClick(item) },
        modifier = focusMod,
    )
}
