/*
 * Draws one row of search result cards in a lazy list, picking the row by its index into a list of
 * card rows. Only the first card of row 0 is attached to firstResultFocusRequester, so other code
 * can move focus to the top-left result. Every card reports its focus through a handler that sets
 * the shared isResultFocused flag, and a click sends the card's type and url to
 * onNavigateToDetail.
 */
package com.dalreren.tv.ui.screens.search

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.remember
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.focus.FocusRequester
import androidx.compose.ui.focus.focusRequester
import androidx.compose.ui.focus.onFocusChanged
import androidx.compose.ui.unit.dp

import com.dalreren.tv.data.model.MediaCard
import com.dalreren.tv.ui.components.MediaCardItem

internal class ResultItemContent(
    private val items: List<List<MediaCard>>,
    private val firstResultFocusRequester: FocusRequester,
    private val onNavigateToDetail: (String, String) -> Unit,
    private val isResultFocused: MutableState<Boolean>,
) {
    @Composable
    operator fun invoke(itemScope: LazyItemScope, index: Int) {
        // List access throws if index is outside items.
        val row = items[index]
        Row(
            modifier = Modifier.fillMaxWidth(),
            horizontalArrangement = Arrangement.spacedBy(16.dp),
            verticalAlignment = Alignment.Top,
        ) {
            row.forEachIndexed { cardIndex, card ->
                val modifier = if (index == 0 && cardIndex == 0) {
                    Modifier
                        .focusRequester(firstResultFocusRequester)
                        .onFocusChanged(remember { FirstResultFocusHandler(isResultFocused) })
                } else {
                    Modifier.onFocusChanged(remember { OtherResultFocusHandler(isResultFocused) })
                }
                MediaCardItem(
                    item = card,
                    onClick = remember(onNavigateToDetail, card) { CardNavigationAction(onNavigateToDetail, card) },
                    modifier = modifier,
                )
            }
        }
    }
}
