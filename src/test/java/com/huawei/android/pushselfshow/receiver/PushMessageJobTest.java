/*
 * Tests, under Robolectric, that a push broadcast ends as a posted notification and as reports to
 * a local HTTP server. setUp starts the host, installs the shop package, starts the server and
 * points a system property at the server's certificate file; tearDown stops the server. Each test
 * builds message JSON with info (or buttons on top of it), sends it through push or its own
 * broadcast, and then checks Host.shown, the channels held by NotificationManager and the event
 * ids the server received. info, buttons and push fix the message layout that all four tests
 * share.
 */
package com.huawei.android.pushselfshow.receiver;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import android.app.Application;
import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.content.ComponentName;
import android.content.Intent;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.net.Uri;

import com.huawei.android.pushagent.Host;
import com.huawei.android.pushagent.database.dao.FastNotification;
import com.huawei.android.pushselfshow.fastmessage.helper.FastNotificationDao;
import com.huawei.secure.android.common.b.g;

import localserver.LocalServer;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowPackageManager;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.List;

/** A push message becomes a notification (PushMsgReceiver → PushDisplayHandler → NotificationShower), with its reports. */
@RunWith(RobolectricTestRunner.class)
public class PushMessageJobTest {
    /**
     * The package every message names as its display and launch target; setUp installs it, while
     * case 2114 in the failure test names a package that is never installed and expects result 4.
     */
    private static final String SHOP = "com.example.shop";

    private Application app;
    private NotificationManager nm;
    private LocalServer server;

    @Before
    public void setUp() throws Exception {
        app = Host.start();
        nm = app.getSystemService(NotificationManager.class);
        Host.installApp(SHOP);
        // Serves the files under examples/server, including the image and collector paths asserted
        // below, and records each request for received and await.
        server = LocalServer.start(new File("examples/server"), true);
        // Set only after the server has started, because the certificate file path comes from the
        // running server.
        System.setProperty(g.EXTRA_CERT_PROPERTY, server.certificateFile());
    }

    @After
    public void tearDown() {
        // Stopping the server after every test lets the next setUp start a fresh one with no
        // recorded requests.
        server.stop();
    }

