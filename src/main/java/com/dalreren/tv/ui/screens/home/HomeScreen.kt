/*
 * Renders a TV home page from the catalog state in HomeViewModel and the favorites list held by
 * FavoritesManager. HomeScreen collects both flows and shows one of three views: a spinner while
 * loading, an error panel whose button calls loadCatalog again, or a vertical list of sections
 * built from the loaded catalog. One FocusRequester is created here and passed to the first
 * content rows. An effect tied to the UI state moves D-pad focus onto it shortly after a
 * successful load. CatalogRow is the shared horizontal card row with a title and an optional
 * trailing see-all entry.
 */
package com.dalreren.tv.ui.screens.home

import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.PaddingValues
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.lazy.LazyColumn
import androidx.compose.material3.CircularProgressIndicator
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.collectAsState
import androidx.compose.runtime.getValue
import androidx.compose.runtime.remember
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.focus.FocusRequester
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import androidx.lifecycle.viewmodel.compose.viewModel
import androidx.tv.foundation.lazy.list.TvLazyRow
import androidx.tv.foundation.lazy.list.itemsIndexed
import androidx.tv.material3.Button
import androidx.tv.material3.Text
import com.dalreren.tv.data.local.FavoritesManager
import com.dalreren.tv.data.model.MediaCard
import com.dalreren.tv.ui.theme.accentBlue as AccentBlue
import com.dalreren.tv.ui.theme.bgDeep as BgDeep
import com.dalreren.tv.ui.theme.textMuted as TextMuted
import com.dalreren.tv.ui.theme.textPrimary as TextPrimary
import kotlinx.coroutines.delay

/**
 * صفحه اصلی: بنر، ردیف‌های کاتالوگ، ژانرها و فوتر
 */
@Composable
fun HomeScreen(
    onNavigateToDetail: (String, String) -> Unit,
    onNavigateToPlayer: (Long, String) -> Unit,
    onNavigateToSearch: () -> Unit,
    onNavigateToCategory: (String, String) -> Unit,
    onNavigateToSettings: () -> Unit = {},
    model: HomeViewModel = viewModel()
) {
    // Each value emitted by uiState triggers recomposition, which switches the when branch below
    // and restarts the LaunchedEffect keyed on this state.
    val state by model.uiState.collectAsState()
    // Favorites come from a shared manager rather than the view model, so a change there rebuilds
    // the list and can add or remove the continue-watching row without a catalog reload.
    val favorites by FavoritesManager.favorites.collectAsState()

    // FocusRequester اولین ردیف — برای فوکوس اولیه پس از بارگذاری
    val firstRowFocusRequester = remember { FocusRequester() }

    // نسخه برنامه — برای Footer
    val context = LocalContext.current
    // Keyed on context, so the package lookup runs once per context instead of on every
    // recomposition. A null versionName and any exception from getPackageInfo, such as an unknown
    // package name, both fall back to the fixed string shown in the footer.
    val versionName = remember(context) {
        try {
            context.packageManager.getPackageInfo(context.packageName, 0).versionName ?: "1.0.1"
        } catch (_: Exception) { "1.0.1" }
    }

    // فوکوس خودکار روی اولین ردیف پس از بارگذاری موفق
    LaunchedEffect(state) {
        // Because the effect is keyed on state, each new state cancels a pending run, so focus is
        // requested only once the state has stayed Success for the whole delay.
        if (state is HomeUiState.Success) {
            delay(200) // فرصت برای ترکیب (Composition) ردیف‌ها
            try {
                // requestFocus throws when no composed node has this requester attached yet; the
                // exception is dropped, so the screen stays up without initial focus instead of
                // crashing.
                firstRowFocusRequester.requestFocus()
            } catch (_: Exception) {
            }
        }
    }

    // The 48 dp horizontal and 24 dp vertical padding applies to all three states, so the spinner
    // and error panel are centred within the padded area, not the full screen.
    Box(
        modifier = Modifier
            .fillMaxSize()
            .background(BgDeep)
            .padding(horizontal = 48.dp, vertical = 24.dp),
        contentAlignment = Alignment.TopStart
    ) {
        // Binding state to s lets the Success branch read catalog through a smart cast, which a
        // delegated property cannot provide.
        when (val s = state) {

            is HomeUiState.Loading -> {
                Box(modifier = Modifier.fillMaxSize(), contentAlignment = Alignment.Center) {
                    Column(horizontalAlignment = Alignment.CenterHorizontally) {
                        CircularProgressIndicator(color = AccentBlue)
                        Spacer(Modifier.height(16.dp))
                        Text("در حال بارگذاری کاتالوگ DalreRen...", color = TextMuted)
                    }
                }
            }

            is HomeUiState.Error -> {
                Box(modifier = Modifier.fillMaxSize(), contentAlignment = Alignment.Center) {
                    Column(horizontalAlignment = Alignment.CenterHorizontally) {
                        Text(
                            text = "خطا در برقراری ارتباط با سایت DalreRen",
                            color = Color(0xFFEF4444),
                            fontSize = 18.sp,
                            fontWeight = FontWeight.Bold
                        )
                        Spacer(Modifier.height(8.dp))
                        Text(text = "لطفاً اتصال اینترنت خود را بررسی نمایید.", color = TextMuted)
                        Spacer(Modifier.height(16.dp))
                        // Retry only calls loadCatalog; whatever state follows arrives through
                        // uiState and replaces this panel.
                        Button(onClick = { model.loadCatalog() }) {
                            Text("تلاش مجدد", color = Color.White)
                        }
                    }
                }
            }

            is HomeUiState.Success -> {
                val catalog = s.catalog

                // ══════════════════════════════════════════════════════
                // LazyColumn — ↕ اسکرول عمودی بین ردیف‌ها
                // Arrangement.spacedBy(28dp) — فاصله عمودی بین ردیف‌ها (↕)
                // ══════════════════════════════════════════════════════
                LazyColumn(
                    modifier = Modifier.fillMaxSize(),
                    contentPadding = PaddingValues(bottom = 60.dp),
                    verticalArrangement = Arrangement.spacedBy(28.dp) // ↕ فاصله بین ردیف‌ها
                ) {

                    // ──────────────────────────────────────────────────
                    // 📌 [۱] بنر اصلی (Hero Banner) — بالای صفحه
                    // ──────────────────────────────────────────────────
                    item {
                        // The banner is always the first item and receives the model itself rather
                        // than the catalog, together with the search and settings callbacks.
                        heroBanner(
                            model = model,
                            onNavigateToSearch = onNavigateToSearch,
                            onNavigateToSettings = onNavigateToSettings
                        )
                    }

                    // ──────────────────────────────────────────────────
                    // 👁️ [۲] ادامه تماشا (Continue Watching)
                    // ↕ فقط در صورتی نمایش داده می‌شود که فهرست علاقه‌مندی‌ها خالی نباشد
                    // ──────────────────────────────────────────────────
                    if (favorites.isNotEmpty()) {
                        // Added only for a non-empty favorites list, so the index of every later
                        // item shifts by one depending on whether this row is present.
                        item {
                            continueWatchingRow(
                                onNavigateToDetail = onNavigateToDetail,
                                firstRowFocusRequester = firstRowFocusRequester,
                                favorites = favorites
                            )
                        }
                    }

                    // ──────────────────────────────────────────────────
                    // 🔥 [۳] ردیف ترند‌ها (Trending)
                    // ──────────────────────────────────────────────────
                    item {
                        // Trending gets the same firstRowFocusRequester as the continue-watching
                        // row, so with empty favorites it is the only row holding the initial
                        // focus target.
                        trendingRow(
                            catalog = catalog,
                            onNavigateToDetail = onNavigateToDetail,
                            firstRowFocusRequester = firstRowFocusRequester,
                            onNavigateToCategory = onNavigateToCategory,
                            favorites = favorites
                        )
                    }

                    // ──────────────────────────────────────────────────
                    // 🎬 [۴] ردیف‌های دسته‌بندی
                    // ──────────────────────────────────────────────────
                    item {
                        // The category and top-rated rows get neither a focus requester nor
                        // favorites, only the catalog and navigation callbacks.
                        categoryRow(catalog, onNavigateToDetail, onNavigateToCategory)
                    }

                    // ──────────────────────────────────────────────────
                    // ⭐ [۵] پربازدیدها (Top Rated)
                    // ──────────────────────────────────────────────────
                    item {
                        topRatedRow(catalog, onNavigateToDetail)
                    }

                    // ──────────────────────────────────────────────────
                    // 🎭 [۶] ژانرها — فقط در صورت وجود ژانر
                    // ──────────────────────────────────────────────────
                    if (catalog.genres.isNotEmpty()) {
                        // An empty genre list skips this section entirely, so the footer then
                        // follows the top-rated row directly.
                        item {
                            genreRow(catalog, onNavigateToCategory)
                        }
                    }

                    // ──────────────────────────────────────────────────
                    // 📋 [۷] فوتر (Footer) — نسخه برنامه
                    // ──────────────────────────────────────────────────
                    item {
                        // The footer shows the versionName resolved once above, so scrolling back
                        // to it never queries the package manager again.
                        footer(versionName)
                    }
                }
            }
        }
    }
}

