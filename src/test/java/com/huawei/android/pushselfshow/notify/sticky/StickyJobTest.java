/*
 * Robolectric tests for sticky campaign messages (notifyType 2): push sends a campaign with its
 * materials to PushMsgReceiver, and the tests check the shown notification, the task and material
 * rows read through CampaignStore, the scheduled alarms and the BI events posted to /bi. Alarms
 * are found by their PendingIntent request code, 3 serving as the start alarm and 4 as the end
 * alarm; fire imitates the system by cancelling an alarm and sending its PendingIntent. Pull
 * (control_type 10) and revoke (control_type 11) go to ControlInfoReceiver through control. sticky
 * builds the sticky part with two rows shown at a time and two pulls allowed.
 */
package com.huawei.android.pushselfshow.notify.sticky;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlarmManager;
import android.app.Application;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;

import com.huawei.android.pushagent.Host;
import com.huawei.android.pushagent.database.cache.RecordDao;
import com.huawei.android.pushagent.database.dao.topcampaign.CampaignMaterialInfo;
import com.huawei.android.pushagent.database.dao.topcampaign.CampaignTaskInfo;
import com.huawei.android.pushselfshow.campaign.CampaignStore;
import com.huawei.android.pushselfshow.receiver.ControlInfoReceiver;
import com.huawei.android.pushselfshow.receiver.PushMsgReceiver;

import localserver.LocalServer;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlarmManager;

import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/** Sticky campaigns (notifyType 2): shown now or at the start alarm, ended by the end alarm, pulled, revoked. */
@RunWith(RobolectricTestRunner.class)
public class StickyJobTest {
    private static final String SHOP = "com.example.shop";
    private static final String NEWS = "com.example.news";
    /**
     * One hour in milliseconds, the unit used to place time units before or after now.
     */
    private static final long HOUR = 3600_000L;

    private Application app;
    private LocalServer server;
    private NotificationManager nm;
    private AlarmManager am;
    /**
     * Taken once per test; all start and end times derive from it, and alarm times are compared to
     * it within 5000 ms to allow for the time the test takes.
     */
    private long now;

    @Before
    public void setUp() throws Exception {
        app = Host.start();
        Host.installApp(SHOP);
        Host.installApp(NEWS);
        server = LocalServer.start(new File("examples/server"), false);
        nm = (NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE);
        am = (AlarmManager) app.getSystemService(Context.ALARM_SERVICE);
        now = System.currentTimeMillis();
        // The methods share the database: each starts without campaigns
        RecordDao.executeAll(new String[]{"delete from CampaignTaskInfo", "delete from CampaignMaterialInfo", "delete from CampaignHistory"});
    }

    @After
    public void tearDown() {
        server.stop();
    }

    @Test
    public void stickyCampaignIsShownWithItsRowsAndEndAlarm() throws Exception {
        // Style 1, no control bits, started a minute ago and ending in an hour, with three
        // materials.
        push("camp-show", 601, SHOP, sticky(1, 0, now - 60_000, now + HOUR, "a1", "a2", "a3"));
        Notification n = shadowOf(nm).getNotification(601);
        assertEquals("title a1", String.valueOf(n.extras.getCharSequence(Notification.EXTRA_TITLE)));
        // Two text lines because sticky() sets num to 2: two materials are shown and the third is
        // kept for later.
        assertEquals(2, n.extras.getCharSequenceArray(Notification.EXTRA_TEXT_LINES).length);
        assertTrue((n.flags & Notification.FLAG_ONGOING_EVENT) != 0);
        CampaignTaskInfo task = CampaignStore.getTask("camp-show");
        assertEquals("unit-1", task.getTimeUnitId());
        assertEquals(601, task.getNotifyId());
        // The available pull count starts at sticky()'s pull value of 2.
        assertEquals(2, task.getAvailablePullCount());
        // the two shown materials moved into history, the third waits
        assertEquals(Arrays.asList("a3"), materialIds("camp-show"));
        assertEquals(Arrays.asList("a1", "a2"), CampaignStore.getHistoryMaterialIds("camp-show"));
        ShadowAlarmManager.ScheduledAlarm end = alarm(4);
        // The end alarm is due at the time unit's end, now + HOUR, within 5000 ms.
        assertTrue(Math.abs(end.getTriggerAtMs() - (now + HOUR)) < 5000);
        Intent endIntent = shadowOf(end.operation).getSavedIntent();
        // When fired, the end alarm's intent carries event "114" with the campaign and time unit
        // it ends.
        assertEquals("114", endIntent.getStringExtra("selfshow_event_id"));
        assertEquals("camp-show", endIntent.getStringExtra("campaignId"));
        assertEquals("unit-1", endIntent.getStringExtra("timeUnitId"));
        assertEquals(Arrays.asList("100"), biEvents("camp-show"));

        // a time unit already over: "112", nothing stored or shown; an unknown style: "113"
        push("camp-over", 602, SHOP, sticky(0, 0, now - 2 * HOUR, now - HOUR, "o1"));
        // Style 2 is the unknown style here, so this push shows and stores nothing.
        push("camp-style", 603, SHOP, sticky(2, 0, now - 60_000, now + HOUR, "s1"));
        assertNull(shadowOf(nm).getNotification(602));
        assertNull(shadowOf(nm).getNotification(603));
        assertNull(CampaignStore.getTask("camp-over"));
        assertNull(CampaignStore.getTask("camp-style"));
        assertEquals(Arrays.asList("112"), biEvents("camp-over"));
        assertEquals(Arrays.asList("113"), biEvents("camp-style"));
    }

