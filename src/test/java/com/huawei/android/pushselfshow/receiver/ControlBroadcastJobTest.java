/*
 * These tests send control broadcasts and push broadcasts to the receivers inside a Robolectric
 * host, with a local HTTP server started from an examples directory. They then check the stored
 * prefs, the event cache, the receipt rows and the requests the server received. Every test starts
 * from setUp, which installs two apps and sends control type 1 with settings whose URLs all point
 * at this server. The helpers control, showMessage and click each send one broadcast or intent and
 * then call Host.settle before the test asserts anything. postedEvents flattens what the event
 * report path received. Several checks depend on call order: an event the server rejected stays
 * cached until a later successful post or a control 3 broadcast sends it.
 */
package com.huawei.android.pushselfshow.receiver;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;

import android.app.Application;
import android.app.Notification;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.Parcelable;

import com.huawei.android.pushagent.Host;
import com.huawei.android.pushagent.config.BiReportPrefs;
import com.huawei.android.pushagent.config.ConfigPrefs;
import com.huawei.android.pushagent.database.cache.RecordDao;
import com.huawei.android.pushagent.database.dao.CachedEvents;
import com.huawei.android.pushagent.security.Crypto;
import com.huawei.android.pushagent.utils.common.SharedPrefs;
import com.huawei.android.pushselfshow.report.EventCache;

import localserver.LocalServer;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.List;

/** Control broadcasts (ControlInfoReceiver), event reports, their cache and receipts (EventReporter). */
@RunWith(RobolectricTestRunner.class)
public class ControlBroadcastJobTest {
    /**
     * Path on the local server where event reports are posted; failWith makes posts to it fail,
     * and postedEvents reads the requests it received.
     */
    private static final String EVENT_REPORT = "/v1/hmscore/push/event/report";

    private Application app;
    private LocalServer server;

    @Before
    public void setUp() throws Exception {
        app = Host.start();
        Host.installApp("com.example.shop");
        Host.installApp("com.example.news");
        server = LocalServer.start(new File("examples/server"), false);
        // Stores settings that point at this server before any test body runs, so later reports
        // and collector posts reach it.
        control(1, settings());
    }

    @After
    public void tearDown() {
        // Each setUp starts a new server, so each test stops its own.
        server.stop();
    }

    @Test
    public void settingsFromControlBroadcastAreStored() throws Exception {
        Bundle extras = settings();
        // Extra keys beyond the defaults, used to check that int and boolean values are stored
        // too.
        extras.putInt("receipt_interval", 5);
        extras.putBoolean("isUcsUseEc", true);
        control(1, extras);
        // read as the agent does: its prefs singletons keep the context they were made with
        SharedPrefs bi = BiReportPrefs.getInstance();
        SharedPrefs config = ConfigPrefs.getInstance();
        // biUrls is stored as the JSON string it was sent as, with the collector under key "1".
        assertEquals(server.url() + "/collector", new JSONObject(bi.getString("biUrls")).getString("1"));
        assertEquals(server.url() + "/collector/custom", bi.getString("report_url"));
        // limit_size 30 and cache_event_max_day 33 are not in the sent extras, so the agent fills
        // in these values itself.
        assertEquals(30, bi.getInt("limit_size", 0));
        assertEquals(server.url(), config.getString("report_event_urls"));
        assertEquals(5, config.getInt("receipt_interval", 0));
        assertEquals(33, config.getInt("cache_event_max_day", 0));
        // The stored thirdUrl has a '#' appended to the value that settings() sent.
        assertEquals(server.url() + "/third#", config.getString("thirdUrl"));
        assertTrue(config.getBoolean("isUcsUseEc"));
        String deviceId = config.getString("device_id");
        // device_id is stored encrypted: the stored text differs from the sent value, but
        // Crypto.decrypt gives it back.
        assertNotEquals("device-0001", deviceId);
        assertEquals("device-0001", Crypto.decrypt(deviceId));

        // an update without report_url keeps the stored one
        extras.remove("report_url");
        control(1, extras);
        assertEquals(server.url() + "/collector/custom", bi.getString("report_url"));
    }

