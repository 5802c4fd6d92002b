/*
 * User account details as strings; status defaults to "正常" and orderCount to zero.
 */
package com.dorvofen.gameaccelerator.model

data class UserProfile(
    val id: String = "",
    val username: String = "",
    val phone: String = "",
    val balance: String = "",
    val registeredAt: String = "",
    val status: String = "正常",
    val orderCount: Int = 0
)
