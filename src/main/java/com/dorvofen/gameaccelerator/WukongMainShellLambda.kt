package com.dorvofen.gameaccelerator

import android.content.Context
import android.content.Intent
import androidx.activity.compose.ManagedActivityResultLauncher
import androidx.activity.result.ActivityResult
import androidx.compose.animation.AnimatedContentScope
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.snapshots.SnapshotStateList
import androidx.navigation.NavBackStackEntry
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
 * Navigation destination for the "accelerate" route. It wraps both tabs of the main shell and
 * passes the same state holders to each, so the account tab and the accelerate tab see one shared
 * session, line and status.
 */
internal class WukongMainShellLambda(
    private var `$nav`: NavHostController,
    private var `$scope`: CoroutineScope,
    private var `$session$delegate`: MutableState<Session>,
    private var `$api`: WebsiteApi,
    private var `$accountLoading$delegate`: MutableState<Boolean>,
    private var `$user$delegate`: MutableState<UserProfile?>,
    private var `$lineGroups`: SnapshotStateList<LineGroupOrders>,
    private var `$orders`: SnapshotStateList<OrderInfo>,
    private var `$selectedLine$delegate`: MutableState<Socks5Line?>,
    private var `$store`: SessionStore,
    private var `$statusMessage$delegate`: MutableState<String>,
    private var `$dashboardStats$delegate`: MutableState<UserDashboardStats>,
    private var `$proxyStatus$delegate`: MutableState<ProxyStatus>,
    private var `$actualIpInfo$delegate`: MutableState<ActualIpInfo?>,
    private var `$actualIpLoading$delegate`: MutableState<Boolean>,
    private var `$actualIpFailed$delegate`: MutableState<Boolean>,
    private var `$context`: Context,
    private var `$vpnPermissionLauncher`: ManagedActivityResultLauncher<Intent, ActivityResult>,
    private var `$pendingLine$delegate`: MutableState<Socks5Line?>,
    private var `$bypassLanEnabled$delegate`: MutableState<Boolean>,
) {
    @Composable
    operator fun invoke(
        `$this$composable`: AnimatedContentScope,
        it: NavBackStackEntry,
    ) {
        // selectedRoute is fixed to "accelerate" to mark which tab is shown. The shell's refresh
        // action and the accelerate content share the selected line, status message and loading
        // flags, so a line picked on one tab shows on the other.
        MainShell(
            nav = `$nav`,
            selectedRoute = "accelerate",
            actions = MainShellAccelerateLambda(`$scope`, `$session$delegate`, `$api`, `$accountLoading$delegate`, `$user$delegate`, `$lineGroups`, `$orders`, `$selectedLine$delegate`, `$store`, `$statusMessage$delegate`, `$dashboardStats$delegate`),
            content = { WukongAccelerateLambda(`$selectedLine$delegate`, `$proxyStatus$delegate`, `$statusMessage$delegate`, `$accountLoading$delegate`, `$actualIpInfo$delegate`, `$actualIpLoading$delegate`, `$actualIpFailed$delegate`, `$nav`, `$context`, `$vpnPermissionLauncher`, `$pendingLine$delegate`, `$bypassLanEnabled$delegate`, `$scope`, `$session$delegate`, `$api`, `$user$delegate`, `$lineGroups`, `$orders`, `$store`, `$dashboardStats$delegate`)() },
        )
    }
}