    @Test
    public void clickOnCampaignMessagePostsEventAndKeepsReceipt() throws Exception {
        showMessage("com.example.shop", "2001", 31, "subj-click", false);
        click(31);
        // If no event with id "1" was posted, click stays null and the first getString below fails
        // the test with a NullPointerException.
        JSONObject click = null;
        // When several events have id "1", the loop keeps the last one.
        for (JSONObject event : postedEvents()) {
            if ("1".equals(event.getString("eventId"))) {
                click = event;
            }
        }
        assertEquals("2001", click.getString("analysisId"));
        assertEquals("mc-2001", click.getString("mcMsgId"));
        assertEquals("com.example.shop", click.getString("displayPkg"));
        assertEquals("cmp-2001", click.getString("campaignId"));
        assertEquals("110124301", click.getString("version"));
        List<String> receipts = new ArrayList<>();
        for (CachedEvents row : EventCache.queryReceiptEvents("com.example.shop", "subj-click")) {
            receipts.add(new JSONObject(row.getEvent()).getString("eventId") + "/" + new JSONObject(row.getEvent()).getString("analysisId"));
        }
        // After the click, exactly one receipt row exists for this package and subject: eventId
        // 110 with analysis id 2001.
        assertEquals(List.of("110/2001"), receipts);
    }

    @Test
    public void failedEventsAreCachedAndFlushedLater() throws Exception {
        // While posts fail with 503, the event reported for the shown message can only go to the
        // cache.
        server.failWith(EVENT_REPORT, 503);
        showMessage("com.example.shop", "3001", 41, "subj-fail", false);
        // failWith with 0 is used to let later posts through again.
        server.failWith(EVENT_REPORT, 0);
        // One cached event (the 100 of message 3001) and the has_cached_event flag show that the
        // failure was recorded.
        assertEquals(1, EventCache.queryCachedEvents(100).size());
        assertTrue(ConfigPrefs.getInstance().getBoolean("has_cached_event"));

        // the next event that gets through flushes the cache after it
        server.clear();
        showMessage("com.example.shop", "3002", 42, "subj-fail", false);
        // Order matters: the new event is posted first, and the cached one follows it.
        assertEquals(List.of("100/3002", "100/3001"), describe(postedEvents()));
        assertTrue(EventCache.queryCachedEvents(100).isEmpty());
        assertFalse(ConfigPrefs.getInstance().getBoolean("has_cached_event"));

        // the cycle report (control 3) uploads what failed since
        server.failWith(EVENT_REPORT, 503);
        showMessage("com.example.shop", "3003", 43, "subj-fail", false);
        server.failWith(EVENT_REPORT, 0);
        // The cleared request list ensures that the only post counted is the one that control 3
        // makes.
        server.clear();
        control(3, new Bundle());
        assertEquals(List.of("100/3003"), describe(postedEvents()));
        assertTrue(EventCache.queryCachedEvents(100).isEmpty());
    }

    @Test
    public void receiptsFoundByPackageAndSubject() throws Exception {
        // Three clicked messages: two share the shop package under different subjects, and one
        // shares subject subj-r1 with the news package. Only message 4001 matches both the package
        // and the subject given below.
        showMessage("com.example.shop", "4001", 51, "subj-r1", false);
        click(51);
        showMessage("com.example.shop", "4002", 52, "subj-r2", false);
        click(52);
        showMessage("com.example.news", "4003", 53, "subj-r1", false);
        click(53);
        server.clear();
        Bundle extras = new Bundle();
        extras.putString("PkgName", "com.example.shop");
        extras.putString("subjectId", "subj-r1");
        extras.putString("token", "token-r1");
        control(6, extras);
        List<JSONObject> sent = postedEvents();
        assertEquals(List.of("110/4001"), describe(sent));
        // The token from the control extras is set on the receipt that is sent.
        assertEquals("token-r1", sent.get(0).getString("token"));
        // Only the matching receipt row is removed; the rows for the other subject and the other
        // package stay.
        assertTrue(EventCache.queryReceiptEvents("com.example.shop", "subj-r1").isEmpty());
        assertEquals(1, EventCache.queryReceiptEvents("com.example.shop", "subj-r2").size());
        assertEquals(1, EventCache.queryReceiptEvents("com.example.news", "subj-r1").size());
        // the result goes to the collector of the report settings
        assertTrue(server.await("/collector", 1, 5000));
        assertTrue(server.received("/collector").get(0).body.contains("\"eventId\":\"110\""));
    }

