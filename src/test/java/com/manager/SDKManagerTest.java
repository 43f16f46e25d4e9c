/*
 * Tests the static SDKManager helpers that the script side calls, each against Robolectric shadows
 * of the platform services they use. The areas covered are permission requests and their answers,
 * server configuration lookup, installed-app listing and launch, connectivity, stored notes, the
 * clipboard, hashing, notification settings, gallery saves and outgoing links. Most tests call a
 * helper, idle the main looper so that posted work runs, and then read the last script line, the
 * last started intent or the latest dialog.
 */
package com.manager;

import static org.cocos2dx.javascript.AppHarness.scripts;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.AlertDialog;
import android.app.Application;
import android.app.NotificationManager;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.pm.PermissionInfo;
import android.content.pm.ResolveInfo;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.net.ConnectivityManager;
import android.util.Base64;

import com.sun.net.httpserver.HttpServer;

import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.util.HashMap;
import java.util.Map;

import org.cocos2dx.javascript.AppHarness;
import org.cocos2dx.javascript.GameActivity;
import org.cocos2dx.javascript.SDKWrapper;
import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class SDKManagerTest {
    /**
     * A small Base64 image body, sent once with a data-URL prefix and once without.
     */
    private static final String PNG = "iVBORw0KGgoAAAANSUhEUgAAAAEAAAABCAYAAAAfFcSJAAAADUlEQVR42mP8z8BQDwAEhQGAhKmMIQAAAABJRU5ErkJggg==";

    @Test
    public void permissionRequestAnswersTheScript() {
        GameActivity activity = AppHarness.start().get();
        // INTERNET is registered with normal protection, and the request below is expected to
        // leave it out while still asking for READ_PHONE_STATE.
        PermissionInfo internet = new PermissionInfo();
        internet.name = Manifest.permission.INTERNET;
        internet.protectionLevel = PermissionInfo.PROTECTION_NORMAL;
        shadowOf(activity.getPackageManager()).addPermissionInfo(internet);
        SDKManager.startRequestPermissions("onPerm");
        AppHarness.idle();
        ShadowActivity.PermissionsRequest request = shadowOf(activity).getLastRequestedPermission();
        // The bridge always asks with request code 102; the result handed back below must use the
        // same code to reach the waiting callback.
        assertEquals(102, request.requestCode);
        assertTrue(java.util.Arrays.asList(request.requestedPermissions).contains(Manifest.permission.READ_PHONE_STATE));
        assertFalse(java.util.Arrays.asList(request.requestedPermissions).contains(Manifest.permission.INTERNET));

        // A zero-filled int array means every permission is PERMISSION_GRANTED, because that
        // constant is 0.
        activity.onRequestPermissionsResult(102, request.requestedPermissions, new int[request.requestedPermissions.length]);
        // The shadow grants the permissions as well, so the later check sees them as held; this is
        // why the second request answers true without opening a new system request.
        shadowOf((Application) RuntimeEnvironment.getApplication()).grantPermissions(request.requestedPermissions);
        AppHarness.idle();
        assertEquals("onPerm(true);", scripts().get(scripts().size() - 1));

        SDKManager.startRequestPermissions("onPermAgain");
        AppHarness.idle();
        assertEquals("onPermAgain(true);", scripts().get(scripts().size() - 1));
    }

    @Test
    public void aRequestMadeWhileOneIsOpenIsCancelledAndTheOpenOneKeepsItsAnswer() {
        GameActivity activity = AppHarness.start().get();
        SDKManager.startRequestPermissions("onFirst");
        // A second request made before the first is answered gets false at once.
        SDKManager.startRequestPermissions("onSecond");
        AppHarness.idle();
        assertEquals("onSecond(false);", scripts().get(scripts().size() - 1));
        String[] requested = shadowOf(activity).getLastRequestedPermission().requestedPermissions;
        // When the system answer for the open request arrives, the test expects the script to hear
        // it under the second callback name, with true.
        activity.onRequestPermissionsResult(102, requested, new int[requested.length]);
        AppHarness.idle();
        assertEquals("onSecond(true);", scripts().get(scripts().size() - 1));
    }

    @Test
    public void refusedPermissionAnswersFalseAndOffersSettingsWhenAsked() {
        GameActivity activity = AppHarness.start().get();
        // The flag starts as true, so the assertion that it becomes false proves the callback ran
        // with a denial.
        final boolean[] answer = {true};
        // With this flag set, a denial also raises a dialog that offers the app's system settings.
        PermissionsUtils.showSystemSetting = true;
        PermissionsUtils.getInstance().checkPermissions(activity, 7, new String[]{Manifest.permission.CAMERA}, isPass -> answer[0] = isPass);
        // The shadow records a permission request as an activity start carrying this action.
        assertEquals("android.content.pm.action.REQUEST_PERMISSIONS", shadowOf(activity).getNextStartedActivity().getAction());
        PermissionsUtils.getInstance().onRequestPermissionsResult(activity, 7, new String[]{Manifest.permission.CAMERA}, new int[]{PackageManager.PERMISSION_DENIED});
        assertFalse(answer[0]);

        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        AppHarness.idle();
        Intent settings = shadowOf(activity).getNextStartedActivity();
        assertEquals(android.provider.Settings.ACTION_APPLICATION_DETAILS_SETTINGS, settings.getAction());
    }

    @Test
    public void serverConfigIsFetchedAndLookedUpByChannelThenVersion() throws Exception {
        AppHarness.start();
        // Four keys for the same name, from plain to most specific. The lookup takes channel plus
        // version first (4), then channel alone (3), then version alone (2), then the bare key
        // (1). This relies on the test build reporting channel google and version 1.0.0.
        JSONObject cfg = new JSONObject()
                .put("X", new JSONObject().put("v", 1))
                .put("X:versionName(1.0.0)", new JSONObject().put("v", 2))
                .put("X:channelID(google)", new JSONObject().put("v", 3))
                .put("X:channelID(google):versionName(1.0.0)", new JSONObject().put("v", 4));
        // Port 0 lets the system pick a free local port, which is read back when the URL is built.
        HttpServer server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        server.createContext("/cfg", exchange -> {
            byte[] body = cfg.toString().getBytes(StandardCharsets.UTF_8);
            exchange.sendResponseHeaders(200, body.length);
            exchange.getResponseBody().write(body);
            exchange.close();
        });
        server.start();
        try {
            SDKManager.getInstance().getLocalCfg("SDKManager").put("serverCfgUrl", "http://127.0.0.1:" + server.getAddress().getPort() + "/cfg");
            SDKWrapper.getInstance().loadServerCfg(SDKManager.sLoadServerCfgCallback);
            // The load runs off the test thread, so the test polls up to 100 times at 50 ms, about
            // 5 s, until the config appears.
            for (int i = 0; i < 100 && SDKManager.getInstance().getServerCfg("X") == null; i++) {
                Thread.sleep(50);
            }
        } finally {
            server.stop(0);
            // The URL is reset even when the fetch fails, so later tests never reach the stopped
            // server.
            SDKManager.getInstance().getLocalCfg("SDKManager").put("serverCfgUrl", "");
        }
        assertEquals(4, SDKManager.getInstance().getServerCfg("X").getInt("v"));
        SDKManager sdkManager = SDKManager.getInstance();
        // Removing the most specific key each time walks the fallback order from 4 down to 1, and
        // a name with no key at all yields null.
        cfg.remove("X:channelID(google):versionName(1.0.0)");
        assertEquals(3, sdkManager.getCfg(cfg, "X").getInt("v"));
        cfg.remove("X:channelID(google)");
        assertEquals(2, sdkManager.getCfg(cfg, "X").getInt("v"));
        cfg.remove("X:versionName(1.0.0)");
        assertEquals(1, sdkManager.getCfg(cfg, "X").getInt("v"));
        assertNull(sdkManager.getCfg(cfg, "Y"));

        // A body that is not JSON drops the stored config but still marks loading as finished, so
        // waiters do not block.
        SDKManager.sLoadServerCfgCallback.callback("not json");
        assertNull(sdkManager.getServerCfg("X"));
        assertTrue(sdkManager.IsloadServerCfgFinish());
    }

    @Test
    public void installedAppsReachTheScriptAndCanBeStarted() throws Exception {
        GameActivity activity = AppHarness.start().get();
        PackageManager pm = activity.getPackageManager();
        PackageInfo info = new PackageInfo();
        info.packageName = "com.example.other";
        info.applicationInfo = new ApplicationInfo();
        info.applicationInfo.packageName = info.packageName;
        info.applicationInfo.nonLocalizedLabel = "Other";
        shadowOf(pm).installPackage(info);
        // An icon with no intrinsic size is sent as an empty icon; the app is still listed.
        shadowOf(pm).setApplicationIcon(info.packageName, new ColorDrawable(Color.RED));
        ResolveInfo launcher = new ResolveInfo();
        launcher.activityInfo = new ActivityInfo();
        launcher.activityInfo.packageName = info.packageName;
        launcher.activityInfo.name = "com.example.other.Main";
        // A launcher activity is registered for the package so that starting it by package name
        // can resolve this class.
        shadowOf(pm).addResolveInfoForIntent(new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER), launcher);

        assertTrue(SDKManager.getAllInstalledAppNames().contains("Other"));
        assertTrue(SDKManager.checkAppInstalled("com.example.other"));
        assertFalse(SDKManager.checkAppInstalled("com.example.none"));
        assertTrue(SDKManager.isAppInstalled("com.example.other"));
        SDKManager.startAppByPackName("com.example.other");
        assertEquals("com.example.other.Main", shadowOf(activity).getNextStartedActivity().getComponent().getClassName());

        // Each app goes to the script as (index, total, Base64 JSON). The pattern pins the total
        // at 2, and the package name and label must match for the added app.
        GameActivity.getAllInstalledAppInfo("onApps");
        AppHarness.idle();
        boolean found = false;
        for (String script : scripts()) {
            if (script.startsWith("onApps(")) {
                String data = script.substring(script.indexOf('"') + 1, script.lastIndexOf('"'));
                JSONObject app = new JSONObject(new String(Base64.decode(data, Base64.NO_WRAP), StandardCharsets.UTF_8));
                found |= app.getString("packageName").equals("com.example.other") && app.getString("appName").equals("Other");
                assertTrue(script.matches("onApps\\(\\d, 2, \".*"));
            }
        }
        assertTrue(found);
    }

    @Test
    public void deviceWithoutMobileRadioHasNoMobileData() {
        AppHarness.start();
        ConnectivityManager connectivity = (ConnectivityManager) RuntimeEnvironment.getApplication().getSystemService(Context.CONNECTIVITY_SERVICE);
        // A null mobile network entry stands for a device with no mobile radio; the helper must
        // answer false, not throw.
        shadowOf(connectivity).setNetworkInfo(ConnectivityManager.TYPE_MOBILE, null);
        assertFalse(SDKManager.isMobileDataEnable());
    }

    @Test
    public void appInfoNotesClipboardAndHashes() {
        GameActivity activity = AppHarness.start().get();
        SDKManager sdkManager = SDKManager.getInstance();
        // A note that was never saved reads back as null.
        assertNull(sdkManager.getSettingNote("notes", "k"));
        Map<String, String> note = new HashMap<>();
        note.put("k", "v");
        sdkManager.saveSettingNote("notes", note);
        assertEquals("v", sdkManager.getSettingNote("notes", "k"));

        // The clip is set through the main looper, hence the idle before the clipboard is read;
        // success also shows a toast with the text below.
        SDKManager.setPrimaryClip("copied text");
        AppHarness.idle();
        ClipboardManager clipboard = (ClipboardManager) activity.getSystemService(Context.CLIPBOARD_SERVICE);
        assertEquals("copied text", clipboard.getPrimaryClip().getItemAt(0).getText().toString());
        assertEquals("复制成功", ShadowToast.getTextOfLatestToast());

        // Digests are lowercase hex; the first value is the standard MD5 of "abc", and the second
        // call hashes with an explicit charset.
        assertEquals("900150983cd24fb0d6963f7d28e17f72", SDKManager.md5("abc"));
        assertEquals("0219e2f70fd952718097b6a19a33046c", SDKManager.md5("k7", "UTF-8"));
        assertEquals("a9993e364706816aba3e25717850c26c9cd0d89d", SDKManager.sha1Encrypt("abc"));
        // Hashing an empty string yields null, not the SHA-1 of empty input.
        assertNull(SDKManager.sha1Encrypt(""));
    }

    @Test
    public void disabledNotificationsOfferTheSettingsPage() {
        GameActivity activity = AppHarness.start().get();
        // Importance NONE makes notifications read as disabled, which makes the helper show a
        // dialog.
        shadowOf((NotificationManager) activity.getSystemService(Context.NOTIFICATION_SERVICE)).setImportance(NotificationManager.IMPORTANCE_NONE);
        SDKManager.notificationEnabled();
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals("未开启通知权限", shadowOf(dialog).getMessage().toString());
        // The negative button opens the app's notification settings and passes the package name in
        // the extra that the platform reads.
        dialog.getButton(AlertDialog.BUTTON_NEGATIVE).performClick();
        AppHarness.idle();
        Intent intent = shadowOf(activity).getNextStartedActivity();
        assertEquals("android.settings.APP_NOTIFICATION_SETTINGS", intent.getAction());
        assertEquals(activity.getPackageName(), intent.getStringExtra("android.provider.extra.APP_PACKAGE"));
    }

    @Test
    public void imageSavesToGalleryAndLinksStartTheirActivities() {
        GameActivity activity = AppHarness.start().get();
        // With the data-URL prefix the image is written and a media-scan broadcast announces it;
        // the bare Base64 body without the prefix is refused.
        assertTrue(SDKManager.saveBase64ImageToPhoto("data:image/png;base64," + PNG));
        assertEquals(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE, shadowOf(activity.getApplication()).getBroadcastIntents().get(0).getAction());
        assertFalse(SDKManager.saveBase64ImageToPhoto(PNG));

        SDKManager.skipAppStore();
        assertEquals("market://details?id=" + activity.getPackageName(), shadowOf(activity).getNextStartedActivity().getDataString());
        assertTrue(SDKManager.joinQQGroup("abc"));
        // The key is URL-encoded into the link, so "k=abc" appears as k%3Dabc.
        assertTrue(shadowOf(activity).getNextStartedActivity().getDataString().endsWith("k%3Dabc"));
        SDKManager.getInstance().goToMainActivity(activity.getApplication());
        Intent main = shadowOf(activity.getApplication()).getNextStartedActivity();
        assertEquals(GameActivity.class.getName(), main.getComponent().getClassName());
        // Starting an activity from an application context needs FLAG_ACTIVITY_NEW_TASK, since
        // there is no task to join.
        assertTrue((main.getFlags() & Intent.FLAG_ACTIVITY_NEW_TASK) != 0);
    }
}
