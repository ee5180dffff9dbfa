package com.dalreren.tv

import androidx.compose.ui.test.hasAnyChild
import androidx.compose.ui.test.hasScrollToIndexAction
import androidx.compose.ui.test.hasText
import androidx.compose.ui.test.junit4.ComposeTestRule
import androidx.compose.ui.test.onAllNodesWithText
import androidx.compose.ui.test.onFirst
import androidx.compose.ui.test.performClick
import androidx.compose.ui.test.performScrollToNode

/** Waits, idling the main looper while the scraper works on its own threads, until the text shows. */
fun ComposeTestRule.waitForText(text: String, substring: Boolean = false, timeoutMillis: Long = 20_000) {
    waitUntil(timeoutMillis) { onAllNodesWithText(text, substring).fetchSemanticsNodes().isNotEmpty() }
}

/** Clicks the first node that shows this text, once it shows. */
fun ComposeTestRule.clickText(text: String, substring: Boolean = false) {
    waitForText(text, substring)
    onAllNodesWithText(text, substring).onFirst().performClick()
    waitForIdle()
}

/** Scrolls the lazy list or row that directly holds a card titled `inList` until `target` shows. */
fun ComposeTestRule.scrollListTo(inList: String, target: String) {
    onNode(hasScrollToIndexAction() and hasAnyChild(hasText(inList, substring = true)))
        .performScrollToNode(hasText(target, substring = true))
    waitForIdle()
}
