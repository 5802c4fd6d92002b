/*
 * Dashboard figures kept as display strings, each defaulting to "0".
 */
package com.dorvofen.gameaccelerator.model

data class UserDashboardStats(
    val activeOrders: String = "0",
    val monthlyNewOrders: String = "0",
    val balance: String = "0",
    val monthlySpend: String = "0"
)
