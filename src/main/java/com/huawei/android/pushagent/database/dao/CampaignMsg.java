package com.huawei.android.pushagent.database.dao;

import cn.nllvm.nllvm.CLoaderbase;

import com.huawei.android.pushagent.database.entity.DbEntity;

/**
 * Row entity for campaign messages.
 */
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
     * Starts at 1 for a new object; the native accessors read and write this flag as a boolean,
     * not an int.
     */
    private int reportThirdFlag = 1;
    private String subjectId;

    public native String getAppPkg();

    public native String getBiUrl();

    public native int getBusinessType();

    public native String getCampaignInfo();

    public native String getChRndId();

    public native int getDisplayMode();

    public native long getExpiredTime();

    public native String getHaStorageId();

    public native String getId();

    public native String getMsgBody();

    public native String getMsgId();

    /**
     * Returns boolean although the backing field is an int.
     */
    public native boolean getReportThirdFlag();

    public native String getSubjectId();

    public native void setAppPkg(String str);

    public native void setBiUrl(String str);

    public native void setBusinessType(int i);

    public native void setCampaignInfo(String str);

    public native void setChRndId(String str);

    public native void setDisplayMode(int i);

    public native void setExpiredTime(long j);

    public native void setHaStorageId(String str);

    public native void setId(String str);

    public native void setMsgBody(String str);

    public native void setMsgId(String str);

    public native void setReportThirdFlag(boolean z);

    public native void setSubjectId(String str);

    static {
        // Loads the library backing the native accessors before any instance is used.
        CLoaderbase.load();
    }
}
