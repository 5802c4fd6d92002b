/*
 * Holds an IP address together with its region, both as plain strings.
 */
package com.dorvofen.gameaccelerator.model

data class ActualIpInfo(
    val ip: String,
    val region: String
)
