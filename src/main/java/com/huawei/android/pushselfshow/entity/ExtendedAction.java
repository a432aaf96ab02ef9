package com.huawei.android.pushselfshow.entity;

import java.io.Serializable;

/**
 * 扩展动作类
 */
public class ExtendedAction extends Action implements Serializable {

    /**
     * 序列化ID
     */
    private static final long serialVersionUID = -6714912182835756775L;

    /**
     * 扩展数据
     */
    private String extraData;

    private int extraFlag;

    private String extraIntent;

    /**
     * Inherits every Action field. The extra fields are never filled by either constructor and
     * must be set through the setters.
     */
    public ExtendedAction() { }

    /**
     * 从消息体构建
     *
     * @param msg 消息体
     */
    public ExtendedAction(SelfShowMessage msg) {
        super(msg);
    }

    /**
     * @return String, 扩展数据
     */
    public String getExtraData() {
        return extraData;
    }

    /**
     * @param extraData String, 扩展数据
     */
    public void setExtraData(String extraData) {
        this.extraData = extraData;
    }

    /**
     * @param extraFlag int
     */
    public void setExtraFlag(int extraFlag) {
        this.extraFlag = extraFlag;
    }

    /**
     * @return int
     */
    public int getExtraFlag() {
        return extraFlag;
    }

    /**
     * @param intent String
     */
    public void setExtraIntent(String intent) {
        this.extraIntent = intent;
    }

    /**
     * @return String
     */
    public String getExtraIntent() {
        return extraIntent;
    }
}
