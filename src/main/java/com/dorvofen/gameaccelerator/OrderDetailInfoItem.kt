/*
 * Lazy-list item that shows one order's fields as labelled rows inside a single card. The item
 * scope parameter is not used.
 */
package com.dorvofen.gameaccelerator

import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.runtime.Composable
import com.dorvofen.gameaccelerator.model.OrderInfo

internal class OrderDetailInfoItem(
    private val order: OrderInfo,
) {
    @Composable
    operator fun invoke(itemScope: LazyItemScope) {
        AppCard {
            InfoRow("订单编号", order.orderNo)
            InfoRow("地区线路", "${order.region} · ${order.name}")
            InfoRow("SOCKS5 地址", order.host)
            InfoRow("端口", order.port.toString())
            InfoRow("代理账号", order.proxyUsername)
            InfoRow("代理密码", order.proxyPassword)
            // A blank expiry time is shown with a fallback label instead of an empty value.
            InfoRow("到期时间", order.expiresAt.ifBlank { "未返回" })
            InfoRow("订单状态", order.status)
            // The remark row appears only when the remark has non-blank text.
            if (order.remark.isNotBlank()) {
                InfoRow("备注", order.remark)
            }
        }
    }
}
