/*
 * Stores, shows and checks campaign push messages kept in a local CampaignMsg table. handleSubType
 * reads the "sub_type" intent extra and does one of three things: it caches an incoming campaign,
 * shows the oldest unexpired cached message of one display mode, or deletes one message by id and
 * package; it then broadcasts a summary of the table. Before a message is shown, checkFormMatch
 * tests the campaign's form rules against the device, and handleDuplicateCampaign drops repeated
 * campaign ids. preloadImages queues image downloads on TaskExecutor so that ImageCache holds the
 * icons and background before display. Every method is static.
 */
package com.huawei.android.pushselfshow.report;

import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.text.TextUtils;
import android.webkit.URLUtil;

import cn.nllvm.nllvm.CLoaderbase;

import com.huawei.android.push.base.device.NetworkUtils;
import com.huawei.android.common.core.task.TaskExecutor;
import com.huawei.android.push.base.device.DeviceInfo;
import com.huawei.android.common.core.util.StringUtil;
import com.huawei.android.os.UserHandleEx;
import com.huawei.android.pushagent.PushApplication;
import com.huawei.android.pushagent.database.cache.RecordDao;
import com.huawei.android.pushagent.database.dao.CampaignMsg;
import com.huawei.android.pushagent.database.helper.DbHelper;
import com.huawei.android.pushagent.utils.NetworkType;
import com.huawei.android.pushagent.utils.common.PushLog;
import com.huawei.android.pushagent.utils.report.LiveReporter;
import com.huawei.android.pushselfshow.entity.SelfShowMessage;
import com.huawei.android.pushselfshow.notify.AppIconLoader;
import com.huawei.android.pushselfshow.notify.PushDisplayHandler;
import com.huawei.android.pushselfshow.util.AppResourceUtil;
import com.huawei.android.pushselfshow.image.ImageCache;
import com.huawei.android.pushselfshow.image.ImageDownloader;

import java.util.List;
import java.util.Locale;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Holds only static members and is used without instances.
 */
public abstract class CampaignHandler {
    static {
        // Runs once when the class is first initialized, before any of its static methods execute.
        CLoaderbase.load();
    }
    /**
     * Returns a positive "picSize" as given, and 1024 otherwise; for example, a missing, 0 or -5
     * value all yield 1024.
     */
    private static int getPicSize(JSONObject rootObject) {
        if (rootObject.optInt("picSize") > 0) {
            return rootObject.optInt("picSize");
        }
        return 1024;
        }

    /**
     * Broadcasts the table's state with sendBroadcast type 1: which display modes are waiting and
     * the smallest expiredTime across all rows.
     */
    private static void sendCampaignState(Context context){
        int normalNum = (int) RecordDao.count("CampaignMsg", "displayMode = 1", null);
        int popupNum = (int) RecordDao.count("CampaignMsg", "displayMode = 3", null);
        // Bit 1 marks mode-1 rows and bit 2 marks mode-3 rows. Both present gives 3, only popups
        // gives 2 and none gives 0; mode-2 rows do not affect the value.
        int curState = (normalNum > 0 ? 1 : 0) + (popupNum > 0 ? 2 : 0);

        // Taken over every row whatever its display mode, including rows stored with expiredTime
        // 0.
        long expiredTime = RecordDao.queryMinValue("CampaignMsg", "expiredTime");

        Intent cpIntent = new Intent();
        cpIntent.putExtra("campDbStatus", curState);
        cpIntent.putExtra("earlyExpTs", expiredTime);
        PushLog.info("fresh campaign msg state: " + curState + ", the earliest expired time: " + expiredTime);
        AppResourceUtil.sendBroadcast(context, cpIntent, 1);
    }

    //根据消息类型获取到消息缓存，并显示
    private static void displayCachedMsg(Context context, int msgType) {
        try {
            CampaignMsg msg = b(context, msgType);
            if (msg != null) {
                // The row is deleted before it is shown, so a message that fails to parse or
                // display is not picked again on the next request.
                deleteCampaignMsg(msg.getMsgId(), msg.getAppPkg());
                a(context, msg);
            }
        } catch (Exception e) {
            // Any failure from the query or display is only logged; the caller still sends the
            // state broadcast.
            PushLog.error("display cached campaign msg occurs exception.");
        }
    }

