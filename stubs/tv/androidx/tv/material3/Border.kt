// Stands in for androidx.tv (tv-material), written here from its callers because no registry
// serves it. It holds only what the app's files use.

package androidx.tv.material3

import androidx.compose.foundation.BorderStroke
import androidx.compose.material3.ShapeDefaults
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.graphics.RectangleShape
import androidx.compose.ui.graphics.Shape
import androidx.compose.ui.unit.dp

/** A border drawn over a surface's content, following its own shape. */
class Border(
    val border: BorderStroke,
    val shape: Shape = ShapeDefaults.ExtraSmall
) {
    companion object {
        /** No border; surfaces skip drawing it. */
        val None = Border(BorderStroke(0.dp, Color.Transparent), RectangleShape)
    }
}
