/*
 * Reads the "pkg_name" extra of a broadcast and clears every notification group count kept for
 * that package through NotificationShower.clearAllGroupCount.
 */
package com.huawei.android.pushselfshow.receiver;

import android.content.Context;
import android.content.Intent;
import android.text.TextUtils;

import com.huawei.android.pushagent.utils.common.PushLog;
import com.huawei.android.pushselfshow.notify.NotificationShower;
import com.huawei.secure.android.common.intent.SafeBroadcastReceiver;

public class ClearGroupReceiver extends SafeBroadcastReceiver {
    private void clearGroupNum(Intent intent) {
        String pkgName = intent.getStringExtra("pkg_name");
        PushLog.logWarn("ACTION_CLEAR_GROUP_NUM, pkg " + pkgName);
        // A missing or empty package name leaves all counts untouched and is only logged at trace
        // level.
        if (!TextUtils.isEmpty(pkgName)) {
            NotificationShower.clearAllGroupCount(pkgName);
            return;
        }
        PushLog.logTrace("clean group num, pkgName is null");
    }

    @Override
    public void onReceiveMsg(Context context, Intent intent) {
        // Any exception from reading extras or clearing counts is logged here, so none escapes
        // onReceiveMsg.
        try {
            clearGroupNum(intent);
        } catch (Exception e) {
            PushLog.logNotice(e.toString());
        }
    }
}
