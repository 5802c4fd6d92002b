/*
 * Lays out the main screens as lazy lists built on ScreenList: the accelerate dashboard, the
 * grouped line list, the order list, an order's detail, and the profile, about and settings pages.
 * Values and callbacks all come from the caller, and most rows are delegated to item builders. The
 * line list keeps one remembered flag of its own. Lines are derived from orders with toLine. List
 * keys come from each line's selection key, or from an order's group name and id, so rows keep
 * their identity across refreshes.
 */
package com.dorvofen.gameaccelerator

import androidx.compose.foundation.Image
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.PaddingValues
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.lazy.LazyColumn
import androidx.compose.foundation.lazy.LazyListScope
import androidx.compose.material3.Switch
import androidx.compose.material3.Text
import androidx.compose.material3.TextButton
import androidx.compose.runtime.Composable
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.res.painterResource
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import com.dorvofen.gameaccelerator.model.ActualIpInfo
import com.dorvofen.gameaccelerator.model.LineGroupOrders
import com.dorvofen.gameaccelerator.model.OrderInfo
import com.dorvofen.gameaccelerator.model.ProxyStatus
import com.dorvofen.gameaccelerator.model.Socks5Line
import com.dorvofen.gameaccelerator.model.UserDashboardStats
import com.dorvofen.gameaccelerator.model.UserProfile

@Composable
private fun ScreenList(content: LazyListScope.() -> Unit) {
    // Shared frame: full size, 16 dp padding around the content and 12 dp between items.
    LazyColumn(
        Modifier.fillMaxSize(),
        contentPadding = PaddingValues(16.dp),
        verticalArrangement = Arrangement.spacedBy(12.dp),
        content = content,
    )
}

@Composable
internal fun AccelerateScreen(
    selectedLine: Socks5Line?,
    proxyStatus: ProxyStatus,
    statusMessage: String,
    accountLoading: Boolean,
    actualIpInfo: ActualIpInfo?,
    actualIpLoading: Boolean,
    actualIpFailed: Boolean,
    onChooseLine: () -> Unit,
    onVerifyActualIp: () -> Unit,
    onSettings: () -> Unit,
    onVpnToggle: () -> Unit,
    onRefresh: () -> Unit,
    onOpenLink: (String) -> Unit,
) = ScreenList {
    item { AccelerateScreenSettingsItem(onSettings) }
    item { AccelerateScreenStatusItem(proxyStatus, statusMessage, selectedLine, onVpnToggle) }
    item { AccelerateScreenLineItem(selectedLine, proxyStatus, actualIpInfo, actualIpLoading, actualIpFailed, onChooseLine, onVerifyActualIp) }
    item { AccelerateScreenRefreshItem(accountLoading, onRefresh) }
    // The purchase link is offered only while no line is selected.
    if (selectedLine == null) {
        item { TextButton(onClick = { onOpenLink(LinePurchaseLink.url) }) { Text(LinePurchaseLink.title) } }
    }
    item { AccelerateScreenPermissionItem(proxyStatus) }
}

@Composable
internal fun LineListScreen(
    groups: List<LineGroupOrders>,
    selectedLineId: String?,
    loading: Boolean,
    actionsDisabled: Boolean,
    onSelectLine: (Socks5Line) -> Unit,
    onRefresh: () -> Unit,
    onOpenSellerLink: (String) -> Unit,
) {
    // A single remembered flag handed to every row builder in every group.
    val selectingLine = remember { mutableStateOf(false) }
    ScreenList {
        item { LineRefreshItem(loading, onRefresh, actionsDisabled) }
        groups.forEach { section ->
            val lines = section.orders.map { it.toLine() }
            item { LineGroupHeaderItem(section, lines) }
            if (lines.isEmpty()) {
                item { LineListSectionItem(section)(this) }
            } else {
                // One row builder per group, shared by all of that group's indices.
                val row = LineListItemContent(lines, selectedLineId.orEmpty(), actionsDisabled, onSelectLine, selectingLine)
                // Keys from selectionKey let rows keep their state when the list is refreshed.
                // LazyColumn requires every key to be unique across the whole list, all groups
                // included.
                items(
                    count = lines.size,
                    key = LineListKeyItem({ it.selectionKey }, lines),
                    contentType = LineListContentTypeItem(LineListNullKey, lines),
                ) { index -> row(this, index) }
            }
        }
        item { TextButton(onClick = { onOpenSellerLink(LinePurchaseLink.url) }) { Text(LinePurchaseLink.title) } }
    }
}

