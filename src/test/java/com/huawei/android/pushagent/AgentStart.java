package com.huawei.android.pushagent;

import static org.robolectric.Shadows.shadowOf;

import android.app.AlarmManager;
import android.app.Application;
import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.os.Bundle;
import android.os.Looper;
import android.os.Parcelable;
import android.service.notification.StatusBarNotification;

import com.huawei.android.common.core.task.TaskExecutor;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlarmManager;
import org.robolectric.shadows.ShadowLooper;

import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

/**
 * The start: runs the agent under Robolectric as the push service (the host) would, from an input file.
 * mvn test -Dtest=AgentStart -Dagent.input=examples/start.json
 * Input: {"packages":[pkg...], "steps":[{"note":..., "receiver"|"activity": class, "action":..., "extras":{...}}, ...]}.
 * Extras: a JSON string is a String, true/false a boolean, an integer an int; {"long":n}, {"bytes":json-or-text},
 * {"stringList":[...]}, {"bundle":{...}}, {"bundles":[{...}]} give the other types.
 */
@RunWith(RobolectricTestRunner.class)
public class AgentStart {
    private Application app;
    private final Map<String, String> shownNotifications = new HashMap<>();
    private int broadcastsSeen;
    private int alarmsSeen;

    @Test
    public void run() throws Exception {
        app = RuntimeEnvironment.getApplication();
        System.out.println("application: " + app.getClass().getName() + ", context set: " + (PushApplication.getContext() != null));
        String file = System.getProperty("agent.input");
        JSONObject input = new JSONObject(file == null ? "{}" : new String(Files.readAllBytes(Paths.get(file)), StandardCharsets.UTF_8));
        JSONArray packages = input.optJSONArray("packages");
        for (int i = 0; packages != null && i < packages.length(); i++) {
            installApp(packages.getString(i));
        }
        settle();
        report();
        JSONArray steps = input.optJSONArray("steps");
        for (int i = 0; steps != null && i < steps.length(); i++) {
            JSONObject step = steps.getJSONObject(i);
            System.out.println("\n== step " + (i + 1) + ": " + step.optString("note", step.optString("action")));
            deliver(step);
            settle();
            report();
        }
        printTables();
    }

    /** Another app on the device, with a launcher activity so that clicks have a target. */
    private void installApp(String pkg) {
        PackageInfo info = new PackageInfo();
        info.packageName = pkg;
        info.applicationInfo = new ApplicationInfo();
        info.applicationInfo.packageName = pkg;
        info.applicationInfo.name = pkg;
        info.applicationInfo.nonLocalizedLabel = pkg.substring(pkg.lastIndexOf('.') + 1);
        shadowOf(app.getPackageManager()).installPackage(info);
        ComponentName main = new ComponentName(pkg, pkg + ".MainActivity");
        shadowOf(app.getPackageManager()).addActivityIfNotPresent(main);
        IntentFilter filter = new IntentFilter(Intent.ACTION_MAIN);
        filter.addCategory(Intent.CATEGORY_LAUNCHER);
        filter.addCategory(Intent.CATEGORY_DEFAULT);
        shadowOf(app.getPackageManager()).addIntentFilterForActivity(main, filter);
        System.out.println("installed " + pkg);
    }

    private void deliver(JSONObject step) throws Exception {
        Intent intent = new Intent(step.optString("action", null));
        JSONObject extras = step.optJSONObject("extras");
        if (extras != null) {
            intent.putExtras(toBundle(extras));
        }
        if (step.has("receiver")) {
            intent.setComponent(new ComponentName(app, step.getString("receiver")));
            app.sendBroadcast(intent);
        } else if (step.has("activity")) {
            intent.setComponent(new ComponentName(app, step.getString("activity")));
            Robolectric.buildActivity(Class.forName(step.getString("activity")).asSubclass(android.app.Activity.class), intent).setup();
        }
    }

    static Bundle toBundle(JSONObject json) throws Exception {
        Bundle bundle = new Bundle();
        for (Iterator<String> keys = json.keys(); keys.hasNext(); ) {
            String key = keys.next();
            Object value = json.get(key);
            if (value instanceof String) {
                bundle.putString(key, (String) value);
            } else if (value instanceof Boolean) {
                bundle.putBoolean(key, (Boolean) value);
            } else if (value instanceof Integer) {
                bundle.putInt(key, (Integer) value);
            } else if (value instanceof JSONObject) {
                JSONObject typed = (JSONObject) value;
                if (typed.has("long")) {
                    bundle.putLong(key, typed.getLong("long"));
                } else if (typed.has("bytes")) {
                    bundle.putByteArray(key, String.valueOf(typed.get("bytes")).getBytes(StandardCharsets.UTF_8));
                } else if (typed.has("stringList")) {
                    ArrayList<String> list = new ArrayList<>();
                    JSONArray array = typed.getJSONArray("stringList");
                    for (int i = 0; i < array.length(); i++) {
                        list.add(array.getString(i));
                    }
                    bundle.putStringArrayList(key, list);
                } else if (typed.has("bundle")) {
                    bundle.putBundle(key, toBundle(typed.getJSONObject("bundle")));
                } else if (typed.has("bundles")) {
                    JSONArray array = typed.getJSONArray("bundles");
                    Parcelable[] bundles = new Parcelable[array.length()];
                    for (int i = 0; i < array.length(); i++) {
                        bundles[i] = toBundle(array.getJSONObject(i));
                    }
                    bundle.putParcelableArray(key, bundles);
                }
            }
        }
        return bundle;
    }

