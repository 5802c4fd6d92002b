/*
 * Adapts the shared account state holders into a no-argument callback that calls the
 * refreshAccountData extension on the given coroutine scope.
 */
package com.dorvofen.gameaccelerator

import androidx.compose.runtime.MutableState
import androidx.compose.runtime.snapshots.SnapshotStateList
import com.dorvofen.gameaccelerator.data.SessionStore
import com.dorvofen.gameaccelerator.data.WebsiteApi
import com.dorvofen.gameaccelerator.model.LineGroupOrders
import com.dorvofen.gameaccelerator.model.OrderInfo
import com.dorvofen.gameaccelerator.model.Session
import com.dorvofen.gameaccelerator.model.Socks5Line
import com.dorvofen.gameaccelerator.model.UserDashboardStats
import com.dorvofen.gameaccelerator.model.UserProfile
import kotlinx.coroutines.CoroutineScope

/**
 * Stores the MutableState and SnapshotStateList objects rather than their current values, so every
 * invocation hands refreshAccountData the live holders to write into.
 */
internal class RefreshAccountDataAction(
    private val scope: CoroutineScope,
    private val sessionState: MutableState<Session>,
    private val api: WebsiteApi,
    private val accountLoadingState: MutableState<Boolean>,
    private val userState: MutableState<UserProfile?>,
    private val lineGroups: SnapshotStateList<LineGroupOrders>,
    private val orders: SnapshotStateList<OrderInfo>,
    private val selectedLineState: MutableState<Socks5Line?>,
    private val store: SessionStore,
    private val statusMessageState: MutableState<String>,
    private val dashboardStatsState: MutableState<UserDashboardStats>,
) : () -> Unit {
    override fun invoke() {
        // Maps each holder to the parameter name refreshAccountData expects; for example,
        // sessionState becomes session and accountLoadingState becomes accountLoading.
        scope.refreshAccountData(
            session = sessionState,
            api = api,
            accountLoading = accountLoadingState,
            user = userState,
            lineGroups = lineGroups,
            orders = orders,
            selectedLine = selectedLineState,
            store = store,
            statusMessage = statusMessageState,
            dashboardStats = dashboardStatsState,
        )
    }
}
