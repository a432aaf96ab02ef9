package com.huawei.android.pushagent.database.dao;

import cn.nllvm.nllvm.CLoaderbase;

import com.huawei.android.pushagent.database.entity.DbEntity;

/**
 * Row entity for cached events. Its accessors are native, so the fields are read and written only
 * through the loaded library.
 */
public class CachedEvents extends DbEntity {
    private String event;
    private String pkgName;
    private String subjectId;
    private long timeStamp;
    private int type;

    public native String getEvent();

    public native String getId();

    public native String getPkgName();

    public native String getSubjectId();

    public native long getTimeStamp();

    public native int getType();

    public native void setEvent(String str);

    public native void setId(String str);

    public native void setPkgName(String str);

    public native void setSubjectId(String str);

    public native void setTimeStamp(long j);

    public native void setType(int i);

    static {
        // Loads the library backing the native accessors before any instance is used.
        CLoaderbase.load();
    }
}
