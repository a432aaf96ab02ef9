/*
 * Holds one push notification that the device draws itself, plus the metadata that came with it. A
 * constructor first fills envelope fields from an Intent's extras, a stored campaign record or a
 * JSON object. parseMessage then reads the raw JSON body in selfShowInfo into display, badge,
 * channel, localization and click-action fields, so it must run before those getters mean
 * anything. Campaign extras stay as a JSONObject that many getters query on demand. toBytes writes
 * most parsed fields back as nested UTF-8 JSON, and the localized title and body come either from
 * strings carried in the message or from a target package's string resources.
 */
package com.huawei.android.pushselfshow.entity;

import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.res.Resources;
import android.text.TextUtils;

import com.huawei.android.common.base.util.AppUtils;
import com.huawei.android.common.core.util.ByteEncoder;
import com.huawei.android.common.core.util.ControlFlagUtil;
import com.huawei.android.common.core.util.StringUtil;
import com.huawei.android.pushagent.config.ConfigPrefs;
import com.huawei.android.pushagent.security.Crypto;
import com.huawei.android.pushagent.database.dao.CampaignMsg;
import com.huawei.android.pushagent.utils.common.PushLog;
import com.huawei.android.pushagent.utils.common.SharedPrefs;
import com.huawei.android.pushselfshow.notify.NotificationChannelHelper;
import com.huawei.android.pushselfshow.style.NotificationStyle;
import com.huawei.android.pushselfshow.util.AppResourceUtil;
import com.huawei.android.pushselfshow.util.BadgeHelper;

import java.io.IOException;
import java.io.InvalidObjectException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.io.Serializable;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Fields fall into two groups: envelope metadata set by a constructor, and display fields set by
 * parseMessage. Many display strings start as "", so getters return "" rather than null when a key
 * was absent. Others, such as ticker, reportInfo, intentUri, url and acn, start as null.
 */
public class SelfShowMessage implements Serializable {
    /**
     * Fixed, so a stream written by an instance with a compatible field set still deserializes;
     * readObject also expects the two trailing strings that writeObject appends.
     */
    private static final long serialVersionUID = 7592779487789625471L;
    private String whenText;
    private String ticker;
    private String[] titleArgs;
    private String[] bodyArgs;
    private long[] vibrateTimings;
    private int[] lightSettings;
    private String notifyIconKey;
    private String bigPicKey;
    private boolean fromCache;
    private String extraPayload;
    private String source;
    // JSONObject is not serializable: these two go as their text (writeObject, readObject).
    private transient JSONObject campaignInfo;
    private transient JSONObject extraJson;
    private int channelType;
    private String intentUri;
    private int notifyId;
    private String reportInfo;
    private String analyticHeaderInfo;
    private String extras;
    private String statusIcon;
    private String appPackageName;
    private String acn;
    private String url;
    /**
     * A constructor may replace this default: the Intent constructor stores null when the extra is
     * missing, and the JSON constructor stores "" when the key is missing.
     */
    private String haStorageId = "-1";
    private int priority = 0;
    /**
     * Kept at -1 unless the message carries exactly 0 or 1 (see parseLockDisplay).
     */
    private int lockDisplay = -1;
    private int badgeAddNum = 1;
    private String badgeClass = "";
    private String group = "";
    private String analyticInfo = "";
    private String msgId = "";
    private String dispPkgName = "";
    private String cmd = "";
    private String content = "";
    private String notifyIcon = "";
    private String notifyTitle = "";
    private String notifySummary = "";
    private int style = NotificationStyle.STYLE_DEFAULT.getValue();
    private int defaultLightSettings = 0;
    private int defaultVibrateTimings = 0;
    private int defaultSound = 0;
    private int localOnly = 0;
    private int badgeSetNum = 0;
    private int autoCancel = 0;
    private int visibility = 0;
    private String bigContent = "";
    private String icon = "";
    private String channelId = "";
    private String sound = "";
    private String bigPic = "";
    private String color = "";
    private String titleLocalKey = "";
    private String bodyLocalKey = "";
    private String multiLangTitle = "";
    private String multiLangBody = "";
    private String bigTitle = "";
    private String tag = "";
    /**
     * Starting picture size; parseCommonOptions replaces it only with a positive parsed value, and
     * getCampaignPicSize uses the same fallback.
     */
    private int picSize = 1024;
    private String localizedTitle = "";
    private String localizedBody = "";
    private String multiLangTitleKey = "";
    private String multiLangBodyKey = "";
    private String data = "";
    private String selfShowMsgId = "";
    /**
     * Stays null when the message has no inbox lines or an empty array; getInboxContent turns that
     * into an empty array.
     */
    private String [] inboxContent = null;
    /**
     * Null when the message has no buttons; getButtons returns this list itself, not a copy, so it
     * may be null.
     */
    private List<ButtonInfo> buttons = null;
    private int awarenessType = -1;
    private String uniqueKey = "";
    private boolean visible = false;
    private int inBox = 0;
    private int reportDisplayStyle = 0;
    private int featureVersion = 0;
    /**
     * Raw JSON text of the message body, set by every constructor that gets a non-null source and
     * parsed only when parseMessage is called.
     */
    private String selfShowInfo;
    private String deviceId;
    private String biUrl;
    private String belongId;
    private String taskId;
    private String appId;
    private boolean thirdFlag;
    private String hmsPkg;
    private String channelRandomId;
    private String displayTime;
    private String profileId;
    private int businessType;
    private String subject;
    private String mediaVerifyPublicKey;

    public SelfShowMessage() {
    }

    /**
     * Reads envelope extras only; the body is decoded from a byte extra into text and parsed later
     * by parseMessage. getStringExtra gives null for a missing key and getIntExtra gives the
     * stated default, so a sparse Intent leaves nulls in most string fields.
     */
    public SelfShowMessage(Intent pushIntent) {
        selfShowInfo = ByteEncoder.bytesToString(pushIntent.getByteArrayExtra("selfshow_info"));
        selfShowMsgId = pushIntent.getStringExtra("selfshow_msgid");
        deviceId = pushIntent.getStringExtra("device_id");
        haStorageId = pushIntent.getStringExtra("haStorageId");
        biUrl = pushIntent.getStringExtra("biUrl");
        belongId = pushIntent.getStringExtra("belongId");
        taskId = pushIntent.getStringExtra("task_id");
        appId = pushIntent.getStringExtra("app_id");
        awarenessType = pushIntent.getIntExtra("awarenessType", -1);
        thirdFlag = pushIntent.getBooleanExtra("thirdFlag", false);
        hmsPkg = pushIntent.getStringExtra("hms_pkg");
        channelRandomId = pushIntent.getStringExtra("nc_channel_random_id");
        displayTime = pushIntent.getStringExtra("selfshow_displaytime");
        profileId = pushIntent.getStringExtra("profileId");
        businessType = pushIntent.getIntExtra("businessType", 0);
        reportDisplayStyle = pushIntent.getIntExtra("reportDisplayStyle", 0);
        subject = pushIntent.getStringExtra("subject");
        featureVersion = pushIntent.getIntExtra("feature_version", 0);
        mediaVerifyPublicKey = pushIntent.getStringExtra("media_verify_publickey");
        // Invalid or empty campaign text is logged and leaves campaignInfo null, and every
        // campaign getter then falls back to null, 0 or false.
        parseCampaignInfo(pushIntent.getStringExtra("campaignInfo"));
    }

