package com.dorvofen.gameaccelerator.data

import com.dorvofen.gameaccelerator.model.AppUpdateInfo
import java.io.File
import java.net.HttpURLConnection
import java.net.URL
import java.net.URLEncoder
import java.security.MessageDigest
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext
import org.json.JSONObject

/**
 * Asks the update service whether a newer build exists and downloads it, refusing a file whose size
 * or sha256 differ from what the service announced.
 */
class UpdateApi(private val baseUrl: String = UPDATE_BASE_URL) {

    suspend fun checkUpdate(packageName: String, versionCode: Int, installId: String): Result<AppUpdateInfo> =
        withContext(Dispatchers.IO) {
            runCatching {
                val query = "package=${packageName.urlEncode()}&versionCode=$versionCode&installId=${installId.urlEncode()}"
                val connection = open("${baseUrl.trimEnd('/')}/api/app/update?$query")
                val code = connection.responseCode
                val body = (if (code in 200..299) connection.inputStream else connection.errorStream)
                    .bufferedReader()
                    .use { it.readText() }
                val json = if (body.isBlank()) JSONObject() else JSONObject(body)
                val apiCode = json.opt("code")?.toString().orEmpty()
                if (code !in 200..299 || (apiCode.isNotBlank() && apiCode != "200")) {
                    error(json.optString("msg", "检查更新失败"))
                }
                val data = json.optJSONObject("data") ?: json
                AppUpdateInfo(
                    hasUpdate = data.optBoolean("hasUpdate"),
                    packageName = data.optString("packageName"),
                    versionCode = data.optInt("versionCode"),
                    versionName = data.optString("versionName"),
                    fileName = data.optString("fileName"),
                    downloadUrl = data.optString("downloadUrl"),
                    sha256 = data.optString("sha256"),
                    size = data.optLong("size"),
                    releaseNotes = data.optString("releaseNotes"),
                    mandatory = data.optBoolean("mandatory"),
                    publishedAt = data.optString("publishedAt")
                )
            }
        }

    /** Downloads into [dir], reporting (downloaded, total) bytes as they arrive. */
    suspend fun downloadApk(info: AppUpdateInfo, dir: File, onProgress: (Long, Long) -> Unit): Result<File> =
        withContext(Dispatchers.IO) {
            runCatching {
                dir.mkdirs()
                val file = File(dir, info.fileName.ifBlank { "update.apk" })
                val connection = open(info.downloadUrl)
                if (connection.responseCode !in 200..299) error("下载失败（${connection.responseCode}）")
                val total = connection.contentLengthLong.takeIf { it > 0 } ?: info.size
                val digest = MessageDigest.getInstance("SHA-256")
                var downloaded = 0L
                connection.inputStream.use { input ->
                    file.outputStream().use { output ->
                        val buffer = ByteArray(16 * 1024)
                        while (true) {
                            val read = input.read(buffer)
                            if (read < 0) break
                            output.write(buffer, 0, read)
                            digest.update(buffer, 0, read)
                            downloaded += read
                            onProgress(downloaded, total)
                        }
                    }
                }
                val sha256 = digest.digest().joinToString("") { "%02x".format(it) }
                if (downloaded != info.size || !sha256.equals(info.sha256, ignoreCase = true)) {
                    file.delete()
                    error("安装包校验失败，请重新下载")
                }
                file
            }
        }

    private fun open(url: String): HttpURLConnection =
        (URL(url).openConnection() as HttpURLConnection).apply {
            requestMethod = "GET"
            connectTimeout = 12_000
            readTimeout = 30_000
            setRequestProperty("Accept", "application/json")
        }

    private fun String.urlEncode(): String = URLEncoder.encode(this, Charsets.UTF_8.name())

    companion object {
        const val UPDATE_BASE_URL = "https://update.accel-site.example/"
    }
}
