/*
 * Draws the header line for the search results, showing how many cards were found.
 */
package com.dalreren.tv.ui.screens.search

import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import androidx.tv.material3.Text

import com.dalreren.tv.data.model.MediaCard
import com.dalreren.tv.ui.theme.textMuted

internal class SearchResultsCountItem(
    private val cards: List<MediaCard>,
) {
    @Composable
    operator fun invoke(itemScope: LazyItemScope) {
        // The Persian text puts cards.size into a prompt telling the user to press the down button
        // or Enter to choose a result.
        Text(
            text = "${cards.size} مورد یافت شد (برای انتخاب دکمه پایین یا Enter را بزنید):",
            color = textMuted,
            fontSize = 13.sp,
            modifier = Modifier.padding(bottom = 4.dp),
        )
    }
}
