package com.huawei.android.pushselfshow.util;

import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.content.pm.ProviderInfo;
import android.net.Uri;
import android.os.Build;
import android.text.TextUtils;

import com.huawei.android.pushagent.utils.common.PushLog;
import com.huawei.android.pushagent.utils.report.LiveReporter;
import com.huawei.android.pushselfshow.entity.SelfShowMessage;

import org.json.JSONException;
import org.json.JSONObject;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * App-level helpers of the agent: result reports, replies to the push service, PendingIntent flags,
 * facts about installed apps and small text helpers.
 */
public abstract class AppResourceUtil {
    /**
     * The agent's reply interface: every result handed back to the push service is one broadcast with
     * this action, its kind in the int extra EXTRA_REPLY_TYPE (1 campaign cache state, 2 check-launch
     * and sticky events, 3 form results, 4 app config, 5 signed request).
     */
    public static final String ACTION_AGENT_REPLY = "com.huawei.android.push.intent.AGENT_REPLY";

    /**
     * Int extra of every reply broadcast; its values are the kinds listed on ACTION_AGENT_REPLY.
     */
    public static final String EXTRA_REPLY_TYPE = "reply_type";

    // %[index$][flags][width][.precision]conversion, as java.util.Formatter reads it
    private static final Pattern FORMAT_SPECIFIER = Pattern.compile("%(?:(\\d+)\\$)?([-#+ 0,(<]*)\\d*(?:\\.\\d+)?[tT]?([a-zA-Z%])");

    /**
     * The number of arguments a format text needs: the highest explicit index ("%2$s") or the count
     * of plain placeholders, whichever is larger. "%%", "%n" and "%<s" need none.
     */
    public static int countFormatArgs(String text) {
        // Null or empty text needs no arguments.
        if (TextUtils.isEmpty(text)) {
            return 0;
        }
        int sequential = 0;
        int highest = 0;
        Matcher matcher = FORMAT_SPECIFIER.matcher(text);
        while (matcher.find()) {
            String conversion = matcher.group(3);
            // "%%" and "%n" take no argument. A "<" in the flags group reuses the previous
            // argument, so "%<s" adds none either.
            if ("%".equals(conversion) || "n".equals(conversion) || matcher.group(2).contains("<")) {
                continue;
            }
            if (matcher.group(1) != null) {
                // An explicit index sets a lower bound on its own. "%3$s" alone needs three
                // arguments, though it is a single placeholder.
                highest = Math.max(highest, Integer.parseInt(matcher.group(1)));
            } else {
                sequential++;
            }
        }
        // Explicit and plain placeholders are counted apart, because an explicit index does not
        // advance the plain ones. For example, "%s of %s, %2$s" gives sequential 2 and highest 2,
        // so it needs 2. "%1$s %s %s %s" gives highest 1 and sequential 3, so it needs 3.
        return Math.max(highest, sequential);
    }

    /**
     * Reports the result of an event on a message through LiveReporter; intent is the event's
     * intent, or null for results that have none.
     */
    public static void reportEventResult(Context context, String eventId, Intent intent, SelfShowMessage msg, int notifyId) {
        LiveReporter.getInstance().report(context, eventId, intent, msg, notifyId);
    }

    /**
     * The report aliases below all end in reportEventResult. Those without an intent parameter
     * pass null for it.
     */
    public static void sendResult(Context context, String eventId, Intent intent, SelfShowMessage msg, int notifyId) { reportEventResult(context, eventId, intent, msg, notifyId); }

    public static void report(Context context, String eventId, SelfShowMessage msg, int notifyId) { reportEventResult(context, eventId, null, msg, notifyId); }

    public static void reportMsgResult(Context context, String eventId, SelfShowMessage msg, int notifyId) { report(context, eventId, msg, notifyId); }

    public static void reportEvent(Context context, String eventId, SelfShowMessage msg, int notifyId) { report(context, eventId, msg, notifyId); }

    public static void reportBiEvent(Context context, String eventId, SelfShowMessage msg, int notifyId) { report(context, eventId, msg, notifyId); }

    public static void reportNotifyStatus(Context context, String eventId, SelfShowMessage msg, int notifyId) { report(context, eventId, msg, notifyId); }

    /**
     * Hands a result to the push service: the intent gets the reply action and the type, and goes out
     * as one broadcast. No target is named, so the push service receives it through its own receiver.
     */
    public static void sendToService(Context context, Intent intent, int type) {
        // The caller's intent is changed in place, so any action it had is replaced by the reply
        // action.
        intent.setAction(ACTION_AGENT_REPLY);
        intent.putExtra(EXTRA_REPLY_TYPE, type);
        PushLog.logInfo("send reply to push service, type " + type);
        context.sendBroadcast(intent);
    }

    /**
     * The send aliases below only differ in name; all go through sendToService.
     */
    public static void sendBroadcast(Context context, Intent intent, int type) { sendToService(context, intent, type); }

    public static void sendIntentBroadcast(Context context, Intent intent, int type) { sendToService(context, intent, type); }

