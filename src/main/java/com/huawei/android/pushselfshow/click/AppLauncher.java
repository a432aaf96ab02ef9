/*
 * Opens the target app for a clicked notification. launchApp first checks that the message's app
 * package is installed and then calls launchExistApp. launchExistApp builds the target intent from
 * the message's intent URI, else its action name, else the package's launch intent. It then checks
 * start permission, adds click parameters and launches the target together with the stored click
 * intent. Both methods catch and log any Exception, so callers see no failure.
 */
package com.huawei.android.pushselfshow.click;

import android.content.Context;
import android.content.Intent;
import android.text.TextUtils;

import com.huawei.android.pushagent.utils.common.PushLog;
import com.huawei.android.pushselfshow.entity.SelfShowMessage;
import com.huawei.android.pushselfshow.notify.NotificationHelper;
import com.huawei.android.pushselfshow.util.AppResourceUtil;
import com.huawei.android.pushselfshow.util.IntentResolver;

public class AppLauncher extends BaseClickProcessor {

    /**
     * The intent that delivered the click; it is passed unchanged to IntentResolver.launchIntent
     * beside the target intent.
     */
    private Intent intent;

    AppLauncher(Context context, SelfShowMessage msg, Intent intent) {
        super(context, msg);
        this.intent = intent;
    }

    public void launchApp() {
        try {
            PushLog.logDebug("enter launchApp, appPackageName =" + this.message.getAppPackageName());

            // An uninstalled package ends the call silently. launchExistApp, which NotifyLauncher
            // also calls directly, does not repeat this check.
            if (AppResourceUtil.isAppInstalled(this.context, this.message.getAppPackageName())) {
                launchExistApp();
            }
        } catch (Exception e) {
            PushLog.logFault("launchApp error:" + e.toString());
        }
    }

    public void launchExistApp() {
        try {
            PushLog.logDebug("enter launchExistApp cosa, appPackageName =" + this.message.getAppPackageName());
            Intent targetIntent;

            // The intent URI wins over the action name when both are set. The boolean passed to
            // the resolver differs between the two branches.
            if (!TextUtils.isEmpty(message.getIntentUri())) {
                targetIntent = IntentResolver
                        .resolveActivityIntent(context, message.getIntentUri(), true, message.getAppPackageName());
            } else if (!TextUtils.isEmpty(message.getAcn())) {
                targetIntent = IntentResolver
                        .resolveActivityIntent(context, message.getAcn(), false, message.getAppPackageName());
            } else {
                // Neither names a page (an "app" message): the app opens at its launch activity.
                targetIntent = IntentResolver.getLaunchIntent(context, message.getAppPackageName());
            }

            // The resolver gives the intent without a selector, so the check sees the intent that
            // is launched. Click params are added last, so they ride on that intent.
            if (targetIntent != null && IntentResolver.hasStartPermission(context, targetIntent)) {
                targetIntent.setSelector(null);
                NotificationHelper.addClickParams(targetIntent, message);

                IntentResolver.launchIntent(context, this.intent, targetIntent);
            } else {
                PushLog.logNotice("no permission to start activity");
            }
        } catch (Exception ex) {
            PushLog.logWarnWithCause("launch app exception", ex);
        }
    }
}
