/*
 * Pairs one line group with a list of orders, which may be empty.
 */
package com.dorvofen.gameaccelerator.model

data class LineGroupOrders(
    val group: LineGroup,
    val orders: List<OrderInfo>
)
