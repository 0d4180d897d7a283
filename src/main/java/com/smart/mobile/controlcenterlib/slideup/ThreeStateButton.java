/*
 * An ImageButton that cycles the ringer mode on each tap. performClick picks the next mode,
 * applies it through ControlUtils, and then shows it through setState and the listener.
 */
package com.smart.mobile.controlcenterlib.slideup;

import android.content.Context;
import android.media.AudioManager;
import android.util.AttributeSet;
import android.widget.ImageButton;

/**
 * The ringer button: a tap steps normal, vibrate, silent and back to normal, sets the ringer and
 * has the ThreeStateListener show the new mode's icon.
 */
public class ThreeStateButton extends ImageButton {

    public interface ThreeStateListener {
        void setRingerModeIcon(int ringerMode);
    }

    /**
     * Until setState is called this assumes normal, so the first tap sets vibrate whatever the
     * real mode is.
     */
    private int state = AudioManager.RINGER_MODE_NORMAL;
    private ThreeStateListener stateListener;

    public ThreeStateButton(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setOnStateListener(ThreeStateListener listener) {
        stateListener = listener;
    }

    /** Shows the given ringer mode without changing the ringer. */
    public void setState(int ringerMode) {
        state = ringerMode;
        if (stateListener != null) {
            stateListener.setRingerModeIcon(ringerMode);
        }
    }

    @Override
    public boolean performClick() {
        int next;
        switch (state) {
            case AudioManager.RINGER_MODE_NORMAL:
                next = AudioManager.RINGER_MODE_VIBRATE;
                break;
            case AudioManager.RINGER_MODE_VIBRATE:
                next = AudioManager.RINGER_MODE_SILENT;
                break;
            // Silent and any unknown value both go back to normal.
            default:
                next = AudioManager.RINGER_MODE_NORMAL;
                break;
        }
        ControlUtils.setRingerMode(getContext(), next);
        setState(next);
        // super.performClick runs last, so a click listener already sees the new state.
        return super.performClick();
    }
}