    @Test
    public void pushMessageIsShownAndReportedToTheCollector() throws Exception {
        // the push service's report settings name the collector
        app.sendBroadcast(new Intent().setComponent(new ComponentName(app, ControlInfoReceiver.class)).putExtra("control_type", 1)
                .putExtra("sub_type", 0).putExtra("biUrls", new JSONObject().put("1", server.url() + "/collector/default").toString()));
        // Settled before the push so that the collector url from this control broadcast is in
        // place before a message reports to it.
        Host.settle();
        // Message 2101 with notifyId 101 and the priority 1 that info sets, which the test expects
        // to post on the .high channel.
        JSONObject info = info("2101", 101, "app", new JSONObject().put("appPackageName", SHOP)).put("inBox", 1);
        // notifySummary becomes the sub text, and style 2 with bigPic makes the agent fetch the
        // picture from the server once and attach it as EXTRA_PICTURE.
        info.getJSONObject("msgContent").getJSONObject("psContent").put("notifySummary", "Shop")
                .put("notifyDetail", new JSONObject().put("style", 2).put("bigPic", server.url() + "/img/sale.png"));
        // as the push service sends it: an implicit broadcast that the manifest routes to PushMsgReceiver
        app.sendBroadcast(new Intent("com.huawei.intent.action.PUSH").setPackage(app.getPackageName()).putExtra("notifyType", 0)
                .putExtra("selfshow_msgid", "mc-2101").putExtra("selfshow_info", info.toString().getBytes(StandardCharsets.UTF_8)));
        Host.settle();

        // The notification is looked up by the notifyId from msgContent, so 101 for message 2101.
        Notification n = Host.shown(101);
        assertEquals("T2101", n.extras.getCharSequence(Notification.EXTRA_TITLE).toString());
        assertEquals("C2101", n.extras.getCharSequence(Notification.EXTRA_TEXT).toString());
        assertEquals("Shop", n.extras.getCharSequence(Notification.EXTRA_SUB_TEXT).toString());
        assertEquals("com.huawei.android.pushagent.high", n.getChannelId());
        assertEquals(64, n.extras.<Bitmap>getParcelable(Notification.EXTRA_PICTURE).getWidth());
        assertEquals(1, server.received("/img/sale.png").size());
        // The report is posted asynchronously, so await waits up to 5000 ms for one request before
        // its body is read.
        assertTrue(server.await("/collector/default", 1, 5000));
        JSONObject report = new JSONObject(server.received("/collector/default").get(0).body);
        // Event 100 is the shown result; data carries msgId as a string and the numeric notifyId
        // as the string "101".
        assertEquals("100", report.getString("eventId"));
        assertEquals("2101", report.getJSONObject("data").getString("msgId"));
        assertEquals("101", report.getJSONObject("data").getString("notifyId"));
        // Exactly one FastNotification row is kept, keyed by the selfshow_msgid value mc-2101
        // rather than the JSON msgId.
        assertEquals(1, FastNotificationDao.query(FastNotification.class, "msgId = ?", new String[]{"mc-2101"}, null, null).size());

        // a message with its own collector reports there, and its BI url is kept for the daily report; an empty title alone is shown
        JSONObject own = info("2102", 102, "url", new JSONObject().put("url", "https://shop.example.com").put("appPackageName", SHOP));
        // Only the title is emptied; content C2102 remains, so the message is still shown, unlike
        // 2113 where both are empty and the result is 6.
        own.getJSONObject("msgContent").getJSONObject("psContent").put("notifyTitle", "");
        push(own, "2102");
        assertNotNull(Host.shown(102));
        assertEquals(List.of("100"), Host.events(server, "2102", 1));
        // The stored entry joins the storage id ha-2102 and the message's own collector url with
        // '#'.
        assertTrue(app.getSharedPreferences("push_bi_urls", 0).contains("ha-2102#" + server.url() + "/collector/2102"));
    }

    @Test
    public void failuresReportTheirResultAndPostNothing() throws Exception {
        // Each push below aims at one result: 2111 has no psContent at all and is expected to
        // report 6.
        JSONObject unparsable = info("2111", 111, "app", new JSONObject());
        unparsable.getJSONObject("msgContent").remove("psContent");
        push(unparsable, "2111");
        // cmd rpc with a valid package is expected to report 3.
        push(info("2112", 112, "rpc", new JSONObject().put("appPackageName", SHOP)), "2112");
        JSONObject empty = info("2113", 113, "app", new JSONObject().put("appPackageName", SHOP));
        // Title and content both empty give 6, the same result as the missing psContent.
        empty.getJSONObject("msgContent").getJSONObject("psContent").put("notifyTitle", "").put("content", "");
        push(empty, "2113");
        // A cosa target in a package that was never installed reports 4.
        push(info("2114", 114, "cosa", new JSONObject().put("appPackageName", "com.example.gone").put("acn", "com.example.gone.Main")), "2114");
        // A cosa target whose intentUri names the shop's Hidden component reports 17.
        push(info("2115", 115, "cosa", new JSONObject().put("appPackageName", SHOP)
                .put("intentUri", "intent:#Intent;component=com.example.shop/.Hidden;end")), "2115");
        // 2116 and 2117 carry the same campaignId and are sent in that order: the first is shown
        // with 100, the second is dropped with 28.
        String campaign = new JSONObject().put("campaignId", "c-2116").toString();
        app.sendBroadcast(Host.pushIntent(info("2116", 116, "app", new JSONObject().put("appPackageName", SHOP)), "2116", server).putExtra("campaignInfo", campaign));
        app.sendBroadcast(Host.pushIntent(info("2117", 117, "app", new JSONObject().put("appPackageName", SHOP)), "2117", server).putExtra("campaignInfo", campaign));
        Host.settle();

        // results[i] belongs to msgId 2111 + i and notifyId 111 + i; for example i = 3 checks
        // message 2114 for result 4 and no notification.
        String[] results = {"6", "3", "6", "4", "17", "100", "28"};
        for (int i = 0; i < results.length; i++) {
            assertEquals(List.of(results[i]), Host.events(server, String.valueOf(2111 + i), 1));
            // A notification must exist exactly when the result is 100, so every failure posts
            // nothing.
            assertEquals("100".equals(results[i]), Host.shown(111 + i) != null);
        }
    }