    /**
     * Builds a message from a stored campaign record. A null record leaves every field at its
     * declared default. featureVersion is forced to 1. The device id, belong id and media key come
     * from the shared config preferences, with the device id decrypted there, rather than from the
     * record. hmsPkg is not set here, so the package replacements in parseMessage and parseParam
     * do not apply.
     */
    public SelfShowMessage(CampaignMsg msg) {
        if (msg == null) {
            return;
        }
        selfShowMsgId = msg.getMsgId();
        haStorageId = msg.getHaStorageId();
        biUrl = msg.getBiUrl();
        channelRandomId = msg.getChRndId();
        subject = msg.getSubjectId();
        businessType = msg.getBusinessType();
        featureVersion = 1;
        selfShowInfo = msg.getMsgBody();
        thirdFlag = msg.getReportThirdFlag();
        SharedPrefs prefs = ConfigPrefs.getInstance();
        deviceId = Crypto.decrypt(prefs.getString("device_id"));
        belongId = prefs.getString("belongId");
        mediaVerifyPublicKey = prefs.getString("mediaVerifyPublicKey");
        parseCampaignInfo(msg.getCampaignInfo());
    }

    /**
     * Takes envelope values from a JSON object and campaign text from the second argument.
     * optString yields "" for missing keys, so absent values become empty strings here, where the
     * Intent constructor gives null. A null object returns early and leaves the defaults in place.
     */
    public SelfShowMessage(JSONObject selfShowInfo, String selfShowMsg) {
        if (selfShowInfo == null) {
            return;
        }
        selfShowMsgId = selfShowInfo.optString("selfshow_msgid");
        deviceId = selfShowInfo.optString("device_id");
        appId = selfShowInfo.optString("app_id");
        haStorageId = selfShowInfo.optString("haStorageId");
        biUrl = selfShowInfo.optString("biUrl");
        belongId = selfShowInfo.optString("belongId");
        channelRandomId = selfShowInfo.optString("nc_channel_random_id");
        thirdFlag = selfShowInfo.optBoolean("thirdFlag");
        featureVersion = selfShowInfo.optInt("feature_version");
        mediaVerifyPublicKey = selfShowInfo.optString("media_verify_publickey");
        hmsPkg = selfShowInfo.optString("hms_pkg");
        this.selfShowInfo = selfShowInfo.optString("selfshow_info");
        parseCampaignInfo(selfShowMsg);
    }

    // styleDetail 未写入消息体
    private JSONObject buildMsgObj(JSONObject content, JSONObject styleDetail) throws JSONException {
        // Mirrors the msgContent object that parseMessage reads, so the output of toBytes can be
        // parsed again.
        JSONObject jsonMsgObj = new JSONObject();
        jsonMsgObj.put("dispPkgName", getDispPkgName());
        jsonMsgObj.put("msgId", getMsgId());
        jsonMsgObj.put("notifyId", getNotifyId());
        jsonMsgObj.put("psContent", content);
        jsonMsgObj.put("data", getData());
        jsonMsgObj.put("analyticInfo", analyticInfo);
        jsonMsgObj.put("reportInfo", reportInfo);
        jsonMsgObj.put("analyticHeaderInfo", analyticHeaderInfo);
        // extras holds array text stored by parseMessage; it is parsed back into a JSONArray so it
        // nests as an array, not a quoted string. Null or empty extras leave the key out, and
        // malformed text throws a JSONException that toBytes catches.
        if (extras != null && extras.length() > 0) {
            jsonMsgObj.put("extras", new JSONArray(extras));
        }
        return jsonMsgObj;
    }

    /**
     * Rebuilds multi_lang_key in the shape parseLocKeys reads, {key: {language: text}}, for the
     * current default language only. For example, title key "t", language "en" and multiLangTitle
     * "Hi" give {"t":{"en":"Hi"}}. Texts for other languages were dropped during parsing and so
     * cannot be rebuilt.
     */
    private JSONObject buildMultiLangJson() throws JSONException {
        JSONObject langJson = new JSONObject();
        String lang = Locale.getDefault().getLanguage();

        if (!TextUtils.isEmpty(titleLocalKey)) {
            JSONObject title = new JSONObject();
            title.put(lang, multiLangTitle);
            langJson.put(titleLocalKey, title);
        }

        if (!TextUtils.isEmpty(bodyLocalKey)) {
            JSONObject body = new JSONObject();
            body.put(lang, multiLangBody);
            langJson.put(bodyLocalKey, body);
        }

        return langJson;
    }

    /**
     * Collects the notifyDetail values in the keys parseNotifyDetail reads.
     */
    private JSONObject getStyleDetail() throws JSONException {
        JSONObject styleDetail = new JSONObject();
        styleDetail.put("style", getStyle());
        styleDetail.put("bigTitle", getBigTitle());
        styleDetail.put("bigContent", getBigContent());
        styleDetail.put("icon", getIcon());
        styleDetail.put("sound", getSound());
        styleDetail.put("bigPic", getBigPic());
        styleDetail.put("color", getColor());
        styleDetail.put("defaultLightSettings", getDefaultLightSettings());
        styleDetail.put("defaultVibrateTimings", getDefaultVibrateTimings());
        styleDetail.put("defaultSound", getDefaultSound());
        styleDetail.put("vibrateTimings", getVibrateTimings());
        styleDetail.put("lightSettings", getLightSettings());
        return styleDetail;
    }

    /**
     * Rebuilds the param object; org.json's put with a null value removes the key, so fields left
     * null (for example url on an "app" command) are simply absent.
     */
    private JSONObject getJsonUri() throws JSONException {
        JSONObject jsonUri = new JSONObject();
        jsonUri.put("url", getUrl());
        jsonUri.put("appPackageName", getAppPackageName());
        jsonUri.put("acn", getAcn());
        jsonUri.put("intentUri", getIntentUri());
        return jsonUri;
    }

    /**
     * Bit field from the campaign's "control" key, 0 when there is no campaign info or no such
     * key. hasControlBit3, hasControlBit6 and getControlLevel all read it.
     */
    private int getControl() {
        if (campaignInfo == null) {
            return 0;
        } else {
            return campaignInfo.optInt("control", 0);
        }
    }

