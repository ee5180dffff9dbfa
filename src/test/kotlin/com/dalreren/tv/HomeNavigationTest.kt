/*
 * Checks the home screen and the pages it leads to through the running app against SiteStandIn.
 * Every test waits for Iron Harbor first. It then reaches content with scrollListTo, whose first
 * argument picks which scrollable list to move, and clicks by visible text. The refresh test uses
 * the request log to prove a reload reached the site. It uses SiteStandIn.down to make a reload
 * fail, then retries once the site is up.
 */
package com.dalreren.tv

import androidx.compose.ui.test.assertIsDisplayed
import androidx.compose.ui.test.hasClickAction
import androidx.compose.ui.test.onFirst
import androidx.compose.ui.test.onNodeWithText
import androidx.compose.ui.test.performClick
import com.dalreren.tv.site.SiteStandIn
import org.junit.Before
import org.junit.Test

/** Home rows, a card, "see all", genre chips and the category pages, through MainActivity. */
class HomeNavigationTest : AppTest() {
    @Before
    fun homeLoaded() {
        rule.waitForText("Iron Harbor")
    }

    // The home's own list comes first; its first row of cards second.
    private fun scrollHomeTo(text: String) = rule.scrollListTo(0, text)

    @Test
    fun homeShowsItsRows() {
        rule.onNodeWithText("فیلم‌ها").assertIsDisplayed()
        scrollHomeTo("Harbor Lights")
        rule.onNodeWithText("Harbor Lights").assertIsDisplayed()
        // The episode row is reached by its heading before its cards are checked.
        scrollHomeTo("قسمت‌ها")
        // An episode card reads its season and episode from the card's "S1 E2" line.
        rule.waitForText("ف2 ق3")
        scrollHomeTo("Action")
        // The version line is the home list's last entry, so reaching it shows the list scrolls to
        // its end.
        scrollHomeTo("نسخه 1.0.1")
        rule.onNodeWithText("DalreRen TV • نسخه 1.0.1").assertIsDisplayed()
    }

    @Test
    fun cardOpensItsDetail() {
        scrollHomeTo("Harbor Lights")
        rule.clickText("Harbor Lights")
        rule.waitForText("A harbor town's night shift, one case a week.")
    }

    @Test
    fun seeAllOpensTheCategoryWhichPagesForwardAndBack() {
        // List 1 is the first card row, and scrolling it reaches that row's "see all" button.
        rule.scrollListTo(1, "مشاهده همه")
        rule.clickText("مشاهده همه")
        rule.waitForText("صفحه 1")
        rule.onNodeWithText("Iron Harbor").assertIsDisplayed()
        // The page label and the titles must both change: Night Convoy only appears on page 2, and
        // going back brings Iron Harbor again.
        rule.clickText("صفحه بعد ←")
        rule.waitForText("صفحه 2")
        rule.waitForText("Night Convoy")
        rule.clickText("→ صفحه قبل")
        rule.waitForText("صفحه 1")
        rule.waitForText("Iron Harbor")
    }

    @Test
    fun genreChipOpensItsPage() {
        // The chip's page must list Small Hours and Harbor Rats under the Comedy heading.
        scrollHomeTo("Comedy")
        rule.clickText("Comedy")
        rule.waitForText("Small Hours")
        rule.onNodeWithText("Harbor Rats").assertIsDisplayed()
        rule.onNodeWithText("Comedy").assertIsDisplayed()
    }

    @Test
    fun refreshSkipsTheCacheAndRetryLoadsOnceTheSiteIsUp() {
        // The banner's buttons come first: refresh, search, settings.
        val refresh = rule.onAllNodes(hasClickAction()).onFirst()
        // The log is cleared first, so "/front/" can only come from this refresh.
        SiteStandIn.clearRequests()
        refresh.performClick()
        rule.waitUntil(20_000) { "/front/" in SiteStandIn.requests() }
        rule.waitForText("Iron Harbor")

        // The try/finally brings the site back up even if the error never shows.
        SiteStandIn.down = true
        try {
            rule.onAllNodes(hasClickAction()).onFirst().performClick()
            rule.waitForText("خطا در برقراری ارتباط با سایت DalreRen")
        } finally {
            SiteStandIn.down = false
        }
        setScraperCache("cachedHome")
        rule.clickText("تلاش مجدد")
        rule.waitForText("Iron Harbor")
    }
}
