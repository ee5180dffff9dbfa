package com.dalreren.tv.ui.theme

import androidx.compose.ui.graphics.Color

// The first eight match res/values/colors.xml (R.color) under the same names.
val bgDeep = Color(0xFF0B0F19)
val bgSurface = Color(0xFF111827)
val bgCard = Color(0xFF1A2233)
val accentAmber = Color(0xFFF59E0B)
val accentCyan = Color(0xFF22D3EE)
val accentBlue = Color(0xFF0284C7)
val textPrimary = Color(0xFFF1F5F9)
val textSecondary = Color(0xFFCBD5E1)

val textMuted = Color(0xFF94A3B8)
val focusBorder = Color(0xFFFACC15)
val gold = Color(0xFFFFC53D)
