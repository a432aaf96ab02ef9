/*
 * Asks ImageCache to load the message's notification picture, waits one second, then saves the
 * message under its notify id through FastNotificationSaver. It runs as a Runnable, so the pause
 * and the save happen on whatever thread executes it.
 */
package com.huawei.android.pushselfshow.notify;

import android.content.Context;

import com.huawei.android.pushagent.utils.common.PushLog;
import com.huawei.android.pushselfshow.entity.ResourceInfo;
import com.huawei.android.pushselfshow.entity.SelfShowMessage;
import com.huawei.android.pushselfshow.fastmessage.helper.FastNotificationSaver;
import com.huawei.android.pushselfshow.image.ImageCache;

class FastMessageSaver implements Runnable {
    final Context context;

    final SelfShowMessage pushMessage;

    FastMessageSaver(Context context, SelfShowMessage newPushMessage) {
        this.context = context;
        this.pushMessage = newPushMessage;
    }

    public void run() {
        ImageCache.loadNotifyPic(new ResourceInfo(this.pushMessage.getImageUrl(), this.pushMessage.getPackageName(), this.pushMessage.getPicSize()), false);
        try {
            // The save always follows the one-second pause; an interruption only cuts the pause
            // short and is logged, and the save still runs.
            Thread.sleep(1000);
        } catch (InterruptedException e) {
            PushLog.severe("save fast msg info occur InterruptedException.");
        }

        FastNotificationSaver.save(this.context, this.pushMessage.getNotifyId(), this.pushMessage);
    }
}
