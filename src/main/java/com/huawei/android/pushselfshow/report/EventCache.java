/*
 * Stores events waiting for upload as rows with a type and a time stamp, and reads them back in
 * time order through FastNotificationDao.query, which gives an empty list on failure. deleteEvents
 * removes uploaded rows by id within one type. clearCachedEvents trims rows past the configured
 * age, whatever their type.
 */
package com.huawei.android.pushselfshow.report;

import android.text.TextUtils;

import com.huawei.android.pushagent.config.ConfigPrefs;
import com.huawei.android.pushagent.database.cache.RecordDao;
import com.huawei.android.pushagent.database.dao.CachedEvents;
import com.huawei.android.pushagent.utils.common.PushLog;
import com.huawei.android.pushselfshow.fastmessage.helper.FastNotificationDao;

import java.util.Collections;
import java.util.List;

/**
 * Events waiting for upload in the CachedEvents table: type 0 are events whose report failed, type 1
 * are receipts. Lists come oldest first and are never null.
 */
public abstract class EventCache {
    private static final String TABLE = "CachedEvents";

    public static void saveEvent(String event, String pkgName, String subjectId, int type) {
        CachedEvents row = new CachedEvents();
        row.setEvent(event);
        row.setPkgName(pkgName);
        row.setSubjectId(subjectId);
        row.setTimeStamp(System.currentTimeMillis());
        row.setType(type);
        RecordDao.insert(row);
    }

    /**
     * limit becomes the SQL row limit, so a limit of 50 returns at most the 50 oldest rows of that
     * type.
     */
    private static List<CachedEvents> queryByType(int type, int limit) {
        return FastNotificationDao.query(CachedEvents.class, "type = ?", new String[]{String.valueOf(type)}, "timeStamp asc", String.valueOf(limit));
    }

    public static List<CachedEvents> queryCachedEvents(int limit) {
        return queryByType(0, limit);
    }

    public static List<CachedEvents> queryCachedReceipts(int limit) {
        return queryByType(1, limit);
    }

    /**
     * The receipts cached for one package and subject.
     */
    public static List<CachedEvents> queryReceiptEvents(String pkgName, String subjectId) {
        // A null limit returns every matching receipt instead of a page.
        return FastNotificationDao.query(CachedEvents.class, "type = 1 and pkgName = ? and subjectId = ?", new String[]{pkgName, subjectId}, "timeStamp asc", null);
    }

    public static void deleteEvents(List<String> ids, int type) {
        if (ids == null || ids.isEmpty()) {
            // With nothing to delete, no database call is made.
            return;
        }
        // The type fills the first '?', so the ids follow it shifted by one: ids [7, 9] with type
        // 1 give args ["1", "7", "9"].
        String[] args = new String[ids.size() + 1];
        args[0] = String.valueOf(type);
        for (int i = 0; i < ids.size(); i++) {
            args[i + 1] = ids.get(i);
        }
        // There is one placeholder per id, so the ids are bound instead of spliced into the SQL;
        // two ids give "id in (?,?)".
        String marks = TextUtils.join(",", Collections.nCopies(ids.size(), "?"));
        FastNotificationDao.delete(TABLE, "type = ? and id in (" + marks + ")", args);
    }

    /**
     * Drops cached events and receipts older than cache_event_max_day days (push_config, 33 by
     * default), which are no longer worth uploading.
     */
    public static void clearCachedEvents() {
        // The multiplication is done in long, so large day counts do not overflow; the default of
        // 33 days is 2,851,200,000 ms.
        long maxAge = ConfigPrefs.getInstance().getInt("cache_event_max_day", 33) * 86400000L;
        int count = FastNotificationDao.delete(TABLE, "timeStamp < ?", new String[]{String.valueOf(System.currentTimeMillis() - maxAge)});
        PushLog.logInfo("cleared expired cached events: " + count);
    }
}
