/*
 * Builds and posts system notifications for two kinds of input: regular self-show push messages
 * and live-activity entities. For a message, showNotification first fixes the notify id.
 * buildNotification then tries a custom RemoteViews layout and otherwise applies the standard
 * style, text, buttons and color, then sets the common flags, click and delete intents and
 * channel; the result is posted either directly or through a delayed task, and the status is
 * reported. For a live entity, buildLiveNotification fills template, capsule and external extras
 * under "notification.live.*" keys, and showLiveNotification posts the result and reports it. Two
 * pieces of static state are shared across calls: a counter that hands out blocks of request
 * codes, and a per "package|group" count map that group summaries read and that clearGroupCount
 * and clearAllGroupCount empty.
 */
package com.huawei.android.pushselfshow.notify;

import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.drawable.Icon;
import android.os.Bundle;
import android.provider.Settings;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.TextUtils;
import android.text.style.ForegroundColorSpan;
import android.util.Pair;
import android.view.View;
import android.webkit.URLUtil;
import android.widget.RemoteViews;

import com.huawei.android.push.base.device.NetworkUtils;
import com.huawei.android.common.core.task.TaskExecutor;
import com.huawei.android.common.core.util.ControlFlagUtil;
import com.huawei.android.common.core.util.DeviceUtils;
import com.huawei.android.push.base.util.SystemProperties;
import com.huawei.android.content.IntentExEx;
import com.huawei.android.pushagent.PushApplication;
import com.huawei.android.pushagent.R;
import com.huawei.android.pushagent.config.ConfigPrefs;
import com.huawei.android.pushagent.utils.AppState;
import com.huawei.android.pushagent.utils.ObjectUtils;
import com.huawei.android.pushagent.utils.common.PushLog;
import com.huawei.android.pushagent.utils.common.SharedPrefs;
import com.huawei.android.pushagent.utils.report.LiveReporter;
import com.huawei.android.pushselfshow.cancel.NotificationCanceller;
import com.huawei.android.pushselfshow.entity.ButtonInfo;
import com.huawei.android.pushselfshow.entity.ResourceInfo;
import com.huawei.android.pushselfshow.entity.SelfShowMessage;
import com.huawei.android.pushselfshow.liveactivity.LiveActivityEntity;
import com.huawei.android.pushselfshow.report.CampaignHandler;
import com.huawei.android.pushselfshow.report.EventReporter;
import com.huawei.android.pushselfshow.style.NotificationStyle;
import com.huawei.android.pushselfshow.ui.HandleClickEventActivity;
import com.huawei.android.pushselfshow.util.AppResourceUtil;
import com.huawei.android.pushselfshow.util.BadgeHelper;
import com.huawei.android.pushselfshow.util.IntentResolver;
import com.huawei.android.pushselfshow.image.ImageCache;
import com.huawei.android.pushselfshow.thread.SeqTaskThread;

import java.text.SimpleDateFormat;
import java.time.LocalDateTime;
import java.time.ZoneId;
import java.time.ZoneOffset;
import java.time.format.DateTimeFormatter;
import java.util.Date;
import java.util.HashMap;
import java.util.LinkedList;
import java.util.List;
import java.util.Locale;
import java.util.concurrent.atomic.AtomicInteger;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Declared abstract and holds only static members, so all work goes through its static methods and
 * the two static fields below.
 */
public abstract class NotificationShower {
    /**
     * Extras key for the raw title color string, written next to the colored title in
     * setNotificationText.
     */
    private static final String HW_COLOR = "hwPushTitleColor";
    /**
     * Extras key under which applyExtras stores the background bitmap for custom-feature messages.
     */
    private static final String HW_DYNAMIC_IMAGE = "hwPushBgImg";

    private static final String HW_ENABLE_ORGINAL_ICON_COLOR = "hw_enable_small_icon";

    /**
     * Extras key naming the sending package; both buildNotification (through applyExtras) and
     * buildLiveNotification set it.
     */
    private static final String HW_ORIGIN_SENDER = "hw_origin_sender_package_name";

    /**
     * Seeded from a hash of a fixed string plus the current time, so the starting request code
     * differs from one process start to the next; nextNotifyId advances it in steps of ten.
     */
    private static AtomicInteger notifyIdCounter = new AtomicInteger(("com.huawei.android.pushagent" + System.currentTimeMillis()).hashCode());

    /**
     * Counts notifications per "package|group" key; countGroupNotify increments it, the style
     * helpers read it to build group text, and the clear methods remove entries.
     */
    private static HashMap<String, Integer> groupCountMap = new HashMap<>();

    /**
     * Picks a notify id when the message uses id type 0. A non-empty group wins and gives (group +
     * pkgName).hashCode(), ignoring tag and notifyId; otherwise a tag replaces notifyId with its
     * hash; a resulting -1 falls back to (msgId + pkgName).hashCode().
     */
    private static int computeNotifyHash(String pkgName, String group, String tag, String msgId, int notifyId) {
        StringBuilder sb;
        if (TextUtils.isEmpty(group)) {
            if (!TextUtils.isEmpty(tag)) {
                // The tag overrides whatever notifyId was passed, so two messages with the same
                // tag share one id and the later one replaces the earlier on screen.
                notifyId = tag.hashCode();
            }
            // -1 is the "no id" value. Example: empty group, empty tag, notifyId 5 returns 5; with
            // notifyId -1 it returns the hash of msgId followed by the package name.
            if (notifyId != -1) {
                return notifyId;
            }
            sb = new StringBuilder().append(msgId);
        } else {
            sb = new StringBuilder().append(group);
        }
        return sb.append(pkgName).toString().hashCode();
    }

    /**
     * Builds an action whose own PendingIntent launches actionIntent directly, while the
     * click-report broadcast travels in the action's extras under "actionClickedEvt" for the
     * receiver of the notification to fire.
     */
    private static Notification.Action createBroadcastAction(Context context, int notifyId, Intent actionIntent, Intent clickIntent) {
        // Marks the report intent as a click response before it is wrapped, so the broadcast it
        // produces carries the flag.
        clickIntent.putExtra("is_clicked_rsp", true);
        PendingIntent intent = PendingIntent.getActivity(context, notifyId, actionIntent, AppResourceUtil.getActionFlags());
        Notification.Action action = new Notification.Action.Builder(null, null, intent).build();
        // Reuses notifyId as the request code; one PendingIntent is an activity and the other a
        // broadcast, so they are kept as separate entries.
        action.getExtras().putParcelable("actionClickedEvt", PendingIntent.getBroadcast(context, notifyId, clickIntent, AppResourceUtil.getActionFlags()));
        return action;
    }

    /**
     * Turns an extend click-action JSON into a Notification.Action for live templates. Type 3
     * sends a delete event, types 0 and 1 open an app, type 5 dials the "tel" value from "data",
     * and any other type logs a warning and returns null.
     */
    private static Notification.Action createActionFromJson(Context context, int notifyId, JSONObject extend, int type, LiveActivityEntity entity) {
        // Type 3 needs no target app: the action is just the delete event "2" broadcast with the
        // action type attached.
        if (type == 3) {
            Intent deleteIntent = createLiveDelayIntent(context, entity, "2", 2);
            deleteIntent.putExtra("actionType", type);
            PendingIntent intent = PendingIntent.getBroadcast(context, notifyId, deleteIntent, AppResourceUtil.getActionFlags());
            return new Notification.Action.Builder(null, null, intent).build();
        }
        Intent clickIntent;
        String extraValue;
        String extraKey;
        // Only types 0, 1, 3 and 5 are handled; type 3 has already returned above.
        if (type != 0 && type != 1) {
            if (type != 5) {
                PushLog.warn("extend click action type is illegal");
                return null;
            }
            clickIntent = createLiveDelayIntent(context, entity, "1", 2);
            clickIntent.putExtra("actionType", type);
            // The phone number comes from the nested "data" JSON; parseTelFromData returns null
            // when it is empty or lacks "tel".
            extraValue = parseTelFromData(extend.optString("data"));
            // With control flag 3 set, the action dials directly and the click report rides in the
            // extras; otherwise the click-handling activity receives the number under
            // "selfshow_action_data".
            if (ControlFlagUtil.isFlagSet(AppResourceUtil.getControlFlags(context), 3)) {
                return createBroadcastAction(context, notifyId, AppResourceUtil.buildDialIntent(extraValue), clickIntent);
            }
            extraKey = "selfshow_action_data";
        } else {
            // Type 1 passes true to the open-app intent builder, type 0 passes false; the intent
            // must also resolve on the device or the action is dropped.
            Intent openAppIntent = NotificationHelper.buildOpenAppIntent(context, extend.optString("uri"), extend.optString("action"), extend.optString("packageName"), type == 1);
            // Returning null leaves the extend fields unset in applyExtendAction, so no extend
            // button appears.
            if (openAppIntent == null || !IntentResolver.canResolve(context, openAppIntent)) {
                PushLog.error("fail to get open app intent");
                return null;
            }
            clickIntent = createLiveDelayIntent(context, entity, "1", 2);
            clickIntent.putExtra("actionType", type);
            if (ControlFlagUtil.isFlagSet(AppResourceUtil.getControlFlags(context), 3)) {
                NotificationHelper.addIntentData(openAppIntent, extend.optString("data"));
                return createBroadcastAction(context, notifyId, openAppIntent, clickIntent);
            }
            // On the activity route the whole extend JSON is forwarded as "click_action" for
            // HandleClickEventActivity to interpret.
            extraValue = extend.toString();
            extraKey = "click_action";
        }
        // Both the dial and open-app routes end here, sharing the activity wrapping below with a
        // different extra key and value.
        clickIntent.putExtra(extraKey, extraValue);
        clickIntent.setClass(context, HandleClickEventActivity.class);
        // setFlags replaces the flags set on the delay intent before it is wrapped for the
        // click-handling activity.
        clickIntent.setFlags(268468224);
        NotificationActionBuilder.addActionFlags(clickIntent, 7);
        // The activity PendingIntent uses notifyId (the source code passed by applyExtendAction)
        // as its request code.
        PendingIntent contentIntent = PendingIntent.getActivity(context, notifyId, clickIntent, AppResourceUtil.getActionFlags());
        return new Notification.Action.Builder(null, null, contentIntent).build();
    }

