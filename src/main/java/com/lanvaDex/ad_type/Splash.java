/*
 * Adapts the ad SDK's splash ad to AdTypeInterface in the same shape as the rewarded-video
 * adapter. loadAD builds one ATSplashAd per ad code ID and keeps it, with its listener, in
 * m_map_ad. IDs are parked in m_map_waitLoadAD until init supplies an activity and replays them.
 * The listener finds its record by identity and reports load results tagged with m_ad_type, plus
 * show, click and close states, to AdManager. showAD fills the splash container layout that
 * AdManager holds for the ID's AdData, and dismissal empties it.
 */
package com.lanvaDex.ad_type;

import android.app.Activity;
import android.util.Log;

import com.ad.AdManager;
import com.ad.AdTypeInterface;
import com.anythink.core.api.ATAdInfo;
import com.anythink.core.api.AdError;
import com.anythink.splashad.api.ATSplashAd;
import com.anythink.splashad.api.ATSplashAdListener;
import com.anythink.splashad.api.IATSplashEyeAd;
import com.lanvaDex.TopOnManip;

import java.util.HashMap;
import java.util.Map;

//开屏广告
public class Splash implements AdTypeInterface{

    static final String TAG = "TopOnManip-Splash";

    /**
     * Returned by adType and sent with every load result from the listener; it is static so the
     * static listener factory can read it.
     */
    private static int m_ad_type = 6;
    private Activity m_activity;

    /**
     * Live splash ads keyed by ad code ID. A reload replaces the entry, which orphans the old
     * listener's callbacks.
     */
    private Map<String, SplashData> m_map_ad;
    /**
     * Parked IDs stored with a null ad and a null listener, waiting for init.
     */
    private Map<String, SplashData> m_map_waitLoadAD;

    private Splash() {
        m_map_ad = new HashMap<String, SplashData>();
        m_map_waitLoadAD = new HashMap<String, SplashData>();
    }

    public static Splash sInstance;

    public static Splash getInstance() {
        if (sInstance == null) {
            sInstance = new Splash();
        }
        return sInstance;
    }

