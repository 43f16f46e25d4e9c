/*
 * Stand-in for Firebase Crashlytics. The crash backend can't be had: log lines, custom keys and
 * the user id are kept, and each recorded exception is written with them as a report to the log
 * under the tag "FirebaseCrashlytics".
 */
package com.google.firebase.crashlytics;

import android.util.Log;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;

public class FirebaseCrashlytics {
    private static final String TAG = "FirebaseCrashlytics";
    private static FirebaseCrashlytics sInstance;
    private final List<String> mLogs = new ArrayList<>();
    private final Map<String, Object> mKeys = new TreeMap<>();
    private String mUserId = "";

    public static FirebaseCrashlytics getInstance() {
        if (sInstance == null) {
            sInstance = new FirebaseCrashlytics();
        }
        return sInstance;
    }

    public void log(String message) {
        mLogs.add(message);
    }

    public void setCustomKey(String key, String value) {
        mKeys.put(key, value);
    }

    public void setCustomKey(String key, int value) {
        mKeys.put(key, value);
    }

    public void setUserId(String identifier) {
        mUserId = identifier;
    }

    public void recordException(Throwable throwable) {
        Log.e(TAG, "report userId=" + mUserId + " keys=" + mKeys + " logs=" + mLogs, throwable);
    }
}
