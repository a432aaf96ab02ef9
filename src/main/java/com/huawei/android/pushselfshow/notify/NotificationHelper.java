/*
 * Static helpers that turn a push message into the parts of a system notification. They resolve
 * the click intent to an activity in the target package, pick a NotificationStyle from the
 * message's numeric index, and build coloured text from a JSON array. They also apply big-text,
 * inbox or big-picture styles to a Notification.Builder and fill intent extras for click and
 * delayed handling. Grouped-message counts come from a caller-owned map keyed "dispPkg|group".
 * applyInboxStyle falls back to applyBigTextStyle for a single line, and addClickParams adds JSON
 * data and analysis extras after its own. The one-line methods at the end forward unchanged to
 * these helpers.
 */
package com.huawei.android.pushselfshow.notify;

import android.app.Notification;
import android.content.ActivityNotFoundException;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.text.SpannableStringBuilder;
import android.text.Spanned;
import android.text.TextUtils;
import android.text.style.ForegroundColorSpan;
import android.webkit.URLUtil;

import com.huawei.android.common.core.util.ControlFlagUtil;
import com.huawei.android.base.common.util.SystemInfo;
import com.huawei.android.pushagent.R;
import com.huawei.android.pushagent.utils.common.PushLog;
import com.huawei.android.pushagent.utils.common.SharedPrefs;
import com.huawei.android.pushselfshow.report.CampaignHandler;
import com.huawei.android.pushselfshow.style.NotificationStyle;
import com.huawei.android.pushselfshow.entity.ResourceInfo;
import com.huawei.android.pushselfshow.entity.SelfShowMessage;
import com.huawei.android.pushselfshow.util.AppResourceUtil;
import com.huawei.android.pushselfshow.util.BadgeHelper;
import com.huawei.android.pushselfshow.util.IntentResolver;
import com.huawei.android.pushselfshow.image.ImageCache;
import com.huawei.android.pushselfshow.image.ImageDownloader;

import java.util.Iterator;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Holds no fields and only static methods, so nothing is shared between calls except what callers
 * pass in.
 */
public abstract class NotificationHelper
{
    /**
     * With useUri, a non-empty intentUri is parsed as a URI; otherwise the component string is
     * parsed. Without useUri, the package's launch intent is used. The result is null when no
     * intent or no activity name resolves; otherwise the intent is pinned to pkg and that
     * activity.
     */
    public static Intent createIntent(Context context, String intentUri, String component, String pkg,
        boolean useUri)
    {
        Intent intent = null;
        if(useUri)
        {
            if(!TextUtils.isEmpty(intentUri))
            {
                intent = IntentResolver.parseIntent(context, intentUri, true, pkg);
            }
            else
            {
                intent = IntentResolver.parseIntent(context, component, false, pkg);
            }
        }
        else
        {
            intent = IntentResolver.getLaunchIntent(context, pkg);
        }
        
        String targetActivity = IntentResolver.resolveActivityName(context, intent);
        if((intent == null) || TextUtils.isEmpty(targetActivity))
        {
            return null;
        }
        
        intent.setComponent(new ComponentName(pkg, targetActivity));
        try
        {
            // Clearing the selector and setting the package keep the explicit component from being
            // redirected. If either call throws, the fault is only logged and the intent is still
            // returned with its component set.
            intent.setSelector(null);
            intent.setPackage(pkg);
        }
        catch(Exception exception)
        {
            PushLog.logFault(exception.toString());
        }
        
        return intent;
    }
    
    /**
     * A negative or too-large index falls back to STYLE_DEFAULT. For example, with three enum
     * values, index 3 yields the default and index 2 yields the third value.
     */
    public static NotificationStyle getStyle(SelfShowMessage message)
    {
        NotificationStyle style = NotificationStyle.STYLE_DEFAULT;
        if((message.getStyle() >= 0) && (message.getStyle() < NotificationStyle.values().length))
        {
            style = NotificationStyle.values()[message.getStyle()];
        }
        
        return style;
    }
    
