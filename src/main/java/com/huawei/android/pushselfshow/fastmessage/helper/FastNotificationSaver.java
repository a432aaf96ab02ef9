package com.huawei.android.pushselfshow.fastmessage.helper;

import android.content.Context;

import com.huawei.android.pushagent.database.cache.RecordDao;
import com.huawei.android.pushagent.database.dao.FastNotification;
import com.huawei.android.pushagent.utils.common.PushLog;
import com.huawei.android.pushselfshow.entity.SelfShowMessage;

/**
 * Keeps a shown message as a FastNotification row until its notification is clicked.
 */
public abstract class FastNotificationSaver {
    public static void save(Context context, int notifyId, SelfShowMessage msg) {
        FastNotification row = new FastNotification(context, notifyId, msg);
        // The time is set here before insert.
        row.setCreateTime(System.currentTimeMillis());
        RecordDao.insert(row);
        PushLog.logInfo("saved fast message, notifyId " + notifyId);
    }

    /**
     * Drops the row of the notification notifyId of the message's display package.
     */
    public static void removeNotification(Context context, SelfShowMessage msg, int notifyId) {
        // Same key and order as FastMessageClickHandler, so this removes the row a click would
        // remove.
        FastNotificationDao.delete("FastNotification", "notifyId = ? and pkgName = ?",
            new String[]{String.valueOf(notifyId), msg.getDispPkgName()});
    }
}
