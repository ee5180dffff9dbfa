package com.dalreren.tv

import androidx.compose.ui.test.hasScrollToIndexAction
import androidx.compose.ui.test.hasText
import androidx.compose.ui.test.junit4.ComposeTestRule
import androidx.compose.ui.test.onAllNodesWithText
import androidx.compose.ui.test.onFirst
import androidx.compose.ui.test.performClick
import androidx.compose.ui.test.performScrollToNode
import androidx.compose.ui.test.junit4.createAndroidComposeRule
import com.dalreren.tv.data.scraper.DalrerenNativeScraper
import com.dalreren.tv.site.SiteStandIn
import org.junit.BeforeClass
import org.junit.Rule
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.annotation.GraphicsMode

/**
 * Launches MainActivity, with DalrerenApp as its application, against the site stand-in. The
 * stand-in starts before the rule launches the activity, so the scraper reads its address.
 */
@RunWith(RobolectricTestRunner::class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
abstract class AppTest {
    companion object {
        @JvmStatic
        @BeforeClass
        fun startSite() {
            SiteStandIn.start()
        }
    }

    @get:Rule(order = 1)
    val rule = createAndroidComposeRule<MainActivity>()
}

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

/** Scrolls the lazy list or row that comes `index`-th on screen, in tree order, until `target` shows. */
fun ComposeTestRule.scrollListTo(index: Int, target: String) {
    onAllNodes(hasScrollToIndexAction())[index]
        .performScrollToNode(hasText(target, substring = true))
    waitForIdle()
}

/**
 * Sets one of the scraper's private cached values (cachedHome or cachedNonce); null forgets it, as
 * a new start would.
 */
fun setScraperCache(name: String, value: Any? = null) {
    DalrerenNativeScraper::class.java.getDeclaredField(name).apply { isAccessible = true }.set(null, value)
}