    /**
     * Assembles a regular notification. notifyIds comes from generateNotifyIds: index 1 is the
     * content request code, index 2 the delete request code, and the array is also passed to the
     * button builders. Returns null when no channel can be set, which showNotification reports as
     * status "99".
     */
    private static Notification buildNotification(Context context, SelfShowMessage msg, int[] notifyIds) {
        Notification.Builder builder = new Notification.Builder(context);
        // The same Icon serves as the app-header icon in custom layouts and as the small icon set
        // below.
        Icon smallIcon = AppIconLoader.getLargeIcon(context, msg);
        // A true result means a custom RemoteViews was applied; the standard style, buttons, text
        // and color are then skipped, because the custom path sets its own.
        if (!buildCustomNotification(context, builder, msg, smallIcon, notifyIds)) {
            // Builds the group-count key "package|group"; clearAllGroupCount relies on the package
            // coming before the bar.
            String key = msg.getPkgName() + "|" + msg.getGroup();
            if (msg.isAutoGroup()) {
                builder.setGroup(msg.getGroupKey());
            }
            countGroupNotify(msg, key);
            applyStyle(context, msg, builder);
            NotificationActionBuilder.addButtons(context, msg, builder, notifyIds);
            applyTextAndActions(context, msg, builder, key);
            setNotificationColor(msg, builder);
        }
        // Steps from here on apply to both custom and standard notifications.
        setSubTextIfPresent(msg, builder);
        builder.setSmallIcon(smallIcon);
        setWhenTime(msg, builder);
        setLocalOnlyFlag(msg, builder);
        setAutoCancelFlag(msg, builder);
        setTickerText(msg, builder);
        setVisibilityLevel(msg, builder);
        applyExtras(builder, msg);
        // The content and delete intents take consecutive request codes from the reserved block,
        // so they do not collide with each other or with the button intents.
        setContentIntent(context, builder, msg, notifyIds[1]);
        builder.setDeleteIntent(createDeleteBroadcast(context, msg, notifyIds[2]));
        // The channel is set last; when it fails, the half-built builder is discarded.
        if (!NotificationChannelHelper.setChannelIdOnBuilder(context, msg, builder, false)) {
            return null;
        }
        return builder.build();
    }

    /**
     * Builds the main click PendingIntent for a live notification. It needs a click action with a
     * package name and action type 0 or 1; any other input records an error on the entity and
     * returns null, which aborts the live notification.
     */
    private static PendingIntent createClickPendingIntent(Context context, int notifyId, LiveActivityEntity entity) {
        String errInfo;
        JSONObject clickAction = entity.getClickAction();
        if (clickAction == null) {
            errInfo = "click action is null";
        } else {
            int actionType = clickAction.optInt("actionType");
            // The action type is stored on the entity before validation, because
            // buildLiveNotification later copies it into the click-report extras.
            entity.setActionType(actionType);
            String packageName = clickAction.optString("packageName");
            if (!TextUtils.isEmpty(packageName) && actionType >= 0 && actionType <= 1) {
                String intentUri = clickAction.optString("uri");
                String action = clickAction.optString("action");
                Intent intent = NotificationHelper.buildOpenAppIntent(context, intentUri, action, packageName, actionType == 1);
                if (intent == null) {
                    errInfo = "failed to get open app intent";
                    entity.setErrorInfo(errInfo);
                    return null;
                }
                // Without a URI the flags are replaced outright; with a URI only NEW_TASK is added
                // to whatever flags the built intent carries.
                if (TextUtils.isEmpty(intentUri)) {
                    intent.setFlags(805437440);
                } else {
                    intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                }
                NotificationHelper.addIntentData(intent, clickAction.optString("data"));
                return PendingIntent.getActivity(context, notifyId, intent, AppResourceUtil.getClickFlags());
            }
            errInfo = "unknown action type " + actionType;
        }
        entity.setErrorInfo(errInfo);
        return null;
    }

    /**
     * Fallback click target when no direct-open intent exists: the click-handling activity when
     * that device feature is on, otherwise the delay broadcast itself.
     */
    private static PendingIntent createDefaultClickIntent(Context context, SelfShowMessage msg, int notifyId) {
        Intent clickIntent = createDelayNotifyIntent(context, msg, "1", 268435456);
        if (DeviceUtils.isClickActivityEnabled()) {
            clickIntent.setClass(context, HandleClickEventActivity.class);
            clickIntent.setFlags(268468224);
            NotificationActionBuilder.addActionFlags(clickIntent, 7);
            return PendingIntent.getActivity(context, notifyId, clickIntent, AppResourceUtil.getClickFlags());
        }
        return PendingIntent.getBroadcast(context, notifyId, clickIntent, AppResourceUtil.getClickFlags());
    }

    /**
     * Wraps a message in the delay-notify action. Event id "1" is used for clicks and "2" for
     * deletes, and fillDelayIntent adds the message fields.
     */
    private static Intent createDelayNotifyIntent(Context context, SelfShowMessage msg, String eventId, int type) {
        Intent intent = new Intent("com.huawei.intent.action.PUSH_DELAY_NOTIFY");
        intent.putExtra("selfshow_event_id", eventId);
        NotificationHelper.fillDelayIntent(context, intent, msg, type);
        return intent;
    }

    /**
     * Live-activity counterpart of createDelayNotifyIntent. It copies the entity's identifying and
     * template fields and fixes notifyType at 5; type goes into "source", which is 1 for the main
     * click and delete intents and 2 for extend actions. setPackage keeps the broadcast inside
     * this app.
     */
    private static Intent createLiveDelayIntent(Context context, LiveActivityEntity entity, String eventId, int type) {
        return new Intent("com.huawei.intent.action.PUSH_DELAY_NOTIFY").putExtra("selfshow_event_id", eventId).putExtra("pkgName", entity.getPkgName()).putExtra("selfshow_msgid", entity.getMsgId()).putExtra("notifyId", entity.getNotifyId()).putExtra("haStorageId", entity.getStorageId()).putExtra("biUrl", entity.getBiUrl()).putExtra("notifyType", 5).putExtra("clientMsgId", entity.getClientMsgId()).putExtra("operation", entity.getOperation()).putExtra("liveVersion", entity.getLiveVersion()).putExtra("templateType", entity.getTemplateType()).putExtra("extendType", entity.getExtendType()).putExtra("capsuleType", entity.getCapsuleType()).putExtra("externalType", entity.getExternalType()).putExtra("source", type).setPackage(context.getPackageName()).setFlags(268435456);
    }

    /**
     * Returns null for empty text, an empty color, or a color Color.parseColor rejects, for
     * example "blue-ish"; callers then fall back to the plain string.
     */
    public static SpannableString buildColoredText(String text, String color) {
        if (TextUtils.isEmpty(text) || TextUtils.isEmpty(color)) {
            return null;
        }
        try {
            SpannableString spanText = new SpannableString(text);
            spanText.setSpan(new ForegroundColorSpan(Color.parseColor(color)), 0, text.length(), Spanned.SPAN_INCLUSIVE_EXCLUSIVE);
            return spanText;
        } catch (IllegalArgumentException e) {
            PushLog.warnException("set campaign title color field");
            return null;
        }
    }

    /**
     * Resolves title and content. The localized pair replaces both only when both halves are
     * non-empty; a non-null groupId then lets getGroupContent rewrite the content using the group
     * count.
     */
    private static Pair<String, String> getTitleAndContent(Context context, SelfShowMessage msg, String groupId) {
        String title = msg.getNotifyTitle();
        String content = msg.getContent();
        String[] multi = msg.resolveLocalizedPair(context, msg.getAppPackageName());
        // A half-localized pair is ignored as a whole, so title and content never mix languages.
        if (TextUtils.isEmpty(multi[0]) || TextUtils.isEmpty(multi[1])) {
            PushLog.warn("mutiLang title or content is null");
        } else {
            title = multi[0];
            content = multi[1];
        }
        // buildCustomNotification and trySetRightImageView pass null here, so only the standard
        // path through applyTextAndActions gets group-count text.
        if (!TextUtils.isEmpty(groupId)) {
            content = NotificationHelper.getGroupContent(context, content, msg.getGroup(), groupId, groupCountMap);
        }
        return Pair.create(title, content);
    }

