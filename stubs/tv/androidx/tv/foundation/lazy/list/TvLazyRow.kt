// Stands in for androidx.tv (tv-foundation), written here from its callers because no registry
// serves it. It holds only what the app's files use.

package androidx.tv.foundation.lazy.list

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.foundation.lazy.LazyListScope
import androidx.compose.foundation.lazy.LazyRow
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier

/**
 * Items get compose's own item scope, so helpers written as LazyItemScope extensions work in a
 * TvLazyRow as well.
 */
typealias TvLazyListItemScope = LazyItemScope

interface TvLazyListScope {
    fun item(content: @Composable TvLazyListItemScope.() -> Unit)

    fun items(count: Int, itemContent: @Composable TvLazyListItemScope.(index: Int) -> Unit)
}

private class TvLazyListScopeImpl(private val scope: LazyListScope) : TvLazyListScope {
    override fun item(content: @Composable TvLazyListItemScope.() -> Unit) {
        scope.item(content = content)
    }

    override fun items(count: Int, itemContent: @Composable TvLazyListItemScope.(index: Int) -> Unit) {
        scope.items(count = count, itemContent = itemContent)
    }
}

/**
 * Hands on to compose's LazyRow, which scrolls a focused item into view as the D-pad moves
 * along the row.
 */
@Composable
fun TvLazyRow(
    modifier: Modifier = Modifier,
    horizontalArrangement: Arrangement.Horizontal = Arrangement.Start,
    content: TvLazyListScope.() -> Unit
) {
    LazyRow(modifier = modifier, horizontalArrangement = horizontalArrangement) {
        TvLazyListScopeImpl(this).content()
    }
}

inline fun <T> TvLazyListScope.items(
    items: List<T>,
    crossinline itemContent: @Composable TvLazyListItemScope.(item: T) -> Unit
) = items(items.size) { itemContent(items[it]) }

inline fun <T> TvLazyListScope.itemsIndexed(
    items: List<T>,
    crossinline itemContent: @Composable TvLazyListItemScope.(index: Int, item: T) -> Unit
) = items(items.size) { itemContent(it, items[it]) }
