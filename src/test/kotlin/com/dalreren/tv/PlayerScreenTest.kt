package com.dalreren.tv

import android.view.KeyEvent
import androidx.compose.ui.test.assertIsDisplayed
import androidx.compose.ui.test.junit4.createAndroidComposeRule
import androidx.compose.ui.test.onNodeWithText
import androidx.compose.ui.test.performClick
import com.dalreren.tv.data.local.SettingsManager
import com.dalreren.tv.site.SiteStandIn
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.BeforeClass
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.annotation.GraphicsMode

/**
 * The player, reached as a user does (home card, detail, play), against the site stand-in, whose
 * media are 30-second WAV files that ExoPlayer plays under Robolectric.
 */
@RunWith(RobolectricTestRunner::class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
class PlayerScreenTest {
    companion object {
        @JvmStatic
        @BeforeClass
        fun startSite() {
            SiteStandIn.start()
        }
    }

    @get:Rule
    val rule = createAndroidComposeRule<MainActivity>()

    @Before
    fun homeLoaded() {
        SiteStandIn.clearRequests()
        rule.waitForText("Iron Harbor")
    }

    /** Opens the movie's detail from its home card and presses play; waits for the 0:30 readout. */
    private fun play(title: String) {
        rule.scrollListTo("Iron Harbor", title)
        rule.clickText(title, substring = true)
        rule.waitForText("▶ پخش فیلم")
        // The detail list scrolls its play button into view as it takes focus; let that settle.
        rule.waitForIdle()
        rule.clickText("▶ پخش فیلم")
    }

    private fun waitForReady() = rule.waitForText(" / 0:30", substring = true)

    private fun requested(path: String) = SiteStandIn.requests().any { it.startsWith(path) }

    /** From here on the test moves the clock, so the controls hide only when it lets them. */
    private fun holdClock() {
        rule.mainClock.autoAdvance = false
        // A first key brings the controls back if they have already hidden.
        key(KeyEvent.KEYCODE_DPAD_UP)
    }

    private fun key(code: Int) {
        rule.runOnUiThread {
            rule.activity.dispatchKeyEvent(KeyEvent(KeyEvent.ACTION_DOWN, code))
            rule.activity.dispatchKeyEvent(KeyEvent(KeyEvent.ACTION_UP, code))
        }
        rule.mainClock.advanceTimeBy(200)
    }

    @Test
    fun playOpensTheStreamClosestToTheDefaultQuality() {
        // The movie has 720 and 360; 720 is the closer to 1080.
        SettingsManager.setDefaultQuality(1080)
        play("Quiet Orbit")
        waitForReady()
        rule.onNodeWithText("Quiet Orbit").assertIsDisplayed()
        rule.onNodeWithText("کیفیت: ۷۲۰p HD", substring = true).assertIsDisplayed()
        assertTrue(requested("/media/103-720p.wav"))
    }

    @Test
    fun dpadSeeksTwentySecondsWithinTheDuration() {
        play("Iron Harbor")
        waitForReady()
        holdClock()
        // Down to play/pause and pause, so the position stays where the seeks put it; back up to
        // the seek bar.
        key(KeyEvent.KEYCODE_DPAD_DOWN)
        key(KeyEvent.KEYCODE_DPAD_CENTER)
        rule.onNodeWithText("▶ پخش").assertIsDisplayed()
        key(KeyEvent.KEYCODE_DPAD_UP)

        key(KeyEvent.KEYCODE_DPAD_LEFT)
        key(KeyEvent.KEYCODE_DPAD_LEFT)
        rule.onNodeWithText("0:00 / 0:30").assertIsDisplayed()
        key(KeyEvent.KEYCODE_DPAD_RIGHT)
        rule.onNodeWithText("0:20 / 0:30").assertIsDisplayed()
        rule.onNodeWithText("⏩", substring = true).assertIsDisplayed()
        key(KeyEvent.KEYCODE_DPAD_RIGHT)
        rule.onNodeWithText("0:30 / 0:30").assertIsDisplayed()
        key(KeyEvent.KEYCODE_DPAD_LEFT)
        rule.onNodeWithText("0:10 / 0:30").assertIsDisplayed()
        rule.onNodeWithText("⏪", substring = true).assertIsDisplayed()
        // The notice goes a moment after the last seek.
        rule.mainClock.advanceTimeBy(2_000)
        rule.onNodeWithText("⏪", substring = true).assertDoesNotExist()
    }

    @Test
    fun qualityDialogSwitchesTheStream() {
        play("Iron Harbor")
        waitForReady()
        assertTrue(requested("/media/101-720p.wav"))
        holdClock()
        rule.onNodeWithText("کیفیت: ۷۲۰p HD", substring = true).performClick()
        rule.mainClock.advanceTimeBy(200)
        rule.onNodeWithText("۴۸۰p SD").assertIsDisplayed()
        rule.onNodeWithText("۱۰۸۰p Full HD").performClick()
        rule.mainClock.advanceTimeBy(200)
        rule.onNodeWithText("کیفیت: ۱۰۸۰p Full HD", substring = true).assertIsDisplayed()
        rule.mainClock.autoAdvance = true
        rule.waitUntil(10_000) { requested("/media/101-1080p.wav") }
    }

    @Test
    fun failingPrimaryFileFallsBackToItsMirror() {
        play("Glass Meridian")
        rule.waitUntil(20_000) { requested("/media/102-720p-m.wav") }
        waitForReady()
        assertTrue(requested("/media/102-720p.wav"))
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
