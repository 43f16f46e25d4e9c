/*
 * Stand-in for the Lottie renderer (not rebuilt). It reads the composition asset for its frame
 * count and rate and plays it as a ValueAnimator of that duration, honouring the repeat count; it
 * draws only a plain placeholder.
 */
package com.airbnb.lottie;

import android.animation.Animator;
import android.animation.ValueAnimator;
import android.content.Context;
import android.graphics.drawable.ColorDrawable;
import android.util.AttributeSet;
import android.widget.ImageView;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONObject;

public class LottieAnimationView extends ImageView {
    private final List<Animator.AnimatorListener> mListeners = new ArrayList<>();
    private long mDurationMs = 0;
    private int mRepeatCount = 0;

    public LottieAnimationView(Context context) {
        this(context, null);
    }

    public LottieAnimationView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setImageDrawable(new ColorDrawable(0x80FFC107));
    }

    /**
     * The asset is a composition JSON: its duration is (op - ip) frames at fr frames a second.
     */
    public void setAnimation(String assetName) {
        try (InputStream in = getContext().getAssets().open(assetName)) {
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            byte[] buf = new byte[4096];
            int len;
            while ((len = in.read(buf)) != -1) {
                out.write(buf, 0, len);
            }
            JSONObject composition = new JSONObject(out.toString("UTF-8"));
            double frames = composition.getDouble("op") - composition.getDouble("ip");
            mDurationMs = (long) (frames / composition.getDouble("fr") * 1000);
        } catch (Exception e) {
            throw new IllegalStateException("Unable to parse composition " + assetName, e);
        }
    }

    public void setImageAssetsFolder(String imageAssetsFolder) {
    }

    public void setRepeatCount(int count) {
        mRepeatCount = count;
    }

    public void setScale(float scale) {
        setScaleX(scale);
        setScaleY(scale);
    }

    public void addAnimatorListener(Animator.AnimatorListener listener) {
        mListeners.add(listener);
    }

    public void removeAllAnimatorListeners() {
        mListeners.clear();
    }

    public void playAnimation() {
        ValueAnimator animator = ValueAnimator.ofFloat(0f, 1f);
        animator.setDuration(mDurationMs);
        animator.setRepeatCount(mRepeatCount);
        for (Animator.AnimatorListener listener : mListeners) {
            animator.addListener(listener);
        }
        animator.start();
    }
}