    @Test
    public void laterCampaignIsShownByItsStartAlarm() throws Exception {
        // Starts in two hours, so it is stored and only a start alarm is set, at now + 2 * HOUR.
        push("camp-last", 612, NEWS, sticky(0, 0, now + 2 * HOUR, now + 3 * HOUR, "c1"));
        assertTrue(Math.abs(alarm(3).getTriggerAtMs() - (now + 2 * HOUR)) < 5000);
        // a campaign starting earlier takes the start alarm over
        push("camp-later", 611, NEWS, sticky(0, 0, now + HOUR, now + 2 * HOUR, "b1", "b2"));
        assertNull(shadowOf(nm).getNotification(611));
        assertNotNull(CampaignStore.getTask("camp-later"));
        assertNotNull(CampaignStore.getTask("camp-last"));
        // No end alarm yet, because nothing has been shown.
        assertNull(alarm(4));
        // The start alarm now points at camp-later's start, one hour ahead.
        assertTrue(Math.abs(alarm(3).getTriggerAtMs() - (now + HOUR)) < 5000);

        // Firing the start alarm shows camp-later and sets its end alarm at its own end, now + 2 *
        // HOUR.
        fire(3);
        assertEquals("title b1", String.valueOf(shadowOf(nm).getNotification(611).extras.getCharSequence(Notification.EXTRA_TITLE)));
        assertTrue(Math.abs(alarm(4).getTriggerAtMs() - (now + 2 * HOUR)) < 5000);
        assertEquals(Arrays.asList("100"), biEvents("camp-later"));
    }

    @Test
    public void endAlarmEndsTheCampaignAndStartsTheNext() throws Exception {
        push("camp-end", 621, SHOP, sticky(1, 0, now - 60_000, now + HOUR, "e1", "e2", "e3"));
        // a shown campaign holds the next one back until it ends
        push("camp-next", 622, NEWS, sticky(0, 16, now + HOUR, now + 2 * HOUR, "f1"));
        // No start alarm while camp-end is on screen; the next campaign waits for it to end.
        assertNull(alarm(3));

        // without control bit 4 the last display stays on screen; the task ends and the next one is scheduled
        fire(4);
        // The end sends "114" after the earlier "100", and the task and its materials are gone.
        assertEquals(Arrays.asList("100", "114"), biEvents("camp-end"));
        assertNull(CampaignStore.getTask("camp-end"));
        assertTrue(materialIds("camp-end").isEmpty());
        assertNotNull(shadowOf(nm).getNotification(621));
        // The new start alarm carries camp-next's campaignInfo, so firing it needs no stored
        // lookup by id.
        assertTrue(shadowOf(alarm(3).operation).getSavedIntent().getStringExtra("campaignInfo").contains("camp-next"));

        // with control bit 4 the end alarm takes the notification away
        fire(3);
        assertNotNull(shadowOf(nm).getNotification(622));
        // The end alarm passes the campaign's ctrl value on as stickyMsgCtrl, here 16.
        assertEquals(16, shadowOf(alarm(4).operation).getSavedIntent().getIntExtra("stickyMsgCtrl", 0));
        fire(4);
        assertNull(shadowOf(nm).getNotification(622));
        assertEquals(Arrays.asList("100", "114"), biEvents("camp-next"));

        // a sticky message without notifyMsgInfo cancels what is left on screen
        app.sendBroadcast(new Intent("com.huawei.intent.action.PUSH").setComponent(new ComponentName(app, PushMsgReceiver.class))
            .putExtra("notifyType", 2));
        Host.settle();
        assertNull(shadowOf(nm).getNotification(621));
    }

