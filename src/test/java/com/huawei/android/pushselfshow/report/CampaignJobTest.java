/*
 * Tests campaign handling under Robolectric: storing campaign messages and showing or deleting
 * them by sub_type, dropping a repeated campaignId, and the form flow that starts when a campaign
 * notification is clicked. Each broadcast goes explicitly to PushMsgReceiver through pushIntent
 * and is followed by Host.settle. Replies to the push service are read with Host.replies, reports
 * from the local server's /collector and /event/report paths, and the market is a
 * MarketCoreServiceBinder registered for bindService. In the form tests, push must come before
 * registerMarket and click, since click taps the notification that push posted and the activity
 * then binds the registered market.
 */
package com.huawei.android.pushselfshow.report;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.app.Notification;
import android.app.PendingIntent;
import android.content.ComponentName;
import android.content.Intent;

import com.huawei.android.pushagent.Host;
import com.huawei.android.pushagent.database.cache.RecordDao;
import com.huawei.android.pushselfshow.ui.HandleFormActivity;
import com.huawei.appmarket.framework.coreservice.MarketCoreServiceBinder;

import localserver.LocalServer;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowSystemProperties;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.util.Collections;
import java.util.List;

/** Campaign messages (notifyType 1, CampaignHandler), the duplicate check, and a form added from a campaign click. */
@RunWith(RobolectricTestRunner.class)
public class CampaignJobTest {
    private Application app;
    private LocalServer server;

    @Before
    public void setUp() throws Exception {
        // A handset whose form host is at API level 9, as the form rules of the campaigns below expect
        ShadowSystemProperties.override("ro.build.form_host.api_version", "9");
        ShadowSystemProperties.override("ro.build.characteristics", "default");
        app = Host.start();
        Host.installApp("com.example.shop");
        server = LocalServer.start(new File("examples/server"), false);
    }

    @After
    public void tearDown() {
        server.stop();
    }

    @Test
    public void campaignsAreStoredShownAndDeletedWithTheStateReply() throws Exception {
        // Expiries are epoch milliseconds; the asserted status values fit 1 for a stored display
        // mode 1 message plus 2 for a mode 3 one, and earlyExpTs is the smallest expiry stored.
        store(601, 1, 4102444800000L);
        assertState(1, 4102444800000L);
        // 602 (mode 3, earlier expiry) raises the status to 3 and lowers earlyExpTs to
        // 4000000000000.
        store(602, 3, 4000000000000L);
        assertState(3, 4000000000000L);
        // 603 (mode 2) changes neither value: mode 2 adds nothing to the status and its expiry is
        // later than 602's.
        store(603, 2, 4100000000000L);
        assertState(3, 4000000000000L);
        // All three rows are kept even though 603 shows in neither value.
        assertEquals(3, RecordDao.count("CampaignMsg", null, null));

        // sub_type 1 shows the stored message of display mode 1, sub_type 2 that of mode 3; each leaves the table
        app.sendBroadcast(pushIntent().putExtra("notifyType", 1).putExtra("sub_type", 1));
        Host.settle();
        assertEquals("Campaign 601", posted(601).extras.getCharSequence(Notification.EXTRA_TITLE));
        // With 601 gone the status drops to 2, and 602 still holds the earliest expiry.
        assertState(2, 4000000000000L);
        app.sendBroadcast(pushIntent().putExtra("notifyType", 1).putExtra("sub_type", 2));
        Host.settle();
        assertEquals("Campaign 602", posted(602).extras.getCharSequence(Notification.EXTRA_TITLE));
        // Only 603 is left, so the status is 0 and earlyExpTs moves to 603's expiry.
        assertState(0, 4100000000000L);

        // sub_type 3 deletes the message by its mcMsgId and package
        app.sendBroadcast(pushIntent().putExtra("notifyType", 1).putExtra("sub_type", 3)
            .putExtra("mcMsgId", "mc-603").putExtra("pkgName", "com.example.shop"));
        Host.settle();
        assertEquals(0, RecordDao.count("CampaignMsg", null, null));
        assertEquals(0, lastReply(1).getIntExtra("campDbStatus", -1));
    }

