/*
 * Tests the debug screens and their receiver by seeding the data they read, building their
 * activities with Robolectric and reading what they show. rows() reads the socket list's adapter,
 * and text() flattens any view tree into its text lines. The statistics test reaches the second
 * mode the way the screen does, through its options menu and a new intent delivered to the same
 * activity. Because Robolectric's TabHost only stores tabs, the tab test builds each tab's
 * activity from its intent. The last test checks that ReceiverMgr only logs for an action it has
 * no handler for.
 */
package com.huawei.android.pushagent.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.ComponentName;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.TabHost;
import android.widget.TextView;

import com.huawei.android.pushagent.Host;
import com.huawei.android.pushagent.config.ConfigPrefs;
import com.huawei.android.pushagent.ui.receiver.ReceiverMgr;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.fakes.RoboMenu;
import org.robolectric.shadows.ShadowLog;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashSet;
import java.util.List;

/** The debug screens (socket info list, tab page) and their receiver. */
@RunWith(RobolectricTestRunner.class)
public class DebugScreensTest {
    private static List<String> rows(Activity activity) {
        // The id is looked up by its resource name at run time, and each row is the adapter item's
        // String.valueOf.
        ListView list = activity.findViewById(activity.getResources().getIdentifier("cloudpush_socketInfoList", "id", activity.getPackageName()));
        List<String> rows = new ArrayList<>();
        for (int i = 0; i < list.getAdapter().getCount(); i++) {
            rows.add(String.valueOf(list.getAdapter().getItem(i)));
        }
        return rows;
    }

    /**
     * Depth-first: each TextView adds its text and a newline, a ViewGroup adds its children in
     * order, and any other view adds "".
     */
    private static String text(View view) {
        if (view instanceof TextView) {
            return ((TextView) view).getText() + "\n";
        }
        StringBuilder sb = new StringBuilder();
        for (int i = 0; view instanceof ViewGroup && i < ((ViewGroup) view).getChildCount(); i++) {
            sb.append(text(((ViewGroup) view).getChildAt(i)));
        }
        return sb.toString();
    }

    @Test
    public void socketInfoListAndItsStatisticsMode() {
        Application app = Host.start();
        // Each value reads "time|ip|port|duration|state|reason". The list shows the newest time
        // first, numbered from 1, with the key appended, so #3 at 11:15:00 becomes row 1.
        app.getSharedPreferences("socket_info", 0).edit()
            .putString("PushService#1", "2024-05-01 08:00:00|127.0.0.1|5223|120s|closed|network changed")
            .putString("PushService#2", "2024-05-01 09:30:00|127.0.0.1|5223|45s|closed|heartbeat timeout")
            .putString("PushService#3", "2024-05-01 11:15:00|127.0.0.2|5223|300s|closed|network changed")
            // Five fields only: counted apart, not read at index 5.
            .putString("PushService#4", "2024-05-01 07:00:00|127.0.0.1|5223|10s|closed").commit();
        ActivityController<SocketInfoListActivity> controller = Robolectric.buildActivity(SocketInfoListActivity.class).setup();
        SocketInfoListActivity activity = controller.get();
        assertEquals(Arrays.asList(
            "1|2024-05-01 11:15:00|127.0.0.2|5223|300s|closed|network changed|PushService#3",
            "2|2024-05-01 09:30:00|127.0.0.1|5223|45s|closed|heartbeat timeout|PushService#2",
            "3|2024-05-01 08:00:00|127.0.0.1|5223|120s|closed|network changed|PushService#1",
            "4|2024-05-01 07:00:00|127.0.0.1|5223|10s|closed|PushService#4"), rows(activity));
        TextView interval = activity.findViewById(app.getResources().getIdentifier("cloudpush_timeIntervalTv", "id", app.getPackageName()));
        // Hidden in the plain list mode.
        assertEquals(View.GONE, interval.getVisibility());

        // Its options menu restarts it with the STATISTICS action; it is singleTop, so the intent comes back as a new one.
        RoboMenu menu = new RoboMenu(activity);
        assertTrue(activity.onCreateOptionsMenu(menu));
        assertEquals("Show statistics", String.valueOf(menu.getItem(0).getTitle()));
        activity.onOptionsItemSelected(menu.getItem(0));
        // Robolectric only records the start, so the loop below hands the recorded intent to the
        // running activity itself.
        Intent started = shadowOf(app).getNextStartedActivity();
        assertEquals("com.huawei.android.push.intent.STATISTICS", started.getAction());
        assertEquals(new ComponentName(app, SocketInfoListActivity.class), started.getComponent());
        // Delivered twice, to show that a repeated intent neither doubles the counts nor adds to
        // the total.
        for (int i = 0; i < 2; i++) {
            controller.newIntent(started);
            // Rows "position|count|reason", most frequent first.
            List<String> counts = rows(activity);
            // "network changed" occurs in #1 and #3, so it leads with a count of 2; #4, which has
            // no reason field, is counted under "process quit unexpectedly."
            assertEquals("1|2|network changed", counts.get(0));
            // The entries with a count of 1 may come in either order, so the positions are cut off
            // and they are compared as a set.
            counts.replaceAll(row -> row.substring(row.indexOf('|') + 1));
            assertEquals(new HashSet<>(Arrays.asList("2|network changed", "1|heartbeat timeout", "1|process quit unexpectedly.")),
                new HashSet<>(counts));
            assertEquals(View.VISIBLE, interval.getVisibility());
            // Same total however often the screen resumes.
            assertEquals("2024-05-01 07:00:00-2024-05-01 11:15:00 465s", interval.getText().toString());
        }
    }

