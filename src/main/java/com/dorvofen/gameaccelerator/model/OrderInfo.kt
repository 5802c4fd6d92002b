/*
 * Holds the details of one order, including its proxy credentials and endpoint. The group defaults
 * to Dial and the remark to an empty string, and toLine copies the order into a Socks5Line.
 */
package com.dorvofen.gameaccelerator.model

data class OrderInfo(
    val id: String,
    val group: LineGroup = LineGroup.Dial,
    val orderNo: String,
    val name: String,
    val region: String,
    val proxyUsername: String,
    val proxyPassword: String,
    val host: String,
    val port: Int,
    val expiresAt: String,
    val status: String,
    val remark: String = ""
) {
    /**
     * Copies each field across, with proxyUsername becoming username and proxyPassword becoming
     * password.
     */
    fun toLine(): Socks5Line {
        return Socks5Line(
            id = id,
            group = group,
            orderNo = orderNo,
            name = name,
            region = region,
            host = host,
            port = port,
            username = proxyUsername,
            password = proxyPassword,
            expiresAt = expiresAt,
            status = status,
            remark = remark
        )
    }
}
