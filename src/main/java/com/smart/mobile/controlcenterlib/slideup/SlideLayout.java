/*
 * slideOffset, from 0 closed to 1 open, is the only position state. placePanel turns it into the
 * last child's translationY after every layout and offset change. onInterceptTouchEvent records
 * the down point and starts a drag once the touch slop is passed, and onTouchEvent maps finger
 * travel to the offset. On release, or on setSlideState, settle animates to 0 or 1 and reports
 * EXPANDED or COLLAPSED only when the animation ends.
 */
package com.smart.mobile.controlcenterlib.slideup;

import android.animation.ValueAnimator;
import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import java.util.ArrayList;
import java.util.List;

/**
 * A frame whose last child is a panel at the bottom that the user drags up. Collapsed, only the
 * panel's first child (its handle) shows; expanded, the whole panel does. The open part, 0 to 1, is
 * reported through the SlideInterpolator to every SlideListener.
 */
public class SlideLayout extends FrameLayout {

    public enum SlideState {
        EXPANDED, COLLAPSED, DRAGGING
    }

    public interface SlideListener {
        void onSlideStateChanged(SlideState state);

        void onSlideProgress(float progress);
    }

    public interface SlideInterpolator {
        float getInterpolation(float input);
    }

    private final List<SlideListener> listeners = new ArrayList<SlideListener>();
    private SlideInterpolator interpolator;
    private final int touchSlop;
    private float slideOffset;
    private float downY;
    /**
     * This is the offset at the down event, and a drag is measured from it, so a drag that starts
     * half open continues from there.
     */
    private float downOffset;
    private boolean onPanel;
    private boolean dragging;
    private ValueAnimator settleAnimator;

    public SlideLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        touchSlop = ViewConfiguration.get(context).getScaledTouchSlop();
    }

    public void addSlideListener(SlideListener listener) {
        listeners.add(listener);
    }

    public void setSlideInterpolator(SlideInterpolator interpolator) {
        this.interpolator = interpolator;
    }

    public float getSlideOffset() {
        return slideOffset;
    }

    /** Slides the panel open (EXPANDED) or closed (COLLAPSED). */
    public void setSlideState(SlideState state) {
        settle(state == SlideState.EXPANDED ? 1f : 0f);
    }

    private View panel() {
        return getChildAt(getChildCount() - 1);
    }

    /** How far the panel moves between collapsed and expanded. */
    private int slideRange() {
        View panel = panel();
        View handle = panel instanceof ViewGroup ? ((ViewGroup) panel).getChildAt(0) : null;
        // Example: a 600 px panel with an 80 px handle moves 520 px. Before layout both heights
        // are 0, which gives 0.
        return panel.getHeight() - (handle != null ? handle.getHeight() : 0);
    }

    @Override
    protected void onLayout(boolean changed, int left, int top, int right, int bottom) {
        super.onLayout(changed, left, top, right, bottom);
        placePanel();
    }

    private void placePanel() {
        // Offset 0 pushes the panel down by the whole range and offset 1 leaves it in place. With
        // range 520 and offset 0.25 the panel sits 390 px down.
        panel().setTranslationY((1 - slideOffset) * slideRange());
    }

    private void setOffset(float offset) {
        // The clamp stops a drag past either end. Listeners get the interpolated value, or the raw
        // offset when no interpolator is set.
        slideOffset = Math.max(0f, Math.min(1f, offset));
        placePanel();
        float progress = interpolator != null ? interpolator.getInterpolation(slideOffset) : slideOffset;
        for (SlideListener listener : listeners) {
            listener.onSlideProgress(progress);
        }
    }

    private void setState(SlideState state) {
        for (SlideListener listener : listeners) {
            listener.onSlideStateChanged(state);
        }
    }

    private void settle(final float target) {
        if (settleAnimator != null) {
            // A running settle is cancelled so two animations never drive the offset at once, and
            // the cancelled one reports no end state.
            settleAnimator.cancel();
        }
        settleAnimator = ValueAnimator.ofFloat(slideOffset, target);
        settleAnimator.setDuration(200);
        settleAnimator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator animation) {
                setOffset((Float) animation.getAnimatedValue());
                // The end state is reported once the last frame lands, even when the panel was
                // already at the target.
                if (animation.getAnimatedFraction() >= 1f) {
                    setState(target > 0 ? SlideState.EXPANDED : SlideState.COLLAPSED);
                }
            }
        });
        settleAnimator.start();
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent event) {
        switch (event.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                downY = event.getY();
                downOffset = slideOffset;
                // The visible top is the layout top plus the translation, so only a touch on the
                // shown part of the panel can start a drag. When collapsed, that is the handle.
                onPanel = downY >= panel().getTop() + panel().getTranslationY();
                dragging = false;
                break;
            case MotionEvent.ACTION_MOVE:
                if (onPanel && !dragging && Math.abs(event.getY() - downY) > touchSlop) {
                    startDrag();
                }
                break;
        }
        // Returning true takes the rest of the gesture from the children, so taps inside the panel
        // still reach its buttons until the slop is passed.
        return dragging;
    }

    private void startDrag() {
        dragging = true;
        if (settleAnimator != null) {
            settleAnimator.cancel();
        }
        // This keeps an enclosing container from taking the gesture during the drag.
        getParent().requestDisallowInterceptTouchEvent(true);
        setState(SlideState.DRAGGING);
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        switch (event.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                // This reuses the intercept bookkeeping for gestures no child claimed. Returning
                // onPanel drops touches that begin above the panel.
                onInterceptTouchEvent(event);
                return onPanel;
            case MotionEvent.ACTION_MOVE:
                onInterceptTouchEvent(event);
                if (dragging) {
                    // Upward travel opens the panel: with range 520, a down at offset 0 and the
                    // finger 260 px higher gives 0.5. Math.max keeps the divisor at least 1 before
                    // layout.
                    setOffset(downOffset + (downY - event.getY()) / Math.max(1, slideRange()));
                }
                return onPanel;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                if (dragging) {
                    dragging = false;
                    // Settles to the nearer end, and exactly 0.5 closes.
                    settle(slideOffset > 0.5f ? 1f : 0f);
                }
                return onPanel;
        }
        return false;
    }
}
