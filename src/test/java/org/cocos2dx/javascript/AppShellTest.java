/*
 * Tests the game activity shell under Robolectric: plugin registration, the splash and loading
 * overlays, deep-link arguments, the back key, app-state callbacks, status-bar flags and screen
 * scaling. Each test starts the activity through AppHarness and checks static fields, views, logs
 * or script lines. The splash and loading views live in static fields shared across activities, so
 * several tests check which activity owns them after a restart.
 */
package org.cocos2dx.javascript;

import static org.cocos2dx.javascript.AppHarness.scripts;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.net.Uri;
import android.view.View;
import android.widget.RelativeLayout;

import com.manager.SDKManager;
import com.nord.shield.vpn.bd.R;

import org.cocos2dx.lib.Utils;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.util.ReflectionHelpers;

@RunWith(RobolectricTestRunner.class)
public class AppShellTest {
    /** Loading is built once per process, in the first activity, as in the app. */
    private static View loadingView(int id) {
        // Reads the static loading layout, so it fails if no activity has built it yet.
        return ((View) ReflectionHelpers.getStaticField(Loading.class, "mRelativeLayout")).findViewById(id);
    }

    @Test
    public void startLoadsPluginsAndShowsSplashAndHiddenLoading() {
        // The lifecycle event goes out once per process; this test stands for a fresh one.
        ReflectionHelpers.setStaticField(GameActivity.class, "firstEnterFlag_onCreate", true);
        // On start, both plugins are registered, the manager holds the new activity as its
        // context, the loading overlay is hidden, the splash is shown and the lifecycle event is
        // logged.
        GameActivity activity = AppHarness.start().get();

        assertTrue(SDKManager.isExistSdk("TopOnManip"));
        assertTrue(SDKManager.isExistSdk("V2rayManip"));
        assertEquals(activity, SDKManager.getInstance().getContext());
        assertEquals(View.GONE, loadingView(R.id.loading_black_bg).getVisibility());
        RelativeLayout splash = ReflectionHelpers.getStaticField(GameActivity.class, "sSplashRelativeLayout");
        assertEquals(View.VISIBLE, splash.getVisibility());
        assertTrue(AppHarness.logs("FirebaseAnalytics").contains("event AppLifeCycle {function=GameActivity_onCreate}"));

        GameActivity.hideSplash();
        AppHarness.idle();
        assertEquals(View.GONE, splash.getVisibility());
    }

    @Test
    public void appOpenedAgainShowsSplashAndLoadingInTheNewActivity() {
        // The first activity is destroyed before the second starts; the shared splash and loading
        // views must then belong to the new activity, not the dead one.
        AppHarness.start().destroy();
        GameActivity activity = AppHarness.start().get();
        RelativeLayout splash = ReflectionHelpers.getStaticField(GameActivity.class, "sSplashRelativeLayout");
        assertEquals(activity, splash.getContext());
        assertEquals(activity, loadingView(R.id.loading_close_img).getContext());
    }

    @Test
    public void deeplinkIdIsEmptyWithoutLinkAndReadFromLink() {
        AppHarness.start();
        // With no link the argument is an empty string, not null.
        assertEquals("", GameActivity.getDeeplinkArg());

        // The id query parameter of a VIEW link is what is read back.
        AppHarness.start(new Intent(Intent.ACTION_VIEW, Uri.parse("game://open?id=42")));
        assertEquals("42", GameActivity.getDeeplinkArg());
    }

    @Test
    public void backKeyGoesToScriptWhileCallbackIsSet() {
        GameActivity activity = AppHarness.start().get();
        GameActivity.setBackPressedCallBack("onBack");
        // While a callback name is set, the back key only calls the script and the activity stays
        // open.
        activity.onBackPressed();
        AppHarness.idle();
        assertTrue(scripts().contains("onBack();"));
        assertFalse(activity.isFinishing());

        // Clearing the name restores the default back behavior, which finishes the activity.
        GameActivity.setBackPressedCallBack(null);
        activity.onBackPressed();
        assertTrue(activity.isFinishing());
    }

