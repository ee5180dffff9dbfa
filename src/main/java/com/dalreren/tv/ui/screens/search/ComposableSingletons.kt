/*
 * Holds two fixed composable lambdas that draw white text labels inside a RowScope, used as the
 * back and clear button content on the search screen.
 */
package com.dalreren.tv.ui.screens.search

import androidx.compose.foundation.layout.RowScope
import androidx.compose.runtime.Composable
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.unit.sp
import androidx.tv.material3.Text

/**
 * As object properties, each lambda is created once and shared by every reference.
 */
object ComposableSingletonsSearchScreen {

  // محتوای دکمهٔ بازگشت
  internal val backButtonContent: @Composable RowScope.() -> Unit = {
    Text("← " + "بازگشت", color = Color.White)
  }

  // محتوای دکمهٔ پاک کردن
  internal val clearButtonContent: @Composable RowScope.() -> Unit = {
    Text("✕ " + "پاک کردن", color = Color.White, fontSize = 14.sp)
  }
}
