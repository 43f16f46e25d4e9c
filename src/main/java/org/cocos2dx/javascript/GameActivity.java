/*
 * Hosts the Cocos2d-x game and wires it to SDKWrapper, SDKManager and the Loading overlay. When it
 * is the task root, onCreate stores itself in ccActivity, sets up those components, shows a splash
 * overlay and keeps the id query parameter of a launching URI. Most lifecycle callbacks are
 * forwarded to both SDK managers, and several also send an AppLifeCycle event guarded by a static
 * flag. The static methods rely on ccActivity or SDKManager's context already being set, and they
 * hand their results to script functions by passing statement text to SDKManager.evalString.
 */
package org.cocos2dx.javascript;

import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.res.Configuration;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.PixelFormat;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Bundle;
import android.util.Base64;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import com.google.android.gms.ads.identifier.AdvertisingIdClient;
import com.google.android.gms.common.GooglePlayServicesNotAvailableException;
import com.google.android.gms.common.GooglePlayServicesRepairableException;
import com.drasator.LottieManip;
import com.manager.SDKManager;
import com.nord.shield.vpn.bd.R;
import com.statistics.StatisticsManager;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

import org.cocos2dx.lib.Cocos2dxActivity;
import org.cocos2dx.lib.Cocos2dxGLSurfaceView;
import org.json.JSONObject;

public class GameActivity extends Cocos2dxActivity{
    private static final String TAG = "GameActivity";
    /**
     * Set only by a task-root onCreate. The static splash helpers and the advertising-id thread
     * dereference it, so they must not run before that.
     */
    public static GameActivity ccActivity = null;

    /**
     * Holds the id query parameter of the URI that launched the task-root activity. It stays null
     * when there was no URI or no such parameter, and onNewIntent does not update it.
     */
    private static String mDeeplinkArg = null;

    /**
     * Name of a script function that replaces the default Back handling. It is set through
     * setBackPressedCallBack, and null restores the default path.
     */
    private static String mBackPressedCallBack = null;

    /**
     * These guards are static, so each AppLifeCycle event is sent for the first activity instance
     * in the process only, not again after the activity is recreated.
     */
    private static boolean firstEnterFlag_onCreate = true;
    private static boolean firstEnterFlag_onCreateView = true;

    @Override
    public void setTheme (int themeId) {
        // Ignores themeId and applies the Holo no-action-bar theme on every call, whatever the
        // manifest or the caller asks for.
        super.setTheme(android.R.style.Theme_Holo_NoActionBar);
    }

    private static RelativeLayout sSplashRelativeLayout = null;

