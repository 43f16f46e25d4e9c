/*
 * Shows named Lottie animations as full-screen overlays on the current activity, using a JSON
 * string of options, and reports when each ends by evaluating a script call through SDKManager.
 * show parses the options and removes any earlier overlay with the same name. It then builds a
 * RelativeLayout holding the animation, records both in mLottieDataMap under the name, and
 * schedules a timer task that reveals and starts the animation after an optional delay. close and
 * doClose drop that entry and detach its views, and the timer task rechecks the map so a closed
 * overlay stays hidden. activityInit must run before show or close, which post their work through
 * the stored activity.
 */
package com.drasator;

import android.animation.Animator;
import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.graphics.Color;
import android.graphics.Point;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;

import com.airbnb.lottie.LottieAnimationView;
import com.manager.SDKManager;
import com.manager.service.SDKClass;

import java.util.HashMap;
import java.util.Locale;
import java.util.Map;
import java.util.Timer;
import java.util.TimerTask;

import org.json.JSONObject;

public class LottieManip extends SDKClass {
    private static final String TAG = "LottieManip";
    /**
     * Set by activityInit. show and close post all their work to this activity's UI thread, so it
     * must be set before either is called.
     */
    private static Activity mActivity;
    private static boolean mIsShow = false;
    /**
     * A single shared timer thread runs every delayed reveal, and each task only posts its view
     * work back to the UI thread.
     */
    private static Timer mTimer = new Timer();
    /**
     * Holds the live overlays keyed by animName. show, close and the reveal task all read and
     * write it on the UI thread, and show keeps at most one entry per name.
     */
    private static Map<String, LottieData> mLottieDataMap = new HashMap<>();
    private static LottieManip sInstance;
    /**
     * Returns null until applicationInit has run.
     */
    public static LottieManip getInstance() {
        return sInstance;
    }

    @Override
    public void applicationInit(Application application, boolean isMainProcess) {
        sInstance = this;
    }

    @Override
    public void activityInit(Context activity) {
        mActivity = (Activity) activity;
    }

