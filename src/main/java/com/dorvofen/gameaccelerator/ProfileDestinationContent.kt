/*
 * Renders the profile destination inside MainShell and wires its callbacks to the app state
 * holders passed into the constructor. The shell's profile tab gets a RefreshAccountDataAction
 * built from those same holders. ProfileScreen's links navigate by route, and its logout callback
 * sends a stop action to Socks5VpnService, clears the sensitive data in the session store and
 * resets the account holders to empty or default values. The class keeps the holders themselves,
 * not snapshots of their values, so every write from the refresh or from logout is seen by any
 * other code that shares them.
 */
package com.dorvofen.gameaccelerator

import android.content.Context
import android.content.Intent
import androidx.compose.animation.AnimatedContentScope
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.snapshots.SnapshotStateList
import androidx.navigation.NavBackStackEntry
import androidx.navigation.NavHostController
import com.dorvofen.gameaccelerator.data.SessionStore
import com.dorvofen.gameaccelerator.data.WebsiteApi
import com.dorvofen.gameaccelerator.model.LineGroupOrders
import com.dorvofen.gameaccelerator.model.OrderInfo
import com.dorvofen.gameaccelerator.model.ProxyStatus
import com.dorvofen.gameaccelerator.model.Session
import com.dorvofen.gameaccelerator.model.Socks5Line
import com.dorvofen.gameaccelerator.model.UserDashboardStats
import com.dorvofen.gameaccelerator.model.UserProfile
import com.dorvofen.gameaccelerator.vpn.Socks5VpnService
import kotlinx.coroutines.CoroutineScope

/**
 * Nav-graph body for the profile destination. It captures the shared app state holders so the
 * profile-tab refresh and the logout handler can read and reset them.
 */
internal class ProfileDestinationContent(
    private val nav: NavHostController,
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
    private val context: Context,
    private val loginMessageState: MutableState<String>,
    private val registerMessageState: MutableState<String>,
    private val proxyStatusState: MutableState<ProxyStatus>,
) {
    /**
     * Reads userState and dashboardStatsState while composing, so this content recomposes whenever
     * a refresh or the logout handler replaces either value.
     */
    @Composable
    operator fun invoke(
        animatedScope: AnimatedContentScope,
        entry: NavBackStackEntry,
    ) {
        // Marks "profile" as the selected route in the shell. The profile-tab refresh gets the same
        // state holders as the account refresh, so refreshing from here updates the same lists the
        // rest of the app shows.
        MainShell(
            nav = nav,
            selectedRoute = "profile",
            onProfileClick = RefreshAccountDataAction(
                scope = scope,
                sessionState = sessionState,
                api = api,
                accountLoadingState = accountLoadingState,
                userState = userState,
                lineGroups = lineGroups,
                orders = orders,
                selectedLineState = selectedLineState,
                store = store,
                statusMessageState = statusMessageState,
                dashboardStatsState = dashboardStatsState,
            ),
        ) {
            // User is passed as is and may be null, for example after logout sets it to null, so
            // ProfileScreen has to handle a missing profile. Orders open through OpenOrdersAction,
            // while about and the three legal pages navigate directly by route string.
            ProfileScreen(
                user = userState.value,
                stats = dashboardStatsState.value,
                onOrders = OpenOrdersAction(nav),
                onAbout = { nav.navigate("about") },
                onTerms = { nav.navigate("legal/terms") },
                onPrivacy = { nav.navigate("legal/privacy") },
                onRules = { nav.navigate("legal/violation") },
                onLogout = {
                    // Stop the VPN and reset all account state before returning to login
                    context.startService(Intent(context, Socks5VpnService::class.java).setAction(Socks5VpnService.ACTION_STOP))
                    store.clearSensitiveData()
                    sessionState.value = Session()
                    userState.value = null
                    dashboardStatsState.value = UserDashboardStats()
                    loginMessageState.value = ""
                    registerMessageState.value = ""
                    orders.clear()
                    lineGroups.clear()
                    selectedLineState.value = null
                    proxyStatusState.value = ProxyStatus.Disconnected
                    statusMessageState.value = "请选择线路后连接"
                    nav.navigate("login") {
                        // Inclusive popUpTo removes the profile entry and everything above it from
                        // the back stack, so pressing back on login cannot return to the reset
                        // profile screen.
                        popUpTo("profile") { inclusive = true }
                    }
                },
            )
        }
    }
}
