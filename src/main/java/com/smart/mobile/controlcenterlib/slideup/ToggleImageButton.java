/*
 * A Checkable ImageButton. The checked flag feeds onCreateDrawableState, so a selector drawable
 * can show on and off. performClick flips the flag and tells the ToggleListener before normal
 * click handling runs.
 */
package com.smart.mobile.controlcenterlib.slideup;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.Checkable;
import android.widget.ImageButton;

/**
 * An image button that keeps an on/off state, shown through android:state_checked. A tap flips the
 * state and tells the ToggleListener; setChecked only shows a state and tells no one.
 */
public class ToggleImageButton extends ImageButton implements Checkable {

    public interface ToggleListener {
        void onToggleChanged(ToggleImageButton view, boolean state);
    }

    private static final int[] CHECKED_STATE = {android.R.attr.state_checked};

    private boolean checked;
    private ToggleListener toggleListener;

    public ToggleImageButton(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setOnToggleListener(ToggleListener listener) {
        toggleListener = listener;
    }

    @Override
    public void setChecked(boolean checked) {
        // Refreshing only on a real change avoids rebuilding the drawable state on repeated calls
        // with the same value.
        if (this.checked != checked) {
            this.checked = checked;
            refreshDrawableState();
        }
    }

    @Override
    public boolean isChecked() {
        return checked;
    }

    @Override
    public void toggle() {
        setChecked(!checked);
    }

    @Override
    public boolean performClick() {
        toggle();
        if (toggleListener != null) {
            // The listener receives the state after the flip.
            toggleListener.onToggleChanged(this, checked);
        }
        // Normal click handling, such as an OnClickListener, runs after the ToggleListener.
        return super.performClick();
    }

    @Override
    public int[] onCreateDrawableState(int extraSpace) {
        // One extra slot is asked for so mergeDrawableStates has room to add state_checked.
        int[] state = super.onCreateDrawableState(extraSpace + 1);
        if (checked) {
            mergeDrawableStates(state, CHECKED_STATE);
        }
        return state;
    }
}
