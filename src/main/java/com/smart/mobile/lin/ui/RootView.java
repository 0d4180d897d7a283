/*
 * Builds and runs a lock-screen view: a three-page pager, a slide-up control panel, a camera swipe
 * gesture, a notification list, a wallpaper with a blurred overlay, and the unlock animations. The
 * pages are, in order, a pin page (an empty layout when no pin is set), the time screen that holds
 * the panel and the list, and a bounce page that snaps back. onFinishInflate builds the pages and
 * wires every control. onAttachedToWindow registers the screen, phone and music receivers and
 * binds the keyguard service, and onDetachedFromWindow undoes all of this and frees the bitmaps.
 * The page listener, the slide listener, the touch handler and the overlay code coordinate through
 * shared flags: pinEnabled, systemLockEnabled, currentPage, slideFullyOpen, fadeEnabled and
 * notificationsShown. Delayed work runs through one Handler.
 */
package com.smart.mobile.lin.ui;

import android.annotation.TargetApi;
import android.content.BroadcastReceiver;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.ServiceConnection;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.ColorFilter;
import android.graphics.Paint;
import android.graphics.PixelFormat;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.graphics.Rect;
import android.graphics.SurfaceTexture;
import android.graphics.drawable.Drawable;
import android.hardware.Camera;
import android.hardware.Camera.Parameters;
import android.media.AudioManager;
import android.os.Build;
import android.os.Handler;
import android.os.IBinder;
import android.os.PowerManager;
import android.provider.AlarmClock;
import android.provider.MediaStore;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.support.v4.view.ViewPager.OnPageChangeListener;
import android.telephony.TelephonyManager;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.Animation.AnimationListener;
import android.view.animation.AnimationUtils;
import android.view.animation.TranslateAnimation;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.SeekBar;
import android.widget.SeekBar.OnSeekBarChangeListener;
import android.widget.TextView;

import com.app.common.base.util.data.prefs.store.PreferenceHelper;
import com.smart.mobile.controlcenterlib.slideup.ControlConfig;
import com.smart.mobile.controlcenterlib.slideup.ControlUtils;
import com.smart.mobile.controlcenterlib.slideup.MediaControl;
import com.smart.mobile.controlcenterlib.slideup.SlideLayout;
import com.smart.mobile.controlcenterlib.slideup.SlideLayout.SlideInterpolator;
import com.smart.mobile.controlcenterlib.slideup.SlideLayout.SlideListener;
import com.smart.mobile.controlcenterlib.slideup.SlideLayout.SlideState;
import com.smart.mobile.controlcenterlib.slideup.ThreeStateButton;
import com.smart.mobile.controlcenterlib.slideup.ThreeStateButton.ThreeStateListener;
import com.smart.mobile.controlcenterlib.slideup.ToggleImageButton;
import com.smart.mobile.controlcenterlib.slideup.ToggleImageButton.ToggleListener;
import com.smart.mobile.lin.anim.TextAnimator;
import com.smart.mobile.lin.activity.SetActivity;
import com.smart.mobile.lin.activity.Wallpaper;
import com.smart.mobile.lin.unlock.UnlockAnimator;
import com.smart.mobile.lin.unlock.UnlockListener;
import com.smart.mobile.lin.util.SettingsHelper;
import com.smart.mobile.lin.notification.NotificationItem;
import com.smart.mobile.lin.notification.NotificationListener;
import com.smart.mobile.lin.notification.NotificationService;
import com.smart.mobile.lin.password.keypad.locker.R;
import com.smart.mobile.lin.service.KeyguardManagerService;
import com.smart.mobile.lin.text.libView;

import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

/**
 * The view is its own listener for clicks, list-item clicks, seek bars, toggles, three-state
 * buttons and notification callbacks. Click and toggle callbacks tell their sources apart by view
 * id; seek-bar callbacks compare the bar against the stored field.
 */
