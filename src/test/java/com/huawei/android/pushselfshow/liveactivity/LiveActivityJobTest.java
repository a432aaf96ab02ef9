/*
 * Robolectric tests that deliver live activity messages (notifyType 5), live report broadcasts and
 * notifyType 6 reports, then inspect the posted Notification's extras and the JSON reports the
 * LocalServer collects. push wraps a payload from live() with the channel "live.food" and a
 * collector url of /collector/<storageId>, so each test reads its reports from its own path with
 * lastReport. posted fetches the notification by the activity id, which is also the notification
 * id. game builds a score template (type 7) whose host score changes between two pushes, showing
 * that an update replaces the notification rather than adding one.
 */
package com.huawei.android.pushselfshow.liveactivity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

import com.huawei.android.pushagent.Host;

import localserver.LocalServer;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.FixMethodOrder;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.junit.runners.MethodSorters;
import org.robolectric.RobolectricTestRunner;

import java.io.File;

/** Live activities (notifyType 5, LiveActivityHandler, NotificationShower.showLiveNotification) and their reports. */
@RunWith(RobolectricTestRunner.class)
// The report settings go through the BiReportPrefs singleton, which keeps the Application of the method that made it,
// while LiveReporter.sendLiveReport reads them with the current one: the "98" method runs first, where both are the same.
@FixMethodOrder(MethodSorters.NAME_ASCENDING)
public class LiveActivityJobTest {
    private Application app;
    private LocalServer server;

    @Before
    public void setUp() throws Exception {
        app = Host.start();
        // Installs the package that every message names as pkgName and as the click action's
        // target.
        Host.installApp("com.example.food");
        server = LocalServer.start(new File("examples/server"), false);
    }

    @After
    public void tearDown() {
        server.stop();
    }

    @Test
    public void postedLiveNotificationCarriesItsTemplateExtras() throws Exception {
        // Three parts: notificationData is template 4 with a single text block and an extend
        // button, capsuleData a countdown timer of 1800000 ms (30 minutes), and externalData a
        // body with a background color of -1.
        JSONObject data = new JSONObject()
            .put("notificationData", new JSONObject("{type:4,contentTitle:'Your order',contentText:[{text:'On the way'}],"
                + "clickAction:{actionType:0,packageName:'com.example.food'},"
                + "singleTextBlock:{firstLine:'Courier picked up',secondLine:'Arrives 12:30',underlineColor:255},"
                + "extend:{type:1,text:'Track'}}"))
            .put("capsuleData", new JSONObject("{status:1,type:2,capsuleTimer:{time:1800000,countDown:true},content:'12:30'}"))
            .put("externalData", new JSONObject("{type:0,title:'Courier',body:[{text:'2 km away'}],bgColor:-1}"));
        // "ha-food" becomes the haStorageId and the collector path /collector/ha-food.
        push(live(102, 0, data), "ha-food");

        Notification n = posted(102);
        assertEquals("live.food", n.getChannelId());
        // The title comes from live()'s "Order " + activityId, while the template's contentTitle
        // goes to the titleOverlay extra.
        assertEquals("Order 102", n.extras.getCharSequence(Notification.EXTRA_TITLE));
        assertEquals(4, n.extras.getInt("notification.live.type"));
        assertEquals("Your order", n.extras.getCharSequence("notification.live.titleOverlay"));
        // contentText is a JSON array; the overlay carries the text of its single entry.
        assertEquals("On the way", n.extras.getCharSequence("notification.live.contentOverlay").toString());
        Bundle feature = n.extras.getBundle("notification.live.feature");
        assertEquals("Courier picked up", feature.getString("notification.live.feature.titleText"));
        // the second line of template 4, not the content text
        assertEquals("Arrives 12:30", feature.getString("notification.live.feature.contentText"));
        assertEquals(255, feature.getInt("notification.live.feature.underlineColor"));
        assertEquals(1, feature.getInt("notification.live.feature.extendType"));
        assertEquals("Track", feature.getString("notification.live.feature.extendText"));
        assertNotNull(feature.getParcelable("notification.live.feature.selectedAction"));
        Bundle capsule = n.extras.getBundle("notification.live.capsule");
        assertEquals(2, capsule.getInt("notification.live.capsuleType"));
        // The capsule timer's time is kept as a long, so getLong must match 1800000L exactly.
        assertEquals(1800000L, capsule.getLong("notification.live.capsuleTime"));
        assertTrue(capsule.getBoolean("notification.live.capsuleCountdown"));
        assertEquals("Courier", n.extras.getCharSequence("notification.live.externalTitle"));
        assertEquals(-1, n.extras.getInt("notification.live.externalBgColor"));
        // the click opens the app; its event ("1", a response) and the delete ("2") come back as PUSH_DELAY_NOTIFY, notifyType 5
        assertEquals("com.example.food", shadowOf(n.contentIntent).getSavedIntent().getComponent().getPackageName());
        Bundle clicked = n.extras.getBundle("notificationClickedEvt");
        assertEquals("1", clicked.getString("selfshow_event_id"));
        assertTrue(clicked.getBoolean("is_clicked_rsp"));
        Intent delete = shadowOf(n.deleteIntent).getSavedIntent();
        assertEquals("com.huawei.intent.action.PUSH_DELAY_NOTIFY", delete.getAction());
        assertEquals("2", delete.getStringExtra("selfshow_event_id"));
        assertEquals(5, delete.getIntExtra("notifyType", 0));

        // The first request on this collector path is the display event "100", with template type
        // and capsule type sent as strings.
        JSONObject report = lastReport("/collector/ha-food", 1);
        assertEquals("100", report.getString("eventId"));
        assertEquals("4", report.getJSONObject("data").getString("templateType"));
        assertEquals("2", report.getJSONObject("data").getString("capsuleType"));
    }

