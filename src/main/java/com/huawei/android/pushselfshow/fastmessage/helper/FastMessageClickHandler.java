package com.huawei.android.pushselfshow.fastmessage.helper;

import android.content.Context;
import android.content.Intent;

import com.huawei.android.pushagent.config.BiReportPrefs;
import com.huawei.android.pushagent.database.dao.FastNotification;
import com.huawei.android.pushagent.utils.common.PushLog;
import com.huawei.android.pushselfshow.util.BadgeHelper;
import com.huawei.android.pushselfshow.util.IntentResolver;

import org.json.JSONException;
import org.json.JSONObject;

import java.util.List;

/**
 * Clicks on fast messages, the shown messages kept as FastNotification rows.
 */
public abstract class FastMessageClickHandler {
    /**
     * The server turns fast messages on with display_fast_msg_flag 1 in its report settings.
     */
    public static boolean canHandleFastMessage(Context context) {
        return BiReportPrefs.getInstance().getInt("display_fast_msg_flag", 0) == 1;
    }

    /**
     * "start_type" of the push_data JSON, -1 when it is missing or the JSON is malformed.
     */
    public static int getStartType(String pushData) {
        try {
            // optInt also yields -1 when the key is present but not a number.
            return new JSONObject(pushData).optInt("start_type", -1);
        } catch (JSONException e) {
            PushLog.logWarn("push_data is not json");
            return -1;
        }
    }

    /**
     * A click on a fast message: push_data names the row by "pkgName" and "notifyId" (the key the
     * rows are indexed and removed by). The app opens at its launch activity, and the row and its
     * notification are removed, as after a notification click.
     */
    public static void handleClickPlayNotification(Context context, String pushData) {
        JSONObject data;
        try {
            data = new JSONObject(pushData);
        } catch (JSONException e) {
            PushLog.logWarn("push_data is not json");
            return;
        }
        // A missing pkgName becomes an empty string, which matches no row.
        String pkgName = data.optString("pkgName");
        // A missing notifyId of -1 normally matches no row, so nothing is launched or deleted.
        int notifyId = data.optInt("notifyId", -1);
        // The order must follow the placeholders: notifyId first, then pkgName.
        String[] key = new String[]{String.valueOf(notifyId), pkgName};
        // Limit "1": only the first matching row is used.
        List<FastNotification> rows = FastNotificationDao.query(FastNotification.class, "notifyId = ? and pkgName = ?", key, null, "1");
        if (rows.isEmpty()) {
            PushLog.logInfo("no fast message for notifyId " + notifyId);
            return;
        }
        Intent launch = IntentResolver.getLaunchIntent(context, rows.get(0).getAppPackageName());
        if (launch != null) {
            IntentResolver.launchIntent(context, null, launch);
        }
        // Runs even when no launch intent was found, so the row is removed either way.
        FastNotificationDao.delete("FastNotification", "notifyId = ? and pkgName = ?", key);
        BadgeHelper.updateBadge(context, pkgName, notifyId);
    }
}
