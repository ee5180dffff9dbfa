@file:Suppress("ktlint")

package com.dalreren.tv.ui.screens.detail

import androidx.compose.foundation.layout.RowScope
import androidx.compose.runtime.Composable
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.unit.sp
import androidx.tv.material3.Text

/**
 * Created once as object properties, so each recomposition reuses the same button-content lambda
 * instead of allocating a new one.
 */
internal object ComposableSingletons {
    // Content of the retry button on the detail screen
    val retryButtonContent: @Composable RowScope.() -> Unit = {
        Text(text = "تلاش مجدد")
    }

    // Content of the back button on the detail screen
    val backButtonContent: @Composable RowScope.() -> Unit = {
        Text(text = "← بازگشت", color = Color(0xFFE2E8F0), fontSize = 15.sp)
    }
}
