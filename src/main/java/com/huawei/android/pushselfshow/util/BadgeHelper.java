package com.huawei.android.pushselfshow.util;

import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.content.Context;
import android.text.TextUtils;

import com.huawei.android.pushagent.utils.common.PushLog;

import org.json.JSONObject;

/**
 * Badges, cancelling the agent's notifications and the notification channels it reads.
 */
public abstract class BadgeHelper {
    /**
     * An int from a JSON number or a numeric string; 0 when the value is missing or not a number.
     */
    public static int parseIntValue(JSONObject json, String key) {
        // A null json or a missing key leaves value null. String.valueOf then gives "null", which
        // fails to parse and yields 0.
        Object value = json == null ? null : json.opt(key);
        if (value instanceof Number) {
            // Non-integer numbers are truncated, e.g. 3.9 gives 3.
            return ((Number) value).intValue();
        }
        try {
            // Surrounding spaces are allowed (" 12 " gives 12), but "12.5" gives 0.
            return Integer.parseInt(String.valueOf(value).trim());
        } catch (NumberFormatException e) {
            PushLog.logInfo("not an int value: " + key);
            return 0;
        }
    }

    /**
     * Cancels notification notifyId that the agent posted for pkg. The app's badge follows its
     * active notifications, so the cancel also updates it.
     */
    public static void updateBadge(Context context, String pkg, int notifyId) {
        NotificationManager nm = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
        // Without the notification service, nothing is cancelled.
        if (nm == null) {
            return;
        }
        PushLog.logInfo("cancel notification " + notifyId + " of " + pkg);
        // Cancels by id with a null tag only. pkg is used just for the log line, and a
        // notification posted with a tag is not matched.
        nm.cancel(notifyId);
    }

    public static void updateBadgeCount(Context context, String pkg, int notifyId) { updateBadge(context, pkg, notifyId); }

    public static void cancelNotification(Context context, String pkg, int notifyId) { updateBadge(context, pkg, notifyId); }

    // The "number" is a notification id: cleanRepeatSticky removes a repeated sticky notification with it
    public static void setBadgeNumber(Context context, String pkg, int number) { updateBadge(context, pkg, number); }

    /**
     * Channel channelId of pkg as the agent sees it: channels made for another package are named
     * "##pkg~~id##" (as NotificationChannelHelper.deleteChannel names them); otherwise the agent's own
     * channel of that id. null when there is none or the id is empty.
     */
    public static NotificationChannel getChannel(NotificationManager nm, String pkg, String channelId) {
        if (TextUtils.isEmpty(channelId)) {
            return null;
        }
        // The per-package name is tried first, so a channel made for pkg wins over the agent's own
        // channel with the same id.
        NotificationChannel channel = nm.getNotificationChannel("##" + pkg + "~~" + channelId + "##");
        return channel != null ? channel : nm.getNotificationChannel(channelId);
    }

    public static NotificationChannel getNotificationChannel(NotificationManager nm, String pkg, String channelId) { return getChannel(nm, pkg, channelId); }

    /**
     * Heads-up and lock-screen switches per channel are a system-manager feature of the vendor OS;
     * stock Android has none.
     */
    public static boolean isSwitchSupported() {
        return false;
    }

    /**
     * No vibration for the low levels 2 and 4, the same levels that get no lights.
     */
    public static boolean isVibrateEnabled(int priority) {
        // Levels 2 and 4 give false; any other value, 0 and negatives included, gives true.
        return priority != 2 && priority != 4;
    }

    /**
     * Notes that a notification uses custom views; nothing else in the agent keeps or reads it.
     */
    public static void recordCustomView(Context context, String pkg, int notifyId) {
        PushLog.logDebug("custom view notification " + notifyId + " of " + pkg);
    }
}
