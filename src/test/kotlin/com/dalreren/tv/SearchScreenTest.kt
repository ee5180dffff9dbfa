package com.dalreren.tv

import android.os.Looper
import androidx.compose.ui.input.key.Key
import androidx.compose.ui.test.assertIsDisplayed
import androidx.compose.ui.test.assertIsFocused
import androidx.compose.ui.test.assertTextEquals
import androidx.compose.ui.test.ExperimentalTestApi
import androidx.compose.ui.test.hasSetTextAction
import androidx.compose.ui.test.onNodeWithText
import androidx.compose.ui.test.performImeAction
import androidx.compose.ui.test.performKeyInput
import androidx.compose.ui.test.performTextInput
import androidx.compose.ui.test.performTextReplacement
import androidx.compose.ui.test.pressKey
import com.dalreren.tv.site.SiteStandIn
import org.junit.Assert.assertEquals
import org.junit.Before
import org.junit.Rule
import org.junit.Test
import org.junit.rules.ExternalResource
import org.robolectric.Shadows.shadowOf
import java.time.Duration

/**
 * Search through MainActivity against the site stand-in; the request log tells which endpoint
 * answered. The pause before a search as you type is timed on the main looper's clock, which
 * Robolectric moves only when told to (pauseTyping).
 */
class SearchScreenTest : AppTest() {
    // Before the activity starts: a home loaded anew sets the scraper's search nonce again.
    @get:Rule(order = 0)
    val freshHome = object : ExternalResource() {
        override fun before() {
            setScraperCache("cachedHome")
            SiteStandIn.clearRequests()
        }
    }

    private val field get() = rule.onNode(hasSetTextAction())

    private val idleHint = "عبارت مورد نظر خود را برای جستجو تایپ کنید."

    @Before
    fun openSearch() {
        rule.clickText("🔍 جستجو")
    }

    private fun pauseTyping() {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(600))
        rule.waitForIdle()
    }

    private fun searches() = SiteStandIn.requests().filter { it.startsWith("/wp-json/dooplay/search/") || it.startsWith("/?s=") }

    @Test
    fun typingShowsTheMatchesThroughTheNonceApi() {
        field.performTextInput("har")
        field.performTextInput("bor")
        rule.waitForIdle()
        assertEquals(emptyList<String>(), searches())
        pauseTyping()
        rule.waitForText("Iron Harbor")
        rule.onNodeWithText("Harbor Rats").assertIsDisplayed()
        rule.onNodeWithText("Harbor Lights").assertIsDisplayed()
        rule.onNodeWithText("Glass Meridian").assertDoesNotExist()
        // One search, for the whole word: the second keystroke cancelled the first one's.
        assertEquals(listOf("/wp-json/dooplay/search/?keyword=harbor&nonce=5f3a9c21be"), searches())
    }

    @OptIn(ExperimentalTestApi::class)
    @Test
    fun withoutNonceEnterSearchesAtOnceThroughTheSearchPage() {
        setScraperCache("cachedNonce")
        field.performTextInput("quiet")
        // No pause: the clock stays where it is, so only Enter can have started this search.
        field.performKeyInput { pressKey(Key.Enter) }
        rule.waitForText("Quiet Orbit")
        assertEquals(listOf("/?s=quiet"), searches())
        // With results shown, the keyboard's search key moves into them instead of searching again.
        field.performImeAction()
        rule.onNodeWithText("Quiet Orbit").assertIsFocused()
        assertEquals(1, searches().size)
    }

    @Test
    fun aResultOpensItsDetailWithItsTypeAndUrl() {
        field.performTextInput("lights")
        pauseTyping()
        rule.clickText("Harbor Lights")
        rule.waitForText("A harbor town's night shift, one case a week.")
        // A show's play button, so the detail loaded it as a show, from the result's url.
        rule.onNodeWithText("▶ پخش قسمت اول").assertIsDisplayed()
        assertEquals(1, SiteStandIn.requests().count { it == "/tvshows/harbor-lights/" })
    }

    @Test
    fun clearEmptiesTheFieldAndTheResults() {
        field.performTextInput("harbor")
        pauseTyping()
        rule.waitForText("Iron Harbor")
        rule.clickText("پاکسازی")
        field.assertTextEquals("")
        rule.onNodeWithText("Iron Harbor").assertDoesNotExist()
        rule.onNodeWithText(idleHint).assertIsDisplayed()
    }

    @Test
    fun noHitShowsItsMessageAndABlankQueryGoesBackToIdle() {
        field.performTextInput("zzqx")
        pauseTyping()
        rule.waitForText("عنوانی با این نام پیدا نشد.")
        val before = searches().size
        field.performTextReplacement("   ")
        pauseTyping()
        rule.onNodeWithText(idleHint).assertIsDisplayed()
        assertEquals(before, searches().size)
    }
}