    @Test
    public void appStateCallbackHearsPauseAndResume() {
        ActivityController<GameActivity> controller = AppHarness.start();
        SDKManager.registerAppStateCallBack("onAppState");
        controller.pause();
        controller.resume();
        AppHarness.idle();
        // Pause and resume reach the script in order, as the last two lines.
        assertEquals("onAppState(\"onPause\");", scripts().get(scripts().size() - 2));
        assertEquals("onAppState(\"onResume\");", scripts().get(scripts().size() - 1));

        SDKManager.unRegisterAppStateCallBack("onAppState");
        controller.pause();
        AppHarness.idle();
        // After unregistering, a pause adds no onPause line.
        assertFalse(scripts().get(scripts().size() - 1).contains("onPause"));
    }

    @Test
    public void loadingShowsAfterDelayAndClosesOnTapOnlyAfterItsDelay() throws Exception {
        AppHarness.start();
        View background = loadingView(R.id.loading_black_bg);
        View close = loadingView(R.id.loading_close_img);

        // The loading timers run in real time, so AppHarness.sleep waits for real and then runs
        // what they posted. With 3 as the second argument, a tap at 0.2 s is ignored and a tap at
        // about 3.3 s closes the overlay.
        Loading.show(0, 3);
        AppHarness.sleep(200);
        assertEquals(View.VISIBLE, background.getVisibility());
        close.performClick();
        AppHarness.idle();
        assertEquals(View.VISIBLE, background.getVisibility());

        AppHarness.sleep(3100);
        close.performClick();
        AppHarness.idle();
        assertEquals(View.GONE, background.getVisibility());

        // With 0 the tap never closes the overlay; only Loading.close hides it.
        Loading.show(0, 0);
        AppHarness.sleep(200);
        close.performClick();
        AppHarness.idle();
        assertEquals(View.VISIBLE, background.getVisibility());
        Loading.close();
        AppHarness.idle();
        assertEquals(View.GONE, background.getVisibility());
    }

    @Test
    public void statusBarSettingsReachTheWindow() {
        GameActivity activity = AppHarness.start().get();
        View decor = activity.getWindow().getDecorView();

        Utils.setStatusBarIsShow(false);
        Utils.updateVirtualButton();
        AppHarness.idle();
        // Hiding the status bar sets all three flags; the mask checks them without depending on
        // other bits.
        int hidden = View.SYSTEM_UI_FLAG_FULLSCREEN | View.SYSTEM_UI_FLAG_HIDE_NAVIGATION | View.SYSTEM_UI_FLAG_IMMERSIVE_STICKY;
        assertEquals(hidden, decor.getSystemUiVisibility() & hidden);
        assertFalse(SDKManager.getInstance().getStatusBarIsShow());

        Utils.setStatusBarIsShow(true);
        Utils.setStatusBarFontMode(true);
        Utils.updateVirtualButton();
        AppHarness.idle();
        // Showing the bar with the light font mode replaces the flags with exactly these two, and
        // makes the status bar fully transparent (color 0).
        assertEquals(View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN | View.SYSTEM_UI_FLAG_LIGHT_STATUS_BAR, decor.getSystemUiVisibility());
        assertEquals(0, activity.getWindow().getStatusBarColor());
    }

    @Test
    @Config(qualifiers = "w360dp-h780dp-xxhdpi")
    public void tallScreenScalesByWidthAndConvertsDp() {
        AppHarness.start();
        // At 360 by 780 dp the width-to-height ratio, about 0.46, is below 750/1334, about 0.56,
        // so the screen counts as tall and scale is width / 750.
        assertTrue(Utils.isFullScreenPhone());
        float width = SDKManager.getScreenWidth();
        assertTrue(width / SDKManager.getScreenHeight() < 750f / 1334f);
        assertEquals(width / 750f, SDKManager.getScreenScale(), 0.0001f);
        // xxhdpi is density 3: 10.2 dp is 30.6 px, rounded to 31, and 100 px is 33.3 dp, truncated
        // to 33.
        assertEquals(31, SDKManager.dp2px(10.2f));
        assertEquals(33, SDKManager.px2dp(100));
    }
}
