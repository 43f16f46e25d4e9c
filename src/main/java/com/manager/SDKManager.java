/*
 * Loads a JSON config from the app's assets, creates each SDKClass listed in it by reflection, and
 * passes application, activity, permission and lifecycle events to every created SDK in config
 * order. It keeps its state in one lazily created instance plus static fields: channel id, design
 * and screen size, fit mode, and the local and server config objects. attachBaseContext or
 * applicationInit must run first, because they build the SDK list; activityInit then records the
 * main activity and screen size. Results go back to the other side as call strings handed to
 * mCocosAdapterInterface.evalString. Static helpers for device, network, package, hashing,
 * clipboard and dialog tasks make up the rest.
 */
package com.manager;

import android.app.Activity;
import android.app.ActivityManager;
import android.app.AlertDialog;
import android.app.AppOpsManager;
import android.app.Application;
import android.app.NotificationManager;
import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.ComponentName;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.content.res.AssetManager;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Point;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.os.Build;
import android.os.Bundle;
import android.provider.MediaStore;
import android.provider.Settings;
import android.telephony.TelephonyManager;
import android.text.TextUtils;
import android.util.Base64;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.Display;
import android.view.Gravity;
import android.view.WindowManager;
import android.widget.Toast;

import com.manager.service.SDKClass;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.lang.reflect.Field;
import java.lang.reflect.Method;
import java.math.BigInteger;
import java.net.NetworkInterface;
import java.nio.MappedByteBuffer;
import java.security.MessageDigest;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Set;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Most helpers below are static but reach instance state through getInstance(), so they need
 * applicationInit or activityInit to have run.
 */
public class SDKManager {
    private static final String TAG = "SDKManager";

    /**
     * Receives the raw server config text. sLoadServerCfgCallback ends in loadServerCfgFinish
     * whether the text is empty, valid JSON or invalid JSON.
     */
    public static interface IloadServerCfgCallback {
        public void callback(String data);
    }

    /**
     * Read from "channel_id" in the local config and null until then. It is part of the qualified
     * keys that getCfg and getCfgByJSONArray try.
     */
    private static String mChannel_id;
    /**
     * Design size from the local config, used as the divisor in getScreenScale; both stay 0 until
     * the config is read.
     */
    private static int mDesignWidth;
    private static int mDesignHeight;
    /**
     * Screen size in pixels. It is first set in activityInit and then re-read by
     * syncCocosScreenWidthHeight on every getScreenWidth or getScreenHeight call.
     */
    private static int m_screenWidth;
    private static int m_screenHeight;
    /**
     * Starts true and may be replaced by the optional config flag. When false,
     * isCanRequestPermission falls back to the stored preference.
     */
    private static boolean mIsCanRequestPermission = true;
    /**
     * getScreenScale treats "auto" and "width" specially; any other value, "height" included,
     * scales by height.
     */
    private static String mScreenFitMode = "auto";  // auto / width / height

    /**
     * Set once in initSdkClasses by comparing the current process name with the package name, then
     * passed to each SDK's applicationInit.
     */
    private static boolean mIsMainProcess = false; // 是否是主进程，过滤其他进程
    /**
     * Name of a function to call on app state changes. Only one is held at a time.
     */
    private static String mAppStateCallBack = null;

    /**
     * When null, evalString does nothing, getStatusBarIsShow reports true, loadServerCfg finishes
     * at once and syncCocosScreenWidthHeight uses display metrics.
     */
    private CocosAdapterInterface mCocosAdapterInterface = null;
    /**
     * Set by activityInit and returned by getContext. Most UI helpers post to it or start
     * activities from it.
     */
    private Activity mainActive = null;
    private Activity mTopActivity = null;
    /**
     * Keyed by activity class name, so a second live instance of the same class replaces the first
     * entry, and destroying either one removes it.
     */
    private Map<String, Activity> mActivityMap = new HashMap<>();
    private Application mApplication = null;

    /**
     * Activity class that goToMainActivity launches; set by activityInit or setMainActivityClass.
     */
    private Class mActivityClass = null;

    private static SDKManager mInstace = null;
    /**
     * Null until initSdkClasses finishes without an exception; once set it is never rebuilt. Its
     * order is the order of the config's loadSdks array.
     */
    private List<SDKClass> sdkClasses = null;

    /**
     * Parsed from sdkCfg_android.json, or from project.json when that file is empty or missing.
     */
    private static JSONObject mLocalCfgJsonObject = null;
    /**
     * Set only by sLoadServerCfgCallback; stays null if no text arrives or the text is not valid
     * JSON.
     */
    private static JSONObject mServerCfgJsonObject = null;
    /**
     * Set to true once by loadServerCfgFinish and never cleared.
     */
    private static boolean mIsloadServerCfgFinish = false;

    /**
     * Creates the instance on the first call; every later call returns that same object.
     */
    public static SDKManager getInstance() {
        if (mInstace == null) {
            mInstace = new SDKManager();
        }

        return mInstace;
    }

    /**
     * NEW_TASK lets a non-activity context start the activity. The main activity class must have
     * been set before this call, or the intent has no target class.
     */
    public void goToMainActivity(Context context) {
        Intent intent = new Intent();
        intent.setClass(context, mActivityClass);

        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        intent.addFlags(Intent.FLAG_ACTIVITY_EXCLUDE_FROM_RECENTS);
        intent.addFlags(Intent.FLAG_ACTIVITY_BROUGHT_TO_FRONT);
        context.startActivity(intent);
    }

    public void evalString(final String script) {
        if (mCocosAdapterInterface == null) {
            return;
        }
        mCocosAdapterInterface.evalString(script);
    }

    /**
     * Defaults to true while no adapter is attached.
     */
    public boolean getStatusBarIsShow() {
        if (mCocosAdapterInterface == null) {
            return true;
        }

        return mCocosAdapterInterface.getStatusBarIsShow();
    }

    /**
     * Replaces any earlier name; appStateCallBack calls the function with this name.
     */
    public static void registerAppStateCallBack(String callback) {
        mAppStateCallBack = callback;
    }

    /**
     * Clears the stored name whatever argument is passed.
     */
    public static void unRegisterAppStateCallBack(String callback) {
        mAppStateCallBack = null;
    }

    /**
     * Builds a call from the stored name and the message. For example, name "onAppState" and msg
     * "onPause" give onAppState("onPause"); which evalString then hands to the adapter.
     */
    private void appStateCallBack(String msg) {
        if (mAppStateCallBack == null) {
            return;
        }

        String evalString = String.format(Locale.US, "%s(\"%s\");", mAppStateCallBack, msg);
        Log.e(TAG, "appStateCallBack:" + evalString);
        evalString(evalString);
    }

    /**
     * Matches this process's pid against the running processes. It returns "" when none match, and
     * initSdkClasses then treats the process as not the main one.
     */
    public String getCurrentProcessName(Context context) {
        int pid = android.os.Process.myPid();
        for (ActivityManager.RunningAppProcessInfo info : ((ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE)).getRunningAppProcesses()) {
            if (info.pid == pid) {
                return info.processName;
            }
        }
        return "";
    }

    /**
     * Attaching the base context runs before Application.onCreate, so the SDK list is built here
     * first. The call in applicationInit is then skipped by the null guard.
     */
    public void attachBaseContext(Context base, Application application) {
        mApplication = application;
        initSdkClasses(application);

        for (SDKClass sdkc : sdkClasses) {
            sdkc.attachBaseContext(base, application);
        }
    }

    public void setCocosAdapterInterface(CocosAdapterInterface cocosAdapterInterface) {
        mCocosAdapterInterface = cocosAdapterInterface;
    }