    @Override
    public void init(Activity activity) {
        m_activity = activity;
        for(Map.Entry<String,SplashData> splashData : m_map_waitLoadAD.entrySet()) {
            // Copied into a final local for the Runnable; the map is cleared right after the loop
            // so a later init does not replay these IDs.
            final SplashData data = splashData.getValue();
            m_activity.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    loadAD(data.mAdCodeID);
                }
            });
        }
        m_map_waitLoadAD.clear();
    }

    @Override
    public int adType() {
        return m_ad_type;
    }
    
    /**
     * Equals-based scan of live records only; parked or never-loaded IDs give null.
     */
    private SplashData FindSplashData(String adCodeID) {
        for(Map.Entry<String,SplashData> splashData : m_map_ad.entrySet()) {
            SplashData value = splashData.getValue();
            if(value.mAdCodeID.equals(adCodeID)) {
                return value;
            }
        }
        return null;
    }

    /**
     * Reference match, which relies on loadAD creating a distinct listener for each ad.
     */
    private SplashData FindSplashDataByListener(ATSplashAdListener listener) {
        for(Map.Entry<String,SplashData> splashData : m_map_ad.entrySet()) {
            SplashData value = splashData.getValue();
            if(value.mListener == listener) {
                return value;
            }
        }
        return null;
    }

    @Override
    public int loadAD(String ad_code_id) {
        Log.e(TAG, "ad_code_id=" + ad_code_id);
        Activity showActivity = AdManager.getShowAdActivity(AdManager.FindAdDataByAdCodeID(TopOnManip.getInstance(), ad_code_id));
        // The existing comment covers this branch; it still returns 0, so callers see the same
        // result as for a started load.
        if(showActivity == null) {
            // no activity yet: load once init() supplies one
            m_map_waitLoadAD.put(ad_code_id, new SplashData(ad_code_id, null, null));
            return 0;
        }
        FindSplashData(ad_code_id);
        ATSplashAdListener listener = new_ATSplashAdListener();
        // The listener is passed to the constructor, so it is in place before loadAd runs.
        ATSplashAd splashAd = new ATSplashAd(showActivity, ad_code_id, listener);
        SplashData new_splashData = new SplashData(ad_code_id, splashAd, listener);
        // Stored before loadAd because callbacks locate the record by listener.
        m_map_ad.put(ad_code_id, new_splashData);
        new_splashData.mATSplashAd.loadAd();
        ATSplashAd.checkSplashDefaultConfigList(showActivity, ad_code_id, null);

        return 0;
    }

    public static ATSplashAdListener new_ATSplashAdListener() {
        // For loads, onAdLoaded sends 0, while onAdLoadTimeout and onNoAdError both send -1.
        // AdManager therefore gets the same code for a timeout as for no fill. Every callback
        // drops the event with a log when its record is gone.
        return new ATSplashAdListener() {
            @Override
            public void onAdLoaded(boolean isTimeout) {
                Log.e(TAG, "onAdLoaded:");
                SplashData splashData = Splash.getInstance().FindSplashDataByListener(this);
                if(splashData == null) {
                    Log.e(TAG, "find SplashData not exist");
                    return;
                }
                AdManager.nativeNotifyAdLoadResult(TopOnManip.getInstance(), m_ad_type, splashData.mAdCodeID, 0);
            }

            @Override
            public void onAdLoadTimeout() {
                Log.e(TAG, "SplashAd load timeout");
                SplashData splashData = Splash.getInstance().FindSplashDataByListener(this);
                if(splashData == null) {
                    Log.e(TAG, "find SplashData not exist");
                    return;
                }
                AdManager.nativeNotifyAdLoadResult(TopOnManip.getInstance(), m_ad_type, splashData.mAdCodeID, -1);
            }

            @Override
            public void onNoAdError(AdError errorMsg) {
                Log.e(TAG, "onNoAdError:"+errorMsg.getFullErrorInfo());
                SplashData splashData = Splash.getInstance().FindSplashDataByListener(this);
                if(splashData == null) {
                    Log.e(TAG, "find SplashData not exist");
                    return;
                }
                AdManager.nativeNotifyAdLoadResult(TopOnManip.getInstance(), m_ad_type, splashData.mAdCodeID, -1);
            }

            @Override
            public void onAdShow(ATAdInfo entity) {
                Log.e(TAG, "onAdShow:");
                SplashData splashData = Splash.getInstance().FindSplashDataByListener(this);
                if(splashData == null) {
                    Log.e(TAG, "find SplashData not exist");
                    return;
                }
                AdManager.adStateCallBack(TopOnManip.getInstance(), splashData.mAdCodeID, AdManager.AD_STATE_SHOW);
            }

            @Override
            public void onAdClick(ATAdInfo entity) {
                Log.e(TAG, "onAdClick:");
                SplashData splashData = Splash.getInstance().FindSplashDataByListener(this);
                if(splashData == null) {
                    Log.e(TAG, "find SplashData not exist");
                    return;
                }
                AdManager.adStateCallBack(TopOnManip.getInstance(), splashData.mAdCodeID, AdManager.AD_STATE_CLICK);
            }

            @Override
            public void onAdDismiss(ATAdInfo entity, IATSplashEyeAd iatSplashEyeAd) {
                Log.e(TAG, "onAdDismiss:");
                SplashData splashData = Splash.getInstance().FindSplashDataByListener(this);
                if(splashData == null) {
                    Log.e(TAG, "find SplashData not exist");
                    return;
                }
                // The splash-eye object is destroyed when one is passed; the null check covers
                // dismissals that pass none.
                if(iatSplashEyeAd != null) {
                    iatSplashEyeAd.destroy();
                }
                
                AdManager.AdData adData = AdManager.FindAdDataByAdCodeID(TopOnManip.getInstance(), splashData.mAdCodeID);
                // Empties the container that showAD filled, before AD_STATE_CLOSE is reported.
                AdManager.getSplashAdLayout(adData).removeAllViews();
                AdManager.adStateCallBack(TopOnManip.getInstance(), splashData.mAdCodeID, AdManager.AD_STATE_CLOSE);
            }
        };
    }

    @Override
    public boolean checkADLoaded(String ad_code_id) {
        SplashData splashData = FindSplashData(ad_code_id);
        if(splashData == null) {
            Log.e(TAG, "find RewardVideoData ad_code_id = " + ad_code_id + "not exist");
            return false;
        }
        boolean ready = splashData.mATSplashAd.isAdReady();
        if(!ready) {
            Log.e(TAG, "mATSplashAd Loading!");
            return false;
        }
        return true;
    }

    @Override
    public int showAD(String ad_code_id) {
        final SplashData data = FindSplashData(ad_code_id);
        // checkADLoaded returns -1 for an unknown ID, so data is non-null whenever the Runnable
        // below runs.
        if (!checkADLoaded(ad_code_id)) {
            Log.e(TAG, "ad_code_id=" + ad_code_id + "not load");
            return -1;
        }

        final Activity activity = AdManager.getShowAdActivity(AdManager.FindAdDataByAdCodeID(TopOnManip.getInstance(), ad_code_id));

        activity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                // The AdData is looked up again inside the Runnable, so the layout used is the one
                // registered when the show actually runs.
                AdManager.AdData adData = AdManager.FindAdDataByAdCodeID(TopOnManip.getInstance(), data.mAdCodeID);
                data.mATSplashAd.show(activity, AdManager.getSplashAdLayout(adData));
            }
        });

        return 0;
    }

    @Override
    public int clickAD(String ad_code_id) {
        return 0;
    }

    @Override
    public int closeAD(String ad_code_id) {
        return 0;
    }
}
