/*
 * On any broadcast, queues a LanguageRefreshTask that calls refreshNotificationChannels on the
 * task executor, without reading the intent. That method walks the package names recorded in the
 * "push_notify_channel" preferences. It drops packages that are no longer installed, and for
 * installed ones it re-applies each existing notification channel through refreshChannel.
 */
package com.huawei.android.pushselfshow.receiver;

import android.content.Context;
import android.content.Intent;
import android.os.Build;

import com.huawei.android.common.core.task.TaskExecutor;
import com.huawei.android.pushagent.utils.common.PushLog;
import com.huawei.android.pushagent.utils.common.SharedPrefs;
import com.huawei.android.pushselfshow.notify.NotificationChannelHelper;
import com.huawei.android.pushselfshow.util.AppResourceUtil;
import com.huawei.secure.android.common.intent.SafeBroadcastReceiver;

import java.util.Iterator;
import java.util.Map;

public class LanguageReceiver extends SafeBroadcastReceiver {
    final void refreshNotificationChannels(Context context) {
        PushLog.logWarn("enter refreshNotificationChannel");
        // Notification channels exist only from API 26, so older devices skip all of this work and
        // the stored package list is not pruned.
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.O) {
            PushLog.logWarn("SDK_INT less than 26, need not refreshNotificationChannel");
        } else {
            PushLog.logWarn("refreshNotificationChannel thread run ");
            SharedPrefs settings = new SharedPrefs(context, "push_notify_channel");
            Map map = settings.getAll();
            // Keys of "push_notify_channel" are package names. Installed packages get their
            // channels refreshed, and uninstalled ones are removed from it.
            if (null != map && map.size() > 0) {
                Iterator iterator = map.keySet().iterator();

                while (iterator.hasNext()) {
                    String pkgName = (String) iterator.next();
                    if (AppResourceUtil.isAppInstalled(context, pkgName)) {
                        refreshChannel(context, pkgName);
                    } else {
                        // The package is dropped from the store, so it is not checked again on
                        // later refreshes.
                        settings.remove(pkgName);
                    }
                }

            }
        }
    }

    /**
     * Types 0 to 3 use ids from buildChannelId, while type 4 uses a fixed id. Each channel is
     * updated only if it already exists, so none are created here.
     */
    private void refreshChannel(Context context, String pkgName) {
        // Ids are built up front for types 0 to 3. Each id is passed to channelExists and, when
        // the channel exists, back to createChannelForPackage with the same type.
        String common = NotificationChannelHelper.buildChannelId(context, pkgName, 0);
        String sticky = NotificationChannelHelper.buildChannelId(context, pkgName, 1);
        String campaign = NotificationChannelHelper.buildChannelId(context, pkgName, 2);
        String low = NotificationChannelHelper.buildChannelId(context, pkgName, 3);
        if (NotificationChannelHelper.channelExists(context, pkgName, common)) {
            NotificationChannelHelper.createChannelForPackage(context, pkgName, 0, common);
        }

        if (NotificationChannelHelper.channelExists(context, pkgName, sticky)) {
            NotificationChannelHelper.createChannelForPackage(context, pkgName, 1, sticky);
        }

        if (NotificationChannelHelper.channelExists(context, pkgName, campaign)) {
            NotificationChannelHelper.createChannelForPackage(context, pkgName, 2, campaign);
        }

        if (NotificationChannelHelper.channelExists(context, pkgName, low)) {
            NotificationChannelHelper.createChannelForPackage(context, pkgName, 3, low);
        }

        String lowest = "com.huawei.android.pushagent.sticky.low2";
        if (NotificationChannelHelper.channelExists(context, pkgName, lowest)) {
            NotificationChannelHelper.createChannelForPackage(context, pkgName, 4, lowest);
        }

    }

    @Override
    public void onReceiveMsg(Context context, Intent intent) {
        // The refresh runs on the task executor, so onReceiveMsg returns at once.
        TaskExecutor.runTask(new LanguageRefreshTask(this, context));
    }
}
