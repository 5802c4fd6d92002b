/*
 * Supplies the login destination's content: invoke renders LoginScreen with the current login
 * message and wires its callbacks to navigation and account setup. A successful login flows
 * through sessionState, the session store and refreshAccountData before the app moves to the
 * accelerate route. The other callbacks only push register, password recovery or legal routes,
 * leaving login on the back stack so Back returns to it.
 */
package com.dorvofen.gameaccelerator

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
import com.dorvofen.gameaccelerator.model.Session
import com.dorvofen.gameaccelerator.model.Socks5Line
import com.dorvofen.gameaccelerator.model.UserDashboardStats
import com.dorvofen.gameaccelerator.model.UserProfile

import kotlinx.coroutines.CoroutineScope

/**
 * Every constructor value is shared state or a service owned by the caller; this class reads and
 * writes them only from invoke and its callbacks.
 */
internal class LoginRoute(
    private val api: WebsiteApi,
    private val loginMessageState: MutableState<String>,
    private val store: SessionStore,
    private val nav: NavHostController,
    private val sessionState: MutableState<Session>,
    private val scope: CoroutineScope,
    private val accountLoadingState: MutableState<Boolean>,
    private val userState: MutableState<UserProfile?>,
    private val lineGroups: SnapshotStateList<LineGroupOrders>,
    private val orders: SnapshotStateList<OrderInfo>,
    private val selectedLineState: MutableState<Socks5Line?>,
    private val statusMessageState: MutableState<String>,
    private val dashboardStatsState: MutableState<UserDashboardStats>
) {
    /**
     * Reading loginMessageState.value during composition makes LoginScreen recompose whenever that
     * message changes.
     */
    @Composable
    operator fun invoke(
        animatedContentScope: AnimatedContentScope,
        entry: NavBackStackEntry
    ) {
        // On success, sessionState is set before refreshAccountData because that call receives the
        // state holder rather than the session, so it sees the new login. popUpTo("login") with
        // inclusive then removes the login entry, so Back from accelerate does not return to the
        // login form.
        LoginScreen(
            api = api,
            message = loginMessageState.value,
            onLoginSuccess = { session ->
                sessionState.value = session
                store.saveSession(session)
                loginMessageState.value = ""
                scope.refreshAccountData(
                    session = sessionState,
                    api = api,
                    accountLoading = accountLoadingState,
                    user = userState,
                    lineGroups = lineGroups,
                    orders = orders,
                    selectedLine = selectedLineState,
                    store = store,
                    statusMessage = statusMessageState,
                    dashboardStats = dashboardStatsState
                )
                nav.navigate("accelerate") { popUpTo("login") { inclusive = true } }
            },
            onOpenRegister = { nav.navigate("register") },
            onForgotPassword = { nav.navigate("forgot_password") },
            onOpenTerms = { nav.navigate("legal/terms") },
            onOpenPrivacy = { nav.navigate("legal/privacy") },
            onOpenViolation = { nav.navigate("legal/violation") }
        )
    }
}
