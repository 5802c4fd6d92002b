/*
 * Builds the register route's content by rendering RegisterScreen and wiring its callbacks to the
 * API, navigation and shared Compose state. A register request first clears the message, then
 * calls api.register in a coroutine on the given scope. On success the session goes into state and
 * into the store, the message is cleared again, an account refresh starts, and the app navigates
 * to "accelerate". On failure the error text goes into the message state.
 */
package com.dorvofen.gameaccelerator

import androidx.compose.animation.AnimatedContentScope
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.remember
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
import kotlinx.coroutines.launch

/**
 * Keeps references to state objects that other code can also hold, so values written here reach
 * every reader of those same states.
 */
internal class RegisterDestination(
    private val api: WebsiteApi,
    private val nav: NavHostController,
    private val scope: CoroutineScope,
    private val registerMessageState: MutableState<String>,
    private val store: SessionStore,
    private val sessionState: MutableState<Session>,
    private val accountLoadingState: MutableState<Boolean>,
    private val userState: MutableState<UserProfile?>,
    private val lineGroups: SnapshotStateList<LineGroupOrders>,
    private val orders: SnapshotStateList<OrderInfo>,
    private val selectedLineState: MutableState<Socks5Line?>,
    private val statusMessageState: MutableState<String>,
    private val dashboardStatsState: MutableState<UserDashboardStats>
) : @Composable (AnimatedContentScope, NavBackStackEntry) -> Unit {
    /**
     * Runs on each recomposition of the route, so the callbacks below are rebuilt each time,
     * except the remembered one.
     */
    @Composable
    override fun invoke(
        animatedScope: AnimatedContentScope,
        backStackEntry: NavBackStackEntry
    ) {
        // onBack returns to the login route. The three legal links push their routes on top of
        // this screen, so it stays on the back stack beneath them.
        RegisterScreen(
            api = api,
            onBack = NavigateBackToLogin(nav),
            onRegister = { username, password, code ->
                setRegisterMessage(registerMessageState, "")
                scope.launch {
                    // Runs inside the launched coroutine after the message has been cleared, so
                    // any earlier error disappears while the request runs. If a failure carries no
                    // message, the fixed fallback text is shown.
                    api.register(username, password, code)
                        .onSuccess { sess ->
                            setSession(sessionState, sess)
                            // The session is set in memory before it is saved to the store, so
                            // readers of sessionState get the new value first.
                            store.saveSession(sess)
                            // Cleared again because the screen may have set a message through
                            // onRegisterMessageChange while the request was running.
                            setRegisterMessage(
                                registerMessageState,
                                ""
                            )
                            // Called after setSession, so the refresh is handed a sessionState
                            // that already holds the newly registered session.
                            refreshAccountData(
                                scope,
                                sessionState,
                                api,
                                accountLoadingState,
                                userState,
                                lineGroups,
                                orders,
                                selectedLineState,
                                store,
                                statusMessageState,
                                dashboardStatsState
                            )
                            // Leaves the register screen through LoginNavOptions, so the back
                            // stack depends on those options rather than on this call.
                            nav.navigate("accelerate") { LoginNavOptions(this) }
                        }
                        .onFailure { e ->
                            setRegisterMessage(
                                registerMessageState,
                                e.message ?: "注册失败"
                            )
                        }
                }
            },
            registerMessage = getRegisterMessage(registerMessageState),
            // Kept across recompositions so the screen gets a stable callback
            onRegisterMessageChange = remember {
                { message: String -> setRegisterMessage(registerMessageState, message) }
            },
            onOpenTerms = { nav.navigate("legal/terms") },
            onOpenPrivacy = { nav.navigate("legal/privacy") },
            onOpenViolation = { nav.navigate("legal/violation") }
        )
    }
}
