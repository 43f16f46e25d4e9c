/*
 * Holds one node's settings as mutable constructor properties. toJson serializes them to a
 * JSONObject, writing every property except dirty under a key equal to its name. Nothing here
 * reads JSON back or checks any value.
 */
package com.github.shadowsocks.database

import android.util.LongSparseArray
import org.json.JSONObject

/**
 * Top-level string constants whose values are their own names.
 */
const val kcp = "kcp"
const val ws = "ws"
const val wss = "wss"

/**
 * One VPN node as V2rayManip builds it from the script's node config. "individual" holds the
 * node's engine config, a JSON object.
 */
class Profile(
    var id: Long,
    var name: String?,
    var host: String,
    var remotePort: Int,
    var password: String,
    var method: String,
    var route: String,
    var remoteDns: String,
    var proxyApps: Boolean,
    var bypass: Boolean,
    var udpdns: Boolean,
    var ipv6: Boolean,
    var metered: Boolean,
    var individual: String,
    var plugin: String?,
    var udpFallback: Long?,
    var subscription: SubscriptionStatus,
    var tx: Long,
    var rx: Long,
    var userOrder: Long,
    var dirty: Boolean,
    var ignoreHosts: String,
    var limitSpeed: Long,
    var network: String
) {
    /**
     * Has a single constant, so toJson always writes "UserConfigured" for subscription.
     */
    enum class SubscriptionStatus {
        UserConfigured
    }

    /**
     * The profile's fields as one JSON object.
     */
    fun toJson(profiles: LongSparseArray<Profile>?): JSONObject = JSONObject().apply {
        put("id", id)
        // Android's JSONObject.put removes the key when the value is null, so a null name, plugin
        // or udpFallback leaves no key at all.
        put("name", name)
        put("host", host)
        put("remotePort", remotePort)
        put("password", password)
        put("method", method)
        put("route", route)
        put("remoteDns", remoteDns)
        put("proxyApps", proxyApps)
        put("bypass", bypass)
        put("udpdns", udpdns)
        put("ipv6", ipv6)
        put("metered", metered)
        // Written as a plain string, so the JSON holds the config text rather than a nested
        // object.
        put("individual", individual)
        put("plugin", plugin)
        put("udpFallback", udpFallback)
        put("subscription", subscription.name)
        put("tx", tx)
        put("rx", rx)
        put("userOrder", userOrder)
        put("ignoreHosts", ignoreHosts)
        put("limitSpeed", limitSpeed)
        put("network", network)
    }
}