    /**
     * Reads animName (required), and optionally backgroundColor, repeatCount, scale, width,
     * height, isCalcUnnecessaryHeight, posJson and showDelayTimeMs. animationFinishedCallback may
     * be null. Any exception during parsing or setup is caught and logged, and it stops the rest
     * of the setup.
     */
    public static void show(String animJsonStr, String animationFinishedCallback) {
        mActivity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                try{
                    Log.e(TAG,"show:"+animJsonStr);
                    JSONObject animJson = new JSONObject(animJsonStr);
                    String animName = animJson.getString("animName");

                    // An overlay already shown under this name is torn down first, so calling show
                    // twice with one name restarts the overlay instead of stacking two.
                    doClose(animName);

                    final RelativeLayout.LayoutParams layoutParams = new RelativeLayout.LayoutParams(
                            RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.MATCH_PARENT);

                    final RelativeLayout relativeLayout = new RelativeLayout(mActivity);
                    // Kept hidden until the delayed task fires, so nothing shows before
                    // showDelayTimeMs has passed.
                    relativeLayout.setVisibility(View.GONE);
                    if(animJson.has("backgroundColor"))
                    {
                        String backgroundColor = animJson.getString("backgroundColor");
                        // Color.parseColor throws IllegalArgumentException on an unknown color
                        // string, which the catch below logs.
                        relativeLayout.setBackgroundColor(Color.parseColor(backgroundColor));
                    }


                    mActivity.addContentView(relativeLayout, layoutParams);

                    final LottieAnimationView anim = new LottieAnimationView(mActivity);
                    // Assets are looked up by name, so animName "coin" loads coin/coin.json and
                    // takes its images from the coin folder.
                    anim.setAnimation(animName+"/"+animName+".json");
                    anim.setImageAssetsFolder(animName);
                    if(animJson.has("repeatCount"))
                    {
                        int repeatCount = animJson.getInt("repeatCount");
                        // Lottie uses -1 (LottieDrawable.INFINITE) to repeat forever. A count of 0
                        // plays the animation once.
                        anim.setRepeatCount(repeatCount);
                    }
                    if(animJson.has("scale"))
                    {
                        double scale = animJson.getDouble("scale");
                        anim.setScale((float)scale);
                    }


                    // This is null when posJson is missing or cannot be parsed; the animation is
                    // then centered.
                    RelativeLayout.LayoutParams animLayoutParams = parsePosLayoutParams(animJson);
                    if(animLayoutParams == null)
                    {
                        animLayoutParams = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
                        animLayoutParams.addRule(RelativeLayout.CENTER_IN_PARENT);
                    }
                    relativeLayout.addView(anim,animLayoutParams);

                    final LottieData lottieData = new LottieData(animName,relativeLayout,anim,null);
                    // The entry is stored before the timer is scheduled, so a close that arrives
                    // during the delay can find the pending task and cancel it.
                    mLottieDataMap.put(animName,lottieData);

                    anim.removeAllAnimatorListeners();

                    anim.addAnimatorListener(new Animator.AnimatorListener() {
                        @Override
                        public void onAnimationStart(Animator animation) {
                            Log.e(TAG,"onAnimationStart:");
                        }

                        @Override
                        public void onAnimationEnd(Animator animation) {
                            Log.e(TAG,"onAnimationEnd:");

                            if(animationFinishedCallback != null)
                            {
                                // The callback is a function name, so "onDone" becomes the script
                                // "onDone();". Locale.US keeps the formatting independent of the
                                // device locale.
                                String js = String.format(Locale.US, "%s();", animationFinishedCallback);
                                SDKManager.getInstance().evalString(js);
                            }

                        }

                        @Override
                        public void onAnimationCancel(Animator animation) {
                            Log.e(TAG,"onAnimationCancel:");
                        }

                        @Override
                        public void onAnimationRepeat(Animator animation) {
                            Log.e(TAG,"onAnimationRepeat:");
                        }
                    });

                    // With the default of 0 the reveal still goes through the timer thread and a
                    // UI post, so it runs after show returns.
                    int showDelayTimeMs = 0;
                    if(animJson.has("showDelayTimeMs"))
                    {
                        showDelayTimeMs = animJson.getInt("showDelayTimeMs");
                    }

                    lottieData.mTimerTask = new TimerTask() {
                        @Override
                        public void run() {
                            // TimerTask runs on the Timer's own thread, and views may only be
                            // changed on the UI thread.
                            mActivity.runOnUiThread(new Runnable() {
                                @Override
                                public void run() {

                                    // A close may have run between scheduling and this post, and
                                    // this check stops a removed overlay from being shown.
                                    if(!mLottieDataMap.containsKey(animName))
                                    {
                                        Log.e(TAG,"animName:" + animName +" 已经关闭了");
                                        return;
                                    }

                                    relativeLayout.setVisibility(View.VISIBLE);
                                    // Cleared once the task has run, so a later doClose skips
                                    // cancelling it.
                                    lottieData.mTimerTask = null;
                                    lottieData.mAnim.playAnimation();
                                }
                            });
                        }
                    };
                    mTimer.schedule(lottieData.mTimerTask,showDelayTimeMs);

                }
                catch(Exception e)
                {
                    e.printStackTrace();
                    Log.e(TAG,"Exception:" + e);
                }
            }
        });

    }

    /**
     * Can be called from any thread, because the removal is posted to the UI thread. An unknown
     * name is only logged.
     */
    public static void close(final String animName) {
        mActivity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                doClose(animName);
            }
        });
    }
    /**
     * Must run on the UI thread because it detaches views. It cancels any pending reveal, then
     * detaches the animation from its container and the container from the activity's content
     * view, and forgets the name.
     */
    public static void doClose(String animName) {
        Log.e(TAG, "close:"+animName);
        if(!mLottieDataMap.containsKey(animName))
        {
            Log.e(TAG,"find animName:"+animName + " not exist");
            return;
        }
        final LottieData lottieData = mLottieDataMap.get(animName);
        if(lottieData.mTimerTask != null)
        {
            lottieData.mTimerTask.cancel();
            lottieData.mTimerTask = null;
        }
        lottieData.mRelativeLayout.removeView(lottieData.mAnim);
        ( (ViewGroup)lottieData.mRelativeLayout.getParent()).removeView(lottieData.mRelativeLayout);

        mLottieDataMap.remove(animName);
    }

    /**
     * Builds the animation's size and position from the options. Returns null on any exception,
     * including a missing posJson key, and show then falls back to centering the animation.
     */
    public static RelativeLayout.LayoutParams parsePosLayoutParams(JSONObject json)
    {
        try
        {
            boolean isCalcUnnecessaryHeight = true;
            if(json.has("isCalcUnnecessaryHeight")){
                isCalcUnnecessaryHeight = json.getBoolean("isCalcUnnecessaryHeight");
            }
            final float screenScale = SDKManager.getInstance().getScreenScale();
            // This is the screen height left over after the design height is scaled. For example,
            // a 2400 px screen with design height 1280 at scale 1.5 leaves 2400 - 1920 = 480, and
            // half of that is added to top or bottom margins.
            float unnecessaryHeight = SDKManager.getInstance().getScreenHeight() - SDKManager.getInstance().getDesignHeight() * screenScale;
            if(!isCalcUnnecessaryHeight)
            {
                unnecessaryHeight = 0;
            }

            Point size = parseSize(json);
            // Positive sizes from parseSize are turned back into pixels with dp2px. Zero and
            // negative values pass through, so WRAP_CONTENT (-2) and MATCH_PARENT (-1) keep their
            // meaning.
            RelativeLayout.LayoutParams layoutParams = new RelativeLayout.LayoutParams(size.x > 0 ? SDKManager.getInstance().dp2px(size.x) : size.x,size.y > 0 ? SDKManager.getInstance().dp2px(size.y) : size.y);

            // posJson is read as a string that holds JSON text, not as a nested object.
            JSONObject posJson = new JSONObject(json.getString("posJson"));
            // Only the first key found, in the order bottom, top, left, right, is used. If both
            // bottom and top are given, bottom wins.
            if(posJson.has("bottom"))
            {
                layoutParams.addRule(RelativeLayout.CENTER_HORIZONTAL);
                layoutParams.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
                // Example: bottom 100 at scale 1.5 with unnecessaryHeight 480 gives 150 + 240 =
                // 390 px.
                int bottom = (int) ((posJson.getInt("bottom") * screenScale) + unnecessaryHeight/2);
                layoutParams.bottomMargin = bottom;
                Log.e(TAG,"bottom:"+bottom);
            }
            else if(posJson.has("top"))
            {
                layoutParams.addRule(RelativeLayout.CENTER_HORIZONTAL);
                layoutParams.addRule(RelativeLayout.ALIGN_PARENT_TOP);
                int statusHeightSize = 0;
                // The status bar height is added only when the bar is showing and
                // isCalcStatusBarHeight is absent or true.
                if(SDKManager.getInstance().getStatusBarIsShow())
                {
                    if(!posJson.has("isCalcStatusBarHeight") ||
                            posJson.getBoolean("isCalcStatusBarHeight"))
                    {
                        statusHeightSize = SDKManager.getInstance().getStatusBarHeight();
                    }
                }
                Log.e(TAG,"statusBarHeight:" + statusHeightSize);
                int top = (int) ((posJson.getInt("top") * screenScale) + unnecessaryHeight/2);
                layoutParams.topMargin = statusHeightSize + top;
                Log.e(TAG,"top:"+top);
            }
            else if(posJson.has("left"))
            {
                layoutParams.addRule(RelativeLayout.CENTER_VERTICAL);
                layoutParams.addRule(RelativeLayout.ALIGN_PARENT_LEFT);
                // Horizontal offsets are only scaled, because the leftover height applies only to
                // the vertical axis.
                int left = (int) (posJson.getInt("left") * screenScale);
                layoutParams.leftMargin = left;
                Log.e(TAG,"left:"+left);
            }
            else if(posJson.has("right"))
            {
                layoutParams.addRule(RelativeLayout.CENTER_VERTICAL);
                layoutParams.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
                int right = (int) (posJson.getInt("right") * screenScale);
                layoutParams.rightMargin = right;
                Log.e(TAG,"right:"+right);
            }
            else
            {
                // A posJson with none of the four keys still keeps the parsed size, but the
                // animation is centered.
                layoutParams.addRule(RelativeLayout.CENTER_IN_PARENT);
            }

            return layoutParams;
        }
        catch(Exception e)
        {
            e.printStackTrace();
            Log.e(TAG,"Exception:"+e);
        }

        return null;
    }

    /**
     * Width and height are given in design units and default to WRAP_CONTENT. Positive values are
     * scaled by screenScale and converted from px to dp, so width 200 at scale 1.5 becomes
     * px2dp(300). Returns null on any exception.
     */
    public static Point parseSize(JSONObject json)
    {
        try
        {
            int width = RelativeLayout.LayoutParams.WRAP_CONTENT;
            int height = RelativeLayout.LayoutParams.WRAP_CONTENT;

            float screenScale = SDKManager.getInstance().getScreenScale();

            Point size = new Point();
            if(json.has("width"))
            {
                width = json.getInt("width");
            }

            if(json.has("height"))
            {
                height = json.getInt("height");
            }

            // Only positive values are converted, so -1 and -2 survive as MATCH_PARENT and
            // WRAP_CONTENT.
            if(width > 0)
            {
                width = SDKManager.getInstance().px2dp((int) (width * screenScale));
            }

            if(height > 0)
            {
                height = SDKManager.getInstance().px2dp((int) (height * screenScale));
            }

            size.set(width,height);

            return size;
        }
        catch(Exception e)
        {
            e.printStackTrace();
            Log.e(TAG,"Exception:"+e);
        }
        return null;
    }


}
