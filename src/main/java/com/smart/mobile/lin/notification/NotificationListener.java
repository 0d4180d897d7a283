/*
 * The callback that NotificationService calls once for each delivered item.
 */
package com.smart.mobile.lin.notification;

/** Told of each notification that NotificationService hands on. */
public interface NotificationListener {
    void onNotificationPosted(NotificationItem item);
}
