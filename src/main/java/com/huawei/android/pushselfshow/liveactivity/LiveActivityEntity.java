/*
 * Holds the state of one live activity notification. The constructor copies identity and routing
 * extras from an Intent, and parseMessage then fills in the rest from a JSON message. parseMessage
 * reads the top-level fields and passes notificationData to parseLayout, which runs parseCommon
 * and then one layout parser chosen by the template type. It then reads the capsule and external
 * data. Every parser writes into the shared fields, and on failure into errorMessage, which
 * callers read after a false return or after handling an event. The getters expose the parsed
 * values to the code that shows or reports the notification.
 */
package com.huawei.android.pushselfshow.liveactivity;

import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.Icon;
import android.text.TextUtils;

import com.huawei.android.pushagent.utils.common.PushLog;
import com.huawei.android.pushselfshow.notify.AppIconLoader;
import com.huawei.android.pushselfshow.notify.NotificationHelper;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class LiveActivityEntity {
    private int actionType;
    private String biUrl;
    /**
     * Stays null unless a capsule of type 1 or 2 carries a "content" key.
     */
    private String capsuleContent = null;
    private Icon capsuleIcon;
    private int capsuleBgColor;
    private String capsuleTitle = null;
    private boolean capsuleRemind;
    /**
     * Set true only when parseCapsule reaches its end or sees status -1. It stays false when there
     * is no capsule data or the capsule failed.
     */
    private boolean capsuleReady = false;
    private int capsuleType;
    private int capsuleStatus;
    private JSONObject capsuleProgress;
    private JSONObject capsuleTimer;
    private String channelId = "";
    private int color;
    private int bgColor;
    private JSONObject clickAction;
    private String clientMsgId = "";
    private String competitionDesc;
    private String competitionTime;
    private String content;
    private CharSequence contentText;
    private String contentTitle;
    private Icon indicatorIcon;
    private boolean displayHorizontalLine;
    private String errorMessage = "";
    private String event;
    /**
     * The constructor may replace this default with an intent extra. parseMessage replaces it
     * again with the external data type, defaulting to 0, when externalData is present.
     */
    private int externalType = -1;
    private JSONObject externalData;
    private String extendText;
    private Icon extendIcon;
    private int extendType = -1;
    /**
     * Starts true, and only parseExtend turns it off. It therefore stays true when the message has
     * no extend object.
     */
    private boolean extendEnabled = true;
    private JSONObject extendClickAction;
    private String firstBlockFirstLine;
    private String firstBlockSecondLine;
    private String firstLine;
    private String guestName;
    private String guestScore;
    private String guestIcon;
    private String hostIcon;
    private String hostName;
    private String hostScore;
    /**
     * Marks an explicit capsule bgColor, so that a value of 0 can be told apart from an absent
     * key.
     */
    private boolean hasCapsuleBgColor = false;
    private boolean iconOverlay;
    private long keepTime;
    private String lastBlockFirstLine;
    private String lastBlockSecondLine;
    private Icon largeIcon;
    private int liveVersion;
    private boolean mute;
    private int notifyId;
    private int operation;
    private int progressType;
    private int progressValue;
    private JSONObject progressJson;
    private String pkgName;
    private String secondLine;
    private String spaceIcon;
    private int underlineColor;
    /**
     * Marks an explicit underline color, so that 0 can be told apart from an absent key.
     */
    private boolean hasUnderlineColor = false;
    /**
     * Null when the richProgress object had no nodeIcons array. Otherwise it holds only the icons
     * that loaded, between 2 and 5 of them.
     */
    private ArrayList<Icon> nodeIcons;
    private String msgId = "";
    /**
     * The constructor overwrites this default, and those of channelId and msgId, with
     * getStringExtra results, which are null when the extra is absent.
     */
    private String storageId = "-1";
    private int templateType;
    private String title;
    private int indicatorType;
    private JSONObject timer;
    private String descPic;
    private int source;

    /**
     * The identity extras are copied for every intent. The remaining ones are read only when no
     * channel id is present. parseMessage later overwrites clientMsgId, operation, liveVersion and
     * templateType, and may overwrite extendType and externalType, from the JSON message.
     */
    public LiveActivityEntity(Intent intent) {
        this.pkgName = intent.getStringExtra("pkgName");
        this.notifyId = intent.getIntExtra("notifyId", 0);
        this.channelId = intent.getStringExtra("nc_channel_id");
        this.msgId = intent.getStringExtra("selfshow_msgid");
        this.storageId = intent.getStringExtra("haStorageId");
        this.biUrl = intent.getStringExtra("biUrl");
        // An empty or missing channel id selects the path that carries the live-activity extras
        // used by event handling and reporting.
        if (TextUtils.isEmpty(this.channelId)) {
            this.clientMsgId = intent.getStringExtra("clientMsgId");
            this.operation = intent.getIntExtra("operation", -1);
            this.liveVersion = intent.getIntExtra("liveVersion", -1);
            this.source = intent.getIntExtra("source", 0);
            this.actionType = intent.getIntExtra("actionType", -1);
            this.templateType = intent.getIntExtra("templateType", -1);
            this.extendType = intent.getIntExtra("extendType", -1);
            this.capsuleType = intent.getIntExtra("capsuleType", 0);
            this.externalType = intent.getIntExtra("externalType", -1);
        }
    }

    /**
     * Returns true only when parseCommon accepts the common fields and the layout parser for the
     * template type succeeds. Each parser leaves its own errorMessage when it fails.
     */
    private boolean parseLayout(Context context, JSONObject noticeData) {
        try {
            if (!parseCommon(noticeData)) {
                return false;
            }
            if (this.templateType == 1) {
                return parseTimerLayout(context, noticeData);
            }
            if (this.templateType == 2) {
                return parseIconLayout(context, noticeData);
            }
            // Only types 3, 4, 5 and 7 get this far, so extend data is never read for types 1 and
            // 2. A missing "extend" object is passed on as null.
            parseExtend(context, noticeData.optJSONObject("extend"));
            if (this.templateType == 3) {
                // getJSONObject throws when "richProgress" is missing, and the catch below turns
                // that into "notification data is illegal".
                return parseProgressLayout(context, noticeData.getJSONObject("richProgress"));
            }
            if (this.templateType == 4) {
                return parseSingleTextLayout(noticeData);
            }
            if (this.templateType == 5) {
                return parseDoubleTextLayout(noticeData);
            }
            if (this.templateType == 7) {
                return parseGameLayout(noticeData);
            }
        } catch (JSONException e) {
            this.errorMessage = "notification data is illegal";
        }
        // Reached only through the catch. parseCommon admits only types 1 to 5 and 7, and each of
        // those returns above.
        return false;
    }

    /**
     * Must run after parseMessage has set title and content, because the emptiness check calls
     * length() on them. Before that they are null.
     */
    private boolean parseCommon(JSONObject noticeData) {
        try {
            this.templateType = noticeData.getInt("type");
            // Rejects anything outside 1 to 7, and also 6. For example, type 6 gives "layout 6"
            // and type 0 gives "layout 0".
            if (this.templateType < 1 || this.templateType > 7 || this.templateType == 6) {
                this.errorMessage = "layout " + this.templateType;
                return false;
            }
            this.contentTitle = noticeData.optString("contentTitle");
            this.contentText = NotificationHelper.buildColoredText(noticeData.optJSONArray("contentText"));
            // At least one of the four texts must be non-empty. title, content and contentTitle
            // come from optString, so a missing key yields "" rather than null.
            if (this.title.length() == 0 && this.contentTitle.length() == 0 && this.content.length() == 0 && this.contentText.length() == 0) {
                this.errorMessage = "text is empty";
                return false;
            }
            // -1 when the key is absent, which getKeepTime then returns.
            this.keepTime = noticeData.optLong("keepTime", -1L);
            // clickAction is mandatory. A missing or non-object value throws and gives "common
            // info is illegal".
            this.clickAction = noticeData.getJSONObject("clickAction");
            return true;
        } catch (JSONException e) {
            this.errorMessage = "common info is illegal";
            return false;
        }
    }

    /**
     * Never fails. Every value here is optional, and largeIcon stays null when the overlay is off
     * or the icon cannot be loaded.
     */
    private boolean parseTimerLayout(Context context, JSONObject noticeData) {
        this.iconOverlay = noticeData.optBoolean("iconOverlay", true);
        if (this.iconOverlay) {
            this.largeIcon = AppIconLoader.getLocalIcon(context, noticeData.optString("largeIcon"), this.pkgName);
        }
        this.progressJson = noticeData.optJSONObject("progress");
        this.timer = noticeData.optJSONObject("timer");
        return true;
    }

    /**
     * Both lines of the single text block are mandatory. The underline color and descPic are
     * optional.
     */
    private boolean parseSingleTextLayout(JSONObject noticeData) {
        try {
            JSONObject textBlock = noticeData.getJSONObject("singleTextBlock");
            this.firstLine = textBlock.getString("firstLine");
            this.secondLine = textBlock.getString("secondLine");
            if (textBlock.has("underlineColor")) {
                this.underlineColor = textBlock.getInt("underlineColor");
                this.hasUnderlineColor = true;
            }
            this.descPic = noticeData.optString("descPic");
            return true;
        } catch (JSONException e) {
            this.errorMessage = "layout 4 info is illegal";
            return false;
        }
    }

    /**
     * Unlike the timer layout, this layout requires the large icon whatever iconOverlay says. The
     * progress object is read only after the icon has loaded.
     */
    private boolean parseIconLayout(Context context, JSONObject noticeData) {
        this.iconOverlay = noticeData.optBoolean("iconOverlay", true);
        this.largeIcon = AppIconLoader.getLocalIcon(context, noticeData.optString("largeIcon"), this.pkgName);
        if (this.largeIcon != null) {
            this.progressJson = noticeData.optJSONObject("progress");
            return true;
        }
        this.errorMessage = "large icon is null";
        return false;
    }

    /**
     * Both text blocks and all four of their lines are mandatory. The horizontal line defaults to
     * shown.
     */
    private boolean parseDoubleTextLayout(JSONObject noticeData) {
        try {
            JSONObject textBlock = noticeData.getJSONObject("firstTextBlock");
            this.firstBlockFirstLine = textBlock.getString("firstLine");
            this.firstBlockSecondLine = textBlock.getString("secondLine");
            textBlock = noticeData.getJSONObject("lastTextBlock");
            this.lastBlockFirstLine = textBlock.getString("firstLine");
            this.lastBlockSecondLine = textBlock.getString("secondLine");
            this.displayHorizontalLine = noticeData.optBoolean("displayHorizontalLine", true);
            this.spaceIcon = noticeData.optString("spaceIcon");
            return true;
        } catch (JSONException e) {
            this.errorMessage = "layout 5 info is illegal";
            return false;
        }
    }

    /**
     * The object passed in is the "richProgress" block, not the whole notification data, so
     * "progress" and "type" here are keys of that block.
     */
    private boolean parseProgressLayout(Context context, JSONObject noticeData) {
        try {
            this.progressValue = noticeData.getInt("progress");
            // The bounds are inclusive. For example, 100 passes, while 101 fails with "progress
            // 101".
            if (this.progressValue < 0 || this.progressValue > 100) {
                this.errorMessage = "progress " + this.progressValue;
                return false;
            }
            JSONArray icons = noticeData.optJSONArray("nodeIcons");
            if (icons != null) {
                int iconNum = icons.length();
                this.nodeIcons = new ArrayList<>(iconNum);
                // Names that resolve to no icon are dropped rather than counted.
                for (int i = 0; i < iconNum; i++) {
                    Icon icon = AppIconLoader.getLocalIcon(context, icons.optString(i), this.pkgName);
                    if (icon != null) {
                        this.nodeIcons.add(icon);
                    }
                }
                // The count is checked after dropping. For example, four names with one unloadable
                // icon leave 3, which passes, while three names with two unloadable icons leave 1,
                // which fails with "node icon 1".
                if (this.nodeIcons.size() < 2 || this.nodeIcons.size() > 5) {
                    this.errorMessage = "node icon " + this.nodeIcons.size();
                    return false;
                }
            }
            this.indicatorIcon = AppIconLoader.getLocalIcon(context, noticeData.optString("indicatorIcon"), this.pkgName);
            // Colors default to Color.BLUE for the bar and Color.GRAY for the background when the
            // keys are absent.
            this.color = noticeData.optInt("color", Color.BLUE);
            this.bgColor = noticeData.optInt("bgColor", Color.GRAY);
            this.indicatorType = noticeData.optInt("indicatorType");
            // This is the richProgress "type", which is separate from the template type read in
            // parseCommon.
            this.progressType = noticeData.optInt("type");
            return true;
        } catch (JSONException e) {
            this.errorMessage = "layout 3 info is illegal";
            return false;
        }
    }

    /**
     * The host, guest and competition objects are all mandatory, as are their name, score, desc
     * and time strings. Only the two icons are optional.
     */
    private boolean parseGameLayout(JSONObject noticeData) {
        try {
            JSONObject game = noticeData.getJSONObject("game");
            JSONObject gameBean = game.getJSONObject("host");
            this.hostName = gameBean.getString("name");
            this.hostScore = gameBean.getString("score");
            this.hostIcon = gameBean.optString("icon");
            gameBean = game.getJSONObject("guest");
            this.guestName = gameBean.getString("name");
            this.guestScore = gameBean.getString("score");
            this.guestIcon = gameBean.optString("icon");
            gameBean = game.getJSONObject("competition");
            this.competitionDesc = gameBean.getString("desc");
            this.competitionTime = gameBean.getString("time");
            this.displayHorizontalLine = noticeData.optBoolean("displayHorizontalLine", true);
            return true;
        } catch (JSONException e) {
            this.errorMessage = "layout 7 info is illegal";
            return false;
        }
    }

    /**
     * Never fails the layout. An unusable extend block only sets extendEnabled to false.
     */
    private void parseExtend(Context context, JSONObject extendObj) {
        // With no extend object, extendType keeps its constructor value: -1, or the intent extra.
        if (extendObj == null) {
            return;
        }
        this.extendType = extendObj.optInt("type", -1);
        // Type 0 turns the extend area off explicitly, and no click action is read.
        if (this.extendType == 0) {
            this.extendEnabled = false;
            return;
        }
        this.extendClickAction = extendObj.optJSONObject("clickAction");
        // Types 1 and 2 need non-empty text.
        if (this.extendType == 1 || this.extendType == 2) {
            this.extendText = extendObj.optString("text");
            if (TextUtils.isEmpty(this.extendText)) {
                this.extendEnabled = false;
            }
        } else if ((this.extendType == 3 || this.extendType == 4)
                && (this.extendIcon = AppIconLoader.getLocalIcon(context, extendObj.optString("pic"), this.pkgName)) == null) {
            // This is reached for types 3 and 4 when the "pic" icon, which the condition stores in
            // extendIcon, fails to load. Any type other than 0 to 4 leaves the area enabled with
            // no text or icon.
            this.extendEnabled = false;
        }
    }

    /**
     * Failures here only set errorMessage and leave capsuleReady false. parseMessage still returns
     * true, so callers have to check isCapsuleReady.
     */
    private void parseCapsule(Context context, JSONObject capsuleObj) {
        try {
            if (capsuleObj == null) {
                PushLog.logInfo("no capsule data");
                return;
            }
            this.capsuleStatus = capsuleObj.getInt("status");
            // Status -1 counts as ready at once, and no other capsule field is read.
            if (this.capsuleStatus == -1) {
                this.capsuleReady = true;
                return;
            }
            // Any status other than -1 and 1 is recorded, for example "capsule status 0", and the
            // capsule is not marked ready.
            if (this.capsuleStatus != 1) {
                this.errorMessage = "capsule status " + this.capsuleStatus;
                return;
            }
            this.capsuleType = capsuleObj.optInt("type", 0);
            // The icon is optional, but if the key is present it must load.
            if (capsuleObj.has("icon")) {
                this.capsuleIcon = AppIconLoader.getLocalIcon(context, capsuleObj.optString("icon"), this.pkgName);
                if (this.capsuleIcon == null) {
                    this.errorMessage = "capsule icon is null";
                    return;
                }
            }
            // getInt throws on a non-integer bgColor, which ends in "capsule data is illegal".
            if (capsuleObj.has("bgColor")) {
                this.capsuleBgColor = capsuleObj.getInt("bgColor");
                this.hasCapsuleBgColor = true;
            }
            this.capsuleRemind = capsuleObj.optBoolean("remind", false);
            // Type 1 allows an optional title, which must be non-empty if the key is present, and
            // optional content. Type 2 reads a timer and content, and type 3 reads a progress
            // object. Other types become ready with only the common fields.
            if (this.capsuleType == 1) {
                if (capsuleObj.has("title")) {
                    this.capsuleTitle = capsuleObj.optString("title");
                    if (TextUtils.isEmpty(this.capsuleTitle)) {
                        this.errorMessage = "capsule title is empty";
                        return;
                    }
                }
                if (capsuleObj.has("content")) {
                    this.capsuleContent = capsuleObj.optString("content");
                }
            } else if (this.capsuleType == 2) {
                this.capsuleTimer = capsuleObj.optJSONObject("capsuleTimer");
                if (capsuleObj.has("content")) {
                    this.capsuleContent = capsuleObj.optString("content");
                }
            } else if (this.capsuleType == 3) {
                this.capsuleProgress = capsuleObj.optJSONObject("progress");
            }
            this.capsuleReady = true;
        } catch (JSONException e) {
            this.errorMessage = "capsule data is illegal";
        }
    }

    public boolean getIconOverlay() {
        return this.iconOverlay;
    }

    public boolean isIconOverlay() { return getIconOverlay(); }

    public JSONObject getProgressJson() {
        return this.progressJson;
    }

    /**
     * Returns the "progress" object of the timer and icon layouts, not the richProgress bar. That
     * bar's value comes from getProgressValue.
     */
    public JSONObject getProgressBar() { return getProgressJson(); }

    public JSONObject getTimer() {
        return this.timer;
    }

    public int getProgressValue() {
        return this.progressValue;
    }

    public int getProgress() { return getProgressValue(); }

    public ArrayList<Icon> getNodeIcons() {
        return this.nodeIcons;
    }

    public Icon getIndicatorIcon() {
        return this.indicatorIcon;
    }

    public int getColor() {
        return this.color;
    }

    public int getBgColor() {
        return this.bgColor;
    }

    public int getIndicatorType() {
        return this.indicatorType;
    }

    public int getProgressType() {
        return this.progressType;
    }

    public String getFirstLine() {
        return this.firstLine;
    }

    public String getSecondLine() {
        return this.secondLine;
    }

    public int getUnderlineColor() {
        return this.underlineColor;
    }

    public boolean hasUnderlineColor() {
        return this.hasUnderlineColor;
    }

    public String getDescPic() {
        return this.descPic;
    }

    public String getFirstBlockFirstLine() {
        return this.firstBlockFirstLine;
    }

    public String getFirstBlockSecondLine() {
        return this.firstBlockSecondLine;
    }

    public String getLastBlockFirstLine() {
        return this.lastBlockFirstLine;
    }

    public String getLastBlockSecondLine() {
        return this.lastBlockSecondLine;
    }

    public boolean isDisplayHorizontalLine() {
        return this.displayHorizontalLine;
    }

    /**
     * The same flag serves the double-text and game layouts. It defaults to true in both.
     */
    public boolean isSplitLineEnable() { return isDisplayHorizontalLine(); }

    public String getSpaceIcon() {
        return this.spaceIcon;
    }

    public String getHostIcon() {
        return this.hostIcon;
    }

    public String getHostName() {
        return this.hostName;
    }

    public String getHostScore() {
        return this.hostScore;
    }

    public String getGuestIcon() {
        return this.guestIcon;
    }

    public String getGuestName() {
        return this.guestName;
    }

    public String getPkgName() {
        return this.pkgName;
    }

    public void setActionType(int actionType) {
        this.actionType = actionType;
    }

    public void setErrorMessage(String errorMessage) {
        this.errorMessage = errorMessage;
    }

    public void setErrorInfo(String errorInfo) { setErrorMessage(errorInfo); }

    /**
     * Returns false with errorMessage set on any failure. The broad catch turns a missing
     * activityId, operation, activityData or notificationData, and any other exception, into "msg
     * is illegal".
     */
    public boolean parseMessage(Context context, String messageJson) {
        try {
            // Catches both null and "" before the JSONObject constructor is called.
            if (TextUtils.isEmpty(messageJson)) {
                this.errorMessage = "msg is null";
                return false;
            }
            JSONObject liveJson = new JSONObject(messageJson);
            // Mute defaults to true when the key is absent.
            this.mute = liveJson.optBoolean("mute", true);
            // The activity id replaces the notifyId taken from the intent.
            this.notifyId = liveJson.getInt("activityId");
            this.operation = liveJson.getInt("operation");
            PushLog.logDebug("operation " + operation);
            this.liveVersion = liveJson.optInt("version", -1);
            this.event = liveJson.optString("event");
            this.title = liveJson.optString("title");
            this.content = liveJson.optString("content");
            this.clientMsgId = liveJson.optString("msgId");
            JSONObject activityData = liveJson.getJSONObject("activityData");
            // title and content must already be set at this point, because parseCommon inside
            // parseLayout checks them. When parseLayout fails, the more specific errorMessage it
            // set is kept.
            if (!parseLayout(context, activityData.getJSONObject("notificationData"))) {
                return false;
            }
            // The capsule is parsed only after the layout succeeds, and its outcome does not
            // affect the return value.
            parseCapsule(context, activityData.optJSONObject("capsuleData"));
            this.externalData = activityData.optJSONObject("externalData");
            if (this.externalData != null) {
                // externalType becomes 0 when externalData has no "type". Without externalData it
                // keeps its constructor value.
                this.externalType = this.externalData.optInt("type", 0);
            }
            return true;
        } catch (Exception e) {
            this.errorMessage = "msg is illegal";
            return false;
        }
    }

    public String getGuestScore() {
        return this.guestScore;
    }

    public String getCompetitionDesc() {
        return this.competitionDesc;
    }

    public String getCompetitionTime() {
        return this.competitionTime;
    }

    public boolean isCapsuleReady() {
        return this.capsuleReady;
    }

    public int getCapsuleStatus() {
        return this.capsuleStatus;
    }

    public int getCapsuleType() {
        return this.capsuleType;
    }

    public Icon getCapsuleIcon() {
        return this.capsuleIcon;
    }

    public int getCapsuleBgColor() {
        return this.capsuleBgColor;
    }

    public boolean hasCapsuleBgColor() {
        return this.hasCapsuleBgColor;
    }

    public boolean isCapsuleRemind() {
        return this.capsuleRemind;
    }

    public String getCapsuleTitle() {
        return this.capsuleTitle;
    }

    public String getCapsuleContent() {
        return this.capsuleContent;
    }

    public JSONObject getCapsuleTimer() {
        return this.capsuleTimer;
    }

    public JSONObject getCapsuleProgress() {
        return this.capsuleProgress;
    }

    public JSONObject getExternalData() {
        return this.externalData;
    }

    public int getExternalType() {
        return this.externalType;
    }

    /**
     * Holds the last message written by a parser or a setter. It is "" if nothing has failed since
     * construction.
     */
    public String getErrorMessage() {
        return this.errorMessage;
    }

    public String getClientMsgId() {
        return this.clientMsgId;
    }

    public String getMsgId() {
        return this.msgId;
    }

    public String getStorageId() {
        return this.storageId;
    }

    public String getBiUrl() {
        return this.biUrl;
    }

    public boolean isMute() {
        return this.mute;
    }

    public String getChannelId() {
        return this.channelId;
    }

    public int getNotifyId() {
        return this.notifyId;
    }

    public int getOperation() {
        return this.operation;
    }

    public int getLiveVersion() {
        return this.liveVersion;
    }

    public String getEvent() {
        return this.event;
    }

    public String getTitle() {
        return this.title;
    }

    public String getContent() {
        return this.content;
    }

    public int getTemplateType() {
        return this.templateType;
    }

    public String getContentTitle() {
        return this.contentTitle;
    }

    public String getTitleOverlay() { return getContentTitle(); }

    public CharSequence getContentText() {
        return this.contentText;
    }

    public CharSequence getContentOverlay() { return getContentText(); }

    public long getKeepTime() {
        return this.keepTime;
    }

    public int getExtendType() {
        return this.extendType;
    }

    public String getExtendText() {
        return this.extendText;
    }

    public Icon getExtendIcon() {
        return this.extendIcon;
    }

    /**
     * Also true when no extend object was parsed, or when its type is not 0 to 4.
     */
    public boolean isExtendEnabled() {
        return this.extendEnabled;
    }

    public JSONObject getExtendClickAction() {
        return this.extendClickAction;
    }

    public JSONObject getClickAction() {
        return this.clickAction;
    }

    public int getSource() {
        return this.source;
    }

    public int getActionType() {
        return this.actionType;
    }

    public Icon getLargeIcon() {
        return this.largeIcon;
    }
}
