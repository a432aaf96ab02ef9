/*
 * Describes one stored notification. Its second constructor copies a SelfShowMessage field by
 * field, sets the read flag to "0", resolves the app label through the given Context, and swaps in
 * the big title and content when both are present. getIndexMap names the two indexes this entity
 * declares. Many accessors are declared native and have no Java body, so they throw
 * UnsatisfiedLinkError unless a native implementation is bound.
 */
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

    public native String getAnalyticInfo();

    public native String getAppId();

    public native String getAppLabel();

    public String getAppPackageName() { return appPackageName; }

    public native String getBigPic();

    public native int getBigPicFailCount();

    public native String getContent();

    public native long getCreateTime();

    public native String getIcon();

    public native String getId();

    public native String getImage();

    public native int getImageFailCount();

    @Override
    public Map<String, String> getIndexMap() {
        Map<String, String> indexMap = new HashMap<>();
        indexMap.put("index_createTime", "createTime");
        indexMap.put("index_notifyIdAndPkg", "notifyId,pkgName");
        return indexMap;
    }

    public native String getIsReadFlag();

    public native String getMsgCategory();

    public native String getMsgExtra();

    public native String getMsgId();

    public native int getMsgType();

    public native String getNotifyIconKey();

    public native int getNotifyId();

    public native int getPicMaxSize();

    public native String getPkgName();

    public native String getProfileId();

    public native String getReportInfo();

    public native String getSummary();

    public native String getTitle();

    public native String getVerifyPublicKey();

    public native void setBigPicFailCount(int i);

    public native void setContent(String str);

    /**
     * The copying constructor never sets createTime, so it stays 0 until this setter is called.
     */
    public void setCreateTime(long j) { this.createTime = j; }

    public native void setId(String str);

    public native void setImageFailCount(int i);

    public native void setIsRead(String str);

    public native void setMsgExtra(String str);

    static {
        CLoaderbase.load();
    }

    public FastNotification() {
    }

    /**
     * message is dereferenced at once, so a null message throws NullPointerException; the Context
     * is used only to look up the app label of the display package.
     */
    public FastNotification(Context context, int notifyId, SelfShowMessage message) {
        this.title = message.getNotifyTitle();
        this.content = message.getContent();
        this.summary = message.getNotifySummary();
        this.appId = message.getAppId();
        // A new notification always starts with the read flag as the string "0", not as a number.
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
        // The profile id is passed through b.a before it is stored, so the field may differ from
        // message.getProfileId().
        this.profileId = b.a(message.getProfileId());
        this.appLabel = AppResourceUtil.getAppLabel(context, message.getDispPkgName());
        // The big texts win only as a pair: with big title "T" and big content "C", title becomes
        // "T" and content "C", but if either is empty both keep the normal notify title and
        // content set above.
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
