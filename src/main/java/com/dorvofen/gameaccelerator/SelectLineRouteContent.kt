/*
 * Renders the line-selection page inside PageScaffold and turns a tap on a line into a saved
 * selection. It reads shared Compose state (lineGroups, selectedLine, accountLoading and
 * proxyStatus) to build the list. It writes selectedLine, the store and statusMessage in response
 * to taps. The scaffold's refresh button and the list's refresh button each get a
 * RefreshAccountAction built from the same shared state, so either one triggers the same refresh.
 */
package com.dorvofen.gameaccelerator

import android.content.Context

import androidx.compose.animation.AnimatedContentScope
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.snapshots.SnapshotStateList
import androidx.navigation.NavBackStackEntry
import androidx.navigation.NavHostController

import com.dorvofen.gameaccelerator.data.SessionStore
import com.dorvofen.gameaccelerator.data.WebsiteApi
import com.dorvofen.gameaccelerator.model.LineGroup
import com.dorvofen.gameaccelerator.model.LineGroupOrders
import com.dorvofen.gameaccelerator.model.OrderInfo
import com.dorvofen.gameaccelerator.model.ProxyStatus
import com.dorvofen.gameaccelerator.model.Session
import com.dorvofen.gameaccelerator.model.Socks5Line
import com.dorvofen.gameaccelerator.model.UserDashboardStats
import com.dorvofen.gameaccelerator.model.UserProfile

import kotlinx.coroutines.CoroutineScope

/**
 * Holds references to shared state objects, so writes made here are seen by every other holder of
 * the same objects.
 */
internal class SelectLineRouteContent(
    private val nav: NavHostController,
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
    private val dashboardStats: MutableState<UserDashboardStats>,
    private val proxyStatus: MutableState<ProxyStatus>,
    private val context: Context
) {
    @Composable
    operator fun invoke(
        animatedScope: AnimatedContentScope,
        entry: NavBackStackEntry
    ) {
        PageScaffold(
            title = "选择线路",
            onBack = NavigateBackAction(nav),
            onRefresh = RefreshAccountAction(scope, session, api, accountLoading, user, lineGroups, orders, selectedLine, store, statusMessage, dashboardStats)
        ) {
            // Builds one entry for each LineGroup, in enum declaration order. A group absent from
            // lineGroups is shown with an empty list, and if several entries share a group only
            // the first is used. For example, if lineGroups holds only the second group, the first
            // group shows empty and the second shows its orders.
            LineListScreen(
                groups = LineGroup.values().map { group -> lineGroups.firstOrNull { it.group == group } ?: LineGroupOrders(group, emptyList()) },
                selectedLineId = selectedLine.value?.selectionKey,
                loading = accountLoading.value,
                actionsDisabled = proxyStatus.value == ProxyStatus.Connected || proxyStatus.value == ProxyStatus.Connecting,
                onSelectLine = { line ->
                    // Switching lines is only allowed while the proxy is not active
                    if (proxyStatus.value != ProxyStatus.Connected && proxyStatus.value != ProxyStatus.Connecting) {
                        // The check reads proxyStatus at tap time, so a status that changed after
                        // the list was composed still blocks the switch.
                        selectedLine.value = line
                        // Saving right after the state update keeps the stored line equal to the
                        // in-memory selection.
                        store.saveSelectedLine(line)
                        // The page is left only after a successful switch.
                        nav.popBackStack()
                    } else {
                        // A blocked tap stays on this page and leaves selectedLine and the store
                        // unchanged.
                        statusMessage.value = "请先断开连接后再切换线路"
                    }
                },
                onRefresh = RefreshAccountAction(scope, session, api, accountLoading, user, lineGroups, orders, selectedLine, store, statusMessage, dashboardStats),
                onOpenSellerLink = { url -> openExternalBrowser(context, statusMessage, url) }
            )
        }
    }

}
