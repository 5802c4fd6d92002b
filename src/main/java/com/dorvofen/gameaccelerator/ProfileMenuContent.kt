/*
 * Builds the profile screen's menu as a vertical stack of six rows spaced 10 dp apart. Each row
 * pairs an icon and a label with one callback supplied by the caller, so navigation and logout
 * handling stay with the caller.
 */
package com.dorvofen.gameaccelerator

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.Gavel
import androidx.compose.material.icons.filled.Info
import androidx.compose.material.icons.filled.List
import androidx.compose.material.icons.filled.Logout
import androidx.compose.material.icons.filled.Security
import androidx.compose.runtime.Composable
import androidx.compose.ui.unit.dp

@Composable
internal fun LazyItemScope.ProfileMenuContent(
    onOrders: () -> Unit,
    onServiceTerms: () -> Unit,
    onPrivacyPolicy: () -> Unit,
    onViolationRules: () -> Unit,
    onAbout: () -> Unit,
    onLogout: () -> Unit,
) {
    Column(verticalArrangement = Arrangement.spacedBy(10.dp)) {
        MenuRow(Icons.Filled.List, "订单列表", onOrders)
        MenuRow(Icons.Filled.Info, "使用条款", onServiceTerms)
        MenuRow(Icons.Filled.Security, "隐私政策", onPrivacyPolicy)
        MenuRow(Icons.Filled.Gavel, "违规说明", onViolationRules)
        MenuRow(Icons.Filled.Info, "关于我们", onAbout)
        // Only this row passes a fourth argument, true, to MenuRow; the other five rows call it
        // with three arguments.
        MenuRow(Icons.Filled.Logout, "退出登录", onLogout, true)
    }
}
