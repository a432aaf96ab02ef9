/*
 * Robolectric tests that broadcast form messages and visibility updates to the push receiver, then
 * check the type 3 reply intents and the form data that FormUpdater holds. setUp starts the host
 * and a LocalServer that serves images from examples/server, and registers a fixed set of form ids
 * as held by the host; ids outside that set, such as 7908 and 7909, act as unknown forms.
 * formIntent builds each message and push delivers it, then waits with Host.settle so lastReply
 * sees the newest reply. Stored, not yet applied messages are rows of the FreshFormMsgInfo table,
 * counted through RecordDao.
 */
package com.huawei.android.pushselfshow.form;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.app.Application;
import android.content.ComponentName;
import android.content.Intent;
import android.util.Base64;

import com.huawei.android.pushagent.Host;
import com.huawei.android.pushagent.database.cache.RecordDao;
import com.huawei.ohos.localability.FormData;
import com.huawei.ohos.localability.FormUpdater;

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
import java.util.List;

/** Form messages (notifyType 3 and 4, FormMsgHandler, FormDao) updating forms through the form host, and their expiry. */
@RunWith(RobolectricTestRunner.class)
public class FormJobTest {
    private Application app;
    private LocalServer server;

    @Before
    public void setUp() throws Exception {
        app = Host.start();
        // A fresh server is started for every test and stopped in tearDown; formIntent builds
        // image urls from its url(), so an image path such as /img/sale.png resolves against it.
        server = LocalServer.start(new File("examples/server"), false);
        // the forms this device's form host holds
        for (long id : new long[] {7001, 7002, 7101, 7102, 7103, 7201, 7202}) {
            FormUpdater.addForm(id);
        }
    }

    @After
    public void tearDown() {
        server.stop();
    }

    @Test
    public void formMessageUpdatesTheVisibleFormsAndReplies() throws Exception {
        // Taken before the push so exceedTime can be bounded: with ttl 600 it must fall between
        // before + 600000 ms and the time after the push + 600000 ms, so ttl is read as seconds.
        long before = System.currentTimeMillis();
        push(formIntent("mc-700", 1, 600, "/img/sale.png", 0).putExtra("visibleForm", "7001#7002"));

        Intent reply = lastReply();
        assertEquals("mc-700", reply.getStringExtra("mcMsgId"));
        assertEquals("com.example.game", reply.getStringExtra("pkgName"));
        // The cookie goes in as UTF-8 bytes and comes back as a Base64 string without line wraps,
        // so decoding must give "cookie-mc-700" again.
        assertEquals("cookie-mc-700", new String(Base64.decode(reply.getStringExtra("cookie"), Base64.NO_WRAP), StandardCharsets.UTF_8));
        long exceedTime = reply.getLongExtra("exceedTime", 0);
        assertTrue(exceedTime >= before + 600000 && exceedTime <= System.currentTimeMillis() + 600000);
        // results holds one JSON object per form id, in the order the '#'-joined visibleForm gave
        // them, so index 0 is 7001.
        JSONArray results = new JSONArray(reply.getStringExtra("results"));
        assertEquals(2, results.length());
        assertEquals("7001", results.getJSONObject(0).getString("formId"));
        assertEquals(0, results.getJSONObject(0).getInt("result"));
        assertEquals(0, results.getJSONObject(1).getInt("result"));
        // the image goes along in memory, named in the data under its key
        FormData data = FormUpdater.getFormData(7002);
        String image = data.getData().getString("banner");
        assertEquals("Score", data.getData().getString("title"));
        assertTrue(data.getImages().get(image.substring("memory://".length())).length > 0);

        // an image the server does not have: 1 (updated without it), or 13 for every form when it is required
        push(formIntent("mc-701", 1, 600, "/img/none.png", 0).putExtra("visibleForm", "7001"));
        assertEquals(1, new JSONArray(lastReply().getStringExtra("results")).getJSONObject(0).getInt("result"));
        // Same missing image, but with require 1 both forms are refused, not only the first.
        push(formIntent("mc-702", 1, 600, "/img/none.png", 1).putExtra("visibleForm", "7001#7002"));
        JSONArray refused = new JSONArray(lastReply().getStringExtra("results"));
        assertEquals(13, refused.getJSONObject(0).getInt("result"));
        assertEquals(13, refused.getJSONObject(1).getInt("result"));
        // 7001 still shows mc-701's data, so the refused mc-702 left the form untouched.
        assertEquals("mc-701", FormUpdater.getFormData(7001).getData().getString("msg"));
        // no image in the message: updated from its data alone, 1
        push(formIntent("mc-703", 1, 600, null, 0).putExtra("visibleForm", "7001"));
        assertEquals("mc-703", lastReply().getStringExtra("mcMsgId"));
        assertEquals(1, new JSONArray(lastReply().getStringExtra("results")).getJSONObject(0).getInt("result"));
        assertEquals("mc-703", FormUpdater.getFormData(7001).getData().getString("msg"));
    }

