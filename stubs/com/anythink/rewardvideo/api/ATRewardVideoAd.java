/*
 * Stand-in for the TopOn ad network SDK (an ad service, not rebuilt). Any non-empty placement id
 * fills; a shown video reports play start, then after a few seconds reward, play end and close.
 * Callbacks come on the main thread.
 */
package com.anythink.rewardvideo.api;

import android.app.Activity;
import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import com.anythink.core.api.ATAdInfo;
import com.anythink.core.api.AdError;

public class ATRewardVideoAd {
    private static final long VIDEO_MS = 3000;
    private final Handler mHandler = new Handler(Looper.getMainLooper());
    private final String mPlacementId;
    private ATRewardVideoListener mListener;
    private boolean mReady = false;

    public ATRewardVideoAd(Context context, String placementId) {
        mPlacementId = placementId;
    }

    public void setAdListener(ATRewardVideoListener listener) {
        mListener = listener;
    }

    public void load() {
        mHandler.post(() -> {
            if (mPlacementId == null || mPlacementId.isEmpty()) {
                mListener.onRewardedVideoAdFailed(new AdError("placement id is empty"));
                return;
            }
            mReady = true;
            mListener.onRewardedVideoAdLoaded();
        });
    }

    public boolean isAdReady() {
        return mReady;
    }

    public void show(Activity activity) {
        mReady = false;
        final ATAdInfo info = new ATAdInfo();
        mHandler.post(() -> mListener.onRewardedVideoAdPlayStart(info));
        mHandler.postDelayed(() -> {
            mListener.onReward(info);
            mListener.onRewardedVideoAdPlayEnd(info);
            mListener.onRewardedVideoAdClosed(info);
        }, VIDEO_MS);
    }
}
