/*
 * Holds fixed composable lambdas that serve as the RowScope content of the hero banner's buttons,
 * each drawing one white tv-material3 Text. Keeping them in a single object lets callers pass the
 * same lambda instance rather than build a new one on each recomposition.
 */
package com.dalreren.tv.ui.components

import androidx.compose.foundation.layout.RowScope
import androidx.compose.runtime.Composable
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.text.font.FontWeight
import androidx.tv.material3.Text

/**
 * The members are internal, so only code in this module can reference these lambdas.
 */
internal object ComposableSingletonsHeroBanner {
    // Button label: "Watch online"
    internal val watchOnlineButtonContent: @Composable (RowScope.() -> Unit) = {
        Text(
            text = "\u062a\u0645\u0627\u0634\u0627\u06cc \u0622\u0646\u0644\u0627\u06cc\u0646",
            fontWeight = FontWeight.Bold,
            color = Color.White
        )
    }

    // Button label: "More info"
    internal val moreInfoButtonContent: @Composable (RowScope.() -> Unit) = {
        Text(
            text = "\u0627\u0637\u0644\u0627\u0639\u0627\u062a \u0628\u06cc\u0634\u062a\u0631",
            color = Color.White
        )
    }
}
