/*
 * Wraps a call to refreshAccountData in a no-argument function object, so screens can take it as a
 * plain refresh callback. The scope, API, store and every state holder are fixed at construction
 * and forwarded unchanged. Each invocation repeats the same call over the same shared state, so
 * several instances built from one set of holders all act on the same data.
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

internal class RefreshAccountAction(
    private val scope: CoroutineScope,
    private val session: MutableState<Session>,
    private val api: WebsiteApi,
    private val accountLoading: MutableState<Boolean>,
    private val user: MutableState<UserProfile?>,
    private val lineGroups: SnapshotStateList<LineGroupOrders>,
    private val orders: SnapshotStateList<OrderInfo>,
    private val selectedLine: MutableState<Socks5Line?>,
    private val store: SessionStore,
    private val statusMessage: MutableState<String>,
    private val dashboardStats: MutableState<UserDashboardStats>
) : () -> Unit {
    /**
     * Arguments are passed by name, so reordering refreshAccountData's parameters cannot silently
     * swap the two lists or the state holders.
     */
    override operator fun invoke() {
        refreshAccountData(
            scope = scope,
            session = session,
            api = api,
            accountLoading = accountLoading,
            user = user,
            lineGroups = lineGroups,
            orders = orders,
            selectedLine = selectedLine,
            store = store,
            statusMessage = statusMessage,
            dashboardStats = dashboardStats
        )
    }
}
