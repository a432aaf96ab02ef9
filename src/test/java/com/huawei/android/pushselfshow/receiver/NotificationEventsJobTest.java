/*
 * These tests push a message through Host.pushIntent and then act on the posted notification as
 * the user or the system would. They send back its content, action or delete intent, or broadcast
 * a remove, revoke, locale change or clear-group intent. Afterwards they check the activities
 * started, the broadcasts sent, the notifications still shown, the stored rows and the channel
 * names. Payloads come from info, or from group for grouped messages, and push waits through
 * Host.settle after each broadcast. Host.events(server, msgId, n) returns the event ids reported
 * for one message, and the tests compare them in order.
 */
package com.huawei.android.pushselfshow.receiver;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.ComponentName;
import android.content.Intent;
import android.media.MediaPlayer;

import com.huawei.android.pushagent.Host;
import com.huawei.android.pushagent.database.dao.FastNotification;
import com.huawei.android.pushselfshow.fastmessage.helper.FastNotificationDao;
import com.huawei.android.pushselfshow.notify.NotificationSoundPlayer;

import localserver.LocalServer;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.util.ReflectionHelpers;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

/** Events on shown notifications: clicks, buttons, delete, revoke (PushMsgReceiver), group counters, locale. */
@RunWith(RobolectricTestRunner.class)
public class NotificationEventsJobTest {
    /**
     * The two apps that setUp installs; the messages are shown for them.
     */
    private static final String SHOP = "com.example.shop";
    private static final String NEWS = "com.example.news";

    private Application app;
    private LocalServer server;

    @Before
    public void setUp() throws Exception {
        app = Host.start();
        Host.installApp(SHOP);
        Host.installApp(NEWS);
        server = LocalServer.start(new File("examples/server"), false);
    }

    @After
    public void tearDown() {
        server.stop();
    }

