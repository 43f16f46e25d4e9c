/*
 * Stand-in for the IronSource ad SDK (not rebuilt): the message for an error code.
 */
package com.ironsource.environment;

public class a_2$1 {
    public static String a(int code) {
        return "error code " + code;
    }
}