    @Test
    public void tabsOpenTheirScreens() throws Exception {
        Host.start();
        // The Config and Preferences tabs both show this value, and Preferences shows it under its
        // "[push_config]" section.
        ConfigPrefs.getInstance().putString("belongId", "7");
        // The agent's file log, written as it started
        Host.settle();

        TabHost tabs = Robolectric.buildActivity(TabPageActivity.class).setup().get().getTabHost();
        String[] labels = {"Log info", "Config", "Preferences"};
        Class<?>[] screens = {PushSettingsPrompt.class, PushConfigActivity.class, PreferenceListActivity.class};
        // Log info: a line the agent logged as it started ("[thread-id]" and the message)
        String[] shows = {"]push agent started\n", "belongId=7\n", "[push_config]\nbelongId=7\n"};
        for (int i = 0; i < 3; i++) {
            tabs.setCurrentTab(i);
            TabHost.TabSpec spec = shadowOf(tabs).getCurrentTabSpec();
            assertEquals(labels[i], shadowOf(spec).getIndicatorLabel());
            // What the system does on a tab switch (Robolectric's TabHost only keeps the tabs): it runs the tab's activity.
            Intent intent = shadowOf(spec).getContentAsIntent();
            assertEquals(screens[i].getName(), intent.getComponent().getClassName());
            // Started with the tab's own intent, as the system would start it.
            Activity screen = Robolectric.buildActivity(screens[i].asSubclass(Activity.class), intent).setup().get();
            // Only the text under the content root is compared, so text outside the layout, such
            // as a title, is not counted.
            String shown = text(screen.findViewById(android.R.id.content));
            assertTrue(labels[i] + ": " + shown, shown.contains(shows[i]));
        }
    }

    @Test
    public void receiverMgrFindsNoHandlerForAnAction() throws Exception {
        Application app = Host.start();
        // ReceiverMgr is sent an action it has no handler for.
        app.sendBroadcast(new Intent("com.huawei.android.push.intent.STATISTICS").setComponent(new ComponentName(app, ReceiverMgr.class)));
        // The receiver may log from the agent's executors, so the log is read after they finish.
        Host.settle();
        // The log line is matched by its ending, as the code writes it, under the "hwpush" tag.
        assertTrue(ShadowLog.getLogsForTag("hwpush").stream().anyMatch(
            l -> l.msg.endsWith("no receiver need depos com.huawei.android.push.intent.STATISTICS")));
    }
}
