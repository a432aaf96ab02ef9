/*
 * Handles control broadcasts for push notifications, chosen by the "control_type" extra.
 * onReceiveMsg hands type 1 to a ControlInfoTask on the IO executor, which runs handleTrsControl
 * to store report settings or sign a request. Every other type goes to a ControlTypeTask, which
 * calls dispatchControlMsg for reporting, cleanup and sticky-campaign work. Settings that
 * saveReportConfig writes to BiReportPrefs and ConfigPrefs are read back later by
 * reportFastMessage and reportEvents. The "push_bi_urls" preferences hold "url#activity" keys with
 * a millisecond timestamp, which reportBiUrls reports and prunes.
 */
package com.huawei.android.pushselfshow.receiver;

import android.content.Context;
import android.content.Intent;
import android.os.BadParcelableException;
import android.os.Bundle;
import android.os.Parcelable;
import android.text.TextUtils;

import com.huawei.android.push.base.device.NetworkUtils;
import com.huawei.android.common.core.task.TaskExecutor;
import com.huawei.android.pushagent.config.BiReportPrefs;
import com.huawei.android.pushagent.config.ConfigPrefs;
import com.huawei.android.pushagent.security.Crypto;
import com.huawei.android.pushagent.utils.AppState;
import com.huawei.android.pushagent.utils.NetworkType;
import com.huawei.android.pushagent.utils.common.AlarmHelper;
import com.huawei.android.pushagent.utils.common.PushLog;
import com.huawei.android.pushagent.utils.common.SharedPrefs;
import com.huawei.android.pushagent.utils.report.LiveReporter;
import com.huawei.android.pushselfshow.cleanup.MessageCleaner;
import com.huawei.android.pushselfshow.fastmessage.helper.FastMessageClickHandler;
import com.huawei.android.pushselfshow.form.FormMsgHandler;
import com.huawei.android.pushselfshow.notify.sticky.StickyDisplayManager;
import com.huawei.android.pushselfshow.report.CampaignHandler;
import com.huawei.android.pushselfshow.report.EventReporter;
import com.huawei.android.pushselfshow.campaign.CampaignStore;
import com.huawei.android.pushselfshow.campaign.StickyCampaignManager;
import com.huawei.android.pushselfshow.util.AppResourceUtil;
import com.huawei.hms.push.ncextension.credential.CredentialManager;
import com.huawei.secure.android.common.intent.SafeBroadcastReceiver;
import com.huawei.wisesecurity.ucs.credential.Credential;

import java.util.Iterator;
import java.util.Map;

import org.json.JSONObject;

public class ControlInfoReceiver extends SafeBroadcastReceiver {
    /**
     * Runs on the task executor. Types without a case do nothing, including the default 0 when
     * "control_type" is absent. Type 1 never arrives here, because onReceiveMsg sends it to
     * handleTrsControl.
     */
    final void dispatchControlMsg(int controlType, Context context, Intent intent) {
        switch(controlType) {
            case 2:
                PushLog.logWarn("daily report begin");
                reportBiUrls(context);
                AppState.reset(context);
                FormMsgHandler.clearExpiredForms();
                break;
            case 3:
                handleCycleReport(context);
                break;
            case 5:
                LiveReporter.getInstance().handleIntent(context, intent);
                break;
            case 6:
                // Type 6 moves receipt reporting onto the IO executor instead of running it on
                // this task's thread.
                TaskExecutor.runIoTask(() -> reportSubject(intent));
                break;
            case 7:
                CampaignHandler.preloadImages(context, intent);
                break;
            case 8:
                reportLaunchInfo(context, intent);
                break;
            case 9:
                MessageCleaner.deleteBusinessMessage(intent.getStringExtra("mcMsgId"));
                break;
            case 10:
                // The "type" extra falls back to 1 when it is missing.
                StickyCampaignManager.pullSticky(intent.getStringExtra("campaignId"), intent.getStringExtra("timeUnitId"), intent.getIntExtra("type", 1));
                break;
            case 11:
                // "notifyId" falls back to -1 when it is missing.
                MessageCleaner.revokeStickyMessage(context, intent.getStringExtra("pkgName"), intent.getIntExtra("notifyId", -1));
                break;
            case 12:
                StickyDisplayManager.runAbortCheck(context, intent);
                break;
            case 13:
                handleDelayNotify(context);
                break;
        }
    }

    /**
     * Reporting needs AppState to be enabled, and its network parts also need connectivity. The
     * sticky cleanup and delayed-notify step at the end need only connectivity, so they still run
     * when AppState is disabled.
     */
    private void handleCycleReport(Context context) {
        if (AppState.isEnabled(context)) {
            PushLog.logWarn("cycle report begin");
            reportBiUrls(context);
            if (NetworkUtils.isNetworkAvailable(context)) {
                reportFastMessage(context);
                TaskExecutor.runIoTask(() -> reportEvents());
            }
        }

        if (!NetworkUtils.isNetworkAvailable(context)) {
            return;
        }
        StickyDisplayManager.cleanRepeatSticky(context);
        handleDelayNotify(context);
    }

