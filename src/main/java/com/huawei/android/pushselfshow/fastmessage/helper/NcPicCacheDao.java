package com.huawei.android.pushselfshow.fastmessage.helper;

import com.huawei.android.pushagent.database.cache.RecordDao;
import com.huawei.android.pushagent.database.dao.NcPicCache;

import java.util.List;

/**
 * The NcPicCache table: one row per cached image URL with its file path and SHA-256 sign.
 */
public abstract class NcPicCacheDao {
    /**
     * The row of image url, or null.
     */
    public static NcPicCache queryByImage(String url) {
        // If a url has several rows, only the first is returned.
        List<NcPicCache> rows = FastNotificationDao.query(NcPicCache.class, "image = ?", new String[]{url}, null, "1");
        return rows.isEmpty() ? null : rows.get(0);
    }

    public static NcPicCache queryByUrl(String url) { return queryByImage(url); }

    public static int countAll() {
        // The long count is narrowed to int.
        return (int) RecordDao.count("NcPicCache", null, null);
    }

    /**
     * The count rows cached first.
     */
    public static List<NcPicCache> queryOldest(int count) {
        // saveCache resets createTime, so a url cached again counts as newest.
        return FastNotificationDao.query(NcPicCache.class, null, null, "createTime asc", String.valueOf(count));
    }

    /**
     * Records the file of image url; a url cached before gets the new path, sign and time.
     */
    public static void saveCache(String url, String path, String sha256Sign) {
        NcPicCache row = queryByImage(url);
        boolean exists = row != null;
        if (!exists) {
            row = new NcPicCache();
            row.setImage(url);
        }
        row.setPath(path);
        row.setSha256Sign(sha256Sign);
        row.setCreateTime(System.currentTimeMillis());
        // An existing row is updated in place, so a url keeps a single row.
        if (exists) {
            RecordDao.update(row);
        } else {
            RecordDao.insert(row);
        }
    }
}
