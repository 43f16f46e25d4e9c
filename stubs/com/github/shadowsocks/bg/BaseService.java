/*
 * Stand-in for the VPN core (the tunnel and its proxy engine are not rebuilt): the service states.
 */
package com.github.shadowsocks.bg;

public class BaseService {
    public enum State {
        Idle,
        Connecting,
        Connected,
        Stopping,
        Stopped
    }
}
