/*
 * Turns loosely shaped JSON order responses into OrderInfo records. extractArray finds the item
 * list under one of several keys and turns pipe-delimited text lines into the same JSON shape.
 * mapOrder then reads each item by trying alternative key names, in an order that depends on the
 * line group. All field reads go through firstString and firstInt, so a missing or blank field
 * gives an empty string, zero or a fallback instead of an error. The object keeps no state between
 * calls.
 */
package com.dorvofen.gameaccelerator.data

import com.dorvofen.gameaccelerator.model.LineGroup
import com.dorvofen.gameaccelerator.model.OrderInfo
import org.json.JSONArray
import org.json.JSONObject

object WebsiteOrderMapper {
    fun extractArray(json: JSONObject): List<JSONObject> {
        // Candidates are checked in the listed order, so a top-level array wins over one nested
        // under data. If none exists, an empty array is used and the result is an empty list.
        val array = listOf(
            json.optJSONArray("data"),
            json.optJSONArray("rows"),
            json.optJSONArray("list"),
            json.optJSONObject("data")?.optJSONArray("data"),
            json.optJSONObject("data")?.optJSONArray("rows"),
            json.optJSONObject("data")?.optJSONArray("list")
        ).firstNotNullOfOrNull { it } ?: JSONArray()

        // Items that are neither objects nor valid pipe lines are dropped, so the result can be
        // shorter than the source array.
        return (0 until array.length()).mapNotNull { index ->
            when (val item = array.opt(index)) {
                is JSONObject -> item
                is String -> toPipeOrderJsonOrNull(item)
                else -> null
            }
        }
    }

    fun mapOrder(group: LineGroup, data: JSONObject): OrderInfo? {
        val host = orderHost(group, data)
        val port = orderPort(group, data)
        val username = orderUsername(group, data)
        val password = orderPassword(group, data)
        // If no id key has text, an id is built from group, host, port and username. An item that
        // yields neither an id nor a built id gets null and no order.
        val lineId = firstString(data, arrayOf("ORDER_ID", "id", "YZ_ID", "orderId"))
            .ifBlank { fallbackLineId(group, host, port, username) }
        if (lineId.isBlank()) return null

        // The order number falls back to the line id, so it is never blank here.
        val orderNo = firstString(data, arrayOf("ORDER_NO", "orderNo", "order_no", "order_no_text"), lineId)
        val projectName = firstString(
            data,
            arrayOf("PROJECT_NAME", "PROJECT_NAMES", "game_type", "name", "product_name"),
            group.title
        )
        // When no address key has text, the region is built from province, city and ISP parts
        // instead.
        val region = firstString(data, arrayOf("ADDRESS_NAME", "ADDRESS", "region", "city", "MAP_NAME"))
            .ifBlank { regionText(data) }
        val expireTime = firstString(
            data,
            arrayOf("ORDER_ENDTIME", "ORDER_ENDTime", "expire_time", "expired_time", "expiresAt", "end_time")
        )
        val status = normalizeStatus(group, data)
        val bandwidth = firstString(data, arrayOf("ORDER_BES"))

        return OrderInfo(
            id = lineId,
            group = group,
            orderNo = orderNo,
            name = projectName,
            region = region,
            proxyUsername = username,
            proxyPassword = password,
            host = host,
            port = port,
            expiresAt = expireTime,
            status = status,
            remark = bandwidth
        )
    }

    /**
     * Both branches use mostly the same keys in a different order. The group only decides which
     * key wins when an item carries several of them.
     */
    private fun orderHost(group: LineGroup, data: JSONObject): String = if (group == LineGroup.Cloud) {
        firstString(
            data,
            arrayOf("node_ip_address", "SERVER", "server", "host", "nodeMainIpAddress", "node_main_ip_address", "LINE_DOMAIN")
        )
    } else {
        firstString(data, arrayOf("SERVER", "server", "host", "node_ip_address", "LINE_DOMAIN"))
    }