    @Test
    public void channelLevelComesFromPriorityAndChannelsAreReused() throws Exception {
        // Indexed by priority 0 to 3: the base, high, low and strong channels.
        String[] channels = {"com.huawei.android.pushagent", "com.huawei.android.pushagent.high", "com.huawei.android.pushagent.low",
                "com.huawei.android.pushagent.strong"};
        // Importance per channel in the same order; priorities 1 and 3 both expect
        // IMPORTANCE_HIGH.
        int[] importance = {NotificationManager.IMPORTANCE_DEFAULT, NotificationManager.IMPORTANCE_HIGH,
                NotificationManager.IMPORTANCE_MIN, NotificationManager.IMPORTANCE_HIGH};
        // the shop's own sound, which the messages name
        ShadowPackageManager.resources.put(SHOP, new Resources(app.getAssets(), app.getResources().getDisplayMetrics(), app.getResources().getConfiguration()) {
            @Override
            public int getIdentifier(String name, String defType, String defPackage) {
                // Only the qualified name shop:raw/bell resolves to a nonzero id; 0 is what
                // getIdentifier returns for a name it cannot find.
                return (SHOP + ":raw/bell").equals(name) ? 0x7f0a0001 : 0;
            }
        });
        for (int priority = 0; priority < 4; priority++) {
            // msgIds 2120 to 2123 and notifyIds 120 to 123; the put replaces the priority 1 that
            // info sets.
            JSONObject info = info("212" + priority, 120 + priority, "app", new JSONObject().put("appPackageName", SHOP)).put("priority", priority);
            // defaultSound 0 with sound raw/bell makes the level channel carry the shop's own
            // sound, checked below on the high channel.
            info.getJSONObject("msgContent").getJSONObject("psContent").put("notifyDetail", new JSONObject().put("sound", "raw/bell").put("defaultSound", 0));
            push(info, "212" + priority);
            // The notification reports the bare channel id, while channel() looks up the id
            // wrapped as ##package~~id##.
            assertEquals(channels[priority], Host.shown(120 + priority).getChannelId());
            assertEquals(importance[priority], channel(channels[priority]).getImportance());
        }
        assertEquals(Uri.parse("android.resource://" + SHOP + "/raw/bell"), channel(channels[1]).getSound());
        // the same level again: the channel made for the package is used as it is
        NotificationChannel high = channel(channels[1]);
        // Counted after all four level channels exist, so any new channel made for 2124 would
        // raise the count.
        int count = nm.getNotificationChannels().size();
        push(info("2124", 124, "app", new JSONObject().put("appPackageName", SHOP)), "2124");
        // assertSame checks that 2124 at priority 1 reused the existing channel object instead of
        // recreating it.
        assertSame(high, channel(channels[1]));
        assertEquals(count, nm.getNotificationChannels().size());

        // a channel the app made itself is used when the message names it, except for priority max
        nm.createNotificationChannel(new NotificationChannel("##" + SHOP + "~~orders##", "Orders", NotificationManager.IMPORTANCE_LOW));
        push(info("2125", 125, "app", new JSONObject().put("appPackageName", SHOP)).put("channelId", "orders"), "2125");
        push(info("2126", 126, "app", new JSONObject().put("appPackageName", SHOP)).put("channelId", "orders").put("priority", 3), "2126");
        assertEquals("orders", Host.shown(125).getChannelId());
        // Priority 3 ignores the app's channel and still posts on the strong channel.
        assertEquals(channels[3], Host.shown(126).getChannelId());

        // a new random channel suffix from the push service replaces the level's channel
        app.sendBroadcast(Host.pushIntent(info("2127", 127, "app", new JSONObject().put("appPackageName", SHOP)), "2127", server).putExtra("nc_channel_random_id", "r1"));
        Host.settle();
        assertEquals(channels[1] + "r1", Host.shown(127).getChannelId());
        assertNotNull(channel(channels[1] + "r1"));
        // The previous high channel is deleted, not kept beside the new one.
        assertNull(channel(channels[1]));
    }

