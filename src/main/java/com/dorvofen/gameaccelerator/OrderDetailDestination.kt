package com.dorvofen.gameaccelerator

import androidx.compose.runtime.Composer
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.internal.rememberComposableLambda
import androidx.compose.runtime.isTraceInProgress
import androidx.compose.runtime.snapshots.SnapshotStateList
import androidx.compose.runtime.traceEventEnd
import androidx.compose.runtime.traceEventStart
import androidx.navigation.NavBackStackEntry
import androidx.navigation.NavHostController
import com.dorvofen.gameaccelerator.data.SessionStore
import com.dorvofen.gameaccelerator.model.OrderInfo
import com.dorvofen.gameaccelerator.model.ProxyStatus
import com.dorvofen.gameaccelerator.model.Socks5Line
import kotlin.Unit
import kotlin.jvm.functions.Function4

/**
 * Navigation destination for the order detail screen. It looks up the order named by the "id"
 * route argument and shows it inside a page scaffold with a back action.
 */
internal class OrderDetailDestination(
    private val orders: SnapshotStateList<OrderInfo>,
    private val nav: NavHostController,
    private val proxyStatusState: MutableState<ProxyStatus>,
    private val store: SessionStore,
    private val statusMessageState: MutableState<String>,
    private val selectedLineState: MutableState<Socks5Line>,
) : Function4<androidx.compose.animation.AnimatedContentScope, NavBackStackEntry, Composer, Int, Unit> {
    override fun invoke(
        `$this$composable`: androidx.compose.animation.AnimatedContentScope,
        it: NavBackStackEntry,
        `$composer`: Composer,
        `$changed`: Int,
    ) {
        // Trace events are emitted only while a trace is being recorded, so normal composition
        // pays nothing for them.
        if (isTraceInProgress()) {
            traceEventStart(
                -431020772,
                `$changed`,
                -1,
                "com.dorvofen.gameaccelerator.WukongGameAcceleratorApp.<anonymous>.<anonymous> (MainActivity.kt:617)"
            )
        }
        // A missing arguments bundle or a missing "id" becomes an empty string, so the lookup
        // below runs without a null check.
        val id = it.arguments?.getString("id").orEmpty()
        // This is null when no order in the list has this id. OrderDetailContent receives the null
        // and has to handle it.
        val orderInfo = orders.firstOrNull { orderInfo -> orderInfo.id == id }
        PageScaffold(
            title = "订单详情",
            onBack = { nav.navigateUp() },
            content = rememberComposableLambda(
                -2027874991,
                true,
                { `$composer`: Composer, `$changed`: Int ->
                    if (`$changed` and 0x3 != 2 || !`$composer`.skipping) {
                        OrderDetailContent(
                            orderInfo, proxyStatusState, nav, store, statusMessageState, selectedLineState
                        )
                    } else {
                        `$composer`.skipToGroupEnd()
                    }
                },
                `$composer`,
                54
            ),
            composer = `$composer`,
            changed = 3078,
            mask0 = 4
        )
        if (isTraceInProgress()) {
            traceEventEnd()
        }
    }
}
