/*
 * Turns a click on a push notification into an activity start. dispatchAction picks a route by
 * action type: 0 and 3 open the app's launch activity, 1 opens a page given by the action's intent
 * or action string, 2 opens the action's URL in a browser, and any other type is only logged. The
 * page and browser routes fall back to the launch activity when their target is missing, rejected
 * or not permitted. App starts go through startTargetApp, which tags the intent with message ids
 * and extras, while the browser start adds only the source extra.
 */
package com.huawei.android.pushselfshow.click;

import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ResolveInfo;
import android.net.Uri;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Patterns;

import com.huawei.android.pushagent.utils.ObjectUtils;
import com.huawei.android.pushagent.utils.common.PushLog;
import com.huawei.android.pushselfshow.entity.ExtendedAction;
import com.huawei.android.pushselfshow.entity.SelfShowMessage;
import com.huawei.android.pushselfshow.util.IntentResolver;
import com.huawei.android.pushselfshow.notify.NotificationHelper;

import java.util.ArrayList;
import java.util.List;

public abstract class ClickActionLauncher {
    /**
     * Picks the package to view a URL in from the activities that resolve the intent. The first
     * package that IntentResolver.isBrowserInstalled accepts wins at once. Otherwise the packages
     * seen are searched for com.huawei.browser, then for com.android.browser. A null result, when
     * nothing matches, leaves the caller's intent without a package, so the system resolves it.
     */
    private static String findBrowserPackage(Context context, Intent intent) {
        List<ResolveInfo> browsers = context.getPackageManager().queryIntentActivities(intent, 0);
        if (ObjectUtils.isEmpty(browsers)) {
            PushLog.logFault("no available browser");
            return null;
        }
        String hwBrowserPackage = null;
        String androidPackage = null;
        List<String> browserPackages = new ArrayList<>();
        for (ResolveInfo resolveInfo : browsers) {
            // Entries lacking activity info or a package name are skipped and never become
            // fallbacks.
            if (resolveInfo == null || resolveInfo.activityInfo == null) {
                continue;
            }
            String packageName = resolveInfo.activityInfo.packageName;
            if (TextUtils.isEmpty(packageName)) {
                continue;
            }
            boolean installed = IntentResolver.isBrowserInstalled(context, packageName);
            if (installed) {
                hwBrowserPackage = packageName;
                break;
            }
            browserPackages.add(packageName);
        }
        if (TextUtils.isEmpty(hwBrowserPackage) && browserPackages.contains("com.huawei.browser")) {
            hwBrowserPackage = "com.huawei.browser";
        }
        if (TextUtils.isEmpty(hwBrowserPackage) && browserPackages.contains("com.android.browser")) {
            androidPackage = "com.android.browser";
        }
        if (!TextUtils.isEmpty(hwBrowserPackage)) {
            return hwBrowserPackage;
        } else if (!TextUtils.isEmpty(androidPackage)) {
            return androidPackage;
        }
        return null;
    }

    /**
     * Adds push tracking extras and the action's extra data to the resolved intent, then starts it
     * through IntentResolver.startActivitySafely together with the click intent. A null intent
     * returns without doing anything, and start failures are logged instead of thrown.
     */
    private static void startTargetApp(Context context, Intent intent, SelfShowMessage message, ExtendedAction action,
        Intent clickIntent) {
        try {
            PushLog.logDebug("startApp: appPackageName = " + message.getAppPackageName());
            if (intent == null) {
                return;
            }
            intent.setSelector(null);
            intent.putExtra("_push_msgid", message.getMsgId());
            intent.putExtra("_push_notifyid", message.getNotifyId());
            intent.putExtra("_hw_from", message.getSource());
            intent.putExtra("analyticInfo", message.getAnalyticInfo());
            NotificationHelper.putJsonExtras(intent, action.getExtraData());
            NotificationHelper.putAnalysisExtras(intent, message);
            IntentResolver.startActivitySafely(context, clickIntent, intent);
        } catch (ActivityNotFoundException e) {
            PushLog.logFault("startApp ActivityNotFoundException");
        } catch (Exception e) {
            PushLog.logWarnWithCause("startApp Exception ", e);
        }
    }

