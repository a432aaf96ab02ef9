package com.huawei.android.pushselfshow.icon;

import android.app.Notification;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.text.SpannableString;
import android.text.TextUtils;

import com.huawei.android.pushagent.utils.common.PushLog;
import com.huawei.android.pushselfshow.entity.Action;
import com.huawei.android.pushselfshow.entity.CampaignInfo;
import com.huawei.android.pushselfshow.entity.ExtendedAction;
import com.huawei.android.pushselfshow.entity.ResourceInfo;
import com.huawei.android.pushselfshow.entity.SelfShowMessage;
import com.huawei.android.pushselfshow.entity.StickySubMaterialInfo;
import com.huawei.android.pushselfshow.image.ImageCache;
import com.huawei.android.pushselfshow.notify.AppIconLoader;
import com.huawei.android.pushselfshow.notify.NotificationChannelHelper;
import com.huawei.android.pushselfshow.notify.NotificationShower;
import com.huawei.android.pushselfshow.util.AppResourceUtil;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import org.json.JSONArray;

/**
 * Builds the sticky campaign notification: one notification, kept on screen (ongoing) unless the
 * campaign shows a close icon. Style 0 shows one sub material, other styles (the leader board)
 * the configured number of them as lines. The entity's sub materials are cut to the shown ones,
 * which StickyNotifier then moves into history.
 * Content and delete intents are PUSH_DELAY_NOTIFY broadcasts (events "1" and "2") that carry the
 * display intent's extras plus what StickyClickHandler and EventReporter read: click_action, an
 * ExtendedAction from the material's "ac" (extraData = hmsData, extraIntent = data, extraFlag 1
 * for a click and 4 for a removal), campaignData, materialData, sticky_sub_data (the shown
 * materials' data) and display_time.
 */
public abstract class NotificationBuilder {
    /**
     * Returns an empty list when there are no materials or no channel. Otherwise it returns
     * exactly one notification.
     */
    public static List<Notification> buildNotifications(Context context, SelfShowMessage message, CampaignInfo campaignInfo, Intent intent) {
        List<StickySubMaterialInfo> materials = campaignInfo.getMaterialInfo().getSubMaterials();
        if (materials == null || materials.isEmpty()) {
            PushLog.logDebug("no sticky material to show");
            return Collections.emptyList();
        }
        int style = campaignInfo.getMaterialInfo().getStyle();
        // For example, a material count of 3 with 5 materials shows 3. With 2 materials it shows
        // 2.
        int count = style == 0 ? 1 : Math.min(campaignInfo.getMaterialInfo().getMaterialCount(), materials.size());
        // A copy, so the entity does not keep a view into the old list.
        List<StickySubMaterialInfo> shown = new ArrayList<>(materials.subList(0, count));
        // The entity is cut here, before the channel check, so it stays cut even when nothing is
        // built.
        campaignInfo.getMaterialInfo().setSubMaterials(shown);
        StickySubMaterialInfo first = shown.get(0);

        Notification.Builder builder = new Notification.Builder(context);
        if (!NotificationChannelHelper.setChannelIdOnBuilder(context, message, builder, false)) {
            PushLog.logDebug("no channel for sticky notification");
            return Collections.emptyList();
        }
        String pkg = message.getDispPkgName();
        builder.setSmallIcon(StickyIconFactory.createNotificationIcon(context, campaignInfo.getIconUrl(), message.getIcon(), campaignInfo.getPicSize(), pkg));
        builder.setContentTitle(colored(first.getTl(), campaignInfo.getTitleColor()));
        builder.setContentText(colored(first.getBody(), campaignInfo.getBodyColor()));
        if (!TextUtils.isEmpty(first.getSmy())) {
            builder.setSubText(first.getSmy());
        }
        Bitmap largeIcon = loadImage(context, first.getImg(), pkg, campaignInfo.getPicSize());
        if (largeIcon != null) {
            builder.setLargeIcon(largeIcon);
        }
        if (style == 0) {
            // The material's own background wins over the campaign's.
            String bgImage = TextUtils.isEmpty(first.getBgImage()) ? campaignInfo.getBgImage() : first.getBgImage();
            Bitmap picture = loadImage(context, bgImage, pkg, campaignInfo.getPicSize());
            if (picture != null) {
                builder.setStyle(new Notification.BigPictureStyle().bigPicture(picture));
            }
        } else {
            Notification.InboxStyle inbox = new Notification.InboxStyle();
            for (StickySubMaterialInfo material : shown) {
                // Title and body share one line, separated by two spaces, in the body color.
                inbox.addLine(colored(material.getTl() + "  " + material.getBody(), campaignInfo.getBodyColor()));
            }
            builder.setStyle(inbox);
        }

        // Data of every shown material, in display order, sent as sticky_sub_data.
        JSONArray subData = new JSONArray();
        for (StickySubMaterialInfo material : shown) {
            subData.put(material.getData());
        }
        // Both intents share this time. StickyClickHandler measures its refresh window from it.
        long displayTime = System.currentTimeMillis();
        builder.setContentIntent(eventIntent(context, intent, message, campaignInfo, first, "1", 1, subData, displayTime));
        // Flag 4 makes removal clear the badge and skip the sticky report in StickyClickHandler.
        builder.setDeleteIntent(eventIntent(context, intent, message, campaignInfo, first, "2", 4, subData, displayTime));
        builder.setOngoing(!campaignInfo.isDisplayCloseIcon());
        // A tap does not dismiss the notification; StickyClickHandler decides whether to refresh
        // it.
        builder.setAutoCancel(false);
        return Collections.singletonList(builder.build());
    }

