/*
 * Robolectric tests that start the app through AppHarness and check what the plugin classes send
 * back to scripts, logs and views. They cover analytics events and user properties, a crash report
 * with its breadcrumbs, remote-config fetch codes and per-item callbacks, a reused advertising ID,
 * and Lottie layout, delay, scale, end callback and closing. Each test begins with
 * AppHarness.start() and then calls plugin methods directly or by name through call. It lets
 * queued work run with idle, sleep or advance, and reads results from scripts(), AppHarness.logs,
 * ShadowLog or private fields taken by reflection.
 */
package org.cocos2dx.javascript;

import static org.cocos2dx.javascript.AppHarness.call;
import static org.cocos2dx.javascript.AppHarness.scripts;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import android.view.View;
import android.widget.RelativeLayout;

import com.drasator.LottieManip;
import com.gallaZo.FirebaseAnalyticsManip;
import com.google.firebase.remoteconfig.FirebaseRemoteConfig;
import com.solnoRo.FirebaseCrashlyticsManip;
import com.statistics.StatisticsManager;
import com.talneZa.FirebaseRemoteConfigManip;

import java.lang.reflect.InvocationTargetException;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;
import java.util.Map;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.util.ReflectionHelpers;

@RunWith(RobolectricTestRunner.class)
public class PluginsTest {
    /**
     * Newest entry of scripts(); if nothing has been posted yet, get(-1) throws an index error
     * instead of returning a value.
     */
    private static String last() {
        return scripts().get(scripts().size() - 1);
    }

    @Test
    public void statisticsReachAnalyticsWithTheirParameters() throws Exception {
        AppHarness.start();
        StatisticsManager.clearArgs();
        StatisticsManager.appendArg("ad_name", "reward_video");
        StatisticsManager.appendArg("state", "1");
        StatisticsManager.sendArgsEvent("ad_state");
        // The args are cleared before the second send, so "empty" goes out with no parameters and
        // is expected as "{}".
        StatisticsManager.clearArgs();
        StatisticsManager.sendArgsEvent("empty");
        // call reaches a method by its name; the catch further down shows that a throw inside it
        // arrives wrapped in InvocationTargetException.
        call(FirebaseAnalyticsManip.class, "setUserProperty", "level", "3");
        List<String> events = AppHarness.logs("FirebaseAnalytics");
        assertTrue(events.contains("event ad_state {ad_name=reward_video, state=1}"));
        assertTrue(events.contains("event empty {}"));
        assertTrue(events.contains("userProperty level=3"));
    }

    @Test
    public void crashReportCarriesLogsKeysAndUser() throws Exception {
        AppHarness.start();
        call(FirebaseCrashlyticsManip.class, "log", "opened shop");
        call(FirebaseCrashlyticsManip.class, "setCustomKey", "vip", "yes");
        call(FirebaseCrashlyticsManip.class, "setUserId", "u1");
        FirebaseCrashlyticsManip.postException(1, "js", "bad state", "at main.js:10");
        // Only the first entry under this tag is read, so postException must be the first thing to
        // log under "FirebaseCrashlytics" after start.
        ShadowLog.LogItem report = ShadowLog.getLogsForTag("FirebaseCrashlytics").get(0);
        assertTrue(report.msg.contains("userId=u1"));
        assertTrue(report.msg.contains("vip=yes"));
        assertTrue(report.msg.contains("nserror-code=-1001"));
        assertTrue(report.msg.contains("logs=[opened shop]"));
        // The fourth argument of postException is expected as the message of the report's
        // throwable.
        assertEquals("at main.js:10", report.throwable.getMessage());
        try {
            call(FirebaseCrashlyticsManip.class, "testCrash");
            fail();
        } catch (InvocationTargetException e) {
            assertEquals("Test Crash", e.getCause().getMessage());
        }
    }

    @Test
    public void remoteConfigFetchesActivatesAndListsItsValues() throws Exception {
        AppHarness.start();
        // Before any fetch, the key is expected to read as "[]".
        assertEquals("[]", FirebaseRemoteConfigManip.getString("server_nodes"));
        FirebaseRemoteConfigManip.fetchAndActivate("onFetch");
        AppHarness.idle();
        // With no backend values the fetch answers -1; after values are set it answers 1, and a
        // repeat fetch of the same values answers 0.
        assertEquals("onFetch(-1);", last());

        // The backend value is a JSON array of two strings, "a" and b"c, the second holding an
        // escaped quote.
        Map<String, String> backend = Collections.singletonMap("server_nodes", "[\"a\",\"b\\\"c\"]");
        FirebaseRemoteConfig.getInstance().setBackendValues(backend);
        FirebaseRemoteConfigManip.fetchAndActivate("onFetch");
        AppHarness.idle();
        assertEquals("onFetch(1);", last());
        call(FirebaseRemoteConfigManip.class, "getMeta", "server_nodes", "onMeta");
        // getMeta posts one script per element as (index from 1, count, quoted element), and it
        // escapes the quote again: here 1 and 2 of 2.
        assertEquals(Arrays.asList("onMeta(1, 2, \"a\");", "onMeta(2, 2, \"b\\\"c\");"), scripts().subList(scripts().size() - 2, scripts().size()));
        FirebaseRemoteConfigManip.fetchAndActivate("onFetch");
        AppHarness.idle();
        assertEquals("onFetch(0);", last());

        call(FirebaseRemoteConfigManip.class, "getMeta", "missing", "onMeta");
        // For a key with no value the callback gets a count of 0 and no element.
        assertEquals("onMeta(0, 0);", last());
        // The one-slot array lets the lambda store its result; if the listener never ran, the null
        // left there would make assertFalse throw on unboxing.
        final Boolean[] updated = {null};
        FirebaseRemoteConfigManip.fetchAndActivateByOnCompleteListener(task -> updated[0] = (Boolean) task.getResult());
        AppHarness.idle();
        assertFalse(updated[0]);
    }

