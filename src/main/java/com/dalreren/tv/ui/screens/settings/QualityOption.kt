package com.dalreren.tv.ui.screens.settings

/**
 * One choice of the default-quality list: the stored quality and the words its row shows.
 */
internal data class QualityOption(
    val quality: Int,
    val title: String,
    val description: String
)
