/*
 * Holds one campaign message row: target package, URLs, business type, display mode, expiry time,
 * message body and ids, with the id field inherited from DbEntity. Most members are plain get and
 * set pairs; reportThirdFlag is the exception, stored as an int but exposed as a boolean.
 */
package com.huawei.android.pushagent.database.dao;

import cn.nllvm.nllvm.CLoaderbase;

import com.huawei.android.pushagent.database.entity.DbEntity;

public class CampaignMsg extends DbEntity {
    private String appPkg;
    private String biUrl;
    private int businessType;
    private String campaignInfo;
    private String chRndId;
    private int displayMode;
    private long expiredTime;
    private String haStorageId;
    private String msgBody;
    private String msgId;
    /**
     * Starts at 1 for a new object; the accessors read and write this flag as a boolean,
     * not an int.
     */
    private int reportThirdFlag = 1;
    private String subjectId;

    public String getAppPkg() { return appPkg; }

    public String getBiUrl() { return biUrl; }

    public int getBusinessType() { return businessType; }

    public String getCampaignInfo() { return campaignInfo; }

    public String getChRndId() { return chRndId; }

    public int getDisplayMode() { return displayMode; }

    public long getExpiredTime() { return expiredTime; }

    public String getHaStorageId() { return haStorageId; }

    /**
     * Reading goes through a native method, while setId below writes the inherited id field
     * directly in Java.
     */
    public native String getId();

    public String getMsgBody() { return msgBody; }

    public String getMsgId() { return msgId; }

    /**
     * Only the value 1 reads as true; 0 and any other stored number, such as 2, read as false, so
     * a fresh object reads true.
     */
    public boolean getReportThirdFlag() { return reportThirdFlag == 1; }

    public String getSubjectId() { return subjectId; }

    public void setAppPkg(String str) { this.appPkg = str; }

    public void setBiUrl(String str) { this.biUrl = str; }

    public void setBusinessType(int i) { this.businessType = i; }

    public void setCampaignInfo(String str) { this.campaignInfo = str; }

    public void setChRndId(String str) { this.chRndId = str; }

    public void setDisplayMode(int i) { this.displayMode = i; }

    public void setExpiredTime(long j) { this.expiredTime = j; }

    public void setHaStorageId(String str) { this.haStorageId = str; }

    public void setId(String str) { this.id = str; }

    public void setMsgBody(String str) { this.msgBody = str; }

    public void setMsgId(String str) { this.msgId = str; }

    /**
     * Writes only 1 or 0, so once set the field holds one of those two values.
     */
    public void setReportThirdFlag(boolean z) { this.reportThirdFlag = z ? 1 : 0; }

    public void setSubjectId(String str) { this.subjectId = str; }

    static {
        CLoaderbase.load();
    }
}