    @Test
    public void onlyValidButtonsAmongTheFirstThreeAreShown() throws Exception {
        // 2131: only the first three entries count, so Fourth is dropped; Hidden (an intent to the
        // .Hidden component) and the blank name are invalid, leaving Open.
        push(buttons("2131", 131, new JSONArray()
                .put(new JSONObject().put("name", "Open").put("actionType", 0))
                .put(new JSONObject().put("name", "Hidden").put("actionType", 1).put("intentType", 0)
                        .put("intent", "intent:#Intent;component=com.example.shop/.Hidden;end"))
                .put(new JSONObject().put("name", " ").put("actionType", 2).put("intent", "https://shop.example.com"))
                .put(new JSONObject().put("name", "Fourth").put("actionType", 2).put("intent", "https://shop.example.com"))), "2131");
        // 2132: actionType 7 is invalid, leaving Web and Share in their original order.
        push(buttons("2132", 132, new JSONArray()
                .put(new JSONObject().put("name", "Bad").put("actionType", 7))
                .put(new JSONObject().put("name", "Web").put("actionType", 2).put("intent", "https://shop.example.com"))
                .put(new JSONObject().put("name", "Share").put("actionType", 4).put("data", "Look"))), "2132");
        push(buttons("2133", 133, new JSONArray()), "2133");
        assertEquals(List.of("Open"), titles(Host.shown(131)));
        assertEquals(List.of("Web", "Share"), titles(Host.shown(132)));
        // An empty buttons array leaves actions null rather than an empty array.
        assertNull(Host.shown(133).actions);
    }

    /**
     * Title and content derive from msgId (T2101 and C2101 for 2101), which the first test
     * asserts; priority defaults to 1 and SHOP is the display package.
     */
    private static JSONObject info(String msgId, int notifyId, String cmd, JSONObject param) throws Exception {
        JSONObject psContent = new JSONObject().put("cmd", cmd).put("notifyTitle", "T" + msgId).put("content", "C" + msgId).put("param", param);
        return new JSONObject().put("priority", 1).put("msgContent",
                new JSONObject().put("msgId", msgId).put("dispPkgName", SHOP).put("notifyId", notifyId).put("psContent", psContent));
    }

    /**
     * Puts a notifyDetail holding only the buttons, so no other detail field is set on these
     * messages.
     */
    private static JSONObject buttons(String msgId, int notifyId, JSONArray buttons) throws Exception {
        JSONObject info = info(msgId, notifyId, "app", new JSONObject().put("appPackageName", SHOP));
        info.getJSONObject("msgContent").getJSONObject("psContent").put("notifyDetail", new JSONObject().put("buttons", buttons));
        return info;
    }

    /**
     * Settles after the broadcast so that the assertions following each push see its notification
     * and reports.
     */
    private void push(JSONObject info, String msgId) throws Exception {
        app.sendBroadcast(Host.pushIntent(info, msgId, server));
        Host.settle();
    }

    /** The channel the agent made for the shop app. */
    private NotificationChannel channel(String id) {
        // For example channel("orders") reads ##com.example.shop~~orders##.
        return nm.getNotificationChannel("##" + SHOP + "~~" + id + "##");
    }

    private static List<String> titles(Notification n) {
        List<String> titles = new ArrayList<>();
        // Reads n.actions directly, so a notification without buttons would throw here; 2133 is
        // therefore checked with assertNull instead.
        for (Notification.Action action : n.actions) {
            titles.add(String.valueOf(action.title));
        }
        return titles;
    }

}
