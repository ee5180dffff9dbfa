package com.dalreren.tv

import android.view.KeyEvent
import androidx.compose.ui.semantics.SemanticsActions
import androidx.compose.ui.test.assertIsDisplayed
import androidx.compose.ui.test.onAllNodesWithText
import androidx.compose.ui.test.onNodeWithText
import androidx.compose.ui.test.performClick
import androidx.compose.ui.test.performSemanticsAction
import com.dalreren.tv.site.SiteStandIn
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.robolectric.shadows.ShadowChoreographer
import org.robolectric.shadows.ShadowSystemClock
import java.time.Duration

/**
 * The player, reached as a user does (home card, detail, play), against the site stand-in, whose
 * media are 30-second WAV files that ExoPlayer plays under Robolectric.
 */
class PlayerScreenTest : AppTest() {
    @Before
    fun homeLoaded() {
        SiteStandIn.clearRequests()
        rule.waitForText("Iron Harbor")
    }

    /** Opens the movie's detail from its card in the home's first row and presses play. */
    private fun play(title: String) {
        rule.scrollListTo(1, title)
        rule.clickText(title, substring = true)
        rule.waitForText("▶ پخش فیلم")
        // The detail list scrolls its play button into view as it takes focus; let that settle.
        rule.waitForIdle()
        rule.clickText("▶ پخش فیلم")
    }

    private fun waitForReady() = rule.waitForText(" / 0:30", substring = true)

    private fun requested(path: String) = SiteStandIn.requests().any { it.startsWith(path) }

    /**
     * Robolectric's clock (SystemClock and System.currentTimeMillis) stands still unless moved, and
     * ExoPlayer's load retries wait on it, so this moves it while waiting; idling the main looper
     * lets the player's callbacks run.
     */
    private fun waitMovingClock(condition: () -> Boolean) = rule.waitUntil(20_000) {
        ShadowSystemClock.advanceBy(Duration.ofMillis(100))
        rule.waitForIdle()
        condition()
    }

    private fun waitForRequest(path: String) = waitMovingClock { requested(path) }

    /** Presses the keys one after another, then moves the compose clock on a little. */
    private fun keys(vararg codes: Int) {
        rule.runOnUiThread {
            for (code in codes) {
                rule.activity.dispatchKeyEvent(KeyEvent(KeyEvent.ACTION_DOWN, code))
                rule.activity.dispatchKeyEvent(KeyEvent(KeyEvent.ACTION_UP, code))
            }
        }
        rule.mainClock.advanceTimeBy(200)
        rule.waitForIdle()
    }

    /**
     * Plays the movie and pauses it. Under Robolectric the player runs through the whole file as
     * soon as it starts; here frames no longer move Robolectric's clock, only the loop below does,
     * in steps shorter than that run, so pause is clicked while it still plays.
     */
    private fun playPaused(title: String) {
        ShadowChoreographer.setFrameDelay(Duration.ZERO)
        play(title)
        rule.waitUntil(20_000) {
            ShadowSystemClock.advanceBy(Duration.ofMillis(5))
            rule.onAllNodesWithText("⏸ توقف").fetchSemanticsNodes().isNotEmpty()
        }
        rule.onNodeWithText("⏸ توقف").performSemanticsAction(SemanticsActions.OnClick)
        rule.onNodeWithText("▶ پخش").assertIsDisplayed()
        rule.mainClock.autoAdvance = false
        // Time for the seek bar to take focus, which it asks for a moment after the controls show.
        rule.mainClock.advanceTimeBy(300)
    }

    @Test
    fun dpadSeeksTwentySecondsWithinTheDuration() {
        playPaused("Iron Harbor")

        keys(KeyEvent.KEYCODE_DPAD_LEFT, KeyEvent.KEYCODE_DPAD_LEFT)
        rule.onNodeWithText("0:00 / 0:30").assertExists()
        rule.onNodeWithText("⏪", substring = true).assertExists()
        keys(KeyEvent.KEYCODE_DPAD_RIGHT)
        rule.onNodeWithText("0:20 / 0:30").assertExists()
        rule.onNodeWithText("⏩", substring = true).assertExists()
        keys(KeyEvent.KEYCODE_DPAD_LEFT)
        rule.onNodeWithText("0:00 / 0:30").assertExists()
        keys(KeyEvent.KEYCODE_DPAD_RIGHT, KeyEvent.KEYCODE_DPAD_RIGHT)
        rule.onNodeWithText("0:30 / 0:30").assertExists()
        // The notice goes a moment after the last seek.
        rule.mainClock.advanceTimeBy(2_000)
        rule.onNodeWithText("⏩", substring = true).assertDoesNotExist()
    }

    @Test
    fun playOpensOnTheDefaultQualityAndTheDialogSwitchesIt() {
        // The settings' own tests cover a stored 1080 and a movie that lacks it.
        play("Iron Harbor")
        waitForReady()
        rule.onNodeWithText("Iron Harbor").assertIsDisplayed()
        assertTrue(requested("/media/101-720p.wav"))
        rule.onNodeWithText("کیفیت: ۷۲۰p HD", substring = true).performClick()
        rule.onNodeWithText("۴۸۰p SD").assertIsDisplayed()
        rule.onNodeWithText("۱۰۸۰p Full HD").performClick()
        rule.onNodeWithText("کیفیت: ۱۰۸۰p Full HD", substring = true).assertIsDisplayed()
        waitForRequest("/media/101-1080p.wav")
        // System back (on API 33+ it reaches the activity this way, not as a key event) returns.
        rule.runOnUiThread { rule.activity.onBackPressedDispatcher.onBackPressed() }
        rule.waitForText("▶ پخش فیلم")
    }

    @Test
    fun titleWithPercentAndPlusReachesThePlayerAsWritten() {
        play("100% Copper + Canyon")
        waitForReady()
        rule.onNodeWithText("100% Copper + Canyon").assertIsDisplayed()
    }

    @Test
    fun failingPrimaryFileFallsBackToItsMirror() {
        play("Glass Meridian")
        // ExoPlayer retries the missing file a few times before the error that turns it to the mirror.
        waitForRequest("/media/102-720p-m.wav")
        // The wait may have moved the clock past the controls' timeout; a key brings them back.
        keys(KeyEvent.KEYCODE_DPAD_CENTER)
        waitMovingClock { rule.onAllNodesWithText(" / 0:30", substring = true).fetchSemanticsNodes().isNotEmpty() }
    }

    @Test
    fun postWithoutStreamShowsTheErrorAndBackReturns() {
        play("Paper Lanterns")
        rule.waitForText("هیچ منبع ویدیویی قابل پخشی یافت نشد.")
        rule.clickText("← بازگشت")
        rule.waitForText("▶ پخش فیلم")
        rule.onNodeWithText("هیچ منبع ویدیویی قابل پخشی یافت نشد.").assertDoesNotExist()
    }
}