    private static CharSequence colored(String text, String color) {
        SpannableString coloredText = NotificationShower.buildColoredText(text, color);
        // Falls back to the plain text when no colored text can be built.
        return coloredText != null ? coloredText : text;
    }

    // Only images from trusted URLs: the cached copy, else a download that is then cached
    private static Bitmap loadImage(Context context, String url, String pkg, int picSize) {
        if (TextUtils.isEmpty(url) || !AppIconLoader.isTrustedImgUrl(context, url)) {
            return null;
        }
        return ImageCache.loadNotifyPic(new ResourceInfo(url, pkg, picSize), false);
    }

    private static PendingIntent eventIntent(Context context, Intent intent, SelfShowMessage message, CampaignInfo campaignInfo,
        StickySubMaterialInfo material, String eventId, int flag, JSONArray subData, long displayTime) {
        ExtendedAction clickAction = new ExtendedAction();
        Action ac = material.getAc();
        // Without an ac, only the extra fields below are set on the action.
        if (ac != null) {
            clickAction.setType(ac.getType());
            clickAction.setUrl(ac.getUrl());
            clickAction.setAction(ac.getAction());
            clickAction.setIntent(ac.getIntent());
        }
        clickAction.setExtraData(material.getHmsData());
        clickAction.setExtraIntent(material.getData());
        clickAction.setExtraFlag(flag);
        // Limited to this app's own package.
        Intent eventIntent = new Intent("com.huawei.intent.action.PUSH_DELAY_NOTIFY").setPackage(context.getPackageName());
        // Copied first so the event extras below override any of the same name.
        if (intent.getExtras() != null) {
            eventIntent.putExtras(intent.getExtras());
        }
        // materialData and the material's ac always come from the first shown material.
        eventIntent.putExtra("notifyType", 2).putExtra("selfshow_event_id", eventId).putExtra("click_action", clickAction)
            .putExtra("campaignData", campaignInfo.getData()).putExtra("materialData", material.getData())
            .putExtra("sticky_sub_data", subData.toString()).putExtra("display_time", displayTime);
        // One request code per notification and event, so the click and the delete intent stay apart
        int requestCode = (message.getNotifyId() + "#" + eventId).hashCode();
        // For example, notifyId 7 gives the request codes of "7#1" for the click and "7#2" for the
        // delete.
        return PendingIntent.getBroadcast(context, requestCode, eventIntent, AppResourceUtil.getPendingIntentFlags());
    }
}
