/*
 * Connects a script engine, reached through SDKManager.evalString, to a Shadowsocks VPN core. The
 * script registers callback function names, pushes hosts to ignore and server-node JSON, and asks
 * to start, reload or stop the tunnel. activityInit binds a ShadowsocksConnection whose callback
 * saves the service state in a shared static field and sends state and traffic changes back to the
 * script as formatted call strings. A start saves the JSON and asks Android for VPN consent when
 * needed. It then builds a Profile in doService, either at once or after onActivityResult reports
 * approval. The class also keeps a stored execution time, which can be read, written or extended.
 */
package com.belvetec;

import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.net.VpnService;
import android.util.Log;
import android.util.LongSparseArray;

import com.github.shadowsocks.Core;
import com.github.shadowsocks.aidl.IShadowsocksService;
import com.github.shadowsocks.aidl.ShadowsocksConnection;
import com.github.shadowsocks.aidl.TrafficStats;
import com.github.shadowsocks.bg.BaseService;
import com.github.shadowsocks.database.Profile;
import com.manager.SDKManager;
import com.manager.service.SDKClass;
import com.nord.shield.vpn.bd.R;

import java.text.DecimalFormat;
import java.util.Locale;

import kotlin.jvm.JvmClassMappingKt;
import kotlin.reflect.KClass;

import org.json.JSONObject;

public class V2rayManip extends SDKClass {
    private static final String TAG = V2rayManip.class.getSimpleName();

    /**
     * Names of the script functions called on state and traffic changes; while a name is null, the
     * matching notification is skipped.
     */
    private static String sVpnStatusUpdatedCallback;
    private static String sTrafficUpdatedCallback;

    /**
     * Last state reported by the service; reloadConnect and addExecuteTime branch on it, and it is
     * reported back to the script when a start fails.
     */
    private static BaseService.State connectState = BaseService.State.Idle;

    private ShadowsocksConnection connection = null;

    /**
     * Semicolon-joined host list built by pushIgnoreHost and copied into every Profile built in
     * doService.
     */
    private static String mIgnoreHosts = "";

    /**
     * Pending node JSON, set by startConnect or reloadConnect and consumed once by doService,
     * including the later call from onActivityResult after consent.
     */
    private static String mServerNodeJsonStr = null;

    /**
     * Request code for the VPN consent activity; onActivityResult ignores results that carry any
     * other code.
     */
    private static int mRequestCode = 2021122001;

    private static String getVersion() {
        return "1.0.6";
    }

    @Override
    public void applicationInit(Application application, boolean isMainProcess) {
        // Core is initialised with the main activity's Kotlin class and two callbacks that do
        // nothing.
        Core.INSTANCE.init(application, getKClass(SDKManager.getInstance().getMainActivityClass()),
                new Runnable() {
                    @Override
                    public void run() {

                    }
                },
                new Runnable() {
                    @Override
                    public void run() {

                    }
                }
        );
    }

    @Override
    public void activityInit(Context context) {
        ShadowsocksConnection.Callback callback = new ShadowsocksConnection.Callback() {
            @Override
            public void onServiceConnected(IShadowsocksService service) {
            }

            @Override
            public void onServiceDisconnected() {
            }

            @Override
            public void onBinderDied() {
            }

            @Override
            public void trafficUpdated(long profileId, TrafficStats stats) {
                Log.e(TAG, "trafficUpdated stats:" + stats.toString());
                // The formatted speed and total strings are only logged; the script receives the
                // raw numbers below.
                Activity nowContext = SDKManager.getInstance().getContext();
                String txRateStr8 = nowContext.getString(R.string.speed, FormetFileSize(stats.getTxRate()));
                String rxRateStr8 = nowContext.getString(R.string.speed, FormetFileSize(stats.getRxRate()));
                String txStr = nowContext.getString(R.string.traffic, txRateStr8, rxRateStr8);
                String txTotalStr = FormetFileSize(stats.getTxTotal());
                String rxTotalStr = FormetFileSize(stats.getRxTotal());
                String rxStr = nowContext.getString(R.string.traffic, txTotalStr, rxTotalStr);
                Log.e(TAG, "trafficUpdated speed:" + txStr + " total:" + rxStr);

                if (sTrafficUpdatedCallback == null) {
                    return;
                }

                // With callback name cb, rates 10 and 20 and totals 300 and 400, the script runs
                // "cb(10, 20, 300, 400);". Locale.US keeps the digits ASCII.
                String funCall = String.format(Locale.US, "%s(%d, %d, %d, %d);", sTrafficUpdatedCallback,
                        stats.getTxRate(),
                        stats.getRxRate(),
                        stats.getTxTotal(),
                        stats.getRxTotal()
                );
                SDKManager.getInstance().evalString(funCall);
                Log.e(TAG, "trafficUpdated call: " + funCall);
            }

            @Override
            public void trafficPersisted(long profileId) {
            }

            @Override
            public void stateChanged(BaseService.State state, String profileName, String msg) {
                // The state is stored first, so connectState already matches what the script is
                // told.
                connectState = state;
                vpnStatusUpdatedCallback(String.valueOf(connectState), profileName, msg);
            }
        };

        // Releases an earlier binding, so repeated activityInit calls leave a single live
        // connection.
        if (connection != null) {
            connection.disconnect(context);
        }
        connection = new ShadowsocksConnection(true);
        connection.connect(context, callback);

        // Stops any running VPN service right after binding.
        disConnect();
    }