    /** Lets the main looper and the agent's own executors finish what the last step handed them. */
    private void settle() throws InterruptedException {
        for (int round = 0; round < 20; round++) {
            ShadowLooper.idleMainLooper();
            CountDownLatch done = new CountDownLatch(2);
            TaskExecutor.runTask(done::countDown);
            TaskExecutor.runIoTask(done::countDown);
            done.await(30, TimeUnit.SECONDS);
            ShadowLooper.idleMainLooper();
            if (shadowOf(Looper.getMainLooper()).isIdle() && round > 1) {
                return;
            }
        }
    }

    private void report() {
        NotificationManager nm = (NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE);
        Map<String, String> now = new HashMap<>();
        for (StatusBarNotification sbn : nm.getActiveNotifications()) {
            now.put(sbn.getTag() + "#" + sbn.getId(), describe(sbn));
        }
        for (Map.Entry<String, String> e : now.entrySet()) {
            if (!e.getValue().equals(shownNotifications.get(e.getKey()))) {
                System.out.println("notification posted: " + e.getValue());
            }
        }
        for (String key : shownNotifications.keySet()) {
            if (!now.containsKey(key)) {
                System.out.println("notification cancelled: " + key);
            }
        }
        shownNotifications.clear();
        shownNotifications.putAll(now);
        Intent started;
        while ((started = shadowOf(app).getNextStartedActivity()) != null) {
            System.out.println("activity started: " + started + " extras " + started.getExtras());
        }
        List<Intent> broadcasts = shadowOf(app).getBroadcastIntents();
        for (int i = broadcastsSeen; i < broadcasts.size(); i++) {
            Intent b = broadcasts.get(i);
            System.out.println("broadcast sent: " + b + " extras " + b.getExtras());
        }
        broadcastsSeen = broadcasts.size();
        List<ShadowAlarmManager.ScheduledAlarm> alarms = shadowOf((AlarmManager) app.getSystemService(Context.ALARM_SERVICE)).getScheduledAlarms();
        if (alarms.size() != alarmsSeen) {
            for (ShadowAlarmManager.ScheduledAlarm alarm : alarms) {
                PendingIntent pi = alarm.operation;
                System.out.println("alarm set: at " + alarm.getTriggerAtMs() + " -> " + (pi == null ? null : shadowOf(pi).getSavedIntent())
                        + " requestCode " + (pi == null ? -1 : shadowOf(pi).getRequestCode()));
            }
            alarmsSeen = alarms.size();
        }
    }

    private static String describe(StatusBarNotification sbn) {
        Notification n = sbn.getNotification();
        StringBuilder sb = new StringBuilder("id=" + sbn.getId() + " tag=" + sbn.getTag() + " channel=" + n.getChannelId()
                + " title=" + n.extras.getCharSequence(Notification.EXTRA_TITLE)
                + " text=" + n.extras.getCharSequence(Notification.EXTRA_TEXT));
        if (n.actions != null) {
            sb.append(" actions=[");
            for (Notification.Action a : n.actions) {
                sb.append(a.title).append(';');
            }
            sb.append(']');
        }
        return sb.toString();
    }

    private void printTables() {
        for (String name : app.databaseList()) {
            if (!name.endsWith(".db") && name.contains("-")) {
                continue;
            }
            System.out.println("\n== database " + name);
            SQLiteDatabase db = SQLiteDatabase.openDatabase(app.getDatabasePath(name).getPath(), null, SQLiteDatabase.OPEN_READONLY);
            try (Cursor tables = db.rawQuery("select name from sqlite_master where type='table' and name not like 'sqlite_%' and name != 'android_metadata'", null)) {
                while (tables.moveToNext()) {
                    String table = tables.getString(0);
                    try (Cursor rows = db.query(table, null, null, null, null, null, null)) {
                        System.out.println("table " + table + " " + String.join(",", rows.getColumnNames()) + " (" + rows.getCount() + " rows)");
                        while (rows.moveToNext()) {
                            List<String> cells = new ArrayList<>();
                            for (int c = 0; c < rows.getColumnCount(); c++) {
                                cells.add(rows.getString(c));
                            }
                            System.out.println("  " + cells);
                        }
                    }
                }
            }
            db.close();
        }
    }
}
