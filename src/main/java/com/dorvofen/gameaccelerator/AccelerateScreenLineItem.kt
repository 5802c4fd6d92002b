/*
 * Adapts the current-line card into a lazy-list item by passing every argument to CurrentLineCard
 * unchanged and in the same order.
 */
package com.dorvofen.gameaccelerator

import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.runtime.Composable

import com.dorvofen.gameaccelerator.model.ActualIpInfo
import com.dorvofen.gameaccelerator.model.ProxyStatus
import com.dorvofen.gameaccelerator.model.Socks5Line

/**
 * A null line and the actual-IP loading and failure flags pass through untouched, and any handling
 * of them happens in CurrentLineCard.
 */
@Composable
internal fun LazyItemScope.AccelerateScreenLineItem(
    line: Socks5Line?,
    status: ProxyStatus,
    actualIpInfo: ActualIpInfo?,
    actualIpLoading: Boolean,
    actualIpFailed: Boolean,
    onChooseLine: () -> Unit,
    onVerifyActualIp: () -> Unit
) = CurrentLineCard(line, status, actualIpInfo, actualIpLoading, actualIpFailed, onChooseLine, onVerifyActualIp)
