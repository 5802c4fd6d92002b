/*
 * Builds the About screen's menu as a lazy-list item: a full-width column of rows spaced 10 dp
 * apart and aligned to the start. Each row pairs an icon and a label with a click callback that
 * the caller supplies, so the caller owns every action and the update-checking flag.
 */
package com.dorvofen.gameaccelerator

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.CloudQueue
import androidx.compose.material.icons.filled.Gavel
import androidx.compose.material.icons.filled.Info
import androidx.compose.material.icons.filled.Refresh
import androidx.compose.material.icons.filled.Security
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.unit.dp

/**
 * Declared on LazyItemScope, so it can only be called inside a lazy list's item block.
 */
@Composable
internal fun LazyItemScope.AboutScreenItem(
    updateChecking: Boolean,
    onCheckUpdate: () -> Unit,
    onOpenHome: () -> Unit,
    onServiceTerms: () -> Unit,
    onPrivacyPolicy: () -> Unit,
    onViolationRules: () -> Unit
) = Column(Modifier.fillMaxWidth(), verticalArrangement = Arrangement.spacedBy(10.dp), horizontalAlignment = Alignment.Start) {
    // Only the label depends on updateChecking; onCheckUpdate is passed the same way in both
    // states.
    MenuRow(Icons.Default.Refresh, if (updateChecking) "正在检查更新" else "检查更新", onCheckUpdate)
    MenuRow(Icons.Default.CloudQueue, "打开悟空代理官网", onOpenHome)
    MenuRow(Icons.Default.Info, "用户协议 / 使用条款", onServiceTerms)
    MenuRow(Icons.Default.Security, "隐私政策", onPrivacyPolicy)
    MenuRow(Icons.Default.Gavel, "违规说明", onViolationRules)
}
