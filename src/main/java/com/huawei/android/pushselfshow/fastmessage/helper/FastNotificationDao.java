package com.huawei.android.pushselfshow.fastmessage.helper;

import android.database.Cursor;

import com.huawei.android.pushagent.database.cache.RecordDao;
import com.huawei.android.pushagent.database.entity.DbEntity;
import com.huawei.android.pushagent.database.helper.DbHelper;
import com.huawei.android.pushagent.utils.common.PushLog;

import java.util.Collections;
import java.util.List;

/**
 * Rows of the FastNotification table, plus the bound-value query and delete that the agent's DAOs
 * share (the table of an entity is its class name).
 */
public abstract class FastNotificationDao {
    /**
     * Rows of clazz's table matching where, with args bound to its '?', in orderBy order, at most
     * limit rows (null for all); empty on failure.
     */
    public static <T extends DbEntity> List<T> query(Class<T> clazz, String where, String[] args, String orderBy, String limit) {
        Cursor cursor = null;
        try {
            // The table is the entity's simple class name, so renaming the class changes the table
            // read.
            cursor = DbHelper.getInstance().getReadableDatabase().query(clazz.getSimpleName(), null, where, args, null, null, orderBy, limit);
            return RecordDao.cursorToList(clazz, cursor);
        } catch (Exception e) {
            PushLog.logError("query " + clazz.getSimpleName() + " failed", e);
            // A failed query looks the same as one with no rows.
            return Collections.emptyList();
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }
    }

    /**
     * Deletes the rows of table matching where, with args bound to its '?'; the number deleted, 0 on
     * failure.
     */
    public static int delete(String table, String where, String[] args) {
        try {
            return DbHelper.getInstance().getWritableDatabase().delete(table, where, args);
        } catch (Exception e) {
            PushLog.logError("delete from " + table + " failed", e);
            return 0;
        }
    }

    public static void deleteByMsgId(String msgId) {
        // Failures are only logged, and the count is dropped.
        delete("FastNotification", "msgId = ?", new String[]{msgId});
    }
}