    /**
     * Posts the work to the UI thread because it adds and changes views. In onCreate it already
     * runs on the UI thread, so the splash is added right after the Loading overlay and is drawn
     * above it.
     */
    private static void showSplash(){
        ccActivity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                Log.e(TAG, "showSplash");
                // The splash layout is built once per activity and reused; onDestroy drops it, so a
                // new activity builds its own. Later calls only make it visible again, on top of
                // whatever content views were added since.
                if (null == sSplashRelativeLayout) {
                    RelativeLayout.LayoutParams layoutParams = new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
                    sSplashRelativeLayout = new RelativeLayout(ccActivity);
                    ccActivity.addContentView(sSplashRelativeLayout, layoutParams);

                    ImageView splashSloganImg = new ImageView(ccActivity);
                    splashSloganImg.setImageResource(R.drawable.splash_slogan_with_bg);
                    splashSloganImg.setScaleType(ImageView.ScaleType.FIT_XY);
                    sSplashRelativeLayout.addView(splashSloganImg, layoutParams);
                }
                sSplashRelativeLayout.setVisibility(View.VISIBLE);

                // posJson is inserted between literal quotes, so the payload carries
                // "posJson":"{}" as a string, not as a nested object.
                String posJson = "{}";
                LottieManip.show("{\"animName\":\"show_splash\", \"repeatCount\":0, \"scale\":1, \"showDelayTimeMs\":1500, \"posJson\":" + "\"" + posJson + "\"}", null);
            }
        });
    }

    /**
     * Does nothing when no splash has been built for this activity. Otherwise it hides the layout
     * and closes the show_splash animation that showSplash opened.
     */
    public static void hideSplash(){
        ccActivity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                Log.e(TAG, "hideSplash");
                if (null != sSplashRelativeLayout) {
                    sSplashRelativeLayout.setVisibility(View.GONE);
                    LottieManip.close("show_splash");
                }
            }
        });
    }

    @Override
    protected void onCreate (Bundle savedInstanceState) {
        // 不是任务根Activity时只调用父类onCreate，不做初始化
        if (!isTaskRoot()) {
            super.onCreate(savedInstanceState);
            return;
        }

        // Assigned only for the task root, so an extra instance launched on top leaves ccActivity
        // pointing at the root instance.
        ccActivity = this;
        super.onCreate(savedInstanceState);
        // Pans the window instead of resizing it when the soft keyboard opens, so the game surface
        // keeps its size.
        getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_PAN);

        //初始化加载动画
        Loading.init(this);
        //初始化各个SDK
        SDKWrapper.getInstance().init(this);
        SDKManager.getInstance().activityInit(this, GameActivity.class);

        showSplash();

        Intent intent = this.getIntent();
        String action = intent.getAction();
        Log.e(TAG, "action:"+action);
        if (intent != null) {
            Uri data = intent.getData();
            Log.e(TAG, "Uri data:"+data);
            if (data != null) {
                // getQueryParameter gives null when the id parameter is absent. For example, a URI
                // ending in ?id=42 stores "42", and getDeeplinkArg turns the null case into an
                // empty string.
                mDeeplinkArg = data.getQueryParameter("id");
                Log.e(TAG, "mDeeplinkArg:"+mDeeplinkArg);
            }
        }

        if (firstEnterFlag_onCreate) {
            StatisticsManager.clearArgs();
            StatisticsManager.appendArg("function", "GameActivity_onCreate");
            StatisticsManager.sendArgsEvent("AppLifeCycle");
            firstEnterFlag_onCreate = false;
        }
    }

    /**
     * Never returns null. An absent deep-link id becomes "", so callers can pass the value on
     * without a null check.
     */
    public static String getDeeplinkArg() {
        return null == mDeeplinkArg ? "" : mDeeplinkArg;
    }

    @Override
    public Cocos2dxGLSurfaceView onCreateView() {
        Cocos2dxGLSurfaceView glSurfaceView = new Cocos2dxGLSurfaceView(this);
        // Asks for a 16-bit RGB565 colour buffer with no alpha channel, a 16-bit depth buffer and
        // an 8-bit stencil buffer.
        glSurfaceView.setEGLConfigChooser(5, 6, 5, 0, 16, 8);
        // The surface is handed to SDKWrapper together with the activity before it is returned to
        // the engine.
        SDKWrapper.getInstance().setGLSurfaceView(glSurfaceView, this);

        if (firstEnterFlag_onCreateView) {
            StatisticsManager.clearArgs();
            StatisticsManager.appendArg("function", "GameActivity_onCreateView");
            StatisticsManager.sendArgsEvent("AppLifeCycle");
            firstEnterFlag_onCreateView = false;
        }

        return glSurfaceView;
    }

    private static boolean firstEnterFlag_onResume = true;
    @Override
    protected void onResume() {
        super.onResume();

        SDKWrapper.getInstance().onResume();
        SDKManager.getInstance().onResume();

        if (firstEnterFlag_onResume) {
            StatisticsManager.clearArgs();
            StatisticsManager.appendArg("function", "GameActivity_onResume");
            StatisticsManager.sendArgsEvent("AppLifeCycle");
            firstEnterFlag_onResume = false;
        }
    }

    private static boolean firstEnterFlag_onPause = true;
    @Override
    protected void onPause() {
        super.onPause();

        SDKWrapper.getInstance().onPause();
        SDKManager.getInstance().onPause();

        if (firstEnterFlag_onPause) {
            StatisticsManager.clearArgs();
            StatisticsManager.appendArg("function", "GameActivity_onPause");
            StatisticsManager.sendArgsEvent("AppLifeCycle");
            firstEnterFlag_onPause = false;
        }
    }

    private static boolean firstEnterFlag_onDestroy = true;
    @Override
    protected void onDestroy() {
        super.onDestroy();
        // 不是任务根Activity时不释放SDK
        if (!isTaskRoot()) {
            return;
        }
        // Only the task root releases the splash and the SDKs, matching onCreate, which sets them
        // up only for the task root.
        sSplashRelativeLayout = null;
        SDKWrapper.getInstance().onDestroy();
        SDKManager.getInstance().onDestroy();

        if (firstEnterFlag_onDestroy) {
            StatisticsManager.clearArgs();
            StatisticsManager.appendArg("function", "GameActivity_onDestroy");
            StatisticsManager.sendArgsEvent("AppLifeCycle");
            firstEnterFlag_onDestroy = false;
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        SDKWrapper.getInstance().onActivityResult(requestCode, resultCode, data);
        SDKManager.getInstance().onActivityResult(requestCode, resultCode, data);
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        SDKWrapper.getInstance().onNewIntent(intent);
        SDKManager.getInstance().onNewIntent(intent);
    }

    private static boolean firstEnterFlag_onRestart = true;
    @Override
    protected void onRestart() {
        super.onRestart();

        SDKWrapper.getInstance().onRestart();
        SDKManager.getInstance().onRestart();

        if (firstEnterFlag_onRestart) {
            StatisticsManager.clearArgs();
            StatisticsManager.appendArg("function", "GameActivity_onRestart");
            StatisticsManager.sendArgsEvent("AppLifeCycle");
            firstEnterFlag_onRestart = false;
        }
    }

    private static boolean firstEnterFlag_onStop = true;
    @Override
    protected void onStop() {
        super.onStop();

        SDKWrapper.getInstance().onStop();
        SDKManager.getInstance().onStop();

        if (firstEnterFlag_onStop) {
            StatisticsManager.clearArgs();
            StatisticsManager.appendArg("function", "GameActivity_onStop");
            StatisticsManager.sendArgsEvent("AppLifeCycle");
            firstEnterFlag_onStop = false;
        }
    }

    @Override
    public void onBackPressed() {
        // With a callback registered, Back is fully consumed: the function is called with no
        // arguments, and neither the SDKs nor the default handling run. For example, "onBack"
        // evaluates "onBack();".
        if (null != mBackPressedCallBack) {
            String jsStatement = String.format(Locale.US, "%s();", mBackPressedCallBack);
            Log.e(TAG, "onBackPressed:" + jsStatement);
            SDKManager.getInstance().evalString(jsStatement);
            return;
        }

        // Without a callback, both SDK managers are told first, and then the default Back
        // behaviour of the activity runs.
        SDKWrapper.getInstance().onBackPressed();
        SDKManager.getInstance().onBackPressed();
        super.onBackPressed();
    }

    /**
     * The name goes into script text unchanged. Passing null clears it and restores the default
     * Back path.
     */
    public static void setBackPressedCallBack(String callBack) {
        mBackPressedCallBack = callBack;
        Log.e(TAG, "setBackPressedCallBack:" + callBack);
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        SDKWrapper.getInstance().onConfigurationChanged(newConfig);
        SDKManager.getInstance().onConfigurationChanged(newConfig);
        super.onConfigurationChanged(newConfig);
    }

    @Override
    protected void onRestoreInstanceState(Bundle savedInstanceState) {
        SDKWrapper.getInstance().onRestoreInstanceState(savedInstanceState);
        SDKManager.getInstance().onRestoreInstanceState(savedInstanceState);
        super.onRestoreInstanceState(savedInstanceState);
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        SDKWrapper.getInstance().onSaveInstanceState(outState);
        SDKManager.getInstance().onSaveInstanceState(outState);
        super.onSaveInstanceState(outState);
    }

    private static boolean firstEnterFlag_onStart = true;
    @Override
    protected void onStart()
    {
        // Unlike onResume and onPause, the SDKs are notified here before the superclass call.
        SDKWrapper.getInstance().onStart();
        SDKManager.getInstance().onStart();
        super.onStart();

        if (firstEnterFlag_onStart) {
            StatisticsManager.clearArgs();
            StatisticsManager.appendArg("function", "GameActivity_onStart");
            StatisticsManager.sendArgsEvent("AppLifeCycle");
            firstEnterFlag_onStart = false;
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        // Permission results go to SDKManager only; SDKWrapper is not notified.
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        SDKManager.getInstance().onRequestPermissionsResult(requestCode, permissions, grantResults);
    }

    /**
     * Builds one JSON string for each installed package whose FLAG_SYSTEM bit is clear, then sends
     * them one at a time to the named script function. Any exception stops the remaining work and
     * is only printed, so the script may receive fewer calls than there are apps, or none.
     */
    public static void getAllInstalledAppInfo(String jsFunctionName) {
        try {
            ArrayList<String> appInfoJsonArrayList = new ArrayList<String>();
            PackageManager packageManager = SDKManager.getInstance().getContext().getPackageManager();

            // 获取用户安装的应用程序
            List<PackageInfo> packageInfoList = packageManager.getInstalledPackages(0);
            for(PackageInfo packageInfo : packageInfoList) {
                //Only display the non-system app info
                ApplicationInfo applicationInfo = packageInfo.applicationInfo;
                if ((applicationInfo.flags & ApplicationInfo.FLAG_SYSTEM) == 0) {//非系统应用
                    String packageName = applicationInfo.packageName;
                    String appName = packageManager.getApplicationLabel(applicationInfo).toString();
                    Drawable iconDrawable = packageManager.getApplicationIcon(applicationInfo);

                    // The app name is escaped and quoted by JSONObject.quote. The package name and
                    // the Base64 icon go between literal quotes without escaping, since neither
                    // contains quote characters.
                    String appInfoJsonString = String.format(Locale.US, "{\"appName\":%s, \"packageName\":\"%s\", \"icon\":\"%s\"}", JSONObject.quote(appName), packageName, drawableToBase64(iconDrawable));
                    appInfoJsonArrayList.add(appInfoJsonString);
                }
            }

            // Inside the loop, chunkCount is the 0-based list index before the increment and the
            // 1-based chunk number after it. With three apps the calls are f(1, 3, "..."), f(2, 3,
            // "...") and f(3, 3, "..."), each carrying one app's UTF-8 JSON in Base64 without line
            // breaks. An empty list produces no call.
            int chunkCount = 0;
            while (chunkCount < appInfoJsonArrayList.size()) {
                String dataBase64 = Base64.encodeToString(appInfoJsonArrayList.get(chunkCount).getBytes("utf-8"), Base64.NO_WRAP);
                chunkCount += 1;
                String jsStatement = String.format(Locale.US, "%s(%d, %d, \"%s\");", jsFunctionName, chunkCount, appInfoJsonArrayList.size(), dataBase64);
                SDKManager.getInstance().evalString(jsStatement);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public static String drawableToBase64(Drawable drawable) {
        // A null drawable yields an empty string rather than an error. A drawable with no intrinsic
        // size or a failed compress also leaves the result empty.
        if(drawable == null) {
            return "";
        }

        String base64 = "";
        ByteArrayOutputStream byteArrayOutputStream = null;

        try {
            // Translucent drawables get ARGB_8888 so the alpha channel survives; opaque ones use
            // the smaller RGB_565 format.
            Bitmap bitmap = Bitmap.createBitmap(drawable.getIntrinsicWidth(), drawable.getIntrinsicHeight(),
                    drawable.getOpacity() != PixelFormat.OPAQUE ? Bitmap.Config.ARGB_8888 : Bitmap.Config.RGB_565);
            Canvas canvas = new Canvas(bitmap);
            // Bounds must be set before draw, otherwise the drawable paints into whatever bounds
            // it already had.
            drawable.setBounds(0, 0, drawable.getIntrinsicWidth(), drawable.getIntrinsicHeight());
            drawable.draw(canvas);

            byteArrayOutputStream = new ByteArrayOutputStream();
            // PNG is lossless, so the quality value 100 does not change the output.
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, byteArrayOutputStream);

            //先写死app的icon为png，如果需要，把png改为jpg
            byteArrayOutputStream.flush();
            // Closing a ByteArrayOutputStream has no effect, so toByteArray below still returns
            // the written bytes, and the second close in finally changes nothing.
            byteArrayOutputStream.close();

            byte[] bytes = byteArrayOutputStream.toByteArray();
            base64 = Base64.encodeToString(bytes, Base64.NO_WRAP);

        } catch (Exception e) {
            e.printStackTrace();
        } finally{
            if(byteArrayOutputStream != null){
                try{
                    byteArrayOutputStream.flush();
                    byteArrayOutputStream.close();
                }catch(IOException e){
                    e.printStackTrace();
                }
            }
        }

        return base64;
    }

    /**
     * The lookup runs on a new background thread because AdvertisingIdClient.getAdvertisingIdInfo
     * blocks and may not be called on the main thread. The result goes to the script function as
     * the id and the limit-tracking flag.
     */
    private static void getAdvertisingIdInfo(String jsCallBack){
        Thread thread = new Thread() {
            @Override
            public void run() {
                AdvertisingIdClient.Info adInfo = null;
                // These defaults are used when the lookup throws, so the callback is still called,
                // with an empty id and false.
                String id = "";
                boolean isLAT = false;
                try {
                    adInfo = AdvertisingIdClient.getAdvertisingIdInfo(GameActivity.ccActivity);
                    id = adInfo.getId();
                    isLAT = adInfo.isLimitAdTrackingEnabled();
                    Log.e(TAG, "getAdvertisingIdInfo toString:" + adInfo.toString());

                } catch (IOException e) {
                    e.printStackTrace();
                    Log.e(TAG, "getAdvertisingIdInfo IOException:"+e);
                } catch (IllegalStateException e) {
                    e.printStackTrace();
                    Log.e(TAG, "getAdvertisingIdInfo IllegalStateException:"+e);
                } catch (GooglePlayServicesNotAvailableException e) {
                    e.printStackTrace();
                    Log.e(TAG, "getAdvertisingIdInfo GooglePlayServicesNotAvailableException:"+e);
                } catch (GooglePlayServicesRepairableException e) {
                    e.printStackTrace();
                    Log.e(TAG, "getAdvertisingIdInfo GooglePlayServicesRepairableException:"+e);
                } catch (Exception e) {
                    e.printStackTrace();
                    Log.e(TAG, "Exception:"+e);
                }

                // A null id becomes an empty string. For example, callback "onAdId" with tracking
                // limited evaluates onAdId("<id>", true);.
                SDKManager.getInstance().evalString(String.format(Locale.US, "%s(\"%s\", %b);", jsCallBack, null != id ? id : "", isLAT));
            }
        };
        thread.start();
    }
}
