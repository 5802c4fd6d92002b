/*
 * Renders the order-detail destination by reading the order id from the back-stack entry and
 * looking it up in the shared order list. The result goes into a titled page scaffold whose back
 * action navigates up. The states, store and controller pass through to the content unchanged.
 */
package com.dorvofen.gameaccelerator

import androidx.compose.animation.AnimatedContentScope
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.snapshots.SnapshotStateList
import androidx.navigation.NavBackStackEntry
import androidx.navigation.NavHostController
import com.dorvofen.gameaccelerator.data.SessionStore
import com.dorvofen.gameaccelerator.model.OrderInfo
import com.dorvofen.gameaccelerator.model.ProxyStatus
import com.dorvofen.gameaccelerator.model.Socks5Line

internal class OrderDetailDestination(
    private val orders: SnapshotStateList<OrderInfo>,
    private val nav: NavHostController,
    private val proxyStatusState: MutableState<ProxyStatus>,
    private val store: SessionStore,
    private val statusMessageState: MutableState<String>,
    private val selectedLineState: MutableState<Socks5Line?>,
) {
    @Composable
    operator fun invoke(
        contentScope: AnimatedContentScope,
        entry: NavBackStackEntry,
    ) {
        // A missing arguments bundle or id key falls back to an empty string instead of null, so
        // the lookup below still runs.
        val id = entry.arguments?.getString("id").orEmpty()
        // This is null when no order in the list has this id. OrderDetailRouteContent receives the
        // null and has to handle it.
        val orderInfo = orders.firstOrNull { orderInfo -> orderInfo.id == id }
        // The content object is built and then called at once within the scaffold's content slot.
        PageScaffold(
            title = "订单详情",
            onBack = { nav.navigateUp() },
            content = {
                OrderDetailRouteContent(
                    orderInfo, proxyStatusState, nav, store, statusMessageState, selectedLineState
                )()
            },
        )
    }
}