    /**
     * Inverse of parsePsContent, embedding the param and multi-language objects built first by
     * toBytes.
     */
    private JSONObject getContentJson(JSONObject uri, JSONObject langJson) throws JSONException {
        JSONObject contentJson = new JSONObject();
        contentJson.put("cmd", getCmd());
        contentJson.put("content", getContent());
        contentJson.put("notifyIcon", getNotifyIcon());
        contentJson.put("notifyTitle", getNotifyTitle());
        contentJson.put("notifySummary", getNotifySummary());
        contentJson.put("statusIcon", statusIcon);
        contentJson.put("param", uri);
        contentJson.put("title_loc_key", titleLocalKey);

        // The argument arrays are written only when non-empty, matching the parser, which leaves
        // them null for missing or empty arrays.
        if (titleArgs != null && titleArgs.length > 0) {
            JSONArray arrTitle = new JSONArray();
            for (String str : titleArgs) {
                arrTitle.put(str);
            }
            contentJson.put("title_loc_args", arrTitle);
        }

        contentJson.put("body_loc_key", bodyLocalKey);

        if (bodyArgs != null && bodyArgs.length > 0) {
            JSONArray arrBody = new JSONArray();
            for (String str : bodyArgs) {
                arrBody.put(str);
            }
            contentJson.put("body_loc_args", arrBody);
        }
        contentJson.put("multi_lang_key", langJson);
        return contentJson;
    }

    /**
     * 解析推送消息中的分析信息
     *
     * @param contentObj 推送消息的MsgContent部分
     */
    private void parseAnalyticInfo(JSONObject contentObj) {
        // 解析分析信息
        try {
            if (contentObj.has("analyticInfo")) {
                String analyticInfo = contentObj.optString("analyticInfo");
                if (TextUtils.isEmpty(analyticInfo)) {
                    // analyticInfo为空，不需要赋值了
                    return;
                }
                // The value must itself be JSON object text. Two fixed source and medium tags are
                // added before it is stored as text. Text that is not a JSON object throws, the
                // catch logs it, and analyticInfo keeps its previous value.
                JSONObject jsonAnalytic = new JSONObject(analyticInfo);
                jsonAnalytic.put("source", "Huawei Push");
                jsonAnalytic.put("medium", "Push");
                this.analyticInfo = jsonAnalytic.toString();
                PushLog.logWarn("parse analyticInfo success.");
            }
        } catch (Exception ex) {
            PushLog.logWarnWithCause("parse analyticInfo failed.", ex);
        }
    }

    /**
     * The two keys are read from the outer message object, not msgContent. When mediaVerify is
     * absent they stay null, and their getters log that.
     */
    private void parseMediaVerify(JSONObject shellMsg) {
        if (shellMsg.has("mediaVerify")) {
            JSONObject mediaVerify = shellMsg.optJSONObject("mediaVerify");
            if (mediaVerify != null) {
                notifyIconKey = mediaVerify.optString("notifyIconKey");
                bigPicKey = mediaVerify.optString("bigPicKey");
            }
        }
    }

    private void parseReportInfo(JSONObject contentObj) {
        // 解析上报信息
        try {
            if (contentObj.has("reportInfo")) {
                String reportInfoStr = contentObj.optString("reportInfo");
                if (TextUtils.isEmpty(reportInfoStr)) {
                    // reportInfo为空，不需要赋值了
                    return;
                }
                // Stored as the raw text, with no JSON check; an absent or empty value leaves
                // reportInfo at its previous value, null on a fresh object.
                reportInfo = reportInfoStr;
                PushLog.logWarn("parse reportInfo success.");
            }
        } catch (Exception ex) {
            PushLog.logWarnWithCause("parse reportInfo failed.", ex);
        }
    }
    /**
     * Returns false when psContent or its param object is missing. A missing "cmd" makes getString
     * throw, and parseMessage's catch turns that into false. Localization keys are read before
     * notifyDetail and param, and the fields set before a failure stay set.
     */
    private boolean parsePsContent(JSONObject contentObj) throws JSONException {

        JSONObject content = contentObj.optJSONObject("psContent");
        if (content == null) {
            return false;
        }

        setCmd(content.getString("cmd"));
        this.content = content.optString("content");
        setNotifyIcon(content.optString("notifyIcon"));
        statusIcon = content.optString("statusIcon");
        notifyTitle = content.optString("notifyTitle");
        notifySummary = content.optString("notifySummary");
        ticker = content.optString("ticker");

        parseLocKeys(content);
        if (!parseNotifyDetail(content)) {
            return false;
        }
        return parseParam(content);
    }

    private void parseLocKeys(JSONObject content) throws JSONException {
        // optString gives "" for a missing key, so later checks use TextUtils.isEmpty rather than
        // null tests.
        titleLocalKey = content.optString("title_loc_key");
        if (content.has("title_loc_args")) {
            parseTitleLocArgs(content);
        }

        bodyLocalKey = content.optString("body_loc_key");
        if (content.has("body_loc_args")) {
            parseBodyLocArgs(content);
        }

        JSONObject localKey = content.optJSONObject("multi_lang_key");
        if (localKey == null) {
            return;
        }

        // Only the entry for the device's current default language is kept. If the map holds
        // {"en": ...} and the language is "fr", the key is still recorded below but multiLangTitle
        // stays "", so getMultiTitle later returns "".
        String lang = Locale.getDefault().getLanguage();
        try {
            if (localKey.has(titleLocalKey)) {
                // The assignment inside the call records multiLangTitleKey only when the key
                // appears in multi_lang_key. resolveLocalizedPair uses that to choose
                // message-carried strings over package resources.
                JSONObject titleLang = localKey.getJSONObject(this.multiLangTitleKey = titleLocalKey);
                if (titleLang.has(lang)) {
                    this.multiLangTitle = titleLang.getString(lang);
                }
            }

            if (localKey.has(bodyLocalKey)) {
                JSONObject bodyLang = localKey.getJSONObject(this.multiLangBodyKey = bodyLocalKey);
                if (bodyLang.has(lang)) {
                    this.multiLangBody = bodyLang.getString(lang);
                }
            }
        } catch (Exception e) {
            PushLog.logFault("parse multiLang error");
        }
    }

    private void parseBodyLocArgs(JSONObject content) throws JSONException {
        // A value that is not an array, or an element that is not a string, throws
        // ClassCastException; parseMessage's catch covers that and returns false. An empty array
        // leaves bodyArgs null.
        JSONArray bodyLocArgs = (JSONArray) content.get("body_loc_args");
        int length = bodyLocArgs.length();
        if (length > 0) {
            bodyArgs = new String[length];
            for (int i = 0; i < length; i++) {
                bodyArgs[i] = (String) bodyLocArgs.get(i);
            }
        }
    }