    /**
     * Single-line custom view used when exactly one of title and content is present. That one line
     * is shown with its color, the other line is hidden, and the big icon appears on the right
     * when it loads.
     */
    private static RemoteViews buildSingleContentViews(Context context, Pair<String, String> content, SelfShowMessage msg) {
        RemoteViews remoteView = new RemoteViews(context.getPackageName(), R.layout.layout_notification_single_content);
        Bitmap bitmap = AppIconLoader.loadBigIcon(context, msg);
        if (bitmap != null) {
            remoteView.setViewVisibility(R.id.right_icon, View.VISIBLE);
            remoteView.setImageViewBitmap(R.id.right_icon, bitmap);
        } else {
            remoteView.setViewVisibility(R.id.right_icon, View.GONE);
        }
        // The title takes priority; content is shown only when the title is empty.
        if (TextUtils.isEmpty(content.first)) {
            remoteView.setTextViewText(R.id.notify_content, content.second);
            setTextColorSafe(remoteView, msg.getContentColor(), R.id.notify_content);
            remoteView.setViewVisibility(R.id.notify_title, View.GONE);
        } else {
            remoteView.setTextViewText(R.id.notify_title, content.first);
            setTextColorSafe(remoteView, msg.getTitleColor(), R.id.notify_title);
            remoteView.setViewVisibility(R.id.notify_content, View.GONE);
        }
        return remoteView;
    }

    /**
     * Builds the custom layout around a big image. isCustomAndroid is true for TP images and
     * selects a layout without the app header; otherwise the header is added and the layout
     * depends on buttons and text.
     */
    private static RemoteViews buildCustomViews(Pair<String, String> content, SelfShowMessage msg, Icon smallIcon, Bitmap bigIcon, boolean isCustomAndroid) {
        RemoteViews remoteViews;
        Context context = PushApplication.getContext();
        if (isCustomAndroid) {
            remoteViews = new RemoteViews(context.getPackageName(), R.layout.layout_androids_custom_message);
        } else {
            // The reduced layout is used only when buttons exist, both title and content are
            // present, and the device supports button layouts; every other case uses the normal
            // layout.
            if (ObjectUtils.isEmpty(msg.getButtons())) {
                remoteViews = new RemoteViews(context.getPackageName(), R.layout.layout_notifycation);
            } else if (TextUtils.isEmpty(content.first) || TextUtils.isEmpty(content.second)) {
                remoteViews = new RemoteViews(context.getPackageName(), R.layout.layout_notifycation);
            } else {
                if (DeviceUtils.isButtonLayoutSupported()) {
                    remoteViews = new RemoteViews(context.getPackageName(), R.layout.layout_reduced_notifycation);
                } else {
                    remoteViews = new RemoteViews(context.getPackageName(), R.layout.layout_notifycation);
                }
            }
            // The header (icon, app name, optional subtext, date) is added only for non-TP
            // layouts.
            setAppHeader(context, smallIcon, remoteViews, msg);
        }
        setTitleAndContentText(content, msg, remoteViews);
        if (bigIcon == null) {
            remoteViews.setViewVisibility(R.id.notify_img_bg, View.GONE);
        } else {
            remoteViews.setViewVisibility(R.id.notify_img_bg, View.VISIBLE);
            remoteViews.setImageViewBitmap(R.id.notify_img_bg, bigIcon);
            // For non-TP layouts with a big image, the background is tinted, and when the message
            // asks for a right image the right icon is made visible and the method returns before
            // the small-bitmap step below.
            if (!isCustomAndroid) {
                remoteViews.setInt(R.id.rl_notify, "setBackgroundColor", Color.parseColor("#FFF0F5"));
                if (msg.hasRightImage()) {
                    remoteViews.setViewVisibility(R.id.right_icon, View.VISIBLE);
                    return remoteViews;
                }
            }
        }
        // Reached when there is no big image, for TP layouts, or when no right image was
        // requested; a missing bitmap hides the right icon and clears the text padding it would
        // have used.
        Bitmap smallBitmap = AppIconLoader.loadBigIcon(context, msg);
        if (smallBitmap != null) {
            remoteViews.setViewVisibility(R.id.right_icon, View.VISIBLE);
            remoteViews.setImageViewBitmap(R.id.right_icon, smallBitmap);
        } else {
            remoteViews.setViewVisibility(R.id.right_icon, View.GONE);
            remoteViews.setViewPadding(R.id.text_layout, 0, 0, 0, 0);
        }
        return remoteViews;
    }

    /**
     * Records only that at least one notification was shown: the stored value goes from 0 to 1
     * once, and later calls return early.
     */
    private static void recordNotifyDisplayNum() {
        SharedPrefs pref = ConfigPrefs.getInstance();
        if (pref.getInt("nc_display_num", 0) > 0) {
            return;
        }
        pref.putInt("nc_display_num", 1);
    }

    /**
     * Adds vendor extras to a regular notification. The channel type is written only when
     * non-zero; the remaining extras need a non-empty sender package, and an empty package returns
     * before any of them.
     */
    private static void applyExtras(Notification.Builder builder, SelfShowMessage msg) {
        int channel = msg.getChannelType();
        if (channel != 0) {
            builder.getExtras().putInt("externalChannelType", channel);
        }
        PushLog.info("channel type is " + channel);
        String pkg = msg.getPkgName();
        if (TextUtils.isEmpty(pkg)) {
            return;
        }
        builder.getExtras().putString(HW_ORIGIN_SENDER, pkg);
        // Campaign messages do not get the float-window marker; all other messages with a package
        // do.
        if (!CampaignHandler.isCampaignMessage(msg)) {
            builder.getExtras().putInt("isFloatWindow", 1);
        }
        // With the system style and the custom feature set, the message is marked as type 1 with
        // original icon colors; the background bitmap and group are added only when that image is
        // already cached.
        if (DeviceUtils.isSystemStyleEnabled() && msg.isCustomFeatureSet()) {
            builder.getExtras().putInt("hwPushMsgType", 1);
            builder.getExtras().putBoolean(HW_ENABLE_ORGINAL_ICON_COLOR, true);
            if (AppIconLoader.isImageReady(null, msg.getBgImageUrl())) {
                Bitmap bitmap = ImageCache.loadBitmap(new ResourceInfo(msg.getBgImageUrl(), msg.getPkgName(), msg.getImageType()), false);
                builder.getExtras().putParcelable(HW_DYNAMIC_IMAGE, bitmap);
                builder.setGroup(msg.getGroupKey());
            }
        }
    }

    /**
     * Sets title and content, coloring each with its own message color when buildColoredText
     * succeeds. The raw color strings are also copied into extras, and an empty title or content
     * is left unset. A null builder returns without effect.
     */
    public static void setNotificationText(Notification.Builder builder, SelfShowMessage msg, String title, String content) {
        SpannableString coloredText;
        if (builder == null) {
            return;
        }
        String textColor;
        if (!TextUtils.isEmpty(title)) {
            textColor = msg.getTitleColor();
            // The raw color string is stored even when it fails to parse, alongside the plain-text
            // fallback below.
            builder.getExtras().putString(HW_COLOR, textColor);
            coloredText = buildColoredText(title, textColor);
            if (coloredText == null) {
                builder.setContentTitle(title);
            } else {
                builder.setContentTitle(coloredText);
            }
        }
        if (!TextUtils.isEmpty(content)) {
            textColor = msg.getContentColor();
            builder.getExtras().putString("hwPushBodyColor", textColor);
            coloredText = buildColoredText(content, textColor);
            if (coloredText == null) {
                builder.setContentText(content);
            } else {
                builder.setContentText(coloredText);
            }
        }
    }

    /**
     * Template 1 extras: the large icon only when icon overlay is on, standard progress keys when
     * a progress bar is present, and a chronometer only when "usesChronometer" is true.
     */
    private static void applyLiveExtras(Notification.Builder builder, LiveActivityEntity entity) {
        if (entity.isIconOverlay()) {
            builder.setLargeIcon(entity.getLargeIcon());
        }
        JSONObject progressBar = entity.getProgressBar();
        if (progressBar != null) {
            builder.getExtras().putInt("android.progressMax", progressBar.optInt("max"));
            builder.getExtras().putInt("android.progress", progressBar.optInt("progress"));
            builder.getExtras().putBoolean("android.progressIndeterminate", progressBar.optBoolean("indeterminate"));
        }
        JSONObject chronometer = entity.getTimer();
        if (chronometer == null) {
            return;
        }
        // The feature bundle written here holds only the chronometer position, which defaults to 0
        // when absent.
        if (chronometer.optBoolean("usesChronometer")) {
            builder.setUsesChronometer(true);
            builder.setWhen(chronometer.optLong("when"));
            builder.setChronometerCountDown(chronometer.optBoolean("chronometerCountDown"));
            Bundle bundle = new Bundle();
            bundle.putInt("notification.live.feature.chronometerPosition", chronometer.optInt("chronometerPosition", 0));
            builder.getExtras().putBundle("notification.live.feature", bundle);
        }
    }

