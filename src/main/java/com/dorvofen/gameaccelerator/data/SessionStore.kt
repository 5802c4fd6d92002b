/*
 * Persists login state, a per-install ID, the chosen proxy line and a LAN-bypass flag in one
 * private SharedPreferences file. Every write goes through apply(), so changes are visible in
 * memory at once and reach disk asynchronously. The selected line is kept as one JSON string and
 * rebuilt field by field on load.
 */
package com.dorvofen.gameaccelerator.data

import android.content.Context
import com.dorvofen.gameaccelerator.model.LineGroup
import com.dorvofen.gameaccelerator.model.Session
import com.dorvofen.gameaccelerator.model.Socks5Line
import java.util.UUID
import org.json.JSONObject

class SessionStore(context: Context) {
    private val prefs = context.getSharedPreferences("wukong_game_accelerator", Context.MODE_PRIVATE)

    /**
     * Missing keys read as empty strings, so on a fresh install all three Session fields are blank
     * rather than null.
     */
    fun loadSession(): Session = Session(
        token = prefs.getString(KEY_TOKEN, "").orEmpty(),
        username = prefs.getString(KEY_USERNAME, "").orEmpty(),
        cookie = prefs.getString(KEY_COOKIE, "").orEmpty(),
    )

    fun saveSession(session: Session) {
        prefs.edit()
            .putString(KEY_TOKEN, session.token)
            .putString(KEY_USERNAME, session.username)
            .putString(KEY_COOKIE, session.cookie)
            .apply()
    }

    /**
     * Creates a random UUID on the first call and stores it; later calls return that value, and
     * neither clear method removes it.
     */
    fun getInstallId(): String {
        val existing = prefs.getString(KEY_INSTALL_ID, "").orEmpty()
        if (existing.isNotBlank()) return existing
        val next = UUID.randomUUID().toString()
        prefs.edit().putString(KEY_INSTALL_ID, next).apply()
        return next
    }

    /**
     * Logs out but keeps the selected line, install ID and LAN flag; clearSensitiveData also drops
     * the selected line.
     */
    fun clearSession() {
        prefs.edit().remove(KEY_TOKEN).remove(KEY_USERNAME).remove(KEY_COOKIE).apply()
    }

    /**
     * The group is stored by enum name so loadSelectedLine can restore it with valueOf.
     */
    fun saveSelectedLine(line: Socks5Line) {
        val json = JSONObject()
            .put("id", line.id)
            .put("group", line.group.name)
            .put("orderNo", line.orderNo)
            .put("name", line.name)
            .put("region", line.region)
            .put("host", line.host)
            .put("port", line.port)
            .put("username", line.username)
            .put("password", line.password)
            .put("expiresAt", line.expiresAt)
            .put("status", line.status)
            .put("remark", line.remark)
        prefs.edit().putString(KEY_SELECTED_LINE, json.toString()).apply()
    }

    fun loadSelectedLine(): Socks5Line? {
        val raw = prefs.getString(KEY_SELECTED_LINE, null) ?: return null
        // Malformed stored JSON makes the whole load return null instead of throwing.
        return runCatching {
            val json = JSONObject(raw)
            // optString and optInt give "" and 0 for absent keys, so a record with missing fields
            // still loads.
            Socks5Line(
                id = json.optString("id"),
                group = runCatching { LineGroup.valueOf(json.optString("group")) }.getOrDefault(LineGroup.Dial),
                orderNo = json.optString("orderNo"),
                name = json.optString("name"),
                region = json.optString("region"),
                host = json.optString("host"),
                port = json.optInt("port"),
                username = json.optString("username"),
                password = json.optString("password"),
                expiresAt = json.optString("expiresAt"),
                status = json.optString("status"),
                remark = json.optString("remark"),
            )
        }.getOrNull()
    }

    /**
     * Defaults to true, so bypass stays on until false is saved.
     */
    fun loadBypassLanEnabled(): Boolean = prefs.getBoolean(KEY_BYPASS_LAN_ENABLED, true)

    fun saveBypassLanEnabled(enabled: Boolean) {
        prefs.edit().putBoolean(KEY_BYPASS_LAN_ENABLED, enabled).apply()
    }

    fun clearSensitiveData() {
        prefs.edit()
            .remove(KEY_TOKEN)
            .remove(KEY_USERNAME)
            .remove(KEY_COOKIE)
            .remove(KEY_SELECTED_LINE)
            .apply()
    }

    companion object {
        private const val KEY_BYPASS_LAN_ENABLED = "bypass_lan_enabled"
        private const val KEY_COOKIE = "cookie"
        private const val KEY_INSTALL_ID = "install_id"
        private const val KEY_SELECTED_LINE = "selected_line"
        private const val KEY_TOKEN = "token"
        private const val KEY_USERNAME = "username"
    }
}
