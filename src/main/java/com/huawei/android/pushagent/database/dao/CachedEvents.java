/*
 * Carries one cached event: event text, package name, subject id, timestamp and type, with the id
 * field inherited from DbEntity. Several accessors are declared native and have no Java body;
 * calling one before a native implementation is bound throws UnsatisfiedLinkError.
 */
package com.huawei.android.pushagent.database.dao;

import cn.nllvm.nllvm.CLoaderbase;

import com.huawei.android.pushagent.database.entity.DbEntity;

/**
 * Row entity for cached events.
 */
public class CachedEvents extends DbEntity {
    private String event;
    private String pkgName;
    private String subjectId;
    private long timeStamp;
    private int type;

    public String getEvent() { return event; }

    public String getId() { return id; }

    public native String getPkgName();

    public native String getSubjectId();

    public long getTimeStamp() { return timeStamp; }

    public native int getType();

    public void setEvent(String str) { this.event = str; }

    public native void setId(String str);

    public void setPkgName(String str) { this.pkgName = str; }

    public void setSubjectId(String str) { this.subjectId = str; }

    public void setTimeStamp(long j) { this.timeStamp = j; }

    public void setType(int i) { this.type = i; }

    static {
        CLoaderbase.load();
    }
}
