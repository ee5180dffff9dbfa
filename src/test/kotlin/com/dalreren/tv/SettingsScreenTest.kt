package com.dalreren.tv

import androidx.compose.ui.test.assertIsDisplayed
import androidx.compose.ui.test.hasText
import androidx.compose.ui.test.onNodeWithText
import com.dalreren.tv.data.local.SettingsManager
import com.dalreren.tv.site.SiteStandIn
import kotlinx.coroutines.flow.MutableStateFlow
import org.junit.Before
import org.junit.Test

/**
 * The default quality, chosen on the settings screen through MainActivity: it is stored, marked,
 * kept across a restart, and picks the player's stream. Each test starts at the default, 720:
 * the app inits SettingsManager from a new, empty store.
 */
class SettingsScreenTest : AppTest() {
    private val selected = "✓ انتخاب شده"

    @Before
    fun choose1080() {
        SiteStandIn.clearRequests()
        rule.clickText("⚙️ تنظیمات")
        rule.clickText("1080p", substring = true)
    }

    /** That row carries the mark, and no other row does. */
    private fun assertSelected(quality: String) {
        rule.onNode(hasText(quality, substring = true) and hasText(selected)).assertIsDisplayed()
        rule.onNodeWithText(selected).assertIsDisplayed()
    }

    /** Leaves the settings for the home, plays the movie and waits for its stream's label and file. */
    private fun play(title: String, label: String, file: String) {
        rule.clickText("← بازگشت")
        rule.clickText(title, substring = true)
        rule.clickText("▶ پخش فیلم")
        rule.waitForText("کیفیت: $label", substring = true)
        // ExoPlayer asks for the file on its own thread.
        rule.waitUntil(20_000) { SiteStandIn.requests().contains(file) }
    }

    @Test
    fun choosing1080MarksItsRowAndThePlayerOpensOnIt() {
        assertSelected("1080p")
        play("Iron Harbor", "۱۰۸۰p", "/media/101-1080p.wav")
    }

    @Test
    fun theChoiceHoldsAfterARestart() {
        // A new process would start from the default; only the stored choice can bring 1080 back.
        @Suppress("UNCHECKED_CAST")
        val inMemory = SettingsManager::class.java.getDeclaredField("_defaultQuality")
            .apply { isAccessible = true }.get(null) as MutableStateFlow<Int>
        inMemory.value = SettingsManager.QUALITY_720
        SettingsManager.init(rule.activity)
        rule.activityRule.scenario.recreate()
        rule.waitForText("1080p", substring = true)
        assertSelected("1080p")
        // Quiet Orbit has no 1080 stream: 720 is the closest.
        play("Quiet Orbit", "۷۲۰p", "/media/103-720p.wav")
    }
}
