/*
 * Wraps the update check as a no-argument callback: each call to invoke runs checkForUpdate on the
 * held scope with the stored states, API and store, always passing showResultMessage as false.
 */
package com.dorvofen.gameaccelerator

import androidx.compose.runtime.MutableState

import com.dorvofen.gameaccelerator.data.SessionStore
import com.dorvofen.gameaccelerator.data.UpdateApi
import com.dorvofen.gameaccelerator.model.AppUpdateInfo

import kotlinx.coroutines.CoroutineScope

internal class CheckForUpdateAction(
    private val scope: CoroutineScope,
    private val updateCheckingState: MutableState<Boolean>,
    private val updateProgressState: MutableState<UpdateDownloadProgress>,
    private val updateApi: UpdateApi,
    private val store: SessionStore,
    private val updateMessageState: MutableState<String>,
    private val updateInfoState: MutableState<AppUpdateInfo?>
) : () -> Unit {
    override fun invoke() {
        // The states go in as MutableState holders rather than their current values, so
        // checkForUpdate can write results back into the same state the UI reads.
        scope.checkForUpdate(
            updateCheckingState = updateCheckingState,
            updateProgressState = updateProgressState,
            updateApi = updateApi,
            store = store,
            updateMessageState = updateMessageState,
            updateInfoState = updateInfoState,
            showResultMessage = false
        )
    }
}