    /**
     * Prefers a direct-open activity PendingIntent. In that case the click report is not wired as
     * an intent: its extras are stored in the notification's "notificationClickedEvt" bundle
     * instead.
     */
    private static void setContentIntent(Context context, Notification.Builder builder, SelfShowMessage msg, int requestCode) {
        Intent intent = buildDirectOpenIntent(context, msg);
        if (intent != null) {
            PushLog.debug("build open target app Intent.");
            builder.setContentIntent(PendingIntent.getActivity(context, requestCode, intent, AppResourceUtil.getClickFlags()));
            Intent clickIntent = createDelayNotifyIntent(context, msg, "1", 268435456);
            clickIntent.putExtra("is_clicked_rsp", true);
            // Only the extras bundle of the report intent is kept, not a PendingIntent, so
            // whatever reads it must rebuild the report.
            builder.getExtras().putBundle("notificationClickedEvt", clickIntent.getExtras());
        } else {
            builder.setContentIntent(createDefaultClickIntent(context, msg, requestCode));
        }
    }

    /**
     * Template 4 feature bundle: two text lines, an optional underline color and a description
     * picture loaded for the entity's package.
     */
    private static void applyLiveTextFeature(Context context, Notification.Builder builder, LiveActivityEntity entity) {
        Bundle bundle = new Bundle();
        bundle.putString("notification.live.feature.titleText", entity.getFirstLine());
        bundle.putString("notification.live.feature.contentText", entity.getSecondLine());
        if (entity.hasUnderlineColor()) {
            bundle.putInt("notification.live.feature.underlineColor", entity.getUnderlineColor());
        }
        bundle.putParcelable("notification.live.feature.descPic", AppIconLoader.loadIcon(context, entity.getDescPic(), entity.getPkgName()));
        builder.getExtras().putBundle("notification.live.feature", bundle);
    }

    /**
     * Writes common live extras and then the template-specific ones. Templates 1 and 2 return
     * before the extend action; templates 3, 4, 5 and 7 write a feature bundle first, and any
     * other type reaches applyExtendAction without one, which records "feature is null".
     */
    private static void applyLiveFeatures(Context context, Notification.Builder builder, LiveActivityEntity entity, int source) {
        if (!TextUtils.isEmpty(entity.getTitleOverlay())) {
            builder.getExtras().putCharSequence("notification.live.titleOverlay", entity.getTitleOverlay());
        }
        if (!TextUtils.isEmpty(entity.getContentOverlay())) {
            builder.getExtras().putCharSequence("notification.live.contentOverlay", entity.getContentOverlay());
        }
        long keepTime = entity.getKeepTime();
        // A negative keep time means "not set"; zero and above are passed on.
        if (keepTime >= 0L) {
            builder.getExtras().putLong("notification.live.keepTime", keepTime);
        }
        int type = entity.getTemplateType();
        builder.getExtras().putInt("notification.live.type", type);
        // The template type is written before dispatch, so the extra is present whatever the type.
        if (type == 1) {
            applyLiveExtras(builder, entity);
            return;
        }
        if (type == 2) {
            applyLiveProgress(builder, entity);
            return;
        }
        if (type == 3) {
            applyLiveNodeProgress(builder, entity);
        } else if (type == 4) {
            applyLiveTextFeature(context, builder, entity);
        } else if (type == 5) {
            applyLiveSpaceFeature(context, builder, entity);
        } else if (type == 7) {
            applyLiveMatchFeature(context, builder, entity);
        }
        // Must run after the template methods, because it reads the "notification.live.feature"
        // bundle they stored.
        applyExtendAction(context, builder, entity, source);
    }

    /**
     * Plays the channel sound by hand for max-priority messages. It stops on super power save, a
     * missing channel, importance 2, or active do-not-disturb when the channel cannot bypass it.
     */
    private static void playSoundIfAllowed(Context context, NotificationManager manager, SelfShowMessage msg) {
        // A max-priority message with default sound 0 whose channel already exists is skipped; any
        // other max-priority message continues.
        if (!msg.isPriorityMax() || (msg.getDefaultSound() == 0 && NotificationChannelHelper.channelExists(context, msg.getPkgName(), msg.getChannelId()))) {
            return;
        }
        int dndStatus = 0;
        boolean superPowerSave = SystemProperties.getBoolean("sys.super_power_save", false);
        if (superPowerSave) {
            PushLog.info("is open SuperPower " + superPowerSave);
            return;
        }
        NotificationChannel channel = BadgeHelper.getNotificationChannel(manager, msg.getPkgName(), msg.getUniqueKey());
        if (channel == null) {
            PushLog.info("channel info is null");
            return;
        }
        if (channel.getImportance() == 2) {
            PushLog.info("channel is Silent notification, importance: " + channel.getImportance());
            return;
        }
        // dndStatus stays 0 when the setting cannot be read, which is treated as do-not-disturb
        // off.
        try {
            dndStatus = Settings.Global.getInt(context.getContentResolver(), "zen_mode");
        } catch (Settings.SettingNotFoundException e) {
            PushLog.warnException("Failed to obtain the dnd status.");
        }
        if (dndStatus != 0) {
            if (!channel.canBypassDnd()) {
                PushLog.info("dnd status is " + dndStatus + ",can by pass dnd " + channel.canBypassDnd());
                return;
            }
        }
        // The sound played is the channel's configured sound, not a per-message one.
        NotificationSoundPlayer.getInstance().play(context, channel.getSound());
    }

    /**
     * Fills the header of a custom layout. The date shown is the current day in the default format
     * locale, not the message's "when" time.
     */
    private static void setAppHeader(Context context, Icon smallIcon, RemoteViews remoteView, SelfShowMessage msg) {
        remoteView.setImageViewIcon(R.id.notify_app_icon, smallIcon);
        remoteView.setTextViewText(R.id.notify_app_name, AppResourceUtil.getAppName(context, msg.getPkgName()));
        if (!TextUtils.isEmpty(msg.getSubText())) {
            remoteView.setViewVisibility(R.id.notify_separator, View.VISIBLE);
            remoteView.setViewVisibility(R.id.notify_summary, View.VISIBLE);
            remoteView.setTextViewText(R.id.notify_summary, msg.getSubText());
        }
        SimpleDateFormat sdf = new SimpleDateFormat("yyyy/MM/dd", Locale.getDefault(Locale.Category.FORMAT));
        remoteView.setViewVisibility(R.id.notify_time, View.VISIBLE);
        remoteView.setTextViewText(R.id.notify_time, sdf.format(new Date()));
    }

    /**
     * Entry point for regular messages. It prepares resources, fixes the notify id, builds the
     * notification and posts it. A null manager, a null notification or any exception falls
     * through to the "99" status report at the end.
     */
    public static void showNotification(Context context, SelfShowMessage msg) {
        try {
            // Resources are cached only when the message has a valid image URL, is rich media, or,
            // without the system style, has an HTTPS icon URL.
            if (URLUtil.isValidUrl(msg.getImageUrl()) || msg.isRichMedia() || (!DeviceUtils.isSystemStyleEnabled() && URLUtil.isHttpsUrl(msg.getIconUrl()))) {
                AppResourceUtil.cacheResources(context);
            }
            PushLog.debug("showNotification, the mcMsgId " + msg.getMcMsgId());
            // Clearing the group before the id step means an auto-grouped message is hashed by
            // tag, notifyId or message id rather than by group, and countGroupNotify skips it.
            if (msg.isAutoGroup()) {
                msg.setGroup("");
            }
            // Only id type 0 derives the id through computeNotifyHash; other types keep the id the
            // message carries.
            if (msg.getNotifyIdType() == 0) {
                msg.setNotifyId(computeNotifyHash(msg.getPkgName(), msg.getGroup(), msg.getTag(), msg.getMcMsgId(), msg.getNotifyId()));
            }
            // generateNotifyIds may itself replace a -1 notify id, so the id used by notify below
            // is read from the message afterwards.
            Notification notification = buildNotification(context, msg, generateNotifyIds(msg));
            NotificationManager manager = (NotificationManager) context.getSystemService("notification");
            if (manager != null && notification != null) {
                // When the click-activity feature is on, posting is deferred by 100 ms on the
                // sequential task thread; if the task cannot be queued, it posts and reports
                // immediately instead.
                if (DeviceUtils.isClickActivityEnabled()) {
                    if (!SeqTaskThread.postDelayed(new NotifyRunnable(manager, msg, notification, context), 100L)) {
                        manager.notify(msg.getNotifyId(), notification);
                        afterNotifyReport(context, msg, manager);
                    }
                } else {
                    manager.notify(msg.getNotifyId(), notification);
                    afterNotifyReport(context, msg, manager);
                }
                PushLog.notice("send notification to systemUI success, notifyId=" + msg.getNotifyId());
                return;
            }
        } catch (Exception e) {
            PushLog.error("showNotification error " + e.toString());
        }
        // Reached only on failure, because the success path returns after logging.
        AppResourceUtil.reportNotifyStatus(context, "99", msg, msg.getNotifyId());
    }

