/*
 * Sets up Firebase Remote Config from local settings and passes fetched values back to script code
 * as generated call strings. applicationInit reads this class's entry in SDKManager's local
 * config, applies its android.minimumFetchIntervalSec value, and loads the XML defaults. When the
 * entry is missing it returns early and leaves the static instance null, so the static helpers
 * depend on that setup having succeeded. fetchAndActivate and getMeta format a call such as
 * "name(1);" and hand it to SDKManager.evalString. fetchAndActivateByOnCompleteListener forwards
 * the task to a Java listener instead.
 */
package com.talneZa;

import android.app.Application;
import android.text.TextUtils;
import android.util.Log;

import com.google.android.gms.tasks.OnCompleteListener;
import com.google.android.gms.tasks.Task;
import com.google.firebase.remoteconfig.FirebaseRemoteConfig;
import com.google.firebase.remoteconfig.FirebaseRemoteConfigSettings;
import com.manager.SDKManager;
import com.manager.service.SDKClass;
import com.nord.shield.vpn.bd.R;

import java.util.Locale;

import org.json.JSONArray;
import org.json.JSONObject;

public class FirebaseRemoteConfigManip extends SDKClass {
    private static final String TAG = "FirebaseRemoteConfigManip";
    private static FirebaseRemoteConfig mFirebaseRemoteConfig;

    @Override
    public void applicationInit(Application context, boolean isMainProcess) {
        try {
            // The class TAG doubles as the key looked up in the local config.
            String key = TAG;
            SDKManager sm = SDKManager.getInstance();
            JSONObject obj = sm.getLocalCfg(key);
            if (obj == null) {
                Log.e(TAG, "read" + key + " not exist");
                return;
            }
            JSONObject json_obj = obj.getJSONObject("android");
            if (json_obj == null) {
                Log.e(TAG, "read sdk-umeng.android not exist");
                return;
            }
            // Get Remote Config instance.
            mFirebaseRemoteConfig = FirebaseRemoteConfig.getInstance();

            // Apply the minimum fetch interval from the local config.
            FirebaseRemoteConfigSettings configSettings = new FirebaseRemoteConfigSettings.Builder()
                    .setMinimumFetchIntervalInSeconds(json_obj.getInt("minimumFetchIntervalSec"))
                    .build();
            // Both settings calls return tasks that are not waited on, so applicationInit may
            // return before the interval and defaults take effect.
            mFirebaseRemoteConfig.setConfigSettingsAsync(configSettings);

            // Set default Remote Config parameter values.
            mFirebaseRemoteConfig.setDefaultsAsync(R.xml.remote_config_defaults);
        } catch (Exception e) {
            // Any failure is logged and swallowed, such as a missing "android" object or
            // minimumFetchIntervalSec value, which throw JSONException. Start-up then continues
            // without the settings being applied.
            e.printStackTrace();
            Log.e(TAG, "Exception:" + e);
        }
    }

    public static String getString(String key) {
        return mFirebaseRemoteConfig.getString(key);
    }

    public static void fetchAndActivate(final String callback) {
        mFirebaseRemoteConfig.fetchAndActivate().addOnCompleteListener(SDKManager.getInstance().getContext(), new OnCompleteListener<Boolean>() {
            @Override
            public void onComplete(Task<Boolean> task) {
                // The callback receives -1 when the fetch fails, 1 when it succeeded and activated
                // new values, and 0 when it succeeded with nothing new. For example, callback
                // "onCfg" with an update gives "onCfg(1);". Locale.US keeps the digits ASCII
                // whatever the device locale.
                String jsFormat = "%s(%d);";
                String tempCode = String.format(Locale.US, jsFormat, callback, -1);
                if (task.isSuccessful()) {
                    boolean updated = task.getResult();
                    tempCode = String.format(Locale.US, jsFormat, callback, updated ? 1 : 0);
                    Log.e(TAG, "Fetch and activate succeeded " + "Config params updated: " + updated);
                } else {
                    Log.e(TAG, "Fetch failed: ");
                }
                SDKManager.getInstance().evalString(tempCode);
            }
        });
    }

    public static void fetchAndActivateByOnCompleteListener(final OnCompleteListener callback) {
        mFirebaseRemoteConfig.fetchAndActivate().addOnCompleteListener(SDKManager.getInstance().getContext(), new OnCompleteListener<Boolean>() {
            @Override
            public void onComplete(Task<Boolean> task) {
                if (task.isSuccessful()) {
                    boolean updated = task.getResult();
                    Log.e(TAG, "Fetch and activate succeeded " + "Config params updated: " + updated);
                } else {
                    Log.e(TAG, "Fetch failed: ");
                }
                // The raw Task is passed on after logging, so the listener must check success and
                // read the result itself.
                callback.onComplete(task);
            }
        });
    }

    /**
     * JSONObject.quote adds the surrounding quotes and escapes quotes, backslashes and control
     * characters. U+2028 and U+2029 are legal inside JSON but end a line in older JavaScript
     * string literals, so they are escaped too, keeping the generated call valid.
     */
    private static String toJsStringLiteral(String value) {
        return JSONObject.quote(value)
                .replace("\u2028", "\\u2028")
                .replace("\u2029", "\\u2029");
    }

    /**
     * Expects the remote value to be a JSON array and calls callBackName once per element as
     * (position, count, quoted value). An empty or missing value produces a single (0, 0) call
     * instead. Example: the value ["a","b"] with callback "cb" produces cb(1, 2, "a"); then cb(2,
     * 2, "b");.
     */
    private static void getMeta(String metaName, String callBackName) {
        Log.e(TAG, "metaName: " + metaName);

        try {

            String str = FirebaseRemoteConfigManip.getString(metaName);

            if (str != null && !TextUtils.isEmpty(str)) {
                JSONArray array = new JSONArray(str);
                int count = array.length();
                if (count == 0) {
                    String tempCode = String.format(Locale.US, "%s(%d, %d);", callBackName, 0, 0);
                    SDKManager.getInstance().evalString(tempCode);
                    return;
                }
                for (int i = 0; i < count; i++) {
                    String value = array.getString(i);
                    // Positions start at 1, so the last call has position equal to count, letting
                    // the script tell when the list is complete.
                    String tempCode = String.format(Locale.US, "%s(%d, %d, %s);", callBackName, i + 1, count, toJsStringLiteral(value));
                    SDKManager.getInstance().evalString(tempCode);
                }
            } else {
                Log.e(TAG, "metaName: " + metaName + " == null");
                String tempCode = String.format(Locale.US, "%s(%d, %d);", callBackName, 0, 0);
                SDKManager.getInstance().evalString(tempCode);
                return;
            }

        } catch (Exception e) {
            e.printStackTrace();
            Log.e(TAG, "Exception:" + e);
            // Errors such as a value that is not a JSON array end in the same (0, 0) call as an
            // empty value, so the script always gets at least one callback.
            String tempCode = String.format(Locale.US, "%s(%d, %d);", callBackName, 0, 0);
            SDKManager.getInstance().evalString(tempCode);
        }
    }
}
