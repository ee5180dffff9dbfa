/*
 * Renders a TV search screen: a header row with back, text-field, clear and jump-to-results
 * controls, above an area that shows the idle, loading, error, empty or result state from
 * SearchViewModel.uiState. Each edit is forwarded to the view model, and Enter or D-pad center
 * either moves focus into the results or asks for an immediate search. Results become MediaCard
 * values typed by URL path and are laid out five per row in a LazyColumn. The query text and a
 * flag saying whether focus is in the results are shared state: the header controls clear the
 * flag, and the back handler reads it to choose between refocusing the field and leaving. Focus
 * moves go through two FocusRequesters, and each request sits in try/catch because requestFocus
 * throws when its requester is not attached to a composed node.
 */
package com.dalreren.tv.ui.screens.search

import android.view.KeyEvent
import androidx.activity.compose.BackHandler
import androidx.compose.foundation.background
import androidx.compose.foundation.border
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.PaddingValues
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.lazy.LazyColumn
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.foundation.text.BasicTextField
import androidx.compose.foundation.text.KeyboardActions
import androidx.compose.foundation.text.KeyboardOptions
import androidx.compose.material3.CircularProgressIndicator
import androidx.compose.runtime.Composable
import androidx.compose.runtime.collectAsState
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.setValue
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.focus.FocusRequester
import androidx.compose.ui.focus.focusRequester
import androidx.compose.ui.focus.onFocusChanged
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.graphics.SolidColor
import androidx.compose.ui.input.key.onPreviewKeyEvent
import androidx.compose.ui.platform.LocalSoftwareKeyboardController
import androidx.compose.ui.text.TextStyle
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.input.ImeAction
import androidx.compose.ui.text.input.KeyboardType
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import androidx.lifecycle.viewmodel.compose.viewModel
import androidx.tv.material3.Button
import androidx.tv.material3.ButtonDefaults
import androidx.tv.material3.Text
import com.dalreren.tv.data.model.MediaCard
import com.dalreren.tv.ui.theme.accentBlue
import com.dalreren.tv.ui.theme.bgDeep
import com.dalreren.tv.ui.theme.focusBorder
import com.dalreren.tv.ui.theme.textMuted
import com.dalreren.tv.ui.theme.textPrimary
import com.dalreren.tv.ui.theme.textSecondary
import kotlinx.coroutines.delay

/**
 * onNavigateToDetail receives the card type string ("movies", "tvshows" or "episodes") and the
 * item URL. onNavigateBack is called for the back button and for a remote back press made outside
 * the results.
 */