    /**
     * Chooses the expanded style. Big picture and inbox return after their helper; big text, and
     * the default case when shouldUseDefaultStyle allows it, fall through to the big-text style; a
     * default that is not allowed leaves the style unset.
     */
    private static void applyStyle(Context context, SelfShowMessage msg, Notification.Builder builder) {
        switch (NotificationHelper.getStyle(msg)) {
            case STYLE_BIGPICTURE:
                NotificationHelper.setBigPictureStyle(msg, builder);
                return;
            case STYLE_INBOX:
                NotificationHelper.setInboxStyle(context, msg, builder, groupCountMap);
                return;
            case STYLE_BIGTEXT:
                break;
            default:
                if (shouldUseDefaultStyle(msg)) {
                    break;
                }
                return;
        }
        NotificationHelper.setBigTextStyle(context, builder, msg.getBigContent(), msg, groupCountMap);
    }

    /**
     * Standard text and large-icon step. Nothing is set when title and content are both empty.
     * With both present, a non-default style or the system style, only the large icon is added;
     * with exactly one of them under the default style, a single-line custom view is used.
     */
    private static void applyTextAndActions(Context context, SelfShowMessage msg, Notification.Builder builder, String groupId) {
        Pair<String, String> content = getTitleAndContent(context, msg, groupId);
        String title = content.first;
        String text = content.second;
        if (TextUtils.isEmpty(title) && TextUtils.isEmpty(text)) {
            return;
        }
        setNotificationText(builder, msg, title, text);
        if (DeviceUtils.isSystemStyleEnabled()) {
            setLargeIconBitmap(context, msg, builder);
            return;
        }
        boolean hasTitle = !TextUtils.isEmpty(title);
        boolean hasText = !TextUtils.isEmpty(text);
        // Reaching the single-line view below requires the default style and exactly one of title
        // and content.
        if ((hasTitle && hasText) || NotificationHelper.getStyle(msg) != NotificationStyle.STYLE_DEFAULT) {
            setLargeIconBitmap(context, msg, builder);
            return;
        }
        // The same view serves as both the collapsed and expanded view, so the single line looks
        // the same in both states.
        RemoteViews remoteViews = buildSingleContentViews(context, content, msg);
        builder.setCustomContentView(remoteViews);
        builder.setCustomBigContentView(remoteViews);
        builder.setStyle(new Notification.DecoratedCustomViewStyle());
        BadgeHelper.recordCustomView(context, msg.getPkgName(), msg.getNotifyId());
    }

    /**
     * Posts a live notification under the entity's own notify id and reports "2" for an
     * operation-2 update with no positive keep time, "100" for any other success, and "99" when
     * building fails or no manager is available.
     */
    public static void showLiveNotification(Context context, LiveActivityEntity entity) {
        Notification notification = buildLiveNotification(context, entity);
        NotificationManager manager = (NotificationManager) context.getSystemService("notification");
        if (manager != null && notification != null) {
            manager.notify(entity.getNotifyId(), notification);
            String status;
            if (entity.getOperation() == 2 && entity.getKeepTime() <= 0L) {
                status = "2";
            } else {
                status = "100";
            }
            LiveReporter.getInstance().report(context, status, entity);
            return;
        }
        LiveReporter.getInstance().report(context, "99", entity);
    }

    /**
     * Applies a text color when the string parses; an empty or unparsable color leaves the
     * layout's default.
     */
    private static void setTextColorSafe(RemoteViews remoteView, String color, int viewId) {
        if (TextUtils.isEmpty(color)) {
            return;
        }
        try {
            remoteView.setTextColor(viewId, Color.parseColor(color));
        } catch (IllegalArgumentException e) {
            PushLog.warnException("set campaign title color field");
        }
    }

    /**
     * Binds one button of the message's current button list to a view. The button's request
     * position is index + 1 out of the list size; a null PendingIntent leaves the label shown but
     * not clickable.
     */
    private static void setActionButton(RemoteViews remoteViews, int viewId, int index, SelfShowMessage msg, int[] notifyIds) {
        List<ButtonInfo> buttons = msg.getButtons();
        ButtonInfo button = buttons.get(index);
        remoteViews.setTextViewText(viewId, button.getName());
        PendingIntent pendingIntent = NotificationActionBuilder.buildButtonIntent(button, msg, index + 1, buttons.size(), notifyIds);
        if (pendingIntent == null) {
            return;
        }
        remoteViews.setOnClickPendingIntent(viewId, pendingIntent);
    }

    /**
     * Drops the count for one "package|group" key, so the next message in that group starts again
     * at 1.
     */
    public static void clearGroupCount(String groupKey) {
        if (TextUtils.isEmpty(groupKey)) {
            PushLog.error("enter clearGroupCount, key is empty");
            return;
        }
        if (groupCountMap.containsKey(groupKey)) {
            groupCountMap.remove(groupKey);
            PushLog.debug("after remove, groupMap.size is:" + groupCountMap.get(groupKey));
        }
    }

    /**
     * Increments the count for the key only when the message has a group. Example: the first
     * message for "pkg|news" stores 1 and the second stores 2.
     */
    private static void countGroupNotify(SelfShowMessage msg, String key) {
        if (!TextUtils.isEmpty(msg.getGroup())) {
            PushLog.debug("groupMap key is " + key);
            if (!groupCountMap.containsKey(key)) {
                groupCountMap.put(key, Integer.valueOf(1));
                return;
            }
            groupCountMap.put(key, Integer.valueOf(groupCountMap.get(key).intValue() + 1));
            PushLog.debug("groupMap.size:" + groupCountMap.get(key));
        }
    }

    /**
     * Capsule type 1: title and content are copied only when non-null, so absent fields stay out
     * of the bundle.
     */
    private static void putCapsuleText(LiveActivityEntity entity, Bundle extras) {
        String capsuleTitle = entity.getCapsuleTitle();
        if (capsuleTitle != null) {
            extras.putString("notification.live.capsuleTitle", capsuleTitle);
        }
        String capsuleContent = entity.getCapsuleContent();
        if (capsuleContent != null) {
            extras.putString("notification.live.capsuleContent", capsuleContent);
        }
    }

    /**
     * Long.decode accepts "#", "0x" and decimal forms. Example: "0xFFFF0000" decodes to
     * 4294901760, and the int cast keeps the low 32 bits, giving -65536. A malformed value is
     * logged and the color left unset.
     */
    private static void setNotificationColor(SelfShowMessage msg, Notification.Builder builder) {
        String colorNum = msg.getColor();
        if (!TextUtils.isEmpty(colorNum)) {
            try {
                builder.setColor((int) Long.decode(colorNum).longValue());
            } catch (NumberFormatException e) {
                PushLog.warnException("colorNum format exception");
            }
        }
    }

    /**
     * Places up to three filtered buttons into the custom layout; nothing happens when the device
     * lacks button-layout support or no buttons survive filtering.
     */
    private static void setActionButtons(SelfShowMessage msg, RemoteViews remoteView, int[] notifyIds) {
        if (DeviceUtils.isButtonLayoutSupported()) {
            List<ButtonInfo> buttons = NotificationActionBuilder.filterButtons(PushApplication.getContext(), msg.getButtons(), msg.getAppPackageName());
            if (ObjectUtils.isEmpty(buttons)) {
                return;
            }
            // The filtered list replaces the message's buttons, so setActionButton indexes and
            // counts the same list that is shown.
            msg.setButtons(buttons);
            int[] actionIds;
            // One, two and three buttons each use their own row container and action view ids; the
            // other containers are hidden.
            if (buttons.size() == 1) {
                remoteView.setViewVisibility(R.id.ll_button1, View.VISIBLE);
                remoteView.setViewVisibility(R.id.ll_button2, View.GONE);
                remoteView.setViewVisibility(R.id.ll_button3, View.GONE);
                actionIds = new int[]{R.id.action0};
            } else if (buttons.size() == 2) {
                remoteView.setViewVisibility(R.id.ll_button1, View.GONE);
                remoteView.setViewVisibility(R.id.ll_button2, View.VISIBLE);
                remoteView.setViewVisibility(R.id.ll_button3, View.GONE);
                actionIds = new int[]{R.id.action1, R.id.action2};
            } else {
                remoteView.setViewVisibility(R.id.ll_button1, View.GONE);
                remoteView.setViewVisibility(R.id.ll_button2, View.GONE);
                if (buttons.size() == 3) {
                    remoteView.setViewVisibility(R.id.ll_button3, View.VISIBLE);
                    actionIds = new int[]{R.id.action3, R.id.action4, R.id.action5};
                } else {
                    remoteView.setViewVisibility(R.id.ll_button3, View.GONE);
                    actionIds = new int[0];
                }
            }
            for (int buttonSn = 0; buttonSn < buttons.size(); buttonSn++) {
                setActionButton(remoteView, actionIds[buttonSn], buttonSn, msg, notifyIds);
            }
        }
    }