    @Test
    public void updateReplacesTheLiveNotification() throws Exception {
        // Both pushes use activity id 201; operation 0 posts the notification and operation 1,
        // with host score "2", updates it.
        push(live(201, 0, game("1")), "ha-sport");
        push(live(201, 1, game("2")), "ha-sport");

        Notification n = posted(201);
        // Only one notification is active after the update, so the second push replaced the first.
        assertEquals(1, ((NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE)).getActiveNotifications().length);
        assertEquals(1, n.extras.getInt("notification.live.operation"));
        assertEquals("2", n.extras.getBundle("notification.live.feature").getString("notification.live.feature.hostScore"));
        // The update sends a second report on the same path, with operation "1".
        JSONObject report = lastReport("/collector/ha-sport", 2);
        assertEquals("100", report.getString("eventId"));
        assertEquals("1", report.getJSONObject("data").getString("operation"));
    }

    @Test
    public void liveReportsGoToTheDefaultCollectorAsNinetyEight() throws Exception {
        // control_type 1 with sub_type 0 stores the device id and a biUrls map whose single entry
        // points at /collector/default, which live reports without their own collector then use.
        Intent control = new Intent().setComponent(new ComponentName(app, "com.huawei.android.pushselfshow.receiver.ControlInfoReceiver"))
            .putExtra("control_type", 1).putExtra("sub_type", 0).putExtra("device_id", "dev-4711")
            .putExtra("biUrls", new JSONObject().put("1", server.url() + "/collector/default").toString());
        app.sendBroadcast(control);
        Host.settle();

        // One report entry as LiveReportInfoReceiver expects it: a JSON array of objects, each
        // naming package, message, notify id and the report fields.
        JSONArray info = new JSONArray().put(new JSONObject("{pkgName:'com.example.food',mcMsgId:'mc-102',notifyId:102,"
            + "clientMsgId:'client-102',reportType:3,operation:2,type:4,version:2,deleteReason:1,liveEvent:'live'}"));
        app.sendBroadcast(new Intent().setComponent(new ComponentName(app, LiveReportInfoReceiver.class))
            .putExtra("liveReportInfo", info.toString()));
        Host.settle();
        JSONObject report = lastReport("/collector/default", 1);
        // Live reports arrive as event "98", with the entry's fields copied into data as strings,
        // such as deleteReason "1".
        assertEquals("98", report.getString("eventId"));
        JSONObject fields = report.getJSONObject("data");
        // the device id as it was given, decrypted from the prefs
        assertEquals("dev-4711", fields.getString("DeviceId"));
        assertEquals("mc-102", fields.getString("mcMsgId"));
        assertEquals("1", fields.getString("deleteReason"));
        assertEquals("3", fields.getString("reportType"));

        // notifyType 6: the push service's report on a live activity, from the intent's extras
        app.sendBroadcast(pushIntent().putExtra("notifyType", 6).putExtra("pkgName", "com.example.food")
            .putExtra("mcMsgId", "mc-103").putExtra("notifyId", 103).putExtra("resultCode", 7));
        Host.settle();
        // The second request at the same path, so the count passed to lastReport grows with each
        // report the method expects.
        report = lastReport("/collector/default", 2);
        assertEquals("98", report.getString("eventId"));
        assertEquals("mc-103", report.getJSONObject("data").getString("mcMsgId"));
        assertEquals("7", report.getJSONObject("data").getString("resultCode"));
        assertEquals("dev-4711", report.getJSONObject("data").getString("DeviceId"));
    }

