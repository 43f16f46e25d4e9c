/*
 * Robolectric tests that start the app through AppHarness and check AdManager by the scripts it
 * sends to the engine and by the logs. Each script has the form callback(state, ad type, ad code
 * id, ad name, network). The preload callbacks add a result value after these arguments. Before
 * each test, AdManager's static list of ad objects and TopOnManip's registration flag are reset,
 * so that starting the app registers and preloads again. Some tests change shared config objects
 * and undo those changes in a finally block.
 */
package com.ad;

import static org.cocos2dx.javascript.AppHarness.scripts;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.widget.RelativeLayout;

import com.lanvaDex.TopOnManip;
import com.manager.SDKManager;

import java.util.Arrays;
import java.util.List;

import org.cocos2dx.javascript.AppHarness;
import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.util.ReflectionHelpers;

@RunWith(RobolectricTestRunner.class)
public class AdManagerTest {
    /**
     * The arguments that follow the state for the rewarded video entry: type 2, code id, name and
     * network. A test puts the callback and state in front, e.g. "onAd(1, " + REWARD.
     */
    private static final String REWARD = "2, \"b_reward_video\", \"reward_video\", \"TopOnManip\");";
    private static final String SPLASH = "6, \"b_splash\", \"splash\", \"TopOnManip\");";

    /** Each test stands for a fresh process: the ad network registers, and preloads, anew. */
    @Before
    public void freshProcess() {
        // Emptied by reflection so that the coming start registers TopOnManip in AdManager again,
        // instead of the test reusing an earlier registration.
        ReflectionHelpers.<List<?>>getStaticField(AdManager.class, "mAdObjs").clear();
        // Cleared so that activityInit passes its guard and calls AdManager.AddAdObj again.
        ReflectionHelpers.setField(TopOnManip.getInstance(), "mIsAddAdObj", false);
    }

    /**
     * The most recent script; it throws if nothing has been sent yet.
     */
    private static String last() {
        return scripts().get(scripts().size() - 1);
    }

    @Test
    public void preloadLoadsSplashFirstThenOneAfterAnother() {
        // Set before start so that the preload scripts are captured. They are cleared at the end
        // so that later tests do not get them.
        AdManager.setAdLoadStartCallback("onStart");
        AdManager.setAdLoadEndCallback("onEnd");
        AppHarness.start();
        // The splash (type 6) is loaded first. Each start is followed by its end with result 0
        // before the next start, so the loads run one after another.
        assertEquals(Arrays.asList(
                "onStart(6, \"b_splash\", \"splash\", \"TopOnManip\");",
                "onEnd(6, \"b_splash\", \"splash\", \"TopOnManip\", 0);",
                "onStart(2, \"b_reward_video\", \"reward_video\", \"TopOnManip\");",
                "onEnd(2, \"b_reward_video\", \"reward_video\", \"TopOnManip\", 0);"), scripts());
        AdManager.setAdLoadStartCallback(null);
        AdManager.setAdLoadEndCallback(null);
    }

    @Test
    public void rewardedVideoReportsItsStatesAndReloadsAfterClose() {
        AppHarness.start();
        // showAD returns 0 at once; the state script arrives only after the main looper idles. A
        // second show while the first is on screen reports state 9.
        assertEquals(0, AdManager.showAD("reward", "onAd"));
        AppHarness.idle();
        assertEquals("onAd(1, " + REWARD, last());
        AdManager.showAD("reward", "onAd");
        AppHarness.idle();
        assertEquals("onAd(9, " + REWARD, last());

        // After 3000 ms the last three scripts carry states 8, 4 and 2 in that order. The
        // statistics event is the prefix plus type 2.
        AppHarness.advance(3000);
        List<String> states = scripts().subList(scripts().size() - 3, scripts().size());
        assertEquals(Arrays.asList("onAd(8, " + REWARD, "onAd(4, " + REWARD, "onAd(2, " + REWARD), states);
        assertTrue(AppHarness.logs("FirebaseAnalytics").contains("event topon_ad_state_type_2 {action=reward, ad_name=reward_video, state=8}"));
        AdManager.AdData data = AdManager.FindAdDataByFirstAction("reward");
        // Two loads: the preload, and the reload after the close.
        assertEquals(2, data.alreadyLoadCount);
        assertTrue(data.isLoadSuccess);
        // An action bound to no entry gives -1.
        assertEquals(-1, AdManager.showAD("no_such_action", "onAd"));
    }

    @Test
    public void loadAnswersLoadedAtOnceAndRefusesWhileShowing() {
        AppHarness.start();
        AdManager.loadAD("reward", "onLoad");
        AppHarness.idle();
        // Loading an ad that is already loaded answers 0. While it is being shown, the same call
        // answers -2.
        assertEquals("onLoad(0, " + REWARD, last());
        AdManager.showAD("reward", "onAd");
        AppHarness.idle();
        AdManager.loadAD("reward", "onLoad");
        AppHarness.idle();
        assertEquals("onLoad(-2, " + REWARD, last());
    }