    @Test
    public void reportControlTypes() throws Exception {
        // 2, daily report: recorded BI urls older than three days or malformed are dropped
        SharedPreferences biUrls = app.getSharedPreferences("push_bi_urls", Context.MODE_PRIVATE);
        // 4 * 86400000L ms is four days, which is past the three-day limit.
        long now = System.currentTimeMillis();
        biUrls.edit().putLong("ha-old#" + server.url() + "/collector/old", now - 4 * 86400000L)
            .putLong("ha-new#" + server.url() + "/collector/new", now).putLong("no-separator", now).commit();
        control(2, new Bundle());
        assertEquals(List.of("ha-new#" + server.url() + "/collector/new"), new ArrayList<>(biUrls.getAll().keySet()));

        // 5, an event handed to LiveReporter goes to its collector
        Bundle extras = new Bundle();
        // The event carries its own biUrl, so the post goes to /collector/c5 rather than to the
        // stored collector.
        extras.putString("reportEvent", new JSONObject().put("eventId", "2").put("biUrl", server.url() + "/collector/c5")
            .put("haStorageId", "ha-5").put("ext", "e5").toString());
        control(5, extras);
        assertTrue(server.await("/collector/c5", 1, 5000));
        JSONObject event = new JSONObject(server.received("/collector/c5").get(0).body);
        assertEquals("2", event.getString("eventId"));
        // The event's ext value ends up inside a "data" object of the posted body.
        assertEquals("e5", event.getJSONObject("data").getString("ext"));

        // 8, the launch info of each campaignExt bundle
        Bundle launch = new Bundle();
        launch.putString("biUrl", server.url() + "/collector/c8");
        launch.putString("campaignExt", new JSONObject().put("haStorageId", "ha-8").put("eventId", "1").put("msgId", "801").toString());
        launch.putString("launchTime", "1700000000000");
        extras = new Bundle();
        // campaignExt is an array of bundles; control 8 handles each one, and here there is a
        // single entry.
        extras.putParcelableArray("campaignExt", new Parcelable[]{launch});
        control(8, extras);
        assertTrue(server.await("/collector/c8", 1, 5000));
        event = new JSONObject(server.received("/collector/c8").get(0).body);
        assertEquals("1", event.getString("eventId"));
        // launchTime passes through as the same string, under data.
        assertEquals("1700000000000", event.getJSONObject("data").getString("launchTime"));
    }

    @Test
    public void cacheControlTypes() throws Exception {
        // 7, image preload: the notify icon is fetched and kept
        Bundle extras = new Bundle();
        extras.putString("selfshow_info", new JSONObject().put("msgContent", new JSONObject().put("msgId", "701")
            .put("dispPkgName", "com.example.shop").put("psContent", new JSONObject().put("cmd", "app")
                .put("notifyIcon", server.url() + "/img/preload.png"))).toString());
        control(7, extras);
        // Control 7 fetches the icon from the local server once.
        assertEquals(1, server.received("/img/preload.png").size());
        // The fetched icon is recorded in NcPicCache under its URL.
        assertEquals(List.of(server.url() + "/img/preload.png"), RecordDao.queryColumn("image", "select image from NcPicCache"));

        // 9, a business (inbox) message row is deleted by its mcMsgId
        showMessage("com.example.shop", "901", 61, "subj-9", true);
        assertEquals(1, count("mc-901"));
        extras = new Bundle();
        extras.putString("mcMsgId", "mc-901");
        control(9, extras);
        assertEquals(0, count("mc-901"));
    }

