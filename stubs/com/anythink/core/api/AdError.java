/*
 * Stand-in for the TopOn ad network SDK (an ad service, not rebuilt): a load or play error.
 */
package com.anythink.core.api;

public class AdError {
    private final String mDesc;

    public AdError(String desc) {
        mDesc = desc;
    }

    public String getFullErrorInfo() {
        return mDesc;
    }
}
