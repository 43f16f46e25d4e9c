/*
 * Registers the TopOn network both as an sdk plugin and as an ad object for AdManager.
 * applicationInit runs first: it sets the shared instance, lists the rewarded video and splash ad
 * types, and reads each entry of the "android" array of this class's local config section into a
 * map keyed by ad code id. activityInit then hands the activity to both ad types and registers the
 * object with AdManager a single time. getInstance returns null until applicationInit has run.
 */
package com.lanvaDex;

import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.util.Log;

import com.ad.AdInterface;
import com.ad.AdManager;
import com.ad.AdTypeInterface;
import com.lanvaDex.ad_type.RewardVideo;
import com.lanvaDex.ad_type.Splash;
import com.manager.SDKManager;
import com.manager.service.SDKClass;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * The TopOn ad network: an sdk plugin and the ad object AdManager drives. Its ad entries come from
 * the "android" list of its local config section.
 */
public class TopOnManip extends SDKClass implements AdInterface {
    private static final String TAG = "TopOnManip";
    /**
     * Set in applicationInit rather than created on demand, so getInstance returns null before
     * SDKManager has called applicationInit.
     */
    private static TopOnManip sInstance;

    /**
     * LinkedHashMap keeps the config's entry order. A repeated ad_code_id replaces the earlier
     * entry's data but keeps the earlier entry's position.
     */
    private final Map<String, AdManager.AdData> mAdDatas = new LinkedHashMap<>();
    private final List<AdTypeInterface> mAdTypeObjs = new ArrayList<>();
    /**
     * Guards the AdManager registration, so it happens once even when activityInit runs more than
     * once.
     */
    private boolean mIsAddAdObj = false;

    public static TopOnManip getInstance() {
        return sInstance;
    }

    @Override
    public void applicationInit(Application application, boolean isMainProcess) {
        sInstance = this;
        // Both types are listed before the config is read, so the list is full even when the
        // config section is missing or broken.
        mAdTypeObjs.add(RewardVideo.getInstance());
        mAdTypeObjs.add(Splash.getInstance());

        try {
            JSONObject cfg = SDKManager.getInstance().getLocalCfg(TAG);
            // With no section the map stays empty and nothing is loaded from it.
            if (cfg == null) {
                Log.e(TAG, "read" + TAG + " not exist");
                return;
            }
            // getJSONArray, getString, getInt and getBoolean throw on a missing key or a wrong
            // type. The catch then ends the loop, so entries read before the bad one stay in the
            // map and the later ones are dropped.
            JSONArray ads = cfg.getJSONArray("android");
            for (int i = 0; i < ads.length(); i++) {
                JSONObject ad = ads.getJSONObject(i);
                AdManager.AdData data = new AdManager.AdData(ad.getString("ad_code_id"), ad.getString("ad_name"),
                        ad.getInt("ad_type"), ad.getInt("weight"), ad.getBoolean("isPreload"), ad);
                JSONArray actions = ad.getJSONArray("bind_actions");
                for (int j = 0; j < actions.length(); j++) {
                    data.bind_actions.add(actions.getString(j));
                }
                mAdDatas.put(data.ad_code_id, data);
            }
        } catch (Exception e) {
            e.printStackTrace();
            Log.e(TAG, "Exception:" + e);
        }
    }

    /**
     * Hands the main activity to the ad types, then registers with AdManager once, which starts
     * the preload chain.
     */
    @Override
    public void activityInit(Context context) {
        for (AdTypeInterface adTypeObj : mAdTypeObjs) {
            // The cast requires an Activity; any other Context throws ClassCastException here.
            adTypeObj.init((Activity) context);
        }

        if (!mIsAddAdObj) {
            mIsAddAdObj = true;
            AdManager.AddAdObj(this);
        }
    }

    @Override
    public Map<String, AdManager.AdData> getAdDatas() {
        return mAdDatas;
    }

    @Override
    public List<AdTypeInterface> getAdTypeObjs() {
        return mAdTypeObjs;
    }

    @Override
    public String getClassName() {
        return TAG;
    }

    @Override
    public void startShowAd() {
        Log.e(TAG, "startShowAd");
    }

    @Override
    public String getAdStateTypeEventName() {
        // AdManager appends the ad type to this prefix; for a rewarded video (type 2) the event is
        // "topon_ad_state_type_2".
        return "topon_ad_state_type_";
    }

    @Override
    public String getAdLoadResultEventName() {
        return "topon_ad_load_result";
    }
}
