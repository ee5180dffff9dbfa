// Stands in for androidx.tv (tv-material), written here from its callers because no registry
// serves it. It holds only what the app's files use.

package androidx.tv.material3

import androidx.compose.foundation.BorderStroke
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.ColumnScope
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.contentColorFor
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.graphics.Shape
import androidx.compose.ui.unit.dp

typealias CardShape = ClickableSurfaceShape

typealias CardColors = ClickableSurfaceColors

class CardScale internal constructor(
    internal val scale: Float,
    internal val focusedScale: Float
) {
    companion object {
        /** Keeps the card at its size when focused. */
        val None = CardScale(scale = 1f, focusedScale = 1f)
    }
}

class CardBorder internal constructor(
    internal val border: Border,
    internal val focusedBorder: Border
)

object CardDefaults {
    fun shape(shape: Shape = RoundedCornerShape(8.dp)) = ClickableSurfaceShape(shape)

    // With no focused colour given, the container keeps its colour and focus shows only as the
    // scale and the border.
    @Composable
    fun colors(
        containerColor: Color = MaterialTheme.colorScheme.surfaceVariant,
        contentColor: Color = contentColorFor(containerColor),
        focusedContainerColor: Color = containerColor,
        focusedContentColor: Color = contentColorFor(focusedContainerColor)
    ) = ClickableSurfaceColors(containerColor, contentColor, focusedContainerColor, focusedContentColor)

    @Composable
    fun border(
        border: Border = Border.None,
        focusedBorder: Border = Border(
            border = BorderStroke(3.dp, MaterialTheme.colorScheme.outline),
            shape = RoundedCornerShape(8.dp)
        )
    ) = CardBorder(border, focusedBorder)
}

/** A focusable, clickable column whose colours, border and scale follow its focus. */
@Composable
fun Card(
    onClick: () -> Unit,
    modifier: Modifier = Modifier,
    shape: CardShape = CardDefaults.shape(),
    colors: CardColors = CardDefaults.colors(),
    scale: CardScale = CardScale(scale = 1f, focusedScale = 1.1f),
    border: CardBorder = CardDefaults.border(),
    content: @Composable ColumnScope.() -> Unit
) {
    ClickableSurface(
        onClick = onClick,
        modifier = modifier,
        shape = shape.shape,
        colors = colors,
        scale = scale.scale,
        focusedScale = scale.focusedScale,
        border = border.border,
        focusedBorder = border.focusedBorder
    ) {
        Column(content = content)
    }
}
