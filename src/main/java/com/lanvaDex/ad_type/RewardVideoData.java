package com.lanvaDex.ad_type;

import com.anythink.rewardvideo.api.ATRewardVideoAd;
import com.anythink.rewardvideo.api.ATRewardVideoListener;

/**
 * The rewarded video ad and its listener kept for one ad code id.
 */
public class RewardVideoData {
    public String mAdCodeID;
    public ATRewardVideoAd mRewardVideoAd;
    public ATRewardVideoListener mListener;

    public RewardVideoData(String adCodeID, ATRewardVideoAd rewardVideoAd, ATRewardVideoListener listener) {
        mAdCodeID = adCodeID;
        mRewardVideoAd = rewardVideoAd;
        mListener = listener;
    }
}
