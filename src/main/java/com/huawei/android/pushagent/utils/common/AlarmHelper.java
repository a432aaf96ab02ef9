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
    public static void c(Context context, String str, int i) {
        PendingIntent pendingIntent = b(context, str, i);
        if (pendingIntent != null) {
            ((AlarmManager) context.getSystemService(Context.ALARM_SERVICE)).cancel(pendingIntent);
            pendingIntent.cancel();
        }
    }

    public static PendingIntent b(Context context, String str, int i) {
        Intent intent = new Intent(str).setPackage(context.getPackageName());
        return PendingIntent.getBroadcast(context, i, intent, PendingIntent.FLAG_NO_CREATE | PendingIntent.FLAG_IMMUTABLE);
    }

    public static boolean a(Context context, String str, int i) {
        return b(context, str, i) != null;
    }

    /**
     * Exact alarm after delay ms; inexact (b) when the app may not set exact alarms.
     */
    public static void a(Context context, Intent intent, long j, int i) {
        AlarmManager alarmManager = (AlarmManager) context.getSystemService(Context.ALARM_SERVICE);
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.S && !alarmManager.canScheduleExactAlarms()) {
            b(context, intent, j, i);
            return;
        }
        PendingIntent pendingIntent = PendingIntent.getBroadcast(context, i, intent, PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE);
        alarmManager.setExactAndAllowWhileIdle(AlarmManager.RTC_WAKEUP, System.currentTimeMillis() + j, pendingIntent);
    }

    public static void b(Context context, Intent intent, long j, int i) {
        PendingIntent pendingIntent = PendingIntent.getBroadcast(context, i, intent, PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE);
        ((AlarmManager) context.getSystemService(Context.ALARM_SERVICE)).setAndAllowWhileIdle(AlarmManager.RTC_WAKEUP, System.currentTimeMillis() + j, pendingIntent);
    }

    public static void setAlarm(Context context, Intent intent, long j, int i) { a(context, intent, j, i); }

    public static void cancelPendingIntent(Context context, String str, int i) { c(context, str, i); }

    public static boolean isPendingIntentExist(Context context, String str, int i) { return a(context, str, i); }

    public static PendingIntent getPendingIntent(Context context, String str, int i) { return b(context, str, i); }
}
