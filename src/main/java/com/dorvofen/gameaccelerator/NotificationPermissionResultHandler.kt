package com.dorvofen.gameaccelerator

internal object NotificationPermissionResultHandler : Function1<Boolean, Unit> {
    /**
     * The permission result is not acted on, whether granted or denied.
     */
    override fun invoke(granted: Boolean) {
        // The permission result is ignored.
    }
}