    /**
     * text: [ {"text":"ygfy","foregroundColor":"-16777216"}, {"text":"jkj","foregroundColor":"0"} ]
     * @return CharSequence
     */
    public static CharSequence buildColoredText(JSONArray list)
    {
        // Null and empty arrays both give an empty string rather than null, so callers can set the
        // result directly as text.
        if((list == null) || (list.length() == 0))
        {
            return "";
        }
        
        SpannableStringBuilder ssb = new SpannableStringBuilder();
        // startIndex is the length of text appended so far, so each span covers just its own
        // piece. With the sample above, "ygfy" spans 0 to 4 and "jkj" spans 4 to 7.
        int startIndex = 0;
        for(int i = 0; i < list.length(); i++)
        {
            JSONObject obj = list.optJSONObject(i);
            // Entries that are not JSON objects append nothing and leave startIndex unchanged.
            if(obj != null)
            {
                // optString yields an empty string when "text" is absent, so such an entry adds no
                // characters and at most a zero-length span.
                String text = obj.optString("text");
                ssb.append(text);
                
                int length = text.length();
                int endIndex = startIndex + length;
                
                if(obj.has("foregroundColor"))
                {
                    // optInt accepts the colour as a number or a numeric string such as
                    // "-16777216", and gives 0 when it cannot be parsed.
                    ForegroundColorSpan span = new ForegroundColorSpan(obj.optInt("foregroundColor"));
                    
                    // The span is exclusive at both ends, so text later appended next to this
                    // range does not take on its colour.
                    ssb.setSpan(span, startIndex, endIndex, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
                }
                
                startIndex = endIndex;
            }
        }
        
        return ssb;
    }
    
    /**
     * The title comes from the first non-empty source: big title, then notify title, then the
     * app's name. If the app name lookup throws NotFoundException, an empty string is returned and
     * the caller sets no title.
     */
    private static String getInboxTitle(Context context, SelfShowMessage message)
    {
        if(!TextUtils.isEmpty(message.getBigTitle()))
        {
            return message.getBigTitle();
        }
        else if(!TextUtils.isEmpty(message.getNotifyTitle()))
        {
            return message.getNotifyTitle();
        }
        else
        {
            try
            {
                return AppResourceUtil.getAppName(context, message.getAppPackageName());
            }
            catch(Resources.NotFoundException exception)
            {
                PushLog.logFault("get inbox title failed");
            }
        }
        
        return "";
    }
    
    /**
     * The hint is replaced by the plural "message hint" resource only when groupId is non-empty
     * and the map counts more than one message under key. For example, a count of 3 picks the
     * plural form for 3 and formats it with 3; a count of 1 or a missing key returns the hint
     * unchanged. notifyMap must be non-null whenever groupId is non-empty.
     */
    public static String getMessageHint(Context context, String messageHint, String groupId, String key,
        Map<String, Integer> notifyMap)
    {
        if((!TextUtils.isEmpty(groupId))
            && (notifyMap.get(key) != null)
            && (notifyMap.get(key).intValue() > 1))
        {
            int count = notifyMap.get(key).intValue();
            messageHint = context.getResources().getQuantityString(R.plurals.hwpush_message_hint, count, new Object[] {Integer.valueOf(count)});
        }
        
        return messageHint;
    }
    
    public static void applyBigTextStyle(Context context, Notification.Builder builder, String inboxContent,
        SelfShowMessage message, Map<String, Integer> notifyMap)
    {
        Notification.BigTextStyle bigTextStyle = new Notification.BigTextStyle();
        if(!TextUtils.isEmpty(message.getBigTitle()))
        {
            // NotificationShower.buildColoredText may return null, in which case the plain big
            // title is used uncoloured.
            CharSequence title = NotificationShower.buildColoredText(message.getBigTitle(), message.getTitleColor());
            if(title == null)
            {
                title = message.getBigTitle();
            }
            bigTextStyle.setBigContentTitle(title);
        }
        
        // Empty inbox content becomes null. If the group count does not replace it, no big text is
        // set at all.
        String messageHint = TextUtils.isEmpty(inboxContent) ? null : inboxContent;
        // The key must match how notifyMap entries are stored, as display package and group joined
        // by "|".
        String key = message.getDispPkgName() + "|" + message.getGroup();
        messageHint = getMessageHint(context, messageHint, message.getGroup(), key, notifyMap);
        
        if(!TextUtils.isEmpty(messageHint))
        {
            CharSequence messageText =
                NotificationShower.buildColoredText(messageHint, message.getBodyColor());
            if(messageText == null)
            {
                bigTextStyle.bigText(messageHint);
            }
            else
            {
                bigTextStyle.bigText(messageText);
            }
        }
        // The style is attached even when neither a title nor body text was set.
        builder.setStyle(bigTextStyle);
    }
    
    /**
     * Serialises the message and its reporting fields into the intent as extras. setPackage limits
     * delivery to this app's own package, and setFlags replaces any flags the intent already had.
     * Campaign info and subject are added only for messages that carry a campaign id.
     */
    public static void putNotifyExtras(Context context, Intent intent, SelfShowMessage message, int flag)
    {
        intent.putExtra("selfshow_info", message.toBytes()).putExtra("selfshow_notify_id",
            message.getNotifyId()).putExtra("device_id", message.getDeviceId()).putExtra("haStorageId",
            message.getHaStorageId()).putExtra("biUrl", message.getBiUrl()).putExtra("belongId",
            message.getBelongId()).putExtra("businessType", message.getBusinessType()).putExtra("reportDisplayStyle",
            message.getReportDisplayStyle()).putExtra("selfshow_msgid",
            message.getSelfShowMsgId()).putExtra("task_id", message.getTaskId()).putExtra("app_id",
            message.getAppId()).putExtra("awarenessType", message.getAwarenessType()).putExtra(
            "nc_channel_random_id", message.getChannelRandomId()).putExtra("thirdFlag",
            message.isThirdFlag()).setPackage(context.getPackageName()).setFlags(flag);
        
        if(message.hasCampaignId())
        {
            intent.putExtra("campaignInfo", message.getCampaignInfo().toString());
            intent.putExtra("subject", message.getSubject());
        }
    }
    
    /**
     * Sends the campaign notify info only when every condition holds: the system asks for the
     * broadcast, the message has a campaign id, buildType is 2 and the command is not "url". The
     * fixed "1" is passed with the notification id.
     */
    public static void sendNotifyInfoBroadcast(Context context, SelfShowMessage message, int buildType,
        int notifyId)
    {
        if(!SystemInfo.isNotifyBroadcastNeeded())
        {
            PushLog.logDebug("no need send notify info broadcast");
            return;
        }
        
        if(message.hasCampaignId() && (buildType == 2) && (!"url".equals(message.getCmd())))
        {
            CampaignHandler.sendNotifyInfo(context, message, "1", notifyId);
        }
    }
    
    /**
     * The number of inbox lines picks the layout. Zero lines leave the builder untouched, one line
     * uses big-text style, and two or more use inbox style. getInboxContent must not return null,
     * since its length is read directly.
     */
    public static void applyInboxStyle(Context context, SelfShowMessage message, Notification.Builder builder,
        Map<String, Integer> notifyMap)
    {
        String[] inboxList = message.getInboxContent();
        
        if(inboxList.length <= 0)
        {
            return;
        }
        
        if(inboxList.length == 1)
        {
            applyBigTextStyle(context, builder, inboxList[0], message, notifyMap);
            
            return;
        }
        
        Notification.InboxStyle inboxStyle = new Notification.InboxStyle();
        
        String title = getInboxTitle(context, message);
        if(!TextUtils.isEmpty(title))
        {
            CharSequence titleHead = NotificationShower.buildColoredText(title, message.getTitleColor());
            if(titleHead == null)
            {
                inboxStyle.setBigContentTitle(title);
            }
            else
            {
                inboxStyle.setBigContentTitle(titleHead);
            }
        }
        
        // At most five lines are added. For example, seven entries show entries 0 through 4 and
        // drop the last two.
        int listSize = Math.min(inboxList.length, 5);
        for(int index = 0; index < listSize; index++)
        {
            // An empty entry becomes a single space so its row still appears in the inbox.
            inboxStyle.addLine(TextUtils.isEmpty(inboxList[index]) ? " " : inboxList[index]);
        }
        
        builder.setStyle(inboxStyle);
    }
    
    /**
     * Opens a chooser for sending plain text. Empty text is logged and ignored, and a missing
     * handler activity is caught and logged rather than thrown.
     */
    public static void shareText(Context context, String text)
    {
        if(TextUtils.isEmpty(text))
        {
            PushLog.logFault("shareText is null");
            return;
        }
        
        try
        {
            Intent intent = new Intent();
            intent.setAction("android.intent.action.SEND");
            intent.setType("text/plain");
            intent.putExtra("android.intent.extra.TEXT", text);
            
            // The target is wrapped in a chooser so the user picks the receiving app each time.
            Intent chooser = Intent.createChooser(intent, "share");
            // FLAG_ACTIVITY_NEW_TASK is needed when the context is not an activity.
            chooser.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            context.startActivity(chooser);
        }
        catch(ActivityNotFoundException exception)
        {
            PushLog.logFault("shareNotification ActivityNotFoundException");
        }
    }
    
    /**
     * Sets the badge count for the display package. On restricted systems, unless control flag 5
     * is set, a second call follows with number - 1.
     */
    public static void updateBadge(Context context, String dispPkg, int number)
    {
        BadgeHelper.setBadgeNumber(context, dispPkg, number);
        
        // On restricted systems without control flag 5, a second call also cancels notification
        // number - 1.
        if(SystemInfo.isRestrictedSystem() && !ControlFlagUtil.isFlagSet(AppResourceUtil.getControlFlags(context), 5))
        {
            BadgeHelper.setBadgeNumber(context, dispPkg, number - 1);
        }
    }
    
    /**
     * Collects campaign id, message id and storage id into one bundle under "analysisExt". "cid"
     * is present only when campaign info exists; optString makes it empty when that info lacks
     * campaignId.
     */
    public static void putAnalysisExtras(Intent intent, SelfShowMessage message)
    {
        Bundle extras = new Bundle();
        
        JSONObject jsonObj = message.getCampaignInfo();
        if(jsonObj != null)
        {
            extras.putString("cid", jsonObj.optString("campaignId"));
        }
        
        extras.putString("msgId", message.getMsgId());
        extras.putString("hsId", message.getHaStorageId());
        
        intent.putExtra("analysisExt", extras);
    }
    
    /**
     * Copies each top-level key of the JSON object into the intent as a string extra. A key that
     * matches an existing extra replaces it. On a parse error nothing is added, and the error is
     * logged instead of thrown.
     */
    public static void putJsonExtras(Intent intent, String jsonStr)
    {
        if(TextUtils.isEmpty(jsonStr))
        {
            return;
        }
        
        try
        {
            JSONObject json = new JSONObject(jsonStr);
            Iterator<String> iterator = json.keys();
            while(iterator.hasNext())
            {
                String key = String.valueOf(iterator.next());
                // getString converts non-string values, such as numbers, to their string form, so
                // every copied extra is a String.
                intent.putExtra(key, json.getString(key));
            }
        }
        catch (JSONException exception)
        {
            PushLog.logWarnWithCause("parse data failed, JSONException:", exception);
        }
        catch (Exception exception)
        {
            PushLog.logWarnWithCause("parse data failed, Exception:", exception);
        }
    }
    
    /**
     * Does nothing on restricted systems or when the picture URL is not HTTPS. A message that can
     * open directly loads its bitmap through ImageCache with a ResourceInfo carrying the package,
     * URL, size, key and public key. Otherwise the bitmap is downloaded with the same key and
     * public key.
     */
    public static void applyBigPictureStyle(SelfShowMessage message, Notification.Builder builder)
    {
        if(SystemInfo.isRestrictedSystem())
        {
            return;
        }
        
        Notification.BigPictureStyle bigPictureStyle = new Notification.BigPictureStyle();
        
        String picUrl = message.getBigPic();
        int picSize = message.getPicSize();
        Bitmap logo = null;
        if(URLUtil.isHttpsUrl(picUrl))
        {
            if(message.canOpenDirectly())
            {
                logo = ImageCache.loadBitmap(
                    new ResourceInfo().setActionName(message.getDispPkgName()).setLabel(picUrl).setPosition(picSize).setSubtitle(
                        message.getBigPicKey()).setTitle(message.getMediaVerifyPublicKey()), false);
            }
            else
            {
                PushLog.logWarn("downloaded notify big pic.");
                logo =
                    ImageDownloader.downloadBitmap(picUrl, picSize, message.getBigPicKey(), message.getMediaVerifyPublicKey());
            }
            
            // If no bitmap was obtained, the builder keeps whatever style it already had.
            if(logo != null)
            {
                bigPictureStyle.bigPicture(logo);
                builder.setStyle(bigPictureStyle);
            }
        }
    }
    
    /**
     * Stores the current time in milliseconds in the "push_bi_urls" preferences under
     * "biUrl#selfMsgId", and returns the store's result. An empty URL or message id stores nothing
     * and returns false.
     */
    public static boolean recordBiUrl(Context context, String biUrl, String selfMsgId)
    {
        if(TextUtils.isEmpty(biUrl) || TextUtils.isEmpty(selfMsgId))
        {
            return false;
        }
        
        return new SharedPrefs(context, "push_bi_urls").putLong(biUrl + "#" + selfMsgId,
            System.currentTimeMillis());
    }
    
    public static void addClickParams(Intent intent, SelfShowMessage message)
    {
        if((intent == null) || (message == null))
        {
            PushLog.logDebug("build click common params is invalid.");
            return;
        }
        
        // An intent URI keeps its own flags and only gains NEW_TASK. Otherwise all flags are
        // replaced so an existing activity is reused and brought to the front.
        if(!TextUtils.isEmpty(message.getIntentUri()))
        {
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        }
        else
        {
            intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_SINGLE_TOP
                | Intent.FLAG_ACTIVITY_REORDER_TO_FRONT);
        }
        
        intent.putExtra("_push_msgid", message.getMsgId());
        intent.putExtra("_push_cmd_type", message.getCmd());
        intent.putExtra("_push_notifyid", message.getNotifyId());
        intent.putExtra("analyticInfo", message.getAnalyticInfo());
        intent.putExtra("_push_data_version", "1");
        intent.putExtra("_hw_from", message.getSource());
        
        // JSON data goes in after the fixed "_push_" extras, so data keys with the same names
        // overwrite them. The analysis bundle is added last.
        putJsonExtras(intent, message.getData());
        
        putAnalysisExtras(intent, message);
    }
    