    /**
     * A sub_type of 0, which is also the default, stores report settings. When the device is
     * online and getNetworkType returns something other than -1, it also deletes expired campaign
     * history. A sub_type of 1 signs a request, and any other value is only logged.
     */
    final void handleTrsControl(Context context, Intent intent) {
        int subType = intent.getIntExtra("sub_type", 0);
        PushLog.logWarn("control type is trs, subType:" + subType);
        if (subType == 0) {
            saveReportConfig(context, intent);
            if (NetworkUtils.isNetworkAvailable(context) && NetworkType.getNetworkType() != -1) {
                CampaignStore.deleteExpiredHistory();
            }
        } else if (subType == 1) {
            signTrsRequest(context, intent);
        }
    }

    private static void reportSubject(Intent intent) {
        EventReporter.reportReceipts(intent.getStringExtra("PkgName"), intent.getStringExtra("token"), intent.getStringExtra("subjectId"));
    }

    /**
     * Cached receipts and cached events are both sent to the same "report_event_urls" value that
     * saveReportConfig writes. When no URL is stored, nothing is sent.
     */
    private void reportEvents() {
        String reportUrl = ConfigPrefs.getInstance().getString("report_event_urls");
        if (TextUtils.isEmpty(reportUrl)) {
            PushLog.logWarn("report events data url is empty");
        } else {
            EventReporter.reportCachedReceipts(reportUrl);
            EventReporter.reportCachedEvents(reportUrl);
        }
    }

    /**
     * Campaign tasks are dispatched only when no PUSH_DELAY_NOTIFY pending intent exists with
     * request code 3 or 4. If either one is pending, this call does nothing.
     */
    private void handleDelayNotify(Context context) {
        boolean isStickyAbort = AlarmHelper.isPendingIntentExist(context, "com.huawei.intent.action.PUSH_DELAY_NOTIFY", 3);
        boolean isStickyRevoke = AlarmHelper.isPendingIntentExist(context, "com.huawei.intent.action.PUSH_DELAY_NOTIFY", 4);
        if (!isStickyAbort && !isStickyRevoke) {
            StickyDisplayManager.dispatchCampaignTasks(context);
        }

    }

    /**
     * Missing int extras fall back to the defaults given here, for example limit_size 30 and
     * receipt_interval 60. String extras overwrite the stored value even when they are absent. The
     * exception is report_url, which is written only when non-empty, so an earlier URL survives an
     * update without one.
     */
    private void saveReportConfig(Context context, Intent intent) {
        SharedPrefs settings = BiReportPrefs.getInstance();
        settings.putString("biUrls", intent.getStringExtra("biUrls"));
        settings.putInt("limit_size", intent.getIntExtra("limit_size", 30));
        settings.putInt("ha_report_interval", intent.getIntExtra("ha_report_interval", 30));
        String reportUrl = intent.getStringExtra("report_url");
        if (!TextUtils.isEmpty(reportUrl)) {
            settings.putString("report_url", reportUrl);
        }

        settings.putInt("display_fast_msg_flag", intent.getIntExtra("display_fast_msg_flag", 0));
        SharedPrefs appprefs = ConfigPrefs.getInstance();
        appprefs.putString("report_event_urls", intent.getStringExtra("report_event_urls"));
        appprefs.putInt("report_es_connect_timeout", intent.getIntExtra("report_es_connect_timeout", 30));
        appprefs.putInt("report_es_read_timeout", intent.getIntExtra("report_es_read_timeout", 30));
        appprefs.putInt("cache_event_max_day", intent.getIntExtra("cache_event_max_day", 33));
        appprefs.putInt("cached_campaignid_max_day", intent.getIntExtra("cached_campaignid_max_day", 33));
        appprefs.putInt("receipt_interval", intent.getIntExtra("receipt_interval", 60));
        appprefs.putString("img_trust_url", intent.getStringExtra("img_trust_url"));
        // The device id is stored only after it has passed through Crypto.encrypt.
        appprefs.putString("device_id", Crypto.encrypt(intent.getStringExtra("device_id")));
        appprefs.putString("mediaVerifyPublicKey", intent.getStringExtra("media_verify_publickey"));
        appprefs.putString("thirdUrl", intent.getStringExtra("thirdUrl") + "#");
        appprefs.putString("belongId", intent.getStringExtra("belongId"));
        appprefs.putBoolean("isUcsUseEc", intent.getBooleanExtra("isUcsUseEc", false));
    }

