/*
 * Describes one SOCKS5 proxy line with its connection credentials, order number, expiry and
 * status.
 */
package com.dorvofen.gameaccelerator.model

data class Socks5Line(
    val id: String,
    val group: LineGroup = LineGroup.Dial,
    val orderNo: String,
    val name: String,
    val region: String,
    val host: String,
    val port: Int,
    val username: String,
    val password: String,
    val expiresAt: String,
    val status: String,
    val remark: String = ""
) {
    /**
     * Prefixing the group name keeps keys distinct when two groups share an id, e.g. "Dial:7".
     */
    val selectionKey: String get() = "${group.name}:$id"
    /**
     * A line is usable only with a host, a positive port, a username and a password, and with
     * neither of the two excluded status values.
     */
    val isUsable: Boolean get() = host.isNotBlank() && port > 0 && username.isNotBlank()
            && password.isNotBlank() && status != "已过期" && status != "已禁用"
}