// ══════════════════════════════════════════════════════════════════════════
// کامپوننت عمومی ردیف کارت — قابل استفاده مجدد
// ردیف خالی نمایش داده نمی‌شود
// ══════════════════════════════════════════════════════════════════════════
@Composable
fun CatalogRow(
    title: String,
    items: List<MediaCard>,
    onItemClick: (MediaCard) -> Unit,
    modifier: Modifier = Modifier,
    requester: FocusRequester? = null,
    onSeeAll: (() -> Unit)? = null
) {
    // Returning before any layout means an empty list produces neither the title nor the row, and
    // the caller's modifier is never applied.
    if (items.isEmpty()) return

    // The caller's modifier comes first and fillMaxWidth is appended after it. The title then
    // leaves 12 dp below itself before the cards start.
    Column(
        modifier = modifier.fillMaxWidth(),
        horizontalAlignment = Alignment.Start
    ) {
        // عنوان ردیف
        Text(
            text = title,
            modifier = Modifier.padding(bottom = 12.dp),
            color = TextPrimary,
            fontSize = 20.sp,
            fontWeight = FontWeight.Bold
        )

        // TvLazyRow — اسکرول افقی بین کارت‌ها با D-Pad
        TvLazyRow(
            modifier = Modifier.fillMaxWidth(),
        ) {
            // Each entry receives the whole list, the optional requester, the click handler and
            // its position rather than only its card, leaving per-position decisions to
            // CatalogRowItem.
            itemsIndexed(items) { index, card ->
                CatalogRowItem(items, requester, onItemClick, index)
            }

            // نمایش کارت "همه" در انتهای ردیف در صورت تعریف شدن
            if (onSeeAll != null) {
                // Appended after the last card only when a callback is given, so three cards yield
                // four entries. It receives the title and full list alongside the callback.
                item {
                    CatalogRowSeeAllItem(title, items, onSeeAll)
                }
            }
        }
    }
}
