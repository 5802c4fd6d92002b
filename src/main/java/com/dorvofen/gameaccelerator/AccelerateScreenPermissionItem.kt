/*
 * Shows the permission tips for the given proxy status as a lazy-list item.
 */
package com.dorvofen.gameaccelerator

import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.runtime.Composable

import com.dorvofen.gameaccelerator.model.ProxyStatus

@Composable
internal fun LazyItemScope.AccelerateScreenPermissionItem(status: ProxyStatus) = PermissionTips(status)
