/*
 * Shows the lock layout over the keyguard and acts as the RootView's UnlockListener. Unlocking
 * finishes the activity, and visibility and brightness calls act on this window only.
 */
package com.smart.mobile.lin.activity;

import android.app.Activity;
import android.os.Bundle;
import android.view.View;
import android.view.WindowManager;

import com.smart.mobile.lin.password.keypad.locker.R;
import com.smart.mobile.lin.ui.RootView;
import com.smart.mobile.lin.unlock.UnlockListener;

/** The lock screen: a full-screen window holding the RootView. */
public class LockActivity extends Activity implements UnlockListener {

    private RootView rootView;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // FLAG_SHOW_WHEN_LOCKED lets this window appear above the system keyguard.
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_SHOW_WHEN_LOCKED);
        rootView = (RootView) getLayoutInflater().inflate(R.layout.lock, null);
        rootView.setUnlockListener(this);
        setContentView(rootView);
    }

    @Override
    public void unlock() {
        finish();
    }

    @Override
    public View getLockView() {
        return rootView;
    }

    @Override
    public void setLockVisibility(int visibility) {
        rootView.setVisibility(visibility);
    }

    @Override
    public void setBrightness(int brightness) {
        WindowManager.LayoutParams params = getWindow().getAttributes();
        // Maps the 0–255 scale to the window's 0–1 scale, so 128 gives about 0.5. The change
        // affects this window only, not the system setting.
        params.screenBrightness = brightness / 255f;
        getWindow().setAttributes(params);
    }
}
