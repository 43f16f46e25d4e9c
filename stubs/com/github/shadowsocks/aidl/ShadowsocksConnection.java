/*
 * Stand-in for the VPN core (the tunnel and its proxy engine are not rebuilt): binds a callback to
 * the core, which then reports states and, while connected, traffic on the main thread, until the
 * connection is disconnected.
 */
package com.github.shadowsocks.aidl;

import android.content.Context;

import com.github.shadowsocks.Core;
import com.github.shadowsocks.bg.BaseService;

public class ShadowsocksConnection {
    public interface Callback {
        void stateChanged(BaseService.State state, String profileName, String msg);

        void trafficUpdated(long profileId, TrafficStats stats);

        void trafficPersisted(long profileId);

        void onServiceConnected(IShadowsocksService service);

        void onServiceDisconnected();

        void onBinderDied();
    }

    private Callback callback;

    public ShadowsocksConnection(boolean listenForDeath) {
    }

    public void connect(Context context, Callback callback) {
        this.callback = callback;
        Core.INSTANCE.connect(callback);
    }

    public void disconnect(Context context) {
        Core.INSTANCE.disconnect(callback);
    }
}
