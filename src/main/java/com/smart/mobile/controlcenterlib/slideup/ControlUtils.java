/*
 * Static wrappers over the Wi-Fi, Bluetooth, audio, notification and system-settings services.
 * Each call looks up its service from the given Context and keeps no state. A quick toggle reads a
 * state with one method and changes it with its partner, and ThreeStateButton sets the ringer
 * through setRingerMode.
 */
package com.smart.mobile.controlcenterlib.slideup;

import android.app.NotificationManager;
import android.bluetooth.BluetoothAdapter;
import android.content.Context;
import android.media.AudioManager;
import android.net.wifi.WifiManager;
import android.os.Build;
import android.provider.Settings;

/** Reads and changes the system states behind the quick toggles. */
public class ControlUtils {

    public static boolean isWifiEnabled(Context context) {
        return wifiManager(context).isWifiEnabled();
    }

    public static void setWifiEnabled(Context context, boolean enabled) {
        wifiManager(context).setWifiEnabled(enabled);
    }

    private static WifiManager wifiManager(Context context) {
        // Looked up through the application context, so the manager is not tied to the lifetime of
        // the caller's activity or service.
        return (WifiManager) context.getApplicationContext().getSystemService(Context.WIFI_SERVICE);
    }

    /** A device without Bluetooth reports it off. */
    public static boolean isBluetoothEnabled() {
        BluetoothAdapter adapter = BluetoothAdapter.getDefaultAdapter();
        return adapter != null && adapter.isEnabled();
    }

    public static void setBluetoothEnabled(boolean enabled) {
        BluetoothAdapter adapter = BluetoothAdapter.getDefaultAdapter();
        // Without an adapter the call does nothing, which matches isBluetoothEnabled reporting
        // off.
        if (adapter == null) {
            return;
        }
        if (enabled) {
            adapter.enable();
        } else {
            adapter.disable();
        }
    }

    public static boolean isAutoRotateEnabled(Context context) {
        // The setting holds 1 for on. A missing setting reads as 0, so it counts as off.
        return Settings.System.getInt(context.getContentResolver(),
                Settings.System.ACCELEROMETER_ROTATION, 0) == 1;
    }

    public static void setAutoRotate(Context context, boolean enabled) {
        // Writing Settings.System needs the write-settings permission to be granted to the app.
        Settings.System.putInt(context.getContentResolver(),
                Settings.System.ACCELEROMETER_ROTATION, enabled ? 1 : 0);
    }

    public static int getRingerMode(Context context) {
        return audioManager(context).getRingerMode();
    }

    public static void setRingerMode(Context context, int ringerMode) {
        audioManager(context).setRingerMode(ringerMode);
    }

    /** Vibrate and silent both count as muted. */
    public static boolean isMuted(Context context) {
        return getRingerMode(context) != AudioManager.RINGER_MODE_NORMAL;
    }

    /**
     * From API 24 the system refuses a ringer change while Do Not Disturb is on, unless the app
     * has notification-policy access.
     */
    public static boolean isRingerChangeBlocked(Context context) {
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.N) {
            return false;
        }
        NotificationManager manager =
                (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
        // Any filter other than INTERRUPTION_FILTER_ALL means Do Not Disturb is active in some
        // mode. Only then does a lack of policy access block the change.
        return manager.getCurrentInterruptionFilter() != NotificationManager.INTERRUPTION_FILTER_ALL
                && !manager.isNotificationPolicyAccessGranted();
    }

    private static AudioManager audioManager(Context context) {
        return (AudioManager) context.getSystemService(Context.AUDIO_SERVICE);
    }

    /** Screen brightness on the system's 0–255 scale. */
    public static int getBrightness(Context context) {
        // A missing setting gives 255, full brightness. LockActivity.setBrightness takes values on
        // this same scale.
        return Settings.System.getInt(context.getContentResolver(),
                Settings.System.SCREEN_BRIGHTNESS, 255);
    }
}