    private void parseTitleLocArgs(JSONObject content) throws JSONException {
        // Same rules as parseBodyLocArgs: a non-array value or a non-string element throws, and an
        // empty array leaves titleArgs null.
        JSONArray titleLocArgs = (JSONArray) content.get("title_loc_args");
        if (titleLocArgs.length() > 0) {
            titleArgs = new String[titleLocArgs.length()];
            for (int i = 0; i < titleLocArgs.length(); i++) {
                titleArgs[i] = (String) titleLocArgs.get(i);
            }
        }
    }

    /**
     * Returns true in every path, so notifyDetail problems never reject a message unless a nested
     * parser throws. Note the two defaults: with no notifyDetail the three default* flags stay 0,
     * but a notifyDetail without those keys sets each to 1. The style keeps its current value when
     * the key is absent.
     */
    private boolean parseNotifyDetail(JSONObject content) throws JSONException {
        JSONObject notifyDetail = content.optJSONObject("notifyDetail");
        if (notifyDetail == null) {
            return true;
        }

        style = notifyDetail.optInt("style", getStyle());
        bigTitle = notifyDetail.optString("bigTitle");
        bigContent = notifyDetail.optString("bigContent");
        icon = notifyDetail.optString("icon");
        sound = notifyDetail.optString("sound");
        bigPic = notifyDetail.optString("bigPic");
        color = notifyDetail.optString("color");
        defaultLightSettings = notifyDetail.optInt("defaultLightSettings", 1);
        defaultVibrateTimings = notifyDetail.optInt("defaultVibrateTimings", 1);
        defaultSound = notifyDetail.optInt("defaultSound", 1);

        if (notifyDetail.has("vibrateTimings")) {
            parseVibrateTimings(notifyDetail);
        }

        if (notifyDetail.has("lightSettings")) {
            parseLightSettings(notifyDetail);
        }

        if (notifyDetail.has("inboxContent")) {
            parseInboxContent(notifyDetail);
        }

        if (notifyDetail.has("buttons")) {
            parseButtons(notifyDetail);
        }
        return true;
    }

    private void parseVibrateTimings(JSONObject notifyDetail) throws JSONException {
        // Arrays longer than ten entries are ignored and leave vibrateTimings as it was. One entry
        // outside 1..60000 discards the whole array: [200, 0] gives null. Non-numeric entries read
        // as 0 and so discard it as well.
        JSONArray arrVibrate = (JSONArray) notifyDetail.get("vibrateTimings");
        if (arrVibrate.length() <= 10) {
            int length = arrVibrate.length();
            vibrateTimings = new long[length];
            for (int i = 0; i < vibrateTimings.length; i++) {
                int timing = arrVibrate.optInt(i);
                if (timing > 0 && timing <= 60000) {
                    vibrateTimings[i] = timing;
                } else {
                    vibrateTimings = null;
                    return;
                }
            }
        }
    }

    private void parseLightSettings(JSONObject notifyDetail) throws JSONException {
        // Taken only when the array has exactly three entries; any other length is ignored.
        // Non-numeric entries become 0.
        JSONArray arrLights = (JSONArray) notifyDetail.get("lightSettings");
        if (arrLights.length() == 3) {
            int length = arrLights.length();
            lightSettings = new int[length];

            for (int i = 0; i < lightSettings.length; i++) {
                lightSettings[i] = arrLights.optInt(i);
            }
        }
    }

    /**
     * Accepts a string or an Integer; an Integer 12 is stored as "12". A number the JSON parser
     * returns as another type, such as 1.5 (a Double), makes parseMessage return false.
     */
    private boolean parseMsgId(JSONObject contentObj) {
        Object msgIdValue = contentObj.opt("msgId");
        if (msgIdValue instanceof String) {
            this.msgId = (String) msgIdValue;
        } else if (msgIdValue instanceof Integer) {
            this.msgId = String.valueOf(msgIdValue);
        } else {
            return false;
        }
        return true;
    }

    /**
     * Reads the outer message object, not msgContent. Defaults differ from the field initializers
     * when parsing runs: badgeSetNum becomes -1, and autoCancel and localOnly become 1, when their
     * keys are absent.
     */
    private void parseCommonOptions(JSONObject contentObj) {
        group = contentObj.optString("group");
        PushLog.logInfo("NOTIFY_GROUP:" + this.group);

        badgeClass = contentObj.optString("badgeClass");
        PushLog.logInfo("BADGE_CLASS:" + badgeClass);

        badgeAddNum = contentObj.optInt("badgeAddNum", 1);
        PushLog.logInfo("BADGE_ADD_NUM:" + badgeAddNum);

        badgeSetNum = contentObj.optInt("badgeSetNum", -1);
        PushLog.logInfo("BADGE_SET_NUM:" + badgeSetNum);

        autoCancel = contentObj.optInt("autoCancel", 1);
        PushLog.logInfo("autoCancel: " + autoCancel);

        visibility = contentObj.optInt("visibility", 0);
        whenText = contentObj.optString("when");

        localOnly = contentObj.optInt("localOnly", 1);
        PushLog.logInfo("LOCAL_ONLY: " + localOnly);

        // Priority changes only when the key exists, and BadgeHelper.parseIntValue does the
        // reading. parseMessage builds the unique key from it afterwards, so this must run first.
        if (contentObj.has("priority")) {
            priority = BadgeHelper.parseIntValue(contentObj, "priority");
            PushLog.logInfo("priority is: " + priority);
        }

        channelType = contentObj.optInt("channelType");

        tag = contentObj.optString("tag");

        channelId = contentObj.optString("channelId");
        PushLog.logInfo("channel is: " + channelId);

        parseLockDisplay(contentObj);

        try {
            // String.valueOf(picSize) reads the field, since the local is declared on the next
            // line. The text is parsed as a double and truncated: "512.7" gives 512. Zero or
            // negative results keep the old size, and non-numeric text is logged.
            String size = contentObj.optString("picSize", String.valueOf(picSize));
            int picSize = (int) Double.parseDouble(size);
            if (picSize > 0) {
                this.picSize = picSize;
            }
        } catch (NumberFormatException e) {
            PushLog.logInfoWithCause("parse picSize error:", e);
        }

        source = contentObj.optString("from");
        inBox = contentObj.optInt("inBox");
        PushLog.logInfo("inbox: " + inBox);
    }

    private void parseLockDisplay(JSONObject contentObj) {
        // Only 0 and 1 are kept; for example 2 or a missing key both give -1.
        lockDisplay = contentObj.optInt("lockDisplay", -1);
        if (lockDisplay != 0 && lockDisplay != 1) {
            lockDisplay = -1;
        }
    }

