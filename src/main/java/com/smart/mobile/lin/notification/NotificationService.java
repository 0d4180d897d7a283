/*
 * A NotificationListenerService that publishes itself through a static instance. deliver turns
 * each posted or still-active notification into a NotificationItem and passes it to the single
 * listener. Posted notifications go out as they arrive, and active ones only when
 * requestNotifications is called.
 */
package com.smart.mobile.lin.notification;

import android.app.Notification;
import android.content.pm.PackageManager;
import android.os.Handler;
import android.service.notification.NotificationListenerService;
import android.service.notification.StatusBarNotification;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

/** Hands the system's notifications to the lock screen as NotificationItems. */
public class NotificationService extends NotificationListenerService {

    private static NotificationService instance;

    /**
     * Bound to the thread that creates the service, so requested notifications are delivered
     * there, after the current call returns.
     */
    private final Handler handler = new Handler();
    private NotificationListener listener;

    /** The running service, or null until the system has bound it. */
    public static NotificationService getInstance() {
        return instance;
    }

    @Override
    public void onCreate() {
        super.onCreate();
        instance = this;
    }

    @Override
    public void onDestroy() {
        instance = null;
        super.onDestroy();
    }

    public void setListener(NotificationListener listener) {
        this.listener = listener;
    }

    /**
     * Hands the active notifications to the listener. They go out from the handler, so a listener
     * set just after this call receives them.
     */
    public void requestNotifications() {
        handler.post(new Runnable() {
            @Override
            public void run() {
                // Any exception ends the loop and is printed. Items already delivered stay
                // delivered.
                try {
                    for (StatusBarNotification notification : getActiveNotifications()) {
                        deliver(notification);
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        });
    }

    @Override
    public void onNotificationPosted(StatusBarNotification notification) {
        deliver(notification);
    }

    private void deliver(StatusBarNotification posted) {
        // With no listener the notification is dropped, not queued.
        if (listener == null) {
            return;
        }
        Notification notification = posted.getNotification();
        NotificationItem item = new NotificationItem();
        item.packageName = posted.getPackageName();
        item.id = posted.getId();
        // Title and text are null when the extras lack them.
        item.title = text(notification.extras.getCharSequence(Notification.EXTRA_TITLE));
        item.text = text(notification.extras.getCharSequence(Notification.EXTRA_TEXT));
        // Formats in 24-hour time in the default locale, so a post at 2:05 pm gives "14:05".
        item.time = new SimpleDateFormat("HH:mm", Locale.getDefault()).format(new Date(posted.getPostTime()));
        item.pendingIntent = notification.contentIntent;
        try {
            // On failure the icon stays null.
            item.icon = getPackageManager().getApplicationIcon(item.packageName);
        } catch (PackageManager.NameNotFoundException e) {
            // an app that is gone shows no icon
        }
        listener.onNotificationPosted(item);
    }

    private static String text(CharSequence text) {
        return text == null ? null : text.toString();
    }
}
