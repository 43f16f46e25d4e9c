/*
 * Stand-in for the TopOn ad network SDK (an ad service, not rebuilt): the small "eye" ad a splash
 * may leave behind.
 */
package com.anythink.splashad.api;

public interface IATSplashEyeAd {
    void destroy();
}
