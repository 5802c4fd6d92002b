/*
 * Lists the connection states of the proxy, each with a label string for display.
 */
package com.dorvofen.gameaccelerator.model

enum class ProxyStatus(val label: String) {
    Disconnected("未连接"),
    Connecting("连接中"),
    Connected("已连接"),
    Failed("连接失败")
}
