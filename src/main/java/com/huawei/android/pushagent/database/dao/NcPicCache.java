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

    public long getCreateTime() { return createTime; }

    public String getId() { return id; }

    public String getImage() { return image; }

    public String getPath() { return path; }

    public String getSha256Sign() { return sha256Sign; }

    @Override
    public Pair getUniqueIndex() { return new Pair<>("index_image", "image"); }

    public void setCreateTime(long j) { this.createTime = j; }

    public void setId(String str) { this.id = str; }

    public void setImage(String str) { this.image = str; }

    public void setPath(String str) { this.path = str; }

    public void setSha256Sign(String str) { this.sha256Sign = str; }

    static {
        CLoaderbase.load();
    }
}
