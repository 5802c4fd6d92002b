/*
 * Wraps StatusCard as a lazy-list item, forwarding the status, its message, the selected line and
 * the toggle callback unchanged.
 */
package com.dorvofen.gameaccelerator

import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.runtime.Composable

import com.dorvofen.gameaccelerator.model.ProxyStatus
import com.dorvofen.gameaccelerator.model.Socks5Line

/**
 * line may be null, and it reaches StatusCard as is.
 */
@Composable
internal fun LazyItemScope.AccelerateScreenStatusItem(status: ProxyStatus, statusMessage: String, line: Socks5Line?, onToggle: () -> Unit) = StatusCard(status, statusMessage, line, onToggle)
