/*
 * Runs one account reload per call, with every state holder passed in by the caller. The session
 * is read once, before launching. The three fetches then run one after another inside a single
 * coroutine, and each success writes straight into its Compose state. The second function is a
 * plain-argument form of the same call, for callers that hold a scope instead of running inside
 * one.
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
import kotlinx.coroutines.launch

/**
 * Reloads the account for the current session: user, dashboard stats, the four line groups and the
 * flat order list. The selected line is replaced by its fresh copy from the new orders, so changed
 * credentials or status reach the next connect. The first failure's message goes to statusMessage.
 */
internal fun CoroutineScope.refreshAccountData(
    session: MutableState<Session>,
    api: WebsiteApi,
    accountLoading: MutableState<Boolean>,
    user: MutableState<UserProfile?>,
    lineGroups: SnapshotStateList<LineGroupOrders>,
    orders: SnapshotStateList<OrderInfo>,
    selectedLine: MutableState<Socks5Line?>,
    store: SessionStore,
    statusMessage: MutableState<String>,
    dashboardStats: MutableState<UserDashboardStats>,
) {
    val current = session.value
    // Set before launching so the loading indicator appears immediately. It is cleared at the end
    // of the coroutine once all three results are in, whether they succeeded or failed.
    accountLoading.value = true
    launch {
        // The fetches run in sequence, not in parallel. Each returns a Result, so a failure in one
        // does not stop the next.
        val userResult = api.fetchUserInfo(current).onSuccess { user.value = it }
        val statsResult = api.fetchDashboardStats(current).onSuccess { dashboardStats.value = it }
        // Both lists are cleared and refilled only on success. A failed fetch leaves the previous
        // lines and orders on screen.
        val groupsResult = api.fetchLineGroups(current).onSuccess { groups ->
            lineGroups.clear()
            lineGroups.addAll(groups)
            orders.clear()
            // orders is every group's orders joined in group order. For example, groups with 2 and
            // 3 orders give 5 entries.
            orders.addAll(groups.flatMap { it.orders })
            val selectedKey = selectedLine.value?.selectionKey
            // Only the first order whose converted line has the same selection key replaces the
            // selection. If that line is gone from the new list, the old selection is kept, not
            // cleared.
            orders.map { it.toLine() }.firstOrNull { it.selectionKey == selectedKey }?.let { fresh ->
                selectedLine.value = fresh
                // Also persisted, so a restart loads the refreshed copy.
                store.saveSelectedLine(fresh)
            }
        }
        // Only the first failure is reported, checked in the order user, stats, groups. The
        // fallback text is used when the exception has no message. On full success statusMessage
        // is left unchanged.
        listOf(userResult, statsResult, groupsResult).firstNotNullOfOrNull { it.exceptionOrNull() }?.let {
            statusMessage.value = it.message ?: "账户数据刷新失败"
        }
        accountLoading.value = false
    }
}

/**
 * On the JVM the extension above compiles to a static method with the scope as its first
 * parameter, the same signature as this one. The JvmName keeps the two from clashing.
 */
@JvmName("refreshAccountDataIn")
internal fun refreshAccountData(
    scope: CoroutineScope,
    session: MutableState<Session>,
    api: WebsiteApi,
    accountLoading: MutableState<Boolean>,
    user: MutableState<UserProfile?>,
    lineGroups: SnapshotStateList<LineGroupOrders>,
    orders: SnapshotStateList<OrderInfo>,
    selectedLine: MutableState<Socks5Line?>,
    store: SessionStore,
    statusMessage: MutableState<String>,
    dashboardStats: MutableState<UserDashboardStats>,
) = scope.refreshAccountData(
    session, api, accountLoading, user, lineGroups, orders, selectedLine, store, statusMessage, dashboardStats
)
