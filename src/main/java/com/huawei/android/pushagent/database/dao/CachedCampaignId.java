package com.huawei.android.pushagent.database.dao;

import com.huawei.android.pushagent.database.entity.DbEntity;

/**
 * Row entity for a campaign id already seen, used to drop duplicate campaign messages.
 */
public class CachedCampaignId extends DbEntity {
    /**
     * A plain holder with no checks: null ids and any times are kept as given.
     */
    private String campaignId;
    private long createTime;

    public String getCampaignId() { return campaignId; }

    public long getCreateTime() { return createTime; }

    public void setCampaignId(String str) { this.campaignId = str; }

    public void setCreateTime(long j) { this.createTime = j; }
}