    @Test
    public void clickOnTheContentIntentLaunchesTheTargetWithItsExtras() throws Exception {
        // inBox 1 keeps the message as a fast message row until it is clicked.
        JSONObject info = info("2011", 11, SHOP, "app", new JSONObject().put("appPackageName", SHOP)).put("inBox", 1);
        // extras is a JSON array string and data is a JSON object string. Each key of data becomes
        // an extra of the started activity (page=sale), and the CLICK broadcast carries the extras
        // string under "click".
        info.getJSONObject("msgContent").put("extras", new JSONArray("[{\"coupon\":\"A1\"}]")).put("data", "{\"page\":\"sale\"}");
        push(info, "2011");
        String[] row = {"mc-2011"}; // kept as a fast message until it is clicked
        assertEquals(1, FastNotificationDao.query(FastNotification.class, "msgId = ?", row, null, null).size());
        Host.sendBack(Host.shown(11).contentIntent);
        Host.settle();
        // getNextStartedActivity returns the next recorded start and removes it, so each later
        // call sees the start that follows.
        Intent started = shadowOf(app).getNextStartedActivity();
        assertEquals(new ComponentName(SHOP, SHOP + ".MainActivity"), started.getComponent());
        assertEquals("2011", started.getStringExtra("_push_msgid"));
        assertEquals(11, started.getIntExtra("_push_notifyid", 0));
        assertEquals("app", started.getStringExtra("_push_cmd_type"));
        assertEquals("sale", started.getStringExtra("page"));
        // last finds the latest CLICK broadcast; it is addressed to the displaying package.
        Intent click = last("com.huawei.android.push.intent.CLICK");
        assertEquals(SHOP, click.getPackage());
        assertEquals("[{\"coupon\":\"A1\"}]", click.getStringExtra("click"));
        // Two events are reported for the message: 100 first, then 1 after the click.
        assertEquals(List.of("100", "1"), Host.events(server, "2011", 2));
        // The click removes the fast message row.
        assertEquals(0, FastNotificationDao.query(FastNotification.class, "msgId = ?", row, null, null).size());

        // cosa: the activity that intentUri names, with its own extra; url: a browser view
        push(info("2012", 12, NEWS, "cosa", new JSONObject().put("appPackageName", NEWS).put("intentUri",
                "intent:#Intent;action=android.intent.action.MAIN;component=com.example.news/.MainActivity;S.article=42;end")), "2012");
        Host.sendBack(Host.shown(12).contentIntent);
        Host.settle();
        started = shadowOf(app).getNextStartedActivity();
        assertEquals("42", started.getStringExtra("article"));
        assertEquals("cosa", started.getStringExtra("_push_cmd_type"));
        push(info("2013", 13, NEWS, "url", new JSONObject().put("appPackageName", NEWS).put("url", "https://news.example.com/today")), "2013");
        Host.sendBack(Host.shown(13).contentIntent);
        Host.settle();
        started = shadowOf(app).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, started.getAction());
        assertEquals("https://news.example.com/today", started.getDataString());
        // the target app of a message that shop shows is not installed: nothing opens, the click is still reported
        push(info("2016", 16, SHOP, "app", new JSONObject().put("appPackageName", "com.example.gone")), "2016");
        Host.sendBack(Host.shown(16).contentIntent);
        Host.settle();
        // The target package is not installed, so no activity start is recorded.
        assertNull(shadowOf(app).getNextStartedActivity());
        assertEquals(List.of("100", "1"), Host.events(server, "2016", 2));
    }

    @Test
    public void buttonEvents() throws Exception {
        // autoCancel 0 keeps the notification shown after its buttons are used.
        JSONObject info = info("2014", 14, SHOP, "app", new JSONObject().put("appPackageName", SHOP)).put("autoCancel", 0);
        // Three buttons, with actionType 0, 1 and 2. Each one is checked below by the activity it
        // starts.
        info.getJSONObject("msgContent").getJSONObject("psContent").put("notifyDetail", new JSONObject().put("buttons", new JSONArray()
                .put(new JSONObject().put("name", "Home").put("actionType", 0).put("data", "{\"from\":\"button\"}"))
                .put(new JSONObject().put("name", "Page").put("actionType", 1).put("intentType", 0).put("intent",
                        "intent:#Intent;action=android.intent.action.MAIN;component=com.example.shop/.MainActivity;S.tab=orders;end"))
                .put(new JSONObject().put("name", "Web").put("actionType", 2).put("intent", "https://shop.example.com/deals"))));
        push(info, "2014");
        List<Intent> started = new ArrayList<>();
        // The actions are sent back in button order, and the started activity of each is recorded
        // at the same index.
        for (Notification.Action action : Host.shown(14).actions) {
            Host.sendBack(action.actionIntent);
            Host.settle();
            started.add(shadowOf(app).getNextStartedActivity());
        }
        // actionType 0 starts a launcher-category intent that carries the button's data as extras
        // plus the notify id.
        assertTrue(started.get(0).hasCategory(Intent.CATEGORY_LAUNCHER));
        assertEquals("button", started.get(0).getStringExtra("from"));
        assertEquals(14, started.get(0).getIntExtra("_push_notifyid", 0));
        assertEquals("orders", started.get(1).getStringExtra("tab"));
        assertEquals("https://shop.example.com/deals", started.get(2).getDataString());
        assertNotNull(Host.shown(14)); // autoCancel 0: the buttons leave it

        // Reuses info for a new message (id 2015, notify id 15), with two new buttons of
        // actionType 4 and 3.
        info.getJSONObject("msgContent").put("msgId", "2015").put("notifyId", 15).getJSONObject("psContent").put("notifyDetail",
                new JSONObject().put("buttons", new JSONArray().put(new JSONObject().put("name", "Share").put("actionType", 4)
                        .put("data", "Look at this sale")).put(new JSONObject().put("name", "Dismiss").put("actionType", 3))));
        push(info, "2015");
        Host.sendBack(Host.shown(15).actions[0].actionIntent);
        Host.settle();
        Intent chooser = shadowOf(app).getNextStartedActivity();
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        // The chooser wraps a share intent whose EXTRA_TEXT is the button's data.
        assertEquals("Look at this sale", chooser.<Intent>getParcelableExtra(Intent.EXTRA_INTENT).getStringExtra(Intent.EXTRA_TEXT));
        Host.sendBack(Host.shown(15).actions[1].actionIntent);
        Host.settle();
        // The second button removes the notification even though autoCancel is 0.
        assertNull(Host.shown(15));
        // For 2014, the three buttons in order reported 18, 19 and 20. For 2015, the first button
        // reported 22 and then the second reported 21.
        assertEquals(List.of("100", "18", "19", "20"), Host.events(server, "2014", 4));
        assertEquals(List.of("100", "22", "21"), Host.events(server, "2015", 3));
    }

    @Test
    public void deleteAndRevoke() throws Exception {
        // With priority 3, the message starts the sound player; the test reads the player next.
        push(info("2017", 17, SHOP, "app", new JSONObject().put("appPackageName", SHOP)).put("priority", 3), "2017");
        // Reads the player's private mediaPlayer field through reflection to inspect its state.
        MediaPlayer player = ReflectionHelpers.getField(NotificationSoundPlayer.getInstance(), "mediaPlayer");
        assertTrue(player.isPlaying());
        // the user swipes it away: its delete intent (event "2") stops the sound
        Host.sendBack(Host.shown(17).deleteIntent);
        Host.settle();
        assertEquals(ShadowMediaPlayer.State.END, shadowOf(player).getState()); // stopped and released
        assertEquals(List.of("100", "2"), Host.events(server, "2017", 2));

        // the push service removes a notification (event "-1")
        JSONObject info = info("2018", 18, SHOP, "app", new JSONObject().put("appPackageName", SHOP));
        push(info, "2018");
        // The same push intent with event id "-1" and the notify id removes notification 18.
        Intent remove = Host.pushIntent(info, "2018", server).putExtra("selfshow_event_id", "-1").putExtra("selfshow_notify_id", 18);
        app.sendBroadcast(remove);
        Host.settle();
        assertNull(Host.shown(18));

        // ... and revokes one kept as a fast message: the notification and its row go
        info = info("2020", 20, SHOP, "app", new JSONObject().put("appPackageName", SHOP)).put("inBox", 1);
        push(info, "2020");
        String[] row = {"mc-2020"};
        assertEquals(1, FastNotificationDao.query(FastNotification.class, "msgId = ?", row, null, null).size());
        // With is_revoke_event set, both the notification and its fast message row are removed,
        // and event -99 is reported.
        app.sendBroadcast(Host.pushIntent(info, "2020", server).putExtra("is_revoke_event", true).putExtra("selfshow_notify_id", 20));
        Host.settle();
        assertNull(Host.shown(20));
        assertEquals(0, FastNotificationDao.query(FastNotification.class, "msgId = ?", row, null, null).size());
        assertEquals(List.of("100", "-99"), Host.events(server, "2020", 2));
    }

    @Test
    public void localeChangeRenamesTheChannels() throws Exception {
        push(info("2051", 51, SHOP, "app", new JSONObject().put("appPackageName", SHOP)), "2051");
        // Channel id of the displaying package's high-level channel, between "##" marks.
        String id = "##" + SHOP + "~~com.huawei.android.pushagent.high##";
        NotificationManager nm = app.getSystemService(NotificationManager.class);
        assertEquals("High level notifications", nm.getNotificationChannel(id).getName());
        // a package the agent made channels for, uninstalled since
        app.getSharedPreferences("push_notify_channel", 0).edit().putBoolean("com.example.gone", true).commit();
        // Switches the Robolectric locale to Simplified Chinese before the locale change
        // broadcast, so that the renamed channel gets the translated name.
        RuntimeEnvironment.setQualifiers("zh-rCN");
        app.sendBroadcast(new Intent(Intent.ACTION_LOCALE_CHANGED));
        Host.settle();
        assertEquals("高优先级通知", nm.getNotificationChannel(id).getName());
        // The entry for the package that is no longer installed is removed from
        // push_notify_channel.
        assertFalse(app.getSharedPreferences("push_notify_channel", 0).contains("com.example.gone"));
    }

    @Test
    public void groupCountersAreResetByClearGroupAndByEvents() throws Exception {
        int id = ("hot" + SHOP).hashCode(); // a grouped message's notification id
        push(group("2041", "hot"), "2041");
        push(group("2042", "hot"), "2042");
        // Two messages in one group show a count text instead of their own content.
        assertEquals("2 new messages", text(id));
        // ClearGroupReceiver resets the group's count for pkg_name, so the next message in the
        // group shows its own content again.
        Intent clear = new Intent().setComponent(new ComponentName(app, ClearGroupReceiver.class)).putExtra("pkg_name", SHOP);
        app.sendBroadcast(clear);
        Host.settle();
        push(group("2043", "hot"), "2043");
        assertEquals("C2043", text(id));

        // any event on a grouped message clears its group's count
        push(group("2044", "hot"), "2044");
        assertEquals("2 new messages", text(id));
        // The delete event on the grouped notification resets the count, just as the clear
        // broadcast did.
        Host.sendBack(Host.shown(id).deleteIntent);
        Host.settle();
        push(group("2045", "hot"), "2045");
        assertEquals("C2045", text(id));
    }

    private static JSONObject info(String msgId, int notifyId, String pkg, String cmd, JSONObject param) throws Exception {
        // Title and content are "T" and "C" plus the msgId, which text() later compares against
        // (for example "C2043").
        JSONObject psContent = new JSONObject().put("cmd", cmd).put("notifyTitle", "T" + msgId).put("content", "C" + msgId).put("param", param);
        return new JSONObject().put("priority", 1).put("msgContent",
                new JSONObject().put("msgId", msgId).put("dispPkgName", pkg).put("notifyId", notifyId).put("psContent", psContent));
    }

    private static JSONObject group(String msgId, String group) throws Exception {
        // notifyId 0 plus a "group" key; such a notification is then found under the hash of group
        // plus package.
        return info(msgId, 0, SHOP, "app", new JSONObject().put("appPackageName", SHOP)).put("group", group);
    }

    private void push(JSONObject info, String msgId) throws Exception {
        app.sendBroadcast(Host.pushIntent(info, msgId, server));
        Host.settle();
    }

    private String text(int id) {
        // String.valueOf turns a missing text into "null". If the notification is not shown,
        // Host.shown gives null and this line throws.
        return String.valueOf(Host.shown(id).extras.getCharSequence(Notification.EXTRA_TEXT));
    }

    private Intent last(String action) {
        List<Intent> sent = shadowOf(app).getBroadcastIntents();
        // Scans the sent broadcasts from the newest back and returns null when none has the
        // action.
        for (int i = sent.size() - 1; i >= 0; i--) {
            if (action.equals(sent.get(i).getAction())) {
                return sent.get(i);
            }
        }
        return null;
    }

}
