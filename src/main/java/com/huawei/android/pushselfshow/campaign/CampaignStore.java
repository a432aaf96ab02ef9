/*
 * Static helpers that read and write three local database tables through DbHelper and RecordDao:
 * campaign tasks, the display materials of each campaign, and a per-campaign history of material
 * ids with an expirationTime. Tasks are identified by campaignId plus timeUnitId and ordered by
 * startTime. Materials are ordered by weight, then id. Time checks compare stored epoch
 * milliseconds with System.currentTimeMillis() at the moment of the call. The single-task lookup
 * binds campaignId as a query parameter; the other statements format their values into the SQL
 * text, passing string values through escapeSqlValue first.
 */
package com.huawei.android.pushselfshow.campaign;

import android.database.Cursor;
import android.text.TextUtils;

import cn.nllvm.nllvm.CLoaderbase;

import com.huawei.android.pushagent.platform.PendingIntentResolver;
import com.huawei.android.pushagent.utils.common.PushLog;
import com.huawei.android.pushagent.database.cache.RecordDao;
import com.huawei.android.pushagent.database.helper.DbHelper;
import com.huawei.android.pushagent.database.dao.topcampaign.CampaignHistory;
import com.huawei.android.pushagent.database.dao.topcampaign.CampaignMaterialInfo;
import com.huawei.android.pushagent.database.dao.topcampaign.CampaignTaskInfo;

import java.util.Collections;
import java.util.List;
import java.util.Locale;

public abstract class CampaignStore {
    static {
        CLoaderbase.load();
    }

    public CampaignStore() {
        super();
    }

    // doubles single quotes so a value cannot end the SQL string literal it is placed in
    private static String escapeSqlValue(String value) {
        return value == null ? null : value.replace("'", "''");
    }

    // The campaign's earliest task, or null when it has none or the query fails
    public static CampaignTaskInfo a(String campaignId) {
        // A null or empty id returns null without opening the database.
        if (TextUtils.isEmpty(campaignId)) {
            return null;
        }
        // The limit of 1 with ascending startTime picks the earliest task, so a campaign with
        // several time units yields the one that starts first.
        String sql = "select * from CampaignTaskInfo where campaignId = ? order by startTime asc limit 1";
        try (Cursor cursor = DbHelper.getInstance().getReadableDatabase().rawQuery(sql, new String[]{campaignId})) {
            List<CampaignTaskInfo> tasks = RecordDao.cursorToList(CampaignTaskInfo.class, cursor);
            return tasks.isEmpty() ? null : tasks.get(0);
        } catch (Exception e) {
            PushLog.logErrorWithCause("query campaign task failed", e);
            return null;
        }
    }

    /**
     * The same lookup as a(String), under a descriptive name.
     */
    public static CampaignTaskInfo getTask(String campaignId) { return a(campaignId); }

    public static String getCampaignIdByNotifyId(int notifyId) {
        // The int is formatted with Locale.ENGLISH so the digits stay ASCII; an empty string, not
        // null, is returned when no task has this notifyId.
        String sql = "select campaignId from CampaignTaskInfo where notifyId = \'%d\'";
        List<String> campaignIds = RecordDao.queryColumn("campaignId", String.format(Locale.ENGLISH, sql, notifyId));
        return !campaignIds.isEmpty() ? campaignIds.get(0) : "";
    }

    public static List<CampaignTaskInfo> getAllTasks() {
        List<CampaignTaskInfo> tasks = RecordDao.query(CampaignTaskInfo.class, "select * from CampaignTaskInfo order by startTime asc");
        // An empty result is replaced by the shared immutable Collections.emptyList().
        if (tasks.size() == 0) {
            return Collections.emptyList();
        }

        return tasks;
    }

    public static List<CampaignMaterialInfo> getMaterials(String campaignId, int maxCount, int style) {
        if(TextUtils.isEmpty(campaignId)) {
            return Collections.emptyList();
        }

        // Style 1 needs a positive count, so a count below 1 returns nothing; other styles
        // continue even with maxCount 0.
        if((style == 1) && (maxCount < 1)) {
            return Collections.emptyList();
        }

        String sql = "select * from CampaignMaterialInfo where campaignId = \'%s\' order by weight asc , id asc limit \'%d\'";
        // Style 0 reads a single row; any other style reads 2*maxCount+1 rows, e.g. maxCount 3
        // gives limit 7, which is more than the count the display asks for.
        int limit = style == 0 ? 1 : (maxCount << 1) + 1;

        return RecordDao.query(CampaignMaterialInfo.class, String.format(Locale.ENGLISH, sql, escapeSqlValue(campaignId), limit));
    }

