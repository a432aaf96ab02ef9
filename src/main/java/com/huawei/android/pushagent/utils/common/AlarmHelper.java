/*
 * Schedules, looks up and cancels broadcast alarms through AlarmManager. Scheduling uses the
 * caller's intent as given, while lookup and cancel rebuild one from the action and the agent's
 * package. They therefore find an alarm only when the scheduled intent equals that rebuilt one
 * under Intent.filterEquals, which ignores extras.
 */
package com.huawei.android.pushagent.utils.common;

import android.app.AlarmManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.os.Build;

import cn.nllvm.nllvm.CLoaderbase;

/**
 * Alarms that broadcast an intent of the agent's own package, told apart by request code. A
 * lookup matches action, package and request code, and never creates a PendingIntent.
 */
public abstract class AlarmHelper {
    static {
        CLoaderbase.load();
    }

    /**
     * Cancels the alarm and its PendingIntent, if there is one.
     */
    public static void c(Context context, String action, int requestCode) {
        PendingIntent pendingIntent = b(context, action, requestCode);
        if (pendingIntent != null) {
            ((AlarmManager) context.getSystemService(Context.ALARM_SERVICE)).cancel(pendingIntent);
            // Cancelling the PendingIntent as well makes a later FLAG_NO_CREATE lookup return
            // null, so a() then reports no alarm.
            pendingIntent.cancel();
        }
    }

    public static PendingIntent b(Context context, String action, int requestCode) {
        Intent intent = new Intent(action).setPackage(context.getPackageName());
        // Matching ignores extras, so the request code, action and package must equal those used
        // when the alarm was scheduled.
        return PendingIntent.getBroadcast(context, requestCode, intent, PendingIntent.FLAG_NO_CREATE | PendingIntent.FLAG_IMMUTABLE);
    }

    public static boolean a(Context context, String action, int requestCode) {
        return b(context, action, requestCode) != null;
    }

    /**
     * Exact alarm after delay ms; inexact (b) when the app may not set exact alarms.
     */
    public static void a(Context context, Intent intent, long delay, int requestCode) {
        AlarmManager alarmManager = (AlarmManager) context.getSystemService(Context.ALARM_SERVICE);
        // From Android 12 (S) the app may be denied exact alarms, and setExactAndAllowWhileIdle
        // would then throw SecurityException, so the inexact path is taken.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.S && !alarmManager.canScheduleExactAlarms()) {
            b(context, intent, delay, requestCode);
            return;
        }
        // FLAG_UPDATE_CURRENT updates the extras of a matching PendingIntent, and AlarmManager
        // replaces an alarm set with the same PendingIntent, so rescheduling moves the alarm
        // instead of adding a second one.
        PendingIntent pendingIntent = PendingIntent.getBroadcast(context, requestCode, intent, PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE);
        // RTC_WAKEUP counts wall-clock time and wakes the device, even while idle; a delay of
        // 60000 fires about a minute from now.
        alarmManager.setExactAndAllowWhileIdle(AlarmManager.RTC_WAKEUP, System.currentTimeMillis() + delay, pendingIntent);
    }

    public static void b(Context context, Intent intent, long delay, int requestCode) {
        // Also fires while idle, but the system may deliver it later than asked.
        PendingIntent pendingIntent = PendingIntent.getBroadcast(context, requestCode, intent, PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE);
        ((AlarmManager) context.getSystemService(Context.ALARM_SERVICE)).setAndAllowWhileIdle(AlarmManager.RTC_WAKEUP, System.currentTimeMillis() + delay, pendingIntent);
    }

    public static void setAlarm(Context context, Intent intent, long delay, int requestCode) { a(context, intent, delay, requestCode); }

    public static void cancelPendingIntent(Context context, String action, int requestCode) { c(context, action, requestCode); }

    public static boolean isPendingIntentExist(Context context, String action, int requestCode) { return a(context, action, requestCode); }

    public static PendingIntent getPendingIntent(Context context, String action, int requestCode) { return b(context, action, requestCode); }
}