    /**
     * Converts a Java class to the Kotlin KClass that Core.init takes.
     */
    public static <T> KClass<T> getKClass(Class<T> clz) {
        KClass<T> kCls = JvmClassMappingKt.getKotlinClass(clz);
        return kCls;
    }

    /**
     * Picks the largest unit whose threshold the size reaches and divides by that power of 1024.
     * For example, 1536 gives 1.50K and 3221225472 gives 3.00G. The pattern prints two decimals
     * and no leading zero, so 0 gives .00B.
     */
    public String FormetFileSize(long file_size) {
        DecimalFormat df = new DecimalFormat("#.00");
        String fileSizeString = "";
        if (file_size < 1024) {
            fileSizeString = df.format((double) file_size) + "B";
        } else if (file_size < 1048576) {
            fileSizeString = df.format((double) file_size / 1024) + "K";
        } else if (file_size < 1073741824) {
            fileSizeString = df.format((double) file_size / 1048576) + "M";
        } else {
            fileSizeString = df.format((double) file_size / 1073741824) + "G";
        }
        return fileSizeString;
    }

    private static void setVpnStatusUpdatedCallback(String callback) {
        sVpnStatusUpdatedCallback = callback;
    }

    private static void setTrafficUpdatedCallback(String callback) {
        sTrafficUpdatedCallback = callback;
    }

    /**
     * Builds mIgnoreHosts from calls numbered from 1. Index 1 restarts the list and later indexes
     * append with ';', so (1,2,"a") then (2,2,"b") gives "a;b". The list is logged once nowIndex
     * reaches maxIndex.
     */
    private static void pushIgnoreHost(int nowIndex, int maxIndex, String nowHost) {
        if (nowIndex == 1) {
            mIgnoreHosts = nowHost;
        } else {
            mIgnoreHosts = mIgnoreHosts + ";" + nowHost;
        }

        if (nowIndex == maxIndex) {
            Log.e(TAG, "mIgnoreHosts:" + mIgnoreHosts);
        }
    }

    /**
     * VpnService.prepare returns null once the user has already granted VPN consent, so null means
     * the tunnel may start without asking.
     */
    private static boolean hasVpnConnectPermission() {
        Intent intent = VpnService.prepare(SDKManager.getInstance().getContext());
        if (intent == null) {
            return true;
        }
        else {
            return false;
        }
    }

    private static void startConnect(String jsonStr) {
        // Posts to the activity's UI thread, where the consent activity is launched.
        SDKManager.getInstance().getContext().runOnUiThread(new Runnable() {
            @Override
            public void run() {
                // Stored before the consent check so that onActivityResult can start with the same
                // JSON after approval.
                mServerNodeJsonStr = jsonStr;

                Intent intent = VpnService.prepare(SDKManager.getInstance().getContext());
                if (intent == null) {
                    Log.e(TAG, "startConnect intent == null 开始连接");
                    V2rayManip.doService(false);
                } else {
                    Log.e(TAG, "startConnect intent != null 开始请求权限");
                    // The result comes back to onActivityResult tagged with mRequestCode.
                    SDKManager.getInstance().getContext().startActivityForResult(intent, mRequestCode);
                }
            }
        });
    }

    private static void reloadConnect(String jsonStr) {
        SDKManager.getInstance().getContext().runOnUiThread(new Runnable() {
            @Override
            public void run() {
                Log.e(TAG, "reloadConnect");

                // A reload applies only to a live tunnel. Otherwise the script just gets the
                // current state with an empty name and message, and the JSON is not kept.
                if (connectState != BaseService.State.Connected) {
                    vpnStatusUpdatedCallback(String.valueOf(connectState), "", "");
                    Log.e(TAG, "reloadConnect 不是在连接状态，不可以reload");
                    return;
                }

                mServerNodeJsonStr = jsonStr;
                V2rayManip.doService(true);
            }
        });
    }

