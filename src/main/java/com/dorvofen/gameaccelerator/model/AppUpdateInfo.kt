/*
 * Carries the result of an app update check. Every field except hasUpdate has an empty or zero
 * default, so a result that reports no update needs only hasUpdate.
 */
package com.dorvofen.gameaccelerator.model

data class AppUpdateInfo(
    val hasUpdate: Boolean,
    val packageName: String = "",
    val versionCode: Int = 0,
    val versionName: String = "",
    val fileName: String = "",
    val downloadUrl: String = "",
    val sha256: String = "",
    val size: Long = 0L,
    val releaseNotes: String = "",
    val mandatory: Boolean = false,
    val publishedAt: String = ""
)