public class RootView extends LinearLayout implements OnClickListener, OnItemClickListener,
        OnSeekBarChangeListener, ThreeStateListener, ToggleListener, NotificationListener {

    private View backgroundView;
    /**
     * True while a touch that began inside the camera shortcut's rectangle is being tracked. While
     * it holds, dispatchTouchEvent consumes the events so the children never see them.
     */
    private boolean dragging;
    /**
     * Filled once, on the first qualifying touch, from the camera view's global visible rectangle.
     * It is never recomputed, so later layout changes are not reflected in it.
     */
    private Rect touchRect;
    /**
     * Set by onSizeChanged; dispatchTouchEvent fills it from SettingsHelper if it is still zero.
     * WallpaperDrawable falls back to the screen size only while these values are zero.
     */
    private int screenHeight;
    private int screenWidth;
    /**
     * Y of the ACTION_DOWN that started a drag; together with lastY it gives the upward drag
     * distance.
     */
    private float downY;
    private float lastY;
    private Bitmap wallpaper;
    /**
     * Backs NotificationAdapter and sendNotificationIntent. Changes to it are posted to the
     * handler before the list is told to refresh.
     */
    private ArrayList<NotificationItem> notifications = new ArrayList<NotificationItem>();
    /**
     * Static, so it is shared by every instance; onFinishInflate overwrites it with 2, the bounce
     * page.
     */
    private static int rightPageIndex = 0;

    private Context context;
    private ViewPager viewPager;
    private List<View> pages = new ArrayList<View>();
    private NotificationAdapter notificationAdapter;
    private ScreenReceiver screenReceiver = new ScreenReceiver();
    /**
     * Keeps a reference to the keyguard service once bound. A binder of any other type is ignored
     * and leaves keyguardService null.
     */
    private ServiceConnection keyguardConnection = new ServiceConnection() {
        @Override
        public void onServiceDisconnected(ComponentName name) {
        }

        @Override
        public void onServiceConnected(ComponentName name, IBinder binder) {
            if (binder instanceof KeyguardManagerService.LocalBinder) {
                keyguardService = ((KeyguardManagerService.LocalBinder) binder).getService();
                keyguardService.onClientConnected();
            }
        }
    };
    private KeyguardManagerService keyguardService;
    private boolean keyguardLocked;
    private boolean pinEnabled;
    /**
     * Index into notifications, stored by selectNotification and read by sendNotificationIntent,
     * possibly after the pin page has been passed.
     */
    private int selectedNotificationIndex;
    private TextView musicNameView;
    private PowerManager powerManager;
    private AudioManager audioManager;
    private libView slideTextView;
    private boolean autoUnlock;
    /**
     * The pager page seen by the last onPageSelected. It starts at 1, the time screen.
     * onPageScrolled and the slide listener read it to decide whether to fade.
     */
    int currentPage = 1;
    private View cameraView;
    /**
     * Created at the end of onFinishInflate, after maxFadeAlpha is final, because its constructor
     * copies that value.
     */
    private WallpaperFader fadeRunnable;
    /**
     * Bound to the looper of the thread that constructed the view. Every posted runnable below,
     * and every list update, therefore runs on that thread.
     */
    Handler handler = new Handler();
    private boolean apiAtLeast14;
    /**
     * Upper bound for the background dimming alpha. onFinishInflate may lower it to 0.3 and raise
     * it back to 0.6, and onPageScrolled scales it.
     */
    private float maxFadeAlpha = 0.6f;
    private boolean customPasswordEnabled;
    private View overlayView;
    private Bitmap blurredWallpaper;
    /**
     * Once true, setOverlayAlpha ignores every later call, so the blurred overlay stays fully
     * shown. Nothing shown here sets it back to false.
     */
    private boolean notificationsShown = false;
    private TextAnimator textAnimator;
    boolean systemLockEnabled;

    /**
     * Debounce delay in milliseconds for the flash, wifi and bluetooth toggles. A new tap within
     * 500 ms cancels the pending run, so only the last state is applied.
     */
    private long toggleDelay = 500;
    private Runnable flashToggler = new Runnable() {
        @Override
        public void run() {
            // flashOn is flipped after the call whatever the outcome, because setFlashlight
            // catches its own errors. The flag therefore tracks requested taps, not the hardware
            // state.
            setFlashlight(!flashOn);
            flashOn = !flashOn;
        }
    };

    private NotificationService notificationService;
    private MusicReceiver musicReceiver = new MusicReceiver();
    ToggleImageButton musicPlayButton;
    /**
     * Re-syncs the play button with the audio manager. onClick posts it 3 seconds after a previous
     * or next command so the player has time to change state.
     */
    private Runnable musicStateUpdater = new Runnable() {

        @Override
        public void run() {
            if (musicPlayButton != null) {
                musicPlayButton.setChecked(audioManager.isMusicActive());
            }

        }
    };
    /**
     * Reads wifiEnabled when it runs, not when it was posted. A run therefore applies the latest
     * toggle state even if several taps were debounced into it.
     */
    private Runnable wifiToggler = new Runnable() {

        @Override
        public void run() {
            ControlUtils.setWifiEnabled(context, wifiEnabled);
        }
    };

    private Runnable bluetoothToggler = new Runnable() {

        @Override
        public void run() {
            ControlUtils.setBluetoothEnabled(bluetoothEnabled);
        }
    };

    private TelephonyManager telephonyManager;
    private long callPollDelay = 500;

    /**
     * Hides the lock view while a call is ringing or active and shows it otherwise. It reposts
     * itself every callPollDelay ms while the screen stays on and the field is non-null, so
     * nulling the field in onDetachedFromWindow stops the loop.
     */
    private Runnable callStatePoller = new Runnable() {

        @Override
        public void run() {
            try {

                if (telephonyManager.getCallState() != TelephonyManager.CALL_STATE_IDLE) {
                    if (unlockListener != null) {
                        unlockListener.setLockVisibility(View.GONE);
                    }
                } else {
                    if (unlockListener != null) {
                        unlockListener.setLockVisibility(View.VISIBLE);
                    }
                }

                // The loop ends once the screen goes off. ScreenReceiver starts it again on the
                // next ACTION_SCREEN_ON.
                if (powerManager.isScreenOn() && callStatePoller != null)
                {
                    handler.postDelayed(callStatePoller, callPollDelay);
                }
            }
            catch (Exception e)
            {
                e.printStackTrace();
            }
        }
    };

    String[] strPeopleColumns = new String[]{"number", "type", "name", "date"};

    String[] strSMSColumns = new String[]{"_id", "date", "body", "person", "address", "read", "type", "thread_id"};

    /** Fades the page backgrounds in steps up to the maximum alpha. */
    final class WallpaperFader implements Runnable {
        /**
         * Copies maxFadeAlpha at construction, so later changes to the field do not reach an
         * existing fader.
         */
        private WallpaperFader(){
            stopped = false;
            maxAlpha = maxFadeAlpha;
        }

        @Override
        public void run() {
            // Adds 0.05 every 10 ms and clamps at maxAlpha. From 0 up to 0.6 this takes about
            // twelve steps, roughly 120 ms, ending at a black with alpha (int)(0.6 * 255) = 153.
            if ((!stopped) && (alpha < maxAlpha)) {
                alpha += 0.05f;
                if (alpha >= maxAlpha)
                    alpha = maxAlpha;
                int color = Color.argb((int) (alpha * 255), 0, 0, 0);
                // The custom pin view takes the alpha directly, while the plain view gets the
                // black ARGB color. The time screen's background is dimmed the same way in both
                // cases.
                if (customPasswordEnabled) {
                    ((UnlockPinView) pages.get(pinPageIndex).findViewById(R.id.password)).setBackgroundAlpha(alpha);
                } else {
                    pages.get(pinPageIndex).findViewById(R.id.password)
                            .setBackgroundColor(color);
                }
                pages.get(1).findViewById(R.id.backgroud).setBackgroundColor(color);
            }
            // Reschedules only while unfinished and not stopped. onPageScrolled sets stopped and
            // alpha directly, so a later restart continues from the alpha the user dragged to.
            if ((!stopped) && (alpha < maxAlpha))
                handler.postDelayed(this, 10);
        }

        /**
         * Written from PageChangeListener and onDetachedFromWindow as well as by the fader itself.
         */
        public boolean stopped;
        public float alpha;
        private float maxAlpha;
    }

    private Runnable emptyRunnable = new Runnable() {
        @Override
        public void run() {
        }
    };


    private boolean flashOn;

    @TargetApi(Build.VERSION_CODES.HONEYCOMB)
    public void setFlashlight(boolean onFlag) {
        try {
            if (camera == null)
                camera = Camera.open();

            Parameters parameters = camera.getParameters();
            if (!onFlag) {
                parameters.setFlashMode(Parameters.FLASH_MODE_OFF);
                camera.setParameters(parameters);
                // Stopping the preview after switching the mode off turns the light off while
                // keeping the opened camera for the next toggle.
                camera.stopPreview();

            } else {
                parameters.setFlashMode(Parameters.FLASH_MODE_TORCH);
                camera.setParameters(parameters);
                if (ControlConfig.sdkVersion >= Build.VERSION_CODES.HONEYCOMB) {
                    camera.setPreviewTexture(new SurfaceTexture(0));
                }
                camera.startPreview();

            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }


    /**闪光灯 */
    private Camera camera;

    /**wifi蓝牙的状态*/
    private boolean wifiEnabled;
    private boolean bluetoothEnabled;

    private static int pinPageIndex = 2;

    /**
     * Picks installed packages whose lower-cased name contains "calcul" and launches the first one
     * that has a launch intent, trying at most the first two candidates. The screen is unlocked
     * whether or not anything was started.
     */
    public void launchCalculator()
    {
        PackageManager packageManager = context.getPackageManager();
        ArrayList<String> candidatePackageNames = new ArrayList<String>();
        try {
            for (PackageInfo info : packageManager.getInstalledPackages(0)) {
                String name = info.packageName.toLowerCase(Locale.US);
                if (name.contains("calcul")) {
                    candidatePackageNames.add(info.packageName);
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

        Intent intent = null;
        try {
            if (candidatePackageNames.size() > 0) {
                intent = packageManager.getLaunchIntentForPackage(candidatePackageNames
                        .get(0));
            }
            // The second candidate is tried only when the first has no launcher entry, for example
            // a package that matched the name but has no launchable activity.
            if (intent == null && candidatePackageNames.size() > 1) {
                intent = packageManager.getLaunchIntentForPackage(candidatePackageNames
                        .get(1));
            }
            if (intent != null) {
                intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                context.startActivity(intent);

            }

        } catch (Exception e) {
            e.printStackTrace();
        }
        unlockScreen();
    }



    /**
     * Starts the system still-image camera in a new task. FLAG_ACTIVITY_NEW_TASK is required
     * because the context may not be an Activity. Failures are printed and ignored.
     */
    public void launchStillCamera(String source) {
        try {
            Intent intent = new Intent(MediaStore.INTENT_ACTION_STILL_IMAGE_CAMERA);
            intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK
                    | Intent.FLAG_ACTIVITY_RESET_TASK_IF_NEEDED);
            this.context.startActivity(intent);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /** Receiver to listen for screen state changes. */
    final class ScreenReceiver extends BroadcastReceiver
    {
        @Override
        public void onReceive(Context context, Intent intent)
        {
            try
            {
                String action = intent.getAction();
                if (Intent.ACTION_SCREEN_ON.equals(action))
                {
                    // Invalidating a non-empty list on screen-on makes the adapter rebuild its
                    // rows, so the list is redrawn when the screen comes back.
                    if ((notificationAdapter != null) && (notificationAdapter.getCount() > 0))
                    {
                        notificationAdapter.notifyDataSetInvalidated();
                    }
                    // start text animation
                    toggleTextAnimation(true);

                    // Call-state polling starts only below Android O and only once an unlock
                    // listener exists. On newer versions the lock view's visibility depends on the
                    // phone-state broadcast branch alone.
                    if ((android.os.Build.VERSION.SDK_INT < Build.VERSION_CODES.O)
                            && (unlockListener != null) && callStatePoller != null)
                    {
                        handler.postDelayed(callStatePoller, callPollDelay);
                    }
                }
                else if (Intent.ACTION_SCREEN_OFF.equals(action))
                {
                    // stop text animation
                    toggleTextAnimation(false);
                }
                else if (TelephonyManager.ACTION_PHONE_STATE_CHANGED.equals(action))
                {
                    try
                    {
                        // Any non-idle state, ringing or off-hook, hides the lock view; idle shows
                        // it again.
                        if (((TelephonyManager) RootView.this.context
                                .getSystemService(Context.TELEPHONY_SERVICE)).getCallState() == TelephonyManager.CALL_STATE_IDLE)
                        {
                            if (unlockListener != null)
                            {
                                unlockListener.setLockVisibility(View.VISIBLE);
                            }
                        }
                        else
                        {
                            if (unlockListener != null)
                            {
                                unlockListener.setLockVisibility(View.GONE);
                            }
                        }
                    }
                    catch (Exception e)
                    {
                        e.printStackTrace();
                        // If the call state cannot be read, the lock view is shown rather than
                        // left hidden.
                        if (unlockListener != null)
                        {
                            unlockListener.setLockVisibility(View.VISIBLE);
                        }
                    }
                }
            }
            catch (Exception e)
            {
                e.printStackTrace();
            }
        }
    }

    /**
     * Draws the whole bitmap stretched over the view's current size with the SRC transfer mode, so
     * its pixels replace whatever lies below. It ignores bounds and rejects alpha, color filter,
     * dither and filtering changes by throwing.
     */
    final class WallpaperDrawable extends Drawable
    {
        private Bitmap bitmap;
        private Rect srcRect;
        private Rect dstRect;
        private int height;
        private int width;
        private final Paint paint;

        private WallpaperDrawable(Bitmap bitmap, Context context)
        {
            this.bitmap = bitmap;
            width = SettingsHelper.getScreenWidth(context);
            height = SettingsHelper.getScreenHeight(context);
            // Forces portrait numbers by swapping with sums instead of a temporary. For example,
            // 1920 x 1080 gives width 3000, then height 3000 - 1080 = 1920, then width 3000 - 1920
            // = 1080.
            if (width > height)
            {
                width = (width + height);
                height = (width - height);
                width = (width - height);
            }
            // Once the view has been measured, its real size wins over the screen size.
            if ((screenWidth > 0) && (screenHeight > 0))
            {
                width = screenWidth;
                height = screenHeight;
            }

            srcRect = new Rect(0, 0, this.bitmap.getWidth(), this.bitmap.getHeight());
            dstRect = new Rect(0, 0, width, height);
            paint = new Paint();
            paint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.SRC));
        }

        @Override
        public void draw(Canvas canvas)
        {
            // The destination is brought up to date with the latest onSizeChanged values on each
            // draw, so a resized view still gets a full-bleed wallpaper.
            if ((screenHeight > 0) && (dstRect.bottom != screenHeight))
            {
                dstRect.bottom = screenHeight;
            }
            if ((screenWidth > 0) && (dstRect.right != screenWidth))
            {
                dstRect.right = screenWidth;
            }
            if (bitmap != null)
            {
                canvas.drawBitmap(bitmap, srcRect, dstRect, paint);
            }
        }

        @Override
        public int getOpacity()
        {
            return PixelFormat.OPAQUE;
        }

        /**
         * Left empty on purpose in effect: the drawable never moves to the bounds it is given, and
         * draw sizes itself from dstRect alone.
         */
        @Override
        public void setBounds(int left, int top, int right, int bottom)
        {
        }

        @Override
        public void setAlpha(int alpha)
        {
            throw new UnsupportedOperationException("Not supported with this drawable");
        }

        @Override
        public void setColorFilter(ColorFilter cf)
        {
            throw new UnsupportedOperationException("Not supported with this drawable");
        }

        @Override
        public void setDither(boolean dither)
        {
            throw new UnsupportedOperationException("Not supported with this drawable");
        }

        @Override
        public void setFilterBitmap(boolean filter)
        {
            throw new UnsupportedOperationException("Not supported with this drawable");
        }

        @Override
        public int getIntrinsicWidth()
        {
            return width;
        }

        @Override
        public int getIntrinsicHeight()
        {
            return height;
        }

        @Override
        public int getMinimumWidth()
        {
            return width;
        }

        @Override
        public int getMinimumHeight()
        {
            return height;
        }

        public void releaseBitmap(Bitmap bitmap2)
        {
            // Dropping the reference makes draw paint nothing. onDetachedFromWindow calls this
            // before recycling the wallpaper bitmap.
            bitmap = null;
        }
    }

    /** Receiver to listen for music changes. */
    final class MusicReceiver extends BroadcastReceiver
    {
        private MusicReceiver()
        {
        }

        @Override
        public void onReceive(Context context, Intent intent)
        {
            try
            {
                String track = null;
                // The track name is looked up under three extra keys in a fixed order; the first
                // non-null value wins. If none is present, the label keeps its old text.
                if (intent.hasExtra("track"))
                {
                    track = intent.getStringExtra("track");
                }
                if ((track == null) && (intent.hasExtra("TRACK_NAME")))
                {
                    track = intent.getStringExtra("TRACK_NAME");
                }
                if ((track == null) && (intent.hasExtra("com.amazon.mp3.track")))
                {
                    track = intent.getStringExtra("com.amazon.mp3.track");
                }
                if (track != null)
                {
                    final String trackName = track;
                    // The label is updated through the handler, so the text change runs on the
                    // view's thread rather than inside the receiver callback.
                    handler.post(new Runnable()
                    {
                        @Override
                        public void run()
                        {
                            musicNameView.setText(trackName);
                        }
                    });
                }
            }
            catch (Exception e)
            {
                e.printStackTrace();
            }
        }
    }

    final class PageChangeListener implements OnPageChangeListener
    {
        private PageChangeListener()
        {
        }

        @Override
        public void onPageSelected(int screen)
        {
            try
            {
                // Reaching the bounce page sends the pager straight back to the time screen. The
                // bounce page is only an elastic edge to swipe against.
                if (screen == rightPageIndex)
                {
                    viewPager.setCurrentItem(1);
                    setOverlayAlpha(overlayView, 0f);
                }
                else if (screen == pinPageIndex)
                {
                    // Without a pin, reaching the pin page, which is then an empty layout, counts
                    // as a completed unlock swipe.
                    if (!pinEnabled)
                    {
                        unlockScreen();
                    }
                }
                else
                {
                    // Without a pin, the pin page is the empty layout and holds no pin view.
                    if (pinEnabled)
                    {
                        ((UnlockPinView) pages.get(pinPageIndex).findViewById(R.id.password))
                                .clearInput();
                        ((UnlockPinView) pages.get(pinPageIndex).findViewById(R.id.password))
                                .setPendingCamera(false);
                        ((UnlockPinView) pages.get(pinPageIndex).findViewById(R.id.password))
                                .setPendingNotification(false);
                    }
                    setOverlayAlpha(overlayView, 0f);
                    if (autoUnlock && screen == 1
                            && currentPage != screen)
                    {
                        handler.removeCallbacks(emptyRunnable);
                        handler.postDelayed(emptyRunnable, 100);
                    }

                }

                // Changing page always clears the fully-open flag, and currentPage is recorded
                // last so the checks above still see the previous page. It is read from the
                // pager, which holds the time page again after a snap back from the bounce page.
                slideFullyOpen = false;
                currentPage = viewPager.getCurrentItem();
            }
            catch (Exception e)
            {
                e.printStackTrace();
            }
        }

        @Override
        public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels)
        {

            // Any page scroll while the slide panel is even partly open collapses the panel.
            // fadeEnabled is also cleared so the overlay stops tracking slide progress until the
            // panel is fully closed again.
            if (slideLayout.getSlideOffset() > 0)
            {
                slideFullyOpen = false;
                fadeEnabled = false;
                slideLayout.setSlideState(SlideState.COLLAPSED);
            }
            try
            {
                boolean fade = true;
                boolean prelock = false;

                if (pinEnabled)
                {
                    // Dimming grows as the pin page comes into view. For example, with the pin
                    // page at position 0 and an offset of 0.25, alpha is 0.75 * 0.6 = 0.45, the
                    // black color's alpha byte is 114, and the overlay alpha is 1 - 0.25 = 0.75.
                    float alpha = (1.0f - Math.abs(positionOffset)) * maxFadeAlpha;
                    // prelock means the user is dragging between the pin page and the time screen.
                    // It also covers the case where the pager reports a full page offset while the
                    // time screen is current.
                    prelock = ((position == pinPageIndex) && (positionOffset > 0.0f) && (positionOffset < 1.0f))
                            || ((currentPage == 1) && (positionOffset == 1.0f));
                    fade = (position == pinPageIndex) && (positionOffset >= 1f);
                    int color = Color.argb((int) (alpha * 255), 0, 0, 0);
                    if (prelock)
                    {
                        if (customPasswordEnabled)
                        {
                            ((UnlockPinView) pages.get(pinPageIndex)
                                    .findViewById(R.id.password)).setBackgroundAlpha(alpha);
                        }
                        else
                        {
                            pages.get(pinPageIndex).findViewById(R.id.password)
                                    .setBackgroundColor(color);
                        }
                        pages.get(1).findViewById(R.id.backgroud).setBackgroundColor(color);
                        // Halts the timed fade and hands it the dragged alpha, so the finger, not
                        // the timer, drives the dimming during the drag.
                        fadeRunnable.stopped = true;
                        fadeRunnable.alpha = alpha;
                        setOverlayAlpha(overlayView, 1f - positionOffset);
                    }
                    else if (fade)
                    {
                        // Removing before posting keeps at most one fader pending, so repeated
                        // scroll callbacks cannot stack fade loops.
                        handler.removeCallbacks(fadeRunnable);
                        fadeRunnable.stopped = false;
                        handler.postDelayed(fadeRunnable, 10);
                    }
                }
            }
            catch (Exception e)
            {
                e.printStackTrace();
            }
        }

        @Override
        public void onPageScrollStateChanged(int state)
        {
        }
    }


    public RootView(Context context) {
        super(context);
        this.context = context;
    }

    public RootView(Context context, AttributeSet attrs) {
        super(context, attrs);
        this.context = context;
    }

    /**
     * Decides the pin mode and page layout, wires every control on the time screen, and loads the
     * wallpaper. It then sets the fade limits and connects to the notification service. Several
     * steps depend on earlier ones: loadWallpaper assigns overlayView before
     * showNotificationOverlay uses it, and the fader is built only after maxFadeAlpha is settled.
     */
    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();
        SettingsHelper.setRootView(this);
        powerManager = (PowerManager) context.getSystemService(Context.POWER_SERVICE);
        telephonyManager = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);

        systemLockEnabled = SettingsHelper.isSystemLockEnabled(this.context);
        // A password type of 0 means no pin. pinEnabled then decides, here and throughout, whether
        // actions go through the pin page or run directly.
        pinEnabled = SettingsHelper.getPasswordType(context) != 0;
        keyguardLocked = false;

        View timeScreen = View.inflate(context, R.layout.slide_time_screen, null);

        View bounceScreen = View.inflate(context, R.layout.empty, null);
        View pinScreen = null;

        // The static indexes are reset for each inflation. The pages must be inserted in ascending
        // index order because List.add(index, ...) throws when the index is past the current size.
        pinPageIndex = 0;
        rightPageIndex = 2;
        if (pinEnabled) {
            pinScreen = View.inflate(context, R.layout.pin_screen, null);
            ((UnlockPinView) pinScreen.findViewById(R.id.password)).setRootView(this);
        } else {
            pinScreen = View.inflate(context, R.layout.empty, null);
        }
        pages.add(pinPageIndex, pinScreen);
        pages.add(1, timeScreen);
        pages.add(rightPageIndex, bounceScreen);


        viewPager = (ViewPager) findViewById(R.id.viewpager);
        viewPager.setAdapter(new ScreenPagerAdapter());
        // Starting on page 1 shows the time screen, with the pin page to the left and the bounce
        // page to the right.
        viewPager.setCurrentItem(1);
        viewPager.setOnPageChangeListener(new PageChangeListener());
        audioManager = (AudioManager) getContext().getSystemService(Context.AUDIO_SERVICE);
        musicNameView = (TextView) timeScreen.findViewById(R.id.music_name);
        timeScreen.findViewById(R.id.quick_flash).setOnClickListener(this);
        timeScreen.findViewById(R.id.quick_calculator).setOnClickListener(this);
        timeScreen.findViewById(R.id.quick_clock).setOnClickListener(this);


        ((ToggleImageButton) timeScreen.findViewById(R.id.ctr_wifi)).setChecked(ControlUtils
                .isWifiEnabled(context));
        ((ToggleImageButton) timeScreen.findViewById(R.id.ctr_bluetooth)).setChecked(ControlUtils.isBluetoothEnabled());
        ((ToggleImageButton) timeScreen.findViewById(R.id.ctr_orientation)).setChecked(ControlUtils
                .isAutoRotateEnabled(context));

        ((ToggleImageButton) timeScreen.findViewById(R.id.ctr_wifi)).setOnToggleListener(this);
        ((ToggleImageButton) timeScreen.findViewById(R.id.ctr_bluetooth)).setOnToggleListener(this);

        ((ToggleImageButton) timeScreen.findViewById(R.id.ctr_orientation)).setOnToggleListener(this);

        // The mute control is used as a two-state toggle above Marshmallow and as a three-state
        // ringer button on older versions. The view under ctr_mute is cast to whichever type the
        // running version expects.
        if (Build.VERSION.SDK_INT > Build.VERSION_CODES.M) {
            ((ToggleImageButton) timeScreen.findViewById(R.id.ctr_mute)).setOnToggleListener(this);
            ((ToggleImageButton) timeScreen.findViewById(R.id.ctr_mute)).setChecked(ControlUtils
                    .isMuted(getContext()));

        } else {
            ((ThreeStateButton) timeScreen.findViewById(R.id.ctr_mute)).setOnStateListener(this);
            ((ThreeStateButton) timeScreen.findViewById(R.id.ctr_mute)).setState(ControlUtils
                    .getRingerMode(getContext()));
        }

        timeScreen.findViewById(R.id.music_prev).setOnClickListener(this);
        musicPlayButton = (ToggleImageButton) timeScreen.findViewById(R.id.music_play);
        musicPlayButton.setOnClickListener(this);
        timeScreen.findViewById(R.id.music_next).setOnClickListener(this);
        timeScreen.findViewById(R.id.quick_camera).setOnClickListener(this);
        volumeSeekBar = (SeekBar) timeScreen.findViewById(R.id.seekbar_volumn);
        volumeSeekBar.setMax(audioManager.getStreamMaxVolume(AudioManager.STREAM_MUSIC));
        // Both seek bars get their starting progress before their listener is set. The initial
        // values therefore do not trigger onProgressChanged and reapply the volume or brightness.
        volumeSeekBar.setProgress(audioManager.getStreamVolume(AudioManager.STREAM_MUSIC));
        volumeSeekBar.setOnSeekBarChangeListener(this);
        brightnessSeekBar = (SeekBar) timeScreen.findViewById(R.id.ctr_slideup_brightness);
        // The brightness bar runs on a 0 to 255 scale; its value is passed unchanged to the unlock
        // listener.
        brightnessSeekBar.setMax(255);
        brightnessSeekBar.setProgress(ControlUtils.getBrightness(context));
        brightnessSeekBar.setOnSeekBarChangeListener(this);

        slideLayout = (SlideLayout) timeScreen.findViewById(R.id.sliding_layout);
        slideLayout.addSlideListener(new SlideListener() {

            @Override
            public void onSlideStateChanged(SlideState state) {
                // While the panel is being dragged, the camera shortcut is hidden. Without the
                // system lock, the message list (or quick password) and the slide text are hidden
                // as well, and they return when the panel collapses.
                if (SlideState.DRAGGING == state) {
                    findViewById(R.id.ctr_camera).setVisibility(INVISIBLE);
                    if (!systemLockEnabled) {
                        if (isQuickPasswordShown()) {
                            findViewById(R.id.quick_password).setVisibility(INVISIBLE);
                        } else {
                            findViewById(R.id.msgView).setVisibility(INVISIBLE);
                        }
                        findViewById(R.id.libView).setVisibility(INVISIBLE);
                    }
                } else if (SlideState.COLLAPSED == state) {
                    findViewById(R.id.ctr_camera).setVisibility(VISIBLE);
                    if (!systemLockEnabled) {
                        if (isQuickPasswordShown()) {
                            findViewById(R.id.quick_password).setVisibility(VISIBLE);
                        } else {
                            findViewById(R.id.msgView).setVisibility(VISIBLE);
                        }
                        findViewById(R.id.libView).setVisibility(VISIBLE);
                    }
                }
            }

            @Override
            public void onSlideProgress(float progress) {
                // With the system lock enabled, these views fade smoothly instead of switching
                // visibility: alpha is 1 - progress, so half-open gives 0.5.
                if (systemLockEnabled) {
                    if (isQuickPasswordShown()) {
                        findViewById(R.id.quick_password).setAlpha(1 - progress);
                    } else {
                        findViewById(R.id.msgView).setAlpha(1 - progress);
                    }
                    findViewById(R.id.libView).setAlpha(1 - progress);
                }
                // Full opening refreshes the play button and sets slideFullyOpen. That flag stops
                // the camera gesture and overlay changes while the panel covers the screen.
                if (progress >= 1) {
                    if (musicPlayButton != null) {
                        musicPlayButton.setChecked(audioManager.isMusicActive());
                    }
                    slideFullyOpen = true;
                } else {
                    slideFullyOpen = false;
                }
                // Once the panel is fully closed, fading is re-enabled after a page scroll had
                // turned it off.
                if (slideLayout.getSlideOffset() <= 0) {
                    fadeEnabled = true;
                }
                // The blurred overlay follows the panel only on the time screen, rising from 0 to
                // 1 as the panel opens.
                if (currentPage == 1 && fadeEnabled) {
                    setOverlayAlpha(overlayView, progress);
                }
            }
        });

        slideLayout.setSlideInterpolator(new SlideInterpolator() {
            @Override
            public float getInterpolation(float input) {
                return input;
            }
        });

        slideTextView = (libView) timeScreen.findViewById(R.id.libView);
        textAnimator = new TextAnimator();

        slideTextView.setTextColor(Color.GRAY);
        slideTextView.setTextStyle(SettingsHelper.getTextStyle(context));
        slideTextView.setTypeface(SettingsHelper.getTypeface(context));
        String slideText = PreferenceHelper.getString(context, "key_your_text", context.getString(R.string.slide_to_unlock));
        // Non-empty text gets a "> " prefix, and the result is then trimmed by fitText to the
        // screen width using the view's own paint.
        if (!"".equals(slideText))
        {
            slideText = "> " + slideText;
        }
        slideText = SettingsHelper.fitText(slideTextView.getPaint(), slideText, SettingsHelper.getScreenWidth(context));
        slideTextView.setText(slideText);
        slideTextView.refresh();

        autoUnlock = PreferenceHelper.getBoolean(context, "key_auto_unlock", false);

        backgroundView = findViewById(R.id.bg);
        loadWallpaper();
        // The text animation starts here only if the screen is already on; otherwise
        // ScreenReceiver starts it at ACTION_SCREEN_ON.
        if (powerManager.isScreenOn())
        {
            toggleTextAnimation(true);
        }
        cameraView = timeScreen.findViewById(R.id.camera);
        cameraView.setVisibility(PreferenceHelper.getBoolean(context, "key_camera", true) ? VISIBLE
                : INVISIBLE);

        apiAtLeast14 = Build.VERSION.SDK_INT >= Build.VERSION_CODES.ICE_CREAM_SANDWICH;
        showNotificationOverlay();

        // The dimming limit is 0.3 with the system lock on API 14 and later, but stays 0.6 when
        // the custom password view is used.
        if (apiAtLeast14 && systemLockEnabled)
        {
            maxFadeAlpha = 0.3f;
        }

        customPasswordEnabled = systemLockEnabled && SettingsHelper.isCustomPasswordEnabled(context);
        if (customPasswordEnabled)
        {
            maxFadeAlpha = 0.6f;
        }
        this.fadeRunnable = new WallpaperFader();

        // The notification service is only looked up on KitKat and later. When it is absent,
        // notificationAdapter stays null and this view never registers as its listener.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT)
        {
            notificationService = NotificationService.getInstance();
        }

        if (notificationService != null)
        {
            notificationService.requestNotifications();
            notificationAdapter = new NotificationAdapter(context);

            NotyListView listView = (NotyListView) timeScreen.findViewById(R.id.msgView);
            listView.setAdapter(notificationAdapter);
            listView.setOnItemClickListener(this);
            listView.setScrollEnabled(true);
            listView.setScrollListener(new NotyListView.ScrollListener() {
                @Override
                public void onScrollEnded() {
                }
            });

            // Registering last means onNotificationPosted can only arrive once notificationAdapter
            // exists, which is why that callback uses the adapter without a null check.
            notificationService.setListener(this);
        }


    }

    /** The quick password button is never shown in place of the message list. */
    private boolean isQuickPasswordShown() {
        return false;
    }

    /**
     * Registers for screen and phone broadcasts at high priority, binds the keyguard service with
     * auto-create, and listens for media broadcasts from many players. onDetachedFromWindow undoes
     * each registration, so attach and detach must stay paired.
     */
    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
        IntentFilter intentFilter = new IntentFilter();
        intentFilter.setPriority(IntentFilter.SYSTEM_HIGH_PRIORITY);
        intentFilter.addAction(Intent.ACTION_SCREEN_ON);
        intentFilter.addAction(Intent.ACTION_SCREEN_OFF);
        intentFilter.addAction(TelephonyManager.ACTION_PHONE_STATE_CHANGED);
        context.registerReceiver(screenReceiver, intentFilter);
        try {
            context.bindService(new Intent(context, KeyguardManagerService.class),
                    keyguardConnection, Context.BIND_AUTO_CREATE);
        } catch (Exception e) {
            e.printStackTrace();
        }

        // Each action is a metadata or play-state broadcast from some player. MusicReceiver only
        // reads track-name extras from them, so adding a player's action is enough to show its
        // track.
        try {
            IntentFilter i = new IntentFilter();
            i.addAction("com.android.music.metachanged");
            i.addAction("com.android.music.playstatechanged");
            i.addAction("com.android.music.playbackcomplete");
            i.addAction("com.android.music.queuechanged");
            i.addAction("com.nullsoft.winamp.metachanged");
            i.addAction("com.amazon.mp3.metachanged");
            i.addAction("com.sonyericsson.music.metachanged");
            i.addAction("com.samsung.sec.android.MusicPlayer.metachanged");
            i.addAction("com.andrew.apollo.metachanged");

            i.addAction("com.htc.music.playstatechanged");
            i.addAction("com.htc.music.playbackcomplete");
            i.addAction("com.htc.music.metachanged");

            i.addAction("com.miui.player.playstatechanged");
            i.addAction("com.miui.player.playbackcomplete");
            i.addAction("com.miui.player.metachanged");

            i.addAction("com.real.IMP.playstatechanged");
            i.addAction("com.real.IMP.playbackcomplete");
            i.addAction("com.real.IMP.metachanged");

            i.addAction("com.sonyericsson.music.playbackcontrol.ACTION_TRACK_STARTED");
            i.addAction("com.sonyericsson.music.playbackcontrol.ACTION_PAUSED");
            i.addAction("com.sonyericsson.music.TRACK_COMPLETED");
            i.addAction("com.sonyericsson.music.metachanged");
            i.addAction("com.sonyericsson.music.playbackcomplete");
            i.addAction("com.sonyericsson.music.playstatechanged");

            i.addAction("com.rdio.android.metachanged");
            i.addAction("com.rdio.android.playstatechanged");

            i.addAction("com.samsung.sec.android.MusicPlayer.playstatechanged");
            i.addAction("com.samsung.sec.android.MusicPlayer.playbackcomplete");
            i.addAction("com.samsung.sec.android.MusicPlayer.metachanged");

            i.addAction("com.sec.android.app.music.playstatechanged");
            i.addAction("com.sec.android.app.music.playbackcomplete");
            i.addAction("com.sec.android.app.music.metachanged");

            i.addAction("com.nullsoft.winamp.playstatechanged");

            i.addAction("com.spotify.music.metadatachanged");

            i.addAction("com.amazon.mp3.playstatechanged");

            i.addAction("com.rhapsody.playstatechanged");

            i.addAction("com.maxmpz.audioplayer.playstatechanged");

            i.addAction("fm.last.android.metachanged");
            i.addAction("fm.last.android.playbackpaused");
            i.addAction("fm.last.android.playbackcomplete");

            i.addAction("com.adam.aslfms.notify.playstatechanged");
            i.addAction("net.jjc1138.android.scrobbler.action.MUSIC_STATUS");
            context.registerReceiver(musicReceiver, i);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Stops every pending runnable, the text animation and the polling loop, then clears the
     * background before recycling its bitmaps. It empties the pages, unregisters both receivers,
     * unbinds the service, releases the camera and detaches from the notification service.
     */
    @Override
    protected void onDetachedFromWindow() {
        try {
            handler.removeCallbacks(fadeRunnable);
            handler.removeCallbacks(flashToggler);
            handler.removeCallbacks(wifiToggler);
            handler.removeCallbacks(bluetoothToggler);
            if (textAnimator != null) {
                textAnimator.release();
            }
            fadeRunnable.stopped = true;
            // Nulling the poller also stops an instance that is already running from reposting,
            // and it keeps ScreenReceiver from scheduling it again.
            if (callStatePoller != null) {
                handler.removeCallbacks(callStatePoller);
                callStatePoller = null;
            }
            // The drawable is taken off the view and emptied before its bitmap is recycled, so no
            // later draw touches a recycled bitmap.
            Drawable old = backgroundView.getBackground();
            backgroundView.setBackgroundDrawable(null);
            if (old instanceof WallpaperDrawable) {
                ((WallpaperDrawable) old).releaseBitmap(null);
            }

            if (wallpaper != null) {
                wallpaper.recycle();
                wallpaper = null;
            }

            if (blurredWallpaper != null) {
                blurredWallpaper.recycle();
                blurredWallpaper = null;
            }
            // Emptying the list makes ScreenPagerAdapter report zero pages from now on.
            pages.clear();
            context.unregisterReceiver(screenReceiver);
            context.unregisterReceiver(musicReceiver);
            context.unbindService(keyguardConnection);
            keyguardService = null;
            if (camera != null) {
                camera.release();
                camera = null;
            }
            if (notificationService != null) {
                notificationService.setListener(null);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        super.onDetachedFromWindow();

    }

    /**
     * Runs the camera swipe-up gesture. A touch that starts on the camera shortcut scrolls the
     * whole view upward with the finger. Past a third of the screen height the camera path runs; a
     * shorter drag springs back. Tracking applies only while the camera view is not INVISIBLE, the
     * panel is not fully open, and the pager is not on the pin page.
     */
    @Override
    public boolean dispatchTouchEvent(MotionEvent event) {
        try {

            boolean preventTouches = false;
            if (cameraView.getVisibility() != INVISIBLE && !slideFullyOpen) {
                if (viewPager == null || viewPager.getCurrentItem() != pinPageIndex) {
                    if (touchRect == null) {
                        touchRect = new Rect();
                        cameraView.getGlobalVisibleRect(touchRect);
                        if (screenHeight == 0) {
                            screenHeight = SettingsHelper.getScreenHeight(context);
                        }
                    }

                    int action = event.getAction();
                    // lastY is updated on every event before the switch, so ACTION_MOVE always
                    // compares against the current finger position.
                    lastY = event.getY();
                    switch (action) {
                        case MotionEvent.ACTION_DOWN:
                            downY = event.getY();
                            float xPosition = event.getX();
                            float yPosition = event.getY();
                            // The down point must lie strictly inside the rectangle; a touch on
                            // its edge does not start a drag.
                            if (touchRect != null && touchRect.left < xPosition
                                    && touchRect.right > xPosition && touchRect.top < yPosition
                                    && touchRect.bottom > yPosition) {
                                dragging = true;
                            }
                            break;
                        case MotionEvent.ACTION_UP:
                        case MotionEvent.ACTION_CANCEL:
                            if (dragging) {
                                // For example, on a 1920-pixel-high screen the drag must exceed
                                // 640 pixels. The view is snapped back first; then, depending on
                                // the pin and system lock settings, the settings, the pin page
                                // with a pending camera, or the camera itself is opened.
                                if (getScrollY() > screenHeight / 3) {
                                    scrollTo(0, 0);
                                    if (pinEnabled) {
                                        if (systemLockEnabled) {
                                            openSettings(false);
                                        } else {
                                            ((UnlockPinView) pages.get(pinPageIndex).findViewById(
                                                    R.id.password)).setPendingCamera(true);
                                            viewPager.setCurrentItem(pinPageIndex);
                                        }
                                    } else {
                                        launchStillCamera(null);
                                        unlockScreen();
                                    }
                                } else if (getScrollY() > 0) {
                                    // The view is reset at once and then animated down from its
                                    // dragged height. A drag that never moved instead plays a
                                    // 100-pixel bounce as a hint.
                                    animateTranslation(-getScrollY(), 0);
                                    scrollTo(0, 0);
                                } else {
                                    animateTranslation(-100, 0);
                                }
                            }
                            dragging = false;
                            lastY = 0;
                            break;
                        case MotionEvent.ACTION_MOVE:
                            if (dragging) {
                                // scrollDistance is how far the finger has moved up since the down
                                // event. delta is what still has to be scrolled to match it. For
                                // example, down at 1500 and now at 1200 gives 300; with scrollY
                                // 250 the delta of 50 brings it to 300.
                                int scrollDistance = (int) (downY - lastY);
                                int delta = scrollDistance - getScrollY();
                                // At rest, only upward movement is applied, so the view cannot be
                                // pulled below its normal position.
                                if (getScrollY() != 0 || delta >= 0) {
                                    scrollBy(0, delta);
                                }
                            }
                            break;
                    }

                    // Events are consumed only while a drag is active; all other touches reach the
                    // pager and panel normally.
                    preventTouches = dragging;
                }
            }

            if (preventTouches)
                return true;
        } catch (Exception e) {
            e.printStackTrace();
        }

        // Errors thrown by children during dispatch are printed and the event is reported as
        // unhandled instead of propagating.
        try {
            return super.dispatchTouchEvent(event);
        } catch (Exception e) {
            e.printStackTrace();
            return false;
        }
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        try {
            return super.onTouchEvent(event);
        } catch (Exception e) {
            e.printStackTrace();
            return false;
        }
    }

    // Runs the slide animation back to its original position.
    private void animateTranslation(float startY, float endY) {
        // The translation starts at startY and ends at 0. It runs for 300 ms after a 300 ms start
        // offset, with an accelerating curve, so the motion speeds up as it settles.
        Animation translate = new TranslateAnimation(0, 0, startY, 0);
        translate.setDuration(300);
        translate.setStartOffset(300);
        translate.setFillEnabled(true);
        translate.setInterpolator(AnimationUtils.loadInterpolator(getContext(),
                android.R.anim.accelerate_interpolator));
        startAnimation(translate);
    }

    /** Interface for listening to unlock events. */
    private UnlockListener unlockListener;

    /**
     * The listener is dereferenced without a check in playUnlockAnimation, so it must be set
     * before any unlock path runs. It is cleared after each unlock.
     */
    public void setUnlockListener(UnlockListener listener) {
        unlockListener = listener;
    }

    /** Detaches the pin view and plays the unlock animation. */
    public void unlockScreen() {
        try {
            // The pin view's back-reference to this view is dropped before unlocking.
            if (pinEnabled) {
                ((UnlockPinView) pages.get(pinPageIndex).findViewById(R.id.password)).setRootView(null);
            }
            playUnlockAnimation();

        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /** Shows the pin page if a pin is set, otherwise unlocks. */
    public void requestUnlock() {
        if (pinEnabled) {
            viewPager.setCurrentItem(pinPageIndex);
        } else {
            playUnlockAnimation();
        }
    }

    private void playUnlockAnimation() {
        // The pager is hidden and the overlay cleared directly, bypassing the setOverlayAlpha
        // gates, so only the lock view is left to animate.
        if (viewPager != null) {
            viewPager.setVisibility(GONE);
            if (apiAtLeast14) {
                overlayView.setAlpha(0f);
            }
        }

        AnimationListener listener = new AnimationListener() {

            @Override
            public void onAnimationStart(Animation animation) {
            }

            @Override
            public void onAnimationRepeat(Animation animation) {
            }

            @Override
            public void onAnimationEnd(Animation animation) {
                // The listener is nulled after unlock. Receivers and seek-bar callbacks that check
                // for null then stop touching it.
                unlockListener.unlock();
                unlockListener = null;
            }
        };
        // The stored animation choice maps as follows: 0 unlocks at once without animation, 1 to 4
        // slide in a direction for 500 ms, and 5 to 9 use the animator's other styles. Any other
        // value falls back to the default 500 ms animation.
        int animType = PreferenceHelper.getInt(context, "key_unlock_anim", 0);
        UnlockAnimator unlockAnimator = new UnlockAnimator(systemLockEnabled);
        unlockAnimator.setAnimationListener(listener);
        switch (animType) {
            case 0:
                unlockListener.unlock();
                unlockListener = null;
                break;
            case 1:
                unlockAnimator.animateInDirection(unlockListener.getLockView(), 500, 0L, 1);
                break;
            case 2:
                unlockAnimator.animateInDirection(unlockListener.getLockView(), 500, 0L, 2);
                break;
            case 3:
                unlockAnimator.animateInDirection(unlockListener.getLockView(), 500, 0L, 3);
                break;
            case 4:
                unlockAnimator.animateInDirection(unlockListener.getLockView(), 500, 0L, 4);
                break;
            case 5:
                unlockAnimator.animateOut(unlockListener.getLockView());
                break;
            case 6:
                unlockAnimator.animateAway(unlockListener.getLockView());
                break;
            case 7:
                unlockAnimator.animateTimedOut(unlockListener.getLockView(), 500, 0);
                break;
            case 8:
                unlockAnimator.animateWithMode(unlockListener.getLockView(), 0);
                break;
            case 9:
                unlockAnimator.animateWithMode(unlockListener.getLockView(), 1);
                break;

            default:
                unlockAnimator.animateDefault(unlockListener.getLockView(), 500, 0L);
                break;
        }
    }

    /**
     * Cleared by onPageScrolled when it collapses the panel and set again once the panel is fully
     * closed. While false, slide progress does not move the overlay.
     */
    private boolean fadeEnabled = true;
    /**
     * True only while the panel is at full progress. It blocks the camera gesture and overlay
     * changes, and any page change clears it.
     */
    boolean slideFullyOpen = false;

    /** Notification selected by user. */
    private void selectNotification(int index) {
        // With a pin, the choice is remembered and the pin page is shown, so the notification's
        // intent is not sent until the pin step; without a pin it is sent at once.
        try {
            selectedNotificationIndex = index;
            if (pinEnabled) {
                ((UnlockPinView) pages.get(pinPageIndex).findViewById(R.id.password)).setPendingNotification(true);
                viewPager.setCurrentItem(pinPageIndex);
            } else {
                sendNotificationIntent();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    private void showNotificationOverlay() {
        // The overlay is shown at full alpha only with the system lock on API 14 and later and at
        // least one notification. notificationsShown then freezes it there.
        if (apiAtLeast14 && systemLockEnabled) {
            if (notifications.size() > 0) {
                setOverlayAlpha(overlayView, 1f);
                notificationsShown = true;
            }
        }
    }

    /** Starts or stops the slide text animation. */
    private void toggleTextAnimation(boolean start) {
        // Does nothing until textAnimator is created in onFinishInflate, so early screen
        // broadcasts are harmless.
        if (textAnimator != null) {
            if (start) {
                textAnimator.start(slideTextView);
            } else {
                textAnimator.stop(slideTextView);
            }
        }

    }

    /** Notification adapter. */
    final class NotificationAdapter extends BaseAdapter {
        private LayoutInflater inflater;

        final class ViewHolder {
            ImageView icon;
            TextView title;
            TextView subTitle;
            TextView time;
        }

        public NotificationAdapter(Context context) {

            inflater = LayoutInflater.from(context);
        }

        @Override
        public int getCount() {
            return notifications.size();
        }

        @Override
        public Object getItem(int position) {
            // Rows are addressed by position; getItem returns the position itself, not the
            // NotificationItem.
            return position;
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            ViewHolder holder;
            // Standard holder reuse: a recycled row keeps its child views in the tag, so
            // findViewById runs only when a row is first inflated.
            if (convertView == null) {

                convertView = inflater.inflate(R.layout.msg, null);

                holder = new ViewHolder();
                holder.icon = (ImageView) convertView.findViewById(R.id.msg_icon);
                holder.title = (TextView) convertView.findViewById(R.id.msg_title);
                holder.subTitle = (TextView) convertView.findViewById(R.id.msg_subTitle);
                holder.time = (TextView) convertView.findViewById(R.id.msg_time);

                convertView.setTag(holder);
            } else {

                holder = (ViewHolder) convertView.getTag();
            }
            try {
                NotificationItem notification = notifications.get(position);
                holder.icon.setImageDrawable(notification.icon);
                holder.title.setText(notification.title);
                holder.subTitle.setText(notification.text);
                holder.time.setText(notification.time);

            } catch (Exception e) {
                e.printStackTrace();
            }

            return convertView;
        }


        public void addOrUpdateNotification(final NotificationItem item, final boolean added) {
            // List changes are posted to the handler so they and notifyDataSetChanged run on the
            // view's thread, whichever thread delivered the notification.
            handler.post(new Runnable() {
                @Override
                public void run() {
                    if (notifications != null) {
                        // An update edits only the text of the entry whose package and id both
                        // match. With no such entry, nothing changes but the list is still
                        // refreshed.
                        if (!added) {
                            for (NotificationItem notification : notifications) {
                                if (item.packageName.equals(notification.packageName)) {
                                    if (item.id == notification.id) {
                                        notification.text = item.text;
                                        break;
                                    }
                                }
                            }
                        } else {
                            notifications.add(item);
                        }
                        notifyDataSetChanged();

                        showNotificationOverlay();
                    }
                }
            });
        }

    }

    /** Sends the pending intent of the selected notification, then unlocks. */
    public void sendNotificationIntent()
    {

        try
        {
            // A bad index or a cancelled pending intent throws; the error is printed and the
            // screen is still unlocked.
            notifications.get(selectedNotificationIndex).pendingIntent.send();

        }
        catch (Exception e)
        {
            e.printStackTrace();
        }

        unlockScreen();
    }

    /**
     * Uses the user's wallpaper, or else the first built-in wallpaper resource, as the background
     * drawable. On API 14 and later it also builds a blurred copy for the overlay, which starts
     * fully transparent. It also assigns overlayView, which later fade code needs.
     */
    private void loadWallpaper()
    {
        wallpaper = SettingsHelper.getWallpaper(context);
        WallpaperDrawable drawable = null;
        if (wallpaper != null)
        {
            drawable = new WallpaperDrawable(wallpaper, context);
        }
        else
        {
            InputStream is = getResources().openRawResource(Wallpaper.wallpaperIds[0]);
            wallpaper = BitmapFactory.decodeStream(is);
            drawable = new WallpaperDrawable(wallpaper, context);
            try
            {
                if (is != null)
                {
                    is.close();
                }
            }
            catch (IOException e)
            {
                e.printStackTrace();
            }
        }
        backgroundView.setBackgroundDrawable(drawable);
        overlayView = findViewById(R.id.bg2);
        if ((wallpaper != null)
                && (Build.VERSION.SDK_INT >= Build.VERSION_CODES.ICE_CREAM_SANDWICH))
        {
            // The wallpaper is shrunk to a quarter on each side before blurring; for example, 1080
            // x 1920 becomes 270 x 480. That makes the blur cheaper and softer.
            Bitmap bitmap = Bitmap.createScaledBitmap(wallpaper, wallpaper.getWidth() / 4,
                    wallpaper.getHeight() / 4, true);
            blurredWallpaper = SettingsHelper.blur(bitmap, context);
            // createScaledBitmap can return the source bitmap itself. The intermediate is recycled
            // only when it is a separate bitmap, so the wallpaper shown in the background is never
            // recycled here.
            if (bitmap != wallpaper)
            {
                bitmap.recycle();
            }
            overlayView.setBackgroundDrawable(new WallpaperDrawable(blurredWallpaper, context));
            overlayView.setAlpha(0F);
        }
    }

    private void setOverlayAlpha(View view, float alpha)
    {
        // Alpha changes are dropped while the notification overlay is pinned, while the panel is
        // fully open, and below API 14, where View.setAlpha does not exist.
        if ((view != null) && (notificationsShown == false) && (slideFullyOpen == false)
                && (apiAtLeast14))
        {
            view.setAlpha(alpha);
        }
    }

    private SeekBar volumeSeekBar;
    private SeekBar brightnessSeekBar;
    SlideLayout slideLayout;

    @Override
    public void onItemClick(AdapterView<?> adapter, View view, int position, long id) {
        selectNotification(position);
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
        // These sizes feed WallpaperDrawable's destination rectangle and the camera-drag
        // threshold.
        screenWidth = w;
        screenHeight = h;
    }

    /**
     * Maps the three ringer modes to their icons on the time screen's mute button. Any other mode
     * leaves the icon unchanged.
     */
    @Override
    public void setRingerModeIcon(int ringerMode) {
        int iconResId = 0;
        switch (ringerMode) {
            case AudioManager.RINGER_MODE_SILENT:
                iconResId = R.drawable.mode_mute;
                break;
            case AudioManager.RINGER_MODE_VIBRATE:
                iconResId = R.drawable.mode_vibrate;
                break;
            case AudioManager.RINGER_MODE_NORMAL:
                iconResId = R.drawable.mode_ring;
                break;
        }
        if (iconResId != 0) {
            ((ThreeStateButton) pages.get(1).findViewById(R.id.ctr_mute))
                    .setImageResource(iconResId);
        }
    }

    @Override
    public void onProgressChanged(SeekBar seekBar, int progress,
                                  boolean fromUser) {
        // The music stream volume is set with no flags, so no system volume UI appears.
        // Programmatic changes reach this method as well as user drags, since fromUser is not
        // checked.
        if (seekBar == volumeSeekBar) {
            audioManager.setStreamVolume(AudioManager.STREAM_MUSIC, progress,
                    0);
        } else if (seekBar == brightnessSeekBar && unlockListener != null) {
            unlockListener.setBrightness(progress);
        }
    }

    @Override
    public void onStartTrackingTouch(SeekBar seekBar) {
    }

    @Override
    public void onStopTrackingTouch(SeekBar seekBar) {

    }

    @Override
    public void onToggleChanged(ToggleImageButton view, boolean state) {
        switch (view.getId()) {
            case R.id.ctr_wifi:
                // Wifi and bluetooth are debounced: the new state is stored, any pending run is
                // cancelled, and the change is applied toggleDelay ms later. Five quick taps
                // therefore cause one switch to the last state.
                wifiEnabled = state;
                handler.removeCallbacks(wifiToggler);
                handler.postDelayed(wifiToggler, toggleDelay);
                break;
            case R.id.ctr_bluetooth:
                bluetoothEnabled = state;
                handler.removeCallbacks(bluetoothToggler);
                handler.postDelayed(bluetoothToggler, toggleDelay);
                break;
            case R.id.ctr_orientation:
                ControlUtils.setAutoRotate(context, state);
                break;
            case R.id.ctr_mute:
                try {
                    // On means vibrate and off means normal ring. Nothing changes when
                    // ControlUtils reports that ringer changes are blocked, and errors are
                    // printed.
                    if (!ControlUtils.isRingerChangeBlocked(context)) {
                        ControlUtils.setRingerMode(context, state ? AudioManager.RINGER_MODE_VIBRATE
                                : AudioManager.RINGER_MODE_NORMAL);
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
                break;

        }
    }


    @Override
    public void onClick(View v)
    {
        switch (v.getId()) {
            case R.id.music_prev:
                MediaControl.sendCommand(context, "previous");
                handler.removeCallbacks(musicStateUpdater);
                handler.postDelayed(musicStateUpdater, 3000);
                break;
            case R.id.music_play:
                // Sends play when no music is active and pause otherwise, based on the audio
                // manager at the moment of the tap.
                String action = !audioManager.isMusicActive() ?
                        "play" : "pause";
                MediaControl.sendCommand(context, action);
                break;
            case R.id.music_next:
                MediaControl.sendCommand(context, "next");
                handler.removeCallbacks(musicStateUpdater);
                handler.postDelayed(musicStateUpdater, 3000);
                break;
            case R.id.quick_flash:
                // The flash uses the same debounce as wifi and bluetooth; a double tap within 500
                // ms toggles the light only once.
                handler.removeCallbacks(flashToggler);
                handler.postDelayed(flashToggler, toggleDelay);
                break;
            case R.id.quick_calculator:
                // With a pin, the calculator launch is marked pending on the pin view, and the
                // panel collapses so the pin page is not covered. Without a pin it launches and
                // unlocks directly.
                if (pinEnabled) {
                    ((UnlockPinView) pages.get(pinPageIndex).findViewById(R.id.password))
                            .setPendingCalculator(true);
                    slideLayout.setSlideState(SlideState.COLLAPSED);
                    if (viewPager != null) {
                        viewPager.setCurrentItem(pinPageIndex);
                    }
                } else {
                    launchCalculator();
                }
                break;


            case R.id.quick_clock:
                if (pinEnabled) {
                    ((UnlockPinView) pages.get(pinPageIndex).findViewById(R.id.password))
                            .setPendingClock(true);
                    slideLayout.setSlideState(SlideState.COLLAPSED);
                    if (viewPager != null) {
                        viewPager.setCurrentItem(pinPageIndex);
                    }
                } else {
                    launchAlarmClock();
                }
                break;
            case R.id.quick_camera:
                // Follows the same branches as the finished camera swipe in dispatchTouchEvent.
                if (pinEnabled) {
                    if (systemLockEnabled) {
                        openSettings(false);
                    } else {
                        ((UnlockPinView) pages.get(pinPageIndex).findViewById(R.id.password))
                                .setPendingCamera(true);
                        viewPager.setCurrentItem(pinPageIndex);
                    }
                } else {
                    launchStillCamera(null);
                    unlockScreen();
                }
                break;
            default:
                break;
        }


    }

    public void launchAlarmClock() {
        try {
            // The set-alarm intent opens a clock app; if none can handle it the exception is
            // dropped silently, and the screen unlocks either way.
            Intent intent = new Intent(AlarmClock.ACTION_SET_ALARM);
            intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            context.startActivity(intent);
        } catch (Exception e) {
        }
        unlockScreen();
    }

    /**
     * Opens SetActivity in a new task. When directToPassword is true, an "extra_et" extra is added
     * to the intent.
     */
    public void openSettings(boolean directToPassword) {
        Intent intent = new Intent(context, SetActivity.class);
        if (directToPassword) {
            intent.putExtra("extra_et", "extra_et");
        }
        intent
                .setFlags(Intent.FLAG_ACTIVITY_NEW_TASK
                        | Intent.FLAG_ACTIVITY_RESET_TASK_IF_NEEDED);
        context.startActivity(intent);
    }

    /** ViewPager adapter. */
    final class ScreenPagerAdapter extends PagerAdapter
    {
        private ScreenPagerAdapter()
        {
        }

        @Override
        public void destroyItem(View container, int position, Object object)
        {
            ((ViewPager) container).removeView(pages.get(position));
        }

        @Override
        public int getCount()
        {
            return pages.size();
        }

        /**
         * The page is added at child index 0; ViewPager positions pages itself, so the child order
         * does not affect which page is shown. The view itself is the page key that
         * isViewFromObject compares.
         */
        @Override
        public Object instantiateItem(View container, int position)
        {
            ((ViewPager) container).addView(pages.get(position), 0);
            return pages.get(position);
        }

        @Override
        public boolean isViewFromObject(View view, Object object)
        {
            return view == object;
        }
    }

    @Override
    public void onNotificationPosted(final NotificationItem item)
    {
        boolean added = true;
        boolean update = false;

        try {
            // Only the first listed item from the same package is compared. An item from a package
            // already listed is never appended; its text replaces the listed one only when both
            // texts are non-null and differ, and then only if the ids also match.
            for (NotificationItem notification : notifications) {
                if (item.packageName.equals(notification.packageName)) {
                    added = false;
                    update = item.text != null && notification.text != null
                            && !item.text.equals(notification.text);
                    if (update) {
                        notificationAdapter.addOrUpdateNotification(item, false);
                    }
                    break;
                }
            }
            // A package not yet listed is appended through the adapter, which also refreshes the
            // list and may show the overlay.
            if (added) {
                notificationAdapter.addOrUpdateNotification(item, true);
                return;
            }
            // A same-package item that brings no new text is dropped; its icon reference is
            // cleared first.
            if (!update) {
                item.icon = null;
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }


}
