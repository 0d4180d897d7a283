package com.smart.mobile.lin.unlock;

import android.view.View;

/** The host of the lock screen. */
public interface UnlockListener {
    /** Closes the lock screen. */
    void unlock();

    /** The view that the unlock animation moves. */
    View getLockView();

    /** Hides (View.GONE) or shows (View.VISIBLE) the lock screen, as during a call. */
    void setLockVisibility(int visibility);

    /** Sets the screen brightness, 0–255. */
    void setBrightness(int brightness);
}
