/*
 * Stand-in for Google Play services: a connection status, named in toString.
 */
package com.google.android.gms.common;

public class ConnectionResult {
    public static final int SUCCESS = 0;
    public static final int SERVICE_MISSING = 1;
    private final int mStatusCode;

    public ConnectionResult(int statusCode) {
        mStatusCode = statusCode;
    }

    @Override
    public String toString() {
        // Only two codes are named; Play services names many more.
        String name = mStatusCode == SUCCESS ? "SUCCESS" : mStatusCode == SERVICE_MISSING ? "SERVICE_MISSING" : "UNKNOWN_ERROR_CODE(" + mStatusCode + ")";
        return "ConnectionResult{statusCode=" + name + "}";
    }
}
