/*
 * Builds the order list page and the small callback objects that the page and the list use. The
 * scaffold's refresh action and the list's own refresh callback are separate objects. Both are
 * built from the same coroutine scope, session, API, loading flag, store and state holders. Either
 * refresh therefore works on the same state that the list displays. Tapping an order navigates to
 * a route built from that order's id.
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

/** 订单列表页：点击订单进入详情，下拉或刷新按钮重新拉取账户数据。 */
internal class OrdersRouteContent(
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
    private val dashboardStats: MutableState<UserDashboardStats>
) {

    /**
     * accountLoading is read through isAccountLoading during composition, so the list's loading
     * indicator follows that state. orders is handed over as the live snapshot list.
     */
    @Composable
    operator fun invoke(
        animatedScope: AnimatedContentScope,
        entry: NavBackStackEntry
    ) {
        // The top-bar refresh and the list refresh take the same eleven arguments. Any change to
        // one argument list must be made in the other as well. The back action pops one entry.
        PageScaffold(
            title = "订单列表",
            onBack = PopBackAction(nav),
            onRefresh = RefreshAccountAction(
                scope = scope,
                session = session,
                api = api,
                accountLoading = accountLoading,
                user = user,
                lineGroups = lineGroups,
                orders = orders,
                selectedLine = selectedLine,
                store = store,
                statusMessage = statusMessage,
                dashboardStats = dashboardStats
            ),
            content = {
                OrdersScreen(
                    orders = orders,
                    isLoading = isAccountLoading(accountLoading),
                    onOrderClick = OrdersOrderClick(nav),
                    onRefresh = OrdersScreenRefresh(
                        scope = scope,
                        session = session,
                        api = api,
                        accountLoading = accountLoading,
                        user = user,
                        lineGroups = lineGroups,
                        orders = orders,
                        selectedLine = selectedLine,
                        store = store,
                        statusMessage = statusMessage,
                        dashboardStats = dashboardStats
                    )
                )
            }
        )
    }
}

/** 点击订单：跳转到对应订单的详情页。 */
internal class OrdersOrderClick(
    private val nav: NavHostController
) : Function1<OrderInfo, Unit> {
    /**
     * The route is "order/" followed by the raw id, so id 42 gives "order/42". The id is
     * concatenated as is.
     */
    override fun invoke(order: OrderInfo) {
        nav.navigate("order/" + order.id)
    }
}

/** 订单列表内的刷新操作：重新加载账户数据。 */
internal class OrdersScreenRefresh(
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
    private val dashboardStats: MutableState<UserDashboardStats>
) : Function0<Unit> {
    /**
     * Forwards every held argument, in constructor order, to refreshAccountData. This object only
     * delays that call until the list asks for a refresh, so refreshAccountData must keep the same
     * parameter order.
     */
    override fun invoke() {
        refreshAccountData(
            scope,
            session,
            api,
            accountLoading,
            user,
            lineGroups,
            orders,
            selectedLine,
            store,
            statusMessage,
            dashboardStats
        )
    }
}
