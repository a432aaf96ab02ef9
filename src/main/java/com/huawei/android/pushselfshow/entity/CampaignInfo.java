/*
 * Holds the description of one sticky campaign read from a JSON object: ids, types, colors, icon
 * and material addresses, display options, custom data and an optional advanced style object. The
 * JSON constructor fills every field except materialInfo, which is attached later with
 * setMaterialInfo. The setters let other code build or adjust an instance by hand. The background
 * and top images are not stored at parse time; they are read from the advanced style each time
 * their getters are called.
 */
package com.huawei.android.pushselfshow.entity;

import java.util.Objects;

import org.json.JSONObject;

public class CampaignInfo {

    /**
     * 活动id
     */
    private String campaignId;

    /**
     * 活动类型
     */
    private int campaignType;

    /**
     * 消息类型
     */
    private int msgType;
    /**
     * 图标url
     */
    private String iconUrl;
    /**
     * 标题颜色.
     */
    private String titleColor;
    /**
     * body颜色
     */
    private String bodyColor;
    /**
     * 时间颜色
     */
    private String timeColor;

    /**
     * 获取素材数据的间隔
     */
    private int pullCampaignInterval;
    /**
     * 素材地址
     */
    private String campaignMaterialUrl;

    /**
     * 获取素材数据校验
     */
    private String checkId;

    /**
     * 显示模式
     */
    private int acDisplayMode;

    /**
     * Raw advanced style object; it is null when the key is absent or not an object. getBgImage
     * and getTpImg read from it.
     */
    private JSONObject advanceStyle;

    /**
     * 自定义数据
     */
    private String data;
    /**
    * 是否展示关闭icon。
    */
    private boolean displayCloseIcon;

    /**
     * 素材头信息
     */
    private StickyMaterial materialInfo;
    /**
     * Defaults to 1024 when the JSON has no picSize value.
     */
    private int picSize;
    /**
     * control: 控制信息
     */
    private int control;
    /**
     * bgImage and tpImg are written only by their getters. They hold null until the getter runs,
     * and they keep the last value read if advanceStyle is later set to null.
     */
    private String bgImage;
    private String tpImg;

    public CampaignInfo() {

    }

    /**
     * A null JSON object throws NullPointerException at once. Missing keys give "" for strings, 0
     * for ints and false for the close-icon flag; control defaults to 0 and picSize to 1024. For
     * example, {"campaignId":"c1"} yields picSize 1024, control 0 and empty color strings.
     */
    public CampaignInfo(JSONObject json) {
        Objects.requireNonNull(json);
        this.campaignId = json.optString("campaignId");
        this.campaignType = json.optInt("campaignType");
        this.msgType = json.optInt("msgType");
        this.control = json.optInt("control", 0);
        this.iconUrl = json.optString("iconUrl");
        this.picSize = json.optInt("picSize", 1024);
        this.titleColor = json.optString("titleColor");
        this.bodyColor = json.optString("bodyColor");
        this.timeColor = json.optString("timeColor");
        this.pullCampaignInterval = json.optInt("pullCampaignInterval");
        this.campaignMaterialUrl = json.optString("campaignMaterialUrl");
        this.checkId = json.optString("checkId");
        this.acDisplayMode = json.optInt("acDisplayMode");
        this.advanceStyle = json.optJSONObject("advanceStyle");
        this.data = json.optString("data");
        // The flag is read from the key "isDisplayCloseIcon", not "displayCloseIcon".
        this.displayCloseIcon = json.optBoolean("isDisplayCloseIcon");
    }

    public String getCampaignId() {
        return campaignId;
    }

    public void setAdvanceStyle(JSONObject advanceStyle) {
        this.advanceStyle = advanceStyle;
    }

    public void setCampaignId(String campaignId) {
        this.campaignId = campaignId;
    }

    public void setDisplayCloseIcon(boolean isDisplayCloseIcon) {
        this.displayCloseIcon = isDisplayCloseIcon;
    }

    public void setMaterialInfo(StickyMaterial materialInfo) {
        this.materialInfo = materialInfo;
    }

    public void setCampaignType(int campaignType) {
        this.campaignType = campaignType;
    }

    public int getCampaignType() {
        return campaignType;
    }

    public void setIconUrl(String iconUrl) {
        this.iconUrl = iconUrl;
    }

    public void setMsgType(int msgType) {
        this.msgType = msgType;
    }

    public String getIconUrl() {
        return iconUrl;
    }

    public void setTitleColor(String titleColor) {
        this.titleColor = titleColor;
    }

    public void setPicSize(int picSize) {
        this.picSize = picSize;
    }

    public String getTitleColor() {
        return titleColor;
    }

    public void setBodyColor(String bodyColor) {
        this.bodyColor = bodyColor;
    }

    public String getBodyColor() {
        return bodyColor;
    }

    public void setTimeColor(String timeColor) {
        this.timeColor = timeColor;
    }

    public int getPicSize() {
        return picSize;
    }

    public void setData(String data) {
        this.data = data;
    }

    /**
     * Re-reads bgImage from advanceStyle on each call and returns "" when the style lacks the key.
     * With no style, it returns whatever was cached last, initially null.
     */
    public String getBgImage() {
        if (null != this.advanceStyle) {
            this.bgImage = this.advanceStyle.optString("bgImage");
        }

        return bgImage;
    }

    public int getAcDisplayMode() {
        return acDisplayMode;
    }

    public StickyMaterial getMaterialInfo() {
        return materialInfo;
    }

    public String getData() {
        return data;
    }

    /**
     * Same scheme as getBgImage, for the "tpImg" key.
     */
    public String getTpImg() {
        if (null != advanceStyle) {
            tpImg = advanceStyle.optString("tpImg");
        }
        return tpImg;
    }

    public boolean isDisplayCloseIcon() {
        return displayCloseIcon;
    }

}
