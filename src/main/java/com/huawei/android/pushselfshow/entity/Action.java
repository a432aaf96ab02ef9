package com.huawei.android.pushselfshow.entity;

import java.io.Serializable;

import org.json.JSONObject;

/**
 * 动作
 */
public class Action implements Serializable {
    /**
     * 序列化ID
     */
    private static final long serialVersionUID = 6825318931048054922L;

    /**
     * 内容类型.<br>
     */
    private int type;

    /**
     * URL
     */
    private String url;

    /**
     * 自定义动作名.
     */
    private String action;

    /**
     * 拉起Activity时使用的intent.<br>
     */
    private String intent;

    /**
     * Serializable action carried by a message or sub-material. type is 1 for cosa, 2 for url and
     * 3 for anything else.
     */
    public Action() {
    }

    /**
     * 从消息体自定义动作信息
     *
     * @param msg 消息体
     */
    public Action(SelfShowMessage msg) {
        // A null msg leaves every field at its default, so type stays 0, a value that none of the
        // cmd mappings produce.
        if (msg == null) {
            return;
        }
        // 1: cosa, 2: url, 3: 其他
        if ("cosa".equals(msg.getCmd())) {
            this.type = 1;
        } else if ("url".equals(msg.getCmd())) {
            this.type = 2;
        } else {
            this.type = 3;
        }

        this.url = msg.getUrl();
        this.action = msg.getAcn();
        this.intent = msg.getIntentUri();
    }

    /**
     * Unlike the message constructor, this copies type directly from JSON without mapping.
     * optString turns missing keys into "" rather than null, and a null object leaves fields null.
     */
    public Action(JSONObject js) {
        if (js == null) {
            return;
        }
        this.type = js.optInt("type");
        this.url = js.optString("url");
        this.action = js.optString("action");
        this.intent = js.optString("intent");
    }

    /**
     * Get action name
     *
     * @return The action name
     */
    public String getAction() {
        return action;
    }

    /**
     * Get action intent
     *
     * @return The intent
     */
    public String getIntent() {
        return intent;
    }

    /**
     * Get action type
     *
     * @return The action type
     */
    public int getType() {
        return type;
    }

    /**
     * Get Action url
     *
     * @return The url
     */
    public String getUrl() {
        return url;
    }

    /**
     * Set action name
     *
     * @param actionName
     */
    public void setAction(String actionName) {
        this.action = actionName;
    }

    /**
     * Set action intent
     *
     * @param intent
     */
    public void setIntent(String intent) {
        this.intent = intent;
    }

    /**
     * Set action type
     *
     * @param type
     */
    public void setType(int type) {
        this.type = type;
    }

    /**
     * Set action url.
     *
     * @param url
     */
    public void setUrl(String url) {
        this.url = url;

    }

}