    /**
     * Default control extras: every URL points at this server, with sub_type 0.
     */
    private Bundle settings() {
        Bundle extras = new Bundle();
        extras.putInt("sub_type", 0);
        extras.putString("biUrls", "{\"1\":\"" + server.url() + "/collector\"}");
        extras.putString("report_url", server.url() + "/collector/custom");
        extras.putString("report_event_urls", server.url());
        extras.putString("img_trust_url", server.url());
        // Sent without '#'; the stored form has one added.
        extras.putString("thirdUrl", server.url() + "/third");
        extras.putString("device_id", "device-0001");
        return extras;
    }

    /**
     * Sends an explicit broadcast to ControlInfoReceiver and then calls Host.settle, so that
     * callers assert only after it has been handled.
     */
    private void control(int type, Bundle extras) throws Exception {
        Intent intent = new Intent().setComponent(new ComponentName(app, ControlInfoReceiver.class));
        intent.putExtras(extras);
        // control_type is put after putExtras, so it overrides any control_type that the extras
        // carry.
        intent.putExtra("control_type", type);
        app.sendBroadcast(intent);
        Host.settle();
    }

    /** A campaign message (campaign type 0, so its events are reported to this test's server). */
    private void showMessage(String pkg, String msgId, int notifyId, String subject, boolean inBox) throws Exception {
        JSONObject info = new JSONObject().put("msgContent", new JSONObject().put("msgId", msgId).put("dispPkgName", pkg)
            .put("notifyId", notifyId).put("psContent", new JSONObject().put("cmd", "app").put("notifyTitle", "Offer " + msgId)
                .put("content", "Details of " + msgId).put("param", new JSONObject().put("appPackageName", pkg))));
        info.put("inBox", inBox ? 1 : 0);
        Intent intent = new Intent("com.huawei.intent.action.PUSH").setComponent(new ComponentName(app, PushMsgReceiver.class));
        // selfshow_info is sent as UTF-8 bytes, not as a String.
        intent.putExtra("selfshow_info", info.toString().getBytes(StandardCharsets.UTF_8));
        // The message id is prefixed with "mc-". Reports carry it as mcMsgId, while analysisId
        // stays the plain msgId (for example "2001" and "mc-2001").
        intent.putExtra("selfshow_msgid", "mc-" + msgId);
        intent.putExtra("haStorageId", "-1");
        intent.putExtra("biUrl", "");
        intent.putExtra("subject", subject);
        // campaignType 0 and report_event_urls naming this server send the message's events to the
        // event report path.
        intent.putExtra("campaignInfo", new JSONObject().put("campaignId", "cmp-" + msgId).put("campaignType", 0)
            .put("report_event_urls", server.url()).toString());
        app.sendBroadcast(intent);
        Host.settle();
    }

    /** Sends back the content intent of the posted notification, as the user's tap does. */
    private void click(int notifyId) throws Exception {
        Notification notification = Host.shown(notifyId);
        // Fails with a message naming the id when no notification with that id was posted.
        assertNotNull("notification " + notifyId + " posted", notification);
        Host.sendBack(notification.contentIntent);
        Host.settle();
    }

    /** Every event in the eventsList bodies the event report path received. */
    private List<JSONObject> postedEvents() throws Exception {
        List<JSONObject> events = new ArrayList<>();
        // Covers every request to the report path since the last clear; the eventsList of each
        // body is appended in the order the requests were received.
        for (LocalServer.Request request : server.received(EVENT_REPORT)) {
            JSONArray list = new JSONObject(request.body).getJSONArray("eventsList");
            for (int i = 0; i < list.length(); i++) {
                events.add(list.getJSONObject(i));
            }
        }
        return events;
    }

    /**
     * Turns each event into "eventId/analysisId", for example "100/3002", so that a whole sequence
     * can be compared in one assertion.
     */
    private static List<String> describe(List<JSONObject> events) throws Exception {
        List<String> result = new ArrayList<>();
        for (JSONObject event : events) {
            result.add(event.getString("eventId") + "/" + event.getString("analysisId"));
        }
        return result;
    }

    private static long count(String mcMsgId) {
        // Counts the FastNotification rows whose msgId equals the given mcMsgId.
        return RecordDao.count("FastNotification", "msgId = ?", new String[]{mcMsgId});
    }
}
