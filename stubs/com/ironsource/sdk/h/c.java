/*
 * Stand-in for the IronSource ad SDK (not rebuilt): a delivered result's parameters.
 */
package com.ironsource.sdk.h;

public class c {
    private final String mPath;

    public c(String path) {
        mPath = path;
    }

    public String getPath() {
        return mPath;
    }
}
