package com.github.shadowsocks.database

/**
 * Plain string constants; any code matching these literal values must change with them.
 */
const val kcp = "kcp"
const val ws = "ws"
const val wss = "wss"