    /**
     * The pending config is taken and cleared before parsing, so a bad config is not retried.
     * "name" and "individual" are required, "withJavaDnsResolver" is required only for a start,
     * "limitSpeed" defaults to 0 and "network" to "kcp". Any exception is logged and reported with
     * the current state.
     */
    private static void doService(boolean isReloadService) {
        if (mServerNodeJsonStr == null) {
            return;
        }

        String jsonStr = mServerNodeJsonStr;
        mServerNodeJsonStr = null;

        try {
            Log.e(TAG, "doService:" + jsonStr + " isReloadService:" + isReloadService);

            JSONObject jsonObj;
            jsonObj = new JSONObject(jsonStr);
            Profile profile;
            // Only the name, individual, speed limit and network come from the JSON; the ignored
            // hosts come from mIgnoreHosts and the other values are fixed.
            profile = new Profile(
                    1L,
                    jsonObj.getString("name"),
                    "xxx",
                    1,
                    "xxx",
                    "xxx",
                    "",
                    "dns.google",
                    false,
                    false,
                    false,
                    false,
                    false,
                    jsonObj.getString("individual"),
                    null,
                    null,
                    Profile.SubscriptionStatus.UserConfigured,
                    0,
                    0,
                    0,
                    false,
                    mIgnoreHosts,
                    jsonObj.has("limitSpeed") ? jsonObj.getLong("limitSpeed") : 0,
                    jsonObj.has("network") ? jsonObj.getString("network") : "kcp"
            );

            Log.e(TAG, "Profile.toJson:" + profile.toJson(new LongSparseArray<>()));

            // The profile is switched first, so the following start or reload uses it.
            Core.INSTANCE.switchProfile(profile);
            if (isReloadService) {
                Core.INSTANCE.reloadService();
            } else {
                // getBoolean throws a JSONException when the key is missing, which lands in the
                // catch below.
                Core.INSTANCE.startService(jsonObj.getBoolean("withJavaDnsResolver"));
            }
        } catch (Exception e) {
            e.printStackTrace();
            Log.e(TAG, "Exception:" + e);
            // Reports the unchanged state together with the exception text.
            vpnStatusUpdatedCallback(String.valueOf(connectState), "", e.toString());
        }
    }

    private static void disConnect() {
        Core.INSTANCE.stopService();
    }

    private static long readExecuteTime() {
        // Core's stored time is read with 0 as the default, and negative values are clamped to 0.
        long timeMs = Core.INSTANCE.readExecuteTime(0);
        if (timeMs < 0) {
            timeMs = 0;
        }
        Log.e(TAG, "readExecuteTime:" + timeMs);
        return timeMs;
    }

    private static void writeExecuteTime(long timeMs) {
        // A negative input is stored as 0.
        if (timeMs < 0) {
            timeMs = 0;
        }
        Log.e(TAG, "writeExecuteTime timeMs:" + timeMs);
        Core.INSTANCE.writeExecuteTime(timeMs);
    }

    /**
     * While connected, the running service is renewed directly. Otherwise the stored total is
     * extended, so a stored 5000 plus 3000 writes 8000.
     */
    private static void addExecuteTime(long addMs) {
        if (connectState == BaseService.State.Connected) {
            Log.e(TAG, "addExecuteTime renew addMs:" + addMs);
            Core.INSTANCE.renew(connectState, addMs);
        } else {
            long newTimeMs = readExecuteTime() + addMs;
            Log.e(TAG, "addExecuteTime writeExecuteTime addMs:" + addMs + "totalTimeMs:" + newTimeMs);
            writeExecuteTime(newTimeMs);
        }
    }

    // Escapes a value so it can be placed inside a double-quoted script string literal
    private static String escapeScriptString(String value) {
        // For example, a"b becomes a\"b. Backslashes are doubled first so that the escapes added
        // afterwards are not escaped again. A null passes through, and String.format then prints
        // it as null inside the quotes.
        if (value == null) {
            return null;
        }
        return value.replace("\\", "\\\\").replace("\"", "\\\"").replace("\n", "\\n").replace("\r", "\\r");
    }

    private static void vpnStatusUpdatedCallback(String status, String profileName, String msg) {
        if (sVpnStatusUpdatedCallback == null) {
            return;
        }

        // Each argument is escaped and quoted; with callback cb, status s, profile p and no
        // message, the script runs cb("s", "p", "").
        String funCall = String.format(Locale.US, "%s(\"%s\", \"%s\", \"%s\");", sVpnStatusUpdatedCallback,
                escapeScriptString(status), escapeScriptString(profileName), escapeScriptString(msg));
        SDKManager.getInstance().evalString(funCall);
        Log.e(TAG, "vpnStatusUpdatedCallback: " + funCall);
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        if (requestCode != mRequestCode) {
            return;
        }

        if (resultCode == Activity.RESULT_OK) {
            Log.e(TAG, "onActivityResult: ok");
            // Approval starts with the JSON saved by startConnect; if that JSON was already
            // consumed, doService returns at once.
            doService(false);
        } else {
            Log.e(TAG, "onActivityResult: cancel");
            // Denial drops the pending JSON, marks the state as Stopped and tells the script.
            mServerNodeJsonStr = null;
            V2rayManip.connectState = BaseService.State.Stopped;
            V2rayManip.vpnStatusUpdatedCallback(V2rayManip.connectState + "", "", "");
        }
    }
}
