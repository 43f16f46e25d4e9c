package com.manager;

/**
 * What SDKManager needs from the Cocos side: running script, the status bar and screen size, the
 * server config and the engine's own permissions.
 */
public interface CocosAdapterInterface {
    void evalString(String script);

    boolean getStatusBarIsShow();

    int getScreenWidth();

    int getScreenHeight();

    void loadServerCfg(SDKManager.IloadServerCfgCallback callback);

    String[] getCheckPermissions();
}
