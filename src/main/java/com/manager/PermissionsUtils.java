/*
 * Checks which of the given permissions the activity still lacks and answers through a callback.
 * When nothing is missing it answers true at once. Otherwise it stores the callback under the
 * request code and asks Android. The activity must forward its result to
 * onRequestPermissionsResult, which removes that callback, turns the grant results into one pass
 * flag, may offer the settings page, and then answers. The one map of pending callbacks, keyed by
 * request code, is the only state the two methods share.
 */
package com.manager;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.provider.Settings;
import android.util.Log;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Asks the system for the permissions that are not granted yet and answers once per request code.
 */
public class PermissionsUtils {
    private static final String TAG = "PermissionsUtils";

    /**
     * When true, a refused request offers the app's settings page.
     */
    public static boolean showSystemSetting = true;

    private static PermissionsUtils mInstance = null;
    /**
     * Holds at most one pending callback per request code. A later request with the same code
     * replaces it, unless the restore in checkPermissions puts the earlier one back.
     */
    private final Map<Integer, IPermissionsResult> mPermissionsResults = new HashMap<>();

    public interface IPermissionsResult {
        void permissionsResult(boolean isPass);
    }

    public static PermissionsUtils getInstance() {
        // Made on the first call; every later call returns the same object and so the same pending
        // map.
        if (mInstance == null) {
            mInstance = new PermissionsUtils();
        }

        return mInstance;
    }

    /**
     * Answers true at once when every permission is granted; otherwise the answer comes with
     * onRequestPermissionsResult for the same request code.
     */
    public void checkPermissions(Activity activity, int requestCode, String[] permissions, IPermissionsResult permissionsResult) {
        List<String> missingPermissions = new ArrayList<>();
        // An empty permissions array leaves nothing missing, so the answer is true without any
        // request.
        for (String permission : permissions) {
            if (activity.checkSelfPermission(permission) != PackageManager.PERMISSION_GRANTED) {
                missingPermissions.add(permission);
            }
        }

        if (missingPermissions.isEmpty()) {
            permissionsResult.permissionsResult(true);
            return;
        }

        Log.e(TAG, "checkPermissions request:" + missingPermissions);
        // put returns the callback already waiting on this code, if any, so it can be restored
        // below.
        IPermissionsResult openResult = mPermissionsResults.put(requestCode, permissionsResult);
        activity.requestPermissions(missingPermissions.toArray(new String[0]), requestCode);
        // Restores only when an earlier callback existed and the new one has already been removed
        // by a result delivered during requestPermissions. While the key is still present, the new
        // request is pending and owns it.
        if (openResult != null && !mPermissionsResults.containsKey(requestCode)) {
            // Android cancelled this request at once because one is still open; that one keeps its answer.
            mPermissionsResults.put(requestCode, openResult);
        }
    }

    public void onRequestPermissionsResult(final Activity activity, int requestCode, String[] permissions, int[] grantResults) {
        // Removing the callback makes each request code answer once. A repeated result, or an
        // unknown code, finds null and returns without calling anything.
        IPermissionsResult permissionsResult = mPermissionsResults.remove(requestCode);
        if (permissionsResult == null) {
            return;
        }

        // An empty grantResults, as a cancelled request gives, counts as refused. For example
        // {GRANTED, DENIED} gives false, {GRANTED} gives true and {} gives false.
        boolean isPass = grantResults.length > 0;
        for (int grantResult : grantResults) {
            if (grantResult != PackageManager.PERMISSION_GRANTED) {
                isPass = false;
            }
        }

        Log.e(TAG, "onRequestPermissionsResult requestCode:" + requestCode + " isPass:" + isPass);
        // The dialog appears only on refusal and only while showSystemSetting is true.
        if (!isPass && showSystemSetting) {
            new AlertDialog.Builder(activity)
                    .setTitle("权限申请")
                    .setMessage("请在设置中开启所需权限")
                    .setPositiveButton("去设置", new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            // The "package:" URI built from the activity's package name opens this
                            // app's own details page in system settings.
                            Intent intent = new Intent(Settings.ACTION_APPLICATION_DETAILS_SETTINGS);
                            intent.setData(Uri.parse("package:" + activity.getPackageName()));
                            activity.startActivity(intent);
                        }
                    })
                    .setNegativeButton("取消", null)
                    .create().show();
        }

        // Runs right after the dialog is shown, without waiting for the user's choice in it.
        permissionsResult.permissionsResult(isPass);
    }
}
