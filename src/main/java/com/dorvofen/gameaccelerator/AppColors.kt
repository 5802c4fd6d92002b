/*
 * Holds the app's fixed palette as Compose colors, each with full alpha; status colors come in
 * pairs of a strong tone and a pale background (Success/SuccessBg, Warning/WarningBg,
 * Danger/DangerBg).
 */
package com.dorvofen.gameaccelerator

import androidx.compose.ui.graphics.Color

internal object AppColors {
    val Primary = Color(0xFF2563EB)
    val PrimarySoft = Color(0xFFEAF2FF)
    val Assist = Color(0xFF38BDF8)
    val Info = Color(0xFF1D4ED8)
    val Background = Color(0xFFF4F8FF)
    val Surface = Color.White
    val SurfaceSoft = Color(0xFFF7FAFC)
    val Line = Color(0xFFE4EAF2)
    val Text = Color(0xFF111827)
    val Muted = Color(0xFF5F6673)
    val Weak = Color(0xFF8B95A5)
    val Success = Color(0xFF2563EB)
    val SuccessBg = Color(0xFFEFF6FF)
    val Warning = Color(0xFFF59E0B)
    val WarningBg = Color(0xFFFFF7E6)
    val Danger = Color(0xFFDC4C4C)
    val DangerBg = Color(0xFFFFF1F1)
}
