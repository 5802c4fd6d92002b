/*
 * Snapshot of an update download: amount received so far against the expected total.
 */
package com.dorvofen.gameaccelerator

internal data class UpdateDownloadProgress(
    val downloaded: Long,
    val total: Long,
)
