package com.lanvaDex.ad_type;

import com.anythink.splashad.api.ATSplashAd;
import com.anythink.splashad.api.ATSplashAdListener;

/**
 * The splash ad and its listener kept for one ad code id.
 */
public class SplashData {
    public String mAdCodeID;
    public ATSplashAd mATSplashAd;
    public ATSplashAdListener mListener;

    public SplashData(String adCodeID, ATSplashAd splashAd, ATSplashAdListener listener) {
        mAdCodeID = adCodeID;
        mATSplashAd = splashAd;
        mListener = listener;
    }
}
