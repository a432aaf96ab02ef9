/*
 * A plain mutable holder for one stored time-unit row; every field has a getter and a setter
 * except createTime and isDisplayed, which only have setters.
 */
package com.huawei.android.pushagent.database.dao.topcampaign;

import com.huawei.android.pushagent.database.entity.DbEntity;

/**
 * Row entity for a sticky campaign time unit: when it shows, its campaign and base info, and its
 * material pull state.
 */
public class CampaignTaskInfo extends DbEntity {
    /**
     * The same campaignId field the material and history rows carry.
     */
    private String campaignId;
    private String timeUnitId;
    /**
     * startTime and endTime bound when the unit shows; this class checks no order between them.
     */
    private long startTime;
    private long endTime;
    private long createTime;
    /**
     * campaignInfo and baseInfo are kept as raw strings; callers parse them.
     */
    private String campaignInfo;
    private String baseInfo;
    /**
     * lastPullTime and availablePullCount hold the material pull state; nothing here changes the
     * count or limits it.
     */
    private long lastPullTime;
    private int availablePullCount;
    /**
     * Kept as an int, not a boolean, with no getter in this class.
     */
    private int isDisplayed;
    private int notifyId;

    public int getAvailablePullCount() { return availablePullCount; }

    public String getBaseInfo() { return baseInfo; }

    public String getCampaignId() { return campaignId; }

    public String getCampaignInfo() { return campaignInfo; }

    public long getEndTime() { return endTime; }

    public long getLastPullTime() { return lastPullTime; }

    public int getNotifyId() { return notifyId; }

    public long getStartTime() { return startTime; }

    public String getTimeUnitId() { return timeUnitId; }

    public void setAvailablePullCount(int i) { this.availablePullCount = i; }

    public void setBaseInfo(String str) { this.baseInfo = str; }

    public void setCampaignId(String str) { this.campaignId = str; }

    public void setCampaignInfo(String str) { this.campaignInfo = str; }

    public void setCreateTime(long j) { this.createTime = j; }

    public void setEndTime(long j) { this.endTime = j; }

    public void setIsDisplayed(int i) { this.isDisplayed = i; }

    public void setLastPullTime(long j) { this.lastPullTime = j; }

    public void setNotifyId(int i) { this.notifyId = i; }

    public void setStartTime(long j) { this.startTime = j; }

    public void setTimeUnitId(String str) { this.timeUnitId = str; }
}
