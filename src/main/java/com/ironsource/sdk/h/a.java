/*
 * Routes Messages to callbacks stored in the public map a under their path, and removes each
 * callback after it has been invoked. The message's what code decides between the two call forms.
 */
package com.ironsource.sdk.h;

import android.os.Handler;
import android.os.Message;

import com.ironsource.environment.a_2$1;

import j$.util.concurrent.ConcurrentHashMap;

public final class a extends Handler {
    public final ConcurrentHashMap<String, com.ironsource.sdk.k.c> a = new ConcurrentHashMap<>();

    // Hands the result to the callback registered for the message's path, then drops it
    @Override
    public final void handleMessage(Message msg) {
        try {
            // msg.obj must be a c. Any other object throws, and the catch below prints the error.
            c params = (c) msg.obj;
            String path = params.getPath();
            com.ironsource.sdk.k.c callback = this.a.get(path);
            if (callback == null) {
                return;
            }
            // Codes 1016 and 1015 use the one-argument call. Any other code is passed on wrapped
            // in an e, together with a_2$1.a(what).
            if (msg.what == 1016 || msg.what == 1015) {
                callback.a(params);
            } else {
                callback.a(params, new com.ironsource.sdk.g.e(msg.what, a_2$1.a(msg.what)));
            }
            this.a.remove(path);
        } catch (Throwable e) {
            e.printStackTrace();
        }
    }
}