    /**
     * Writes the task back through RecordDao.update; StickyCampaignManager.b uses it to store
     * lastPullTime and availablePullCount.
     */
    public static void a(CampaignTaskInfo taskInfo) {
        RecordDao.update(taskInfo);
    }

    public static void deleteTask(String campaignId, String timeUnitId) {
        if((!TextUtils.isEmpty(campaignId)) && (!TextUtils.isEmpty(timeUnitId))) {
            // Both keys are required; if either is empty nothing is deleted, so a call only
            // removes rows that match that exact pair.
            RecordDao.execute(String.format(Locale.ENGLISH, "delete from CampaignTaskInfo where campaignId = \'%s\' and timeUnitId = \'%s\'", escapeSqlValue(campaignId), escapeSqlValue(timeUnitId)));
        }
    }

    public static void deleteMaterials(String campaignId, List<String> materialIds) {
        // materialIds must be non-null because size() is called on it; an empty list or campaignId
        // skips the delete.
        if((!TextUtils.isEmpty(campaignId)) && (materialIds.size() != 0)) {
            // One delete statement is built per material id, and all of them are handed to
            // executeAll in a single call.
            String[] statements = new String[materialIds.size()];
            int i;
            for(i = 0; i < materialIds.size(); ++i) {
                statements[i] = String.format(Locale.ENGLISH, "delete from CampaignMaterialInfo where campaignId = \'%s\' and materialId = \'%s\'", escapeSqlValue(campaignId), escapeSqlValue(materialIds.get(i)));
            }

            RecordDao.executeAll(statements);
        }
    }

    public static void saveTasks(List<CampaignTaskInfo> tasks) {
        if((tasks != null) && (tasks.size() != 0)) {
            RecordDao.insertAll(tasks);
        }
    }

    public static List<CampaignTaskInfo> getExpiredTasks() {
        // Times are epoch milliseconds; a task whose endTime equals the current time is not yet
        // expired.
        return RecordDao.query(CampaignTaskInfo.class, String.format(Locale.ENGLISH, "select * from CampaignTaskInfo where endTime < \'%d\'", Long.valueOf(System.currentTimeMillis())));
    }

    public static void deleteMaterialsByCampaign(String campaignId) {
        if(TextUtils.isEmpty(campaignId)) {
            return;
        }

        // Removes every material of the campaign; saveMaterials calls this just before it inserts
        // the new set.
        RecordDao.execute(String.format(Locale.ENGLISH, "delete from CampaignMaterialInfo where campaignId = \'%s\'", escapeSqlValue(campaignId)));
    }

    public static void saveMaterialInfos(List<CampaignMaterialInfo> materials) {
        if((materials != null) && (materials.size() != 0)) {
            RecordDao.insertAll(materials);
        }
    }

    public static List<String> getHistoryMaterialIds(String campaignId) {
        if(TextUtils.isEmpty(campaignId)) {
            return Collections.emptyList();
        }

        // Only history rows whose expirationTime is still in the future are returned, so
        // saveMaterials skips an id only until its history entry expires.
        return RecordDao.queryColumn("materialId", String.format(Locale.ENGLISH, "select materialId from CampaignHistory where campaignId = \'%s\' and expirationTime > \'%d\'", escapeSqlValue(campaignId), Long.valueOf(System.currentTimeMillis())));
    }

    public static void deleteExpiredTasks() {
        RecordDao.execute(String.format(Locale.ENGLISH, "delete from CampaignTaskInfo where endTime < \'%d\'", Long.valueOf(System.currentTimeMillis())));
    }

    public static void saveHistory(List<CampaignHistory> history) {
        if((history != null) && (history.size() != 0)) {
            RecordDao.insertAll(history);
        }
    }

    public static void deleteExpiredHistory() {
        // For any user other than the system user this returns without deleting anything.
        if(!PendingIntentResolver.getInstance().isSystemUser()) {
            PushLog.logDebug("only support system user.");
            return;
        }

        RecordDao.execute(String.format(Locale.ENGLISH, "delete from CampaignHistory where expirationTime < \'%d\'", Long.valueOf(System.currentTimeMillis())));
    }

    public static void deleteTasksByCampaign(String campaignId) {
        if(TextUtils.isEmpty(campaignId)) {
            return;
        }

        RecordDao.execute(String.format(Locale.ENGLISH, "delete from CampaignTaskInfo where campaignId = \'%s\'", escapeSqlValue(campaignId)));
    }

    public static void deleteOrphanMaterials() {
        // Deletes materials whose campaign has no task row left, e.g. after deleteExpiredTasks or
        // deleteTasksByCampaign.
        RecordDao.execute("delete from CampaignMaterialInfo where campaignId not in (select campaignId from CampaignTaskInfo)");
    }
}
