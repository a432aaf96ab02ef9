package com.huawei.android.pushagent.database.dao.topcampaign;

import com.huawei.android.pushagent.database.entity.DbEntity;

/**
 * Row entity for one material of a sticky campaign; detailInfo holds the material as JSON.
 */
public class CampaignMaterialInfo extends DbEntity {
    private String campaignId;
    private String materialId;
    private long createTime;
    /**
     * detailInfo is stored unchecked, so its JSON is only validated when it is read back.
     */
    private String detailInfo;
    private int weight;

    public String getDetailInfo() { return detailInfo; }

    public void setCampaignId(String str) { this.campaignId = str; }

    public void setCreateTime(long j) { this.createTime = j; }

    public void setDetailInfo(String str) { this.detailInfo = str; }

    public void setMaterialId(String str) { this.materialId = str; }

    public void setWeight(int i) { this.weight = i; }
}
