/*
 * Drives the lock screen end to end under Robolectric. Each test sets preferences through
 * SetActivity, opens the lock screen by the same start chain as LockScreenStart, then acts through
 * clicks, synthetic touches, broadcasts and shadowed system services. It checks views, settings
 * and started intents. Simulated time moves only when idle is called, so delays and animations are
 * tested by advancing the main looper a set number of milliseconds. The fields hold the current
 * lock screen and each open replaces them, so one test can open several in turn.
 */
package com.smart.mobile.lin;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.KeyguardManager;
import android.app.Notification;
import android.app.PendingIntent;
import android.content.ComponentName;
import android.content.IntentFilter;
import android.graphics.Rect;
import android.service.notification.StatusBarNotification;
import android.widget.ListView;
import org.robolectric.shadows.ShadowApplication;
import android.bluetooth.BluetoothAdapter;
import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.ColorDrawable;
import android.hardware.Camera;
import android.media.AudioManager;
import android.net.wifi.WifiManager;
import android.os.Looper;
import android.os.SystemClock;
import android.preference.CheckBoxPreference;
import android.preference.EditTextPreference;
import android.preference.ListPreference;
import android.provider.AlarmClock;
import android.provider.MediaStore;
import android.provider.Settings;
import android.support.v4.view.ViewPager;
import android.telephony.TelephonyManager;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.SeekBar;
import android.widget.TextView;

import com.smart.mobile.controlcenterlib.slideup.SlideLayout;
import com.smart.mobile.lin.activity.LockActivity;
import com.smart.mobile.lin.activity.SetActivity;
import com.smart.mobile.lin.notification.NotificationService;
import com.smart.mobile.lin.password.keypad.locker.R;
import com.smart.mobile.lin.ui.RootView;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.util.ReflectionHelpers;

import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

