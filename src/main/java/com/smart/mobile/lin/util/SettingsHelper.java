/*
 * Reads the lock screen's stored preferences through PreferenceHelper and turns them into screen
 * sizes, password state, text styling and a bundled wallpaper bitmap. Screen size prefers the
 * laid-out RootView, which is held weakly in static state. It falls back to display metrics before
 * layout or after that view is gone. Text fitting and a two-pass box blur for bitmaps sit
 * alongside.
 */
package com.smart.mobile.lin.util;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Paint;
import android.graphics.Typeface;

import com.app.common.base.util.data.prefs.store.PreferenceHelper;
import com.smart.mobile.lin.activity.Wallpaper;
import com.smart.mobile.lin.ui.RootView;

import java.lang.ref.WeakReference;

/** The lock screen's settings, as SetActivity stores them, and the helpers that use them. */
public class SettingsHelper {

    private static final int BLUR_RADIUS = 6;

    /**
     * Weak so that the static holder does not keep a destroyed view alive. It starts empty, so
     * size lookups use display metrics until setRootView is called.
     */
    private static WeakReference<RootView> rootView = new WeakReference<RootView>(null);

    /** Once the root view is laid out, its size stands for the screen's. */
    public static void setRootView(RootView view) {
        rootView = new WeakReference<RootView>(view);
    }

    public static int getScreenWidth(Context context) {
        RootView view = rootView.get();
        // A width of 0 means the view has not been laid out yet, so display metrics are used
        // instead.
        return view != null && view.getWidth() > 0 ? view.getWidth()
                : context.getResources().getDisplayMetrics().widthPixels;
    }

    public static int getScreenHeight(Context context) {
        RootView view = rootView.get();
        return view != null && view.getHeight() > 0 ? view.getHeight()
                : context.getResources().getDisplayMetrics().heightPixels;
    }

    public static boolean isSystemLockEnabled(Context context) {
        return PreferenceHelper.getBoolean(context, "key_system_lock", false);
    }

    public static boolean isCustomPasswordEnabled(Context context) {
        return PreferenceHelper.getBoolean(context, "key_custom_password", false);
    }

    /** 0 for none, 1 for a PIN. A PIN type with no PIN stored counts as none. */
    public static int getPasswordType(Context context) {
        if ("".equals(PreferenceHelper.getString(context, "key_password", ""))) {
            return 0;
        }
        return PreferenceHelper.getInt(context, "key_password_type", 0);
    }

    /** A Typeface style: NORMAL, BOLD, ITALIC or BOLD_ITALIC. */
    public static int getTextStyle(Context context) {
        return PreferenceHelper.getInt(context, "key_text_style", Typeface.NORMAL);
    }

    public static Typeface getTypeface(Context context) {
        return Typeface.create(PreferenceHelper.getString(context, "key_typeface", "sans-serif"),
                Typeface.NORMAL);
    }

    /** Cuts text to what the paint draws within width pixels. */
    public static String fitText(Paint paint, String text, int width) {
        // breakText counts the leading characters whose measured width stays within width, so the
        // result is always a prefix of text; text that fits is returned whole.
        return text.substring(0, paint.breakText(text, true, width, null));
    }

    /** The bundled wallpaper chosen in settings, or null when none is chosen. */
    public static Bitmap getWallpaper(Context context) {
        // -1 is the value when nothing is stored. It, and any index past the bundled array, both
        // give null instead of a resource lookup.
        int index = PreferenceHelper.getInt(context, "key_wallpaper", -1);
        if (index < 0 || index >= Wallpaper.wallpaperIds.length) {
            return null;
        }
        return BitmapFactory.decodeResource(context.getResources(), Wallpaper.wallpaperIds[index]);
    }

    /** A blurred copy of bitmap: a box blur, across and then down. */
    public static Bitmap blur(Bitmap bitmap, Context context) {
        int width = bitmap.getWidth();
        int height = bitmap.getHeight();
        int[] pixels = new int[width * height];
        bitmap.getPixels(pixels, 0, width, 0, 0, width, height);
        // A horizontal pass (dx 1) feeds a vertical pass (dy 1); inside the image, together they
        // average a 13 by 13 square of pixels.
        pixels = blurPass(blurPass(pixels, width, height, 1, 0), width, height, 0, 1);
        // Always ARGB_8888 whatever the source config, since the averaged ints carry all four
        // channels.
        Bitmap blurred = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
        blurred.setPixels(pixels, 0, width, 0, 0, width, height);
        return blurred;
    }

    private static int[] blurPass(int[] in, int width, int height, int dx, int dy) {
        int[] out = new int[in.length];
        for (int y = 0; y < height; y++) {
            for (int x = 0; x < width; x++) {
                // Per-channel sums indexed by byte of the packed ARGB int: 0 blue, 1 green, 2 red,
                // 3 alpha.
                int[] sum = new int[4];
                int count = 0;
                for (int d = -BLUR_RADIUS; d <= BLUR_RADIUS; d++) {
                    int sx = x + d * dx;
                    int sy = y + d * dy;
                    // Samples outside the image are skipped and count shrinks accordingly. At x =
                    // 2 in an image wider than 8, the window −4..8 keeps only 0..8 and averages 9
                    // pixels instead of 13. The centre sample is always in range, so count is at
                    // least 1.
                    if (sx >= 0 && sx < width && sy >= 0 && sy < height) {
                        int color = in[sy * width + sx];
                        for (int c = 0; c < 4; c++) {
                            sum[c] += (color >>> (c * 8)) & 0xff;
                        }
                        count++;
                    }
                }
                int color = 0;
                for (int c = 0; c < 4; c++) {
                    // Integer division truncates each channel's mean, and alpha is averaged just
                    // like the colour channels.
                    color |= (sum[c] / count) << (c * 8);
                }
                out[y * width + x] = color;
            }
        }
        return out;
    }
}
