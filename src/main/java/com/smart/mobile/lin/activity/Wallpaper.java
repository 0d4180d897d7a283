/*
 * Holds the drawable ids in order. An index outside 0 to 2 throws ArrayIndexOutOfBoundsException.
 */
package com.smart.mobile.lin.activity;

import com.smart.mobile.lin.password.keypad.locker.R;

/** The bundled wallpapers; the settings' wallpaper choice is an index into them. */
public class Wallpaper {
    public static final int[] wallpaperIds = {
            R.drawable.wallpaper_0, R.drawable.wallpaper_1, R.drawable.wallpaper_2};
}
