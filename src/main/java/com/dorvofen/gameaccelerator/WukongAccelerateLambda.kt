/*
 * Binds the accelerate screen to shared state holders and services passed in from outside. invoke
 * reads the current value of each holder and passes it to AccelerateScreen, then wraps the same
 * holders into action objects for each user callback. No state is owned here, so whatever those
 * actions write is read back on the next recomposition. The same holders are also handed to the
 * main shell, so changes made on either side appear on both.
 */
package com.dorvofen.gameaccelerator

import android.content.Context
import android.content.Intent
import androidx.activity.compose.ManagedActivityResultLauncher
import androidx.activity.result.ActivityResult
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.snapshots.SnapshotStateList
import androidx.navigation.NavHostController
import com.dorvofen.gameaccelerator.data.SessionStore
import com.dorvofen.gameaccelerator.data.WebsiteApi
import com.dorvofen.gameaccelerator.model.ActualIpInfo
import com.dorvofen.gameaccelerator.model.LineGroupOrders
import com.dorvofen.gameaccelerator.model.OrderInfo
import com.dorvofen.gameaccelerator.model.ProxyStatus
import com.dorvofen.gameaccelerator.model.Session
import com.dorvofen.gameaccelerator.model.Socks5Line
import com.dorvofen.gameaccelerator.model.UserDashboardStats
import com.dorvofen.gameaccelerator.model.UserProfile
import kotlinx.coroutines.CoroutineScope

/**
 * Each constructor value is a reference to a holder, list, controller or service. Kotlin passes
 * these without copying, so the actions built in invoke write to the exact objects that invoke
 * reads from.
 */
internal class WukongAccelerateLambda(
    private val selectedLine: MutableState<Socks5Line?>,
    private val proxyStatus: MutableState<ProxyStatus>,
    private val statusMessage: MutableState<String>,
    private val accountLoading: MutableState<Boolean>,
    private val actualIpInfo: MutableState<ActualIpInfo?>,
    private val actualIpLoading: MutableState<Boolean>,
    private val actualIpFailed: MutableState<Boolean>,
    private val nav: NavHostController,
    private val context: Context,
    private val vpnPermissionLauncher: ManagedActivityResultLauncher<Intent, ActivityResult>,
    private val pendingLine: MutableState<Socks5Line?>,
    private val bypassLanEnabled: MutableState<Boolean>,
    private val scope: CoroutineScope,
    private val session: MutableState<Session>,
    private val api: WebsiteApi,
    private val user: MutableState<UserProfile?>,
    private val lineGroups: SnapshotStateList<LineGroupOrders>,
    private val orders: SnapshotStateList<OrderInfo>,
    private val store: SessionStore,
    private val dashboardStats: MutableState<UserDashboardStats>,
) {
    /**
     * onVpnToggle and onRefresh get the same selectedLine and statusMessage holders, so a write by
     * one is what the other reads. Both onVerifyActualIp and onOpenLink are built from the context
     * and statusMessage.
     */
    @Composable
    operator fun invoke() {
        // Every state value is read here through its getter, so a change to any of them recomposes
        // the whole screen. Each callback is a fresh object built from the shared holders.
        AccelerateScreen(
            selectedLine = getSelectedLine(selectedLine),
            proxyStatus = getProxyStatus(proxyStatus),
            statusMessage = getStatusMessage(statusMessage),
            accountLoading = getAccountLoading(accountLoading),
            actualIpInfo = getActualIpInfo(actualIpInfo),
            actualIpLoading = getActualIpLoading(actualIpLoading),
            actualIpFailed = getActualIpFailed(actualIpFailed),
            onChooseLine = OpenLinesAction(nav),
            onVerifyActualIp = OpenIpCheckAction(context, statusMessage),
            onSettings = OpenSettingsAction(nav),
            onVpnToggle = ToggleVpnAction(context, vpnPermissionLauncher, proxyStatus, selectedLine, statusMessage, pendingLine, bypassLanEnabled),
            onRefresh = RefreshDashboardAction(scope, session, api, accountLoading, user, lineGroups, orders, selectedLine, store, statusMessage, dashboardStats),
            onOpenLink = OpenLinkAction(context, statusMessage),
        )
    }
}