    @Test
    public void visibilityUpdateAppliesTheStoredMessagesToSeveralIds() throws Exception {
        // Sent only as invisible, the message is stored once per id (three rows) and no form is
        // updated yet, so 7101 has no data.
        push(formIntent("mc-710", 2, 600, null, 0).putExtra("invisibleForm", "7101#7102#7103"));
        assertEquals(3, RecordDao.count("FreshFormMsgInfo", "mcMsgId = ?", new String[] {"mc-710"}));
        assertNull(FormUpdater.getFormData(7101));
        // an older version of a stored form is refused with 15
        push(formIntent("mc-711", 1, 600, null, 0).putExtra("invisibleForm", "7103"));
        JSONObject old = new JSONArray(lastReply().getStringExtra("results")).getJSONObject(0);
        assertEquals(7103, old.getLong("formId"));
        assertEquals(15, old.getInt("result"));

        // the ids come joined with '#', as the form message gave them
        push(new Intent().putExtra("notifyType", 4).putExtra("visibleForm", "7101#7102"));
        Intent reply = lastReply();
        // The reply is for the stored message that was applied, carrying its own id and cookie,
        // not those of the notifyType 4 intent.
        assertEquals("mc-710", reply.getStringExtra("mcMsgId"));
        assertEquals("cookie-mc-710", new String(Base64.decode(reply.getStringExtra("cookie"), Base64.NO_WRAP), StandardCharsets.UTF_8));
        JSONArray results = new JSONArray(reply.getStringExtra("results"));
        assertEquals(2, results.length());
        for (int i = 0; i < 2; i++) {
            // no image in the message: 1
            assertEquals(1, results.getJSONObject(i).getInt("result"));
        }
        assertEquals("mc-710", FormUpdater.getFormData(7101).getData().getString("msg"));
        assertEquals("mc-710", FormUpdater.getFormData(7102).getData().getString("msg"));
        // Only the rows of the two forms that became visible are consumed; 7103's row of mc-710
        // stays.
        assertEquals(1, RecordDao.count("FreshFormMsgInfo", "mcMsgId = ?", new String[] {"mc-710"}));
    }

    @Test
    public void formsTheHostDoesNotHoldGet11() throws Exception {
        // 7909 is stored as invisible first, so the 11 below comes from applying a stored message
        // on visibility.
        push(formIntent("mc-720", 1, 600, null, 0).putExtra("invisibleForm", "7909"));
        push(new Intent().putExtra("notifyType", 4).putExtra("visibleForm", "7909"));
        JSONObject result = new JSONArray(lastReply().getStringExtra("results")).getJSONObject(0);
        assertEquals(7909, result.getLong("formId"));
        assertEquals(11, result.getInt("result"));

        // The direct path, a visible form with an image, gives 11 for an unknown form too, and
        // still sends a reply naming the message.
        push(formIntent("mc-721", 1, 600, "/img/sale.png", 0).putExtra("visibleForm", "7908"));
        assertEquals("mc-721", lastReply().getStringExtra("mcMsgId"));
        assertEquals(11, new JSONArray(lastReply().getStringExtra("results")).getJSONObject(0).getInt("result"));
    }