    /**
     * Asks ActivityManager for the class name of the top task's top activity and looks it up in
     * mActivityMap. An unknown name or any exception falls back to the main activity, which is
     * null before activityInit.
     */
    public Activity getTopActivity() {
        try {
            ActivityManager am = ((ActivityManager) getInstance().getApplication().getSystemService(Context.ACTIVITY_SERVICE));
            // getRunningTasks(1) returns at most one task; an empty list throws here and leads to
            // the fallback below.
            ActivityManager.RunningTaskInfo info = am.getRunningTasks(1).get(0);
            ComponentName componentName = info.topActivity;
            String topActivityName = componentName.getClassName();
            Log.e(TAG, "getTopActivity topActivityName:" + topActivityName);

            if (mActivityMap.containsKey(topActivityName)) {
                return mActivityMap.get(topActivityName);
            } else {
                Log.e(TAG, "find activity:" + topActivityName + " not exist");
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

        Log.e(TAG, "获取topActivity失败，返回主activity");
        return getContext();
    }

    //在application在初始化的时候调用
    public void applicationInit(Application application) {
        mApplication = application;
        application.registerActivityLifecycleCallbacks(new Application.ActivityLifecycleCallbacks() {
            @Override
            public void onActivityCreated(Activity activity, Bundle savedInstanceState) {
                Log.e(TAG, "onActivityCreated:" + activity.getClass().getName());
                mTopActivity = activity;
                // A later activity of the same class overwrites this entry.
                mActivityMap.put(activity.getClass().getName(), activity);
            }

            @Override
            public void onActivityStarted(Activity activity) {
                Log.e(TAG, "onActivityStarted:" + activity.getClass().getName());
            }

            @Override
            public void onActivityResumed(Activity activity) {
                Log.e(TAG, "onActivityResumed:" + activity.getClass().getName());
            }

            @Override
            public void onActivityPaused(Activity activity) {
                Log.e(TAG, "onActivityPaused:" + activity.getClass().getName());
            }

            @Override
            public void onActivityStopped(Activity activity) {
                Log.e(TAG, "onActivityStopped:" + activity.getClass().getName());
            }

            @Override
            public void onActivitySaveInstanceState(Activity activity, Bundle outState) {
                Log.e(TAG, "onActivitySaveInstanceState:" + activity.getClass().getName());
            }

            @Override
            public void onActivityDestroyed(Activity activity) {
                Log.e(TAG, "onActivityDestroyed:" + activity.getClass().getName());
                // An activity created before these callbacks were registered is not in the map, so
                // its destroy event is only logged.
                if (!mActivityMap.containsKey(activity.getClass().getName())) {
                    Log.e(TAG, "find activity:" + activity.getClass().getName() + " not exist");
                    return;
                }

                mActivityMap.remove(activity.getClass().getName());
            }
        });

        initSdkClasses(application);

        for (SDKClass sdkc : sdkClasses) {
            sdkc.applicationInit(application, mIsMainProcess);
        }

        // Exceptions from loading, or from any SDK's loadServerCfgFinish, are logged here so that
        // application init still completes.
        try {
            // 加载服务器配置表
            loadServerCfg();
        } catch (Exception e) {
            e.printStackTrace();
            Log.e(TAG, "Exception:" + e);
        }
    }

    public boolean isMainProcess() {
        return mIsMainProcess;
    }

    /**
     * Idempotent. It returns at once once a list exists, and because the list is only assigned at
     * the end, a failed attempt leaves it null and the next call tries again.
     */
    private void initSdkClasses(Application application) {
        if (sdkClasses != null) {
            return;
        }

        // 判断是否是主程序
        String currentProcessName = getCurrentProcessName(application);
        String mainProcessName = application.getPackageName();
        // TextUtils.equals accepts nulls, and the "" returned for an unmatched process never
        // equals the package name.
        mIsMainProcess = TextUtils.equals(currentProcessName, mainProcessName);

        Log.e(TAG, "sdkmanager version 1.0.0.0 currentProcessName:" + currentProcessName + " packageName:" + mainProcessName + " isMainProcess:" + mIsMainProcess);

        List<SDKClass> tmpSdkClasses;
        tmpSdkClasses = new ArrayList<>();
        try {
            // getJson returns "" for a missing asset, which triggers the project.json fallback.
            String jsonString = getJson(application, "sdkCfg_android.json");

            if (TextUtils.isEmpty(jsonString)) {
                Log.e(TAG, "sdkCfg_android.json 文件不存在, 使用 project.json中的配置");
                jsonString = getJson(application, "project.json");
            }

            // If both assets are missing or empty, parsing "" throws JSONException. The outer
            // catch then returns, leaving sdkClasses null.
            mLocalCfgJsonObject = new JSONObject(jsonString);

            // Looks up the "SDKManager" section. mChannel_id is not read yet, so the
            // channel-qualified keys that getCfg tries here contain the text null.
            JSONObject sdkCfg_android = SDKManager.getInstance().getLocalCfg(TAG);
            if (sdkCfg_android == null) {
                Log.e(TAG, "read" + TAG + " not exist");
                return;
            }

            // getString and getInt throw when a key is absent, which aborts the whole load. Only
            // isCanRequestPermission is optional.
            mChannel_id = sdkCfg_android.getString("channel_id");
            mDesignWidth = sdkCfg_android.getInt("designWidth");
            mDesignHeight = sdkCfg_android.getInt("designHeight");
            mScreenFitMode = sdkCfg_android.getString("screenFitMode");
            if (sdkCfg_android.has("isCanRequestPermission")) {
                mIsCanRequestPermission = sdkCfg_android.getBoolean("isCanRequestPermission");
            }

            Log.e(TAG, "mChannel_id:" + mChannel_id
                    + " mDesignWidth:" + mDesignWidth
                    + " mDesignHeight:" + mDesignHeight
                    + " mIsCanRequestPermission:" + mIsCanRequestPermission
                    + " mScreenFitMode:" + mScreenFitMode);
            JSONArray jsonArr = sdkCfg_android.getJSONArray("loadSdks");
            if (jsonArr == null) {
                Log.e(TAG, "getJSONArray SDKManagerClassPath not exist");
                return;
            }

            // Each entry is a fully qualified class name. The instances are added in array order,
            // and that is the order every later callback follows.
            for (int i = 0, length = jsonArr.length(); i < length; i++) {
                String className = jsonArr.getString(i);

                try {
                    // Needs an accessible no-argument constructor. A missing class skips only that
                    // entry, but InstantiationException, IllegalAccessException or
                    // ClassCastException reach the outer catch and drop the whole list.
                    SDKClass sdkc = (SDKClass) Class.forName(className).newInstance();
                    tmpSdkClasses.add(sdkc);
                    Log.e(TAG, "add sdk:" + sdkc.getClass().getSimpleName());
                } catch (ClassNotFoundException e) {
                    e.printStackTrace();
                    Log.e(TAG, "Exception:" + e);
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
            Log.e(TAG, "Exception:" + e);
            return;
        }

        // Published only after every entry has been handled, so callers never see a partly filled
        // list.
        sdkClasses = tmpSdkClasses;
    }

    /**
     * Compares simple class names, so classes with the same simple name in different packages all
     * match. It needs the SDK list to exist.
     */
    public static boolean isExistSdk(String name) {
        List<SDKClass> sdkClassesList = SDKManager.getInstance().sdkClasses;
        for (SDKClass sdkc : sdkClassesList) {
            if (sdkc.getClass().getSimpleName().equals(name)) {
                Log.e(TAG, "sdkName:" + name + " exist");
                return true;
            }
        }

        Log.e(TAG, "sdkName:" + name + "not exist");
        return false;
    }

    /**
     * Config true always allows. Otherwise permission is allowed only if startRequestPermissions
     * has ever stored the "isCanRequestPermission" preference; any stored value counts, since only
     * null is checked.
     */
    public static boolean isCanRequestPermission() {
        Log.e(TAG, "mIsCanRequestPermission:" + mIsCanRequestPermission);
        if (mIsCanRequestPermission) {
            return mIsCanRequestPermission;
        } else {
            SDKManager sdkManager = SDKManager.getInstance();
            String tmpIsCanRequestPermission = sdkManager.getSettingNote(TAG, "isCanRequestPermission");
            if (tmpIsCanRequestPermission == null) {
                Log.e(TAG, "之前没请求过权限，不允许请求");
                return false;
            } else {
                Log.e(TAG, "之前请求过权限，允许请求");
                return true;
            }
        }
    }

    /**
     * Returns null until the local config has been parsed; otherwise resolves the key through
     * getCfg.
     */
    public JSONObject getLocalCfg(String key) throws JSONException {
        if (mLocalCfgJsonObject == null) {
            return null;
        }

        return getCfg(mLocalCfgJsonObject, key);
    }

    public JSONArray getLocalCfgByJSONArray(String key) throws JSONException {
        if (mLocalCfgJsonObject == null) {
            return null;
        }

        return getCfgByJSONArray(mLocalCfgJsonObject, key);
    }

    /**
     * Returns null before the server config arrives, or when it failed to parse.
     */
    public JSONObject getServerCfg(String key) throws JSONException {
        if (mServerCfgJsonObject == null) {
            return null;
        }

        return getCfg(mServerCfgJsonObject, key);
    }

    public JSONArray getServerCfgByJSONArray(String key) throws JSONException {
        if (mServerCfgJsonObject == null) {
            return null;
        }

        return getCfgByJSONArray(mServerCfgJsonObject, key);
    }

    /**
     * Tries keys from most to least specific, and the first one present wins. With key "ads",
     * channel "c1" and version "1.2" it tries "ads:channelID(c1):versionName(1.2)", then
     * "ads:channelID(c1)", then "ads:versionName(1.2)", then "ads". It returns null if none exist,
     * and throws JSONException if the matched value is not an object.
     */
    public JSONObject getCfg(JSONObject jsonObject, String key) throws JSONException {
        if (jsonObject == null) {
            return null;
        }

        String realkey = String.format(Locale.US, "%s:channelID(%s):versionName(%s)", key, getChannelID(), getVersionName());
        if (jsonObject.has(realkey)) {
            Log.e(TAG, "use key:" + realkey);
            return jsonObject.getJSONObject(realkey);
        }

        realkey = String.format(Locale.US, "%s:channelID(%s)", key, getChannelID());
        if (jsonObject.has(realkey)) {
            Log.e(TAG, "use key:" + realkey);
            return jsonObject.getJSONObject(realkey);
        }

        realkey = String.format(Locale.US, "%s:versionName(%s)", key, getVersionName());
        if (jsonObject.has(realkey)) {
            Log.e(TAG, "use key:" + realkey);
            return jsonObject.getJSONObject(realkey);
        }

        if (jsonObject.has(key)) {
            Log.e(TAG, "use key:" + key);
            return jsonObject.getJSONObject(key);
        }

        return null;
    }

    /**
     * Same lookup order as getCfg, but the matched value must be a JSON array.
     */
    public JSONArray getCfgByJSONArray(JSONObject jsonObject, String key) throws JSONException {
        if (jsonObject == null) {
            return null;
        }

        String realkey = String.format(Locale.US, "%s:channelID(%s):versionName(%s)", key, getChannelID(), getVersionName());
        if (jsonObject.has(realkey)) {
            Log.e(TAG, "use key:" + realkey);
            return jsonObject.getJSONArray(realkey);
        }

        realkey = String.format(Locale.US, "%s:channelID(%s)", key, getChannelID());
        if (jsonObject.has(realkey)) {
            Log.e(TAG, "use key:" + realkey);
            return jsonObject.getJSONArray(realkey);
        }

        realkey = String.format(Locale.US, "%s:versionName(%s)", key, getVersionName());
        if (jsonObject.has(realkey)) {
            Log.e(TAG, "use key:" + realkey);
            return jsonObject.getJSONArray(realkey);
        }

        if (jsonObject.has(key)) {
            Log.e(TAG, "use key:" + key);
            return jsonObject.getJSONArray(key);
        }

        return null;
    }

    /**
     * The context must be an Activity or the cast throws. The SDK list must already exist, because
     * the loop below walks it.
     */
    public void activityInit(Context context, Class mainActivityClass) {
        mainActive = (Activity) context;
        mActivityClass = mainActivityClass;

        DisplayMetrics dm = getMetrics();
        // Density is only logged here.
        float density = mainActive.getResources().getDisplayMetrics().density;
        m_screenWidth = dm.widthPixels;
        m_screenHeight = dm.heightPixels;
        Log.e(TAG, "widthPixels:" + dm.widthPixels + " heightPixels:" + dm.heightPixels + " density:" + density);
        Log.e(TAG, "m_screenWidth:" + m_screenWidth + " m_screenHeight:" + m_screenHeight);

        // Real size includes system bars. Without an adapter, syncCocosScreenWidthHeight below
        // overwrites it with display metrics again, so it lasts only when the adapter reports
        // non-positive sizes.
        Point pt = getRealScreenSize();
        m_screenWidth = pt.x;
        m_screenHeight = pt.y;

        syncCocosScreenWidthHeight();

        for (SDKClass sdkc : sdkClasses) {
            Log.e(TAG, "init sdk:" + sdkc.getClass().getSimpleName());
            sdkc.activityInit(context);
        }

        // Return values are discarded; these calls only write the values to the log.
        getVersionName();
        getVersionCode();
        getAppName();
    }

    public Class getMainActivityClass() {
        return mActivityClass;
    }

    public void setMainActivityClass(Class mainActivityClass) {
        mActivityClass = mainActivityClass;
    }

    /**
     * With no adapter it takes the display metrics. Otherwise it keeps the previous value for any
     * dimension the adapter reports as 0 or less.
     */
    public void syncCocosScreenWidthHeight() {
        if (mCocosAdapterInterface == null) {
            DisplayMetrics dm = getMetrics();
            m_screenWidth = dm.widthPixels;
            m_screenHeight = dm.heightPixels;
        } else {
            int width = mCocosAdapterInterface.getScreenWidth();
            if (width > 0) {
                m_screenWidth = width;
            }

            int height = mCocosAdapterInterface.getScreenHeight();
            if (height > 0) {
                m_screenHeight = height;
            }

            Log.e(TAG, "syncCocosScreenWidthHeight:cocos screenWidth:" + width + " screenHeight:" + height);
        }

        Log.e(TAG, "syncCocosScreenWidthHeight:cur mScreenWidth:" + m_screenWidth + " mScreenHeight:" + m_screenHeight);
    }

    /**
     * Runs loadServerCfgFinish exactly once on every path. Empty data keeps any earlier server
     * config, while unparsable data clears it to null.
     */
    static IloadServerCfgCallback sLoadServerCfgCallback = new IloadServerCfgCallback() {
        @Override
        public void callback(String data) {
            Log.e(TAG, "loadServerCfgCallback:" + data);
            if (TextUtils.isEmpty(data)) {
                SDKManager.getInstance().loadServerCfgFinish();
                return;
            }

            try {
                mServerCfgJsonObject = new JSONObject(data);
                SDKManager.getInstance().loadServerCfgFinish();
            } catch (JSONException e) {
                Log.e(TAG, "onResponse parse json:" + data + " fail");
                mServerCfgJsonObject = null;
                SDKManager.getInstance().loadServerCfgFinish();
            }
        }
    };

    /**
     * Without an adapter there is no source for the server config, so the SDKs are told loading
     * finished right away.
     */
    private void loadServerCfg() {
        if (mCocosAdapterInterface == null) {
            Log.e(TAG, "mCocosAdapterInterface == null");
            SDKManager.getInstance().loadServerCfgFinish();
            return;
        }

        mCocosAdapterInterface.loadServerCfg(sLoadServerCfgCallback);
    }

    /**
     * The flag is set before the SDKs are notified, so an SDK that checks IsloadServerCfgFinish
     * inside its handler sees true.
     */
    private void loadServerCfgFinish() {
        // 所有sdk初始化完成
        mIsloadServerCfgFinish = true;

        for (SDKClass sdkc : sdkClasses) {
            sdkc.loadServerCfgFinish();
        }
    }

    public boolean IsloadServerCfgFinish() {
        return mIsloadServerCfgFinish;
    }

    /**
     * Uses getRealSize on API 17 and later, reflective getRawWidth/getRawHeight below that, and
     * the plain getWidth/getHeight as a last resort. The Point is created first, so a failure such
     * as a null application returns it as (0,0) rather than null.
     */
    private Point getRealScreenSize() {
        Point screenSize = null;
        try {
            screenSize = new Point();
            WindowManager windowManager = (WindowManager) getApplication().getSystemService(Context.WINDOW_SERVICE);
            Display d = windowManager.getDefaultDisplay();

            // JELLY_BEAN_MR1 : 17
            Log.e(TAG, "SDK_INT:" + Build.VERSION.SDK_INT + " JELLY_BEAN_MR1:" + Build.VERSION_CODES.JELLY_BEAN_MR1);

            // Android 4.2上添加了这个API
            boolean setRet = false;
            Exception rawSizeException = null;
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR1) {
                d.getRealSize(screenSize);
                setRet = true;
                Log.e(TAG, "1 screenSize.x:" + screenSize.x + " screenSize.y:" + screenSize.y);
            }

            if (!setRet) {
                try {
                    // 对于4.2以前的手机，会通过反射获取
                    Method mGetRawW = Display.class.getMethod("getRawWidth");
                    Method mGetRawH = Display.class.getMethod("getRawHeight");
                    screenSize.set((Integer) mGetRawW.invoke(d), (Integer) mGetRawH.invoke(d));
                    setRet = true;
                    Log.e(TAG, "2 screenSize.x:" + screenSize.x + " screenSize.y:" + screenSize.y);
                } catch (Exception e) {
                    // Kept so it is logged only if the last fallback is actually used.
                    rawSizeException = e;
                }
            }

            if (!setRet) {
                //如果反射没成功，则使用旧版本的方法
                screenSize.set(d.getWidth(), d.getHeight());
                Log.e(TAG, "3 screenSize.x:" + screenSize.x + " screenSize.y:" + screenSize.y);
                if (rawSizeException != null) {
                    rawSizeException.printStackTrace();
                    Log.e(TAG, "Exception:" + rawSizeException);
                }
            }

        } catch (Exception e) {
            e.printStackTrace();
            Log.e(TAG, "Exception:" + e);
        }
        return screenSize;
    }

    public Activity getContext() {
        return mainActive;
    }

    public Application getApplication() {
        return mApplication;
    }

    /**
     * Name of a function that receives the permission result. With "onPerm" and a pass the call is
     * onPerm(true);.
     */
    static String sPermissionsCallback = null;
    /**
     * Request code that onRequestPermissionsResult uses to decide whether SDKs get the results.
     */
    private static final int mCheckPermissionRequestCodeBySdks = 102;

    /**
     * Saves the preference first, so isCanRequestPermission allows later requests even when the
     * config forbids them. Collection and the request itself run on the main activity's UI thread.
     */
    public static void startRequestPermissions(final String callback) {
        sPermissionsCallback = callback;

        Map<String, String> settingsNote = new HashMap<>();
        settingsNote.put("isCanRequestPermission", "true");
        getInstance().saveSettingNote(TAG, settingsNote);

        // 运行所有checkPermissions回调，收集所有的权限
        getInstance().getContext().runOnUiThread(new Runnable() {
            @Override
            public void run() {
                Set<String> currentPermissions = new HashSet<>();
                // The HashSet removes duplicates across the adapter and the SDKs, so the order of
                // the array built from it is not defined.
                Set<String> permissions = SDKManager.getInstance().getCheckPermissions(currentPermissions);

                // 转换成数组
                String[] request_permission = new String[permissions.size()];
                permissions.toArray(request_permission);

                // 请求权限，权限回调见 sSdksPermissionsResult
                PermissionsUtils.showSystemSetting = false;
                PermissionsUtils.getInstance().checkPermissions(SDKManager.getInstance().getContext(), mCheckPermissionRequestCodeBySdks, request_permission, sSdksPermissionsResult);
            }
        });
    }

    /**
     * Notifies every SDK first, then calls the stored function; %b formats the flag as true or
     * false.
     */
    static PermissionsUtils.IPermissionsResult sSdksPermissionsResult = new PermissionsUtils.IPermissionsResult() {
        @Override
        public void permissionsResult(boolean isPass) {
            Log.e(TAG, "sSdksPermissionsResult:权限是否通过:" + isPass);

            // 运行所有permissionsResult回调
            SDKManager.getInstance().permissionsResult(isPass);

            if (sPermissionsCallback != null) {
                String evalString = String.format(Locale.US, "%s(%b);", sPermissionsCallback, isPass);
                SDKManager.getInstance().evalString(evalString);
            }
        }
    };

    /**
     * Every result goes to PermissionsUtils, but SDKs see only results for request code 102, the
     * one used by startRequestPermissions.
     */
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        PermissionsUtils.getInstance().onRequestPermissionsResult(getContext(), requestCode, permissions, grantResults);

        // 只有统一请求的权限结果才分发给各个sdk
        if (requestCode == mCheckPermissionRequestCodeBySdks) {
            for (SDKClass sdkc : sdkClasses) {
                sdkc.onRequestPermissionsResult(requestCode, permissions, grantResults);
            }
        }
    }

    // 获取所有权限
    public Set<String> getCheckPermissions(Set<String> permissions) {
        String[] cocosPermissions = mCocosAdapterInterface.getCheckPermissions();
        if (cocosPermissions != null) {
            for (int i = 0; i < cocosPermissions.length; i++) {
                permissions.add(cocosPermissions[i]);
            }
        }

        for (SDKClass sdkc : sdkClasses) {
            String[] tmpPermissions = sdkc.getCheckPermissions();
            if (tmpPermissions == null) {
                continue;
            }

            for (int i = 0; i < tmpPermissions.length; i++) {
                permissions.add(tmpPermissions[i]);
            }
        }

        return permissions;
    }

    // 权限回调
    public void permissionsResult(boolean isPass) {
        for (SDKClass sdkc : sdkClasses) {
            sdkc.permissionsResult(isPass);
        }
    }

    /**
     * SDKs are notified before the app state callback; onPause and onDestroy follow the same
     * order.
     */
    public void onResume() {
        for (SDKClass sdkc : sdkClasses) {
            sdkc.onResume();
        }

        appStateCallBack("onResume");
    }

    public void onPause() {
        for (SDKClass sdkc : sdkClasses) {
            sdkc.onPause();
        }

        appStateCallBack("onPause");
    }

    public void onDestroy() {
        for (SDKClass sdkc : sdkClasses) {
            sdkc.onDestroy();
        }

        appStateCallBack("onDestroy");
    }

    /**
     * Forwarded unchanged to every SDK, with no filtering by request code, unlike permission
     * results.
     */
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        for (SDKClass sdkc : sdkClasses) {
            sdkc.onActivityResult(requestCode, resultCode, data);
        }
    }

    public void onNewIntent(Intent intent) {
        for (SDKClass sdkc : sdkClasses) {
            sdkc.onNewIntent(intent);
        }
    }

    public void onRestart() {
        for (SDKClass sdkc : sdkClasses) {
            sdkc.onRestart();
        }
    }

    public void onStop() {
        for (SDKClass sdkc : sdkClasses) {
            sdkc.onStop();
        }
    }

    public void onBackPressed() {
        for (SDKClass sdkc : sdkClasses) {
            sdkc.onBackPressed();
        }
    }

    public void onConfigurationChanged(Configuration newConfig) {
        for (SDKClass sdkc : sdkClasses) {
            sdkc.onConfigurationChanged(newConfig);
        }
    }

    public void onRestoreInstanceState(Bundle savedInstanceState) {
        for (SDKClass sdkc : sdkClasses) {
            sdkc.onRestoreInstanceState(savedInstanceState);
        }
    }

    public void onSaveInstanceState(Bundle outState) {
        for (SDKClass sdkc : sdkClasses) {
            sdkc.onSaveInstanceState(outState);
        }
    }

    public void onStart() {
        for (SDKClass sdkc : sdkClasses) {
            sdkc.onStart();
        }
    }

    /**
     * Joins the asset's lines without line breaks, which JSON tolerates between tokens, and
     * decodes with the platform default charset. A missing or unreadable asset gives "".
     */
    public static String getJson(Context context, String fileName) {
        StringBuilder stringBuilder = new StringBuilder();

        //得到资源
        AssetManager am = context.getAssets();
        try {
            BufferedReader bufferedReader = new BufferedReader(new InputStreamReader(am.open(fileName)));
            String line;

            while ((line = bufferedReader.readLine()) != null) {
                stringBuilder.append(line);
            }
            bufferedReader.close();
        } catch (IOException e) {
            e.printStackTrace();
            Log.e(TAG, "Exception:" + e);

            //清空stringBuilder
            stringBuilder.delete(0, stringBuilder.length());
        }

        return stringBuilder.toString().trim();
    }

    public static String getChannelID() {
        Log.e(TAG, "getChannelID:" + mChannel_id);
        return mChannel_id;
    }

    public static int getDesignWidth() {
        return mDesignWidth;
    }

    public static int getDesignHeight() {
        return mDesignHeight;
    }

    /**
     * Re-reads the size each call because the adapter may report a different size later.
     */
    public static int getScreenWidth() {
        getInstance().syncCocosScreenWidthHeight();
        Log.e(TAG, "getScreenWidth:" + m_screenWidth);
        return m_screenWidth;
    }

    /**
     * In auto mode, a screen narrower than the design scales by width, otherwise by height. For
     * example, 1080x2340 against 720x1280 gives ratios 0.46 and 0.56, so the scale is 1080/720 =
     * 1.5. In landscape, 2340x1080 against 1280x720 gives ratios 2.17 and 1.78, so the scale is
     * 1080/720 = 1.5.
     */
    public static float getScreenScale() {
        float designScreenPct = 0;
        Log.e(TAG, "适配模式:" + mScreenFitMode);
        if (mScreenFitMode.equals("auto")) {
            float autoScreenPct = ((float) getScreenWidth() / getScreenHeight());
            float autoDesignPct = ((float) getDesignWidth() / getDesignHeight());
            if (autoScreenPct < autoDesignPct) {
                designScreenPct = ((float) getScreenWidth() / getDesignWidth());
            } else {
                designScreenPct = ((float) getScreenHeight() / getDesignHeight());
            }
        } else if (mScreenFitMode.equals("width")) {
            designScreenPct = ((float) getScreenWidth() / getDesignWidth());
        } else {
            designScreenPct = ((float) getScreenHeight() / getDesignHeight());
        }

        return designScreenPct;
    }

    public static int getScreenHeight() {
        getInstance().syncCocosScreenWidthHeight();
        Log.e(TAG, "getScreenHeight:" + m_screenHeight);
        return m_screenHeight;
    }

    /**
     * Resolves the label through labelRes. When the label is not a resource, labelRes is 0, the
     * lookup throws, and the method returns null.
     */
    public static String getAppName() {
        try {
            PackageManager manager = getInstance().getApplication().getPackageManager();
            PackageInfo info = manager.getPackageInfo(getInstance().getApplication().getPackageName(), 0);
            String appName = getInstance().getApplication().getResources().getString(info.applicationInfo.labelRes);
            Log.e(TAG, "appName:" + appName);
            return appName;
        } catch (Exception e) {
            e.printStackTrace();
            Log.e(TAG, "Exception:" + e);
        }

        return null;
    }

    /**
     * Returns null on failure, and getCfg then builds keys with versionName(null).
     */
    public static String getVersionName() {
        try {
            PackageManager manager = getInstance().getApplication().getPackageManager();
            PackageInfo info = manager.getPackageInfo(getInstance().getApplication().getPackageName(), 0);
            String versionName = info.versionName;
            Log.e(TAG, "versionName:" + versionName);
            return versionName;
        } catch (Exception e) {
            e.printStackTrace();
            Log.e(TAG, "Exception:" + e);
        }

        return null;
    }

    /**
     * Returns -1 when the package info cannot be read.
     */
    public static int getVersionCode() {
        try {
            PackageManager manager = getInstance().getApplication().getPackageManager();
            PackageInfo info = manager.getPackageInfo(getInstance().getApplication().getPackageName(), 0);
            int versionCode = info.versionCode;
            Log.e(TAG, "versionCode:" + versionCode);
            return versionCode;
        } catch (Exception e) {
            e.printStackTrace();
            Log.e(TAG, "Exception:" + e);
        }

        return -1;
    }

    public static String getPackgeName() {
        return getInstance().getApplication().getPackageName();
    }

    /**
     * Counts the mobile network when it is connected or still connecting; a missing network info
     * means false.
     */
    public static boolean isMobileDataEnable() {
        ConnectivityManager mConnectivityManager = (ConnectivityManager) getInstance().getApplication().getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo mMobileNetworkInfo = mConnectivityManager.getNetworkInfo(ConnectivityManager.TYPE_MOBILE);
        boolean isMobileDataEnable = mMobileNetworkInfo != null && mMobileNetworkInfo.isConnectedOrConnecting();
        Log.e(TAG, "isMobileDataEnable:" + isMobileDataEnable);
        return isMobileDataEnable;
    }

    public static boolean isWifiDataEnable() {
        ConnectivityManager mConnectivityManager = (ConnectivityManager) getInstance().getApplication().getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo mWiFiNetworkInfo = mConnectivityManager.getNetworkInfo(ConnectivityManager.TYPE_WIFI);
        boolean isWifiDataEnable = mWiFiNetworkInfo != null && mWiFiNetworkInfo.isConnectedOrConnecting();
        Log.e(TAG, "isWifiDataEnable:" + isWifiDataEnable);
        return isWifiDataEnable;
    }

    /**
     * Uses the active network's availability, not its connected state; no active network means
     * false.
     */
    public static boolean isNetworkConnected() {
        ConnectivityManager mConnectivityManager = (ConnectivityManager) getInstance().getApplication().getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo mNetworkInfo = mConnectivityManager.getActiveNetworkInfo();
        boolean isAvailable = false;
        if (mNetworkInfo != null) {
            isAvailable = mNetworkInfo.isAvailable();
        }

        Log.e(TAG, "isAvailable:" + isAvailable);
        return isAvailable;
    }

    /**
     * settingName is the name of the preference file. commit writes synchronously before
     * returning.
     */
    public void saveSettingNote(String settingName, Map<String, String> settingMap) {
        SharedPreferences sharedPrefReader = mApplication.getSharedPreferences(settingName, Context.MODE_PRIVATE);
        SharedPreferences.Editor sharedPrefWriter = sharedPrefReader.edit();
        for (Map.Entry<String, String> entry : settingMap.entrySet()) {
            sharedPrefWriter.putString(entry.getKey(), entry.getValue());
        }

        sharedPrefWriter.commit();
    }

    /**
     * Returns null when the key was never saved; isCanRequestPermission relies on that.
     */
    public String getSettingNote(String settingName, String key) {
        SharedPreferences sharedPrefReader = mApplication.getSharedPreferences(settingName, Context.MODE_PRIVATE);
        String str = sharedPrefReader.getString(key, null);
        return str;
    }

    public static void setPrimaryClip(final String copyStr) {
        setPrimaryClip(copyStr, "复制成功");
    }

    /**
     * Runs on the main activity's UI thread. ToastShow posts a further runnable, so the toast
     * appears after the copy.
     */
    public static void setPrimaryClip(final String copyStr, final String toastShowStr) {
        Log.e(TAG, "copyStr:" + copyStr + " enter");
        getInstance().getContext().runOnUiThread(new Runnable() {
            @Override
            public void run() {
                try {
                    ClipboardManager myClipboard = (ClipboardManager) getInstance().getApplication().getSystemService(Context.CLIPBOARD_SERVICE);
                    ClipData myClip = ClipData.newPlainText("Label", copyStr);
                    myClipboard.setPrimaryClip(myClip);
                    ToastShow(toastShowStr);
                } catch (Exception e) {
                    e.printStackTrace();
                    Log.e(TAG, "Exception:" + e);
                }
            }
        });
    }

    /**
     * Needs the main activity, both to post the runnable and as the toast's context.
     */
    public static void ToastShow(final String str) {
        getInstance().getContext().runOnUiThread(new Runnable() {
            @Override
            public void run() {
                Toast toast = Toast.makeText(getInstance().getContext(), str, Toast.LENGTH_SHORT);
                toast.setGravity(Gravity.CENTER, 0, 0);
                toast.show();
            }
        });
    }

    public static boolean isApkDebugable() {
        try {
            getInstance().getContext().getApplicationInfo();
        } catch (Exception e) {
            e.printStackTrace();
        }
        return false;
    }

    /**
     * Rounds half up for positive values. For example, 10 dp at density 2.75 gives 27.5 + 0.5 =
     * 28.
     */
    public static int dp2px(float dpValue) {
        float scale = getInstance().getTopActivity().getResources().getDisplayMetrics().density;
        return (int) (dpValue * scale + 0.5f);
    }

    /**
     * For example, 100 px at density 2.75 gives 36.36 + 0.5 = 36.86, which truncates to 36.
     */
    public static int px2dp(float pxValue) {
        float scale = getInstance().getTopActivity().getResources().getDisplayMetrics().density;
        return (int) (pxValue / scale + 0.5f);
    }

    // 计算数据的MD5, 结果补齐为32位十六进制字符串
    public static String md5(MappedByteBuffer data) {
        String result = null;
        try {
            MessageDigest md = MessageDigest.getInstance("MD5");
            md.update(data);
            BigInteger bi = new BigInteger(1, md.digest());
            result = bi.toString(16);
            int resultLength = result.length();
            for (int i = 0; i < 32 - resultLength; i++) {
                result = "0" + result;
            }
        } catch (Exception e) {
            e.printStackTrace();
            Log.e(TAG, "Exception:" + e);
        }
        return result;
    }

    /**
     * Same as md5(str, null): hashes the platform-default encoding of the text.
     */
    public static String md5(String str) {
        return md5(str, null);
    }

    /**
     * type names a charset. Null or empty uses the platform default; an unsupported one gives null.
     */
    public static String md5(String str, String type) {
        String result = null;
        try {
            MessageDigest md = MessageDigest.getInstance("MD5");
            BigInteger bi = null;
            if (type != null && !"".equals(type)) {
                // 使用指定编码, 如 UTF-8 或 GBK
                bi = new BigInteger(1, md.digest(str.getBytes(type)));
            } else {
                // 使用平台默认编码
                bi = new BigInteger(1, md.digest(str.getBytes()));
            }
            // The padding below runs after the try, because a caught failure has already returned
            // null.
            result = bi.toString(16);
        } catch (Exception e) {
            return null;
        }

        int resultLength = result.length();
        for (int i = 0; i < 32 - resultLength; i++) {
            result = "0" + result;
        }

        String printMessage = String.format(Locale.US, "md5code %s", result);
        Log.e(TAG, printMessage);
        return result;
    }

    // 使用SHA1加密时使用该函数限定编码
    public static String sha1Encrypt(String str) {
        if (str == null || str.length() == 0) {
            return null;
        }

        char hexDigits[] = {'0', '1', '2', '3', '4', '5',
                '6', '7', '8', '9', 'a', 'b', 'c', 'd', 'e', 'f'};

        try {
            MessageDigest mdTemp = MessageDigest.getInstance("SHA1");
            mdTemp.update(str.getBytes("UTF-8"));

            byte[] md = mdTemp.digest();
            int j = md.length;
            char buf[] = new char[j * 2];
            int k = 0;
            for (int i = 0; i < j; i++) {
                byte byte0 = md[i];
                // >>> binds tighter than &, and the mask keeps one nibble of the sign-extended
                // byte. For byte 0xAB (-85), the high nibble gives 'a' and the low nibble 'b'.
                buf[k++] = hexDigits[byte0 >>> 4 & 0xf];
                buf[k++] = hexDigits[byte0 & 0xf];
            }

            return new String(buf);
        } catch (Exception e) {
            return null;
        }
    }

    /**
     * Appends the key unencoded to the end of a fixed deep-link URI. It returns false when
     * starting the activity throws, for example when no installed app handles the URI.
     */
    public static boolean joinQQGroup(String key) {
        Intent intent = new Intent();
        intent.setData(Uri.parse("mqqopensdkapi://bizAgent/qm/qr?url=http%3A%2F%2Fqm.qq.com%2Fcgi-bin%2Fqm%2Fqr%3Ffrom%3Dapp%26p%3Dandroid%26k%3D" + key));
        try {
            getInstance().getContext().startActivity(intent);
            return true;
        } catch (Exception e) {
            return false;
        }
    }

    /**
     * The dialog cannot be dismissed by back or outside taps. The caller's label and listener go
     * on the negative slot, and the positive slot holds a fixed label whose click only closes the
     * dialog.
     */
    public static void showTips(String msg, String positiveButton, DialogInterface.OnClickListener dialogInterface) {
        AlertDialog.Builder dialog = new AlertDialog.Builder(getInstance().getContext());
        dialog.setCancelable(false);
        dialog.setMessage(msg);
        dialog.setTitle("温馨提示");
        dialog.setPositiveButton("取消", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                return;
            }
        });
        dialog.setNegativeButton(positiveButton, dialogInterface);
        dialog.create().show();
    }

    /**
     * Shows the dialog only when notifications are off. Its button opens the settings screen
     * matching the API level.
     */
    public static void notificationEnabled() {
        boolean enabled = isNotificationEnabled();
        Log.e(TAG, "enabled:" + enabled);
        if (enabled) {
            return;
        }

        String msg = "未开启通知权限";
        showTips(msg, "前往设置", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                Intent intent = new Intent();

                //下面这种方案是直接跳转到当前应用的设置界面。
                if (Build.VERSION.SDK_INT >= 26) {
                    // android 8.0引导
                    intent.setAction("android.settings.APP_NOTIFICATION_SETTINGS");
                    intent.putExtra("android.provider.extra.APP_PACKAGE", getInstance().getContext().getPackageName());
                } else if (Build.VERSION.SDK_INT >= 21 && Build.VERSION.SDK_INT < 26) {
                    // android 5.0-7.1
                    intent.setAction("android.settings.APP_NOTIFICATION_SETTINGS");
                    intent.putExtra("app_package", getInstance().getContext().getPackageName());
                    intent.putExtra("app_uid", getInstance().getContext().getApplicationInfo().uid);
                } else if (Build.VERSION.SDK_INT == 19) {
                    // android  4.4
                    intent.setAction(Settings.ACTION_APPLICATION_DETAILS_SETTINGS);
                    intent.addCategory(Intent.CATEGORY_DEFAULT);
                    intent.setData(Uri.parse("package:" + getInstance().getContext().getPackageName()));
                } else {
                    intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                    if (Build.VERSION.SDK_INT >= 9) {
                        intent.setAction("android.settings.APPLICATION_DETAILS_SETTINGS");
                        intent.setData(Uri.fromParts("package", getInstance().getContext().getPackageName(), null));
                    } else if (Build.VERSION.SDK_INT <= 8) {
                        intent.setAction(Intent.ACTION_VIEW);
                        intent.setClassName("com.android.settings", "com.android.setting.InstalledAppDetails");
                        intent.putExtra("com.android.settings.ApplicationPkgName", getInstance().getContext().getPackageName());
                    }
                }

                getInstance().getContext().startActivity(intent);
            }
        });
    }

    /**
     * On API 26 and later, an importance of NONE returns false at once. Otherwise it reads the
     * post-notification app op by reflection, and any reflection failure counts as disabled.
     */
    public static boolean isNotificationEnabled() {
        if (Build.VERSION.SDK_INT >= 26) {
            NotificationManager notificationManager = (NotificationManager) getInstance().getApplication().getSystemService(Context.NOTIFICATION_SERVICE);
            int importance = notificationManager.getImportance();
            if (importance == NotificationManager.IMPORTANCE_NONE) {
                return false;
            }
        }

        AppOpsManager appOps = (AppOpsManager) getInstance().getApplication().getSystemService(Context.APP_OPS_SERVICE);
        ApplicationInfo appInfo = getInstance().getContext().getApplicationInfo();
        String pkg = getInstance().getContext().getApplicationContext().getPackageName();
        int uid = appInfo.uid;
        try {
            Class appOpsClass = Class.forName(AppOpsManager.class.getName());
            Method checkOpNoThrowMethod = appOpsClass.getMethod("checkOpNoThrow", Integer.TYPE, Integer.TYPE, String.class);
            Field opPostNotificationValue = appOpsClass.getDeclaredField("OP_POST_NOTIFICATION");

            // The field is static, so the object passed to get is ignored.
            int value = (Integer) opPostNotificationValue.get(Integer.class);
            return ((Integer) checkOpNoThrowMethod.invoke(appOps, value, uid, pkg) == AppOpsManager.MODE_ALLOWED);
        } catch (Exception e) {
            e.printStackTrace();
            Log.e(TAG, "Exception:" + e);
            return false;
        }
    }

    public static void skipAppStore() {
        Log.e(TAG, "skipAppStore");
        // The market scheme is opened by whatever app handles it.
        Uri uri = Uri.parse("market://details?id=" + getPackgeName());
        Intent intent = new Intent(Intent.ACTION_VIEW, uri);
        getInstance().getContext().startActivity(intent);
    }

    /**
     * Returns "" when the read throws or yields null, so callers never get null.
     */
    public static String getIMEI(int phoneCount) {
        String deviceId = "";

        try {
            TelephonyManager tm = (TelephonyManager) getInstance().getApplication().getSystemService(Context.TELEPHONY_SERVICE);
            deviceId = tm.getDeviceId();
        } catch (Exception e) {
            e.printStackTrace();
            Log.e(TAG, "Exception:" + e);
        }

        if (deviceId == null) {
            deviceId = "";
        }

        Log.e(TAG, "getIMEI:" + deviceId);
        return deviceId;
    }

    public static String getAndroidID() {
        String androidID = "";
        try {
            // Returns "" instead of null, whether the value is missing or the read fails.
            androidID = Settings.System.getString(getInstance().getContext().getContentResolver(), Settings.Secure.ANDROID_ID);
            Log.e(TAG, "androidID=" + androidID);
            if (androidID == null) {
                androidID = "";
            }
        } catch (Exception e) {
            e.printStackTrace();
            Log.e(TAG, "Exception:" + e);
        }

        return androidID;
    }

    /**
     * Returns null for null bytes; decodeByteArray itself returns null for data it cannot decode.
     */
    public static Bitmap getPicFromBytes(byte[] bytes, BitmapFactory.Options opts) {
        if (bytes != null) {
            if (opts != null) {
                return BitmapFactory.decodeByteArray(bytes, 0, bytes.length, opts);
            } else {
                return BitmapFactory.decodeByteArray(bytes, 0, bytes.length);
            }
        }
        return null;
    }

    /**
     * getTopActivity falls back to the main activity, so 0 is returned only when both are
     * unavailable.
     */
    public static int getStatusBarHeight() {
        Activity activity = getInstance().getTopActivity();
        if (activity == null) {
            return 0;
        }

        Resources resources = activity.getResources();
        int resourceId = resources.getIdentifier("status_bar_height", "dimen", "android");
        int height = resources.getDimensionPixelSize(resourceId);
        Log.e(TAG, "getStatusBarHeight:" + height);
        return height;
    }

    /**
     * Returns "" when the key is absent, when the value is not a string, or when the app declares
     * no meta-data at all (the null bundle throws and is caught).
     */
    public static String getMetaData(String key) {
        try {
            Log.e(TAG, "getMetaData:" + "key " + key);
            ApplicationInfo info = getInstance().getContext().getPackageManager().getApplicationInfo(getInstance().getContext().getPackageName(), PackageManager.GET_META_DATA);
            String value = info.metaData.getString(key);
            Log.e(TAG, "getMetaData:" + "value " + value);

            if (value == null) {
                value = "";
            }

            return value;
        } catch (Exception e) {
            e.printStackTrace();
            Log.e(TAG, "getMetaData:Exception:" + e);
        }

        return "";
    }

    /**
     * Only packages with a launcher activity are found, so an installed package without one
     * reports false. checkAppInstalled looks packages up directly.
     */
    public static boolean isAppInstalled(String packageName) {
        final PackageManager packageManager = getInstance().getContext().getPackageManager();
        Intent resolveIntent = new Intent(Intent.ACTION_MAIN);
        resolveIntent.addCategory(Intent.CATEGORY_LAUNCHER);
        resolveIntent.setFlags(Intent.FLAG_ACTIVITY_RESET_TASK_IF_NEEDED | Intent.FLAG_ACTIVITY_NEW_TASK);
        List<ResolveInfo> resolveList = packageManager.queryIntentActivities(resolveIntent, PackageManager.GET_ACTIVITIES);

        for (int i = 0; i < resolveList.size(); i++) {
            ResolveInfo resolveInfo = resolveList.get(i);
            if (resolveInfo.activityInfo.packageName.equals(packageName)) {
                return true;
            }
        }

        return false;
    }

    /**
     * Launches the first launcher activity found for the package by reusing the query intent,
     * flags included, with the component set; a package without one is only logged.
     */
    public static void startAppByPackName(String packageName) {
        final PackageManager packageManager = getInstance().getContext().getPackageManager();
        Intent resolveIntent = new Intent(Intent.ACTION_MAIN);
        resolveIntent.addCategory(Intent.CATEGORY_LAUNCHER);
        resolveIntent.setFlags(Intent.FLAG_ACTIVITY_RESET_TASK_IF_NEEDED | Intent.FLAG_ACTIVITY_NEW_TASK);
        List<ResolveInfo> resolveList = packageManager.queryIntentActivities(resolveIntent, PackageManager.GET_ACTIVITIES);
        String className = null;
        for (int i = 0; i < resolveList.size(); i++) {
            ResolveInfo resolveInfo = resolveList.get(i);

            if (resolveInfo.activityInfo.packageName.equals(packageName)) {
                className = resolveInfo.activityInfo.name;
                break;
            }
        }

        if (TextUtils.isEmpty(className)) {
            Log.e(TAG, "startAppByPackName:" + "isEmpty packageName " + packageName);
            return;
        }

        resolveIntent.setComponent(new ComponentName(packageName, className));
        getInstance().getContext().startActivity(resolveIntent);
        Log.e(TAG, "startAppByPackName:" + " success packageName " + packageName);
    }

    /**
     * Picks the reader by API level: the Wi-Fi manager below 23, the sysfs file on 23, and the
     * network interface list on 24 and later.
     */
    public static String getMacAddress() {
        String macStr = "";
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.M) {
            // Android  6.0 之前（不包括6.0）
            macStr = getMacDefault();
        } else if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M
                && Build.VERSION.SDK_INT < Build.VERSION_CODES.N) {
            // 6.0-7.0 之前
            macStr = getMacAddressFromFile();
        } else if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
            // 7.0 及以上
            macStr = getMacFromHardware();
        } else {
            macStr = "02:00:00:00:00:00";
        }

        Log.e(TAG, "getMacAddress:" + macStr);
        return macStr;
    }

    /**
     * Android  6.0 之前（不包括6.0）
     * 必须的权限  <uses-permission android:name="android.permission.ACCESS_WIFI_STATE"></uses-permission>
     */
    private static String getMacDefault() {
        String macStr = "";
        WifiManager wifi = (WifiManager) getInstance().getApplication().getSystemService(Context.WIFI_SERVICE);
        if (wifi == null) {
            return "02:00:00:00:00:00";
        }

        WifiInfo info = null;
        try {
            info = wifi.getConnectionInfo();
        } catch (Exception e) {
        }

        if (info == null) {
            return "02:00:00:00:00:00";
        }

        macStr = info.getMacAddress();
        if (!TextUtils.isEmpty(macStr)) {
            macStr = macStr.toUpperCase(Locale.ENGLISH);
        }

        return macStr;
    }

    /**
     * 读取 /sys/class/net/wlan0/address 获取 MAC 地址
     */
    private static String getMacAddressFromFile() {
        String WifiAddress = "02:00:00:00:00:00";
        try {
            WifiAddress = new BufferedReader(new FileReader(new File("/sys/class/net/wlan0/address"))).readLine();
        } catch (IOException e) {
            e.printStackTrace();
        }
        return WifiAddress;
    }

    /**
     * 遍历所有的网络接口，找到接口是 wlan0
     */
    private static String getMacFromHardware() {
        try {
            List<NetworkInterface> all = Collections.list(NetworkInterface.getNetworkInterfaces());
            for (NetworkInterface nif : all) {
                if (!nif.getName().equalsIgnoreCase("wlan0")) {
                    continue;
                }

                byte[] macBytes = nif.getHardwareAddress();
                if (macBytes == null) {
                    return "";
                }
                StringBuilder res1 = new StringBuilder();
                for (byte b : macBytes) {
                    res1.append(String.format(Locale.US, "%02X:", b));
                }

                if (res1.length() > 0) {
                    res1.deleteCharAt(res1.length() - 1);
                }
                return res1.toString();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

        return "02:00:00:00:00:00";
    }

    public static String getOsVersion() {
        String version = Build.VERSION.RELEASE;
        Log.e(TAG, "getOsVersion:" + version);
        return version;
    }

    public static String getBrand() {
        String brand = Build.BRAND;
        Log.e(TAG, "getBrand:" + brand);
        return brand;
    }

    public static String getModel() {
        String model = Build.MODEL;
        Log.e(TAG, "getModel:" + model);
        return model;
    }

    public static String getCpuAbi() {
        String cpuAbi = Build.CPU_ABI;
        Log.e(TAG, "getCpuAbi:" + cpuAbi);
        return cpuAbi;
    }

    /**
     * Returns null when no window manager or default display is available; the getters below turn
     * that into 0.
     */
    public static DisplayMetrics getMetrics() {
        DisplayMetrics metric = new DisplayMetrics();
        WindowManager WM = (WindowManager) getInstance().getApplication().getSystemService(Context.WINDOW_SERVICE);
        if (WM == null) {
            return null;
        }

        Display display = WM.getDefaultDisplay();
        if (display == null) {
            return null;
        }
        display.getMetrics(metric);
        return metric;
    }

    public static int getScreenHeightPixels() {
        DisplayMetrics metric = getMetrics();
        if (metric == null) {
            return 0;
        }

        Log.e(TAG, "getScreenHeightPixels:" + metric.heightPixels);
        return metric.heightPixels;
    }

    public static int getScreenWidthPixels() {
        DisplayMetrics dm = getMetrics();
        if (dm == null) {
            return 0;
        }

        Log.e(TAG, "getScreenWidthPixels:" + dm.widthPixels);
        return dm.widthPixels;
    }

    /**
     * 屏幕x方向每英寸的像素数
     */
    public static float getScreenXdpi() {
        DisplayMetrics dm = getMetrics();
        if (dm == null) {
            return 0.0f;
        }

        Log.e(TAG, "getScreenXdpi:" + dm.xdpi);
        return dm.xdpi;
    }

    /**
     * 屏幕y方向每英寸的像素数
     */
    public static float getScreenYdpi() {
        DisplayMetrics dm = getMetrics();
        if (dm == null) {
            return 0.0f;
        }

        Log.e(TAG, "getScreenYdpi:" + dm.ydpi);
        return dm.ydpi;
    }

    /**
     * Uses the top activity's density, which may differ from the application-level metrics.
     */
    public static float getDensity() {
        return getInstance().getTopActivity().getResources().getDisplayMetrics().density;
    }

    /**
     * This and the three operator getters below return "" on a failed or null read.
     */
    public static String getSimOperator() {
        String simOperator = "";
        try {
            TelephonyManager tm = (TelephonyManager) getInstance().getApplication().getSystemService(Context.TELEPHONY_SERVICE);
            simOperator = tm.getSimOperator();
        } catch (Exception e) {
            e.printStackTrace();
            Log.e(TAG, "Exception:" + e);
        }

        if (simOperator == null) {
            simOperator = "";
        }

        Log.e(TAG, "getSimOperator:" + simOperator);
        return simOperator;
    }

    public static String getSimOperatorName() {
        String simOperatorName = "";
        try {
            TelephonyManager tm = (TelephonyManager) getInstance().getApplication().getSystemService(Context.TELEPHONY_SERVICE);
            simOperatorName = tm.getSimOperatorName();
        } catch (Exception e) {
            e.printStackTrace();
            Log.e(TAG, "Exception:" + e);
        }

        if (simOperatorName == null) {
            simOperatorName = "";
        }

        Log.e(TAG, "getSimOperatorName:" + simOperatorName);
        return simOperatorName;
    }

    public static String getNetworkOperator() {
        String networkOperator = "";

        try {
            TelephonyManager tm = (TelephonyManager) getInstance().getApplication().getSystemService(Context.TELEPHONY_SERVICE);
            networkOperator = tm.getNetworkOperator();
        } catch (Exception e) {
            e.printStackTrace();
            Log.e(TAG, "Exception:" + e);
        }

        if (networkOperator == null) {
            networkOperator = "";
        }

        Log.e(TAG, "getNetworkOperator:" + networkOperator);
        return networkOperator;
    }

    public static String getNetworkOperatorName() {
        String networkOperatorName = "";

        try {
            TelephonyManager tm = (TelephonyManager) getInstance().getApplication().getSystemService(Context.TELEPHONY_SERVICE);
            networkOperatorName = tm.getNetworkOperatorName();
        } catch (Exception e) {
            e.printStackTrace();
            Log.e(TAG, "Exception:" + e);
        }

        if (networkOperatorName == null) {
            networkOperatorName = "";
        }

        Log.e(TAG, "getNetworkOperatorName:" + networkOperatorName);
        return networkOperatorName;
    }

    /**
     * Milliseconds since the epoch, or 0 if the package info cannot be read.
     */
    public static long getFirstInstallTime() {
        try {
            PackageManager packageManager = getInstance().getApplication().getPackageManager();
            PackageInfo packageInfo = packageManager.getPackageInfo(getPackgeName(), 0);
            Log.e(TAG, "getFirstInstallTime:" + packageInfo.firstInstallTime);
            return packageInfo.firstInstallTime;
        } catch (Exception e) {
            e.printStackTrace();
        }

        return 0l;
    }

    public static long getLastUpdateTime() {
        try {
            PackageManager packageManager = getInstance().getApplication().getPackageManager();
            PackageInfo packageInfo = packageManager.getPackageInfo(getPackgeName(), 0);
            Log.e(TAG, "getLastUpdateTime:" + packageInfo.lastUpdateTime);
            return packageInfo.lastUpdateTime;
        } catch (Exception e) {
            e.printStackTrace();
        }

        return 0l;
    }

    /**
     * Collects labels of apps whose FLAG_SYSTEM bit is clear. The result is List.toString, for
     * example [Alpha, Beta], with unquoted labels; "[]" is returned on failure.
     */
    public static String getAllInstalledAppNames() {
        try {
            List<String> datas = new ArrayList<>();
            PackageManager packageManager = getInstance().getContext().getPackageManager();
            List<PackageInfo> packageInfoList = packageManager.getInstalledPackages(0);

            for (PackageInfo packageInfo : packageInfoList) {
                ApplicationInfo applicationInfo = packageInfo.applicationInfo;

                //只收集非系统应用
                if ((applicationInfo.flags & ApplicationInfo.FLAG_SYSTEM) <= 0) {
                    String appLabelName = packageManager.getApplicationLabel(applicationInfo).toString();
                    datas.add(appLabelName);
                }
            }

            String datasJsonStr = datas.toString();
            Log.e(TAG, "getAllInstalledAppNames datasJsonStr:" + datasJsonStr);
            return datasJsonStr;
        } catch (Exception e) {
            e.printStackTrace();
            return "[]";
        }
    }

    /**
     * The argument is a package name. getPackageInfo throws for an unknown package, which is
     * caught and reported as not installed.
     */
    public static boolean checkAppInstalled(String uri) {
        if (uri == null || uri.isEmpty()) {
            return false;
        }

        PackageInfo packageInfo = null;

        try {
            packageInfo = getInstance().getContext()
                    .getPackageManager().getPackageInfo(uri,
                            0);
        } catch (Exception e) {
            e.printStackTrace();
        }

        if (packageInfo == null) { //为空表示未安装
            return false;
        } else {
            return true;
        }
    }

    /**
     * 将图片保存到相册
     */
    public static boolean saveBase64ImageToPhoto(String base64Image) {
        try {
            Bitmap bitmap = SDKManager.getPicFromBytes(Base64.decode(base64Image.split(",")[1], Base64.DEFAULT), null);
            String imageUrl = MediaStore.Images.Media.insertImage(getInstance().getContext().getContentResolver(), bitmap, null, null);

            //图片保存后通知相册更新，保证手机相册能马上访问到图片
            if (imageUrl == null) {
                return false;
            } else {
                Uri uri = Uri.parse(imageUrl);
                Intent intent = new Intent(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE, uri);
                getInstance().getContext().sendBroadcast(intent);
                return true;
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

        return false;
    }
}
