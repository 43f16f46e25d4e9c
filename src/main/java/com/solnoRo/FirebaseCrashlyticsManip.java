/*
 * Wraps Firebase Crashlytics as an SDKClass. activityInit stores the Crashlytics instance in a
 * static field that the other methods read, so they depend on it having run. postException is the
 * public entry point: it turns an error reported from elsewhere into custom keys plus a recorded
 * non-fatal exception.
 */
package com.solnoRo;

import android.app.Application;
import android.content.Context;
import android.os.Bundle;
import android.util.Log;

import com.google.firebase.crashlytics.FirebaseCrashlytics;
import com.manager.service.SDKClass;

public class FirebaseCrashlyticsManip extends SDKClass {
    private static final String TAG = "FirebaseCrashlyticsManip";
    private static FirebaseCrashlytics mCrashlytics;
    private static Bundle m_args = new Bundle();

    @Override
    public void activityInit(Context context) {
        mCrashlytics = FirebaseCrashlytics.getInstance();
    }

    @Override
    public void applicationInit(Application context, boolean isMainProcess) {
    }


    private static void log(String value) {
        Log.e(TAG, "log value:" + value);
        mCrashlytics.log(value);
    }

    private static void setCustomKey(String key, String value) {
        Log.e(TAG, "setCustomKey key:" + key + " value:" + value);
        mCrashlytics.setCustomKey(key, value);
    }

    private static void setUserId(String userId) {
        Log.e(TAG, "setUserId userID:" + userId);
        mCrashlytics.setUserId(userId);
    }


    private static void testCrash() {
        Log.e(TAG, "testCrash");
        throw new RuntimeException("Test Crash");
    }


    /**
     * Writes message into three keys and stacks into a fourth, overwriting them on each call. It
     * then records a new Exception whose message is the stacks text; paramInt and type appear only
     * in the log line. Example: postException(0, "js", "boom", "at f") sets the domain,
     * description and reason keys to "boom" and the recovery key to "at f".
     */
    public static void postException(int paramInt, String type, String message, String stacks) {
        Log.e(TAG, "postException: paramInt" + paramInt + " type:" + type + " message:" + message + " stacks:" + stacks);
        mCrashlytics.setCustomKey("nserror-domain", message);
        // This is the int overload of setCustomKey, so this key holds a number rather than a
        // string.
        mCrashlytics.setCustomKey("nserror-code", -1001);
        mCrashlytics.setCustomKey("NSLocalizedDescription", message);
        mCrashlytics.setCustomKey("NSLocalizedFailureReason", message);
        mCrashlytics.setCustomKey("NSLocalizedRecoverySuggestion", stacks);
        mCrashlytics.recordException(new Exception(stacks));
    }
}