    /**
     * Capsule type 2: time, countdown and pause are copied only when their JSON keys exist, so
     * missing keys stay unset instead of defaulting to 0 or false.
     */
    private static void putCapsuleTimeInfo(LiveActivityEntity entity, Bundle extras) {
        JSONObject timeInfo = entity.getCapsuleTimer();
        if (timeInfo != null) {
            if (timeInfo.has("time")) {
                extras.putLong("notification.live.capsuleTime", timeInfo.optLong("time"));
            }
            if (timeInfo.has("countDown")) {
                extras.putBoolean("notification.live.capsuleCountdown", timeInfo.optBoolean("countDown"));
            }
            if (timeInfo.has("pause")) {
                extras.putBoolean("notification.live.capsulePause", timeInfo.optBoolean("pause"));
            }
        }
        String capsuleContent = entity.getCapsuleContent();
        if (capsuleContent != null) {
            extras.putString("notification.live.capsuleContent", capsuleContent);
        }
    }

    /**
     * Removes every group count whose key's package part equals pkgName. Example: with keys "a|x",
     * "a|y" and "ab|z", pkgName "a" removes the first two only.
     */
    public static void clearAllGroupCount(String pkgName) {
        if (TextUtils.isEmpty(pkgName)) {
            PushLog.error("enter clearAllGroupCount, pkgname is empty");
            return;
        }
        // Keys are collected first and removed afterwards, because removing while iterating keySet
        // would throw ConcurrentModificationException.
        LinkedList<String> removeKeys = new LinkedList<>();
        for (String groupKey : groupCountMap.keySet()) {
            PushLog.debug("clearAllGroupCount, group is:" + groupKey);
            // group keys have the form "<package>|<group>"
            String groupPkg = groupKey.split("[|]")[0];
            if (!TextUtils.isEmpty(groupPkg) && groupPkg.equals(pkgName)) {
                removeKeys.add(groupKey);
            }
        }
        for (String groupKey : removeKeys) {
            groupCountMap.remove(groupKey);
        }
    }

    /**
     * Hides the title or content view when its text is empty; otherwise sets the text and color.
     */
    private static void setTitleAndContentText(Pair<String, String> content, SelfShowMessage msg, RemoteViews remoteView) {
        if (TextUtils.isEmpty(content.first)) {
            remoteView.setViewVisibility(R.id.notify_title, View.GONE);
        } else {
            remoteView.setTextViewText(R.id.notify_title, content.first);
            setTextColorSafe(remoteView, msg.getTitleColor(), R.id.notify_title);
        }
        if (TextUtils.isEmpty(content.second)) {
            remoteView.setViewVisibility(R.id.notify_content, View.GONE);
            return;
        }
        setTextColorSafe(remoteView, msg.getContentColor(), R.id.notify_content);
        remoteView.setTextViewText(R.id.notify_content, content.second);
    }

    /**
     * Custom view for a message with title, content and a requested right image but no TP or
     * custom image. It puts the big icon in the large right slot and returns true only when that
     * bitmap loads; custom-style apps always get false.
     */
    private static boolean trySetRightImageView(Notification.Builder builder, Pair<String, String> content, SelfShowMessage msg, Icon smallIcon, boolean isCustomStyleApp) {
        if (isCustomStyleApp) {
            return false;
        }
        if (!TextUtils.isEmpty(content.first) && !TextUtils.isEmpty(content.second) && TextUtils.isEmpty(msg.getTpImageUrl())
                && TextUtils.isEmpty(msg.getCustomImageUrl()) && msg.hasRightImage()) {
            Context context = PushApplication.getContext();
            Bitmap bitmap = AppIconLoader.loadBigIcon(context, msg);
            if (bitmap == null) {
                return false;
            }
            RemoteViews remoteViews = new RemoteViews(context.getPackageName(), R.layout.layout_notifycation_support_dark);
            setAppHeader(context, smallIcon, remoteViews, msg);
            setTitleAndContentText(content, msg, remoteViews);
            remoteViews.setViewVisibility(R.id.right_icon, View.GONE);
            remoteViews.setViewPadding(R.id.text_layout, 0, 0, 0, 0);
            remoteViews.setViewVisibility(R.id.big_right_img, View.VISIBLE);
            remoteViews.setImageViewBitmap(R.id.big_right_img, bitmap);
            // Auto-grouped messages get only the group; other messages go through
            // applyTextAndActions, which with both title and content present sets text and the
            // large icon rather than its own custom view.
            if (msg.isAutoGroup()) {
                builder.setGroup(msg.getGroupKey());
            } else {
                applyTextAndActions(context, msg, builder, null);
            }
            // Set after applyTextAndActions, so this view is the final collapsed content view.
            builder.setCustomContentView(remoteViews);
            return true;
        }
        return false;
    }

    /**
     * Tries the custom layouts when the system style is off and some title or content exists. The
     * right-image view is tried first, then a custom image (unless the app is custom-style), then
     * a TP image. A false result sends buildNotification down the standard path.
     */
    private static boolean buildCustomNotification(Context context, Notification.Builder builder, SelfShowMessage msg, Icon smallIcon, int[] notifyIds) {
        if (DeviceUtils.isSystemStyleEnabled()) {
            return false;
        }
        Pair<String, String> content = getTitleAndContent(context, msg, null);
        if (TextUtils.isEmpty(content.first) && TextUtils.isEmpty(content.second)) {
            return false;
        }
        boolean isCustomStyleApp = AppResourceUtil.isCustomStyleApp(context, msg.getPkgName());
        // A successful right-image view skips the image layouts below and the standard path.
        if (trySetRightImageView(builder, content, msg, smallIcon, isCustomStyleApp)) {
            BadgeHelper.recordCustomView(context, msg.getPkgName(), msg.getNotifyId());
            return true;
        }
        boolean hasTpImage = AppIconLoader.isImageReady(context, msg.getTpImageUrl());
        boolean hasCustomImage = AppIconLoader.isImageReady(context, msg.getCustomImageUrl());
        Bitmap bigImage;
        boolean useTpImage = false;
        // A custom image must load, or the whole custom path is abandoned; custom-style apps and
        // messages without a ready custom image need a ready TP image instead.
        if (!isCustomStyleApp && hasCustomImage) {
            bigImage = ImageCache.loadBitmap(new ResourceInfo(msg.getCustomImageUrl(), msg.getPkgName(), msg.getImageType()), false);
            if (bigImage == null) {
                return false;
            }
        } else {
            if (!hasTpImage) {
                PushLog.notice("TpImage is null");
                return false;
            }
            bigImage = ImageCache.loadBitmap(new ResourceInfo(msg.getTpImageUrl(), msg.getPkgName(), msg.getImageType()), false);
            useTpImage = true;
        }
        PushLog.info("set custom notify");
        // useTpImage doubles as the flag choosing the header-less layout in buildCustomViews.
        RemoteViews remoteViews = buildCustomViews(content, msg, smallIcon, bigImage, useTpImage);
        builder.setGroup(msg.getGroupKey());
        msg.setReportDisplayStyle(1);
        BadgeHelper.recordCustomView(context, msg.getPkgName(), msg.getNotifyId());
        // A custom image for a non-custom-style app keeps its buttons inside the layout and sets
        // only the collapsed view.
        if (!isCustomStyleApp && !useTpImage) {
            setActionButtons(msg, remoteViews, notifyIds);
            builder.setCustomContentView(remoteViews);
            return true;
        }
        // The TP-image and custom-style routes use the decorated style with standard action
        // buttons and the same view for both states.
        builder.setStyle(new Notification.DecoratedCustomViewStyle());
        if (!ObjectUtils.isEmpty(NotificationActionBuilder.filterButtons(PushApplication.getContext(), msg.getButtons(), msg.getAppPackageName()))) {
            NotificationActionBuilder.addButtons(context, msg, builder, notifyIds);
        }
        builder.setCustomContentView(remoteViews);
        builder.setCustomBigContentView(remoteViews);
        return true;
    }

    // Returns the notify id followed by three request codes for the content, delete and button intents.
    private static int[] generateNotifyIds(SelfShowMessage msg) {
        // Example: if the counter returns 1000, the next caller gets 1010. With an ordinary notify
        // id n the result is [n, 1001, 1002, 1003].
        int minId = nextNotifyId();
        int notifyId = msg.getNotifyId();
        // With no group and id -1, the message takes the next code in the block. Example: minId
        // 1000 becomes 1001, giving [1001, 1002, 1003, 1004] with the message id also set to 1001.
        if (TextUtils.isEmpty(msg.getGroup()) && notifyId == -1) {
            PushLog.warn("the generated notify id is -1");
            minId++;
            msg.setNotifyId(minId);
            notifyId = minId;
        }
        int[] notifyIds = new int[4];
        notifyIds[0] = notifyId;
        notifyIds[1] = minId + 1;
        notifyIds[2] = notifyIds[1] + 1;
        notifyIds[3] = notifyIds[2] + 1;
        PushLog.debug("notifyId:" + notifyId + ",index:" + (notifyIds[3] + 3));
        return notifyIds;
    }

    // Each call reserves a block of ten ids.
    private static synchronized int nextNotifyId() {
        // getAndAdd returns the value before the addition, so callers get the start of a fresh
        // block.
        return notifyIdCounter.getAndAdd(10);
    }

