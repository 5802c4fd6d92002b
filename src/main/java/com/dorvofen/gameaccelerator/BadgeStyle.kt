/*
 * Enumerates five badge variants, the first four named like AppColors entries.
 */
package com.dorvofen.gameaccelerator

internal enum class BadgeStyle {
    Primary,
    Success,
    Warning,
    Danger,
    Neutral,
}