    /**
     * The "sticky" key is removed, so campaignInfo never carries it into getters, setBgImageFlag
     * or serialization. Invalid JSON is logged and leaves the field unchanged.
     */
    private void parseCampaignInfo(String campaignInfo) {
        try {
            if (!TextUtils.isEmpty(campaignInfo)) {
                this.campaignInfo = new JSONObject(campaignInfo);
                if (this.campaignInfo.has("sticky")) {
                    this.campaignInfo.remove("sticky");
                }
            }
        } catch (Exception e) {
            PushLog.logWarnWithCause("parse CampaignInfo failed.", e);
        }
    }

    /**
     * "app" and "cosa" read the activity, intent URI and package; "url" reads the URL and package.
     * Any other command reads nothing from param, yet the result is still true once param exists.
     */
    private boolean parseParam(JSONObject content) {
        JSONObject param = content.optJSONObject("param");
        if (param == null) {
            return false;
        }

        if ("app".equals(getCmd()) || "cosa".equals(getCmd())) {
            parseAppParam(param);
        } else if ("url".equals(getCmd())) {
            parseUrlParam(param);
        }

        // When hmsPkg and the click package both pass StringUtil.isValid, the click package
        // becomes hmsPkg. parseMessage applies the same rule to dispPkgName, so canOpenDirectly
        // compares names replaced alike.
        if (StringUtil.isValid(hmsPkg) && StringUtil.isValid(appPackageName)) {
            appPackageName = hmsPkg;
        }
        return true;
    }

    private void parseAppParam(JSONObject param) {
        setAcn(param.optString("acn"));
        setIntentUri(param.optString("intentUri"));
        setAppPackageName(param.optString("appPackageName"));
    }

    private void parseUrlParam(JSONObject param) {
        setUrl(param.optString("url"));
        setAppPackageName(param.optString("appPackageName"));
    }

    private void parseInboxContent(JSONObject notifyDetail) throws JSONException {
        // getJSONArray throws when the value is not an array, and parseMessage then returns false;
        // an empty array leaves inboxContent null.
        JSONArray inboxArray = notifyDetail.getJSONArray("inboxContent");
        if (inboxArray.length() <= 0) {
            return;
        } else {
            inboxContent = new String[inboxArray.length()];
        }

        for (int i = 0; i < inboxArray.length(); i++) {
            String inboxItem = inboxArray.getString(i);
            inboxContent[i] = inboxItem;
        }
    }

    private void parseButtons(JSONObject notifyDetail) throws JSONException {
        // Each element must be a JSON object or getJSONObject throws. Missing fields default to ""
        // or -1, and the button's "data" value is passed as the last constructor argument.
        JSONArray buttonArray = notifyDetail.getJSONArray("buttons");
        if (buttonArray.length() <= 0) {
            return;
        }

        buttons = new ArrayList<>(buttonArray.length());
        for (int i = 0; i < buttonArray.length(); ++i) {
            JSONObject jsonBt = buttonArray.getJSONObject(i);
            String name = jsonBt.optString("name", "");
            int actionType = jsonBt.optInt("actionType", -1);
            int intentType = jsonBt.optInt("intentType",
                -1);
            String intent = jsonBt.optString("intent", "");
            String action = jsonBt.optString("data", "");
            ButtonInfo btn = new ButtonInfo(name, actionType, intentType, intent, action);
            buttons.add(btn);
        }

    }

    /**
     * Wraps the msgContent object with the top-level options that parseCommonOptions reads, in the
     * same key names.
     */
    private JSONObject buildJsonObj(JSONObject content) throws JSONException {
        JSONObject json = new JSONObject();
        json.put("msgContent", content);

        json.put("group", group);
        json.put("badgeClass", badgeClass);
        json.put("badgeAddNum", badgeAddNum);
        json.put("priority", priority);
        json.put("tag", tag);
        json.put("channelId", channelId);
        json.put("lockDisplay", lockDisplay);
        json.put("picSize",picSize);
        json.put("badgeSetNum", badgeSetNum);
        json.put("autoCancel", autoCancel);
        json.put("visibility", visibility);
        json.put("when", whenText);
        json.put("localOnly", localOnly);
        json.put("from", source);
        json.put("inBox", inBox);

        return json;
    }

    public String getBigPic() {
        return bigPic;
    }

    public String getColor() {
        return color;
    }

    public String getBigContent() {
        return bigContent;
    }

    public int getDefaultLightSettings() {
        return this.defaultLightSettings;
    }

    public int getDefaultVibrateTimings() {
        return this.defaultVibrateTimings;
    }

    public int getDefaultSound() {
        return this.defaultSound;
    }

    public long[] getVibrateTimings() {
        return this.vibrateTimings;
    }

    public int[] getLightSettings() {
        return this.lightSettings;
    }

    public String getWhen() {
        return whenText;
    }

    public int getLocalOnly() {
        return localOnly;
    }

    public int getBadgeSetNum() {
        return badgeSetNum;
    }

    public int getAutoCancel() {
        return autoCancel;
    }

    public String getTicker() {
        return this.ticker;
    }

    public int getVisibility() {
        return this.visibility;
    }

    public String getData() {
        return this.data;
    }

    public String[] getInboxContent() {
        // Returns a copy, so callers cannot change the stored lines; with no lines it returns a
        // fresh empty array, never null.
        if (inboxContent != null) {
            return inboxContent.clone();
        } else {
            return new String[0];
        }
    }

    public List<ButtonInfo> getButtons() {
        return buttons;
    }

    public String getUniqueKey() {
        return uniqueKey;
    }

    /**
     * The notification channel id is the key built in parseMessage from priority, channel random
     * id and display package, not the channelId read from the message.
     */
    public String getNotifyChannelId() { return getUniqueKey(); }

    public String getMultiTitle() {
        try {
            // If AppResourceUtil.countFormatArgs reports placeholders and fewer arguments were
            // supplied, the title becomes "" rather than partly filled text. Formatting uses
            // Locale.ENGLISH so numbers do not depend on the device locale. The result is cached
            // in localizedTitle, which resolveTitle also writes; a formatting exception logs and
            // returns the last cached value.
            int titleKeySize = AppResourceUtil.countFormatArgs(multiLangTitle);
            if (titleKeySize != 0) {
                if (titleArgs != null && titleArgs.length >= titleKeySize) {
                    localizedTitle = String.format(Locale.ENGLISH, multiLangTitle, (Object[]) titleArgs);
                    return localizedTitle;
                } else {
                    localizedTitle = "";
                    return localizedTitle;
                }
            }
            localizedTitle = multiLangTitle;
            return localizedTitle;
        } catch (Exception e) {
            PushLog.logFault("parse MultiTitle error");
        }

        return localizedTitle;
    }

