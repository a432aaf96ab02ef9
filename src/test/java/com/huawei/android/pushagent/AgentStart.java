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
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.service.notification.StatusBarNotification;


import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlarmManager;
import org.robolectric.shadows.ShadowLog;

import localserver.LocalServer;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * The start: runs the agent under Robolectric as the push service (the host) would, from an input file.
 * mvn test -Dtest=AgentStart -Dagent.input=examples/start.json [-Dagent.log=true: the agent's log lines too]
 * Input: {"server":{"data":dir}, "packages":[pkg...], "steps":[step...]}. "server" runs the server stand-in on loopback;
 * ${server} anywhere in the input is its URL. A step delivers an intent, {"note":..., "receiver"|"activity": class,
 * "action":..., "extras":{...}}, sends back what a posted notification carries, {"notification": id, "intent":
 * "content"|"delete"|button index}, fires the alarm set with a request code, {"alarm": code}, or makes the server
 * answer a path with an error status, {"serverFails": path, "status": code} (status 0 ends it).
 * Extras: a JSON string is a String, true/false a boolean, an integer an int; {"long":n}, {"bytes":json-or-text},
 * {"stringList":[...]}, {"bundle":{...}}, {"bundles":[{...}]} give the other types.
 */
@RunWith(RobolectricTestRunner.class)
public class AgentStart {
    private Application app;
    private final Map<String, String> shownNotifications = new HashMap<>();
    private int broadcastsSeen;
    private int alarmsSeen;
    private LocalServer server;
    private int requestsSeen;

    @Test
    public void run() throws Exception {
        if (Boolean.getBoolean("agent.log")) {
            ShadowLog.stream = System.out;
        }
        app = Host.start();
        System.out.println("application: " + app.getClass().getName() + ", context set: " + (PushApplication.getContext() != null));
        String file = System.getProperty("agent.input");
        String text = file == null ? "{}" : new String(Files.readAllBytes(Paths.get(file)), StandardCharsets.UTF_8);
        JSONObject serverConfig = new JSONObject(text).optJSONObject("server");
        if (serverConfig != null) {
            server = LocalServer.start(new File(serverConfig.getString("data")), serverConfig.optBoolean("https"));
            System.out.println("server stand-in at " + server.url());
            text = text.replace("${server}", server.url());
        }
        JSONObject input = new JSONObject(text);
        JSONArray packages = input.optJSONArray("packages");
        for (int i = 0; packages != null && i < packages.length(); i++) {
            Host.installApp(packages.getString(i));
        }
        Host.settle();
        report();
        JSONArray steps = input.optJSONArray("steps");
        for (int i = 0; steps != null && i < steps.length(); i++) {
            JSONObject step = steps.getJSONObject(i);
            System.out.println("\n== step " + (i + 1) + ": " + step.optString("note", step.optString("action")));
            deliver(step);
            Host.settle();
            report();
        }
        printTables();
        if (server != null) {
            server.stop();
        }
    }

    private void deliver(JSONObject step) throws Exception {
        if (step.has("notification")) {
            sendBack(step.getInt("notification"), step.optString("intent", "content"));
            return;
        } else if (step.has("alarm")) {
            for (ShadowAlarmManager.ScheduledAlarm alarm : shadowOf((AlarmManager) app.getSystemService(Context.ALARM_SERVICE)).getScheduledAlarms()) {
                if (alarm.operation != null && shadowOf(alarm.operation).getRequestCode() == step.getInt("alarm")) {
                    Host.sendBack(alarm.operation);
                }
            }
            return;
        } else if (step.has("serverFails")) {
            server.failWith(step.getString("serverFails"), step.getInt("status"));
            return;
        }
        Intent intent = new Intent(step.optString("action", null));
        JSONObject extras = step.optJSONObject("extras");
        if (extras != null) {
            intent.putExtras(Host.toBundle(extras));
        }
        if (step.has("receiver")) {
            intent.setComponent(new ComponentName(app, step.getString("receiver")));
            app.sendBroadcast(intent);
        } else if (step.has("activity")) {
            intent.setComponent(new ComponentName(app, step.getString("activity")));
            Robolectric.buildActivity(Class.forName(step.getString("activity")).asSubclass(android.app.Activity.class), intent).setup();
        }
    }

    /** The PendingIntent a posted notification carries: its content, delete or a button's intent. */
    private void sendBack(int id, String which) throws Exception {
        NotificationManager nm = (NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE);
        for (StatusBarNotification sbn : nm.getActiveNotifications()) {
            if (sbn.getId() == id) {
                Notification n = sbn.getNotification();
                Host.sendBack("content".equals(which) ? n.contentIntent : "delete".equals(which) ? n.deleteIntent
                        : n.actions[Integer.parseInt(which)].actionIntent);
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
        if (server != null) {
            List<LocalServer.Request> requests = server.received();
            for (int i = requestsSeen; i < requests.size(); i++) {
                System.out.println("server received: " + requests.get(i));
            }
            requestsSeen = requests.size();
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