    /**
     * Assembles a live notification. It fails with null when the business channel cannot be set up
     * or when no click intent can be built; error info is left on the entity in both cases.
     */
    private static Notification buildLiveNotification(Context context, LiveActivityEntity entity) {
        Notification.Builder builder = new Notification.Builder(context);
        if (!NotificationChannelHelper.setupBusinessChannel(context, entity.getPkgName(), entity.isMute(), entity.getChannelId(), builder)) {
            entity.setErrorInfo("failed to create notification channel");
            return null;
        }
        // Takes a fresh block and uses consecutive codes: block start + 1 for the click, + 2 for
        // the delete, + 3 as the extend action's request code. This local value is a request code,
        // not the id passed to notify.
        int notifyId = nextNotifyId() + 1;
        PendingIntent pi = createClickPendingIntent(context, notifyId, entity);
        if (pi == null) {
            return null;
        }
        builder.setContentIntent(pi);
        // Source 1 marks the main click; the action type recorded by createClickPendingIntent goes
        // with it into the report bundle.
        Intent clickIntent = createLiveDelayIntent(context, entity, "1", 1);
        clickIntent.putExtra("is_clicked_rsp", true);
        clickIntent.putExtra("actionType", entity.getActionType());
        builder.getExtras().putBundle("notificationClickedEvt", clickIntent.getExtras());
        int deleteRequestCode = notifyId + 1;
        builder.setDeleteIntent(PendingIntent.getBroadcast(context, deleteRequestCode, createLiveDelayIntent(context, entity, "2", 1), AppResourceUtil.getDeleteFlags()));
        builder.setContentTitle(entity.getTitle());
        builder.setContentText(entity.getContent());
        builder.setSmallIcon(AppIconLoader.getAppIcon(context, entity.getPkgName()));
        builder.getExtras().putString(HW_ORIGIN_SENDER, entity.getPkgName());
        builder.getExtras().putInt("notification.live.operation", entity.getOperation());
        builder.getExtras().putInt("notification.live.version", entity.getLiveVersion());
        builder.getExtras().putString("notification.live.event", entity.getEvent());
        builder.getExtras().putString("mcMsgId", entity.getMsgId());
        builder.getExtras().putString("clientMsgId", entity.getClientMsgId());
        // Template extras come before the capsule, because capsule type 3 checks whether template
        // progress extras already exist.
        applyLiveFeatures(context, builder, entity, deleteRequestCode + 1);
        applyLiveCapsule(builder, entity);
        applyLiveExternal(context, builder, entity);
        return builder.build();
    }

    /**
     * Delete intents for regular messages are broadcasts carrying event "2".
     */
    private static PendingIntent createDeleteBroadcast(Context context, SelfShowMessage msg, int requestCode) {
        return PendingIntent.getBroadcast(context, requestCode, createDelayNotifyIntent(context, msg, "2", 268435456), AppResourceUtil.getDeleteFlags());
    }

    /**
     * Template 2: always sets the large icon and overlay flag, plus standard progress extras when
     * a progress bar is present.
     */
    private static void applyLiveProgress(Notification.Builder builder, LiveActivityEntity entity) {
        builder.getExtras().putBoolean("notification.live.iconOverlay", entity.isIconOverlay());
        builder.setLargeIcon(entity.getLargeIcon());
        JSONObject progressBar = entity.getProgressBar();
        if (progressBar != null) {
            builder.getExtras().putInt("android.progressMax", progressBar.optInt("max"));
            builder.getExtras().putInt("android.progress", progressBar.optInt("progress"));
            builder.getExtras().putBoolean("android.progressIndeterminate", progressBar.optBoolean("indeterminate"));
        }
    }

    /**
     * Template 5 feature bundle: first and last text blocks, split-line flag and a space icon
     * loaded for the entity's package.
     */
    private static void applyLiveSpaceFeature(Context context, Notification.Builder builder, LiveActivityEntity entity) {
        Bundle bundle = new Bundle();
        bundle.putString("notification.live.feature.firstTitleText", entity.getFirstBlockFirstLine());
        bundle.putString("notification.live.feature.firstContentText", entity.getFirstBlockSecondLine());
        bundle.putString("notification.live.feature.lastTitleText", entity.getLastBlockFirstLine());
        bundle.putString("notification.live.feature.lastContentText", entity.getLastBlockSecondLine());
        bundle.putBoolean("notification.live.feature.splitLineEnable", entity.isSplitLineEnable());
        bundle.putParcelable("notification.live.feature.spaceIcon", AppIconLoader.loadIcon(context, entity.getSpaceIcon(), entity.getPkgName()));
        builder.getExtras().putBundle("notification.live.feature", bundle);
    }

    /**
     * Adds the extend button fields to the template feature bundle. A missing bundle records an
     * error, extend type -1 leaves it untouched, and a disabled extend or a dial action on a
     * wifi-only device writes extend type 0.
     */
    private static void applyExtendAction(Context context, Notification.Builder builder, LiveActivityEntity entity, int source) {
        Bundle extras = builder.getExtras().getBundle("notification.live.feature");
        if (extras == null) {
            entity.setErrorInfo("feature is null");
            return;
        }
        int extendType = entity.getExtendType();
        if (extendType == -1) {
            return;
        }
        if (!entity.isExtendEnabled()) {
            extras.putInt("notification.live.feature.extendType", 0);
            return;
        }
        JSONObject action = entity.getExtendClickAction();
        // Without a dedicated extend action, the main click action is reused.
        if (action == null) {
            action = entity.getClickAction();
        }
        int actionType = action.optInt("actionType");
        // Dial actions (type 5) are suppressed only when the device is wifi-only by both checks:
        // the network utility and the carrier property value "wifi-only".
        if (actionType == 5 && NetworkUtils.isWifiDevice(context) && "wifi-only".equals(SystemProperties.get("ro.carrier", ""))) {
            extras.putInt("notification.live.feature.extendType", 0);
            return;
        }
        // When no action can be built, no extend fields are written, not even extend type 0.
        Notification.Action selectedAction = createActionFromJson(context, source, action, actionType, entity);
        if (selectedAction != null) {
            extras.putInt("notification.live.feature.extendType", extendType);
            extras.putString("notification.live.feature.extendText", entity.getExtendText());
            extras.putParcelable("notification.live.feature.extendImage", entity.getExtendIcon());
            extras.putParcelable("notification.live.feature.selectedAction", selectedAction);
        }
    }

    /**
     * Saving runs on a background executor and only for messages that can open directly.
     */
    private static void scheduleTask(Context context, SelfShowMessage msg) {
        if (msg.canOpenDirectly()) {
            TaskExecutor.execute(new FastMessageSaver(context, msg));
        }
    }

    /**
     * Sets the large icon only when the bitmap loads, and logs how long the load took.
     */
    private static void setLargeIconBitmap(Context context, SelfShowMessage msg, Notification.Builder builder) {
        long beginTime = System.currentTimeMillis();
        Bitmap bitmap = AppIconLoader.loadBigIcon(context, msg);
        if (bitmap != null) {
            builder.setLargeIcon(bitmap);
        }
        PushLog.notice("set large icon start time is:" + beginTime + ",end time is:" + System.currentTimeMillis());
    }

    /**
     * Post-display steps in a fixed order: sound, cancelling other notifications as decided by
     * NotificationCanceller, "100" status and event reports, the fast-message save, and the
     * display marker.
     */
    static void afterNotifyReport(Context context, SelfShowMessage msg, NotificationManager manager) {
        playSoundIfAllowed(context, manager, msg);
        NotificationCanceller.cancelNotifications(context, msg, false);
        AppResourceUtil.reportNotifyStatus(context, "100", msg, msg.getNotifyId());
        scheduleTask(context, msg);
        EventReporter.report("100", msg);
        recordNotifyDisplayNum();
        // The BI url is kept for the daily report, keyed like StickyNotifier's; the start and stop
        // pair runs only when it was recorded.
        if (NotificationHelper.shouldWakeScreen(context, msg.getHaStorageId(), msg.getBiUrl())) {
            AppState.start(context.getApplicationContext());
            AppState.stop(context.getApplicationContext());
        }
    }

    /**
     * An empty subtext is not passed to the builder, so no summary slot appears.
     */
    private static void setSubTextIfPresent(SelfShowMessage msg, Notification.Builder builder) {
        String subText = msg.getSubText();
        if (!TextUtils.isEmpty(subText)) {
            builder.setSubText(subText);
        }
    }

    /**
     * Without the system style the big-text style always applies; with it, rich media having an
     * image or background URL opts out.
     */
    private static boolean shouldUseDefaultStyle(SelfShowMessage msg) {
        if (!DeviceUtils.isSystemStyleEnabled()) {
            return true;
        }
        return !(msg.isRichMedia() && (!TextUtils.isEmpty(msg.getImageUrl()) || !TextUtils.isEmpty(msg.getBgImageUrl())));
    }

