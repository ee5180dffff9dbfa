package com.dalreren.tv.data.local

import android.content.Context
import android.content.SharedPreferences

import com.dalreren.tv.data.model.StreamItem

import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.asStateFlow

import kotlin.math.abs

object SettingsManager {
    private const val PREFS_NAME = "dalreren_settings_prefs"
    private const val KEY_DEFAULT_QUALITY = "key_default_quality"

    const val QUALITY_480 = 480
    const val QUALITY_720 = 720
    const val QUALITY_1080 = 1080

    private var prefs: SharedPreferences? = null

    /**
     * Stays 720 until init loads the stored value.
     */
    private val _defaultQuality = MutableStateFlow(QUALITY_720)
    val defaultQuality: StateFlow<Int> = _defaultQuality.asStateFlow()

    fun init(context: Context) {
        prefs = context.applicationContext.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE)
        val savedQuality = prefs?.getInt(KEY_DEFAULT_QUALITY, QUALITY_720) ?: QUALITY_720
        _defaultQuality.value = savedQuality
    }

    /**
     * Any integer is accepted and stored, not only the QUALITY_ constants.
     */
    fun setDefaultQuality(quality: Int) {
        _defaultQuality.value = quality
        prefs?.edit()?.putInt(KEY_DEFAULT_QUALITY, quality)?.apply()
    }

    fun getDefaultQuality(): Int {
        return _defaultQuality.value
    }

    /**
     * Helper to select the stream item from a list that best matches the user's default quality.
     * If the exact quality is not available, it falls back to the closest available stream.
     */
    fun selectClosestStream(streams: List<StreamItem>, targetQuality: Int = getDefaultQuality()): StreamItem {
        // Callers must check for an empty list, because this throws instead of returning null.
        if (streams.isEmpty()) {
            throw IllegalArgumentException("Streams list cannot be empty")
        }

        // Try to find an exact match for the target quality
        val exactMatch = streams.find { it.quality == targetQuality }
        if (exactMatch != null) {
            return exactMatch
        }

        // Otherwise pick the stream whose quality is closest to the target
        val closestMatch = streams.minByOrNull { abs((it.quality ?: 0) - targetQuality) }
        // The list is non-empty here, so closestMatch is never null.
        return closestMatch ?: streams.first()
    }
}
