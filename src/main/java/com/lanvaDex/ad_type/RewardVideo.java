/*
 * Adapts the ad SDK's rewarded-video ad to AdTypeInterface. loadAD builds one ATRewardVideoAd per
 * ad code ID, gives it a new listener, and stores both in m_map_ad; checkADLoaded and showAD look
 * that record up again by ID. When no show activity exists yet, the ID is parked in
 * m_map_waitLoadAD, and init replays those loads on the UI thread. Every listener callback reaches
 * the singleton through getInstance and finds its own record by listener identity. Load results
 * are sent to AdManager tagged with m_ad_type, and playback events are sent as AD_STATE_* values.
 */
package com.lanvaDex.ad_type;

import android.app.Activity;
import android.util.Log;

import com.ad.AdManager;
import com.ad.AdTypeInterface;
import com.anythink.core.api.ATAdInfo;
import com.anythink.core.api.AdError;
import com.anythink.rewardvideo.api.ATRewardVideoAd;
import com.anythink.rewardvideo.api.ATRewardVideoListener;
import com.lanvaDex.TopOnManip;

import java.util.HashMap;
import java.util.Map;

//激励视频
public class RewardVideo implements AdTypeInterface {

    static final String TAG = "TopOnManip-RewardVideo";

    /**
     * Returned by adType and sent with each load result; it is static so the static listener
     * factory can read it.
     */
    private static int m_ad_type = 2;
    private Activity m_activity;

    /**
     * Live ads keyed by ad code ID. A later loadAD for the same ID replaces the entry, so
     * callbacks from the older listener no longer find a record and are dropped with a log.
     */
    private Map<String, RewardVideoData> m_map_ad;
    /**
     * IDs whose load was asked for before a show activity existed; each stored record holds only
     * the ID, with a null ad and a null listener.
     */
    private Map<String, RewardVideoData> m_map_waitLoadAD;

    private RewardVideo() {
        m_map_ad = new HashMap<String, RewardVideoData>();
        m_map_waitLoadAD = new HashMap<String, RewardVideoData>();
    }

    public static RewardVideo sInstance;

    /**
     * Creates the shared instance on first call and returns that same one afterwards; the
     * listeners depend on this to reach m_map_ad.
     */
    public static RewardVideo getInstance() {
        if (sInstance == null) {
            sInstance = new RewardVideo();
        }
        return sInstance;
    }

