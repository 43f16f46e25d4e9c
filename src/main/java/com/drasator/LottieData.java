package com.drasator;

import android.widget.RelativeLayout;

import com.airbnb.lottie.LottieAnimationView;

import java.util.TimerTask;

/**
 * One animation LottieManip shows: its overlay layout, its view and the task that reveals it after
 * the show delay (null once it has run).
 */
public class LottieData {
    public RelativeLayout mRelativeLayout;
    public LottieAnimationView mAnim;
    public TimerTask mTimerTask;

    public LottieData(String animName, RelativeLayout relativeLayout, LottieAnimationView anim, TimerTask timerTask) {
        mRelativeLayout = relativeLayout;
        mAnim = anim;
        mTimerTask = timerTask;
    }
}
