/*
 * Shows one listing as a grid of cards under a header with a back button, the title and paging
 * controls. It collects CategoryViewModel's uiState and draws a spinner, an error with retry, or
 * the grid. Loading starts from a LaunchedEffect keyed on url. The previous, next and retry
 * buttons hand their work back to the view model. A card's click passes its type and url up
 * through onNavigateToDetail.
 */
package com.dalreren.tv.ui.screens.category

import androidx.activity.compose.BackHandler
import androidx.compose.foundation.background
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
import androidx.compose.foundation.lazy.grid.GridCells
import androidx.compose.foundation.lazy.grid.LazyVerticalGrid
import androidx.compose.foundation.lazy.grid.items
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material3.CircularProgressIndicator
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.collectAsState
import androidx.compose.runtime.getValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import androidx.lifecycle.viewmodel.compose.viewModel
import androidx.tv.material3.Button
import androidx.tv.material3.ButtonDefaults
import androidx.tv.material3.Text
import com.dalreren.tv.ui.components.MediaCardItem
import com.dalreren.tv.ui.theme.accentBlue
import com.dalreren.tv.ui.theme.bgDeep
import com.dalreren.tv.ui.theme.textMuted
import com.dalreren.tv.ui.theme.textPrimary

/**
 * One category or genre listing of the site, a page at a time.
 */
@Composable
fun CategoryScreen(
    title: String,
    url: String,
    onNavigateToDetail: (String, String) -> Unit,
    onNavigateBack: () -> Unit,
    viewModel: CategoryViewModel = viewModel()
) {
    // Delegated with by, so each new state recomposes this screen; reading it for smart casts
    // needs a local copy, as in the header.
    val uiState by viewModel.uiState.collectAsState()

    // System Back does the same as the on-screen back button.
    BackHandler { onNavigateBack() }

    // Loads page 1 again whenever url changes; paging goes through the view model.
    LaunchedEffect(url) {
        viewModel.loadCategory(url)
    }

    // Shared by the three header buttons: white at 0x33 alpha, about 20% opaque, turning
    // accentBlue on focus.
    val buttonColors = ButtonDefaults.colors(containerColor = Color(0x33FFFFFF), focusedContainerColor = accentBlue)
    val buttonShape = ButtonDefaults.shape(RoundedCornerShape(8.dp))

    Column(
        modifier = Modifier
            .fillMaxSize()
            .background(bgDeep)
            .padding(horizontal = 48.dp, vertical = 24.dp)
    ) {
        Row(
            modifier = Modifier.fillMaxWidth(),
            verticalAlignment = Alignment.CenterVertically,
            horizontalArrangement = Arrangement.spacedBy(14.dp)
        ) {
            Button(onClick = onNavigateBack, colors = buttonColors, shape = buttonShape) {
                Text("← بازگشت", color = Color.White)
            }
            // weight(1f) lets the title take all the width the buttons leave, which pushes the
            // paging controls to the row's end.
            Text(
                text = title,
                color = textPrimary,
                fontSize = 24.sp,
                fontWeight = FontWeight.Bold,
                modifier = Modifier.weight(1f)
            )
            // Copied to a local val because Kotlin can't smart-cast a delegated property; the is
            // check below then gives access to currentPage and hasNextPage.
            val state = uiState
            // Paging controls exist only in Success, so while loading or on error the header holds
            // just the back button and the title.
            if (state is CategoryUiState.Success) {
                // On page 1 there is no previous button; on page 3 the previous button shows, and
                // the next button also shows if hasNextPage is true.
                if (state.currentPage > 1) {
                    Button(onClick = { viewModel.prevPage() }, colors = buttonColors, shape = buttonShape) {
                        Text("→ صفحه قبل", color = Color.White)
                    }
                }
                Text("صفحه ${state.currentPage}", color = textMuted, fontSize = 14.sp)
                if (state.hasNextPage) {
                    Button(onClick = { viewModel.nextPage() }, colors = buttonColors, shape = buttonShape) {
                        Text("صفحه بعد ←", color = Color.White)
                    }
                }
            }
        }

        Spacer(Modifier.height(20.dp))

        // Binding the subject to a val lets each branch read that state's own fields.
        when (val state = uiState) {
            is CategoryUiState.Loading -> {
                Box(Modifier.fillMaxSize(), contentAlignment = Alignment.Center) {
                    CircularProgressIndicator(color = accentBlue)
                }
            }
            is CategoryUiState.Error -> {
                Box(Modifier.fillMaxSize(), contentAlignment = Alignment.Center) {
                    Column(horizontalAlignment = Alignment.CenterHorizontally) {
                        Text(state.message, color = Color(0xFFEF4444), fontSize = 18.sp)
                        Spacer(Modifier.height(12.dp))
                        // Retry calls reload and uses the default button colors, unlike the header
                        // buttons.
                        Button(onClick = { viewModel.reload() }) {
                            Text("تلاش مجدد")
                        }
                    }
                }
            }
            is CategoryUiState.Success -> {
                // Cards are 160dp wide plus their 16dp end padding, so each cell is 176dp.
                LazyVerticalGrid(
                    columns = GridCells.Adaptive(176.dp),
                    modifier = Modifier.fillMaxSize(),
                    contentPadding = PaddingValues(bottom = 32.dp)
                ) {
                    // Each click sends the card's own type and url; for example, an episode card
                    // sends episodes and its page url.
                    items(state.items) { card ->
                        MediaCardItem(
                            item = card,
                            onClick = { onNavigateToDetail(card.type, card.url) }
                        )
                    }
                }
            }
        }
    }
}