    private static JSONObject game(String hostScore) throws Exception {
        // Only the host score varies, so the feature bundle's hostScore shows which version is on
        // screen.
        return new JSONObject().put("notificationData", new JSONObject("{type:7,clickAction:{actionType:0,packageName:'com.example.food'},"
            + "game:{host:{name:'Reds',score:'" + hostScore + "'},guest:{name:'Blues',score:'0'},competition:{desc:'2nd half',time:'71'}}}"));
    }

    private static String live(int activityId, int operation, JSONObject data) throws Exception {
        // Every payload has version 1, title "Order <id>" and msgId "client-<id>"; operation
        // decides between posting and updating.
        return new JSONObject().put("activityId", activityId).put("operation", operation).put("version", 1).put("title", "Order " + activityId)
            .put("content", "Courier on the way").put("msgId", "client-" + activityId).put("activityData", data).toString();
    }

    private Intent pushIntent() {
        return new Intent("com.huawei.intent.action.PUSH").setComponent(new ComponentName(app, "com.huawei.android.pushselfshow.receiver.PushMsgReceiver"));
    }

    /** A live activity as the push service sends it, its events going to the collector named by storageId. */
    private void push(String info, String storageId) throws Exception {
        // selfshow_msgid is "mc-" + storageId, and biUrl sends this activity's events to
        // /collector/<storageId>.
        app.sendBroadcast(pushIntent().putExtra("notifyType", 5).putExtra("pkgName", "com.example.food").putExtra("selfshow_msgid", "mc-" + storageId)
            .putExtra("haStorageId", storageId).putExtra("biUrl", server.url() + "/collector/" + storageId)
            .putExtra("nc_channel_id", "live.food").putExtra("selfshow_info", info));
        Host.settle();
    }

    private Notification posted(int id) {
        // Host.shown looks the notification up by its id; a missing one fails with the id in the
        // message.
        Notification notification = Host.shown(id);
        assertNotNull("no notification " + id, notification);
        return notification;
    }

    private JSONObject lastReport(String path, int count) throws Exception {
        // Waits up to 10000 ms until count requests have reached path, then returns the body of
        // the count-th one (1-based) as JSON.
        assertTrue(server.await(path, count, 10000));
        return new JSONObject(server.received(path).get(count - 1).body);
    }
}
