package com.huawei.android.pushagent.database.dao;

import android.content.Context;
import android.text.TextUtils;

import cn.nllvm.nllvm.CLoaderbase;

import com.huawei.android.pushagent.database.entity.DbEntity;
import com.huawei.android.pushselfshow.entity.SelfShowMessage;
import com.huawei.android.pushselfshow.util.AppResourceUtil;
import com.huawei.secure.android.common.a.b.b;

import java.util.HashMap;
import java.util.Map;

/**
 * Row entity for notifications shown by the agent, built from a SelfShowMessage when a
 * notification is posted.
 */
public class FastNotification extends DbEntity {
    private String analyticInfo;
    private String appId;
    private String appLabel;
    private String appPackageName;
    private String bigPic;
    private int bigPicFailCount;
    private String content;
    private long createTime;
    private String icon;
    private String image;
    private int imageFailCount;
    private String isRead;
    private String msgCategory;
    private String msgExtra;
    private String msgId;
    private int msgType;
    private String notifyIconKey;
    private int notifyId;
    private int picMaxSize;
    private String pkgName;
    private String profileId;
    private String reportInfo;
    private String summary;
    private String title;
    private String verifyPublicKey;

    public String getAnalyticInfo() { return analyticInfo; }

    public String getAppId() { return appId; }

    public String getAppLabel() { return appLabel; }

    public String getAppPackageName() { return appPackageName; }

    public String getBigPic() { return bigPic; }

    public int getBigPicFailCount() { return bigPicFailCount; }

    public String getContent() { return content; }

    public long getCreateTime() { return createTime; }

    public String getIcon() { return icon; }

    public String getId() { return id; }

    public String getImage() { return image; }

    public int getImageFailCount() { return imageFailCount; }

    @Override
    public Map<String, String> getIndexMap() {
        Map<String, String> indexMap = new HashMap<>();
        indexMap.put("index_createTime", "createTime");
        // Column order inside the value matters for a composite index, with notifyId first.
        indexMap.put("index_notifyIdAndPkg", "notifyId,pkgName");
        return indexMap;
    }

    public String getIsReadFlag() { return isRead; }

    public String getMsgCategory() { return msgCategory; }

    public String getMsgExtra() { return msgExtra; }

    public String getMsgId() { return msgId; }

    public int getMsgType() { return msgType; }

    public String getNotifyIconKey() { return notifyIconKey; }

    public int getNotifyId() { return notifyId; }

    public int getPicMaxSize() { return picMaxSize; }

    public String getPkgName() { return pkgName; }

    public String getProfileId() { return profileId; }

    public String getReportInfo() { return reportInfo; }

    public String getSummary() { return summary; }

    public String getTitle() { return title; }

    public String getVerifyPublicKey() { return verifyPublicKey; }

    public void setBigPicFailCount(int i) { this.bigPicFailCount = i; }

    public void setContent(String str) { this.content = str; }

    public void setCreateTime(long j) { this.createTime = j; }

    public void setId(String str) { this.id = str; }

    public void setImageFailCount(int i) { this.imageFailCount = i; }

    /**
     * Writes the same String field that getIsReadFlag reads.
     */
    public void setIsRead(String str) { this.isRead = str; }

    public void setMsgExtra(String str) { this.msgExtra = str; }

    static {
        CLoaderbase.load();
    }

    /**
     * Needed by RecordDao.cursorToList, which creates entities through Class.newInstance before
     * filling them from a cursor.
     */
    public FastNotification() {
    }

    /**
     * Throws NullPointerException if message is null.
     */
    public FastNotification(Context context, int notifyId, SelfShowMessage message) {
        this.title = message.getNotifyTitle();
        this.content = message.getContent();
        this.summary = message.getNotifySummary();
        this.appId = message.getAppId();
        // Every new notification starts with the read flag "0".
        this.isRead = "0";
        this.notifyId = notifyId;
        this.pkgName = message.getDispPkgName();
        this.appPackageName = message.getAppPackageName();
        this.msgId = message.getSelfShowMsgId();
        this.icon = message.getIcon();
        this.image = message.getNotifyIcon();
        this.bigPic = message.getBigPic();
        this.picMaxSize = message.getPicSize();
        this.msgType = message.getStyle();
        // Stores the profile id after passing it through b.a, not the raw value from the message.
        this.profileId = b.a(message.getProfileId());
        // The label is taken from the display package, not from appPackageName.
        this.appLabel = AppResourceUtil.getAppLabel(context, message.getDispPkgName());
        // The big title and big content replace the normal ones only when both are non-empty; if
        // just one is set, both normal values are kept.
        if (!TextUtils.isEmpty(message.getBigTitle()) && !TextUtils.isEmpty(message.getBigContent())) {
            this.title = message.getBigTitle();
            this.content = message.getBigContent();
        }
        this.analyticInfo = message.getAnalyticInfo();
        this.reportInfo = message.getReportInfo();
        this.notifyIconKey = message.getNotifyIconKey();
        this.verifyPublicKey = message.getMediaVerifyPublicKey();
    }
}
