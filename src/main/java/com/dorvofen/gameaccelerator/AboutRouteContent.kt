/*
 * Builds the "关于我们" (about) destination: a PageScaffold whose back button uses NavigateBackAction
 * and whose body is AboutScreen. AboutScreen's callbacks are action objects made from the injected
 * controller, context and scope. The shared MutableState holders for checking, progress, message
 * and update info go to CheckForUpdateAction as holders, not as read values. Only updateChecking
 * is read here, to drive the screen's checking flag.
 */
package com.dorvofen.gameaccelerator

import android.content.Context
import androidx.compose.animation.AnimatedContentScope
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.navigation.NavBackStackEntry
import androidx.navigation.NavHostController
import com.dorvofen.gameaccelerator.data.SessionStore
import com.dorvofen.gameaccelerator.data.UpdateApi
import com.dorvofen.gameaccelerator.model.AppUpdateInfo
import kotlinx.coroutines.CoroutineScope

/**
 * Implements the NavHost destination content function type, so an instance can be passed directly
 * as a route's content; the animation scope and back stack entry arguments are ignored.
 */
internal class AboutRouteContent(
    private val nav: NavHostController,
    private val context: Context,
    private val statusMessage: MutableState<String>,
    private val updateChecking: MutableState<Boolean>,
    private val coroutineScope: CoroutineScope,
    private val updateProgress: MutableState<UpdateDownloadProgress>,
    private val updateApi: UpdateApi,
    private val store: SessionStore,
    private val updateMessage: MutableState<String>,
    private val updateInfo: MutableState<AppUpdateInfo?>,
) : @Composable (AnimatedContentScope, NavBackStackEntry) -> Unit {
    @Composable
    override fun invoke(
        animatedContentScope: AnimatedContentScope,
        backStackEntry: NavBackStackEntry,
    ) {
        PageScaffold("关于我们", NavigateBackAction(nav)) {
            AboutScreen(
                    onOpenHome = OpenWebsiteAction(context, statusMessage),
                    checking = updateChecking.value,
                    onCheckUpdate = CheckForUpdateAction(
                        scope = coroutineScope,
                        updateCheckingState = updateChecking,
                        updateProgressState = updateProgress,
                        updateApi = updateApi,
                        store = store,
                        updateMessageState = updateMessage,
                        updateInfoState = updateInfo,
                    ),
                    onPrivacy = NavigateToPrivacyAction(nav),
                    onServiceTerms = NavigateToTermsAction(nav),
                    onViolationRules = NavigateToViolationAction(nav),
                )
        }
    }
}
