/*
 * Adapts a (downloaded, total) byte-count callback into Compose state: each call replaces the held
 * UpdateDownloadProgress with both counts.
 */
package com.dorvofen.gameaccelerator

import androidx.compose.runtime.MutableState

internal class DownloadProgressCallback(
    private val updateProgressState: MutableState<UpdateDownloadProgress>,
) : Function2<Long, Long, Unit> {
    override fun invoke(downloadedBytes: Long, totalBytes: Long) {
        updateProgressState.value = UpdateDownloadProgress(
            downloadedBytes,
            totalBytes,
        )
    }
}