/** The lock screen's jobs, each run from the launcher as a person meets them. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class LockScreenTest {

    private final Application app = RuntimeEnvironment.getApplication();
    /**
     * Kept so a test can walk the lock activity through pause, stop and destroy.
     */
    private ActivityController<LockActivity> lockController;
    private ServiceController<NotificationService> notificationService;
    private LockActivity lock;
    private RootView root;

    /** The service's instance is static: it must not outlive its test. */
    @After
    public void stopNotificationService() {
        if (notificationService != null) {
            notificationService.destroy();
        }
    }

    /** Launcher, screen off, lock screen: the start chain. */
    private void open() {
        // SetActivity issues the service start that startLockScreen consumes, so it must be set up
        // on every open, even when no preference changes.
        settings();
        lockController = LockScreenStart.startLockScreen(app);
        lock = lockController.get();
        // Every view lookup and touch in these tests goes through this RootView.
        root = (RootView) lock.getLockView();
        // Runs work posted during setup without moving the clock.
        idle(0);
        // Drops activities started while opening, so nextStarted sees only what a test action
        // starts.
        shadowOf(app).clearNextStartedActivities();
    }

    /** Opens the settings as the launcher does, to set values there. */
    private SetActivity settings() {
        return Robolectric.buildActivity(SetActivity.class).setup().get();
    }

    private void openWithPin() {
        SetActivity settings = settings();
        ((ListPreference) settings.findPreference("key_password_type")).setValue("1");
        ((EditTextPreference) settings.findPreference("key_password")).setText("1234");
        // Both preferences are written before open, so the new lock screen reads type 1 with a
        // stored PIN.
        open();
    }

    private static void idle(long millis) {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(millis));
    }

    private View view(int id) {
        return root.findViewById(id);
    }

    private ViewPager pager() {
        return (ViewPager) view(R.id.viewpager);
    }

    private void typePin(String digits) {
        for (char digit : digits.toCharArray()) {
            // Keypad keys are found inside the password view by their digit, used as a view tag.
            view(R.id.password).findViewWithTag(String.valueOf(digit)).performClick();
        }
    }

    private Intent nextStarted() {
        return shadowOf(app).getNextStartedActivity();
    }

    private static void touch(View target, int action, float x, float y) {
        // Down time and event time are both now, with meta state 0; the event is recycled after
        // dispatch, so it must not be kept.
        MotionEvent event = MotionEvent.obtain(SystemClock.uptimeMillis(), SystemClock.uptimeMillis(), action, x, y, 0);
        target.dispatchTouchEvent(event);
        event.recycle();
    }

    /** Drags from (x, fromY) to (x, toY) in steps, and lets go. */
    private static void drag(View target, float x, float fromY, float toY) {
        touch(target, MotionEvent.ACTION_DOWN, x, fromY);
        // Ten even steps make the motion a gradual drag rather than a jump: from 500 to 300, the
        // moves go 480, 460 and so on down to 300.
        for (int step = 1; step <= 10; step++) {
            touch(target, MotionEvent.ACTION_MOVE, x, fromY + (toY - fromY) * step / 10);
        }
        touch(target, MotionEvent.ACTION_UP, x, toY);
    }

    @Test
    public void showsWallpaperPagesAndSlideTextWithHighlightWhileScreenOn() {
        open();
        assertNotNull(view(R.id.bg).getBackground());
        assertNotNull(view(R.id.bg2).getBackground());
        // The second background starts fully transparent and only shows as the slide panel opens.
        assertEquals(0f, view(R.id.bg2).getAlpha(), 0f);
        assertEquals(3, pager().getAdapter().getCount());
        // Three pages, starting on the middle one. The tests below show that page 0 is the keypad
        // or unlock page and that page 2 snaps back.
        assertEquals(1, pager().getCurrentItem());
        TextView slideText = (TextView) view(R.id.libView);
        assertEquals("> Slide to unlock", slideText.getText().toString());
        idle(100);
        // The highlight is a shader on the slide text's paint, present only while the screen is
        // on; 100 ms gives it time to start.
        assertNotNull(slideText.getPaint().getShader());

        app.sendBroadcast(new Intent(Intent.ACTION_SCREEN_OFF));
        idle(100);
        assertNull(slideText.getPaint().getShader());
        app.sendBroadcast(new Intent(Intent.ACTION_SCREEN_ON));
        idle(100);
        assertNotNull(slideText.getPaint().getShader());
    }

    @Test
    public void openingDisablesTheSystemKeyguard() {
        open();
        KeyguardManager keyguardManager = (KeyguardManager) app.getSystemService(Context.KEYGUARD_SERVICE);
        // The shadowed keyguard lock reports disabled once opening has turned the system keyguard
        // off.
        assertFalse(shadowOf(keyguardManager.newKeyguardLock("test")).isEnabled());
    }

    @Test
    public void settingsChangeTheNextLockScreen() {
        String longText = "This slide text is much too long to fit on the width of the screen";
        SetActivity settings = settings();
        ((EditTextPreference) settings.findPreference("key_your_text")).setText(longText);
        ((CheckBoxPreference) settings.findPreference("key_camera")).setChecked(false);
        ((ListPreference) settings.findPreference("key_text_style")).setValue("1");
        open();
        TextView slideText = (TextView) view(R.id.libView);
        String shown = slideText.getText().toString();
        // The long text is cut to a prefix that fits the screen width, with the arrow prefix
        // added; on failure the message shows the actual text.
        assertTrue(shown, shown.startsWith("> This slide") && shown.length() < longText.length());
        assertTrue(slideText.getPaint().measureText(shown) <= app.getResources().getDisplayMetrics().widthPixels);
        // Style value 1 is Typeface.BOLD.
        assertTrue(slideText.getTypeface().isBold());
        // A disabled camera handle is INVISIBLE rather than GONE, so it still takes its space in
        // the layout.
        assertEquals(View.INVISIBLE, view(R.id.camera).getVisibility());
    }

    @Test
    public void swipeToPinPageUnlocksAtOnceOrAfterEachAnimation() {
        // Each pass writes the animation choice before open, so every new lock screen reads a
        // fresh value.
        for (int anim = 0; anim <= 10; anim++) {
            ((ListPreference) settings().findPreference("key_unlock_anim")).setValue(String.valueOf(anim));
            open();
            pager().setCurrentItem(0);
            // Only choice 0 finishes within the same call; the others finish when their animation
            // ends.
            assertEquals("animation " + anim, anim == 0, lock.isFinishing());
            // 600 ms covers the 500 ms animations with room to spare.
            idle(600);
            assertTrue("animation " + anim, lock.isFinishing());
        }
    }

    @Test
    public void pinPageUnlocksOnlyWithTheRightPin() {
        openWithPin();
        // With a PIN set, reaching page 0 shows the keypad instead of unlocking.
        pager().setCurrentItem(0);
        assertFalse(lock.isFinishing());
        TextView dots = (TextView) ((ViewGroup) view(R.id.password)).getChildAt(0);
        typePin("12");
        // The indicator has one mark per PIN digit, and after two digits the first two marks
        // change.
        assertEquals("\u25CF\u25CF\u25CB\u25CB", dots.getText().toString());
        typePin("35");
        // A fourth digit that completes a wrong PIN resets all four marks, and the lock stays.
        assertEquals("\u25CB\u25CB\u25CB\u25CB", dots.getText().toString());
        assertFalse(lock.isFinishing());
        typePin("1234");
        assertTrue(lock.isFinishing());
    }

    @Test
    public void swipingTowardsThePinPageDarkensTheBackgrounds() {
        openWithPin();
        float width = root.getWidth();
        // Starts at a quarter of the width and moves right in five steps of a tenth each, half the
        // width in all, towards page 0. There is no ACTION_UP, so the value is read mid-swipe.
        touch(pager(), MotionEvent.ACTION_DOWN, width / 4, 200);
        for (int step = 1; step <= 5; step++) {
            touch(pager(), MotionEvent.ACTION_MOVE, width / 4 + step * width / 10, 200);
        }
        int alpha = ((ColorDrawable) view(R.id.backgroud).getBackground()).getAlpha();
        // Partway through the swipe, the dim layer's alpha is above 0 and below 153, which is 0.6
        // × 255.
        assertTrue("alpha " + alpha, alpha > 0 && alpha < 0.6 * 255);
    }

    @Test
    public void bouncePageSnapsBackToTheTimePage() {
        open();
        // Page 2 is not kept: selecting it returns the pager to page 1 at once.
        pager().setCurrentItem(2);
        assertEquals(1, pager().getCurrentItem());
        assertFalse(lock.isFinishing());
        // back on the time page, the blurred overlay follows the slide panel again
        SlideLayout panel = (SlideLayout) view(R.id.sliding_layout);
        // Two pixels above the panel's bottom edge, where a drag upward starts the panel.
        touch(panel, MotionEvent.ACTION_DOWN, 100, panel.getHeight() - 2);
        touch(panel, MotionEvent.ACTION_MOVE, 100, panel.getHeight() / 2);
        assertTrue(view(R.id.bg2).getAlpha() > 0f);
    }

    @Test
    public void slidePanelOpensByDragHidesTheLockItemsAndClosesOnPageSwipe() {
        open();
        SlideLayout panel = (SlideLayout) view(R.id.sliding_layout);
        float bottom = panel.getHeight() - 2;
        touch(panel, MotionEvent.ACTION_DOWN, 100, bottom);
        touch(panel, MotionEvent.ACTION_MOVE, 100, bottom - 50);
        assertEquals(View.INVISIBLE, view(R.id.ctr_camera).getVisibility());
        assertEquals(View.INVISIBLE, view(R.id.msgView).getVisibility());
        assertEquals(View.INVISIBLE, view(R.id.libView).getVisibility());
        // Moves up 50 pixels at a time to the top and releases there; 300 ms then lets the panel
        // settle.
        for (int y = (int) bottom - 100; y > 0; y -= 50) {
            touch(panel, MotionEvent.ACTION_MOVE, 100, y);
        }
        touch(panel, MotionEvent.ACTION_UP, 100, 0);
        idle(300);
        // An offset of 1 means fully open, and the blurred layer is then more than half opaque.
        assertEquals(1f, panel.getSlideOffset(), 0f);
        assertTrue(view(R.id.bg2).getAlpha() > 0.5f);

        // A 60-pixel horizontal swipe on the pager closes the open panel and shows the hidden
        // items again.
        touch(pager(), MotionEvent.ACTION_DOWN, 100, 100);
        touch(pager(), MotionEvent.ACTION_MOVE, 140, 100);
        touch(pager(), MotionEvent.ACTION_MOVE, 160, 100);
        touch(pager(), MotionEvent.ACTION_UP, 160, 100);
        idle(300);
        assertEquals(0f, panel.getSlideOffset(), 0f);
        assertEquals(View.VISIBLE, view(R.id.ctr_camera).getVisibility());
        assertEquals(View.VISIBLE, view(R.id.libView).getVisibility());
    }

    @Test
    public void wifiAndBluetoothTakeTheLastStateHalfASecondAfterTheLastTap() {
        WifiManager wifi = (WifiManager) app.getSystemService(Context.WIFI_SERVICE);
        // Both radios start off, so three toggles should leave them on.
        wifi.setWifiEnabled(false);
        shadowOf(BluetoothAdapter.getDefaultAdapter()).setEnabled(false);
        open();
        // Taps happen at 0, 200 and 400 ms. The loop ends at 600 ms, only 200 ms after the last
        // tap, so nothing has been applied yet.
        for (int tap = 0; tap < 3; tap++) {
            view(R.id.ctr_wifi).performClick();
            view(R.id.ctr_bluetooth).performClick();
            idle(200);
        }
        assertFalse(wifi.isWifiEnabled());
        assertFalse(BluetoothAdapter.getDefaultAdapter().isEnabled());
        // At 1000 ms, 600 ms after the last tap, the three toggles take effect as one change from
        // off to on.
        idle(400);
        assertTrue(wifi.isWifiEnabled());
        assertTrue(BluetoothAdapter.getDefaultAdapter().isEnabled());
    }

    @Test
    public void rotationAndRingerChangeAtOnceButNotWhileDoNotDisturbBlocksIt() {
        AudioManager audio = (AudioManager) app.getSystemService(Context.AUDIO_SERVICE);
        open();
        view(R.id.ctr_orientation).performClick();
        // Rotation switches at once from 0 to 1.
        assertEquals(1, Settings.System.getInt(app.getContentResolver(), Settings.System.ACCELEROMETER_ROTATION, 0));
        // The mute button cycles from normal to vibrate and then back to normal.
        view(R.id.ctr_mute).performClick();
        assertEquals(AudioManager.RINGER_MODE_VIBRATE, audio.getRingerMode());
        view(R.id.ctr_mute).performClick();
        assertEquals(AudioManager.RINGER_MODE_NORMAL, audio.getRingerMode());

        android.app.NotificationManager notifications =
                (android.app.NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE);
        // Access is granted only long enough to set the filter to none and is then revoked. The
        // lock screen's ringer change is therefore refused, and the mode stays normal.
        shadowOf(notifications).setNotificationPolicyAccessGranted(true);
        notifications.setInterruptionFilter(android.app.NotificationManager.INTERRUPTION_FILTER_NONE);
        shadowOf(notifications).setNotificationPolicyAccessGranted(false);
        view(R.id.ctr_mute).performClick();
        assertEquals(AudioManager.RINGER_MODE_NORMAL, audio.getRingerMode());
    }

    @Test
    public void seekBarsSetMusicVolumeAndWindowBrightness() {
        AudioManager audio = (AudioManager) app.getSystemService(Context.AUDIO_SERVICE);
        open();
        ((SeekBar) view(R.id.seekbar_volumn)).setProgress(3);
        assertEquals(3, audio.getStreamVolume(AudioManager.STREAM_MUSIC));
        ((SeekBar) view(R.id.ctr_slideup_brightness)).setProgress(51);
        // Progress 51 becomes a window brightness of 51 / 255 = 0.2.
        assertEquals(0.2f, lock.getWindow().getAttributes().screenBrightness, 0.001f);
    }

    @Test
    public void musicButtonsSendMediaKeysAndTheTrackNameShows() {
        AudioManager audio = (AudioManager) app.getSystemService(Context.AUDIO_SERVICE);
        open();
        view(R.id.music_prev).performClick();
        view(R.id.music_play).performClick();
        view(R.id.music_next).performClick();
        List<Integer> downs = new ArrayList<Integer>();
        // Each button sends a down event and an up event, so three clicks give six events; the
        // downs keep their order.
        for (KeyEvent event : shadowOf(audio).getDispatchedMediaKeyEvents()) {
            if (event.getAction() == KeyEvent.ACTION_DOWN) {
                downs.add(event.getKeyCode());
            }
        }
        assertEquals(List.of(KeyEvent.KEYCODE_MEDIA_PREVIOUS, KeyEvent.KEYCODE_MEDIA_PLAY,
                KeyEvent.KEYCODE_MEDIA_NEXT), downs);
        assertEquals(6, shadowOf(audio).getDispatchedMediaKeyEvents().size());

        // After the looper runs, the track extra of this broadcast becomes the shown track name.
        app.sendBroadcast(new Intent("com.android.music.metachanged").putExtra("track", "Blue Monday"));
        idle(0);
        assertEquals("Blue Monday", ((TextView) view(R.id.music_name)).getText().toString());
    }

    /** Taps the flashlight button and gives the camera that the lock screen holds. */
    private Camera tapFlashlight() {
        view(R.id.quick_flash).performClick();
        // 500 ms lets the torch start before the private camera field is read by reflection.
        idle(500);
        return ReflectionHelpers.getField(root, "camera");
    }

    @Test
    public void flashlightTapTurnsTheTorchOnThenOff() {
        open();
        Camera camera = tapFlashlight();
        assertEquals(Camera.Parameters.FLASH_MODE_TORCH, camera.getParameters().getFlashMode());
        assertTrue(shadowOf(camera).isPreviewing());
        view(R.id.quick_flash).performClick();
        idle(500);
        assertEquals(Camera.Parameters.FLASH_MODE_OFF, camera.getParameters().getFlashMode());
        assertFalse(shadowOf(camera).isPreviewing());
    }

    private void installCalculator() {
        // Registers a package with a MAIN/LAUNCHER activity so the package manager can resolve it
        // as a launchable app.
        ComponentName calculator = new ComponentName("com.example.calculator", "com.example.calculator.Main");
        shadowOf(app.getPackageManager()).addActivityIfNotPresent(calculator);
        IntentFilter filter = new IntentFilter(Intent.ACTION_MAIN);
        filter.addCategory(Intent.CATEGORY_LAUNCHER);
        shadowOf(app.getPackageManager()).addIntentFilterForActivity(calculator, filter);
    }

    @Test
    public void calculatorAlarmAndCameraButtonsOpenTheirAppsAndUnlock() throws Exception {
        installCalculator();
        open();
        view(R.id.quick_calculator).performClick();
        assertEquals("com.example.calculator", nextStarted().getComponent().getPackageName());
        assertTrue(lock.isFinishing());
        // Each open builds a new lock screen, since the previous one has finished.
        open();
        view(R.id.quick_clock).performClick();
        assertEquals(AlarmClock.ACTION_SET_ALARM, nextStarted().getAction());
        assertTrue(lock.isFinishing());
        open();
        view(R.id.quick_camera).performClick();
        assertEquals(MediaStore.INTENT_ACTION_STILL_IMAGE_CAMERA, nextStarted().getAction());
        assertTrue(lock.isFinishing());
    }

    @Test
    public void withPinShortcutsWaitForTheRightPin() throws Exception {
        installCalculator();
        openWithPin();
        view(R.id.quick_calculator).performClick();
        // With a PIN, a shortcut moves to the keypad page and starts nothing yet.
        assertEquals(0, pager().getCurrentItem());
        assertNull(nextStarted());
        typePin("1234");
        // The right PIN then starts the waiting shortcut and closes the lock screen.
        assertEquals("com.example.calculator", nextStarted().getComponent().getPackageName());
        assertTrue(lock.isFinishing());
        openWithPin();
        view(R.id.quick_camera).performClick();
        typePin("1234");
        assertEquals(MediaStore.INTENT_ACTION_STILL_IMAGE_CAMERA, nextStarted().getAction());
        assertTrue(lock.isFinishing());
    }

    @Test
    public void draggingTheCameraHandleUpAThirdOpensTheCamera() {
        open();
        Rect handle = new Rect();
        view(R.id.camera).getGlobalVisibleRect(handle);
        // A quarter-height drag up from the handle's centre starts nothing, and the root scrolls
        // back to 0.
        drag(root, handle.centerX(), handle.centerY(), handle.centerY() - root.getHeight() / 4f);
        assertNull(nextStarted());
        assertEquals(0, root.getScrollY());
        // A half-height drag goes far enough to open the still-image camera.
        drag(root, handle.centerX(), handle.centerY(), handle.centerY() - root.getHeight() / 2f);
        assertEquals(MediaStore.INTENT_ACTION_STILL_IMAGE_CAMERA, nextStarted().getAction());
        assertTrue(lock.isFinishing());
    }

    @Test
    public void withPinAndSystemLockTheCameraOpensSettings() {
        ((CheckBoxPreference) settings().findPreference("key_system_lock")).setChecked(true);
        openWithPin();
        view(R.id.quick_camera).performClick();
        // With the system lock also on, the camera button opens SetActivity and the lock screen
        // stays.
        assertEquals(SetActivity.class.getName(), nextStarted().getComponent().getClassName());
        assertFalse(lock.isFinishing());
    }

    @Test
    public void requestUnlockShowsTheKeypadAndOpenSettingsGoesToThePasswordPart() {
        openWithPin();
        // Asks for unlock from outside the pager; with a PIN this only moves to the keypad page.
        root.requestUnlock();
        assertEquals(0, pager().getCurrentItem());
        assertFalse(lock.isFinishing());
        root.openSettings(true);
        SetActivity settings = Robolectric.buildActivity(SetActivity.class, nextStarted()).setup().get();
        // openSettings(true) starts SetActivity with an intent that opens the password screen
        // directly.
        assertEquals("key_password_screen", settings.getPreferenceScreen().getKey());
    }

    @Test
    public void lockScreenHidesWhileACallRingsOrIsActive() {
        open();
        TelephonyManager telephony = (TelephonyManager) app.getSystemService(Context.TELEPHONY_SERVICE);
        // The call state is set in the shadow first, and the broadcast only tells the lock screen
        // to read it.
        shadowOf(telephony).setCallState(TelephonyManager.CALL_STATE_RINGING);
        app.sendBroadcast(new Intent(TelephonyManager.ACTION_PHONE_STATE_CHANGED));
        idle(0);
        assertEquals(View.GONE, root.getVisibility());
        shadowOf(telephony).setCallState(TelephonyManager.CALL_STATE_IDLE);
        app.sendBroadcast(new Intent(TelephonyManager.ACTION_PHONE_STATE_CHANGED));
        idle(0);
        assertEquals(View.VISIBLE, root.getVisibility());
    }

    @Test
    public void leavingReleasesReceiversBindingCameraAndBitmaps() {
        open();
        Camera camera = tapFlashlight();
        // Walks the lifecycle through to destroy so the release steps run.
        lockController.pause().stop().destroy();
        for (ShadowApplication.Wrapper wrapper : shadowOf(app).getRegisteredReceivers()) {
            // The prefix match also covers nested and anonymous classes inside RootView, whose
            // names start with its name.
            assertFalse(wrapper.getBroadcastReceiver().getClass().getName().startsWith(RootView.class.getName()));
        }
        // One unbound connection shows that the service binding made at startup was released.
        assertEquals(1, shadowOf(app).getUnboundServiceConnections().size());
        assertTrue(shadowOf(camera).isReleased());
        // The wallpaper bitmap field is cleared once the activity is destroyed.
        assertNull(ReflectionHelpers.getField(root, "wallpaper"));
    }

    private Notification notice(String title, String text, PendingIntent intent) {
        // Notification.Builder needs a small icon to build; the content intent may be null for a
        // notice with no action.
        return new Notification.Builder(app, "lock").setSmallIcon(R.drawable.mode_ring)
                .setContentTitle(title).setContentText(text).setContentIntent(intent).build();
    }

    private NotificationService startNotificationService() {
        notificationService = Robolectric.buildService(NotificationService.class).create();
        return notificationService.get();
    }

    private TextView rowText(int row, int id) {
        ListView list = (ListView) view(R.id.msgView);
        // A null convertView makes the adapter build a fresh row, so the texts reflect its current
        // data.
        return (TextView) list.getAdapter().getView(row, null, list).findViewById(id);
    }

    @Test
    public void notificationsShowOneRowPerAppAndUpdateTheirText() {
        NotificationService service = startNotificationService();
        // This notice is active before open, so it shows from the lock screen's first load; the
        // chat notice arrives later through onNotificationPosted.
        shadowOf(service).addActiveNotification("com.example.mail", 1, notice("Mail", "Lunch?", null));
        open();
        service.onNotificationPosted(posted(service, "com.example.chat", 2, notice("Chat", "Hello", null)));
        idle(0);
        ListView list = (ListView) view(R.id.msgView);
        assertEquals(2, list.getAdapter().getCount());
        assertEquals("Mail", rowText(0, R.id.msg_title).getText().toString());
        assertEquals("Lunch?", rowText(0, R.id.msg_subTitle).getText().toString());
        // The time shows as two digits, a colon and two digits.
        assertTrue(rowText(1, R.id.msg_time).getText().toString().matches("\\d\\d:\\d\\d"));

        // The same package and id posted again replace that row's text instead of adding a row.
        service.onNotificationPosted(posted(service, "com.example.chat", 2, notice("Chat", "Bye", null)));
        idle(0);
        assertEquals(2, list.getAdapter().getCount());
        assertEquals("Bye", rowText(1, R.id.msg_subTitle).getText().toString());
    }

    private static StatusBarNotification posted(NotificationService service, String pkg, int id, Notification notification) {
        shadowOf(service).addActiveNotification(pkg, id, notification);
        // Takes the last active entry as the one just added.
        StatusBarNotification[] active = service.getActiveNotifications();
        return active[active.length - 1];
    }

    @Test
    public void tappingANotificationSendsItsIntentAndUnlocksAfterThePin() {
        NotificationService service = startNotificationService();
        // FLAG_IMMUTABLE gives the PendingIntent the explicit mutability flag that recent Android
        // levels require.
        PendingIntent open = PendingIntent.getActivity(app, 0, new Intent("com.example.OPEN_MAIL"),
                PendingIntent.FLAG_IMMUTABLE);
        shadowOf(service).addActiveNotification("com.example.mail", 1, notice("Mail", "Lunch?", open));
        open();
        ListView list = (ListView) view(R.id.msgView);
        // Clicks row 0 without a row view.
        list.performItemClick(null, 0, 0);
        assertEquals("com.example.OPEN_MAIL", nextStarted().getAction());
        assertTrue(lock.isFinishing());

        openWithPin();
        // Looked up again because openWithPin built a new lock screen.
        list = (ListView) view(R.id.msgView);
        list.performItemClick(null, 0, 0);
        // With a PIN, the notice's intent waits; the right PIN then sends it and closes the lock
        // screen.
        assertNull(nextStarted());
        typePin("1234");
        assertEquals("com.example.OPEN_MAIL", nextStarted().getAction());
        assertTrue(lock.isFinishing());
    }
}
