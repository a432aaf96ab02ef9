/*
 * Plain holder for one sub-material. StickyMaterial.parseSubMaterials fills it field by field from
 * one element of the "sub" array, and readers get the values back through the getters. The values
 * arrive through optString and optInt, so a missing key leaves "" in a string field and 0 in wt
 * rather than null. The ac field holds a non-null Action when the object is built that way.
 */
package com.huawei.android.pushselfshow.entity;

public class StickySubMaterialInfo {

    /**
     * Read with optString, so it is "" rather than null when the element has no "id" key.
     */
    private String id;

    /**
     * Read with optInt, so it is 0 when the element has no "wt" key.
     */
    private int wt;

    /**
     * 素材标题
     */
    private String tl;

    /**
     * 小图片
     */
    private String img;

    /**
     * body
     */
    private String body;

    /**
     * 摘要
     */
    private String smy;

    /**
     * 背景图片url
     */
    private String bgImage;

    /**
     * 图片url
     */
    private String tpImg;

    /**
     * 动作执行的动作
     */
    private Action ac;

    /**
     * hms动作执行数据
     */
    private String hmsData;

    /**
     * 自定义动作执行数据
     */
    private String data;

    public Action getAc() {
        return ac;
    }

    public String getBgImage() {
        return bgImage;
    }

    public String getBody() {
        return body;
    }

    public String getData() {
        return data;
    }

    public String getHmsData() {
        return hmsData;
    }

    public String getId() {
        return id;
    }

    public String getImg() {
        return img;
    }

    public String getSmy() {
        return smy;
    }

    public String getTl() {
        return tl;
    }

    public String getTpImg() {
        return tpImg;
    }

    public int getWt() {
        return wt;
    }

    public void setAc(Action ac) {
        this.ac = ac;
    }

    public void setBgImage(String bgImage) {
        this.bgImage = bgImage;
    }

    public void setBody(String body) {
        this.body = body;
    }

    public void setData(String data) {
        this.data = data;
    }

    public void setHmsData(String hmsData) {
        this.hmsData = hmsData;
    }

    public void setId(String id) {
        this.id = id;
    }

    public void setImg(String img) {
        this.img = img;
    }

    public void setSmy(String smy) {
        this.smy = smy;
    }

    public void setTl(String tl) {
        this.tl = tl;
    }

    public void setTpImg(String tpImg) {
        this.tpImg = tpImg;
    }

    public void setWt(int wt) {
        this.wt = wt;
    }
}
