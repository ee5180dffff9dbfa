/*
 * Keeps the favorites list in a StateFlow for observers and mirrors it to SharedPreferences as one
 * JSON string. init must run first: it opens the preferences and loads the stored list. Each
 * change copies the current list, edits the copy and saves it, which republishes the flow and
 * persists it.
 */
package com.dalreren.tv.data.local

import android.content.Context
import android.content.SharedPreferences

import com.dalreren.tv.data.model.MediaCard
import com.google.gson.Gson
import com.google.gson.reflect.TypeToken

import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.asStateFlow

object FavoritesManager {
    private const val PREFS_NAME = "dalreren_favorites_prefs"
    private const val KEY_FAVORITES = "key_favorites_list"
    private val gson = Gson()
    private var prefs: SharedPreferences? = null

    private val _favorites = MutableStateFlow<List<MediaCard>>(emptyList())
    val favorites: StateFlow<List<MediaCard>> = _favorites.asStateFlow()

    fun init(context: Context) {
        prefs = context.applicationContext.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE)
        loadFavorites()
    }

    private fun loadFavorites() {
        val p = prefs ?: return
        val json = p.getString(KEY_FAVORITES, null)
        // A missing, empty or unparseable stored value all load as an empty list.
        if (!json.isNullOrEmpty()) {
            try {
                val type = object : TypeToken<List<MediaCard>>() {}.type
                val list: List<MediaCard> = gson.fromJson(json, type) ?: emptyList()
                _favorites.value = list
            } catch (e: Exception) {
                _favorites.value = emptyList()
            }
        } else {
            _favorites.value = emptyList()
        }
    }

    private fun saveFavorites(list: List<MediaCard>) {
        // Before init this returns without touching the flow, so add and remove have no visible
        // effect.
        val p = prefs ?: return
        _favorites.value = list
        try {
            val json = gson.toJson(list)
            p.edit().putString(KEY_FAVORITES, json).apply()
        } catch (e: Exception) {
        }
    }

    fun isFavorite(id: Long): Boolean {
        return _favorites.value.any { it.id == id }
    }

    fun addFavorite(card: MediaCard) {
        val current = _favorites.value.toMutableList()
        // Duplicates are detected by id only, and a new card goes to the front, so the list runs
        // newest first.
        if (current.none { it.id == card.id }) {
            current.add(0, card) // Add to the beginning of the list
            saveFavorites(current)
        }
    }

    fun removeFavorite(id: Long) {
        val current = _favorites.value.toMutableList()
        if (current.removeAll { it.id == id }) {
            saveFavorites(current)
        }
    }

    /**
     * Returns the new state: a card whose id is already stored is removed and gives false,
     * otherwise it is added and gives true.
     */
    fun toggleFavorite(card: MediaCard): Boolean {
        return if (isFavorite(card.id)) {
            removeFavorite(card.id)
            false
        } else {
            addFavorite(card)
            true
        }
    }
}