    @Test
    public void expiredFormMessagesAreReportedWith10AndDropped() throws Exception {
        // ttl 1 means each message expires one second later; the 1100 ms sleep puts both past
        // expiry.
        push(formIntent("mc-730", 1, 1, null, 0).putExtra("invisibleForm", "7201"));
        push(formIntent("mc-731", 1, 1, null, 0).putExtra("invisibleForm", "7202"));
        Thread.sleep(1100);

        // the daily control (control_type 2) clears what has expired
        app.sendBroadcast(new Intent().setComponent(new ComponentName(app, "com.huawei.android.pushselfshow.receiver.ControlInfoReceiver"))
            .putExtra("control_type", 2));
        Host.settle();
        // Host.replies(3) lists every type 3 reply sent so far; both messages were only stored, so
        // the two replies here come from the expiry clear-out, in the order stored.
        List<Intent> replies = Host.replies(3);
        assertEquals(2, replies.size());
        assertEquals("mc-730", replies.get(0).getStringExtra("mcMsgId"));
        assertEquals(10, new JSONArray(replies.get(0).getStringExtra("results")).getJSONObject(0).getInt("result"));
        assertEquals("mc-731", replies.get(1).getStringExtra("mcMsgId"));
        assertEquals(0, RecordDao.count("FreshFormMsgInfo", "formId in (7201, 7202)", null));
        assertNull(FormUpdater.getFormData(7201));

        // one that expires before its form becomes visible is reported with 10 too, and not applied
        push(formIntent("mc-732", 1, 1, null, 0).putExtra("invisibleForm", "7201"));
        Thread.sleep(1100);
        push(new Intent().putExtra("notifyType", 4).putExtra("visibleForm", "7201"));
        assertEquals(10, new JSONArray(lastReply().getStringExtra("results")).getJSONObject(0).getInt("result"));
        assertNull(FormUpdater.getFormData(7201));
        assertEquals(0, RecordDao.count("FreshFormMsgInfo", "formId = 7201", null));
    }

    /** A form message as the push service sends it (selfshow_info as a String); url null: no image. */
    private Intent formIntent(String mcMsgId, int version, int ttl, String url, int require) throws Exception {
        // formData's msg is set to the message id so a test can tell which message a form shows;
        // version and ttl sit inside selfshow_info, not as intent extras.
        JSONObject info = new JSONObject().put("version", version).put("ttl", ttl)
            .put("formData", new JSONObject().put("title", "Score").put("msg", mcMsgId));
        if (url != null) {
            // One image entry under keyName "banner", with require deciding whether a failed
            // download refuses every form (13) or only drops the image (1).
            info.put("images", new JSONArray().put(new JSONObject().put("url", server.url() + url).put("keyName", "banner").put("require", require)));
        }
        return new Intent().putExtra("notifyType", 3).putExtra("pkgName", "com.example.game").putExtra("moduleName", "entry")
            .putExtra("formName", "score").putExtra("mcMsgId", mcMsgId).putExtra("cookie", ("cookie-" + mcMsgId).getBytes(StandardCharsets.UTF_8))
            .putExtra("selfshow_info", info.toString());
    }

    private void push(Intent intent) throws Exception {
        // The explicit component makes the broadcast reach PushMsgReceiver directly; the PUSH
        // action is what the receiver is sent.
        app.sendBroadcast(intent.setAction("com.huawei.intent.action.PUSH")
            .setComponent(new ComponentName(app, "com.huawei.android.pushselfshow.receiver.PushMsgReceiver")));
        // Called after every broadcast so the assertions that follow see what the receiver did.
        Host.settle();
    }

    /** The last form result reply (type 3) sent. */
    private Intent lastReply() {
        List<Intent> replies = Host.replies(3);
        // Fails with "no form reply" instead of an index error when nothing was sent.
        assertTrue("no form reply", replies.size() > 0);
        return replies.get(replies.size() - 1);
    }
}
