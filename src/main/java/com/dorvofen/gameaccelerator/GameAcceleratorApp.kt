/*
 * Creates the shared app state once and passes it into the navigation routes. The saved session,
 * selected line and LAN-bypass flag are loaded from the store at first composition; everything
 * else starts empty or at defaults. Three effects run beside the UI: a one-time startup
 * (notification permission and an account refresh when logged in), a collector that mirrors the
 * VPN service's state into proxyStatus and statusMessage, and an exit-IP lookup keyed on
 * proxyStatus. The VPN consent launcher finishes connects that had to ask for permission first.
 */
package com.dorvofen.gameaccelerator

import android.Manifest
import android.app.Activity
import android.content.pm.PackageManager
import android.os.Build
import androidx.activity.compose.rememberLauncherForActivityResult
import androidx.activity.result.contract.ActivityResultContracts
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.lightColorScheme
import androidx.compose.runtime.Composable
import androidx.compose.runtime.CompositionLocalProvider
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.mutableStateListOf
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.rememberCoroutineScope
import androidx.compose.ui.platform.LocalContext
import androidx.core.content.ContextCompat
import androidx.navigation.compose.NavHost
import androidx.navigation.compose.composable
import androidx.navigation.compose.rememberNavController
import com.dorvofen.gameaccelerator.data.SessionStore
import com.dorvofen.gameaccelerator.data.UpdateApi
import com.dorvofen.gameaccelerator.data.WebsiteApi
import com.dorvofen.gameaccelerator.model.ActualIpInfo
import com.dorvofen.gameaccelerator.model.AppUpdateInfo
import com.dorvofen.gameaccelerator.model.LineGroupOrders
import com.dorvofen.gameaccelerator.model.OrderInfo
import com.dorvofen.gameaccelerator.model.ProxyStatus
import com.dorvofen.gameaccelerator.model.Socks5Line
import com.dorvofen.gameaccelerator.model.UserDashboardStats
import com.dorvofen.gameaccelerator.model.UserProfile
import com.dorvofen.gameaccelerator.vpn.Socks5VpnService

/**
 * The composition root: the app's state holders, its one WebsiteApi, UpdateApi and SessionStore,
 * and the navigation graph whose routes hand them to each screen.
 */
