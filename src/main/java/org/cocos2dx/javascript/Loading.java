/*
 * Manages a full-screen loading overlay built from the loading layout, with one instance tied to
 * one activity. The layout root, the activity, the timer and the shown flag are static and shared.
 * show makes the root visible at once and schedules a Timer task that, after the given seconds,
 * reapplies the shared flag on the UI thread; only then do the black background and the animation
 * appear and the show time start counting. close hides everything. The close button works only
 * after the configured number of seconds has passed, and never when that number is 0.
 */
package org.cocos2dx.javascript;

import android.app.Activity;
import android.content.Context;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import com.airbnb.lottie.LottieAnimationView;
import com.nord.shield.vpn.bd.R;

import java.util.Timer;
import java.util.TimerTask;

import pl.droidsonroids.gif.GifDrawable;

public class Loading {
    private final static String TAG = "Loading";
    // Loading与外部交互实例
    private static Loading instance = null;
    // loading界面根节点元素
    private static RelativeLayout mRelativeLayout = null;
    // 关闭按钮
    private ImageView mCloseImg = null;
    // 全屏背景图片
    private ImageView mLoadingBlackBg = null;
    private LottieAnimationView mLottieAnimationView;
    //点击关闭loading需要等待的秒数，等于0时不可点击关闭
    private int mClickCloseDelayTime = 0;
    private long mStartTime = 0;
    // 组件所在Activity
    private static Activity mActivity = null;

    // 延时刷新loading状态的计时器
    private static Timer mTimer = new Timer();
    private static TimerTask mTimerTask = null;
    private static boolean mIsShow = false;

    private GifDrawable gifDrawable;
    
    // 初始化该组件
    private Loading() {
        // 初始化根节点

        RelativeLayout.LayoutParams layoutParams = new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
        // Replaces the static root, so the layout of an earlier activity stays in that activity's
        // window and is no longer controlled.
        mRelativeLayout = new RelativeLayout(mActivity);
        mActivity.addContentView(mRelativeLayout, layoutParams);

        // 装载 当前loading.xml居中资源
        LayoutInflater inflater = (LayoutInflater) mActivity
                .getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        mRelativeLayout.addView(inflater.inflate(R.layout.loading, null), layoutParams);

        // 处理关闭按钮事件
        mCloseImg = (ImageView) mActivity.findViewById(R.id.loading_close_img);
        mCloseImg.setOnClickListener(mCloseClickListener);

        mCloseImg.setEnabled(true);

        // 设置全屏图片背景
        mLoadingBlackBg = (ImageView) mActivity.findViewById(R.id.loading_black_bg);

        this.mLottieAnimationView = (LottieAnimationView) mActivity.findViewById(R.id.loadingLottieAnimationView);
        // Applies the shared flag, so an overlay rebuilt for a new activity starts hidden or shown
        // to match the previous one.
        updateLoadIng(mIsShow);
    }

    /**
     * 新 timeoutTask
     */
    private static TimerTask newTimeoutTask() {
        return new TimerTask() {
            @Override
            public void run() {
                // Clears the reference so that a later show does not cancel a task that has
                // already run.
                mTimerTask = null;
                mActivity.runOnUiThread(new Runnable() {

                    @Override
                    public void run() {
                        // Reads mIsShow when it runs, so a close that happens before the delay
                        // ends wins: the task then reapplies false.
                        getInstance().updateLoadIng(mIsShow);
                    }
                });
            }
        };
    }

    /**
     * 初始化组建所在Activity
     *
     * @param a
     *            组建所在Activity
     */
    public static void init(Activity a) {
        mActivity = a;
        // Rebuilds the overlay when init is given a different activity than the one that owns the
        // current root layout.
        if (instance == null || mRelativeLayout.getContext() != a) {
            instance = new Loading();
        }
    }

    /**
     * 获取实例
     *
     * @return Loading实例
     */
    public static Loading getInstance() {
        if (instance == null) {
            instance = new Loading();
        }
        return instance;
    }

    public static void show(final int showDelayTime, final int clickCloseDelayTime){
        Log.e(TAG, "show showDelayTime:"+showDelayTime+" clickCloseDelayTime:"+clickCloseDelayTime);
        mActivity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                getInstance().setClickCloseDelayTime(clickCloseDelayTime);
                mIsShow = true;
                mRelativeLayout.setVisibility(View.VISIBLE);
                if (mTimerTask != null) {
                    mTimerTask.cancel();
                    mTimerTask = null;
                }
                mTimerTask = newTimeoutTask();
                // The delay is given in seconds. For example, showDelayTime 2 schedules the
                // refresh 2000 ms later, which also resets mStartTime to that moment.
                mTimer.schedule(mTimerTask, showDelayTime * 1000);
            }
        });
    }

    public static void close(){
        Log.e(TAG, "close");
        mActivity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                getInstance().updateLoadIng(false);
            }
        });
    }

    /**
     * 刷新loading状态
     */
    private void updateLoadIng(boolean isLoading) {
        // The root, the black background and the animation all follow one flag. mStartTime records
        // the show moment in whole seconds, and 0 means not shown, which the close listener
        // checks.
        mIsShow = isLoading;
        mRelativeLayout.setVisibility(isLoading ? View.VISIBLE : View.GONE);
        mLoadingBlackBg.setVisibility(mIsShow == true ? View.VISIBLE : View.GONE);

        mLottieAnimationView.setVisibility(mIsShow == true ? View.VISIBLE : View.GONE);

        if (mIsShow) {
            mStartTime = System.currentTimeMillis() / 1000;
        }
        else {
            mStartTime = 0;
        }
    }

    /**
     * 设置关闭按钮未能点击的当前时长
     */
    private void setClickCloseDelayTime(final int delayTime){
        mClickCloseDelayTime = delayTime;
    }

    private View.OnClickListener mCloseClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            // A delay of 0 means tapping never closes the overlay.
            if(mClickCloseDelayTime == 0){
                Log.e(TAG, "mClickCloseDelayTime点击屏幕不可关闭loading");
                return;
            }

            if(mStartTime == 0){
                Log.e(TAG, "mStartTime点击屏幕不可关闭loading");
                return;
            }

            long currentTimeMillis = System.currentTimeMillis() / 1000;
            // Uses whole seconds. With a delay of 3 and a show time of 100, a tap at second 102
            // gives 2 and is ignored, while a tap at 103 gives 3 and closes the overlay.
            int conditionTime = (int)(System.currentTimeMillis() / 1000 - mStartTime);
            if(conditionTime < mClickCloseDelayTime){
                Log.e(TAG, "点击屏幕时间没到不可关闭loading conditionTime:"+conditionTime + " clickCloseDelayTime:"+mClickCloseDelayTime);
                return;
            }

            Log.e(TAG, "点击屏幕关闭loading");
            close();
        }
    };
}
