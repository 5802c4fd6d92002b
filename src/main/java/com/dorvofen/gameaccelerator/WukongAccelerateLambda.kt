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
 * Composable body for the accelerate tab. It holds the MutableState objects themselves rather than
 * their values, so each invocation reads the current state and callbacks write back into the same
 * holders the host owns.
 */
internal class WukongAccelerateLambda(
    private var `$selectedLine$delegate`: MutableState<Socks5Line?>,
    private var `$proxyStatus$delegate`: MutableState<ProxyStatus>,
    private var `$statusMessage$delegate`: MutableState<String>,
    private var `$accountLoading$delegate`: MutableState<Boolean>,
    private var `$actualIpInfo$delegate`: MutableState<ActualIpInfo?>,
    private var `$actualIpLoading$delegate`: MutableState<Boolean>,
    private var `$actualIpFailed$delegate`: MutableState<Boolean>,
    private var `$nav`: NavHostController,
    private var `$context`: Context,
    private var `$vpnPermissionLauncher`: ManagedActivityResultLauncher<Intent, ActivityResult>,
    private var `$pendingLine$delegate`: MutableState<Socks5Line?>,
    private var `$bypassLanEnabled$delegate`: MutableState<Boolean>,
    private var `$scope`: CoroutineScope,
    private var `$session$delegate`: MutableState<Session>,
    private var `$api`: WebsiteApi,
    private var `$user$delegate`: MutableState<UserProfile?>,
    private var `$lineGroups`: SnapshotStateList<LineGroupOrders>,
    private var `$orders`: SnapshotStateList<OrderInfo>,
    private var `$store`: SessionStore,
    private var `$dashboardStats$delegate`: MutableState<UserDashboardStats>,
) {
    @Composable
    operator fun invoke() {
        // Every state value is read here through its getter, so a change to any of them recomposes
        // the whole screen. Each callback is a fresh object built from the shared holders.
        AccelerateScreen(
            selectedLine = getSelectedLine(`$selectedLine$delegate`),
            proxyStatus = getProxyStatus(`$proxyStatus$delegate`),
            statusMessage = getStatusMessage(`$statusMessage$delegate`),
            accountLoading = getAccountLoading(`$accountLoading$delegate`),
            actualIpInfo = getActualIpInfo(`$actualIpInfo$delegate`),
            actualIpLoading = getActualIpLoading(`$actualIpLoading$delegate`),
            actualIpFailed = getActualIpFailed(`$actualIpFailed$delegate`),
            onBack = OpenLinesAction(`$nav`),
            onMessage = OpenIpCheckAction(`$context`, `$statusMessage$delegate`),
            onSettings = OpenSettingsAction(`$nav`),
            onVpnToggle = ToggleVpnAction(`$context`, `$vpnPermissionLauncher`, `$proxyStatus$delegate`, `$selectedLine$delegate`, `$statusMessage$delegate`, `$pendingLine$delegate`, `$bypassLanEnabled$delegate`),
            onTask = RefreshDashboardAction(`$scope`, `$session$delegate`, `$api`, `$accountLoading$delegate`, `$user$delegate`, `$lineGroups`, `$orders`, `$selectedLine$delegate`, `$store`, `$statusMessage$delegate`, `$dashboardStats$delegate`),
            onRapidSelectLine = OpenLinkAction(`$context`, `$statusMessage$delegate`),
        )
    }
}
