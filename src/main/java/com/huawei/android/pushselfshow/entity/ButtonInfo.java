package com.huawei.android.pushselfshow.entity;

import java.io.Serializable;

/**
 * One notification button of a message (psContent.notifyDetail.buttons): its label, action type
 * 0 to 4 (app home, app page, URL, dismiss, share), intent type, intent or URL, and action data.
 */
public class ButtonInfo implements Serializable {
    /**
     * Fixed so serialized copies stay readable while the field set stays the same.
     */
    private static final long serialVersionUID = 1L;

    private final String name;

    private final int actionType;

    private final int intentType;

    private final String intent;

    private final String actionData;

    /**
     * Values are stored as given. The 0 to 4 range of actionType is not checked here.
     */
    public ButtonInfo(String name, int actionType, int intentType, String intent, String actionData) {
        this.name = name;
        this.actionType = actionType;
        this.intentType = intentType;
        this.intent = intent;
        this.actionData = actionData;
    }

    public String getName() {
        return name;
    }

    public int getActionType() {
        return actionType;
    }

    public int getIntentType() {
        return intentType;
    }

    public String getIntent() {
        return intent;
    }

    public String getActionData() {
        return actionData;
    }
}
