/*
 * Writes each event to Android logcat at its level and appends it to a log file as a line with
 * timestamp, level, trace id and step; a given throwable goes to logcat with the line, and its
 * stack trace follows the line in the file.
 */
package com.dorvofen.gameaccelerator.vpn

import android.util.Log
import java.io.File
import java.text.SimpleDateFormat
import java.util.Date
import java.util.Locale

class ConnectionLogger(
    private val tag: String,
    private val traceId: String,
    private val logFile: File,
) {
    private val formatter = SimpleDateFormat("", Locale.US)

    fun info(step: String, message: String) {
        write("INFO", step, message, null)
    }

    fun warn(step: String, message: String, failure: Throwable? = null) {
        write("WARN", step, message, failure)
    }

    fun error(step: String, message: String, failure: Throwable? = null) {
        write("ERROR", step, message, failure)
    }

    private fun write(level: String, step: String, message: String, failure: Throwable?) {
        val line = "${formatter.format(Date())} [$level] [$traceId] [$step] $message"
        when (level) {
            "ERROR" -> Log.e(tag, line, failure)
            "WARN" -> Log.w(tag, line, failure)
            else -> Log.i(tag, line)
        }
        // Any failure creating directories or appending is swallowed here, so a file problem never
        // reaches the caller; the logcat entry has already been written.
        runCatching {
            logFile.parentFile?.mkdirs()
            logFile.appendText(line + "\n")
            if (failure != null) {
                logFile.appendText(failure.stackTraceToString() + "\n")
            }
        }
    }
}