    @Test
    public void aCampaignIdSeenBeforeIsDroppedWith28() throws Exception {
        // Both messages use campaign camp-610 with msgType 0, and 611 is sent second, so 611 is
        // the one dropped.
        push(610, "camp-610", 0);
        push(611, "camp-610", 0);
        assertNotNull(posted(610));
        assertFalse(isPosted(611));
        // Waits for two collector posts and reads the second, which must be the 28 for mc-611.
        JSONObject report = lastReport(2);
        assertEquals("28", report.getString("eventId"));
        assertEquals("mc-611", report.getJSONObject("data").getString("mcMsgId"));

        // msgType 1 campaigns are not tracked: both are shown
        push(612, "camp-612", 1);
        push(613, "camp-612", 1);
        assertTrue(isPosted(612) && isPosted(613));
    }

    @Test
    public void formAddedFromACampaignClickReports118() throws Exception {
        push(620, "camp-620", 0);
        // Status 6 makes the market answer with the page PendingIntent, which the activity then
        // starts for a result.
        MarketCoreServiceBinder market = registerMarket(6);
        Activity form = click(620);
        // The click led to exactly one market call.
        assertEquals(Collections.singletonList("method.openFADetail"), market.getMethods());
        // status 6: the market's detail page, where the user adds the form
        ShadowActivity.IntentSenderRequest page = shadowOf(form).getLastIntentSenderRequest();
        assertEquals(6, page.requestCode);
        // The result for request code 6 with added true, built as the detail page returns it.
        shadowOf(form).callOnActivityResult(6, Activity.RESULT_OK,
            MarketCoreServiceBinder.detailResult("com.example.game", "entry", "score", "2*2", true));
        Host.settle();

        // The third collector post carries 118 and the campaignId taken from campaignInfo.
        JSONObject report = lastReport(3);
        assertEquals("118", report.getString("eventId"));
        assertEquals("camp-620", report.getJSONObject("data").getString("campaignId"));
        assertTrue(server.await("/event/report", 3, 10000));
        // The same event is the third request to /event/report; its form object holds the bundle,
        // module, form and dimension from the detail result.
        JSONObject event = new JSONObject(server.received("/event/report").get(2).body).getJSONArray("eventsList").getJSONObject(0);
        assertEquals("118", event.getString("eventId"));
        assertEquals("{\"bn\":\"com.example.game\",\"mn\":\"entry\",\"fn\":\"score\",\"dim\":\"2*2\"}", event.getJSONObject("form").toString());
        assertTrue(form.isFinishing());
    }

    @Test
    public void marketFailuresReport117WithTheReason() throws Exception {
        // the market refuses the request (status 8)
        push(630, "camp-630", 0);
        // Status 8: the market refuses, and the 117 report's extraPayload is internal error, with
        // no activity result involved.
        registerMarket(8);
        Activity form = click(630);
        JSONObject report = lastReport(3);
        assertEquals("117", report.getString("eventId"));
        assertEquals("internal error", report.getJSONObject("data").getString("extraPayload"));
        assertTrue(form.isFinishing());

        // the detail page comes back without the form added
        push(631, "camp-631", 0);
        registerMarket(6);
        form = click(631);
        // added false: the detail page returns without the form on the desktop.
        shadowOf(form).callOnActivityResult(6, Activity.RESULT_OK,
            MarketCoreServiceBinder.detailResult("com.example.game", "entry", "score", "2*2", false));
        Host.settle();
        // The sixth post overall, because the refusal above already produced the first three.
        report = lastReport(6);
        assertEquals("117", report.getString("eventId"));
        // The payload joins the reason with the load and display result codes from detailResult,
        // both 0, using ^.
        assertEquals("no form added^0^0", report.getJSONObject("data").getString("extraPayload"));
    }

    private Intent pushIntent() {
        // An explicit component, so the broadcast reaches PushMsgReceiver by class name without an
        // action filter.
        return new Intent("com.huawei.intent.action.PUSH").setComponent(new ComponentName(app, "com.huawei.android.pushselfshow.receiver.PushMsgReceiver"));
    }

    private String campaign(String campaignId, int displayMode, int msgType) throws Exception {
        // The form rule names com.example.game with module entry, form score and dimension 2*2,
        // the same names detailResult sends back in the form tests.
        return new JSONObject().put("campaignId", campaignId).put("campaignType", 1).put("displayMode", displayMode).put("msgType", msgType)
            .put("report_event_urls", server.url())
            .put("form", new JSONObject("{bn:'com.example.game',fds:[{mn:'entry',fn:'score',dims:['2*2'],dts:[0,1],hal:6}]}")).toString();
    }

