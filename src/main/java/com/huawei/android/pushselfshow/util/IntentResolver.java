package com.huawei.android.pushselfshow.util;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.net.Uri;
import android.os.Bundle;
import android.text.TextUtils;

import com.huawei.android.pushagent.utils.common.PushLog;
import com.huawei.android.pushselfshow.click.ClickActionLauncher;
import com.huawei.android.pushselfshow.entity.ExtendedAction;
import com.huawei.android.pushselfshow.entity.SelfShowMessage;

/**
 * Builds, checks and starts the activity intents of clicks and buttons.
 */
public abstract class IntentResolver {
    /**
     * isUri: uriOrAction is an intent URI (intent:...#Intent;...;end), else an action name. The
     * intent is kept inside pkg, and a selector the URI carries is dropped, so it is checked and
     * launched as the same intent; null when uriOrAction is empty or malformed, names a component
     * of another package, or no activity takes it.
     */
    public static Intent resolveActivityIntent(Context context, String uriOrAction, boolean isUri, String pkg) {
        if (TextUtils.isEmpty(uriOrAction)) {
            return null;
        }
        try {
            // A malformed URI throws URISyntaxException, which the catch below turns into null.
            Intent intent = isUri ? Intent.parseUri(uriOrAction, Intent.URI_INTENT_SCHEME) : new Intent(uriOrAction);
            // Without the selector, resolution and launch both use this intent's own action, data
            // and package.
            intent.setSelector(null);
            // An explicit component of another package is refused here. A component-less intent is
            // confined to pkg by setPackage below.
            if (intent.getComponent() != null && !TextUtils.equals(intent.getComponent().getPackageName(), pkg)) {
                PushLog.logWarn("intent component is not in package " + pkg);
                return null;
            }
            intent.setPackage(pkg);
            // Null when no activity of pkg takes the intent, so callers can fall back.
            return canResolve(context, intent) ? intent : null;
        } catch (Exception e) {
            PushLog.logWarn("parse intent failed: " + e.getClass().getSimpleName());
            return null;
        }
    }

    public static Intent resolveIntent(Context context, String uriOrAction, boolean isUri, String pkg) { return resolveActivityIntent(context, uriOrAction, isUri, pkg); }

    public static Intent buildIntent(Context context, String uriOrAction, boolean isUri, String pkg) { return resolveActivityIntent(context, uriOrAction, isUri, pkg); }

    public static Intent parseIntent(Context context, String uriOrAction, boolean isUri, String pkg) { return resolveActivityIntent(context, uriOrAction, isUri, pkg); }

    /**
     * The getters below only differ in name from resolveActivityIntent.
     */
    public static Intent getLaunchIntent(Context context, String pkg) {
        if (TextUtils.isEmpty(pkg)) {
            return null;
        }
        // Null when pkg has no launcher activity or is not installed.
        return context.getPackageManager().getLaunchIntentForPackage(pkg);
    }

    public static Intent resolveLaunchIntent(Context context, String pkg) { return getLaunchIntent(context, pkg); }

    private static ActivityInfo resolveActivity(Context context, Intent intent) {
        if (intent == null) {
            return null;
        }
        // Flags 0, unlike isBrowserInstalled, so activities without CATEGORY_DEFAULT also count as
        // a match.
        ResolveInfo info = context.getPackageManager().resolveActivity(intent, 0);
        return info == null ? null : info.activityInfo;
    }

    /**
     * The intent resolves to an activity that the agent may start: exported (or the agent's own)
     * and guarded by no permission the agent lacks.
     */
    public static boolean hasStartPermission(Context context, Intent intent) {
        ActivityInfo activity = resolveActivity(context, intent);
        if (activity == null) {
            return false;
        }
        // A non-exported activity can only be started from its own package, which here means the
        // agent's.
        if (!activity.exported && !context.getPackageName().equals(activity.packageName)) {
            return false;
        }
        return TextUtils.isEmpty(activity.permission)
            || context.checkSelfPermission(activity.permission) == PackageManager.PERMISSION_GRANTED;
    }

    public static boolean hasPermission(Context context, Intent intent) { return hasStartPermission(context, intent); }

    public static boolean canStartActivity(Context context, Intent intent) { return hasStartPermission(context, intent); }

    public static boolean canResolve(Context context, Intent intent) {
        return resolveActivity(context, intent) != null;
    }

    /**
     * The launch intent opens an activity of pkg itself.
     */
    public static boolean hasHomePage(Context context, String pkg, Intent launchIntent) {
        ActivityInfo activity = resolveActivity(context, launchIntent);
        // False when the launch intent resolves to nothing or to another package's activity.
        return activity != null && TextUtils.equals(pkg, activity.packageName);
    }

    public static boolean isLaunchIntentValid(Context context, String pkg, Intent launchIntent) { return hasHomePage(context, pkg, launchIntent); }

    /**
     * Class name of the activity the intent resolves to; null for a null intent or no match.
     */
    public static String resolveActivityName(Context context, Intent intent) {
        ActivityInfo activity = resolveActivity(context, intent);
        return activity == null ? null : activity.name;
    }

    /**
     * Starts target with the click intent's "PushOptions" bundle as start options. Failures are
     * logged, never thrown.
     */
    public static void launchIntent(Context context, Intent clickIntent, Intent target) {
        try {
            // A non-activity context cannot start an activity without NEW_TASK. The flag is added
            // to target itself.
            if (!(context instanceof Activity)) {
                target.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            }
            Bundle options = null;
            if (clickIntent != null && clickIntent.getExtras() != null) {
                // With no "PushOptions" bundle, options stay null and the activity starts with
                // default options.
                options = clickIntent.getExtras().getBundle("PushOptions");
            }
            context.startActivity(target, options);
        } catch (Exception e) {
            PushLog.logWarn("start activity failed: " + e.getClass().getSimpleName());
        }
    }

    public static void startActivitySafely(Context context, Intent clickIntent, Intent target) { launchIntent(context, clickIntent, target); }

    public static void launchClickIntent(Context context, Intent clickIntent, Intent target) { launchIntent(context, clickIntent, target); }

    public static void dispatchAction(Context context, Intent clickIntent, Intent target) { launchIntent(context, clickIntent, target); }

    /**
     * Opens url in a browser the way a url click action does (ClickActionLauncher).
     */
    public static void openUrl(Context context, String url, SelfShowMessage msg, int notifyId, Intent clickIntent) {
        ExtendedAction action = new ExtendedAction();
        // Type 2 is the url type that ClickActionLauncher dispatches to a browser.
        action.setType(2);
        action.setUrl(url);
        ClickActionLauncher.dispatchAction(context, msg, action, clickIntent);
    }

    /**
     * pkg is the browser the user chose as default for web links.
     */
    public static boolean isBrowserInstalled(Context context, String pkg) {
        Intent web = new Intent(Intent.ACTION_VIEW, Uri.parse("http://"));
        // With MATCH_DEFAULT_ONLY and no default chosen, the system's chooser resolves instead, so
        // no browser package matches pkg.
        ResolveInfo info = context.getPackageManager().resolveActivity(web, PackageManager.MATCH_DEFAULT_ONLY);
        return info != null && info.activityInfo != null && TextUtils.equals(pkg, info.activityInfo.packageName);
    }
}
