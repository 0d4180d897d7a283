/*
 * Builds the animations that play as the lock screen is dismissed and starts them on a given view.
 * Every public method hands one Animation to run, which applies the duration, start delay,
 * fill-after flag and current listener before starting it. Because the listener is read at that
 * moment, setAnimationListener must come before the animate call whose end it should observe.
 * Offsets and pivots are fractions of the view's own size.
 */
package com.smart.mobile.lin.unlock;

import android.view.View;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.view.animation.Animation.AnimationListener;
import android.view.animation.AnimationSet;
import android.view.animation.ScaleAnimation;
import android.view.animation.TranslateAnimation;

/** The unlock animations. Each ends through the AnimationListener that is set. */
public class UnlockAnimator {

    private static final int SELF = Animation.RELATIVE_TO_SELF;

    /**
     * With the system lock on, the system's own lock screen follows this one, so the view keeps
     * its end state rather than springing back meanwhile.
     */
    private final boolean systemLockEnabled;
    /**
     * Copied onto each Animation in run, so changing it later affects only animations started
     * afterwards.
     */
    private AnimationListener listener;

    public UnlockAnimator(boolean systemLockEnabled) {
        this.systemLockEnabled = systemLockEnabled;
    }

    public void setAnimationListener(AnimationListener listener) {
        this.listener = listener;
    }

    /** Slides the view out: 1 left, 2 right, 3 up, 4 down. */
    public void animateInDirection(View view, long duration, long delay, int direction) {
        // Offsets are fractions of the view's own size: direction 3 gives toX 0 and toY -1, a
        // slide up by its full height. Any value outside 1–4 gives 0 and 0, so the animation plays
        // without moving and its listener still fires.
        float toX = direction == 1 ? -1f : direction == 2 ? 1f : 0f;
        float toY = direction == 3 ? -1f : direction == 4 ? 1f : 0f;
        run(view, new TranslateAnimation(SELF, 0f, SELF, toX, SELF, 0f, SELF, toY), duration, delay);
    }

    /** Shrinks the view into its centre. */
    public void animateOut(View view) {
        run(view, scaleAndFade(0f, 0f), 500, 0);
    }

    /** Grows the view towards the user as it fades. */
    public void animateAway(View view) {
        run(view, scaleAndFade(2f, 2f), 500, 0);
    }

    /** Fades the view out. */
    public void animateTimedOut(View view, long duration, long delay) {
        run(view, new AlphaAnimation(1f, 0f), duration, delay);
    }

    /** Closes the view like a screen turning off: mode 0 to a horizontal line, 1 to a vertical one. */
    public void animateWithMode(View view, int mode) {
        // Mode 0 keeps the full width and scales the height to 0, leaving a horizontal line; every
        // other mode scales the width to 0.
        run(view, mode == 0 ? scaleAndFade(1f, 0f) : scaleAndFade(0f, 1f), 500, 0);
    }

    /** Slides the view up as it fades. */
    public void animateDefault(View view, long duration, long delay) {
        AnimationSet set = new AnimationSet(true);
        // Ends half the view's height above where it started.
        set.addAnimation(new TranslateAnimation(SELF, 0f, SELF, 0f, SELF, 0f, SELF, -0.5f));
        set.addAnimation(new AlphaAnimation(1f, 0f));
        run(view, set, duration, delay);
    }

    /**
     * Scales about the view's centre from full size to the given factors while alpha goes from 1
     * to 0; the set shares one interpolator between both.
     */
    private static Animation scaleAndFade(float toX, float toY) {
        AnimationSet set = new AnimationSet(true);
        set.addAnimation(new ScaleAnimation(1f, toX, 1f, toY, SELF, 0.5f, SELF, 0.5f));
        set.addAnimation(new AlphaAnimation(1f, 0f));
        return set;
    }

    private void run(View view, Animation animation, long duration, long delay) {
        animation.setDuration(duration);
        animation.setStartOffset(delay);
        // With fill-after off, the view is drawn in its original state again once the animation
        // ends.
        animation.setFillAfter(systemLockEnabled);
        animation.setAnimationListener(listener);
        view.startAnimation(animation);
    }
}