    @Test
    public void advertisingIdIsMadeOnceAndAnsweredOffTheMainThread() throws Exception {
        AppHarness.start();
        call(GameActivity.class, "getAdvertisingIdInfo", "onAdId");
        // The answer comes from another thread, so this polls up to 100 times at 20 ms, about 2 s,
        // before reading it.
        for (int i = 0; i < 100 && scripts().isEmpty(); i++) {
            AppHarness.sleep(20);
        }
        String first = scripts().get(0);
        // The expected shape is 36 characters of lowercase hex and dashes, followed by false as
        // the second argument.
        assertTrue(first.matches("onAdId\\(\"[0-9a-f-]{36}\", false\\);"));
        call(GameActivity.class, "getAdvertisingIdInfo", "onAdId");
        for (int i = 0; i < 100 && scripts().size() < 2; i++) {
            AppHarness.sleep(20);
        }
        // A second request must give exactly the same script, so the ID is made once and reused.
        assertEquals(first, scripts().get(1));
    }

    @Test
    public void animationWithNoSizeWrapsItsContentAndWithNoPositionIsCentered() throws Exception {
        AppHarness.start();
        // start() is expected to have put "show_splash" in this static map already.
        Map<String, ?> shown = ReflectionHelpers.getStaticField(LottieManip.class, "mLottieDataMap");
        View anim = ReflectionHelpers.getField(shown.get("show_splash"), "mAnim");
        // With no size in its data, the view is expected to wrap its content both ways.
        assertEquals(RelativeLayout.LayoutParams.WRAP_CONTENT, anim.getLayoutParams().width);
        assertEquals(RelativeLayout.LayoutParams.WRAP_CONTENT, anim.getLayoutParams().height);

        // Show data with no posJson, and with a null callback name.
        LottieManip.show("{\"animName\":\"show_splash\"}", null);
        AppHarness.idle();
        // The field is read again in case showing replaced the view.
        anim = ReflectionHelpers.getField(shown.get("show_splash"), "mAnim");
        assertEquals(RelativeLayout.TRUE, ((RelativeLayout.LayoutParams) anim.getLayoutParams()).getRules()[RelativeLayout.CENTER_IN_PARENT]);
    }

    @Test
    public void lottiePlaysAfterItsDelayAndCallsBackAtTheEnd() throws Exception {
        AppHarness.start();
        Map<String, ?> shown = ReflectionHelpers.getStaticField(LottieManip.class, "mLottieDataMap");
        assertTrue(shown.containsKey("show_splash"));

        // Repeat 1, scale 2, a 300 ms delay, a translucent background, and posJson as a JSON
        // string nested in the JSON, holding bottom 100.
        LottieManip.show("{\"animName\":\"show_splash\",\"repeatCount\":1,\"scale\":2,\"showDelayTimeMs\":300,"
                + "\"backgroundColor\":\"#80000000\",\"posJson\":\"{\\\"bottom\\\":100}\"}", "onLottie");
        AppHarness.idle();
        RelativeLayout layout = ReflectionHelpers.getField(shown.get("show_splash"), "mRelativeLayout");
        View anim = layout.getChildAt(0);
        // The layout stays GONE until the delay has passed; the 600 ms sleep below covers the 300
        // ms delay with room to spare.
        assertEquals(View.GONE, layout.getVisibility());
        // The "bottom" key of posJson gives ALIGN_PARENT_BOTTOM.
        assertEquals(RelativeLayout.TRUE, ((RelativeLayout.LayoutParams) anim.getLayoutParams()).getRules()[RelativeLayout.ALIGN_PARENT_BOTTOM]);
        AppHarness.sleep(600);
        assertEquals(View.VISIBLE, layout.getVisibility());
        assertEquals(2f, anim.getScaleX(), 0f);

        // 4200 ms is expected to cover both plays of repeat count 1, after which the end callback
        // posts "onLottie();".
        AppHarness.advance(4200);
        assertEquals("onLottie();", last());

        // Closing a name that is not shown must not throw or disturb the shown animation.
        LottieManip.close("not_showing");
        LottieManip.close("show_splash");
        AppHarness.idle();
        assertFalse(shown.containsKey("show_splash"));
        // Closing is expected to remove the map entry and to detach the layout from its parent.
        assertEquals(null, layout.getParent());
    }
}