    private fun orderPort(group: LineGroup, data: JSONObject): Int = if (group == LineGroup.Cloud) {
        firstInt(data, "node_port", "PORT", "port", "SERVER_PORT_OUT", "LINE_PORT")
    } else {
        firstInt(data, "PORT", "port", "node_port", "SERVER_PORT_OUT", "LINE_PORT")
    }

    private fun orderUsername(group: LineGroup, data: JSONObject): String = if (group == LineGroup.Cloud) {
        firstString(data, arrayOf("account", "ORDER_USERNAME", "username", "o_username"))
    } else {
        firstString(data, arrayOf("ORDER_USERNAME", "account", "username", "o_username"))
    }

    private fun orderPassword(group: LineGroup, data: JSONObject): String = if (group == LineGroup.Cloud) {
        firstString(data, arrayOf("password", "ORDER_PASSWORD", "o_password"))
    } else {
        firstString(data, arrayOf("ORDER_PASSWORD", "password", "o_password"))
    }

    /**
     * ORDER_STAT, when present, overrides state_code and status. Note that "0" maps to 可用 for
     * Cloud but to 已过期 for other groups. A missing state defaults to 可用.
     */
    private fun normalizeStatus(group: LineGroup, data: JSONObject): String {
        val aladdinStatus = firstString(data, arrayOf("ORDER_STAT"))
        if (aladdinStatus.isNotBlank()) {
            return when (aladdinStatus) {
                "active", "1", "可用", "正常", "true" -> "可用"
                else -> "已过期"
            }
        }

        val raw = firstString(data, arrayOf("state_code", "status"), "可用")
        return if (group == LineGroup.Cloud) {
            when (raw) {
                "active", "0", "可用", "正常", "true" -> "可用"
                else -> "已过期"
            }
        } else {
            when (raw) {
                "expired", "0", "2", "禁用", "已禁用", "已过期", "false", "disabled" -> "已过期"
                else -> "可用"
            }
        }
    }

    private fun fallbackLineId(group: LineGroup, host: String, port: Int, username: String): String =
        if (host.isBlank() || port <= 0 || username.isBlank()) "" else "${group.name}:$host:$port:$username"

    // Parses "host|port|account|password[|expire]" lines into the cloud order shape.
    private fun toPipeOrderJsonOrNull(text: String): JSONObject? {
        val fields = text.split("|").map { it.trim() }
        if (fields.size < 4 || fields.take(4).any { it.isBlank() }) return null
        return JSONObject()
            .put("node_ip_address", fields[0])
            .put("node_port", fields[1])
            .put("account", fields[2])
            .put("password", fields[3])
            .put("expired_time", fields.getOrNull(4).orEmpty())
            .put("state_code", "0")
            .put("id", "${fields[0]}:${fields[1]}:${fields[2]}")
    }

    private fun regionText(data: JSONObject): String {
        val parts = listOf(
            firstString(data, arrayOf("PROVINCE", "PROVINCE_NAME", "province")),
            firstString(data, arrayOf("CITY", "CITY_NAME", "region")),
            firstString(data, arrayOf("ISP", "isp"))
        ).filter { it.isNotBlank() }.distinct()
        // Blank parts are removed and duplicate parts are joined only once. If all parts are
        // blank, the fixed text 默认线路 is returned.
        return parts.joinToString("-").ifBlank { "默认线路" }
    }

    private fun firstString(data: JSONObject, keys: Array<String>, fallback: String = ""): String {
        for (key in keys) {
            // A missing key makes opt return null and is skipped. A JSON null prints as "null", so
            // it is rejected by the text check below.
            val value = data.opt(key) ?: continue
            val text = value.toString().trim()
            if (text.isNotBlank() && text != "null") return text
        }
        return fallback
    }

    private fun firstInt(data: JSONObject, vararg keys: String): Int {
        for (key in keys) {
            val value = data.opt(key)
            // A decimal number is cut to its integer part by toInt. A numeric string is trimmed
            // before parsing, but "80.5" fails and moves on to the next key. If no key yields an
            // int, the result is 0.
            val port = when (value) {
                is Number -> value.toInt()
                is String -> value.trim().toIntOrNull()
                else -> null
            }
            if (port != null) return port
        }
        return 0
    }
}