    //根据消息类型，处理不同的动作
    public static void handleSubType(Context context, Intent intent) {
        if (intent == null || context == null) {
            PushLog.error("the input param intent is null.");
            return;
        }
        // The state is rebroadcast after every handled case except a failed cache; unknown types
        // return before it.
        boolean needRfCamp = true;
        // A missing extra reads as -1 and falls to the default branch. Sub types 1, 2 and 4 map to
        // display modes 1, 3 and 2.
        int msgType = intent.getIntExtra("sub_type", -1);
        switch (msgType) {
            case 1:
                displayCachedMsg(context, 1);
                break;
            case 2:
                displayCachedMsg(context, 3);
                break;
            case 3:
                deleteCampaignMsg(intent.getStringExtra("mcMsgId"), intent.getStringExtra("pkgName"));
                break;
            case 4:
                displayCachedMsg(context, 2);
                break;
            case 5:
                needRfCamp = cacheCampaignIntent(context, intent);
                break;
            default:
                PushLog.warn("not expected sub campaign type, ignore.");
                return;
        }

        if (needRfCamp) {
            sendCampaignState(context);
        }
    }

    // Shows a cached message through the normal display path; one that does not parse reports "6"
    private static void a(Context context, CampaignMsg msg) {
        SelfShowMessage message = new SelfShowMessage(msg);
        message.setFromCache(true);
        if (!message.parseMessage()) {
            PushLog.warn("parse cached campaign msg failed.");
            AppResourceUtil.reportMsgResult(context, "6", message, -1);
            return;
        }
        PushDisplayHandler.displayNotification(context, message);
    }

    public static void sendCheckLaunchBroadcast(Context context, SelfShowMessage msg, String eventId, int showType) {
        // Network availability is checked on the application context rather than the context
        // passed in.
        if (!NetworkUtils.isNetworkAvailable(PushApplication.getContext())) {
            return;
        }
        JSONObject campaignInfo = msg.getCampaignInfo();
        if (campaignInfo == null) {
            PushLog.debug("Not campaign message, no check required");
            return;
        }
        JSONObject tmpInfo = new JSONObject();
        try {
            tmpInfo.put("biUrl", msg.getBiUrl());
            tmpInfo.put("msgId", msg.getMsgId());
            tmpInfo.put("haStorageId", msg.getHaStorageId());
            tmpInfo.put("ReportThirdFlag", msg.isThirdFlag());
            tmpInfo.put("notifyId", showType);
            tmpInfo.put("eventId", eventId);
            tmpInfo.put("mcMsgId", msg.getMcMsgId());
            tmpInfo.put("dispPkgName", msg.getDispPkgName());
            tmpInfo.put("campaignId", campaignInfo.optString("campaignId"));
            // Stored as text, e.g. acDisplayMode 3 becomes "3" and a missing value becomes "0".
            tmpInfo.put("displayMode", String.valueOf(campaignInfo.optInt("acDisplayMode")));
        } catch (JSONException e) {
            PushLog.warn("send check launch broadcast with JSONException");
            return;
        }
        Intent launchCheckIntent = new Intent();
        launchCheckIntent.putExtra("packageName", msg.getDispPkgName());
        launchCheckIntent.putExtra("biUrl", msg.getBiUrl());
        launchCheckIntent.putExtra("userId", UserHandleEx.myUserId());
        launchCheckIntent.putExtra("campaignExt", tmpInfo.toString());
        // The campaign details travel as one JSON string in "campaignExt"; the package, biUrl and
        // user id are also set as separate extras.
        AppResourceUtil.sendBroadcast(context, launchCheckIntent, 2);
    }

    /**
     * Same behaviour as sendCheckLaunchBroadcast, including its early returns.
     */
    public static void sendNotifyInfo(Context context, SelfShowMessage msg, String eventId, int showType) { sendCheckLaunchBroadcast(context, msg, eventId, showType); }