    /**
     * These one-line methods pass their arguments unchanged to the helpers above and add no
     * behaviour of their own.
     */
    public static Intent buildOpenAppIntent(Context context, String intentUri, String component, String pkg, boolean useUri) { return createIntent(context, intentUri, component, pkg, useUri); }
    public static void addIntentData(Intent intent, String jsonStr) { putJsonExtras(intent, jsonStr); }
    public static void addMessageExtras(Intent intent, SelfShowMessage message) { addClickParams(intent, message); }
    public static void fillDelayIntent(Context context, Intent intent, SelfShowMessage message, int flag) { putNotifyExtras(context, intent, message, flag); }
    public static String getGroupContent(Context context, String messageHint, String groupId, String key, Map<String, Integer> notifyMap) { return getMessageHint(context, messageHint, groupId, key, notifyMap); }
    public static void setBigTextStyle(Context context, Notification.Builder builder, String inboxContent, SelfShowMessage message, Map<String, Integer> notifyMap) { applyBigTextStyle(context, builder, inboxContent, message, notifyMap); }
    public static void setInboxStyle(Context context, SelfShowMessage message, Notification.Builder builder, Map<String, Integer> notifyMap) { applyInboxStyle(context, message, builder, notifyMap); }
    public static void setBigPictureStyle(SelfShowMessage message, Notification.Builder builder) { applyBigPictureStyle(message, builder); }
    public static boolean shouldWakeScreen(Context context, String biUrl, String selfMsgId) { return recordBiUrl(context, biUrl, selfMsgId); }
    public static CharSequence buildBody(JSONArray list) { return buildColoredText(list); }
}
