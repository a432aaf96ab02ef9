/*
 * Maps the integer style codes 0 to 3 to notification styles, each with a fixed description.
 */
package com.huawei.android.pushselfshow.style;

public enum NotificationStyle {
    /**
     * normal style
     */
    STYLE_DEFAULT(0, "normal style"),
    /**
     * big text style
     */
    STYLE_BIGTEXT(1, "big text style"),
    /**
     * big picture style
     */
    STYLE_BIGPICTURE(2, "big picture style"),
    /**
     * inbox style
     */
    STYLE_INBOX(3, "inbox style");
    private int value;
    private String description;

    NotificationStyle(int newValue, String description) {
        value = newValue;
        this.description = description;
    }

    /**
     * Scans the values in order; an unmatched code falls back to STYLE_DEFAULT. So fromValue(2)
     * gives STYLE_BIGPICTURE and fromValue(9) gives STYLE_DEFAULT.
     */
    public static NotificationStyle fromValue(int style) {
        NotificationStyle[] nsl = NotificationStyle.values();
        for (NotificationStyle ns : nsl) {
            if (ns.value == style) {
                return ns;
            }
        }
        return STYLE_DEFAULT;
    }

    public int getValue() {
        return value;
    }
}