    private static void deleteAllByAppPkg(String appPkgName) {
        // The package value goes through escapeSqlValue because it is formatted directly into the
        // SQL text.
        String deleteDisplayedSql = String.format(Locale.ENGLISH, "delete from CampaignMsg where appPkg = '%s'", escapeSqlValue(appPkgName));
        if (RecordDao.execSql(deleteDisplayedSql)) {
            PushLog.info(appPkgName + "'s all campaign msg has deleted success");
        }
    }

    private static void cacheNotifyIcon(String iconUrl, int picSize, String displayPkg) {
        // Uses the picture size given by the caller, with no media verification keys.
        cacheImageWithSize(iconUrl, picSize, displayPkg, null, null);
    }

    private static void cacheImageWithSize(String imageUrl, int picSize, String displayPkg, String mediaVerifyKey, String mediaVerifyPublicKey) {
        // The trimmed URL is used both as the cache key and for the download, so padding spaces do
        // not create separate entries.
        String url = imageUrl.trim();
        // Returns early for a URL already cached under this package, so repeated preloads do not
        // download it again.
        if (ImageCache.isCached(displayPkg, url)) {
            return;
        }
        byte[] image = ImageDownloader.downloadWithRetry(url, picSize, mediaVerifyKey, mediaVerifyPublicKey);
        // An empty result counts as a failed download, and nothing is saved.
        if (image.length == 0) {
            PushLog.error("notify icon get remote image failed.");
            return;
        }
        ImageCache.saveImageAsync(displayPkg, image, url, false);
    }

    private static void cacheBgImage(String imageUrl, int picSize, String displayPkg) {
        cacheImageWithSize(imageUrl, picSize, displayPkg, null, null);
    }

    private static void deleteCampaignMsg(String msgId, String appPkgName) {
        // Both id and package must match. A null value is formatted as the text null, so it only
        // matches rows that hold that literal text.
        String deleteSql = String.format(Locale.ENGLISH, "delete from CampaignMsg where msgId = '%s' and appPkg = '%s'",
                escapeSqlValue(msgId), escapeSqlValue(appPkgName));
        if (RecordDao.execSql(deleteSql)) {
            PushLog.debug("delete campaign msg from db success");
        }
    }

    // Doubles single quotes so a value cannot break out of its SQL string literal
    private static String escapeSqlValue(String value) {
        // A null value is returned unchanged; for example, it's becomes it''s.
        return value == null ? null : value.replace("'", "''");
    }

    private static void cacheNotifyIconWithKey(String iconUrl, JSONObject msgJson, String displayPkg, String mediaVerifyKey, String mediaVerifyPublicKey) {
        // The size comes from the message JSON through getPicSize, and the keys are passed on for
        // the download to verify.
        cacheImageWithSize(iconUrl, getPicSize(msgJson), displayPkg, mediaVerifyKey, mediaVerifyPublicKey);
    }