    public String getMultiContent() {
        try {
            // Same rules as getMultiTitle applied to the body text and bodyArgs, with the result
            // cached in localizedBody.
            int contentKeySize = AppResourceUtil.countFormatArgs(multiLangBody);
            if (contentKeySize != 0) {
                if (bodyArgs != null && bodyArgs.length >= contentKeySize) {
                    localizedBody = String.format(Locale.ENGLISH, multiLangBody, (Object[]) bodyArgs);
                    return localizedBody;
                } else {
                    localizedBody = "";
                    return localizedBody;
                }
            }
            localizedBody = multiLangBody;
            return localizedBody;
        } catch (Exception e) {
            PushLog.logFault("parse MultiContent error");
        }

        return localizedBody;
    }

    public String getBigTitle() {
        return bigTitle;
    }

    public int getPicSize() {
        return picSize;
    }

    public String getDeviceId() {
        return deviceId;
    }

    public String getAnalyticInfo() {
        return analyticInfo;
    }

    public String getReportInfo() {
        return reportInfo;
    }

    public String getHaStorageId() {
        return haStorageId;
    }

    /**
     * Looks up a string resource named titleLocalKey in the given package and formats it with
     * titleArgs under the same argument-count rule as getMultiTitle. An empty key returns the
     * cached localizedTitle without a lookup. An unknown resource name makes getIdentifier return
     * 0, so getString throws and the generic catch logs before returning the cached value; an
     * unknown package logs its own message.
     */
    public String resolveTitle(Context context, String pkg) {
        String errorType = "parse titleLocalKey error";
        try {
            Resources res = context.getPackageManager().getResourcesForApplication(pkg);
            if (res != null && !TextUtils.isEmpty(titleLocalKey)) {
                int resId = res.getIdentifier(titleLocalKey, "string", pkg);
                String titleStr = res.getString(resId);
                int titleKeySize = AppResourceUtil.countFormatArgs(titleStr);
                if (titleKeySize != 0) {
                    if (titleArgs != null && titleArgs.length >= titleKeySize) {
                        localizedTitle = String.format(Locale.ENGLISH, res.getString(resId), (Object[]) titleArgs);
                        return localizedTitle;
                    } else {
                        localizedTitle = "";
                        return localizedTitle;
                    }
                }
                localizedTitle = res.getString(resId);
                return localizedTitle;
            }
            return localizedTitle;
        } catch (PackageManager.NameNotFoundException e) {
            errorType = "the given pkg name not found";
        } catch (Exception e) {
            // 打印"parse titleLocalKey error"
        }
        PushLog.logFault(errorType);
        return localizedTitle;
    }

    public void setNotifyId(int notifyId) {
        this.notifyId = notifyId;
    }

    public void setGroup(String group) {
        this.group = group;
    }

    public void setButtons(List<ButtonInfo> buttons) {
        this.buttons = buttons;
    }

    public void setExtraJson(JSONObject extra) {
        extraJson = extra;
    }

    public void setVisible(boolean visible) {
        this.visible = visible;
    }

    /**
     * Call order matters: msgId must parse, the outer options run before the unique key is built
     * because it uses priority, and dispPkgName is replaced by hmsPkg before that key is built. A
     * missing or non-JSON body or a missing msgContent gives false. Fields set before a failure
     * keep their values.
     */
    public boolean parseMessage() {
        try {
            if (TextUtils.isEmpty(selfShowInfo)) {
                return false;
            } else {
                JSONObject message = new JSONObject(selfShowInfo);
                JSONObject content = message.getJSONObject("msgContent");
                if (!parseMsgId(content)) {
                    return false;
                }
                parseCommonOptions(message);

                setDispPkgName(content.optString("dispPkgName"));

                if (StringUtil.isValid(hmsPkg) && StringUtil.isValid(dispPkgName)) {
                    dispPkgName = hmsPkg;
                }
                parseMediaVerify(message);

                if (content.has("extras")) {
                    // Kept as array text; buildMsgObj parses it back. A non-array value throws,
                    // and this method then returns false.
                    extras = content.getJSONArray("extras").toString();
                }

                // -1 when the body has no notifyId.
                setNotifyId(content.optInt("notifyId", -1));
                PushLog.logDebug("notify id: " + this.notifyId);

                setData(content.optString("data"));
                parseAnalyticInfo(content);
                parseReportInfo(content);
                analyticHeaderInfo = content.optString("analyticHeaderInfo");
                setUniqueKey(NotificationChannelHelper.buildUniqueKey(priority, channelRandomId, dispPkgName));
                return parsePsContent(content);
            }
        } catch (Exception e) {
            PushLog.logErrorWithCause("parse message occur exception: ", e);
            return false;
        }
    }

    public String getIconUrl() {
        if (campaignInfo == null) {
            return null;
        } else {
            return campaignInfo.optString("iconUrl");
        }
    }

    /**
     * Returns the campaign's "iconUrl", not notifyIcon; null without campaign info, "" when the
     * key is missing.
     */
    public String getAppIconUrl() { return getIconUrl(); }

    /**
     * Reads the campaign's own picture size, independent of picSize from the message body, with
     * the same 1024 fallback.
     */
    public int getCampaignPicSize() {
        return campaignInfo != null ? campaignInfo.optInt("picSize", 1024) : 1024;
    }

    public int getImageType() { return getCampaignPicSize(); }

    public boolean isPriorityMax() {
        return this.priority == 3;
    }

    /**
     * Same test as isPriorityMax.
     */
    public boolean isBusinessNotify() { return isPriorityMax(); }

    public int getReportDisplayStyle() {
        return this.reportDisplayStyle;
    }

    public int getFeatureVersion() {
        return featureVersion;
    }

    /**
     * May return null or ""; the log line is the only reaction to a missing key.
     */
    public String getNotifyIconKey() {
        if (TextUtils.isEmpty(notifyIconKey)) {
            PushLog.logInfo("notifyIconKey is null ");
        }

        return notifyIconKey;
    }

    public String getBigPicKey() {
        if (TextUtils.isEmpty(bigPicKey)) {
            PushLog.logInfo("bigPicKey is null ");
        }
        return bigPicKey;
    }

    public String getMediaVerifyPublicKey() {
        return mediaVerifyPublicKey;
    }

    public String getBelongId() {
        return belongId;
    }

    /**
     * Null when there is no campaign info or no advanceStyle object, but "" when advanceStyle
     * exists without a tpImg key, so callers must check both.
     */
    public String getTpImg() {
        if (campaignInfo == null) {
            return null;
        }
        JSONObject advanceStyle = campaignInfo.optJSONObject("advanceStyle");
        if (advanceStyle != null) {
            return advanceStyle.optString("tpImg");
        } else {
            return null;
        }
    }