    /**
     * Builds an intent that opens the target app straight from the notification. It needs direct
     * open enabled and control flag 2, excludes campaign messages, and handles only commands
     * "cosa" and "app", with "cosa" passing true to the open-app builder.
     */
    private static Intent buildDirectOpenIntent(Context context, SelfShowMessage msg) {
        if (!DeviceUtils.isDirectOpenDisabled() && ControlFlagUtil.isFlagSet(AppResourceUtil.getControlFlags(context), 2)) {
            if (CampaignHandler.isCampaignMessage(msg)) {
                return null;
            }
            if ("cosa".equals(msg.getCmd()) || "app".equals(msg.getCmd())) {
                Intent intent = NotificationHelper.buildOpenAppIntent(context, msg.getIntentUri(), msg.getAction(), msg.getAppPackageName(), "cosa".equals(msg.getCmd()));
                if (intent != null) {
                    NotificationHelper.addMessageExtras(intent, msg);
                    // The message extras are attached before the vendor flag, and the intent is
                    // returned ready to wrap as an activity PendingIntent.
                    IntentExEx.addHwFlags(intent, 2);
                    return intent;
                }
            }
        }
        return null;
    }

    /**
     * Reads "tel" from a JSON string; an empty string, a parse failure or a missing key returns
     * null.
     */
    private static String parseTelFromData(String data) {
        try {
            if (!TextUtils.isEmpty(data)) {
                return new JSONObject(data).getString("tel");
            }
        } catch (JSONException e) {
            PushLog.exception("parse data occur JSONException:", e);
        }
        return null;
    }

    /**
     * Template 3 feature bundle: node icons, indicator icon, progress value, colors and indicator
     * and progress types.
     */
    private static void applyLiveNodeProgress(Notification.Builder builder, LiveActivityEntity entity) {
        Bundle bundle = new Bundle();
        bundle.putParcelableArrayList("notification.live.feature.nodeIcon", entity.getNodeIcons());
        bundle.putParcelable("notification.live.feature.indicatorIcon", entity.getIndicatorIcon());
        bundle.putInt("notification.live.feature.progress", entity.getProgress());
        bundle.putInt("notification.live.feature.progressColor", entity.getColor());
        bundle.putInt("notification.live.feature.progressBgColor", entity.getBgColor());
        bundle.putInt("notification.live.feature.indicatorType", entity.getIndicatorType());
        bundle.putInt("notification.live.feature.progressType", entity.getProgressType());
        builder.getExtras().putBundle("notification.live.feature", bundle);
    }

    /**
     * Template 7 feature bundle: host and guest icons, names and scores, plus competition text and
     * the split-line flag.
     */
    private static void applyLiveMatchFeature(Context context, Notification.Builder builder, LiveActivityEntity entity) {
        Bundle bundle = new Bundle();
        bundle.putParcelable("notification.live.feature.hostIcon", AppIconLoader.loadIcon(context, entity.getHostIcon(), entity.getPkgName()));
        bundle.putString("notification.live.feature.hostName", entity.getHostName());
        bundle.putString("notification.live.feature.hostScore", entity.getHostScore());
        bundle.putParcelable("notification.live.feature.guestIcon", AppIconLoader.loadIcon(context, entity.getGuestIcon(), entity.getPkgName()));
        bundle.putString("notification.live.feature.guestName", entity.getGuestName());
        bundle.putString("notification.live.feature.guestScore", entity.getGuestScore());
        bundle.putString("notification.live.feature.competitionDesc", entity.getCompetitionDesc());
        bundle.putString("notification.live.feature.competitionTime", entity.getCompetitionTime());
        bundle.putBoolean("notification.live.feature.splitLineEnable", entity.isSplitLineEnable());
        builder.getExtras().putBundle("notification.live.feature", bundle);
    }

    /**
     * Always shows a time. A parsable "when" (unless when type is 1) is read as UTC with nine
     * fraction digits and a trailing Z, and is applied only when positive and in the past; any
     * other case uses the current time.
     */
    private static void setWhenTime(SelfShowMessage msg, Notification.Builder builder) {
        builder.setShowWhen(true);
        String logPrefix;
        if (msg.getWhen() != null && msg.getWhenType() != 1) {
            try {
                long whenMillis = LocalDateTime.parse(msg.getWhen(),
                        DateTimeFormatter.ofPattern("yyyy-MM-dd'T'HH:mm:ss.nnnnnnnnn'Z'")).atZone(ZoneOffset.UTC)
                        .withZoneSameInstant(ZoneId.systemDefault()).toInstant().toEpochMilli();
                // A future or non-positive parsed time is skipped, leaving the builder's own
                // default time.
                if (whenMillis > 0L && whenMillis < System.currentTimeMillis()) {
                    builder.setWhen(whenMillis);
                }
                PushLog.debug("current time is: " + whenMillis);
                return;
            } catch (Exception e) {
                builder.setWhen(System.currentTimeMillis());
                logPrefix = "conversion UTC time to current time failed,current time is: ";
            }
        } else {
            builder.setWhen(System.currentTimeMillis());
            logPrefix = "when is null,current time is: ";
        }
        PushLog.debug(logPrefix + System.currentTimeMillis());
    }

    /**
     * Capsule extras are written only when the capsule is ready. Status -1 writes the status
     * alone; any other status adds icon, background color, remind flag, type and the type-specific
     * fields.
     */
    private static void applyLiveCapsule(Notification.Builder builder, LiveActivityEntity entity) {
        if (entity.isCapsuleReady()) {
            Bundle bundle = new Bundle();
            int status = entity.getCapsuleStatus();
            bundle.putInt("notification.live.capsuleStatus", status);
            if (status != -1) {
                Icon icon = entity.getCapsuleIcon();
                if (icon != null) {
                    bundle.putParcelable("notification.live.capsuleIcon", icon);
                }
                if (entity.hasCapsuleBgColor()) {
                    bundle.putInt("notification.live.capsuleBgColor", entity.getCapsuleBgColor());
                }
                bundle.putBoolean("notification.live.capsuleRemind", entity.isCapsuleRemind());
                int type = entity.getCapsuleType();
                bundle.putInt("notification.live.capsuleType", type);
                if (type == 1) {
                    putCapsuleText(entity, bundle);
                } else if (type == 2) {
                    putCapsuleTimeInfo(entity, bundle);
                } else if (type == 3) {
                    // Capsule type 3 sets progress on the builder itself, not in the capsule
                    // bundle.
                    applyLiveProgressBar(builder, entity);
                }
            }
            // The bundle is stored after all fields are filled, under its own key beside the
            // feature bundle.
            builder.getExtras().putBundle("notification.live.capsule", bundle);
        }
    }

    /**
     * Copies optional external-display data: title and built body when non-empty, then a
     * background image for external type 1 or a background color when "bgColor" exists.
     */
    private static void applyLiveExternal(Context context, Notification.Builder builder, LiveActivityEntity entity) {
        JSONObject external = entity.getExternalData();
        if (external != null) {
            String liveTitle = external.optString("title");
            if (!TextUtils.isEmpty(liveTitle)) {
                builder.getExtras().putCharSequence("notification.live.externalTitle", liveTitle);
            }
            CharSequence liveContent = NotificationHelper.buildBody(external.optJSONArray("body"));
            if (!TextUtils.isEmpty(liveContent)) {
                builder.getExtras().putCharSequence("notification.live.externalBody", liveContent);
            }
            int type = entity.getExternalType();
            builder.getExtras().putInt("notification.live.externalType", type);
            if (type == 1) {
                Icon image = AppIconLoader.loadIcon(context, external.optString("bgImage"), entity.getPkgName());
                builder.getExtras().putParcelable("notification.live.externalBgImage", image);
            } else if (external.has("bgColor")) {
                builder.getExtras().putInt("notification.live.externalBgColor", external.optInt("bgColor"));
            }
        }
    }

    /**
     * Only the value 1 marks the notification local-only; any other value clears it.
     */
    private static void setLocalOnlyFlag(SelfShowMessage msg, Notification.Builder builder) {
        builder.setLocalOnly(msg.getLocalOnly() == 1);
        PushLog.debug("localonly: " + msg.getLocalOnly());
    }

    /**
     * Adds a progress bar for capsule type 3 unless template extras already hold both progress
     * keys. It uses the capsule progress JSON first, then, for template 3, max 100 with the
     * entity's progress and indeterminate on.
     */
    private static void applyLiveProgressBar(Notification.Builder builder, LiveActivityEntity entity) {
        if (!builder.getExtras().containsKey("android.progressMax") || !builder.getExtras().containsKey("android.progress")) {
            JSONObject progressBar = entity.getCapsuleProgress();
            if (progressBar != null) {
                builder.setProgress(progressBar.optInt("max"), progressBar.optInt("progress"), progressBar.optBoolean("indeterminate"));
            } else if (entity.getTemplateType() == 3) {
                builder.setProgress(100, entity.getProgress(), true);
            }
        }
    }

    /**
     * Only 1 enables auto-cancel, and these notifications are never ongoing, so the user can
     * always swipe them away.
     */
    private static void setAutoCancelFlag(SelfShowMessage msg, Notification.Builder builder) {
        builder.setAutoCancel(msg.getAutoCancel() == 1);
        builder.setOngoing(false);
    }

    private static void setTickerText(SelfShowMessage msg, Notification.Builder builder) {
        builder.setTicker(msg.getTicker());
        PushLog.debug("ticker: " + msg.getTicker());
    }

    private static void setVisibilityLevel(SelfShowMessage msg, Notification.Builder builder) {
        PushLog.debug("visibility: " + msg.getVisibility());
        builder.setVisibility(msg.getVisibility());
    }
}
