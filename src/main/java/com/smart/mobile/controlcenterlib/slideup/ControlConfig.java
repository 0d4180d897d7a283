package com.smart.mobile.controlcenterlib.slideup;

import android.os.Build;

/** Settings of the control center that depend on the device. */
public class ControlConfig {
    /** API level of the running system. */
    public static int sdkVersion = Build.VERSION.SDK_INT;
}
