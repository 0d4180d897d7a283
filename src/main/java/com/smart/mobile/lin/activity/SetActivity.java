/*
 * A PreferenceActivity built from the preferences resource. Each creation also starts
 * KeyguardManagerService and, from API 23, asks for run-time permissions with request code 0.
 */
package com.smart.mobile.lin.activity;

import android.Manifest;
import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.preference.PreferenceActivity;
import android.preference.PreferenceScreen;

import com.smart.mobile.lin.password.keypad.locker.R;
import com.smart.mobile.lin.service.KeyguardManagerService;

/**
 * The settings screen and the app's launcher. It starts the service that brings up the lock
 * screen; with the extra "extra_et" it opens straight at the password settings.
 */
public class SetActivity extends PreferenceActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        addPreferencesFromResource(R.xml.preferences);
        if (getIntent().hasExtra("extra_et")) {
            // The nested screen found by its key replaces the top-level one as the shown root, so
            // the user lands directly on the password settings.
            setPreferenceScreen((PreferenceScreen) findPreference("key_password_screen"));
        }
        // Starting a service that is already running only calls its onStartCommand again, so
        // repeated launches create no second instance.
        startService(new Intent(this, KeyguardManagerService.class));
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            // granted at run time: the torch needs the camera, the lock's call check the phone state
            requestPermissions(new String[]{Manifest.permission.CAMERA,
                    Manifest.permission.READ_PHONE_STATE, Manifest.permission.BLUETOOTH_CONNECT}, 0);
        }
    }
}
