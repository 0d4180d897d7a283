/*
 * A plain holder that NotificationService.deliver fills, one per notification, before passing it
 * to the NotificationListener.
 */
package com.smart.mobile.lin.notification;

import android.app.PendingIntent;
import android.graphics.drawable.Drawable;

/** One notification as a row of the lock screen's list shows it. */
public class NotificationItem {
    public String packageName;
    public int id;
    /**
     * Null when the posting app's icon cannot be found.
     */
    public Drawable icon;
    public String title;
    public String text;
    /** When it was posted, as hours:minutes. */
    public String time;
    public PendingIntent pendingIntent;
}
