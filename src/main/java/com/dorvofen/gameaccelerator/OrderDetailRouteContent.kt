/*
 * Shows one order's detail page, or an empty-state card when no order was found. The switch action
 * reads the shared proxy status each time it runs. While the proxy is connected or connecting, it
 * posts a message and leaves. Otherwise it converts the order to a line, puts it in the shared
 * selection and the session store, and opens the accelerate route.
 */
package com.dorvofen.gameaccelerator

import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.ErrorOutline
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.navigation.NavHostController
import com.dorvofen.gameaccelerator.data.SessionStore
import com.dorvofen.gameaccelerator.model.OrderInfo
import com.dorvofen.gameaccelerator.model.ProxyStatus
import com.dorvofen.gameaccelerator.model.Socks5Line

/** 点击订单后进入详情页并可切换线路。已连接时：若要换线须先断开连接再操作，禁止在未断开时切换/连接。 */
internal class OrderDetailRouteContent(
    private val order: OrderInfo?,
    private val proxyStatus: MutableState<ProxyStatus>,
    private val nav: NavHostController,
    private val store: SessionStore,
    private val statusMessage: MutableState<String>,
    private val selectedLine: MutableState<Socks5Line?>
) {
    @Composable
    operator fun invoke() {
        if (order == null) {
            EmptyStateCard(
                title = "订单不存在",
                subtitle = "返回订单列表重新选择",
                icon = Icons.Default.ErrorOutline
            )
        } else {
            // isConnected treats Connecting the same as Connected, so switching is also blocked
            // while a connection is still being set up.
            OrderDetailScreen(
                order = order,
                isConnected = currentProxyStatus(proxyStatus) == ProxyStatus.Connected ||
                    currentProxyStatus(proxyStatus) == ProxyStatus.Connecting,
                onSwitchClick = {
                    if (currentProxyStatus(proxyStatus) == ProxyStatus.Connected ||
                        currentProxyStatus(proxyStatus) == ProxyStatus.Connecting) {
                        showStatusMessage(statusMessage, "请先断开连接后再切换线路")
                        // Leaves the detail page without touching the selected line or the stored
                        // selection.
                        nav.popBackStack()
                    } else {
                        selectLine(selectedLine, order.toLine())
                        store.saveSelectedLine(order.toLine())
                        // popUpTo removes any entries stacked above an existing accelerate entry
                        // before the new one is pushed.
                        nav.navigate("accelerate") { popUpTo("accelerate") }
                    }
                }
            )
        }
    }
}
