package com.huawei.android.pushselfshow.notify.sticky;

import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.text.TextUtils;

import com.huawei.android.pushagent.PushApplication;
import com.huawei.android.pushagent.platform.PendingIntentResolver;
import com.huawei.android.pushagent.utils.common.AlarmHelper;
import com.huawei.android.pushagent.utils.common.PushLog;
import com.huawei.android.pushagent.utils.common.SharedPrefs;
import com.huawei.android.pushagent.utils.ObjectUtils;
import com.huawei.android.pushagent.database.dao.topcampaign.CampaignMaterialInfo;
import com.huawei.android.pushagent.database.dao.topcampaign.CampaignTaskInfo;
import com.huawei.android.pushselfshow.campaign.CampaignStore;
import com.huawei.android.pushselfshow.campaign.StickyCampaignManager;
import com.huawei.android.pushselfshow.click.StickyClickHandler;
import com.huawei.android.pushselfshow.entity.Action;
import com.huawei.android.pushselfshow.entity.StickySubMaterialInfo;
import com.huawei.android.pushselfshow.entity.ResourceInfo;
import com.huawei.android.pushselfshow.entity.SelfShowMessage;
import com.huawei.android.pushselfshow.entity.TimedRecord;
import com.huawei.android.pushselfshow.entity.StickyMaterial;
import com.huawei.android.pushselfshow.entity.CampaignInfo;
import com.huawei.android.pushselfshow.util.BadgeHelper;
import com.huawei.android.pushselfshow.util.AppResourceUtil;
import com.huawei.android.pushselfshow.icon.StickyNotifier;
import com.huawei.android.pushselfshow.image.ImageCache;
import com.huawei.android.pushselfshow.notify.AppIconLoader;
import com.huawei.android.pushselfshow.notify.NotificationHelper;
import com.huawei.android.common.core.task.TaskExecutor;
import com.huawei.android.common.core.util.json.StickyMaterialJsonMapper;
import com.huawei.android.common.core.util.ControlFlagUtil;

