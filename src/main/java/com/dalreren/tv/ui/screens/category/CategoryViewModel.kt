/*
 * Loads one page of a category's cards from the repository and publishes the outcome as a
 * CategoryUiState flow. loadCategory records the URL and page, and nextPage, prevPage and reload
 * reuse them, so those three do nothing until loadCategory has run once.
 */
package com.dalreren.tv.ui.screens.category

import androidx.lifecycle.ViewModel
import androidx.lifecycle.viewModelScope

import com.dalreren.tv.data.repository.DalrerenRepository

import kotlinx.coroutines.Job
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.asStateFlow
import kotlinx.coroutines.launch

class CategoryViewModel(
    private val repository: DalrerenRepository = DalrerenRepository()
) : ViewModel() {

    private val _uiState = MutableStateFlow<CategoryUiState>(CategoryUiState.Loading)
    val uiState: StateFlow<CategoryUiState> = _uiState.asStateFlow()

    /**
     * An empty value means nothing has been loaded yet.
     */
    private var currentCategoryUrl: String = ""
    private var currentPage: Int = 1
    private var loadJob: Job? = null

    fun loadCategory(url: String, page: Int = 1) {
        currentCategoryUrl = url
        currentPage = page
        _uiState.value = CategoryUiState.Loading
        
        // A newer load replaces the one still running, so a late page can't overwrite it.
        loadJob?.cancel()
        loadJob = viewModelScope.launch {
            val result = repository.getCategoryPage(url, page)
            
            // An empty page after the first steps back one page, so an empty page 4 loads page 3,
            // and this repeats until a page has cards or page 1 is reached.
            result.onSuccess { items ->
                if (items.isNotEmpty()) {
                    // Twenty or more cards count as a full page: 20 cards give hasNextPage true,
                    // 12 give false.
                    _uiState.value = CategoryUiState.Success(
                        items = items,
                        currentPage = page,
                        hasNextPage = items.size >= 20
                    )
                } else if (page > 1) {
                    // Fallback back to previous pages if hitting end of category
                    loadCategory(url, page - 1)
                } else {
                    // Reached only when page 1 is empty, including after stepping back from empty
                    // later pages.
                    _uiState.value = CategoryUiState.Error("موردی در این دسته یافت نشد.")
                }
            }
            
            // The failed page number is kept, so reload asks for the same page again.
            result.onFailure { error ->
                _uiState.value = CategoryUiState.Error(error.localizedMessage ?: "خطا در دریافت لیست")
            }
        }
    }

    fun nextPage() {
        if (currentCategoryUrl.isNotEmpty()) {
            loadCategory(currentCategoryUrl, currentPage + 1)
        }
    }

    fun prevPage() {
        // Page numbers cannot drop below 1 through this call.
        if (currentCategoryUrl.isNotEmpty() && currentPage > 1) {
            loadCategory(currentCategoryUrl, currentPage - 1)
        }
    }

    fun reload() {
        if (currentCategoryUrl.isNotEmpty()) {
            loadCategory(currentCategoryUrl, currentPage)
        }
    }
}
