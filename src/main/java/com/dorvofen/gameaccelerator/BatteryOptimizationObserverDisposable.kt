package com.dorvofen.gameaccelerator

import androidx.compose.runtime.DisposableEffectResult
import androidx.compose.runtime.DisposableEffectScope
import androidx.lifecycle.LifecycleEventObserver
import androidx.lifecycle.LifecycleOwner

// Detaches the lifecycle observer when the effect leaves the composition.
internal fun DisposableEffectScope.BatteryOptimizationObserverDisposable(
    lifecycleOwner: LifecycleOwner,
    observer: LifecycleEventObserver
): DisposableEffectResult = onDispose { lifecycleOwner.lifecycle.removeObserver(observer) }
