/*
 * Stand-in for the IronSource ad SDK (not rebuilt): an error with its code and message.
 */
package com.ironsource.sdk.g;

public class e {
    public final int code;
    public final String message;

    public e(int code, String message) {
        this.code = code;
        this.message = message;
    }
}