    // Sets the reason of the last failed check on the message; an empty reason means a form item matched
    public static boolean checkFormMatch(Context context, SelfShowMessage msg) {
        // A message that is not a campaign passes without any form check.
        if (!isCampaignMsg(msg)) {
            return true;
        }

        JSONObject campaignObj = msg.getCampaignInfo();
        JSONObject form = campaignObj.optJSONObject("form");
        if (form == null || TextUtils.isEmpty(form.optString("bn"))) {
            msg.setFormCheckResult("no bn");
            return false;
        }

        JSONArray fdsObj = form.optJSONArray("fds");
        if (fdsObj == null || fdsObj.length() == 0) {
            msg.setFormCheckResult("no fds");
            return false;
        }

        int curDeviceType = NetworkUtils.getDeviceType(context);
        int tmpSdkVersion = DeviceInfo.Version.sdkVersion;
        int fdsLength = fdsObj.length();
        // The first item that passes every check wins. Each failing item overwrites the reason, so
        // the reason left behind comes from the last item tried. For example, with SDK 29, an item
        // with hal 30 fails with "sys not support"; a following item with hal 28 and no "df" then
        // returns true.
        for (int index = 0; index < fdsLength; index++) {
            JSONObject fdItem = fdsObj.optJSONObject(index);
            String reason;
            if (fdItem == null) {
                reason = "no fd";
            } else if (!containsValue(fdItem.optJSONArray("dts"), curDeviceType)) {
                reason = "dt not match";
            } else if (tmpSdkVersion <= 0 || fdItem.optInt("hal") > tmpSdkVersion) {
                reason = "sys not support";
            } else {
                if (!fdItem.has("df")) {
                    msg.setFormCheckResult("");
                    return true;
                }

                JSONObject df = fdItem.optJSONObject("df");
                if (df == null) {
                    // A "df" key that is not an object fails the whole check at once, without
                    // trying the later items.
                    msg.setFormCheckResult("df err");
                    return false;
                }

                if (!matchesValue(df, "av", String.valueOf(tmpSdkVersion))) {
                    reason = "av not match";
                } else {
                    String sdValue = AppResourceUtil.getSdValue(context);
                    // An empty sd value fails the item even when df has no "sd" rule, although
                    // matchesValue would accept that case.
                    if (!TextUtils.isEmpty(sdValue) && matchesValue(df, "sd", sdValue)) {
                        msg.setFormCheckResult("");
                        return true;
                    }
                    reason = "sd not match";
                }
            }
            msg.setFormCheckResult(reason);
        }
        return false;
    }

    private static boolean containsValue(JSONArray jsonArr, int value) {
        if (jsonArr == null) {
            return false;
        }

        int num = jsonArr.length();
        for (int index = 0; index < num; index++) {
            // Entries that cannot be read as an int become -2, so they never equal a non-negative
            // device type.
            if (jsonArr.optInt(index, -2) == value) {
                return true;
            }
        }
        return false;
    }

    // "p" == 1: the value has to be listed in "v"; "p" == 2: the value must not be listed
    private static boolean matchesValue(JSONObject df, String key, String value) {
        // A missing key places no restriction. A rule that is not an object, has a "p" other than
        // 1 or 2, or has a missing or empty "v" rejects every value.
        if (!df.has(key)) {
            return true;
        }

        JSONObject rule = df.optJSONObject(key);
        boolean result = rule != null;
        if (result) {
            int op = rule.optInt("p");
            result = op == 1 || op == 2;
            if (result) {
                JSONArray dfArr = rule.optJSONArray("v");
                result = dfArr != null && dfArr.length() != 0;
                if (result) {
                    int dfArrLength = dfArr.length();
                    for (int index = 0; index < dfArrLength; index++) {
                        // The comparison is exact text; for example, SDK 29 matches the entry "29"
                        // but not "29.0".
                        if (dfArr.optString(index).equals(value)) {
                            if (op == 1) {
                                return true;
                            }
                            return false;
                        }
                    }

                    // Reached only when the value was not listed. Rule 1 fails here, while rule 2
                    // keeps result true and accepts the value.
                    if (op != 2) {
                        return false;
                    }
                }
            }
        }
        return result;
    }

    /**
     * Returns true only when the message should be dropped as a repeat. Being synchronized makes
     * the contains, add and save steps a single step for concurrent callers of this method.
     */
    public static synchronized boolean handleDuplicateCampaign(Context context, SelfShowMessage msg, int showState) {
        JSONObject campaignObj = msg.getCampaignInfo();
        if (campaignObj == null) {
            return false;
        }

        // Campaigns with msgType 1 are never deduplicated.
        if (campaignObj.optInt("msgType", 0) == 1) {
            return false;
        }

        String campaignId = campaignObj.optString("campaignId");
        if (TextUtils.isEmpty(campaignId)) {
            return false;
        }

        if (DuplicateCampaignChecker.contains(campaignId)) {
            PushLog.notice("Get duplicated campaignId message, drop it");
            // A repeat is reported with event "28" together with the caller's showState.
            LiveReporter.getInstance().report(context, "28", null, msg, showState);
            return true;
        }

        DuplicateCampaignChecker.add(campaignId);
        // The id is saved right after the first sighting, so a repeat arriving later is still
        // dropped.
        DuplicateCampaignChecker.save();
        return false;
    }