@Composable
fun SearchScreen(
    onNavigateToDetail: (type: String, url: String) -> Unit,
    onNavigateBack: () -> Unit,
    viewModel: SearchViewModel = viewModel()
) {
    // The MutableState object is kept as well as the delegated var, so that
    // SearchKeyboardActionLambda can read and write the same query that the text field shows.
    val queryState = remember { mutableStateOf("") }
    var query by queryState
    var isSearchFocused by remember { mutableStateOf(false) }
    
    // آیا تمرکز روی کارت‌های نتایج است
    val contentFocusedState = remember { mutableStateOf(false) }
    // The header controls only ever clear this flag. The holder is also passed to the results row
    // content and to the keyboard action, which are the only other places that can write it.
    var isContentFocused by contentFocusedState

    val searchFieldFocusRequester = remember { FocusRequester() }
    val firstResultFocusRequester = remember { FocusRequester() }
    
    val keyboardController = LocalSoftwareKeyboardController.current
    // Each new state emitted by the view model recomposes the screen, so the header buttons and
    // the content area always reflect the latest search state.
    val uiState by viewModel.uiState.collectAsState()

    // 🚀 مدیریت هوشمند دکمه بک ریموت کنترل:
    BackHandler {
        // When focus is in the results, back returns focus to the search field. If that request
        // throws, the screen is left instead, so the key is never swallowed.
        if (isContentFocused) {
            // اگر تمرکز روی کارتهای فیلم باشد، برگشت بک برای دریافت بلافاصله به کادر جستجو توجیه میشود
            try { searchFieldFocusRequester.requestFocus() } catch (_: Exception) { onNavigateBack() }
        } else {
            // در هر حالت دیگر، خروج کامل از صفحه جستجو صادر میشود
            onNavigateBack()
        }
    }

    LaunchedEffect(Unit) {
        // The focus request waits 150 ms. If the field is still not attached after that, the
        // exception is swallowed and the screen opens with no focus in the field.
        delay(150)
        try { searchFieldFocusRequester.requestFocus() } catch (_: Exception) {}
    }

    // The header row, a 20 dp spacer and one state-dependent content area are stacked vertically
    // and fill the screen.
    Column(
        modifier = Modifier
            .fillMaxSize()
            .background(bgDeep)
            .padding(horizontal = 48.dp, vertical = 24.dp)
    ) {
        // ── Search Header Navigation Bar ──
        Row(
            modifier = Modifier.fillMaxWidth(),
            verticalAlignment = Alignment.CenterVertically,
            horizontalArrangement = Arrangement.spacedBy(14.dp)
        ) {
            Button(
                onClick = onNavigateBack,
                modifier = Modifier.onFocusChanged { if (it.isFocused) isContentFocused = false },
                shape = ButtonDefaults.shape(RoundedCornerShape(8.dp)),
                colors = ButtonDefaults.colors(
                    containerColor = Color(0x33FFFFFF),
                    focusedContainerColor = accentBlue
                )
            ) { Text("بازگشت", color = Color.White) }

            // The border changes to focusBorder only while the text field reports focus, which
            // makes the field visibly selected on a remote-driven UI.
            Box(
                modifier = Modifier
                    .weight(1f)
                    .background(Color(0xFF141923), RoundedCornerShape(12.dp))
                    .border(2.dp, if (isSearchFocused) focusBorder else Color(0x33FFFFFF), RoundedCornerShape(12.dp))
                    .padding(horizontal = 16.dp, vertical = 10.dp)
            ) {
                Row(modifier = Modifier.fillMaxWidth(), verticalAlignment = Alignment.CenterVertically) {
                    Text("🔍 ", fontSize = 16.sp)
                    Box(modifier = Modifier.weight(1f)) {
                        // The placeholder is drawn in the same Box beneath the field, so it
                        // disappears as soon as the first character is typed.
                        if (query.isEmpty()) {
                            Text("نام فیلم یا سریال را وارد کنید...", color = textMuted, fontSize = 15.sp)
                        }
                        // Each edit updates the local query and is passed to
                        // viewModel.onQueryChange. The Search IME action is handled by
                        // SearchKeyboardActionLambda, which receives the query and focus-flag
                        // holders.
                        BasicTextField(
                            value = query,
                            onValueChange = { q -> query = q; viewModel.onQueryChange(q) },
                            modifier = Modifier
                                .fillMaxWidth()
                                .focusRequester(searchFieldFocusRequester)
                                .onFocusChanged { 
                                    isSearchFocused = it.isFocused 
                                    if (it.isFocused) isContentFocused = false
                                }
                                .onPreviewKeyEvent { keyEvent ->
                                    val nativeEvent = keyEvent.nativeKeyEvent
                                    // Only key-down events are examined. Key-up events fall
                                    // through to the final false and get default handling.
                                    if (nativeEvent.action == KeyEvent.ACTION_DOWN) {
                                        when (nativeEvent.keyCode) {
                                            // D-pad down is consumed only when there are results.
                                            // In every other state it falls through, and Compose
                                            // moves focus normally.
                                            KeyEvent.KEYCODE_DPAD_DOWN -> {
                                                val state = uiState
                                                if (state is SearchUiState.Success && state.results.isNotEmpty()) {
                                                    keyboardController?.hide()
                                                    // Returns true when focus moved into the first
                                                    // result. If the requester throws, it returns false
                                                    // so the key event is not lost.
                                                    return@onPreviewKeyEvent try { firstResultFocusRequester.requestFocus(); true } catch (_: Exception) { false }
                                                }
                                            }
                                            // The keyboard is hidden first in every case. For
                                            // example, with query "abc" while the state is Loading
                                            // or Idle, this calls searchNow("abc") instead of
                                            // moving focus.
                                            KeyEvent.KEYCODE_DPAD_CENTER, KeyEvent.KEYCODE_ENTER -> {
                                                keyboardController?.hide()
                                                val state = uiState
                                                if (state is SearchUiState.Success && state.results.isNotEmpty()) {
                                                    return@onPreviewKeyEvent try { firstResultFocusRequester.requestFocus(); true } catch (_: Exception) { false }
                                                } else {
                                                    viewModel.searchNow(query)
                                                }
                                                // Enter and center are consumed even after
                                                // searchNow, so the field does not also act on the
                                                // same key press.
                                                return@onPreviewKeyEvent true
                                            }
                                        }
                                    }
                                    // Every other key, or any key-up, is left to default handling.
                                    false
                                },
                            textStyle = TextStyle(color = textPrimary, fontSize = 15.sp),
                            keyboardOptions = KeyboardOptions(keyboardType = KeyboardType.Text, imeAction = ImeAction.Search),
                            keyboardActions = KeyboardActions(onSearch = SearchKeyboardActionLambda(keyboardController, firstResultFocusRequester, viewModel, queryState, contentFocusedState)),
                            singleLine = true,
                            cursorBrush = SolidColor(accentBlue)
                        )
                    }
                }
            }

            // The clear button exists only while there is text. Once it clears the query it leaves
            // composition, so focus is explicitly sent back to the field rather than left on a
            // removed node.
            if (query.isNotEmpty()) {
                Button(
                    onClick = { 
                        query = ""
                        viewModel.clearSearch()
                        try { searchFieldFocusRequester.requestFocus() } catch (_: Exception) {}
                    },
                    modifier = Modifier.onFocusChanged { if (it.isFocused) isContentFocused = false },
                    shape = ButtonDefaults.shape(RoundedCornerShape(8.dp)),
                    colors = ButtonDefaults.colors(
                        containerColor = Color(0x28FFFFFF),
                        focusedContainerColor = Color(0xFFDC2626)
                    )
                ) { Text("پاکسازی", color = Color.White) }
            }

            // The results button appears only for a non-empty Success state, and its label carries
            // the count, for example "نتایج (12)".
            val state = uiState
            if (state is SearchUiState.Success && state.results.isNotEmpty()) {
                Button(
                    onClick = { 
                        keyboardController?.hide()
                        try { firstResultFocusRequester.requestFocus() } catch (_: Exception) {}
                    },
                    modifier = Modifier.onFocusChanged { if (it.isFocused) isContentFocused = false },
                    shape = ButtonDefaults.shape(RoundedCornerShape(8.dp)),
                    colors = ButtonDefaults.colors(
                        containerColor = Color(0x3338BDF8),
                        focusedContainerColor = accentBlue
                    )
                ) { Text("⬇ نتایج (${state.results.size})", color = Color.White, fontSize = 14.sp, fontWeight = FontWeight.Bold) }
            }
        }

        Spacer(Modifier.height(20.dp))

        // ── Content Layout Areas ──
        when (val state = uiState) {
            is SearchUiState.Idle -> {
                // Idle shows a typing prompt in place of results.
                Box(modifier = Modifier.fillMaxSize(), contentAlignment = Alignment.Center) {
                    Text("عبارت مورد نظر خود را برای جستجو تایپ کنید.", color = textSecondary, fontSize = 16.sp)
                }
            }
            is SearchUiState.Loading -> {
                // Loading shows a centered spinner with a caption.
                Box(modifier = Modifier.fillMaxSize(), contentAlignment = Alignment.Center) {
                    Column(horizontalAlignment = Alignment.CenterHorizontally) {
                        CircularProgressIndicator(color = accentBlue)
                        Spacer(Modifier.height(14.dp))
                        Text("در حال جستجو...", color = textMuted)
                    }
                }
            }
            is SearchUiState.Error -> {
                Box(modifier = Modifier.fillMaxSize(), contentAlignment = Alignment.Center) {
                    // Error shows the view model's message as-is in red.
                    Text(state.message, color = Color(0xFFEF4444), fontSize = 16.sp)
                }
            }
            is SearchUiState.Success -> {
                // A Success with zero items shows a "not found" message rather than an empty list.
                if (state.results.isEmpty()) {
                    Box(modifier = Modifier.fillMaxSize(), contentAlignment = Alignment.Center) {
                        Text("عنوانی با این نام پیدا نشد.", color = textSecondary, fontSize = 16.sp)
                    }
                } else {
                    // The mapping is remembered per results list, so it reruns only when a new
                    // list arrives. Episode is tested before show: "/tvshow/x/episode/1" maps to
                    // "episodes". "/tvshows/" is checked separately because it does not contain
                    // "/tvshow/". The image URL fills both of the last two MediaCard arguments.
                    val mediaCards = remember(state.results) {
                        state.results.map { item ->
                            // نوع محتوا از مسیر آدرس تشخیص داده میشود
                            val isTvShow = item.url.contains("/tvshow/") || item.url.contains("/tvshows/")
                            val isEpisode = item.url.contains("/episode/") || item.url.contains("/episodes/")
                            MediaCard(
                                item.id,
                                if (isEpisode) "episodes" else if (isTvShow) "tvshows" else "movies",
                                item.url,
                                item.title,
                                item.img,
                                item.img
                            )
                        }
                    }
                    // Cards are grouped five per row. For example, 12 cards give rows of 5, 5 and
                    // 2, so the last row may be shorter.
                    val mediaRows = remember(mediaCards) { mediaCards.chunked(5) }

                    LazyColumn(
                        modifier = Modifier.fillMaxSize(),
                        verticalArrangement = Arrangement.spacedBy(16.dp),
                        contentPadding = PaddingValues(bottom = 32.dp)
                    ) {
                        // The count header is the first LazyColumn item and is not keyed, so the
                        // list holds mediaRows.size + 1 items.
                        item { SearchResultsCountItem(mediaCards)(this) }
                        // The focus requests above succeed only if this row content attaches
                        // firstResultFocusRequester to a composed node. Otherwise they throw and
                        // are caught.
                        val rowContent = ResultItemContent(mediaRows, firstResultFocusRequester, onNavigateToDetail, contentFocusedState)
                        // Rows are keyed by their index alone (the row argument is ignored), so a
                        // key identifies a position, not a particular set of cards.
                        items(
                            count = mediaRows.size,
                            key = ResultItemKey({ index, _ -> index }, mediaRows),
                            contentType = ResultItemContentType(mediaRows)
                        ) { index -> rowContent(this, index) }
                    }
                }
            }
        }
    }
}
