/*
 * Runs the app's real start sequence under Robolectric and saves what the lock screen draws. start
 * opens SetActivity from the launcher intent. startLockScreen, which LockScreenTest also uses,
 * then starts the service that SetActivity requested and registers its binder. It sends the
 * screen-off broadcast whose handling starts LockActivity. The window is drawn into a bitmap,
 * written as a PNG, and its visible texts are printed.
 */
package com.smart.mobile.lin;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.ComponentName;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.smart.mobile.lin.activity.LockActivity;
import com.smart.mobile.lin.activity.SetActivity;
import com.smart.mobile.lin.service.KeyguardManagerService;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.GraphicsMode;

import java.io.FileOutputStream;
import java.time.Duration;

/**
 * Starts the app as Android would, with Robolectric as the host: the launcher opens SetActivity,
 * which starts KeyguardManagerService; the screen goes off and the service opens the lock screen,
 * whose picture goes to target/lockscreen.png. Run with: mvn test -Dtest=LockScreenStart
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class LockScreenStart {

    @Test
    public void start() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        // The intent a home screen would use, so SetActivity starts the way a launcher starts it.
        Intent launcher = app.getPackageManager().getLaunchIntentForPackage(app.getPackageName());
        Robolectric.buildActivity(SetActivity.class, launcher).setup();
        Activity lock = startLockScreen(app).get();
        // A second of simulated time lets posted work and running animations settle before
        // drawing.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));

        View screen = lock.getWindow().getDecorView();
        // Uses the decor view's size from the layout done by setup; drawing the decor view covers
        // the whole window.
        Bitmap picture = Bitmap.createBitmap(screen.getWidth(), screen.getHeight(), Bitmap.Config.ARGB_8888);
        screen.draw(new Canvas(picture));
        try (FileOutputStream out = new FileOutputStream("target/lockscreen.png")) {
            picture.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        System.out.println("Lock screen written to target/lockscreen.png; its texts:");
        printTexts(screen);
    }

    /** Plays the host's part: runs the started service, binds it, turns the screen off. */
    static ActivityController<LockActivity> startLockScreen(Application app) {
        // Consumes the start request that SetActivity made; it is only there if SetActivity was
        // set up first.
        Intent serviceIntent = shadowOf(app).getNextStartedService();
        KeyguardManagerService service = Robolectric.buildService(KeyguardManagerService.class, serviceIntent)
                .create().startCommand(0, 1).get();
        // Registered before LockActivity starts, so any bindService call for this component
        // receives the real service's binder.
        shadowOf(app).setComponentNameAndServiceForBindService(
                new ComponentName(app, KeyguardManagerService.class), service.onBind(serviceIntent));
        app.sendBroadcast(new Intent(Intent.ACTION_SCREEN_OFF));
        // Delivers the queued broadcast, whose handling records the lock activity start that is
        // read next.
        shadowOf(Looper.getMainLooper()).idle();
        Intent lockIntent = shadowOf(app).getNextStartedActivity();
        return Robolectric.buildActivity(LockActivity.class, lockIntent).setup();
    }

    private static void printTexts(View view) {
        // Whole hidden subtrees are skipped, since the children of a view that is not visible are
        // not shown either.
        if (view.getVisibility() != View.VISIBLE) {
            return;
        }
        // Any TextView subclass, such as Button, counts; empty texts are left out.
        if (view instanceof TextView && ((TextView) view).getText().length() > 0) {
            System.out.println("  " + ((TextView) view).getText());
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                printTexts(((ViewGroup) view).getChildAt(i));
            }
        }
    }
}