@Composable
internal fun OrdersScreen(
    orders: List<OrderInfo>,
    isLoading: Boolean,
    onOrderClick: (OrderInfo) -> Unit,
    onRefresh: () -> Unit,
) = ScreenList {
    item { OrdersRefreshItem(isLoading, onRefresh)(this) }
    val row = OrderListItem(orders, onOrderClick)
    // The key is group name and id joined by a colon, e.g. group A with id 7 gives A:7. Equal ids
    // in different groups therefore stay distinct.
    items(
        count = orders.size,
        key = OrderKeyAt({ (it as OrderInfo).let { order -> "${order.group.name}:${order.id}" } }, orders),
        contentType = OrderContentTypeAt(OrdersDefaultKey, orders),
    ) { index -> row(this, index) }
}

@Composable
internal fun OrderDetailScreen(order: OrderInfo, isConnected: Boolean, onSwitchClick: () -> Unit) = ScreenList {
    item { OrderDetailInfoItem(order)(this) }
    item { OrderDetailUseButtonItem(isConnected, onSwitchClick)(this) }
}

@Composable
internal fun ProfileScreen(
    user: UserProfile?,
    stats: UserDashboardStats,
    onOrders: () -> Unit,
    onAbout: () -> Unit,
    onTerms: () -> Unit,
    onPrivacy: () -> Unit,
    onRules: () -> Unit,
    onLogout: () -> Unit,
) = ScreenList {
    // A missing user is shown as a default UserProfile rather than leaving the item empty.
    item { ProfileItem(user ?: UserProfile(), stats)(this) }
    item { ProfileMenuContent(onOrders, onTerms, onPrivacy, onRules, onAbout, onLogout) }
}

@Composable
internal fun AboutScreen(
    onOpenHome: () -> Unit,
    checking: Boolean,
    onCheckUpdate: () -> Unit,
    onPrivacy: () -> Unit,
    onServiceTerms: () -> Unit,
    onViolationRules: () -> Unit,
) = ScreenList {
    item {
        Column(Modifier.fillMaxWidth(), horizontalAlignment = Alignment.CenterHorizontally) {
            Image(painterResource(R.drawable.login_logo), null, Modifier.size(64.dp))
            Text("悟空加速器", fontSize = 20.sp, fontWeight = FontWeight.Bold, color = AppColors.Text)
            // The version text comes from the build configuration of the installed app.
            Text("版本 ${BuildConfig.VERSION_NAME}", color = AppColors.Muted)
        }
    }
    item { AboutScreenItem(checking, onCheckUpdate, onOpenHome, onServiceTerms, onPrivacy, onViolationRules) }
}

@Composable
internal fun SettingsScreen(bypassLanEnabled: Boolean, vpnRunning: Boolean, onBypassLanChange: (Boolean) -> Unit) = ScreenList {
    item {
        AppCard {
            Row(verticalAlignment = Alignment.CenterVertically) {
                Column(Modifier.weight(1f)) {
                    Text("绕过局域网", fontWeight = FontWeight.Bold)
                    Text("局域网地址直连，不经过代理", color = AppColors.Muted)
                }
                // The switch shows the value passed in. Changes go only through onBypassLanChange.
                Switch(checked = bypassLanEnabled, onCheckedChange = onBypassLanChange)
            }
        }
    }
    // Shown only while the VPN runs, since startVpn reads the bypass flag only when a connection
    // starts.
    if (vpnRunning) item { Notice("加速进行中，修改将在断开重连后生效") }
}
