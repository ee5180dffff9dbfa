// Stands in for androidx.tv (tv-material), written here from its callers because no registry
// serves it. It holds only what the app's files use.

package androidx.tv.material3

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.RowScope
import androidx.compose.foundation.layout.defaultMinSize
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.shape.CircleShape
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.ProvideTextStyle
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.graphics.Shape
import androidx.compose.ui.unit.dp

typealias ButtonShape = ClickableSurfaceShape

typealias ButtonColors = ClickableSurfaceColors

object ButtonDefaults {
    /**
     * Unlike tv-material's ButtonDefaults.shape, which also takes focused, pressed and disabled
     * shapes, this stub keeps one shape for every state.
     */
    fun shape(shape: Shape = CircleShape) = ClickableSurfaceShape(shape)

    @Composable
    fun colors(
        containerColor: Color = MaterialTheme.colorScheme.onSurface.copy(alpha = 0.8f),
        contentColor: Color = MaterialTheme.colorScheme.surface,
        focusedContainerColor: Color = MaterialTheme.colorScheme.onSurface,
        focusedContentColor: Color = MaterialTheme.colorScheme.inverseOnSurface
    ) = ClickableSurfaceColors(containerColor, contentColor, focusedContainerColor, focusedContentColor)
}

/** A focusable, clickable pill that grows by a tenth and changes colour while focused. */
@Composable
fun Button(
    onClick: () -> Unit,
    modifier: Modifier = Modifier,
    shape: ButtonShape = ButtonDefaults.shape(),
    colors: ButtonColors = ButtonDefaults.colors(),
    content: @Composable RowScope.() -> Unit
) {
    // Unlike tv-material's Button, this stub has no pressed or disabled colours and no enabled
    // flag, so only focus changes its look.
    ClickableSurface(
        onClick = onClick,
        modifier = modifier,
        shape = shape.shape,
        colors = colors,
        scale = 1f,
        focusedScale = 1.1f,
        border = Border.None,
        focusedBorder = Border.None
    ) {
        ProvideTextStyle(MaterialTheme.typography.labelLarge) {
            Row(
                modifier = Modifier
                    .defaultMinSize(minWidth = 58.dp, minHeight = 40.dp)
                    .padding(horizontal = 16.dp, vertical = 10.dp),
                horizontalArrangement = Arrangement.Center,
                verticalAlignment = Alignment.CenterVertically,
                content = content
            )
        }
    }
}