    public String getTpImageUrl() { return getTpImg(); }

    public boolean isFromCache() {
        return fromCache;
    }

    public JSONObject getExtraJson() {
        return extraJson;
    }

    public String getExtraPayload() {
        return extraPayload;
    }

    public int getHmCustomFeature() {
        if (campaignInfo == null) {
            return 0;
        } else {
            return campaignInfo.optInt("hmCustomFeature");
        }
    }

    public String getBiUrl() {
        return biUrl;
    }

    public String getSelfShowMsgId() {
        return selfShowMsgId;
    }

    /**
     * Returns the envelope message id, not the msgId parsed from the body.
     */
    public String getMcMsgId() { return getSelfShowMsgId(); }

    public String getTaskId() {
        return taskId;
    }

    public String getAppId() {
        return appId;
    }

    public int getAwarenessType() {
        return awarenessType;
    }

    public String getChannelRandomId() {
        return channelRandomId;
    }

    public boolean isThirdFlag() {
        return thirdFlag;
    }

    public String getSource() {
        return source;
    }

    public String getProfileId() {
        return profileId;
    }

    public int getBusinessType() {
        return businessType;
    }

    /**
     * True only for an inbox-type message (businessType 1 or inBox 1) whose display package equals
     * its click package and when AppUtils.isSupportedVersion agrees. With businessType 0 and inBox
     * 0 it is false whatever the packages are.
     */
    public boolean canOpenDirectly() {
        boolean inboxItem = businessType == 1 || inBox == 1;
        return inboxItem && TextUtils.equals(dispPkgName, appPackageName) && AppUtils.isSupportedVersion();
    }

    public boolean isVisible() {
        return visible;
    }

    public JSONObject getCampaignInfo() {
        return campaignInfo;
    }

    public String getSubject() {
        // Never null: a missing subject reads as "".
        return subject == null ? "" : subject;
    }

    public boolean hasCampaignId() {
        if (campaignInfo == null) {
            return false;
        }
        return !TextUtils.isEmpty(campaignInfo.optString("campaignId"));
    }

    public String getCampaignId() {
        if (campaignInfo == null) {
            return null;
        } else {
            return campaignInfo.optString("campaignId");
        }
    }

    /**
     * The null check gives the same result as getControl's 0 fallback; ControlFlagUtil.isBitSet
     * decides bit 3.
     */
    public boolean hasControlBit3() {
        if (campaignInfo == null) {
            return false;
        }
        return ControlFlagUtil.isBitSet(getControl(), 3);
    }

    public boolean hasRightImage() { return hasControlBit3(); }

    public boolean hasControlBit6() {
        if (campaignInfo == null) {
            return false;
        }
        return ControlFlagUtil.isBitSet(getControl(), 6);
    }

    public boolean isCustomFeatureSet() {
        return ControlFlagUtil.isBitSet(getHmCustomFeature(), 0);
    }

    /**
     * ControlFlagUtil.getBits extracts a value from the low bits of the control field, 0 without
     * campaign info.
     */
    public int getControlLevel() {
        return ControlFlagUtil.getBits(getControl(), 0, 2);
    }

    public String getTitleColor() {
        if (campaignInfo == null) {
            return null;
        } else {
            return campaignInfo.optString("titleColor");
        }
    }

    public String getBodyColor() {
        if (campaignInfo == null) {
            return null;
        } else {
            return campaignInfo.optString("bodyColor");
        }
    }

    /**
     * Returns the campaign's "bodyColor"; null without campaign info.
     */
    public String getContentColor() { return getBodyColor(); }

    public String getTimeColor() {
        if (campaignInfo == null) {
            return null;
        } else {
            return campaignInfo.optString("timeColor");
        }
    }

    public String getBgImage() {
        if (campaignInfo == null) {
            return null;
        }

        JSONObject advanceStyle = campaignInfo.optJSONObject("advanceStyle");
        if (advanceStyle != null) {
            return advanceStyle.optString("bgImage");
        } else {
            return null;
        }
    }

    public String getBgImageUrl() { return getBgImage(); }

    public String getHmImg() {
        if (campaignInfo == null) {
            return null;
        }

        JSONObject advanceStyle = campaignInfo.optJSONObject("advanceStyle");
        if (advanceStyle != null) {
            return advanceStyle.optString("hmImg");
        } else {
            return null;
        }
    }

    public String getCustomImageUrl() { return getHmImg(); }

    /**
     * The flag is added to campaignInfo and travels with it through serialization. With no
     * campaign info, the null dereference lands in the catch and only a notice is logged.
     */
    public void setBgImageFlag() {
        try {
            campaignInfo.putOpt("bgImageFlag", Integer.valueOf(1));
        } catch (Exception e) {
            PushLog.logNotice("set background image failed");
        }
    }

    /**
     * Same lookup and formatting rules as resolveTitle, using bodyLocalKey and bodyArgs and
     * caching into localizedBody.
     */
    public String resolveBody(Context context, String pkgName) {
        String errorType = "parse bodyLocalKey error";
        Resources res;
        try {
            res = context.getPackageManager().getResourcesForApplication(pkgName);
            if (res != null && !TextUtils.isEmpty(bodyLocalKey)) {
                int resId = res.getIdentifier(bodyLocalKey, "string", pkgName);
                String bodyStr = res.getString(resId);
                int bodyKeySize = AppResourceUtil.countFormatArgs(bodyStr);
                if (bodyKeySize != 0) {
                    if (bodyArgs != null && bodyArgs.length >= bodyKeySize) {
                        localizedBody = String.format(Locale.ENGLISH, res.getString(resId), (Object[]) bodyArgs);
                        return localizedBody;
                    } else {
                        localizedBody = "";
                        return localizedBody;
                    }
                }
                localizedBody = res.getString(resId);
                return localizedBody;
            }
            return localizedBody;
        } catch (PackageManager.NameNotFoundException e) {
            errorType = "the given pkg name not found";
        } catch (Exception e) {
            // 打印"parse bodyLocalKey error"
        }
        PushLog.logFault(errorType);
        return localizedBody;
    }

    /**
     * Changing priority after parseMessage does not rebuild uniqueKey, so getNotifyChannelId keeps
     * the key built from the old value.
     */
    public void setPriority(int priority) {
        this.priority = priority;
    }

    /**
     * Like setPriority, this does not rebuild uniqueKey; canOpenDirectly sees the new name at
     * once.
     */
    public void setDispPkgName(String dispPkgName) {
        this.dispPkgName = dispPkgName;
    }

    public void setFromCache(boolean fromCache) {
        this.fromCache = fromCache;
    }

