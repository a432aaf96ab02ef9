package com.huawei.android.pushagent.database.dao;

import android.util.Pair;

import cn.nllvm.nllvm.CLoaderbase;

import com.huawei.android.pushagent.database.entity.DbEntity;

/**
 * Row entity for cached notification pictures, with the stored path and a SHA-256 value kept
 * together with the image.
 */
public class NcPicCache extends DbEntity {
    private long createTime;
    private String image;
    private String path;
    private String sha256Sign;

    public native long getCreateTime();

    public native String getId();

    public native String getImage();

    public native String getPath();

    public native String getSha256Sign();

    @Override
    public native Pair getUniqueIndex();

    public native void setCreateTime(long j);

    public native void setId(String str);

    public native void setImage(String str);

    public native void setPath(String str);

    public native void setSha256Sign(String str);

    static {
        // Loads the library backing the native accessors before any instance is used.
        CLoaderbase.load();
    }
}
