package org.cocos2dx.javascript;

import android.app.Application;
import android.content.Context;

import com.manager.SDKManager;

/**
 * The application Android starts first. It hands itself to SDKManager, which loads the sdks.
 */
public class GameApplication extends Application {
    @Override
    protected void attachBaseContext(Context base) {
        super.attachBaseContext(base);
        SDKManager.getInstance().attachBaseContext(base, this);
    }

    @Override
    public void onCreate() {
        super.onCreate();
        // V2rayManip.applicationInit reads the main activity class before any activity exists.
        SDKManager.getInstance().setMainActivityClass(GameActivity.class);
        SDKManager.getInstance().setCocosAdapterInterface(SDKWrapper.getInstance());
        SDKManager.getInstance().applicationInit(this);
    }
}