    /**
     * The param and language objects are built first because the content object embeds them. A
     * JSONException, including one from malformed extras text, is logged and an empty array is
     * returned, so callers must check the length.
     */
    public byte[] toBytes() {
        try {
            JSONObject uri = getJsonUri();
            JSONObject langJson = buildMultiLangJson();
            JSONObject content = getContentJson(uri, langJson);
            JSONObject styleDetail = getStyleDetail();

            JSONObject msgObj = buildMsgObj(content, styleDetail);
            JSONObject json = buildJsonObj(msgObj);
            return json.toString().getBytes(StandardCharsets.UTF_8);
        } catch (JSONException e) {
            PushLog.logErrorWithCause("getMsgData failed JSONException:", e);
        }

        return new byte[0];
    }

    public String getMsgId() {
        return this.msgId;
    }

    public void setReportDisplayStyle(int reportDisplayStyle) {
        this.reportDisplayStyle = reportDisplayStyle;
    }

    public void setNotifyIcon(String notifyIcon) {
        this.notifyIcon = notifyIcon;
    }

    /**
     * Returns [title, body]; both stay null unless both localization keys are non-empty.
     * Message-carried strings are used only when both keys were found in multi_lang_key. Otherwise
     * the package's resources are used, and an empty package name returns the nulls. For example,
     * a title key found in multi_lang_key with a body key that was not falls back to resources for
     * both.
     */
    public String[] resolveLocalizedPair(Context context, String pkg) {
        String[] localized = new String[2];
        if (!TextUtils.isEmpty(titleLocalKey) && !TextUtils.isEmpty(bodyLocalKey)) {
            if (!TextUtils.isEmpty(multiLangTitleKey) && !TextUtils.isEmpty(multiLangBodyKey)) {
                localized[0] = getMultiTitle();
                localized[1] = getMultiContent();
            } else {
                if (TextUtils.isEmpty(pkg)) {
                    PushLog.logInfo("Url and Rich Media msg not support Multi-language");
                    return localized;
                }
                localized[0] = resolveTitle(context, pkg);
                localized[1] = resolveBody(context, pkg);
            }
        }
        return localized;
    }

    public String getGroup() {
        return group;
    }

    /** The message's group for Notification.Builder.setGroup, null when it has none. */
    public String getGroupKey() {
        // Empty and null both map to null, so the caller passes no group rather than "".
        return TextUtils.isEmpty(group) ? null : group;
    }

    /** No message key asks for automatic grouping, a fixed notify id, a custom when or rich media: the plain forms. */
    public boolean isAutoGroup() {
        return false;
    }

    public int getNotifyIdType() {
        return 0;
    }

    public int getWhenType() {
        return 0;
    }

    public boolean isRichMedia() {
        return false;
    }

    public void setUniqueKey(String uniqueKey) {
        this.uniqueKey = uniqueKey;
    }

    public String getIntentUri() {
        return this.intentUri;
    }

    public void setCmd(String cmd) {
        this.cmd = cmd;
    }

    public int getNotifyId() {
        return this.notifyId;
    }

    public void setAcn(String acn) {
        this.acn = acn;
    }

    public String getDispPkgName() {
        return this.dispPkgName;
    }

    public String getPkgName() { return getDispPkgName(); }

    public String getPackageName() { return getDispPkgName(); }

    public void setUrl(String url) {
        this.url = url;
    }

    public String getExtras() {
        return this.extras;
    }

    public void setIntentUri(String intentUri) {
        this.intentUri = intentUri;
    }

    public String getCmd() {
        return this.cmd;
    }

    public void setData(String data) {
        this.data = data;
    }

    public String getContent() {
        return this.content;
    }

    public void setAppPackageName(String appPackageName) {
        this.appPackageName = appPackageName;
    }

    public String getNotifyIcon() {
        return this.notifyIcon;
    }

    /**
     * Both image getters return notifyIcon as read from psContent.
     */
    public String getImageUrl() { return getNotifyIcon(); }

    public String getBigIconUrl() { return getNotifyIcon(); }

    public void setReportInfo(String reportInfo) {
        this.reportInfo = reportInfo;
    }

    public String getNotifyTitle() {
        return this.notifyTitle;
    }

    public void setAnalyticInfo(String analyticInfo) {
        this.analyticInfo = analyticInfo;
    }

    public String getNotifySummary() {
        return this.notifySummary;
    }

    /**
     * The sub-text is the notify summary from psContent.
     */
    public String getSubText() { return getNotifySummary(); }

    public void setSelfShowMsgId(String selfShowMsgId) {
        this.selfShowMsgId = selfShowMsgId;
    }

    public String getAppPackageName() {
        return this.appPackageName;
    }

    public void setExtraPayload(String extraPayload) {
        this.extraPayload = extraPayload;
    }

    /**
     * The check result is stored in extraPayload, the field getExtraPayload returns.
     */
    public void setFormCheckResult(String reason) { setExtraPayload(reason); }

    public String getAcn() {
        return this.acn;
    }

    /**
     * The action is the "acn" value read for "app" and "cosa" commands; null for other commands.
     */
    public String getAction() { return getAcn(); }

    public String getUrl() {
        return this.url;
    }

    public int getStyle() {
        return this.style;
    }

    // No message key for a system-drawn style is known, so no message asks for one and its buttons stay.
    public boolean isStyleEnabled() { return false; }

    public String getStyleName() { return ""; }

    public int getBadgeAddNum() {
        return this.badgeAddNum;
    }

    public String getBadgeClass() {
        return this.badgeClass;
    }

    public int getPriority() {
        return this.priority;
    }

    public int getChannelType() {
        return this.channelType;
    }

    public int getLockDisplay() {
        return this.lockDisplay;
    }

    public String getTag() {
        return this.tag;
    }

    public String getIcon() {
        return this.icon;
    }

    public String getSound() {
        return this.sound;
    }

    public String getChannelId() {
        return this.channelId;
    }

    private void writeObject(ObjectOutputStream out) throws IOException {
        // The two JSON fields follow the default fields in this order, campaign first; readObject
        // must read them in the same order. A null field is written as a null object.
        out.defaultWriteObject();
        out.writeObject(campaignInfo == null ? null : campaignInfo.toString());
        out.writeObject(extraJson == null ? null : extraJson.toString());
    }

    private void readObject(ObjectInputStream in) throws IOException, ClassNotFoundException {
        in.defaultReadObject();
        String campaign = (String) in.readObject();
        String extra = (String) in.readObject();
        // Text that no longer parses as JSON fails the whole read with InvalidObjectException
        // rather than leaving a partly restored object.
        try {
            campaignInfo = campaign == null ? null : new JSONObject(campaign);
            extraJson = extra == null ? null : new JSONObject(extra);
        } catch (JSONException e) {
            throw new InvalidObjectException(e.getMessage());
        }
    }
}
