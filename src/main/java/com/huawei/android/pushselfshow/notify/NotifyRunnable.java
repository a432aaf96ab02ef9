/*
 * Posts a prepared notification under the message's notify id, then passes the same context,
 * message and manager to NotificationShower.afterNotifyReport. All four fields are fixed at
 * construction, so whichever thread runs it does nothing else.
 */
package com.huawei.android.pushselfshow.notify;

import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;

import com.huawei.android.pushselfshow.entity.SelfShowMessage;

class NotifyRunnable implements Runnable {
    final Context context;

    final Notification notification;

    final NotificationManager manager;

    final SelfShowMessage pushMessage;

    NotifyRunnable(NotificationManager notificationManager, SelfShowMessage selfShowMessage, Notification notification, Context context) {
        this.manager = notificationManager;
        this.pushMessage = selfShowMessage;
        this.notification = notification;
        this.context = context;
    }

    public void run() {
        // The notification is posted before the report call, so the report runs after notify has
        // been called for this id.
        this.manager.notify(this.pushMessage.getNotifyId(), this.notification);
        NotificationShower.afterNotifyReport(this.context, this.pushMessage, this.manager);
    }
}
