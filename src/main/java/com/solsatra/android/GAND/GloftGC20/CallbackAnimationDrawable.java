package com.solsatra.android.GAND.GloftGC20;

import android.graphics.drawable.AnimationDrawable;
import android.os.Handler;

/**
 * An AnimationDrawable with the frames of another one that calls onAnimationFinish once a run has
 * shown all its frames.
 */
public abstract class CallbackAnimationDrawable extends AnimationDrawable {
    private Handler handler = new Handler();

    CallbackAnimationDrawable(AnimationDrawable frames) {
        for (int i = 0; i < frames.getNumberOfFrames(); i++) {
            addFrame(frames.getFrame(i), frames.getDuration(i));
        }
    }

    @Override
    public void start() {
        super.start();
        handler.postDelayed(new Runnable() {
            public void run() {
                onAnimationFinish();
            }
        }, runDuration());
    }

    private int runDuration() {
        int total = 0;
        for (int i = 0; i < getNumberOfFrames(); i++) {
            total += getDuration(i);
        }
        return total;
    }

    public abstract void onAnimationFinish();
}
