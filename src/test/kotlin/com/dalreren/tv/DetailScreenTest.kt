/*
 * Drives the movie, show and episode detail screens through the running app against SiteStandIn.
 * SiteStandIn serves the fixture site and logs each request path. Every test waits until the home
 * shows Iron Harbor, then clicks cards and buttons by their visible text and checks what the
 * detail shows. Where playback matters, a test clears the request log and waits for the player's
 * request carrying the post's id. Favorites are checked through FavoritesManager's state, by
 * initialising it again and by recreating the activity.
 */
package com.dalreren.tv

import androidx.compose.ui.test.assertIsDisplayed
import androidx.compose.ui.test.onNodeWithText
import androidx.test.core.app.ApplicationProvider
import com.dalreren.tv.data.local.FavoritesManager
import com.dalreren.tv.site.SiteStandIn
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test

/** Movie, show and episode details and favorites, reached from the home as a user does. */
class DetailScreenTest : AppTest() {
    @Before
    fun homeLoaded() {
        rule.waitForText("Iron Harbor")
    }

    /**
     * Harbor Lights sits further down the home, so list 0 is scrolled to it first. Its detail
     * counts as loaded once a label containing "Season 1" appears.
     */
    private fun openShow() {
        rule.scrollListTo(0, "Harbor Lights")
        rule.clickText("Harbor Lights")
        rule.waitForText("Season 1", substring = true)
    }

    @Test
    fun movieShowsItsDetailAndPlayOpensThePlayer() {
        rule.clickText("Iron Harbor")
        rule.waitForText("A dock inspector uncovers a smuggling ring inside the port that raised her.")
        rule.onNodeWithText("2021 • 112 min").assertIsDisplayed()
        rule.onNodeWithText("Action").assertIsDisplayed()
        rule.onNodeWithText("Thriller").assertIsDisplayed()

        // With the log cleared first, only a request caused by this click can satisfy the wait
        // below. In that request, 101 is Iron Harbor's id.
        SiteStandIn.clearRequests()
        rule.clickText("▶ پخش فیلم")
        rule.waitUntil(20_000) { SiteStandIn.requests().any { it.startsWith("/wp-json/dooplayer/v2/101/") } }
        rule.waitForText("Iron Harbor")
    }

    @Test
    fun showSwitchesSeasonsAndOpensEpisodes() {
        openShow()
        rule.waitForText("Pilot")
        // Switching to season 2 must replace the episode list, so its episode "Return" has to
        // appear before Fog Bank is opened.
        rule.clickText("Season 2", substring = true)
        rule.waitForText("Return")
        rule.clickText("Fog Bank")
        rule.waitForText("سریال: Harbor Lights")
        rule.onNodeWithText("Fog Bank").assertIsDisplayed()

        // Back returns to the show's detail. Its first-episode button must lead to a screen naming
        // Pilot under the same series.
        rule.activity.onBackPressedDispatcher.onBackPressed()
        rule.clickText("▶ پخش قسمت اول")
        rule.waitForText("Pilot")
        rule.waitForText("سریال: Harbor Lights")
    }

    @Test
    fun episodeOpensItsSeriesAndPlays() {
        rule.scrollListTo(0, "Carrier Wave")
        rule.clickText("Carrier Wave")
        rule.waitForText("سریال: Northern Signal")
        rule.clickText("📺 سریال Northern Signal")
        rule.waitForText("A radio crew tracks a broadcast that predicts the news.")

        // Back returns to the episode's detail. Its play button must send the player's request for
        // post 316.
        rule.activity.onBackPressedDispatcher.onBackPressed()
        SiteStandIn.clearRequests()
        rule.clickText("▶ پخش قسمت")
        rule.waitUntil(20_000) { SiteStandIn.requests().any { it.startsWith("/wp-json/dooplayer/v2/316/") } }
    }

    @Test
    fun favoriteShowsInContinueWatchingAndOutlivesARestart() {
        rule.clickText("Iron Harbor")
        rule.clickText("♡ افزودن به علاقه‌مندی‌ها")
        rule.waitForText("♥ حذف از علاقه‌مندی‌ها")
        // Exactly one favorite is expected, the movie with id 101.
        assertEquals(listOf(101L), FavoritesManager.favorites.value.map { it.id })

        rule.activity.onBackPressedDispatcher.onBackPressed()
        rule.waitForText("ادامه تماشا")

        // A new start reads the favorites back from SharedPreferences.
        FavoritesManager.init(ApplicationProvider.getApplicationContext())
        assertTrue(FavoritesManager.isFavorite(101L))
        // The activity is rebuilt after the check, and the continue-watching row must come back on
        // the new home.
        rule.activityRule.scenario.recreate()
        rule.waitForText("ادامه تماشا")

        rule.clickText("Iron Harbor")
        rule.clickText("♥ حذف از علاقه‌مندی‌ها")
        rule.waitForText("♡ افزودن به علاقه‌مندی‌ها")
        assertTrue(FavoritesManager.favorites.value.isEmpty())
    }

    @Test
    fun errorShowsWhileTheSiteIsDownAndRetryLoads() {
        // The try/finally brings the site back up even if the wait fails, so later tests don't
        // start against a down site.
        SiteStandIn.down = true
        try {
            rule.clickText("Iron Harbor")
            rule.waitForText("خطا در بارگذاری جزئیات")
        } finally {
            SiteStandIn.down = false
        }
        // Retry is pressed only once the site is back, so the description can load.
        rule.clickText("تلاش مجدد")
        rule.waitForText("A dock inspector uncovers a smuggling ring inside the port that raised her.")
    }
}
