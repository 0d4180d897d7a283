package com.smart.mobile.lin.activity;

import android.content.Intent;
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
            setPreferenceScreen((PreferenceScreen) findPreference("key_password_screen"));
        }
        startService(new Intent(this, KeyguardManagerService.class));
    }
}