    public static void dispatchAction(Context context, SelfShowMessage message, ExtendedAction clickObject,
        Intent intent) {
        // clickObject must be non-null because its type is read first; the click intent is only
        // passed on for its extras and options.
        switch (clickObject.getType()) {
            case 0:
            case 3:
                startAppHomePage(context, message, clickObject, intent);
                break;
            case 1:
                startAppPage(context, message, clickObject, intent);
                break;
            case 2:
                startBrowserPage(context, message, clickObject, intent);
                break;
            default:
                PushLog.logFault("unknown action type " + clickObject.getType());
                break;
        }
    }

    /**
     * Opens the app's launch activity, or logs and stops when none exists or IntentResolver
     * rejects it. The other routes fall back here, so a failure at this point ends the click with
     * no activity started.
     */
    private static void startAppHomePage(Context context, SelfShowMessage message, ExtendedAction action,
        Intent intent) {
        Intent launchIntent = IntentResolver.getLaunchIntent(context, message.getAppPackageName());
        if ((launchIntent == null)
            || !IntentResolver.isLaunchIntentValid(context, message.getAppPackageName(), launchIntent)) {
            PushLog.logFault("startAppHomePage: app home page isn't exist");
            return;
        }
        // setFlags replaces any existing flags. REORDER_TO_FRONT with SINGLE_TOP brings a running
        // instance forward, and NEW_TASK lets a non-activity context start it.
        launchIntent.setFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP | Intent.FLAG_ACTIVITY_NEW_TASK
            | Intent.FLAG_ACTIVITY_REORDER_TO_FRONT);
        startTargetApp(context, launchIntent, message, action, intent);
    }

    /**
     * The intent string wins over the action string when both are set, and intentFlag tells
     * resolveIntent which form it received. With neither string set, a null result or a failed
     * permission check, the home page opens instead.
     */
    private static void startAppPage(Context context, SelfShowMessage message, ExtendedAction action, Intent intent) {
        if (TextUtils.isEmpty(action.getAction()) && TextUtils.isEmpty(action.getIntent())) {
            startAppHomePage(context, message, action, intent);
            return;
        }
        boolean intentFlag = !TextUtils.isEmpty(action.getIntent());
        String uri = intentFlag ? action.getIntent() : action.getAction();
        Intent launchIntent = IntentResolver.resolveIntent(context, uri, intentFlag, message.getAppPackageName());
        String reason;
        if ((launchIntent == null)) {
            reason = "app page isn't exist, start app home page";
        } else if (IntentResolver.hasStartPermission(context, launchIntent)) {
            // A page built from an intent string keeps its own flags and only gains NEW_TASK; a
            // page built from an action string gets the home page flags, replacing its own.
            if (intentFlag) {
                launchIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            } else {
                launchIntent.setFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP | Intent.FLAG_ACTIVITY_NEW_TASK
                    | Intent.FLAG_ACTIVITY_REORDER_TO_FRONT);
            }
            startTargetApp(context, launchIntent, message, action, intent);
            return;
        } else {
            reason = "startApp: has no permission to start app";
        }
        PushLog.logFault(reason);
        startAppHomePage(context, message, action, intent);
    }

    private static void startBrowserPage(Context context, SelfShowMessage message, ExtendedAction action,
        Intent intent) {
        String url = action.getUrl();
        // An empty URL, or one that Patterns.WEB_URL rejects, falls back to the home page;
        // failures after this point are only logged, with no fallback.
        if (TextUtils.isEmpty(url) || !Patterns.WEB_URL.matcher(url).matches()) {
            PushLog.logError("url is null or is incorrect, open the app home page.");
            startAppHomePage(context, message, action, intent);
            return;
        }
        try {
            Intent viewIntent = new Intent("android.intent.action.VIEW");
            viewIntent.setData(Uri.parse(url));
            viewIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_MULTIPLE_TASK);

            String browserPackage = findBrowserPackage(context, viewIntent);
            if (!TextUtils.isEmpty(browserPackage)) {
                viewIntent.setPackage(browserPackage);
            }
            viewIntent.putExtra("_hw_from", message.getSource());
            // The PushOptions bundle from the click intent's extras becomes the start options; a
            // missing key gives null options.
            if (intent != null && intent.getExtras() != null) {
                Bundle option = intent.getExtras().getBundle("PushOptions");
                context.startActivity(viewIntent, option);
            } else {
                context.startActivity(viewIntent);
            }
        } catch (Exception exception) {
            PushLog.logFault("start browser activity failed, exception:" + exception.getClass().getSimpleName());
        }
    }
}