    @Test
    public void splashShowsInTheSplashLayoutAndDismissesItself() {
        AppHarness.start();
        // The type comes from the entry bound to the action; an unknown action gives -1.
        assertEquals(6, AdManager.getAdTypeByAction("splash"));
        assertEquals(-1, AdManager.getAdTypeByAction("no_such_action"));
        AdManager.showAD("splash", "onSplash");
        AppHarness.idle();
        AdManager.AdData data = AdManager.FindAdDataByFirstAction("splash");
        // While shown, the splash view is the single child of the splash layout. After 3000 ms it
        // has been removed and state 2 is sent.
        assertEquals(1, AdManager.getSplashAdLayout(data).getChildCount());
        assertEquals("onSplash(1, " + SPLASH, last());

        AppHarness.advance(3000);
        assertEquals(0, AdManager.getSplashAdLayout(data).getChildCount());
        assertEquals("onSplash(2, " + SPLASH, last());
    }

    @Test
    public void closeFreesAShowingAdAndClickReachesItsType() {
        AppHarness.start();
        AdManager.showAD("reward", "onAd");
        AppHarness.idle();
        // clickAD answers 0 for a bound action and -1 for an unknown one.
        assertEquals(0, AdManager.clickAD(TopOnManip.getInstance(), "reward"));
        assertEquals(-1, AdManager.clickAD(TopOnManip.getInstance(), "nothing"));
        AdManager.closeAD("reward");
        // closeAD sets startShowTimeSec back to 0, so the next show does not report state 9.
        assertEquals(0, AdManager.FindAdDataByFirstAction("reward").startShowTimeSec);
        AdManager.showAD("reward", "onAd");
        AppHarness.idle();
        assertFalse(last().startsWith("onAd(9,"));
    }

    @Test
    public void anObjectOfWeightZeroIsNeverPicked() throws Exception {
        AppHarness.start();
        TopOnManip zero = new TopOnManip();
        // A second network binds a type 6 entry of weight 0 to "reward". getAdTypeByAction still
        // answers 2, so the weight-0 entry is not chosen.
        AdManager.AdData data = new AdManager.AdData("z_splash", "z_splash", 6, 0, false, new JSONObject());
        data.bind_actions.add("reward");
        zero.getAdDatas().put(data.ad_code_id, data);
        AdManager.AddAdObj(zero);
        assertEquals(2, AdManager.getAdTypeByAction("reward"));
    }

    @Test
    public void adViewWithNoSizeWrapsItsContent() {
        AppHarness.start();
        // An empty position object leaves both sizes at WRAP_CONTENT.
        RelativeLayout.LayoutParams params = AdManager.parsePosLayoutParams(new JSONObject());
        assertEquals(RelativeLayout.LayoutParams.WRAP_CONTENT, params.width);
        assertEquals(RelativeLayout.LayoutParams.WRAP_CONTENT, params.height);
    }

    @Test
    public void versionListedInCloseAdVersionNamesClosesAllButOpenTypes() throws Exception {
        AppHarness.start();
        // Edits the live config array in place. Adding "1.0.0" and re-running initAd turns ads
        // off: isOpen is false, type 2 stays open, type 6 is closed, and showing the splash
        // reports state 6.
        JSONArray closed = SDKManager.getInstance().getLocalCfg("AdManager").getJSONObject("android").getJSONArray("closeAdVersionNames");
        closed.put("1.0.0");
        try {
            AdManager.initAd();
            assertFalse(AdManager.isOpen());
            assertTrue(AdManager.isOpenAdType(2));
            assertFalse(AdManager.isOpenAdType(6));
            AdManager.showAD("splash", "onSplash");
            AppHarness.idle();
            assertEquals("onSplash(6, " + SPLASH, last());
        } finally {
            // Removes the added version and re-runs initAd so that the following tests see ads
            // open again; the last assert checks this.
            closed.remove(0);
            AdManager.initAd();
        }
        assertTrue(AdManager.isOpenAdType(6));
    }

    @Test
    public void firstAndRepeatIntervalsHoldShowsBack() throws Exception {
        AppHarness.start();
        AdManager.AdData splash = AdManager.FindAdDataByFirstAction("splash");
        AdManager.AdData reward = AdManager.FindAdDataByFirstAction("reward");
        try {
            // A huge firstIntervalTime makes the splash show report state 6.
            splash.cfg.put("firstIntervalTime", Integer.MAX_VALUE);
            AdManager.showAD("splash", "onSplash");
            AppHarness.idle();
            assertEquals("onSplash(6, " + SPLASH, last());

            // With intervalTime 600, the first reward show finishes (state 2 after 3000 ms), and a
            // second show right after it reports state 6.
            reward.cfg.put("intervalTime", 600);
            AdManager.showAD("reward", "onAd");
            AppHarness.advance(3000);
            assertEquals("onAd(2, " + REWARD, last());
            AdManager.showAD("reward", "onAd");
            AppHarness.idle();
            assertEquals("onAd(6, " + REWARD, last());
        } finally {
            // Removes the added keys so that the changed intervals do not carry over into other
            // tests.
            splash.cfg.remove("firstIntervalTime");
            reward.cfg.remove("intervalTime");
        }
    }
}