    private static boolean saveCampaignMsg(Intent receivedIntent) {
        try {
            String campaignInfo = receivedIntent.getStringExtra("campaignInfo");
            if (TextUtils.isEmpty(campaignInfo)) {
                PushLog.warn("campaign info is empty, can't save into database.");
                return false;
            }

            JSONObject jsonObject = new JSONObject(campaignInfo);
            // A missing displayMode reads as -1. It passes this check and is stored, but
            // handleSubType only ever asks for modes 1, 2 and 3.
            int displayMode = jsonObject.optInt("displayMode", -1);
            if (displayMode == 0) {
                PushLog.warn("should not receive campaign msg directly displayed.");
                return false;
            }

            CampaignMsg msg = new CampaignMsg();
            msg.setCampaignInfo(campaignInfo);
            msg.setDisplayMode(displayMode);
            msg.setAppPkg(receivedIntent.getStringExtra("pkgName"));
            msg.setMsgId(receivedIntent.getStringExtra("selfshow_msgid"));
            msg.setMsgBody(receivedIntent.getStringExtra("selfshow_info"));
            msg.setSubjectId(receivedIntent.getStringExtra("subject"));
            msg.setHaStorageId(receivedIntent.getStringExtra("haStorageId"));
            msg.setBusinessType(receivedIntent.getIntExtra("businessType", -1));
            msg.setBiUrl(receivedIntent.getStringExtra("biUrl"));
            msg.setReportThirdFlag(receivedIntent.getBooleanExtra("thirdFlag", false));
            msg.setChRndId(receivedIntent.getStringExtra("nc_channel_random_id"));
            // A missing timestamp stores 0, which the query in b treats as never expiring.
            msg.setExpiredTime(receivedIntent.getLongExtra("msgExpiredTs", 0L));
            // Succeeds only when the insert reports a positive row id. Only JSON parsing errors
            // are caught here.
            return RecordDao.insert(msg) > 0;
        } catch (JSONException e) {
            PushLog.error("new json object occurs exception.");
            return false;
        }
    }

    public static boolean isCampaignMsg(SelfShowMessage msg) {
        JSONObject campaignObj = msg.getCampaignInfo();
        if (campaignObj == null) {
            return false;
        }
        // A missing campaignType reads as -1, so only an explicit 1 counts.
        return campaignObj.optInt("campaignType", -1) == 1;
    }

    public static boolean isCampaignMessage(SelfShowMessage msg) { return isCampaignMsg(msg); }

    // Campaign clicks open HandleFormActivity, not the target activity, so its check is skipped
    public static boolean skipsPermissionCheck(SelfShowMessage msg) { return isCampaignMsg(msg); }

    /**
     * Also records the form check reason on the message, as checkFormMatch does.
     */
    public static boolean canDisplay(Context context, SelfShowMessage msg) { return checkFormMatch(context, msg); }

    // The oldest unexpired cached message of this display mode (expiredTime 0 never expires), or null
    private static CampaignMsg b(Context context, int msgType) {
        // Values are bound as query arguments, so no escaping is needed here. For example, at time
        // 1000 with rows whose expiredTime is 0, 500 and 2000, only the 0 and 2000 rows qualify
        // and the lower id is returned. Expired rows are not removed.
        String sql = "select * from CampaignMsg where displayMode = ? and (expiredTime = 0 or expiredTime > ?) order by id asc limit 1";
        // try-with-resources closes the cursor on both the return and exception paths.
        try (Cursor cursor = DbHelper.getInstance().getReadableDatabase().rawQuery(sql, new String[]{String.valueOf(msgType), String.valueOf(System.currentTimeMillis())})) {
            List<CampaignMsg> msgs = RecordDao.cursorToList(CampaignMsg.class, cursor);
            return msgs.isEmpty() ? null : msgs.get(0);
        }
    }

