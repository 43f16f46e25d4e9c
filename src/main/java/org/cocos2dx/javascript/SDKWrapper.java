package org.cocos2dx.javascript;

import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.pm.PermissionInfo;
import android.util.Log;

import com.manager.CocosAdapterInterface;
import com.manager.SDKManager;
import com.manager.service.SDKClass;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.ArrayList;
import java.util.List;

import org.cocos2dx.lib.Cocos2dxGLSurfaceView;
import org.cocos2dx.lib.Cocos2dxJavascriptJavaBridge;
import org.cocos2dx.lib.Utils;
import org.json.JSONObject;

/**
 * The Cocos adapter of SDKManager: runs script on the engine's GL queue and reports the GL view's
 * size. The activity's lifecycle calls reach the sdks through SDKManager, so the ones inherited
 * from SDKClass do nothing here.
 */
public class SDKWrapper extends SDKClass implements CocosAdapterInterface {
    private static final String TAG = "SDKWrapper";
    private static SDKWrapper mInstance = null;
    private Context mContext = null;
    private Cocos2dxGLSurfaceView mGLSurfaceView = null;

    public static SDKWrapper getInstance() {
        if (mInstance == null) {
            mInstance = new SDKWrapper();
        }

        return mInstance;
    }

    public void init(Context context) {
        mContext = context;
    }

    public void setGLSurfaceView(Cocos2dxGLSurfaceView view, Context context) {
        mGLSurfaceView = view;
        mContext = context;
    }

    /**
     * Scripts sent before the GL view exists are dropped, as the engine cannot run them yet.
     */
    @Override
    public void evalString(final String script) {
        if (mGLSurfaceView == null) {
            Log.e(TAG, "evalString no GLSurfaceView, drop:" + script);
            return;
        }

        mGLSurfaceView.queueEvent(new Runnable() {
            @Override
            public void run() {
                Cocos2dxJavascriptJavaBridge.evalString(script);
            }
        });
    }

    @Override
    public boolean getStatusBarIsShow() {
        return Utils.getStatusBarIsShow();
    }

    @Override
    public int getScreenWidth() {
        return mGLSurfaceView == null ? 0 : mGLSurfaceView.getWidth();
    }

    @Override
    public int getScreenHeight() {
        return mGLSurfaceView == null ? 0 : mGLSurfaceView.getHeight();
    }

    /**
     * Fetches serverCfgUrl of the SDKManager section on a worker thread. The callback gets the
     * body, or "" when there is no URL or the fetch fails.
     */
    @Override
    public void loadServerCfg(final SDKManager.IloadServerCfgCallback callback) {
        new Thread() {
            @Override
            public void run() {
                String data = "";
                try {
                    JSONObject cfg = SDKManager.getInstance().getLocalCfg("SDKManager");
                    String url = cfg == null ? "" : cfg.optString("serverCfgUrl");
                    if (!url.isEmpty()) {
                        HttpURLConnection connection = (HttpURLConnection) new URL(url).openConnection();
                        connection.setConnectTimeout(10000);
                        connection.setReadTimeout(10000);
                        try (InputStream in = connection.getInputStream()) {
                            ByteArrayOutputStream out = new ByteArrayOutputStream();
                            byte[] buf = new byte[4096];
                            int len;
                            while ((len = in.read(buf)) != -1) {
                                out.write(buf, 0, len);
                            }
                            data = out.toString("UTF-8");
                        } finally {
                            connection.disconnect();
                        }
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                    Log.e(TAG, "loadServerCfg Exception:" + e);
                }
                callback.callback(data);
            }
        }.start();
    }

    /**
     * The dangerous permissions that the manifest requests, and those the system does not know.
     */
    @Override
    public String[] getCheckPermissions() {
        List<String> permissions = new ArrayList<>();
        try {
            PackageManager pm = mContext.getPackageManager();
            PackageInfo info = pm.getPackageInfo(mContext.getPackageName(), PackageManager.GET_PERMISSIONS);
            if (info.requestedPermissions != null) {
                for (String permission : info.requestedPermissions) {
                    try {
                        if (pm.getPermissionInfo(permission, 0).getProtection() == PermissionInfo.PROTECTION_DANGEROUS) {
                            permissions.add(permission);
                        }
                    } catch (PackageManager.NameNotFoundException e) {
                        // A permission the system does not describe is asked for; granted ones are skipped later.
                        permissions.add(permission);
                    }
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
            Log.e(TAG, "getCheckPermissions Exception:" + e);
        }

        return permissions.toArray(new String[0]);
    }
}
