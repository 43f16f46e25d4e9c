/*
 * Stand-in for the IronSource ad SDK (not rebuilt): the callback of a result, or of its error.
 */
package com.ironsource.sdk.k;

import com.ironsource.sdk.g.e;

public interface c {
    void a(com.ironsource.sdk.h.c params);

    void a(com.ironsource.sdk.h.c params, e error);
}
