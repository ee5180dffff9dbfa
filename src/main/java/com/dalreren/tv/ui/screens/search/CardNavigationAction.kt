/*
 * Wraps a card click as a no-argument callback that passes the card's type and url to
 * onNavigateToDetail.
 */
package com.dalreren.tv.ui.screens.search

import com.dalreren.tv.data.model.MediaCard

internal class CardNavigationAction(
    private val onNavigateToDetail: (String, String) -> Unit,
    private val card: MediaCard,
) : () -> Unit {
    override fun invoke() {
        onNavigateToDetail(card.type, card.url)
    }
}
