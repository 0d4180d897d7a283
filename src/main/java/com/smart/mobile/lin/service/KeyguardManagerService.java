/*
 * A sticky started service that registers a screen-off receiver in onCreate and unregisters it in
 * onDestroy, and each broadcast starts LockActivity. Bound clients reach the service through
 * LocalBinder and call onClientConnected to disable the keyguard.
 */
package com.smart.mobile.lin.service;

import android.app.KeyguardManager;
import android.app.Service;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Binder;
import android.os.IBinder;

import com.smart.mobile.lin.activity.LockActivity;

/**
 * While it runs, each screen-off brings up the lock screen. Once the lock screen is connected,
 * the system keyguard is disabled, so this lock screen is the one the user meets.
 */
public class KeyguardManagerService extends Service {

    public class LocalBinder extends Binder {
        public KeyguardManagerService getService() {
            return KeyguardManagerService.this;
        }
    }

    private final IBinder binder = new LocalBinder();
    private KeyguardManager.KeyguardLock keyguardLock;

    /**
     * Registered at run time because screen-off broadcasts do not reach receivers declared in the
     * manifest.
     */
    private final BroadcastReceiver screenOffReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            Intent lock = new Intent(context, LockActivity.class);
            // NEW_TASK is required to start an activity from a service context.
            lock.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            startActivity(lock);
        }
    };

    @Override
    public void onCreate() {
        super.onCreate();
        registerReceiver(screenOffReceiver, new IntentFilter(Intent.ACTION_SCREEN_OFF));
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        // START_STICKY asks the system to recreate the service after killing it, which brings the
        // receiver back.
        return START_STICKY;
    }

    @Override
    public IBinder onBind(Intent intent) {
        return binder;
    }

    /** Called by the lock screen once it is bound. */
    public void onClientConnected() {
        if (keyguardLock == null) {
            KeyguardManager manager = (KeyguardManager) getSystemService(KEYGUARD_SERVICE);
            // Created once and reused, so later calls disable the same lock.
            keyguardLock = manager.newKeyguardLock(getPackageName());
        }
        keyguardLock.disableKeyguard();
    }

    @Override
    public void onDestroy() {
        unregisterReceiver(screenOffReceiver);
        super.onDestroy();
    }
}
