/*
 * Packages an account refresh as a no-argument callback. It holds the API, session store,
 * coroutine scope and every state holder that refreshAccountData takes, and forwards them on each
 * call. Its body is the same as MainShellAccelerateLambda, so the two stay interchangeable only
 * while both keep the same argument list.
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

internal class RefreshDashboardAction(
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
    override fun invoke() {
        // Each invocation starts a fresh refresh with the current contents of the held state
        // objects, not copies taken at construction.
        refreshAccountData(
            scope, session, api, accountLoading, user, lineGroups, orders,
            selectedLine, store, statusMessage, dashboardStats
        )
    }
}
