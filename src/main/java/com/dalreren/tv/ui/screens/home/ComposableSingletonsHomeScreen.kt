/*
 * Top-level composable row-content lambdas, each showing one Text, held as file-level values so
 * every use passes the same instance instead of building a new lambda.
 */
package com.dalreren.tv.ui.screens.home

import androidx.compose.foundation.layout.RowScope
import androidx.compose.runtime.Composable
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.unit.sp
import androidx.tv.material3.Text

/**
 * Sets no color or size, so Text uses its defaults here.
 */
internal val lambda1: @Composable RowScope.() -> Unit = {
    Text(text = "\u062a\u0644\u0627\u0634 \u0645\u062c\u062f\u062f")
}

/**
 * This and the next two share white 13.sp text and differ only in their strings.
 */
internal val refreshButtonContent: @Composable RowScope.() -> Unit = {
    Text(text = "\ud83d\udd04 \u0628\u0647\u200c\u0631\u0648\u0632\u0631\u0633\u0627\u0646\u06cc", color = Color.White, fontSize = 13.sp)
}

internal val searchButtonContent: @Composable RowScope.() -> Unit = {
    Text(text = "\ud83d\udd0d \u062c\u0633\u062a\u062c\u0648", color = Color.White, fontSize = 13.sp)
}

internal val settingsButtonContent: @Composable RowScope.() -> Unit = {
    Text(text = "\u2699\ufe0f \u062a\u0646\u0638\u06cc\u0645\u0627\u062a", color = Color.White, fontSize = 13.sp)
}
