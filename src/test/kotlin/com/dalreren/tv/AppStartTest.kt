package com.dalreren.tv

import android.graphics.Bitmap
import android.graphics.Canvas
import androidx.compose.ui.test.assertIsDisplayed
import androidx.compose.ui.test.onNodeWithText
import org.junit.Assert.assertTrue
import org.junit.Test
import java.io.File

/**
 * The start: MainActivity under DalrerenApp against the site stand-in. The README's start command
 * runs this test; it leaves a screenshot of the home in target/start.png.
 */
class AppStartTest : AppTest() {
    @Test
    fun homeComesUpAgainstTheSite() {
        assertTrue(rule.activity.application is DalrerenApp)
        rule.waitForText("Iron Harbor")
        rule.onNodeWithText("DalreRen TV").assertIsDisplayed()
        rule.onNodeWithText("Iron Harbor").assertIsDisplayed()

        // compose's captureToImage() times out under Robolectric; drawing the decor view works.
        val view = rule.activity.window.decorView
        val bitmap = Bitmap.createBitmap(view.width, view.height, Bitmap.Config.ARGB_8888)
        view.draw(Canvas(bitmap))
        val out = File("target/start.png")
        out.outputStream().use { bitmap.compress(Bitmap.CompressFormat.PNG, 100, it) }
        assertTrue(out.length() > 0)
    }
}