    /**
     * Each entry maps a "url#activity" key to the time it was saved. A live, well-formed key is
     * reported and kept. An empty, expired or malformed key is removed, so stale entries disappear
     * over successive calls.
     */
    private void reportBiUrls(Context context) {
        SharedPrefs settings = new SharedPrefs(context, "push_bi_urls");
        Map<String, ?> map = settings.getAll();
        if (map.isEmpty()) {
            PushLog.logDebug("biUrls is empty");
            return;
        }

        // Resources are initialised only once there is at least one entry to process.
        AppResourceUtil.init(context);
        long curTime = System.currentTimeMillis();
        Iterator<?> iterator = map.entrySet().iterator();
        while (iterator.hasNext()) {
            Map.Entry entry = (Map.Entry) iterator.next();
            String biUrl = (String) entry.getKey();
            long time = ((Long) entry.getValue()).longValue();
            // entries are kept for three days, then dropped
            if (!TextUtils.isEmpty(biUrl) && time + 60000 * 24 * 60 * 3 >= curTime) {
                // For example, "u#a" splits into two parts and is reported. "u#a#b" gives three
                // parts, and "u#" gives one because split drops trailing empty strings, so both of
                // those are removed.
                String[] parts = biUrl.split("#");
                if (parts.length == 2) {
                    String url = parts[0];
                    String activity = parts[1];
                    if (!TextUtils.isEmpty(url) && !TextUtils.isEmpty(activity)) {
                        LiveReporter.getInstance().reportCustom(context, url, activity);
                        // A reported entry is kept. Only expired or malformed entries reach the
                        // remove call below.
                        continue;
                    }
                }
            } else {
                PushLog.logDebug("biUrl is expired.");
            }

            settings.remove(biUrl);
        }

    }

    /**
     * Always replies with code 5 through AppResourceUtil.sendToService. The reply carries "req"
     * and "signedReq" only when a credential exists and signing yields a non-empty result;
     * otherwise it is sent with no extras.
     */
    private void signTrsRequest(Context context, Intent intent) {
        AppResourceUtil.init(context);
        CredentialManager credentialManager = new CredentialManager(context, intent.getStringExtra("root"), intent.getStringExtra("cdn"));
        Credential credential = credentialManager.getCredential();
        Intent respIntent = new Intent();
        if (credential == null) {
            AppResourceUtil.sendToService(context, respIntent, 5);
            return;
        }

        try {
            JSONObject reqJson = new JSONObject(intent.getStringExtra("req"));
            // authName and the credential's access key are added before serialising, so the
            // signature covers them and the returned "req" is exactly the string that was signed.
            reqJson.put("authName", "com.huawei.hms.push");
            reqJson.put("ak", credential.getAccessKey());
            String req = reqJson.toString();
            String signedReq = credentialManager.signData(credential, req);
            if (!TextUtils.isEmpty(signedReq)) {
                respIntent.putExtra("req", req);
                respIntent.putExtra("signedReq", signedReq);
            }
        } catch (Exception e) {
            PushLog.logNotice("fail to sign trs req");
        }

        AppResourceUtil.sendToService(context, respIntent, 5);
    }

    /**
     * Does nothing unless a report_url is stored. The feature action is reported at most once per
     * 86,400,000 ms (24 hours), and only when fast messages can be handled. Because of Math.abs, a
     * clock moved back by more than a day also triggers it. While lastReportFeautureTime is still
     * 0, the first eligible call reports.
     */
    private void reportFastMessage(Context context) {
        SharedPrefs prefs = BiReportPrefs.getInstance();
        String reportUrl = prefs.getString("report_url");
        if (TextUtils.isEmpty(reportUrl)) {
            return;
        }

        long lastReportTime = prefs.getLong("lastReportFeautureTime", 0L);
        long currentTime = System.currentTimeMillis();
        boolean canReportFeature = FastMessageClickHandler.canHandleFastMessage(context);
        long reportInterval = 86400000L;
        if (Math.abs(currentTime - lastReportTime) > reportInterval && canReportFeature) {
            LiveReporter.getInstance().reportAction(context, "346");
            prefs.putLong("lastReportFeautureTime", currentTime);
        }

        // The custom report with report_url runs on every call, whether or not the daily action
        // was sent.
        LiveReporter.getInstance().reportCustom(context, "PushNC", reportUrl);
    }

    /**
     * Each array element is cast to a Bundle and read for its biUrl, campaignExt and launchTime
     * strings. A null or empty array reports nothing.
     */
    private void reportLaunchInfo(Context context, Intent intent) {
        PushLog.logWarn("receive launch info broadcast, need to report");
        Parcelable[] infoArray = intent.getParcelableArrayExtra("campaignExt");
        if (infoArray == null || infoArray.length == 0) {
            return;
        }

        int length = infoArray.length;

        for (int i = 0; i < length; ++i) {
            Bundle bundle = (Bundle) infoArray[i];
            LiveReporter.getInstance().reportExtra(context, bundle.getString("biUrl"), bundle.getString("campaignExt"), bundle.getString("launchTime"));
        }

    }

    @Override
    public void onReceiveMsg(Context context, Intent intent) {
        try {
            // A missing control_type reads as 0, which dispatchControlMsg ignores.
            int controlType = intent.getIntExtra("control_type", 0);
            PushLog.logWarn("receive NC control info, controlType:" + controlType);
            if (controlType == 1) {
                // Type 1 goes to the IO executor and every other type to the general executor, so
                // onReceiveMsg returns as soon as the task is queued.
                TaskExecutor.runIoTask(new ControlInfoTask(this, context, intent));
            } else {
                TaskExecutor.runTask(new ControlTypeTask(this, controlType, context, intent));
            }
        } catch (BadParcelableException e) {
            PushLog.logNotice("intent has some error");
        } catch (Exception e) {
            PushLog.logTrace("handle analytic info exception");
        }
    }
}
