package com.huawei.android.pushagent.database.dao.topcampaign;

import com.huawei.android.pushagent.database.entity.DbEntity;

/**
 * Row entity for a material already shown in a sticky campaign, kept until expirationTime.
 */
public class CampaignHistory extends DbEntity {
    /**
     * Values are only set here; this class has no getters.
     */
    private String campaignId;
    private String materialId;
    private long expirationTime;

    public void setCampaignId(String str) { this.campaignId = str; }

    public void setExpirationTime(long j) { this.expirationTime = j; }

    public void setMaterialId(String str) { this.materialId = str; }
}