    private static String info(int id) throws Exception {
        // Message JSON as a String; store passes it as is and push converts it to UTF-8 bytes, the
        // two forms selfshow_info is given in here.
        return new JSONObject().put("msgContent", new JSONObject().put("msgId", String.valueOf(id)).put("dispPkgName", "com.example.shop")
            .put("notifyId", id).put("psContent", new JSONObject().put("cmd", "app").put("notifyTitle", "Campaign " + id)
                .put("content", "Add the card to your home screen.").put("param", new JSONObject().put("appPackageName", "com.example.shop"))))
            .toString();
    }

    /** sub_type 5: the push service hands over a campaign message to keep (selfshow_info as a String here). */
    private void store(int id, int displayMode, long expiry) throws Exception {
        app.sendBroadcast(pushIntent().putExtra("notifyType", 1).putExtra("sub_type", 5).putExtra("pkgName", "com.example.shop")
            .putExtra("selfshow_msgid", "mc-" + id).putExtra("msgExpiredTs", expiry).putExtra("campaignInfo", campaign("camp-" + id, displayMode, 0))
            .putExtra("selfshow_info", info(id)));
        Host.settle();
    }

    /** A campaign push message (notifyType 0), its reports going to the server stand-in. */
    private void push(int id, String campaignId, int msgType) throws Exception {
        // haStorageId and biUrl send this message's reports to /collector on the local server,
        // where lastReport reads them.
        app.sendBroadcast(pushIntent().putExtra("selfshow_msgid", "mc-" + id).putExtra("haStorageId", "ha-shop")
            .putExtra("biUrl", server.url() + "/collector").putExtra("campaignInfo", campaign(campaignId, 0, msgType))
            .putExtra("selfshow_info", info(id).getBytes(StandardCharsets.UTF_8)));
        Host.settle();
    }

    private MarketCoreServiceBinder registerMarket(int status) {
        // The page the market hands back for status 6, an ACTION_VIEW intent aimed at the market
        // package.
        PendingIntent page = PendingIntent.getActivity(app, 0, new Intent(Intent.ACTION_VIEW).setPackage("com.huawei.appmarket"), PendingIntent.FLAG_IMMUTABLE);
        MarketCoreServiceBinder market = new MarketCoreServiceBinder(status, page);
        // Any bindService to this component name receives this binder.
        shadowOf(app).setComponentNameAndServiceForBindService(new ComponentName("com.huawei.appmarket", MarketCoreServiceBinder.class.getName()), market);
        // With false, unbinding does not call onServiceDisconnected on the agent's connection.
        shadowOf(app).setUnbindServiceCallsOnServiceDisconnected(false);
        return market;
    }

    /** The user clicks the notification; the agent starts HandleFormActivity, which the system then runs. */
    private Activity click(int id) throws Exception {
        // Sends the notification's contentIntent, as a tap would.
        Host.sendBack(posted(id).contentIntent);
        Host.settle();
        Intent started = shadowOf(app).getNextStartedActivity();
        assertEquals(HandleFormActivity.class.getName(), started.getComponent().getClassName());
        // setup drives the activity through create, start and resume, which is where it makes its
        // market request.
        Activity activity = Robolectric.buildActivity(HandleFormActivity.class, started).setup().get();
        Host.settle();
        return activity;
    }

    private void assertState(int campDbStatus, long earlyExpTs) {
        // State replies have type 1, and only the latest one is checked.
        Intent reply = lastReply(1);
        assertEquals(campDbStatus, reply.getIntExtra("campDbStatus", -1));
        assertEquals(earlyExpTs, reply.getLongExtra("earlyExpTs", -1));
    }

    private Intent lastReply(int type) {
        List<Intent> replies = Host.replies(type);
        if (replies.isEmpty()) {
            // Fails with a message instead of returning null when no reply of that type was sent.
            throw new AssertionError("no reply of type " + type);
        }
        return replies.get(replies.size() - 1);
    }

    private boolean isPosted(int id) {
        return Host.shown(id) != null;
    }

    private Notification posted(int id) {
        Notification notification = Host.shown(id);
        assertNotNull("no notification " + id, notification);
        return notification;
    }

    private JSONObject lastReport(int count) throws Exception {
        // Waits up to 10 seconds for count posts and reads the count-th, so count must include
        // every earlier post in the same test.
        assertTrue(server.await("/collector", count, 10000));
        return new JSONObject(server.received("/collector").get(count - 1).body);
    }
}
