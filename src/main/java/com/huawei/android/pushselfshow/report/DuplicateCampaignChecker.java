/*
 * Tracks campaign ids so a repeated campaign can be spotted. add() queues an id in memory;
 * contains() looks in that queue first, then in the table for rows not yet expired; save() writes
 * the queue to the table and then deletes rows older than the cutoff. Every method locks the
 * class, so the shared pending list is only used by one thread at a time.
 */
package com.huawei.android.pushselfshow.report;

import com.huawei.android.pushagent.config.ConfigPrefs;
import com.huawei.android.pushagent.database.cache.RecordDao;
import com.huawei.android.pushagent.database.dao.CachedCampaignId;
import com.huawei.android.pushselfshow.fastmessage.helper.FastNotificationDao;

import java.util.ArrayList;
import java.util.List;

/**
 * Campaign ids already seen, kept in the CachedCampaignId table for cached_campaignid_max_day days
 * (push_config, 33 by default). add() collects ids; save() stores them and drops expired ones.
 */
public abstract class DuplicateCampaignChecker {
    private static final String TABLE = "CachedCampaignId";

    private static final List<CachedCampaignId> PENDING = new ArrayList<>();

    private static long expiryTime() {
        // With the default of 33 days, the cutoff is now minus 2,851,200,000 ms. The long literal
        // keeps the product in long, so it cannot overflow int.
        return System.currentTimeMillis() - ConfigPrefs.getInstance().getInt("cached_campaignid_max_day", 33) * 86400000L;
    }

    public static synchronized boolean contains(String campaignId) {
        for (CachedCampaignId pending : PENDING) {
            if (pending.getCampaignId().equals(campaignId)) {
                return true;
            }
        }
        String[] args = new String[]{campaignId, String.valueOf(expiryTime())};
        return RecordDao.count(TABLE, "campaignId = ? and createTime >= ?", args) > 0;
    }

    public static synchronized void add(String campaignId) {
        CachedCampaignId row = new CachedCampaignId();
        row.setCampaignId(campaignId);
        row.setCreateTime(System.currentTimeMillis());
        PENDING.add(row);
    }

    public static synchronized void save() {
        RecordDao.insertAll(PENDING);
        PENDING.clear();
        FastNotificationDao.delete(TABLE, "createTime < ?", new String[]{String.valueOf(expiryTime())});
    }
}