    private static String getNotifyIconKey(JSONObject json) {
        // Returns "" when "mediaVerify" is absent or not an object, or has no "notifyIconKey".
        return json.has("mediaVerify") && json.optJSONObject("mediaVerify") != null ?json.optJSONObject("mediaVerify").optString("notifyIconKey"):"";
    }

    public static void preloadImages(Context context, Intent intent) {
        if (context == null || intent == null) {
            return;
        }

        // A network type of -1 skips all preloading.
        if (NetworkType.getNetworkType() == -1) {
            return;
        }

        try {
            String selfShowInfo = intent.getStringExtra("selfshow_info");
            if (TextUtils.isEmpty(selfShowInfo)) {
                return;
            }

            JSONObject msgJson = new JSONObject(selfShowInfo);
            // getJSONObject throws when "msgContent" is missing; the catch below logs it, and
            // nothing is queued.
            JSONObject msgContent = msgJson.getJSONObject("msgContent");
            String notifyIconKey = getNotifyIconKey(msgJson);
            JSONObject psContent = msgContent.optJSONObject("psContent");
            String notifyIcon = psContent != null ? psContent.optString("notifyIcon") : "";
            String displayPkg = msgContent.optString("dispPkgName");

            String hmsPkg = intent.getStringExtra("hms_pkg");
            String mediaVerifyPublicKey = intent.getStringExtra("media_verify_publickey");
            // The "hms_pkg" value replaces the display package only when both values are valid,
            // and images are then cached under it.
            if (StringUtil.isValid(hmsPkg) && StringUtil.isValid(displayPkg)) {
                displayPkg = hmsPkg;
            }
            // Captured in an effectively final copy so the lambdas below can use it.
            String targetPkg = displayPkg;

            if (URLUtil.isValidUrl(notifyIcon) ) {
                // The notify icon is queued before the campaign-disabled check, so it is cached
                // even when campaigns are off.
                TaskExecutor.execute(()->cacheNotifyIconWithKey(notifyIcon, msgJson, targetPkg, notifyIconKey, mediaVerifyPublicKey));
            }

            if (DeviceInfo.isCampaignDisabled()) {
                return;
            }

            String campaignInfo = intent.getStringExtra("campaignInfo");
            if (TextUtils.isEmpty(campaignInfo)) {
                return;
            }
            JSONObject jsonObject = new JSONObject(campaignInfo);
            String iconUrl = jsonObject.optString("iconUrl");
            // Here 1024 applies only when "picSize" is missing; unlike getPicSize, a 0 or negative
            // value is passed through.
            int picSize = jsonObject.optInt("picSize", 1024);
            if (URLUtil.isValidUrl(iconUrl) && AppIconLoader.shouldCache(context, iconUrl)) {
                TaskExecutor.execute(()->cacheNotifyIcon(iconUrl, picSize, targetPkg));
            }

            if (jsonObject.has("advanceStyle")) {
                // getJSONObject throws if "advanceStyle" is not an object. The exception is caught
                // below, but tasks already queued still run.
                String bgurl = jsonObject.getJSONObject("advanceStyle").optString("bgImage");
                if (URLUtil.isValidUrl(bgurl) && AppIconLoader.shouldCache(context, bgurl)) {
                    TaskExecutor.execute(()->cacheBgImage(bgurl, picSize, targetPkg));
                }
            }
        } catch (Exception e) {
            PushLog.logException("parse img url exception:", e);
        }
    }

    /**
     * The return value decides whether handleSubType broadcasts the new state.
     */
    private static boolean cacheCampaignIntent(Context context, Intent receivedIntent) {
        if (receivedIntent == null || context == null) {
            PushLog.error("the context or intent is null.");
            return false;
        }

        if (saveCampaignMsg(receivedIntent)) {
            PushLog.info("cache campaign msg success");
            // Images are preloaded only after the row is stored. The downloads run on other
            // threads, so this returns before they finish.
            preloadImages(context, receivedIntent);
            return true;
        } else {
            return false;
        }
    }
}