import java.util.ArrayList;
import java.util.Comparator;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public abstract class StickyDisplayManager {
    private static List<StickySubMaterialInfo> parseSubMaterials(JSONObject materialObj) {
        List<StickySubMaterialInfo> result = new ArrayList();
        try {
            JSONArray subMaterialObj = materialObj.getJSONArray("sub");
            int subMaterialCount = subMaterialObj.length();
            List<String> subMaterialIds = new ArrayList();
            for (int i = 0; i < subMaterialCount; i++) {
                JSONObject jb = (JSONObject) subMaterialObj.get(i);
                if (jb != null) {
                    if (materialObj.optInt("style") != 1 || !TextUtils.isEmpty(jb.optString("tl"))) {
                        String subMaterialId = jb.optString("id");
                        if (!(TextUtils.isEmpty(subMaterialId) || subMaterialIds.contains(subMaterialId))) {
                            StickySubMaterialInfo subMaterial = new StickySubMaterialInfo();
                            subMaterial.setWt(jb.optInt("wt"));
                            subMaterial.setId(subMaterialId);
                            subMaterial.setTl(jb.optString("tl"));
                            subMaterial.setBody(jb.optString("body"));
                            subMaterial.setSmy(jb.optString("smy"));
                            subMaterial.setImg(jb.optString("img"));
                            subMaterial.setBgImage(jb.optString("bgImage"));
                            subMaterial.setTpImg(jb.optString("tpImg"));
                            if (jb.has("ac")) {
                                subMaterial.setAc(new Action(jb.optJSONObject("ac")));
                            }
                            subMaterial.setHmsData(jb.optString("hmsData"));
                            subMaterial.setData(jb.optString("data"));
                            result.add(subMaterial);
                            subMaterialIds.add(subMaterialId);
                        }
                    }
                }
            }
            subMaterialIds.clear();
            result.sort(Comparator.comparing(StickySubMaterialInfo::getWt));
        } catch (JSONException e) {
            PushLog.logErrorWithCause("message.extras is not a json format", e);
        }
        return result;
    }

    public static void dispatchCampaignTasks(Context context) {
        List<CampaignTaskInfo> taskList = CampaignStore.getAllTasks();
        int i = 0;
        while (i < taskList.size()) {
            CampaignTaskInfo task = taskList.get(i);
            if (task.getEndTime() <= System.currentTimeMillis()) {
                PushLog.logDebug("the campaign task expired.");
            } else {
                JSONObject campaignInfo = null;
                try {
                    campaignInfo = new JSONObject(task.getCampaignInfo());
                } catch (JSONException e) {
                    PushLog.logFault("transform campaignInfo to json failed.");
                }
                if (campaignInfo != null) {
                    List<CampaignMaterialInfo> materials = CampaignStore.getMaterials(task.getCampaignId(), StickyCampaignManager.getMaxMaterialCount(campaignInfo), StickyCampaignManager.getStyle(campaignInfo));
                    if (ObjectUtils.isEmpty(materials)) {
                        PushLog.logDebug("no material available for presentation.");
                        CampaignStore.deleteTask(task.getCampaignId(), task.getTimeUnitId());
                        i++;
                        continue;
                    } else if (task.getStartTime() <= System.currentTimeMillis()) {
                        StickyCampaignManager.showCampaign(task, campaignInfo, materials, 0);
                        return;
                    } else {
                        scheduleCampaignTask(context, task, campaignInfo, materials);
                        return;
                    }
                }
            }
            saveCampaignRecord(task.getCampaignId(), task.getTimeUnitId());
            i++;
        }
    }

    public static void handleStickyIntent(Context context, Intent intent) {
        try {
            String baseStr = intent.getStringExtra("notifyMsgInfo");
            if (TextUtils.isEmpty(baseStr)) {
                SharedPrefs sp = new SharedPrefs(context, "push_sticky_his");
                for (Map.Entry entry : sp.getAll().entrySet()) {
                    BadgeHelper.cancelNotification(context, (String) entry.getKey(), ((Integer) entry.getValue()).intValue());
                    sp.remove((String) entry.getKey());
                }
                return;
            }
            JSONObject msgObj = new JSONObject(baseStr);
            SelfShowMessage selfShowMsg = new SelfShowMessage(msgObj, intent.getStringExtra("campaignInfo"));
            if (selfShowMsg.parseMessage()) {
                char c;
                String selfshowEventId = intent.getStringExtra("selfshow_event_id");
                if (TextUtils.isEmpty(selfshowEventId)) {
                    selfshowEventId = "100";
                }
                switch (selfshowEventId.hashCode()) {
                    case 48625:
                        if (selfshowEventId.equals("100")) {
                            c = 0;
                            break;
                        }
                    case 48660:
                        if (selfshowEventId.equals("114")) {
                            c = '\u0001';
                            break;
                        }
                    default:
                        c = 65535;
                        break;
                }
                switch (c) {
                    case 0:
                        if ("com.huawei.intent.action.PUSH".equals(intent.getAction())) {
                            displayStickyForPush(context, selfShowMsg, intent);
                            return;
                        } else {
                            displayPushMessage(context, selfShowMsg, intent);
                            return;
                        }
                    case 1:
                        handleTaskEnd(context, selfShowMsg, intent);
                        return;
                    default:
                        displaySticky(context, selfShowMsg, intent, selfshowEventId);
                        return;
                }
            }
            PushLog.logNotice("parse sticky message failed");
            AppResourceUtil.reportEvent(context, "6", selfShowMsg, -1);
        } catch (JSONException e) {
            PushLog.logNotice("new json object exception.");
        } catch (Exception e) {
            PushLog.logErrorWithCause("intent.extras is null", e);
        }
    }

    private static void scheduleDelayNotify(Context context, Intent intent, long startTime) {
        Intent delayIntent = new Intent();
        delayIntent.putExtras(intent.getExtras()).setAction("com.huawei.intent.action.PUSH_DELAY_NOTIFY").putExtra("startTime", startTime).setPackage(context.getPackageName());
        AlarmHelper.setAlarm(context, delayIntent, startTime - System.currentTimeMillis(), 3);
    }

    private static void scheduleCampaignTask(Context context, CampaignTaskInfo task, JSONObject campaignInfo, List<CampaignMaterialInfo> materials) {
        StickyCampaignManager.buildCampaignEntity(task, materials, campaignInfo);
        Intent delayIntent = new Intent("com.huawei.intent.action.PUSH_DELAY_NOTIFY");
        delayIntent.putExtra("notifyType", 2);
        delayIntent.putExtra("campaignInfo", campaignInfo.toString()).putExtra("notifyMsgInfo", task.getBaseInfo()).putExtra("timeUnitId", task.getTimeUnitId()).putExtra("startTime", task.getStartTime()).putExtra("endTime", task.getEndTime()).setPackage(context.getPackageName());
        AlarmHelper.setAlarm(context, delayIntent, task.getStartTime() - System.currentTimeMillis(), 3);
    }

    private static void handleTaskEnd(Context context, SelfShowMessage selfShowMsg, Intent intent) {
        AlarmHelper.cancelPendingIntent(context, "com.huawei.intent.action.PUSH_DELAY_NOTIFY", 4);
        try {
            if (ControlFlagUtil.hasFlag(intent.getIntExtra("stickyMsgCtrl", 0), 4)) {
                JSONObject msgObj = new JSONObject(intent.getStringExtra("campaignInfo"));
                boolean isGroupNotification = intent.getBooleanExtra("isGroupNotification", false);
                if (isGroupNotification) {
                    BadgeHelper.cancelNotification(context, selfShowMsg.getDispPkgName(), selfShowMsg.getNotifyId() - 1);
                } else {
                    BadgeHelper.cancelNotification(context, selfShowMsg.getDispPkgName(), selfShowMsg.getNotifyId());
                }
                JSONArray dataArray = new JSONArray();
                dataArray.put(msgObj.optJSONObject("data"));
                selfShowMsg.getCampaignInfo().put("campaignData", dataArray.toString());
                AppResourceUtil.reportEvent(context, "114", selfShowMsg, selfShowMsg.getNotifyId());
                return;
            }
            displayPushMessage(context, selfShowMsg, intent);
        } catch (JSONException e) {
            PushLog.logNotice("dealForTaskEnd parse message failed.");
        } catch (Exception e) {
            PushLog.logErrorWithCause("dealForTaskEnd Exception", e);
        }
    }

    private static void displaySticky(Context context, SelfShowMessage selfshowMsg, Intent intent, String eventId) throws JSONException {
        JSONObject campaignInfo = new JSONObject(intent.getStringExtra("campaignInfo"));
        if (campaignInfo.has("sticky")) {
            JSONObject materialInfo = new JSONObject(campaignInfo.getString("sticky"));
            CampaignInfo campaignEntity = new CampaignInfo(campaignInfo);
            campaignEntity.setMaterialInfo(new StickyMaterial(materialInfo, true));
            StickyClickHandler.dispatchClickAction(context, selfshowMsg, campaignEntity, intent, eventId);
            return;
        }
        PushLog.logError("sticky message is invalid.");
        AppResourceUtil.reportEvent(context, "113", selfshowMsg, selfshowMsg.getNotifyId());
    }

    public static void refreshCampaign(Context context, String campaignId, String timeUnitId) {
        if (TextUtils.isEmpty(campaignId) || TextUtils.isEmpty(timeUnitId)) {
            return;
        }
        saveCampaignRecord(campaignId, timeUnitId);
        AlarmHelper.cancelPendingIntent(context, "com.huawei.intent.action.PUSH_DELAY_NOTIFY", 4);
        AlarmHelper.cancelPendingIntent(context, "com.huawei.intent.action.PUSH_DELAY_NOTIFY", 3);
        dispatchCampaignTasks(context);
    }

    private static void saveTasksAndMaterials(Intent intent, String campaignInfoStr, List<TimedRecord> timeUnitList, List<StickySubMaterialInfo> materialInfoList, CampaignInfo info) {
        saveCampaignTasks(intent, info, timeUnitList, campaignInfoStr);
        saveMaterials(info, materialInfoList);
    }

    private static void saveCampaignTasks(Intent intent, CampaignInfo info, List<TimedRecord> timeUnitList, String campaignInfoStr) {
        if (TextUtils.isEmpty(campaignInfoStr)) {
            PushLog.logFault("campaign info str is empty.");
            return;
        }
        int availCount = info.getMaterialInfo().getPullType();
        long createTime = System.currentTimeMillis();
        String campaignId = info.getCampaignId();
        List<CampaignTaskInfo> tasks = new ArrayList();
        for (TimedRecord timeUnit : timeUnitList) {
            CampaignTaskInfo campaignTaskInfo = new CampaignTaskInfo();
            campaignTaskInfo.setCampaignId(campaignId);
            campaignTaskInfo.setTimeUnitId(timeUnit.getName());
            campaignTaskInfo.setStartTime(timeUnit.getStartTime());
            campaignTaskInfo.setEndTime(timeUnit.getEndTime());
            campaignTaskInfo.setCreateTime(createTime);
            campaignTaskInfo.setCampaignInfo(campaignInfoStr);
            campaignTaskInfo.setBaseInfo(intent.getStringExtra("notifyMsgInfo"));
            campaignTaskInfo.setLastPullTime(0);
            campaignTaskInfo.setAvailablePullCount(availCount);
            campaignTaskInfo.setIsDisplayed(0);
            campaignTaskInfo.setNotifyId(intent.getIntExtra("notifyId", -1));
            tasks.add(campaignTaskInfo);
        }
        CampaignStore.saveTasks(tasks);
    }

    private static void saveMaterials(CampaignInfo info, List<StickySubMaterialInfo> materialInfoList) {
        List<CampaignMaterialInfo> materials = new ArrayList();
        long createTime = System.currentTimeMillis();
        for (StickySubMaterialInfo subMaterialInfo : materialInfoList) {
            CampaignMaterialInfo materialInfo = new CampaignMaterialInfo();
            materialInfo.setCampaignId(info.getCampaignId());
            materialInfo.setMaterialId(subMaterialInfo.getId());
            materialInfo.setWeight(subMaterialInfo.getWt());
            materialInfo.setCreateTime(createTime);
            try {
                materialInfo.setDetailInfo(StickyMaterialJsonMapper.toJson(subMaterialInfo));
                materials.add(materialInfo);
            } catch (JSONException e) {
                PushLog.logFault("parse json StickySubMaterialInfo failed.");
            }
        }
        CampaignStore.saveMaterialInfos(materials);
    }

    public static void saveCampaignRecord(String campaignId, String timeUnitId) {
        if (TextUtils.isEmpty(campaignId) || TextUtils.isEmpty(timeUnitId)) {
            return;
        }
        CampaignStore.deleteTask(campaignId, timeUnitId);
        if (CampaignStore.getTask(campaignId) == null) {
            CampaignStore.deleteMaterialsByCampaign(campaignId);
        }
    }

    private static void cacheBackgroundImage(String pkgName, String bgImage, int picSize) {
        if (!TextUtils.isEmpty(pkgName)) {
            Context context = PushApplication.getContext();
            if (AppIconLoader.isTrustedImgUrl(context, bgImage) && !ImageCache.isImageCached(pkgName, bgImage)) {
                ImageCache.fetch(new ResourceInfo(bgImage, pkgName, picSize), false);
            }
        }
    }

    // Returns true when an existing delay alarm already takes care of this message.
    private static boolean checkPendingAlarm(Context context, Intent currentIntent, TimedRecord timeUnit, SelfShowMessage selfshowMsg, CampaignInfo campaignInfo) {
        if (AlarmHelper.isPendingIntentExist(context, "com.huawei.intent.action.PUSH_DELAY_NOTIFY", 4)) {
            return true;
        }
        PendingIntent lastPendingIntent = AlarmHelper.getPendingIntent(context, "com.huawei.intent.action.PUSH_DELAY_NOTIFY", 3);
        if (lastPendingIntent == null) {
            return false;
        }
        Intent lastAlarmIntent = PendingIntentResolver.getInstance().getIntent(lastPendingIntent);
        if (lastAlarmIntent == null) {
            return true;
        }
        long lastStartTime = lastAlarmIntent.getLongExtra("startTime", 0);
        long remainTime = lastStartTime - System.currentTimeMillis();
        if (remainTime <= 0) {
            AlarmHelper.cancelPendingIntent(context, "com.huawei.intent.action.PUSH_DELAY_NOTIFY", 3);
            PushLog.logDebug("cancel last error start alarm.");
            return false;
        }
        if (timeUnit.getStartTime() <= System.currentTimeMillis()) {
            if (remainTime > 60000L && StickyNotifier.show(context, selfshowMsg, campaignInfo, currentIntent)) {
                AlarmHelper.cancelPendingIntent(context, "com.huawei.intent.action.PUSH_DELAY_NOTIFY", 3);
                PushLog.logDebug("display current sticky msg, cancel not reach time start alarm.");
            }
        } else if (timeUnit.getStartTime() < lastStartTime) {
            scheduleDelayNotify(context, currentIntent, timeUnit.getStartTime());
        }
        return true;
    }

    private static List<TimedRecord> parseTimeUnits(JSONObject materialInfo) throws JSONException {
        JSONArray timeArray = materialInfo.getJSONArray("time");
        List<TimedRecord> timeUnits = new ArrayList(timeArray.length());
        long nowTime = System.currentTimeMillis();
        for (int j = 0; j < timeArray.length(); j++) {
            JSONObject timeObj = (JSONObject) timeArray.get(j);
            if (!(timeObj == null || TextUtils.isEmpty(timeObj.optString("id")))) {
                long startTime = timeObj.optLong("st");
                long endTime = timeObj.optLong("ed");
                if (endTime > nowTime && startTime < endTime) {
                    TimedRecord timeUnit = new TimedRecord();
                    timeUnit.setName(timeObj.optString("id"));
                    timeUnit.setStartTime(startTime);
                    timeUnit.setEndTime(endTime);
                    timeUnits.add(timeUnit);
                }
            }
        }
        timeUnits.sort(Comparator.comparing(TimedRecord::getStartTime));
        return timeUnits;
    }

    public static void cleanRepeatSticky(Context context) {
        List<CampaignTaskInfo> taskList = CampaignStore.getExpiredTasks();
        if (taskList.size() == 0) {
            return;
        }
        SharedPrefs sharedPrefs = new SharedPrefs(context, "push_sticky_his");
        for (CampaignTaskInfo task : taskList) {
            try {
                String selfShowInfo = new JSONObject(task.getBaseInfo()).optString("selfshow_info");
                if (!TextUtils.isEmpty(selfShowInfo)) {
                    JSONObject msgContent = new JSONObject(selfShowInfo).optJSONObject("msgContent");
                    if (msgContent != null) {
                        String pkgName = msgContent.optString("dispPkgName");
                        int notifyId = sharedPrefs.getInt(pkgName, 0);
                        if (notifyId != task.getNotifyId()) {
                            NotificationHelper.updateBadge(context, pkgName, task.getNotifyId());
                            sharedPrefs.remove(pkgName);
                            PushLog.logInfo("remove repeat stick msg success.");
                        }
                    } else {
                        continue;
                    }
                }
            } catch (JSONException e) {
                PushLog.logFault("remove repeat stick msg occur json exception.");
            }
        }
        CampaignStore.deleteExpiredTasks();
        CampaignStore.deleteOrphanMaterials();
    }

    public static void runAbortCheck(Context context, Intent intent) {
        String timeUnitId = intent.getStringExtra("timeUnitId");
        String campaignId = intent.getStringExtra("campaignId");
        if (!TextUtils.isEmpty(timeUnitId) && !TextUtils.isEmpty(campaignId)) {
            TaskExecutor.execute(new AbortDisplayTask(intent, context, campaignId, timeUnitId));
        }
    }

    private static void displayStickyForPush(Context context, SelfShowMessage selfshowMsg, Intent intent) {
        try {
            String campaignInfoStr = intent.getStringExtra("campaignInfo");
            JSONObject campaignInfo = new JSONObject(campaignInfoStr);
            JSONObject materialInfo = new JSONObject(campaignInfo.getString("sticky"));
            int style = materialInfo.optInt("style");
            if (style != 1 && style != 0) {
                PushLog.logError("sticky message style is invalid.");
                AppResourceUtil.reportEvent(context, "113", selfshowMsg, selfshowMsg.getNotifyId());
                return;
            }
            List<TimedRecord> timeUnits = parseTimeUnits(materialInfo);
            if (timeUnits.isEmpty()) {
                PushLog.logError("sticky display time is invalid.");
                AppResourceUtil.reportEvent(context, "112", selfshowMsg, selfshowMsg.getNotifyId());
                return;
            }
            List<StickySubMaterialInfo> materialInfoList = parseSubMaterials(materialInfo);
            if (materialInfoList.isEmpty()) {
                PushLog.logError("sticky MaterialInfo is invalid.");
                AppResourceUtil.reportEvent(context, "113", selfshowMsg, selfshowMsg.getNotifyId());
                return;
            }
            TimedRecord timeUnit = timeUnits.get(0);
            intent.putExtra("timeUnitId", timeUnit.getName());
            intent.putExtra("startTime", timeUnit.getStartTime());
            intent.putExtra("endTime", timeUnit.getEndTime());
            intent.putExtra("notifyId", selfshowMsg.getNotifyId());
            CampaignInfo campaignEntity = new CampaignInfo(campaignInfo);
            campaignEntity.setMaterialInfo(new StickyMaterial(materialInfo, false));
            campaignEntity.getMaterialInfo().setSubMaterials(materialInfoList);
            saveTasksAndMaterials(intent, campaignInfoStr, timeUnits, materialInfoList, campaignEntity);
            if (checkPendingAlarm(context, intent, timeUnit, selfshowMsg, campaignEntity)) {
                cacheBackgroundImage(selfshowMsg.getDispPkgName(), campaignEntity.getBgImage(), campaignEntity.getPicSize());
            } else if (timeUnit.getStartTime() > System.currentTimeMillis()) {
                scheduleDelayNotify(context, intent, timeUnit.getStartTime());
                cacheBackgroundImage(selfshowMsg.getDispPkgName(), campaignEntity.getBgImage(), campaignEntity.getPicSize());
            } else {
                StickyNotifier.show(context, selfshowMsg, campaignEntity, intent);
            }
        } catch (JSONException e) {
            PushLog.logNotice("sticky display parse json failed");
            AppResourceUtil.reportEvent(context, "113", selfshowMsg, -1);
        } catch (Exception e) {
            PushLog.logNotice("sticky display for push failed");
            AppResourceUtil.reportEvent(context, "113", selfshowMsg, -1);
        }
    }

    private static void delayDisplayFromIntent(Context context, Intent intent) {
        try {
            JSONObject campaignObj = new JSONObject(intent.getStringExtra("campaignInfo"));
            String campaignId = campaignObj.optString("campaignId");
            String timeUnitId = intent.getStringExtra("timeUnitId");
            refreshCampaign(context, campaignId, timeUnitId);
        } catch (JSONException e) {
            PushLog.logFault("sticky display delay parse json failed");
        }
    }

    private static void displayPushMessage(Context context, SelfShowMessage selfshowMsg, Intent intent) {
        if (AppResourceUtil.isAppAvailable(context, selfshowMsg.getDispPkgName())) {
            try {
                String campaignInfoStr = intent.getStringExtra("campaignInfo");
                JSONObject campaignInfo = new JSONObject(campaignInfoStr);
                JSONObject materialInfo = new JSONObject(campaignInfo.getString("sticky"));
                List<StickySubMaterialInfo> materialInfoList = parseSubMaterials(materialInfo);
                if (materialInfoList.isEmpty()) {
                    PushLog.logError("sticky MaterialInfo is invalid.");
                    AppResourceUtil.reportEvent(context, "113", selfshowMsg, selfshowMsg.getNotifyId());
                    return;
                }
                CampaignInfo campaignEntity = new CampaignInfo(campaignInfo);
                campaignEntity.setMaterialInfo(new StickyMaterial(materialInfo, false));
                campaignEntity.getMaterialInfo().setSubMaterials(materialInfoList);
                StickyNotifier.show(context, selfshowMsg, campaignEntity, intent);
                return;
            } catch (JSONException e) {
                PushLog.logFault("sticky display delay parse json failed");
                AppResourceUtil.reportEvent(context, "113", selfshowMsg, -1);
                return;
            }
        }
        PushLog.logTrace("display push message failed because of application not exists or parameter error.");
        delayDisplayFromIntent(context, intent);
        AppResourceUtil.reportEvent(context, "4", selfshowMsg, -1);
    }
}
