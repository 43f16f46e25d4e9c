/*
 * Stand-in for Firebase Remote Config. No backend is reachable here: a fetch fails until a test's
 * own call to setBackendValues gives the backend some values. Defaults come from an XML
 * defaultsMap; within the minimum fetch interval the last fetched values are reused.
 */
package com.google.firebase.remoteconfig;

import android.content.res.XmlResourceParser;
import android.os.SystemClock;

import com.google.android.gms.tasks.Task;
import com.google.firebase.FirebaseApp;

import java.io.IOException;
import java.util.HashMap;
import java.util.Map;

import org.xmlpull.v1.XmlPullParser;

public class FirebaseRemoteConfig {
    private static FirebaseRemoteConfig sInstance;
    private final Map<String, String> mDefaults = new HashMap<>();
    private final Map<String, String> mActive = new HashMap<>();
    private Map<String, String> mFetched = null;
    private Map<String, String> mBackend = null;
    private long mLastFetchMs = 0;
    private FirebaseRemoteConfigSettings mSettings = new FirebaseRemoteConfigSettings.Builder().build();

    public static FirebaseRemoteConfig getInstance() {
        if (sInstance == null) {
            sInstance = new FirebaseRemoteConfig();
        }
        return sInstance;
    }

    /**
     * For tests only: the values the backend serves from now on.
     */
    public void setBackendValues(Map<String, String> values) {
        mBackend = new HashMap<>(values);
    }

    public Task<Void> setConfigSettingsAsync(FirebaseRemoteConfigSettings settings) {
        mSettings = settings;
        return new Task<>(null, null);
    }

    public Task<Void> setDefaultsAsync(int resourceId) {
        try (XmlResourceParser parser = FirebaseApp.getInstance().getApplicationContext().getResources().getXml(resourceId)) {
            String key = null;
            String tag = null;
            for (int event = parser.getEventType(); event != XmlPullParser.END_DOCUMENT; event = parser.next()) {
                if (event == XmlPullParser.START_TAG) {
                    tag = parser.getName();
                } else if (event == XmlPullParser.TEXT && "key".equals(tag)) {
                    key = parser.getText();
                } else if (event == XmlPullParser.TEXT && "value".equals(tag) && key != null) {
                    mDefaults.put(key, parser.getText());
                    key = null;
                } else if (event == XmlPullParser.END_TAG) {
                    tag = null;
                }
            }
            return new Task<>(null, null);
        } catch (Exception e) {
            return new Task<>(null, e);
        }
    }

    public String getString(String key) {
        if (mActive.containsKey(key)) {
            return mActive.get(key);
        }
        if (mDefaults.containsKey(key)) {
            return mDefaults.get(key);
        }
        return "";
    }

    /**
     * The result is true only when activation changed the active values.
     */
    public Task<Boolean> fetchAndActivate() {
        long now = SystemClock.elapsedRealtime();
        if (mFetched == null || now - mLastFetchMs >= mSettings.getMinimumFetchIntervalInSeconds() * 1000) {
            if (mBackend == null) {
                // Firebase fails a fetch with a FirebaseRemoteConfigException subclass, while this
                // stub fails it with a plain IOException.
                return new Task<>(null, new IOException("The Remote Config backend is not reachable."));
            }
            mFetched = new HashMap<>(mBackend);
            mLastFetchMs = now;
        }
        boolean changed = !mActive.equals(mFetched);
        mActive.clear();
        mActive.putAll(mFetched);
        return new Task<>(changed, null);
    }
}
