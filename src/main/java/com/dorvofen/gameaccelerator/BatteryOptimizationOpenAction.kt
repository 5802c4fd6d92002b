package com.dorvofen.gameaccelerator

import android.content.Context

import androidx.compose.runtime.MutableState

// Opens the system settings, then refreshes the cached exemption state.
internal fun BatteryOptimizationOpenAction(
    context: Context,
    ignoringBatteryOptimizations: MutableState<Boolean>
): () -> Unit = {
    openBatteryOptimizationSettings(context)
    ignoringBatteryOptimizations.value = isIgnoringBatteryOptimizations(context)
}