    public static void sendIntent(Context context, Intent intent, int type) { sendToService(context, intent, type); }

    public static void sendAppConfig(Context context, Intent intent, int type) { sendToService(context, intent, type); }

    /**
     * Called before network, TLS and image work. Nothing has to be prepared here: the HTTP client is
     * built on first use from the platform's TLS defaults and the application context.
     */
    public static void init(Context context) {
    }

    public static void prepare(Context context) { init(context); }

    public static void refresh(Context context) { init(context); }

    public static void cacheResources(Context context) { init(context); }

    /**
     * Flags of the PendingIntents the agent creates: an existing one is updated with the new extras,
     * and none can be altered by the receiving side.
     */
    public static int getPendingIntentFlags() {
        // FLAG_IMMUTABLE is needed because apps targeting Android 12 or later must state
        // mutability. With FLAG_UPDATE_CURRENT, a second PendingIntent with the same request code
        // and intent replaces the extras of the first.
        return PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE;
    }

    public static int getActionFlags() { return getPendingIntentFlags(); }

    public static int getClickFlags() { return getPendingIntentFlags(); }

    public static int getDeleteFlags() { return getPendingIntentFlags(); }

    /**
     * The control bits (bit 2 direct open, bit 3 direct-launch actions, bit 5 no second badge call).
     * Nothing in the agent or in what the push service sends sets them, so none is set.
     */
    public static int getControlFlags(Context context) {
        // Always 0, so every control-bit test in callers is false.
        return 0;
    }

    public static boolean isAppInstalled(Context context, String pkg) {
        if (context == null || TextUtils.isEmpty(pkg)) {
            return false;
        }
        try {
            // Flags 0: only whether the package exists matters, not its details.
            context.getPackageManager().getPackageInfo(pkg, 0);
            return true;
        } catch (PackageManager.NameNotFoundException e) {
            // Only NameNotFoundException is caught here; any other exception reaches the caller.
            PushLog.logInfo("package not installed: " + pkg);
            return false;
        }
    }

    public static boolean isAppAvailable(Context context, String pkg) { return isAppInstalled(context, pkg); }

    /**
     * The application label of pkg, or "" when the package is not installed.
     */
    public static String getAppName(Context context, String pkg) {
        // Any exception, including one from a null context, ends in "" rather than propagating.
        try {
            PackageManager pm = context.getPackageManager();
            return pm.getApplicationLabel(pm.getApplicationInfo(pkg, 0)).toString();
        } catch (Exception e) {
            PushLog.logInfo("get app name failed, package not found: " + pkg);
            return "";
        }
    }

    public static String getAppLabel(Context context, String pkg) { return getAppName(context, pkg); }

    /**
     * Apps targeting Android 12 or later get no fully custom notification views (the system applies
     * its template), so they are shown with the decorated custom style.
     */
    public static boolean isCustomStyleApp(Context context, String pkg) {
        try {
            // Both the device and the target app must be at Android 12 or later. A missing package
            // gives false.
            return Build.VERSION.SDK_INT >= Build.VERSION_CODES.S
                && context.getPackageManager().getApplicationInfo(pkg, 0).targetSdkVersion >= Build.VERSION_CODES.S;
        } catch (Exception e) {
            return false;
        }
    }

    /**
     * True when the provider behind uri exists and belongs to a system app, so settings are only
     * handed to the system's own provider.
     */
    public static boolean isProviderValid(Uri uri, Context context) {
        if (uri == null || context == null) {
            return false;
        }
        ProviderInfo info = context.getPackageManager().resolveContentProvider(uri.getAuthority(), 0);
        // A provider that resolves but belongs to a non-system app still gives false.
        return info != null && info.applicationInfo != null && (info.applicationInfo.flags & ApplicationInfo.FLAG_SYSTEM) != 0;
    }

    /**
     * The device value a form rule's "sd" entry is matched against: the screen density in dpi.
     */
    public static String getSdValue(Context context) {
        // A whole-number dpi as text, e.g. "480" on an xxhdpi screen.
        return String.valueOf(context.getResources().getDisplayMetrics().densityDpi);
    }

    public static String intentToString(Intent intent) {
        // Gives the text "null" for logging instead of throwing.
        return intent == null ? "null" : intent.toString();
    }

    public static Intent buildDialIntent(String tel) {
        Intent intent = new Intent(Intent.ACTION_DIAL, Uri.parse("tel:" + tel));
        // NEW_TASK lets the dial screen start from a non-activity context.
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        return intent;
    }

    /**
     * The action data of a dial action is the number already taken from the data JSON.
     */
    public static Intent parseActionData(String tel) { return buildDialIntent(tel); }

    /**
     * A failed put is logged, and the JSON is left without that key. A NaN or infinite double is
     * one value that fails this way.
     */
    public static void putJsonValue(JSONObject json, String key, Object value) {
        try {
            json.put(key, value);
        } catch (JSONException e) {
            PushLog.logWarn("put json value failed, key " + key);
        }
    }
}