    @Test
    public void pullReplacesTheMaterials() throws Exception {
        // examples/server/sticky/sticky-2001.json serves p1..p3; control bit 3 shows pulled materials at once
        push("sticky-2001", 631, SHOP, sticky(1, 8, now - 60_000, now + HOUR, "m1", "m2", "m3"));
        assertEquals(Arrays.asList("m3"), materialIds("sticky-2001"));
        // type 3 names the pull request that shows pulled materials at once, as set by ctrl 8
        // (control bit 3).
        control(new Intent().putExtra("control_type", 10).putExtra("campaignId", "sticky-2001").putExtra("timeUnitId", "unit-1").putExtra("type", 3));
        // The pull goes to the server asynchronously, so the test waits for the request and then
        // settles again for the response to be handled.
        assertTrue(server.await("/sticky/pull", 1, 10_000));
        Host.settle();
        JSONObject request = new JSONObject(server.received("/sticky/pull").get(0).body);
        // The request carries the campaign's checkId "chk" and the time unit asked for.
        assertEquals("chk", request.getString("checkId"));
        assertEquals("unit-1", request.getString("timeUnitId"));
        assertEquals("1. Trail shoes", String.valueOf(shadowOf(nm).getNotification(631).extras.getCharSequence(Notification.EXTRA_TITLE)));
        // The pulled p1..p3 replace m1..m3; as with num 2, two are shown and p3 waits.
        assertEquals(Arrays.asList("p3"), materialIds("sticky-2001"));
        CampaignTaskInfo task = CampaignStore.getTask("sticky-2001");
        // One pull used, 2 down to 1, and the pull time recorded at or after the test's start.
        assertEquals(1, task.getAvailablePullCount());
        assertTrue(task.getLastPullTime() >= now);

        // the next pull waits for the pull interval
        control(new Intent().putExtra("control_type", 10).putExtra("campaignId", "sticky-2001").putExtra("timeUnitId", "unit-1").putExtra("type", 1));
        // Still a single request to /sticky/pull, so the second pull was not sent.
        assertEquals(1, server.received("/sticky/pull").size());
    }

    @Test
    public void revokeCancelsAndClears() throws Exception {
        // camp-keep is shown with an end alarm; camp-gone below only waits for its start.
        push("camp-keep", 641, SHOP, sticky(1, 0, now - 60_000, now + HOUR, "k1", "k2", "k3"));
        push("camp-gone", 642, NEWS, sticky(0, 0, now + HOUR, now + 2 * HOUR, "g1"));

        // a stored campaign: its rows go, the end alarm of the shown one stays
        control(new Intent().putExtra("control_type", 11).putExtra("pkgName", NEWS).putExtra("notifyId", 642));
        assertNull(CampaignStore.getTask("camp-gone"));
        assertTrue(materialIds("camp-gone").isEmpty());
        // The end alarm still belongs to camp-keep, so revoking a stored campaign left the shown
        // one alone.
        assertEquals("camp-keep", shadowOf(alarm(4).operation).getSavedIntent().getStringExtra("campaignId"));
        assertNotNull(shadowOf(nm).getNotification(641));

        // the shown campaign: notification, rows and end alarm go
        control(new Intent().putExtra("control_type", 11).putExtra("pkgName", SHOP).putExtra("notifyId", 641));
        assertNull(shadowOf(nm).getNotification(641));
        assertNull(CampaignStore.getTask("camp-keep"));
        assertTrue(materialIds("camp-keep").isEmpty());
        // Revoking the shown campaign also cancelled its end alarm.
        assertNull(alarm(4));
    }

