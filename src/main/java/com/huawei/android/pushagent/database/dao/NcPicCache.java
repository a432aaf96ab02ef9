/*
 * Represents one cached picture: the image, a file path, a SHA-256 signature string and a creation
 * time. The image column is declared as the unique index. Some accessors are native and have no
 * Java body.
 */
package com.huawei.android.pushagent.database.dao;

import android.util.Pair;

import cn.nllvm.nllvm.CLoaderbase;

import com.huawei.android.pushagent.database.entity.DbEntity;

public class NcPicCache extends DbEntity {
    private long createTime;
    private String image;
    private String path;
    private String sha256Sign;

    public native long getCreateTime();

    public native String getId();

    public native String getImage();

    public String getPath() { return path; }

    public String getSha256Sign() { return sha256Sign; }

    @Override
    public Pair getUniqueIndex() { return new Pair<>("index_image", "image"); }

    public void setCreateTime(long j) { this.createTime = j; }

    public native void setId(String str);

    public void setImage(String str) { this.image = str; }

    public void setPath(String str) { this.path = str; }

    public void setSha256Sign(String str) { this.sha256Sign = str; }

    static {
        CLoaderbase.load();
    }
}
