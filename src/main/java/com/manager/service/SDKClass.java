package com.manager.service;

import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.content.res.Configuration;
import android.os.Bundle;

/**
 * Base of every sdk plugin that SDKManager loads by class name. Each callback does nothing until a
 * plugin overrides it.
 */
public class SDKClass {
    public void attachBaseContext(Context base, Application application) {
    }

    public void applicationInit(Application application, boolean isMainProcess) {
    }

    public void activityInit(Context context) {
    }

    public void loadServerCfgFinish() {
    }

    /**
     * Permissions this sdk wants in the combined request; null asks for none.
     */
    public String[] getCheckPermissions() {
        return null;
    }

    public void permissionsResult(boolean isPass) {
    }

    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
    }

    public void onResume() {
    }

    public void onPause() {
    }

    public void onDestroy() {
    }

    public void onActivityResult(int requestCode, int resultCode, Intent data) {
    }

    public void onNewIntent(Intent intent) {
    }

    public void onRestart() {
    }

    public void onStop() {
    }

    public void onBackPressed() {
    }

    public void onConfigurationChanged(Configuration newConfig) {
    }

    public void onRestoreInstanceState(Bundle savedInstanceState) {
    }

    public void onSaveInstanceState(Bundle outState) {
    }

    public void onStart() {
    }
}
