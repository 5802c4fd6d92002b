/*
 * Builds the main shell for the accelerate tab. MainShell gets the navigation controller, a route
 * fixed to "accelerate", and a profile-click action built from the account-related holders. Its
 * body constructs WukongAccelerateLambda from the full set of holders and services and invokes it
 * at once. All state lives in the passed holders and lists, so the shell and the accelerate screen
 * always read and write the same values.
 */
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
 * The holders are taken as references and forwarded unchanged to the objects built in invoke.
 * Keeping every screen on these same instances is what makes a line picked on one tab appear on
 * the other.
 */
internal class WukongMainShellLambda(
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
    private val actualIpInfo: MutableState<ActualIpInfo?>,
    private val actualIpLoading: MutableState<Boolean>,
    private val actualIpFailed: MutableState<Boolean>,
    private val context: Context,
    private val vpnPermissionLauncher: ManagedActivityResultLauncher<Intent, ActivityResult>,
    private val pendingLine: MutableState<Socks5Line?>,
    private val bypassLanEnabled: MutableState<Boolean>,
) {
    /**
     * onProfileClick gets the same eleven arguments, in the same order, as the accelerate screen's
     * onRefresh action, so a profile click and a refresh operate on identical state. Both objects
     * are rebuilt on every recomposition, which is harmless for WukongAccelerateLambda because it
     * holds only references.
     */
    @Composable
    operator fun invoke(
        contentScope: AnimatedContentScope,
        entry: NavBackStackEntry,
    ) {
        // selectedRoute is fixed to "accelerate" to mark which tab is shown. The shell's refresh
        // action and the accelerate content share the selected line, status message and loading
        // flags, so a line picked on one tab shows on the other.
        MainShell(
            nav = nav,
            selectedRoute = "accelerate",
            onProfileClick = MainShellAccelerateLambda(scope, session, api, accountLoading, user, lineGroups, orders, selectedLine, store, statusMessage, dashboardStats),
            content = { WukongAccelerateLambda(selectedLine, proxyStatus, statusMessage, accountLoading, actualIpInfo, actualIpLoading, actualIpFailed, nav, context, vpnPermissionLauncher, pendingLine, bypassLanEnabled, scope, session, api, user, lineGroups, orders, store, dashboardStats)() },
        )
    }
}
