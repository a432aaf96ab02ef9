package com.huawei.android.pushagent;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlarmManager;
import android.app.Application;
import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.app.TabActivity;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.ActivityInfo;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.service.notification.StatusBarNotification;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.Adapter;
import android.widget.AdapterView;
import android.widget.TabHost;
import android.widget.TextView;


import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.fakes.RoboMenu;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowAlarmManager;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowSystemProperties;

import com.huawei.appmarket.framework.coreservice.MarketCoreServiceBinder;
import com.huawei.ohos.localability.FormData;
import com.huawei.ohos.localability.FormUpdater;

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
 * "content"|"delete"|button index|"extend" (a live notification's extend action)}, fires the alarm set with a
 * request code, {"alarm": code}, or makes the server answer a path with an error status,
 * {"serverFails": path, "status": code} (status 0 ends it). {"prefs": file, "values": {key: text}} stores preferences
 * of the agent; on the screen the last "activity" step opened, {"tab": index} switches a tab and {"menu": title} picks
 * an options menu item. What that screen shows (texts, list rows) is printed when it changes.
 * Extras: a JSON string is a String, true/false a boolean, an integer an int; {"long":n}, {"bytes":json-or-text},
 * {"stringList":[...]}, {"bundle":{...}}, {"bundles":[{...}]} give the other types; {"json":{...}} is a String
 * holding that JSON.
 * "properties": {name: value} gives the device system properties (e.g. the form host's API level), "forms": [id...]
 * declares the forms the device's form host holds (printed when updated). A step {"market": status, "detail":
 * {bundleName, moduleName, formName, dimension, added}} registers the app market stand-in: it answers openFADetail
 * with that status, and its detail page, once opened, returns that detail. Activities of the agent that the agent
 * starts are run. {"wait": ms} lets that much real time pass (the agent reads the real clock). "locale": qualifiers (e.g. "zh-rCN") on a step changes the device's language before its intent is
 * delivered. The notification channels are printed when they change, and the sound player when it starts or stops.
 */
@RunWith(RobolectricTestRunner.class)
public class AgentStart {
    private Application app;
    /**
     * Key "tag#id" to the description last printed, so that only new, changed or cancelled
     * notifications are printed.
     */
    private final Map<String, String> shownNotifications = new HashMap<>();
    /**
     * Number of broadcast-list entries already printed or skipped.
     */
    private int broadcastsSeen;
    /** Positions in the broadcast list of what the start sent itself, as the host: not listed as the agent's */
    private final java.util.Set<Integer> hostBroadcasts = new java.util.HashSet<>();
    /**
     * Starts equal to the empty-list text, so nothing prints while no alarm was ever set.
     */
    private String alarmsSeen = "no alarm set\n";
    private LocalServer server;
    private int requestsSeen;
    /**
     * A null value means no data seen yet, so the first FormData of a form counts as an update.
     */
    private final Map<Long, FormData> formsSeen = new HashMap<>();
    private JSONObject marketDetail;
    /**
     * The last screen opened by an "activity" step. tab is the activity of its current tab, or
     * null when the screen has no tabs.
     */
    private ActivityController<? extends Activity> shown;
    private String screenSeen = "";
    private ActivityController<? extends Activity> tab;
    private String tabLabel;
    private String channelsSeen = "";
    private boolean soundSeen;

    @Test
    public void run() throws Exception {
        // Sends Robolectric's log, including the agent's log lines, to standard output.
        if (Boolean.getBoolean("agent.log")) {
            ShadowLog.stream = System.out;
        }
        app = Host.start();
        System.out.println("application: " + app.getClass().getName() + ", context set: " + (PushApplication.getContext() != null));
        String file = System.getProperty("agent.input");
        // Without an input file the input is "{}", so only the start and the first report run.
        String text = file == null ? "{}" : new String(Files.readAllBytes(Paths.get(file)), StandardCharsets.UTF_8);
        JSONObject serverConfig = new JSONObject(text).optJSONObject("server");
        if (serverConfig != null) {
            // The server starts before parsing, so its URL can be put into the raw text.
            server = LocalServer.start(new File(serverConfig.getString("data")), serverConfig.optBoolean("https"));
            System.out.println("server stand-in at " + server.url());
            if (server.certificateFile() != null) {
                // The host's setting that lets the TLS stand-in trust this run's certificate
                System.setProperty(com.huawei.secure.android.common.b.g.EXTRA_CERT_PROPERTY, server.certificateFile());
            }
            // Text replacement, so ${server} works inside any string of the input.
            text = text.replace("${server}", server.url());
        }
        JSONObject input = new JSONObject(text);
        JSONObject properties = input.optJSONObject("properties");
        JSONArray names = properties == null ? null : properties.names();
        for (int i = 0; names != null && i < names.length(); i++) {
            // Properties are set before forms, packages and steps, so the agent reads them from
            // its first action.
            ShadowSystemProperties.override(names.getString(i), properties.getString(names.getString(i)));
        }
        JSONArray forms = input.optJSONArray("forms");
        for (int i = 0; forms != null && i < forms.length(); i++) {
            FormUpdater.addForm(forms.getLong(i));
            formsSeen.put(forms.getLong(i), null);
        }
        JSONArray packages = input.optJSONArray("packages");
        for (int i = 0; packages != null && i < packages.length(); i++) {
            Host.installApp(packages.getString(i));
        }
        // Settled before the first report, so what the start itself did is printed before step 1.
        Host.settle();
        report();
        JSONArray steps = input.optJSONArray("steps");
        for (int i = 0; steps != null && i < steps.length(); i++) {
            JSONObject step = steps.getJSONObject(i);
            // The step label is the note, else the action, else empty.
            System.out.println("\n== step " + (i + 1) + ": " + step.optString("note", step.optString("action")));
            deliver(step);
            // Order matters: settle the agent's work, run the activities it started, then print
            // what changed.
            Host.settle();
            runOwnActivities();
            report();
        }
        // Database tables are printed once, after the last step.
        printTables();
        if (server != null) {
            server.stop();
        }
    }

    private void deliver(JSONObject step) throws Exception {
        if (step.has("notification")) {
            // Without "intent", the content intent is sent.
            sendBack(step.getInt("notification"), step.optString("intent", "content"));
            return;
        } else if (step.has("alarm")) {
            AlarmManager am = (AlarmManager) app.getSystemService(Context.ALARM_SERVICE);
            // The alarm list is copied because cancel removes from it during the loop.
            for (ShadowAlarmManager.ScheduledAlarm alarm : new ArrayList<>(shadowOf(am).getScheduledAlarms())) {
                if (alarm.operation != null && shadowOf(alarm.operation).getRequestCode() == step.getInt("alarm")) {
                    // Cancelled before sending, so an alarm the agent sets again with the same
                    // code stays listed.
                    am.cancel(alarm.operation); // a one-shot alarm is gone once the system delivers it
                    hostSendsBack(alarm.operation);
                }
            }
            return;
        } else if (step.has("wait")) {
            // Real sleep, since the agent reads the real clock.
            Thread.sleep(step.getLong("wait"));
            return;
        } else if (step.has("market")) {
            marketDetail = step.optJSONObject("detail");
            // This PendingIntent is what the market binder hands back as its detail page.
            PendingIntent page = PendingIntent.getActivity(app, 0, new Intent(Intent.ACTION_VIEW).setPackage("com.huawei.appmarket"),
                    PendingIntent.FLAG_IMMUTABLE);
            shadowOf(app).setComponentNameAndServiceForBindService(new ComponentName("com.huawei.appmarket",
                    MarketCoreServiceBinder.class.getName()), new MarketCoreServiceBinder(step.getInt("market"), page));
            // Unbinding then does not call onServiceDisconnected on the agent's connection.
            shadowOf(app).setUnbindServiceCallsOnServiceDisconnected(false);
            return;
        } else if (step.has("prefs")) {
            SharedPreferences.Editor editor = app.getSharedPreferences(step.getString("prefs"), Context.MODE_PRIVATE).edit();
            JSONObject values = step.getJSONObject("values");
            for (java.util.Iterator<String> keys = values.keys(); keys.hasNext(); ) {
                String key = keys.next();
                // Every value is stored as a String, whatever its JSON type.
                editor.putString(key, values.getString(key));
            }
            // commit is synchronous, so the values are in place before the next step.
            editor.commit();
            return;
        } else if (step.has("tab") || step.has("menu")) {
            touch(step);
            return;
        } else if (step.has("serverFails")) {
            // Needs a "server" section in the input; server is null otherwise.
            server.failWith(step.getString("serverFails"), step.getInt("status"));
            return;
        }
        if (step.has("locale")) {
            // The locale changes before the intent is built and delivered.
            RuntimeEnvironment.setQualifiers(step.getString("locale"));
        }
        // The action may be null, for steps that only name a component.
        Intent intent = new Intent(step.optString("action", null));
        JSONObject extras = step.optJSONObject("extras");
        if (extras != null) {
            intent.putExtras(Host.toBundle(extras));
        }
        if (step.has("receiver")) {
            intent.setComponent(new ComponentName(app, step.getString("receiver")));
            // A step with neither "receiver" nor "activity" delivers nothing, only its locale
            // change.
            hostSends(intent);
        } else if (step.has("activity")) {
            intent.setComponent(new ComponentName(app, step.getString("activity")));
            // setup runs the activity through create, start and resume.
            shown = Robolectric.buildActivity(Class.forName(step.getString("activity")).asSubclass(android.app.Activity.class), intent).setup();
            openTab();
        }
    }

    /** What the system does for a tab page (Robolectric's TabHost only keeps the tabs): runs the current tab's activity. */
    private void openTab() throws Exception {
        // Reset so a screen without tabs shows no tab left from an earlier one.
        tab = null;
        if (shown.get() instanceof TabActivity) {
            TabHost.TabSpec spec = shadowOf(((TabActivity) shown.get()).getTabHost()).getCurrentTabSpec();
            Intent intent = shadowOf(spec).getContentAsIntent();
            // The current tab's activity is run with the tab's content intent.
            tab = Robolectric.buildActivity(Class.forName(intent.getComponent().getClassName()).asSubclass(Activity.class), intent).setup();
            tabLabel = shadowOf(spec).getIndicatorLabel();
        }
    }

    /** The user's hand on the screen last opened: a tab, or an options menu item by its title; the system's: singleTop. */
    private void touch(JSONObject step) throws Exception {
        Activity activity = shown.get();
        if (step.has("tab")) {
            ((TabActivity) activity).getTabHost().setCurrentTab(step.getInt("tab"));
            openTab();
            return;
        }
        RoboMenu menu = new RoboMenu(activity);
        // The menu is built fresh on every touch.
        activity.onCreateOptionsMenu(menu);
        for (int i = 0; i < menu.size(); i++) {
            if (step.getString("menu").equals(String.valueOf(menu.getItem(i).getTitle()))) {
                // Every item whose title matches is selected, not only the first.
                activity.onMenuItemSelected(Window.FEATURE_OPTIONS_PANEL, menu.getItem(i));
            }
        }
        // Only peeked; a start that is not a singleTop restart of this screen is left for
        // runOwnActivities and report.
        Intent started = shadowOf(app).peekNextStartedActivity();
        if (started != null && activity.getComponentName().equals(started.getComponent()) && app.getPackageManager()
                .getActivityInfo(started.getComponent(), 0).launchMode == ActivityInfo.LAUNCH_SINGLE_TOP) {
            System.out.println("activity started: " + shadowOf(app).getNextStartedActivity() + " (on top: new intent)");
            // Delivered as onNewIntent to the existing screen, as the system does for singleTop.
            shown.newIntent(started);
        }
    }

    /** The visible text of a screen: its text views and the rows of its lists. */
    private static void describeScreen(View view, StringBuilder sb) {
        // Hidden views and their subtrees are left out.
        if (view.getVisibility() != View.VISIBLE) {
            return;
        }
        // Empty text views print nothing. Multi-line text keeps the indent on every line.
        if (view instanceof TextView && ((TextView) view).getText().length() > 0) {
            sb.append("  ").append(String.valueOf(((TextView) view).getText()).trim().replace("\n", "\n  ")).append('\n');
        } else if (view instanceof AdapterView) {
            Adapter adapter = ((AdapterView<?>) view).getAdapter();
            for (int i = 0; adapter != null && i < adapter.getCount(); i++) {
                // A row prints as its adapter item's toString.
                sb.append("  row ").append(adapter.getItem(i)).append('\n');
            }
        } else if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                describeScreen(((ViewGroup) view).getChildAt(i), sb);
            }
        }
    }

    /** The PendingIntent a posted notification carries: its content, delete or a button's intent. */
    private void sendBack(int id, String which) throws Exception {
        Notification n = Host.shown(id);
        // A step naming a notification that is not posted does nothing.
        if (n == null) {
            return;
        }
        // A numeric "intent" is a button index. "extend" reads the selected action from the
        // live-feature bundle.
        hostSendsBack("content".equals(which) ? n.contentIntent : "delete".equals(which) ? n.deleteIntent
                : "extend".equals(which) ? ((Notification.Action) n.extras.getBundle("notification.live.feature")
                .getParcelable("notification.live.feature.selectedAction")).actionIntent
                : n.actions[Integer.parseInt(which)].actionIntent);
        if ("content".equals(which) && n.extras.containsKey("notificationClickedEvt")) {
            // The system hands the click event of a notification that opens its app directly back to the agent.
            hostSends(new Intent("com.huawei.intent.action.PUSH_DELAY_NOTIFY").setPackage(app.getPackageName())
                    .putExtra("notificationClickedEvt", n.extras.getBundle("notificationClickedEvt")));
        }
    }

    /** The host hands the agent a broadcast (it is listed at the next position, before any the agent sends on it). */
    private void hostSends(Intent intent) {
        hostBroadcasts.add(shadowOf(app).getBroadcastIntents().size());
        app.sendBroadcast(intent);
    }

    private void hostSendsBack(PendingIntent pi) throws Exception {
        // Only a broadcast PendingIntent adds to the broadcast list; activity and service ones do
        // not.
        if (shadowOf(pi).isBroadcast()) {
            hostBroadcasts.add(shadowOf(app).getBroadcastIntents().size());
        }
        Host.sendBack(pi);
    }

    /** Runs the activities of the agent that it started; the market's detail page, once opened, answers with its detail. */
    private void runOwnActivities() throws Exception {
        Intent started;
        // Stops at the first start outside the agent's package, leaving it for report to print.
        while ((started = shadowOf(app).peekNextStartedActivity()) != null && started.getComponent() != null
                && app.getPackageName().equals(started.getComponent().getPackageName())) {
            // Consumed here so report does not print it again.
            shadowOf(app).getNextStartedActivity();
            System.out.println("activity started: " + started + " extras " + started.getExtras());
            Activity activity = Robolectric.buildActivity(Class.forName(started.getComponent().getClassName())
                    .asSubclass(Activity.class), started).setup().get();
            Host.settle();
            ShadowActivity.IntentSenderRequest request = shadowOf(activity).getLastIntentSenderRequest();
            // The result is returned only when the activity launched an IntentSender and a
            // "market" step gave a detail.
            if (request != null && marketDetail != null) {
                // Printed before the result, so what the screen showed before and after appear
                // apart.
                report();
                System.out.println("market detail page returns " + marketDetail + " for request " + request.requestCode);
                shadowOf(activity).callOnActivityResult(request.requestCode, Activity.RESULT_OK, MarketCoreServiceBinder.detailResult(
                        marketDetail.optString("bundleName"), marketDetail.optString("moduleName"), marketDetail.optString("formName"),
                        marketDetail.optString("dimension"), marketDetail.optBoolean("added")));
                Host.settle();
            }
        }
    }

    private void report() {
        NotificationManager nm = (NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE);
        Map<String, String> now = new HashMap<>();
        for (StatusBarNotification sbn : nm.getActiveNotifications()) {
            // Keyed by tag and id, because the same id with different tags is a different
            // notification.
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
        // The map now holds exactly what is posted, ready for the next comparison.
        shownNotifications.clear();
        shownNotifications.putAll(now);
        StringBuilder channels = new StringBuilder();
        for (android.app.NotificationChannel channel : nm.getNotificationChannels()) {
            channels.append("channel ").append(channel.getId()).append(" name=").append(channel.getName()).append('\n');
        }
        if (!channels.toString().equals(channelsSeen)) {
            System.out.print(channels);
            channelsSeen = channels.toString();
        }
        android.media.MediaPlayer player = org.robolectric.util.ReflectionHelpers.getField(
                com.huawei.android.pushselfshow.notify.NotificationSoundPlayer.getInstance(), "mediaPlayer");
        // Read from the player's field by reflection; printed only when playing turns on or off.
        if ((player != null && player.isPlaying()) != soundSeen) {
            soundSeen = !soundSeen;
            System.out.println("sound of priority-max messages " + (soundSeen ? "playing" : "stopped"));
        }
        Intent started;
        // Drains all remaining started activities, so each is printed once.
        while ((started = shadowOf(app).getNextStartedActivity()) != null) {
            System.out.println("activity started: " + started + " extras " + started.getExtras());
        }
        List<Intent> broadcasts = shadowOf(app).getBroadcastIntents();
        for (int i = broadcastsSeen; i < broadcasts.size(); i++) {
            Intent b = broadcasts.get(i);
            // Broadcasts the host sent are skipped, so only the agent's are listed.
            if (!hostBroadcasts.contains(i)) {
                System.out.println("broadcast sent: " + b + " extras " + b.getExtras());
            }
        }
        broadcastsSeen = broadcasts.size();
        List<ShadowAlarmManager.ScheduledAlarm> alarms = shadowOf((AlarmManager) app.getSystemService(Context.ALARM_SERVICE)).getScheduledAlarms();
        StringBuilder alarmList = new StringBuilder(alarms.isEmpty() ? "no alarm set\n" : "");
        for (ShadowAlarmManager.ScheduledAlarm alarm : alarms) {
            PendingIntent pi = alarm.operation;
            alarmList.append("alarm set: at " + alarm.getTriggerAtMs() + " -> " + (pi == null ? null : shadowOf(pi).getSavedIntent())
                    + " requestCode " + (pi == null ? -1 : shadowOf(pi).getRequestCode()) + "\n");
        }
        // The alarm list prints only when it differs from the last one printed.
        if (!alarmList.toString().equals(alarmsSeen)) {
            System.out.print(alarmList);
            alarmsSeen = alarmList.toString();
        }
        if (server != null) {
            List<LocalServer.Request> requests = server.received();
            for (int i = requestsSeen; i < requests.size(); i++) {
                System.out.println("server received: " + requests.get(i));
                // the credential headers of a signed request (app config)
                for (Map.Entry<String, List<String>> header : requests.get(i).headers.entrySet()) {
                    // Header names are compared in lower case, because HTTP header names ignore
                    // case.
                    if (header.getKey().toLowerCase(java.util.Locale.ROOT).matches("x-ucs-.*|authorization")) {
                        System.out.println("  header " + header.getKey() + ": " + header.getValue());
                    }
                }
            }
            requestsSeen = requests.size();
        }
        StringBuilder screen = new StringBuilder();
        // A finishing screen is not described.
        if (shown != null && !shown.get().isFinishing()) {
            describeScreen((tab != null ? tab : shown).get().findViewById(android.R.id.content), screen);
        }
        String seen = shown == null ? "" : "screen " + shown.get().getLocalClassName() + (tab == null ? "" : ", tab " + tabLabel
                + " (" + tab.get().getLocalClassName() + ")") + " shows:\n" + (screen.length() > 0 ? screen : "  (nothing)\n");
        // Prints only when something shows or a tab is open, yet screenSeen is updated either way.
        if ((screen.length() > 0 || tab != null) && !seen.equals(screenSeen)) {
            System.out.print(seen);
        }
        screenSeen = seen;
        for (Map.Entry<Long, FormData> form : formsSeen.entrySet()) {
            FormData data = FormUpdater.getFormData(form.getKey());
            // Reference comparison: any new FormData object counts as an update, even with equal
            // content.
            if (data != form.getValue()) {
                System.out.println("form " + form.getKey() + " updated: " + data.getData() + " images " + data.getImages().keySet());
                form.setValue(data);
            }
        }
    }

    private static String describe(StatusBarNotification sbn) {
        Notification n = sbn.getNotification();
        StringBuilder sb = new StringBuilder("id=" + sbn.getId() + " tag=" + sbn.getTag() + " channel=" + n.getChannelId()
                + " title=" + n.extras.getCharSequence(Notification.EXTRA_TITLE)
                + " text=" + n.extras.getCharSequence(Notification.EXTRA_TEXT));
        String style = n.extras.getString(Notification.EXTRA_TEMPLATE);
        if (style != null) {
            // The style and what it shows expanded: big text, the picture's size, the inbox lines
            android.graphics.Bitmap picture = n.extras.getParcelable(Notification.EXTRA_PICTURE);
            // Keeps the style's class name after '$', e.g. "android.app.Notification$BigTextStyle"
            // gives "BigTextStyle".
            sb.append(" style=").append(style.substring(style.indexOf('$') + 1))
                    .append(n.extras.containsKey(Notification.EXTRA_BIG_TEXT) ? " bigText=" + n.extras.getCharSequence(Notification.EXTRA_BIG_TEXT) : "")
                    .append(picture != null ? " picture=" + picture.getWidth() + "x" + picture.getHeight() : "")
                    .append(n.extras.containsKey(Notification.EXTRA_TEXT_LINES) ? " lines=" + java.util.Arrays.toString(n.extras.getCharSequenceArray(Notification.EXTRA_TEXT_LINES)) : "");
        }
        if (n.actions != null) {
            sb.append(" actions=[");
            for (Notification.Action a : n.actions) {
                sb.append(a.title).append(';');
            }
            sb.append(']');
        }
        // Sorted keys keep the output order stable between runs.
        for (String key : new java.util.TreeSet<>(n.extras.keySet())) {
            if (key.startsWith("notification.live.")) {
                // A live notification's template extras
                sb.append(' ').append(key.substring(18)).append('=').append(n.extras.get(key));
            }
        }
        return sb.toString();
    }

    private void printTables() {
        for (String name : app.databaseList()) {
            // Skips side files such as "x.db-journal": no ".db" ending and a "-" in the name.
            if (!name.endsWith(".db") && name.contains("-")) {
                continue;
            }
            System.out.println("\n== database " + name);
            SQLiteDatabase db = SQLiteDatabase.openDatabase(app.getDatabasePath(name).getPath(), null, SQLiteDatabase.OPEN_READONLY);
            // SQLite's and Android's own metadata tables are left out.
            try (Cursor tables = db.rawQuery("select name from sqlite_master where type='table' and name not like 'sqlite_%' and name != 'android_metadata'", null)) {
                while (tables.moveToNext()) {
                    String table = tables.getString(0);
                    try (Cursor rows = db.query(table, null, null, null, null, null, null)) {
                        System.out.println("table " + table + " " + String.join(",", rows.getColumnNames()) + " (" + rows.getCount() + " rows)");
                        while (rows.moveToNext()) {
                            List<String> cells = new ArrayList<>();
                            for (int c = 0; c < rows.getColumnCount(); c++) {
                                // Every cell is read as text, so numbers print as strings and NULL
                                // prints as null.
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
