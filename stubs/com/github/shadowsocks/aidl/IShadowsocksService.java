/*
 * Stand-in for the VPN core (the tunnel and its proxy engine are not rebuilt): the bound service
 * handed to a connection's callback.
 */
package com.github.shadowsocks.aidl;

public interface IShadowsocksService {
}
