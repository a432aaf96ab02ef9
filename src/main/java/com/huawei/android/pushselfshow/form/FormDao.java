/*
 * Stores and looks up pending form messages in the FreshFormMsgInfo table through RecordDao,
 * building each SQL statement as a formatted string. saveForms merges a batch against rows already
 * stored for the batch's bundle: it updates rows whose version is the same or newer, inserts form
 * ids it has not seen and reports older versions. The other helpers select or delete rows by form
 * id or by expiry. Id lists arrive as '#'-separated text, and toIdList rebuilds them as
 * comma-separated parsed longs, so only numeric ids reach the IN clauses.
 */
package com.huawei.android.pushselfshow.form;

import cn.nllvm.nllvm.CLoaderbase;

import com.huawei.android.pushagent.database.cache.RecordDao;
import com.huawei.android.pushagent.database.dao.FreshFormMsgInfo;
import com.huawei.android.pushagent.utils.common.PushLog;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public abstract class FormDao {
    public static List<FreshFormMsgInfo> queryExpiredForms() {
        // exceedTime is compared with the current wall-clock time in milliseconds, so a row is
        // returned once its stored deadline has passed.
        String sql = String.format(Locale.ENGLISH, "select * from FreshFormMsgInfo where exceedTime < %d", System.currentTimeMillis());
        return RecordDao.query(FreshFormMsgInfo.class, sql);
    }

    public static List<FreshFormMsgInfo> queryFormsByIds(String formIds) {
        String idList = toIdList(formIds);
        // No numeric id survived parsing, so no query is run and a new empty list is returned.
        if (idList.isEmpty()) {
            return new ArrayList<>();
        }
        // At most 30 rows come back, ordered by the msg text.
        String sql = String.format(Locale.ENGLISH,
            "SELECT * from FreshFormMsgInfo where formId in (%s) order by msg asc limit 30", idList);
        return RecordDao.query(FreshFormMsgInfo.class, sql);
    }

    /**
     * Rebuilds a '#'-separated id string as comma-separated longs. For example, "12# x#007"
     * becomes "12,7": " x" fails parsing and is logged and skipped, and "007" is written back from
     * its parsed value. Null input, empty input or input where every id is invalid gives "".
     */
    private static String toIdList(String formIds) {
        StringBuilder ids = new StringBuilder();
        if (formIds == null) {
            return "";
        }
        for (String formId : formIds.split("#")) {
            String trimmed = formId.trim();
            if (trimmed.isEmpty()) {
                continue;
            }
            long id;
            try {
                id = Long.parseLong(trimmed);
            } catch (NumberFormatException e) {
                PushLog.logFault("ignore invalid form id");
                continue;
            }
            // A comma goes only between ids, so the list never starts or ends with one.
            if (ids.length() != 0) {
                ids.append(",");
            }
            ids.append(id);
        }
        return ids.toString();
    }

    /**
     * Copies every field of the new message except the form id onto the stored record, then writes
     * that record back with RecordDao.update.
     */
    private static void updateFormInfo(FreshFormMsgInfo formMsg, FreshFormMsgInfo newMsg) {
        formMsg.setMsg(newMsg.getMsg());
        formMsg.setVersion(newMsg.getVersion());
        formMsg.setCookie(newMsg.getCookie());
        formMsg.setMcMsgId(newMsg.getMcMsgId());
        formMsg.setExceedTime(newMsg.getExceedTime());
        formMsg.setFormState(newMsg.getFormState());
        formMsg.setBundleName(newMsg.getBundleName());
        formMsg.setModuleName(newMsg.getModuleName());
        formMsg.setFormName(newMsg.getFormName());
        formMsg.setAbilityName(newMsg.getAbilityName());
        RecordDao.update(formMsg);
    }

    /**
     * Returns null when nothing was refused, which covers null or empty input and a bundle with no
     * stored rows. Otherwise it returns an array of {formId, result 15, updateTime in seconds},
     * one entry for each new form whose version is below the stored one.
     */
    public static JSONArray saveForms(List<FreshFormMsgInfo> formMsgs) {
        if (formMsgs == null || formMsgs.isEmpty()) {
            return null;
        }

        // Stored rows are fetched only for the first message's bundle, at most 200 of them, and
        // only those rows are matched against the batch.
        String bundleName = formMsgs.get(0).getBundleName();
        String sql = String.format(Locale.ENGLISH, "select * from FreshFormMsgInfo where bundleName = '%s' limit 200",
            bundleName == null ? null : bundleName.replace("'", "''"));
        List<FreshFormMsgInfo> existForms = RecordDao.query(FreshFormMsgInfo.class, sql);
        if (existForms.isEmpty()) {
            RecordDao.insertAll(formMsgs);
            return null;
        }

        List<FreshFormMsgInfo> insertedForms = new ArrayList<>();
        JSONArray refuseMsgs = null;
        try {
            for (FreshFormMsgInfo newForm : formMsgs) {
                boolean formExist = false;
                for (FreshFormMsgInfo existForm : existForms) {
                    if (newForm.getFormId() != existForm.getFormId()) {
                        continue;
                    }
                    formExist = true;
                    // Equal versions also overwrite. For example, with stored version 3, a new
                    // version 3 updates the row, while version 2 is refused with 15.
                    if (newForm.getVersion() >= existForm.getVersion()) {
                        updateFormInfo(existForm, newForm);
                    } else {
                        PushLog.logError("receive form msg lower version, drop msg");
                        if (refuseMsgs == null) {
                            refuseMsgs = new JSONArray();
                        }

                        JSONObject refuseMsg = new JSONObject();
                        refuseMsg.put("formId", newForm.getFormId());
                        refuseMsg.put("result", 15);
                        refuseMsg.put("updateTime", System.currentTimeMillis() / 1000);
                        refuseMsgs.put(refuseMsg);
                    }
                    // Each new form matches at most one stored row, so the search stops at the
                    // first id match.
                    break;
                }
                if (!formExist) {
                    insertedForms.add(newForm);
                }
            }
        } catch(JSONException e) {
            PushLog.logFault("save form msg occurs exception");
        }
        // Forms collected before any JSONException are still inserted.
        RecordDao.insertAll(insertedForms);
        return refuseMsgs;
    }

    public static void deleteFormById(long formId) {
        // formId is a long formatted with %d, so only its digits enter the statement.
        String sql = String.format(Locale.ENGLISH, "DELETE from FreshFormMsgInfo where formId = %d", formId);
        RecordDao.executeSql(sql);
    }

    public static void deleteFormsByIds(String formIds) {
        String idList = toIdList(formIds);
        if (idList.isEmpty()) {
            return;
        }
        String sql = String.format(Locale.ENGLISH, "DELETE from FreshFormMsgInfo where formId in (%s)", idList);
        RecordDao.executeSql(sql);
    }

    static {
        CLoaderbase.load();
    }
}