    // The push service's sticky message for pkg: base info, and campaign info with its sticky part
    private void push(String campaignId, int notifyId, String pkg, JSONObject sticky) throws Exception {
        // notifyId sets the notification id, and the notification id is what revoke matches on.
        JSONObject content = new JSONObject().put("msgId", campaignId).put("dispPkgName", pkg).put("notifyId", notifyId)
            .put("psContent", new JSONObject().put("cmd", "app").put("notifyTitle", "title").put("content", "content")
                .put("param", new JSONObject().put("appPackageName", pkg)));
        // All events go to /bi, where biEvents sorts them by campaignId; haStorageId differs by
        // package.
        JSONObject base = new JSONObject().put("selfshow_msgid", "mc-" + campaignId).put("haStorageId", "hs-" + pkg)
            .put("biUrl", server.url() + "/bi").put("selfshow_info", new JSONObject().put("msgContent", content).toString());
        // campaignMaterialUrl is the server root, and pulls reach /sticky/pull below it; checkId
        // "chk" is sent back in every pull.
        JSONObject campaign = new JSONObject().put("campaignId", campaignId).put("checkId", "chk")
            .put("campaignMaterialUrl", server.url()).put("data", new JSONObject().put("campaign", campaignId)).put("sticky", sticky);
        app.sendBroadcast(new Intent("com.huawei.intent.action.PUSH").setComponent(new ComponentName(app, PushMsgReceiver.class))
            .putExtra("notifyType", 2).putExtra("notifyMsgInfo", base.toString()).putExtra("campaignInfo", campaign.toString()));
        Host.settle();
    }

    private static JSONObject sticky(int style, int ctrl, long start, long end, String... ids) throws Exception {
        // Each sub gets its index as weight wt, a title "title <id>" and a body, so the shown
        // title names the material.
        JSONArray subs = new JSONArray();
        for (int i = 0; i < ids.length; i++) {
            subs.put(new JSONObject().put("id", ids[i]).put("wt", i).put("tl", "title " + ids[i]).put("body", "body " + ids[i])
                .put("ac", new JSONObject().put("type", 0)).put("data", ids[i]));
        }
        // A single time unit "unit-1" from start to end; num 2 rows shown, 2 pulls allowed, ctrl
        // the control bits.
        return new JSONObject().put("style", style).put("num", 2).put("pull", 2).put("ctrl", ctrl)
            .put("time", new JSONArray().put(new JSONObject().put("id", "unit-1").put("st", start).put("ed", end))).put("sub", subs);
    }

    private void control(Intent intent) throws Exception {
        app.sendBroadcast(intent.setComponent(new ComponentName(app, ControlInfoReceiver.class)));
        Host.settle();
    }

    /**
     * Returns the first scheduled alarm whose PendingIntent has requestCode, or null when there is
     * none.
     */
    private ShadowAlarmManager.ScheduledAlarm alarm(int requestCode) {
        for (ShadowAlarmManager.ScheduledAlarm alarm : shadowOf(am).getScheduledAlarms()) {
            if (shadowOf(alarm.operation).getRequestCode() == requestCode) {
                return alarm;
            }
        }
        return null;
    }

    // What the system does when the alarm is due: drops it and sends its broadcast
    private void fire(int requestCode) throws Exception {
        ShadowAlarmManager.ScheduledAlarm alarm = alarm(requestCode);
        // Cancelled before the broadcast, so an alarm with the same code found afterwards was set
        // while handling it, not left over.
        am.cancel(alarm.operation);
        // Host.sendBack delivers the alarm's PendingIntent to its receiver, the way the system
        // would when it is due.
        Host.sendBack(alarm.operation);
        Host.settle();
    }

    private List<String> materialIds(String campaignId) throws Exception {
        List<String> ids = new ArrayList<>();
        // Only materials still in the material table, not those moved to history; each stored
        // detail JSON gives the material id.
        for (CampaignMaterialInfo material : CampaignStore.getMaterials(campaignId, 3, 1)) {
            ids.add(new JSONObject(material.getDetailInfo()).getString("id"));
        }
        return ids;
    }

    // The BI events reported for a campaign, in order
    private List<String> biEvents(String campaignId) throws Exception {
        List<String> events = new ArrayList<>();
        for (LocalServer.Request request : server.received("/bi")) {
            JSONObject event = new JSONObject(request.body);
            // optString returns an empty string when an event has no campaignId, so such events
            // never match and are skipped.
            if (campaignId.equals(event.getJSONObject("data").optString("campaignId"))) {
                events.add(event.getString("eventId"));
            }
        }
        return events;
    }
}