    @Override
    public void init(Activity activity) {
        m_activity = activity;
        for(Map.Entry<String,RewardVideoData> rewardVideoData : m_map_waitLoadAD.entrySet()) {
            // Copied into a final local so the anonymous Runnable can read the parked ID.
            final RewardVideoData data = rewardVideoData.getValue();
            m_activity.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    loadAD(data.mAdCodeID);
                }
            });
        }
        // Emptied after scheduling so a later init does not replay the same IDs again.
        m_map_waitLoadAD.clear();
    }

    @Override
    public int adType() {
        return m_ad_type;
    }

    /**
     * Linear scan comparing mAdCodeID with equals. Returns null for an ID that was never loaded or
     * was only parked, because parked IDs live in m_map_waitLoadAD and not here.
     */
    private RewardVideoData FindRewardVideoData(String adCodeID) {
        for(Map.Entry<String,RewardVideoData> rewardVideoData : m_map_ad.entrySet()) {
            RewardVideoData value = rewardVideoData.getValue();
            if(value.mAdCodeID.equals(adCodeID)) {
                return value;
            }
        }
        return null;
    }

    /**
     * Matches by reference (==), which works because each loadAD call creates a fresh listener.
     * Returns null for a listener whose entry has since been replaced.
     */
    private RewardVideoData FindRewardVideoDataByListener(ATRewardVideoListener listener) {
        for(Map.Entry<String,RewardVideoData> rewardVideoData : m_map_ad.entrySet()) {
            RewardVideoData value = rewardVideoData.getValue();
            if(value.mListener == listener) {
                return value;
            }
        }
        return null;
    }

    @Override
    public int loadAD(String ad_code_id) {
        Log.e(TAG, "ad_code_id=" + ad_code_id);
        // The show activity comes from the AdData registered for this ID on TopOnManip.
        Activity showActivity = AdManager.getShowAdActivity(AdManager.FindAdDataByAdCodeID(TopOnManip.getInstance(), ad_code_id));
        if(showActivity == null) {
            // no activity yet: load once init() supplies one
            m_map_waitLoadAD.put(ad_code_id, new RewardVideoData(ad_code_id, null, null));
            // Parking also returns 0, so the return value does not tell a deferred load from a
            // started one.
            return 0;
        }
        FindRewardVideoData(ad_code_id);
        ATRewardVideoAd rewardVideoAd = new ATRewardVideoAd(showActivity, ad_code_id);
        ATRewardVideoListener listener = new_ATRewardVideoListener();
        // The listener is attached before load() is called so that it receives the load callbacks.
        rewardVideoAd.setAdListener(listener);
        RewardVideoData new_rewardVideoData = new RewardVideoData(ad_code_id, rewardVideoAd, listener);
        // Stored before load() because callbacks find their record by listener, and a record
        // missing at callback time would drop the result.
        m_map_ad.put(ad_code_id, new_rewardVideoData);
        // Starts the load; the outcome arrives later as onRewardedVideoAdLoaded or
        // onRewardedVideoAdFailed.
        new_rewardVideoData.mRewardVideoAd.load();

        return 0;
    }

    /**
     * Builds a listener that holds no state of its own. Every callback except
     * onRewardedVideoAdPlayFailed looks up its record through the singleton. If the record is
     * found, the callback forwards the ad code ID to AdManager.
     */
    public static ATRewardVideoListener new_ATRewardVideoListener() {
        return new ATRewardVideoListener() {
            @Override
            public void onRewardedVideoAdLoaded() {
                Log.e(TAG, "onRewardedVideoAdLoaded");
                RewardVideoData rewardVideoData = RewardVideo.getInstance().FindRewardVideoDataByListener(this);
                if(rewardVideoData == null) {
                    Log.e(TAG, "onRewardedVideoAdLoaded find RewardVideoData not exist");
                    return;
                }
                // Code 0 reports a successful load.
                AdManager.nativeNotifyAdLoadResult(TopOnManip.getInstance(), m_ad_type, rewardVideoData.mAdCodeID, 0);
            }

            @Override
            public void onRewardedVideoAdFailed(AdError errorMsg) {
                Log.e(TAG, "onRewardedVideoAdFailed:"+errorMsg.getFullErrorInfo());
                RewardVideoData rewardVideoData = RewardVideo.getInstance().FindRewardVideoDataByListener(this);
                if(rewardVideoData == null) {
                    Log.e(TAG, "onRewardedVideoAdFailed find RewardVideoData not exist");
                    return;
                }
                // Code -1 reports a failed load. The record stays in m_map_ad, so checkADLoaded
                // keeps returning false until a new loadAD replaces it.
                AdManager.nativeNotifyAdLoadResult(TopOnManip.getInstance(), m_ad_type, rewardVideoData.mAdCodeID, -1);
            }

            @Override
            public void onRewardedVideoAdPlayStart(ATAdInfo entity) {
                Log.e(TAG, "onRewardedVideoAdPlayStart");
                RewardVideoData rewardVideoData = RewardVideo.getInstance().FindRewardVideoDataByListener(this);
                if(rewardVideoData == null) {
                    Log.e(TAG, "onRewardedVideoAdPlayStart find RewardVideoData not exist");
                    return;
                }
                AdManager.adStateCallBack(TopOnManip.getInstance(), rewardVideoData.mAdCodeID, AdManager.AD_STATE_SHOW);
            }

            @Override
            public void onRewardedVideoAdPlayEnd(ATAdInfo entity) {
                RewardVideoData rewardVideoData = RewardVideo.getInstance().FindRewardVideoDataByListener(this);
                if(rewardVideoData == null) {
                    Log.e(TAG, "onAdClose find RewardVideoData not exist");
                    return;
                }
                // Video completion, reward and close are each reported as their own state, not
                // merged into one event.
                AdManager.adStateCallBack(TopOnManip.getInstance(), rewardVideoData.mAdCodeID, AdManager.AD_STATE_VIDEOCOMPLETE);
            }

            @Override
            public void onRewardedVideoAdPlayFailed(AdError errorMsg, ATAdInfo entity) {
                // Play failures are only logged; AdManager receives no state for them.
                Log.e(TAG, "onRewardedVideoAdPlayFailed:"+errorMsg.getFullErrorInfo());
            }

            @Override
            public void onRewardedVideoAdClosed(ATAdInfo entity) {
                RewardVideoData rewardVideoData = RewardVideo.getInstance().FindRewardVideoDataByListener(this);
                if(rewardVideoData == null) {
                    Log.e(TAG, "onAdClose find RewardVideoData not exist");
                    return;
                }
                AdManager.adStateCallBack(TopOnManip.getInstance(), rewardVideoData.mAdCodeID, AdManager.AD_STATE_CLOSE);
            }

            @Override
            public void onReward(ATAdInfo entity) {
                RewardVideoData rewardVideoData = RewardVideo.getInstance().FindRewardVideoDataByListener(this);
                if(rewardVideoData == null) {
                    Log.e(TAG, "onAdClose find RewardVideoData not exist");
                    return;
                }
                AdManager.adStateCallBack(TopOnManip.getInstance(), rewardVideoData.mAdCodeID, AdManager.AD_STATE_REWARD);
            }

            @Override
            public void onRewardedVideoAdPlayClicked(ATAdInfo entity) {
                RewardVideoData rewardVideoData = RewardVideo.getInstance().FindRewardVideoDataByListener(this);
                if(rewardVideoData == null) {
                    Log.e(TAG, "onAdVideoBarClick find RewardVideoData not exist");
                    return;
                }
                AdManager.adStateCallBack(TopOnManip.getInstance(), rewardVideoData.mAdCodeID, AdManager.AD_STATE_CLICK);
            }
        };
    }

    @Override
    public boolean checkADLoaded(String ad_code_id) {
        RewardVideoData rewardVideoData = FindRewardVideoData(ad_code_id);
        if(rewardVideoData == null) {
            Log.e(TAG, "find RewardVideoData ad_code_id = " + ad_code_id + "not exist");
            return false;
        }
        
        boolean ready = rewardVideoData.mRewardVideoAd.isAdReady();
        if(!ready) {
            Log.e(TAG, "mRewardVideoAd Loading!");
            return false;
        }
        return true;
    }

    @Override
    public int showAD(String ad_code_id) {
        // Returns -1 when the ID is unknown or the ad is not ready, and 0 once the show has been
        // posted. Here 0 means posted, not yet displayed.
        final RewardVideoData data = FindRewardVideoData(ad_code_id);
        if(data == null) {
            Log.e(TAG, "find RewardVideoData ad_code_id = " + ad_code_id + "not exist");
            return -1;
        }

        if (!checkADLoaded(ad_code_id)) {
            Log.e(TAG, "ad_code_id=" + ad_code_id + "not load");
            return -1;
        }

        final Activity activity = AdManager.getShowAdActivity(AdManager.FindAdDataByAdCodeID(TopOnManip.getInstance(), ad_code_id));

        // The show runs on the UI thread. It uses the activity resolved for this ID, not
        // m_activity.
        activity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                data.mRewardVideoAd.show(activity);
            }
        });

        return 0;
    }

    @Override
    public int clickAD(String ad_code_id){
        return 0;
    }
    @Override
    public int closeAD(String ad_code_id){
        return 0;
    }

}
