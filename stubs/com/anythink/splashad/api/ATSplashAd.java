/*
 * Stand-in for the TopOn ad network SDK (an ad service, not rebuilt). Any non-empty placement id
 * fills; a shown splash puts a plain placeholder into its container, reports show and dismisses
 * itself after a few seconds. Callbacks come on the main thread.
 */
package com.anythink.splashad.api;

import android.app.Activity;
import android.content.Context;
import android.graphics.Color;
import android.os.Handler;
import android.os.Looper;
import android.view.ViewGroup;
import android.widget.TextView;

import com.anythink.core.api.ATAdInfo;
import com.anythink.core.api.AdError;

import java.util.Map;

public class ATSplashAd {
    private static final long SHOW_MS = 3000;
    private final Handler mHandler = new Handler(Looper.getMainLooper());
    private final String mPlacementId;
    private final ATSplashAdListener mListener;
    private boolean mReady = false;

    public ATSplashAd(Context context, String placementId, ATSplashAdListener listener) {
        mPlacementId = placementId;
        mListener = listener;
    }

    /**
     * The real network checks its bundled default config for the placement; this stand-in has
     * none.
     */
    public static void checkSplashDefaultConfigList(Context context, String placementId, Map<String, Object> localExtra) {
    }

    public void loadAd() {
        mHandler.post(() -> {
            if (mPlacementId == null || mPlacementId.isEmpty()) {
                mListener.onNoAdError(new AdError("placement id is empty"));
                return;
            }
            mReady = true;
            mListener.onAdLoaded(false);
        });
    }

    public boolean isAdReady() {
        return mReady;
    }

    public void show(Activity activity, ViewGroup container) {
        mReady = false;
        TextView placeholder = new TextView(activity);
        placeholder.setText("AD");
        placeholder.setTextColor(Color.WHITE);
        placeholder.setBackgroundColor(Color.rgb(0x2E, 0x7D, 0x32));
        container.addView(placeholder, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
        final ATAdInfo info = new ATAdInfo();
        mListener.onAdShow(info);
        mHandler.postDelayed(() -> mListener.onAdDismiss(info, null), SHOW_MS);
    }
}