@Composable
fun GameAcceleratorApp(apiBaseUrl: String, siteBaseUrl: String, ipBaseUrl: String, updateBaseUrl: String) {
    val context = LocalContext.current
    val nav = rememberNavController()
    val scope = rememberCoroutineScope()
    val store = remember { SessionStore(context) }
    val api = remember { WebsiteApi(apiBaseUrl, siteBaseUrl, ipBaseUrl) }
    val updateApi = remember { UpdateApi(updateBaseUrl) }

    // Read from the store only on the first composition.
    val session = remember { mutableStateOf(store.loadSession()) }
    val selectedLine = remember { mutableStateOf(store.loadSelectedLine()) }
    // Holds the line between asking for VPN consent and getting the answer. It is cleared whatever
    // the answer is.
    val pendingLine = remember { mutableStateOf<Socks5Line?>(null) }
    val bypassLanEnabled = remember { mutableStateOf(store.loadBypassLanEnabled()) }
    // Stays Disconnected until the service's state flow reports otherwise.
    val proxyStatus = remember { mutableStateOf(ProxyStatus.Disconnected) }
    val statusMessage = remember { mutableStateOf("请选择线路后连接") }
    val user = remember { mutableStateOf<UserProfile?>(null) }
    val dashboardStats = remember { mutableStateOf(UserDashboardStats()) }
    val lineGroups = remember { mutableStateListOf<LineGroupOrders>() }
    val orders = remember { mutableStateListOf<OrderInfo>() }
    val accountLoading = remember { mutableStateOf(false) }
    val actualIpInfo = remember { mutableStateOf<ActualIpInfo?>(null) }
    val actualIpLoading = remember { mutableStateOf(false) }
    val actualIpFailed = remember { mutableStateOf(false) }
    val updateChecking = remember { mutableStateOf(false) }
    val updateProgress = remember { mutableStateOf(UpdateDownloadProgress(0, 0)) }
    val updateMessage = remember { mutableStateOf("") }
    val updateInfo = remember { mutableStateOf<AppUpdateInfo?>(null) }
    val loginMessage = remember { mutableStateOf("") }
    val registerMessage = remember { mutableStateOf("") }
    val forgotMessage = remember { mutableStateOf("") }
    // Chosen once, so a later login or logout does not change the graph's start destination.
    val startRoute = remember { if (session.value.isLoggedIn) "accelerate" else "login" }

    // VPN consent came back: the line chosen before asking starts now.
    val vpnPermissionLauncher = rememberLauncherForActivityResult(ActivityResultContracts.StartActivityForResult()) { result ->
        val line = pendingLine.value
        pendingLine.value = null
        // Both consent and a pending line are needed. A granted result with no pending line is
        // reported as a failure too.
        if (result.resultCode == Activity.RESULT_OK && line != null) {
            startVpn(context, proxyStatus, statusMessage, bypassLanEnabled, line)
        } else {
            proxyStatus.value = ProxyStatus.Failed
            statusMessage.value = "未授予VPN权限，无法连接"
        }
    }
    val notificationPermissionLauncher =
        rememberLauncherForActivityResult(ActivityResultContracts.RequestPermission(), NotificationPermissionResultHandler)

    // Keyed on Unit, so it runs once when this composable enters the composition.
    LaunchedEffect(Unit) {
        // POST_NOTIFICATIONS is a runtime permission only from API 33. On older versions nothing
        // is asked.
        if (Build.VERSION.SDK_INT >= 33 &&
            ContextCompat.checkSelfPermission(context, Manifest.permission.POST_NOTIFICATIONS) != PackageManager.PERMISSION_GRANTED
        ) {
            notificationPermissionLauncher.launch(Manifest.permission.POST_NOTIFICATIONS)
        }
        if (session.value.isLoggedIn) {
            refreshAccountData(scope, session, api, accountLoading, user, lineGroups, orders, selectedLine, store, statusMessage, dashboardStats)
        }
    }
    LaunchedEffect(Unit) {
        // Collects for as long as this composable stays in the composition. A blank message keeps
        // the previous status text, while the status itself is always replaced.
        Socks5VpnService.state.collect { (status, message) ->
            proxyStatus.value = status
            if (message.isNotBlank()) statusMessage.value = message
        }
    }
    // The exit address is looked up through the line each time a connection comes up; any other
    // status (which also cancels a lookup under way) leaves the exit-IP state clear.
    LaunchedEffect(proxyStatus.value) {
        actualIpInfo.value = null
        actualIpFailed.value = false
        // Loading is true only for Connected. For example, Connecting or Failed shows neither
        // loading nor a failed lookup.
        actualIpLoading.value = proxyStatus.value == ProxyStatus.Connected
        if (proxyStatus.value == ProxyStatus.Connected) {
            // Uses whatever selectedLine holds when the status turns Connected.
            api.fetchActualIpInfo(selectedLine.value)
                .onSuccess { actualIpInfo.value = it }
                .onFailure { actualIpFailed.value = true }
            actualIpLoading.value = false
        }
    }

    // Makes siteBaseUrl readable through LocalSiteBaseUrl by every screen below.
    CompositionLocalProvider(LocalSiteBaseUrl provides siteBaseUrl) {
        MaterialTheme(colorScheme = lightColorScheme(primary = AppColors.Primary, background = AppColors.Background)) {
            NavHost(navController = nav, startDestination = startRoute) {
                composable("login") {
                    // Each route factory returns a composable lambda, which is invoked here with
                    // the animated content scope and the back-stack entry.
                    LoginRoute(api, loginMessage, store, nav, session, scope, accountLoading, user, lineGroups, orders, selectedLine, statusMessage, dashboardStats)(this, it)
                }
                composable("register") {
                    RegisterDestination(api, nav, scope, registerMessage, store, session, accountLoading, user, lineGroups, orders, selectedLine, statusMessage, dashboardStats)(this, it)
                }
                composable("forgot_password") { ForgotPasswordDestination(api, forgotMessage, nav, scope, loginMessage)(this, it) }
                composable("accelerate") {
                    WukongMainShellLambda(
                        nav, scope, session, api, accountLoading, user, lineGroups, orders, selectedLine, store, statusMessage,
                        dashboardStats, proxyStatus, actualIpInfo, actualIpLoading, actualIpFailed, context, vpnPermissionLauncher,
                        pendingLine, bypassLanEnabled
                    )(this, it)
                }
                composable("lines") {
                    SelectLineRouteContent(nav, scope, session, api, accountLoading, user, lineGroups, orders, selectedLine, store, statusMessage, dashboardStats, proxyStatus, context)(this, it)
                }
                composable("settings") { WukongSettingsPageLambda(nav, bypassLanEnabled, proxyStatus, store, statusMessage)(this, it) }
                composable("orders") {
                    OrdersRouteContent(nav, scope, session, api, accountLoading, user, lineGroups, orders, selectedLine, store, statusMessage, dashboardStats)(this, it)
                }
                // The {id} segment is a path argument carried by the back-stack entry passed in as
                // it.
                composable("order/{id}") { OrderDetailDestination(orders, nav, proxyStatus, store, statusMessage, selectedLine)(this, it) }
                composable("profile") {
                    ProfileDestinationContent(
                        nav, scope, session, api, accountLoading, user, lineGroups, orders, selectedLine, store, statusMessage,
                        dashboardStats, context, loginMessage, registerMessage, proxyStatus
                    )(this, it)
                }
                composable("about") {
                    AboutRouteContent(nav, context, statusMessage, updateChecking, scope, updateProgress, updateApi, store, updateMessage, updateInfo)(this, it)
                }
                composable("legal/terms") { TermsRouteContent(nav, session)(this, it) }
                composable("legal/privacy") { PrivacyRouteContent(nav, session)(this, it) }
                composable("legal/violation") { RulesRouteContent(nav, session)(this, it) }
            }
            // Placed beside NavHost rather than inside a route, so the update prompt can appear
            // over any screen.
            UpdatePrompt(updateInfo, updateProgress, updateMessage, updateApi, scope)
        }
    }
}
