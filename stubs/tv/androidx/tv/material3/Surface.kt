// Stands in for androidx.tv (tv-material), written here from its callers because no registry
// serves it. It holds only what the app's files use.

package androidx.tv.material3

import androidx.compose.foundation.background
import androidx.compose.foundation.border
import androidx.compose.foundation.clickable
import androidx.compose.foundation.interaction.MutableInteractionSource
import androidx.compose.foundation.interaction.collectIsFocusedAsState
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.BoxScope
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material3.LocalContentColor
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.contentColorFor
import androidx.compose.runtime.Composable
import androidx.compose.runtime.CompositionLocalProvider
import androidx.compose.runtime.getValue
import androidx.compose.runtime.remember
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.draw.scale
import androidx.compose.ui.focus.focusProperties
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.graphics.Shape
import androidx.compose.ui.unit.dp

class ClickableSurfaceShape internal constructor(internal val shape: Shape)

class ClickableSurfaceColors internal constructor(
    internal val containerColor: Color,
    internal val contentColor: Color,
    internal val focusedContainerColor: Color,
    internal val focusedContentColor: Color
)

class ClickableSurfaceScale internal constructor(
    internal val scale: Float,
    internal val focusedScale: Float
)

object ClickableSurfaceDefaults {
    fun shape(shape: Shape = RoundedCornerShape(8.dp)) = ClickableSurfaceShape(shape)

    @Composable
    fun colors(
        containerColor: Color = MaterialTheme.colorScheme.surface,
        contentColor: Color = contentColorFor(containerColor),
        focusedContainerColor: Color = MaterialTheme.colorScheme.inverseSurface,
        focusedContentColor: Color = contentColorFor(focusedContainerColor)
    ) = ClickableSurfaceColors(containerColor, contentColor, focusedContainerColor, focusedContentColor)

    fun scale(scale: Float = 1f, focusedScale: Float = 1.1f) = ClickableSurfaceScale(scale, focusedScale)
}

/** A focusable, clickable box whose colours and scale follow its focus. */
@Composable
fun Surface(
    onClick: () -> Unit,
    modifier: Modifier = Modifier,
    shape: ClickableSurfaceShape = ClickableSurfaceDefaults.shape(),
    colors: ClickableSurfaceColors = ClickableSurfaceDefaults.colors(),
    scale: ClickableSurfaceScale = ClickableSurfaceDefaults.scale(),
    content: @Composable BoxScope.() -> Unit
) {
    ClickableSurface(
        onClick = onClick,
        modifier = modifier,
        shape = shape.shape,
        colors = colors,
        scale = scale.scale,
        focusedScale = scale.focusedScale,
        border = Border.None,
        focusedBorder = Border.None,
        content = content
    )
}

/**
 * The body shared by Surface, Button and Card, which also share its shape and colour holders.
 * The caller's modifier comes first, so its focusRequester, focusProperties and onFocusChanged act
 * on the clickable node below it.
 */
@Composable
internal fun ClickableSurface(
    onClick: () -> Unit,
    modifier: Modifier,
    shape: Shape,
    colors: ClickableSurfaceColors,
    scale: Float,
    focusedScale: Float,
    border: Border,
    focusedBorder: Border,
    content: @Composable BoxScope.() -> Unit
) {
    val interactionSource = remember { MutableInteractionSource() }
    val focused by interactionSource.collectIsFocusedAsState()
    val currentBorder = if (focused) focusedBorder else border
    Box(
        modifier = modifier
            // clickable only takes focus outside touch mode; tv-material's surfaces take it in
            // every input mode, so this lifts that limit.
            .focusProperties { canFocus = true }
            // Taps, D-pad center/Enter and the semantics click all reach onClick. The
            // interaction source reports the focus that drives the values below.
            .clickable(interactionSource = interactionSource, indication = null, onClick = onClick)
            .scale(if (focused) focusedScale else scale)
            // The border is drawn over the content, so an image filling the card stays inside it.
            .then(
                if (currentBorder === Border.None) {
                    Modifier
                } else {
                    Modifier.border(currentBorder.border, currentBorder.shape)
                }
            )
            .background(if (focused) colors.focusedContainerColor else colors.containerColor, shape)
            .clip(shape),
        propagateMinConstraints = true
    ) {
        CompositionLocalProvider(
            LocalContentColor provides if (focused) colors.focusedContentColor else colors.contentColor
        ) {
            content()
        }
    }
}
