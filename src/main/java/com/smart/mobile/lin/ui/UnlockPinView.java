/*
 * Builds its keypad in code. The constructor reads the stored PIN once, then adds the dots line
 * and one button row per KEYS row, tagging each key with its text. onClick edits the input,
 * redraws the dots and, at full length, checks and clears the input. A match runs the one pending
 * action, chosen by the setPending methods, through RootView.
 */
package com.smart.mobile.lin.ui;

import android.content.Context;
import android.graphics.Color;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.app.common.base.util.data.prefs.store.PreferenceHelper;
import com.smart.mobile.lin.password.keypad.locker.R;

/**
 * The PIN page: a row of dots over a keypad. Once as many digits as the stored PIN has are typed,
 * they are checked: the right PIN runs the pending action through the RootView, a wrong one
 * clears the input.
 */
public class UnlockPinView extends LinearLayout implements View.OnClickListener {

    /**
     * The last row holds 0 and the delete key.
     */
    private static final String[][] KEYS = {{"1", "2", "3"}, {"4", "5", "6"}, {"7", "8", "9"},
            {"0", ""}};
    private static final int NONE = 0, CAMERA = 1, NOTIFICATION = 2, CALCULATOR = 3, CLOCK = 4;

    private final String pin;
    private final StringBuilder input = new StringBuilder();
    private final TextView dots;
    private RootView rootView;
    /** The action that the right PIN runs; the last one asked for. */
    private int pending = NONE;

    public UnlockPinView(Context context, AttributeSet attrs) {
        super(context, attrs);
        // Read once here, so a PIN changed in settings only takes effect in a newly created view.
        pin = PreferenceHelper.getString(context, "key_password", "");
        setOrientation(VERTICAL);
        setGravity(Gravity.CENTER);
        dots = new TextView(context);
        dots.setTextColor(Color.WHITE);
        dots.setTextSize(32);
        dots.setGravity(Gravity.CENTER);
        addView(dots);
        float density = getResources().getDisplayMetrics().density;
        for (String[] row : KEYS) {
            LinearLayout line = new LinearLayout(context);
            line.setGravity(Gravity.CENTER);
            for (String key : row) {
                Button button = new Button(context);
                button.setText(key.length() > 0 ? key : context.getString(R.string.pin_delete));
                button.setTag(key);
                button.setOnClickListener(this);
                // Keys are 72 by 64 dp, which is 144 by 128 px at density 2.
                line.addView(button, new LayoutParams((int) (72 * density), (int) (64 * density)));
            }
            addView(line);
        }
        showDots();
    }

    /** An empty tag is the delete key. */
    @Override
    public void onClick(View key) {
        String digit = (String) key.getTag();
        if (digit.length() == 0) {
            if (input.length() > 0) {
                input.setLength(input.length() - 1);
            }
        } else {
            input.append(digit);
        }
        showDots();
        // For a four-digit PIN the check happens on the fourth digit. The input is cleared whether
        // or not it matched, so a wrong PIN simply starts over.
        if (input.length() >= pin.length()) {
            boolean right = input.toString().equals(pin);
            clearInput();
            if (right) {
                runPending();
            }
        }
    }

    private void runPending() {
        if (rootView == null) {
            return;
        }
        // pending is not reset here, so later right PINs run the same action until it is switched
        // off.
        switch (pending) {
            case CAMERA:
                rootView.launchStillCamera(null);
                // Only the camera path and the default path call unlockScreen from here.
                rootView.unlockScreen();
                break;
            case NOTIFICATION:
                rootView.sendNotificationIntent();
                break;
            case CALCULATOR:
                rootView.launchCalculator();
                break;
            case CLOCK:
                rootView.launchAlarmClock();
                break;
            default:
                rootView.unlockScreen();
                break;
        }
    }

    private void showDots() {
        StringBuilder shown = new StringBuilder();
        for (int i = 0; i < pin.length(); i++) {
            // One mark per PIN digit, the filled kind for each typed one. With two of four digits
            // typed, it shows two filled and two open.
            shown.append(i < input.length() ? '\u25CF' : '\u25CB');
        }
        dots.setText(shown);
    }

    /** null detaches the view from the lock screen: the right PIN then does nothing. */
    public void setRootView(RootView rootView) {
        this.rootView = rootView;
    }

    /** How dark the page is, 0 to 1. */
    public void setBackgroundAlpha(float alpha) {
        // Black, with alpha scaled from 0 to 255, so 0.5 gives 127.
        setBackgroundColor(Color.argb((int) (alpha * 255), 0, 0, 0));
    }

    public void clearInput() {
        input.setLength(0);
        showDots();
    }

    public void setPendingCamera(boolean pendingCamera) {
        setPending(CAMERA, pendingCamera);
    }

    public void setPendingNotification(boolean pendingNotification) {
        setPending(NOTIFICATION, pendingNotification);
    }

    public void setPendingCalculator(boolean pendingCalculator) {
        setPending(CALCULATOR, pendingCalculator);
    }

    public void setPendingClock(boolean pendingClock) {
        setPending(CLOCK, pendingClock);
    }

    private void setPending(int action, boolean on) {
        if (on) {
            pending = action;
        } else if (pending == action) {
            pending = NONE;
        }
    }
}
