/*
 * Applies form messages carried by an intent. Ids listed under visibleForm are updated at once
 * through FormUpdater, while ids under invisibleForm are stored through FormDao to be applied
 * later. When cached forms become visible, updateVisibleForms reloads their stored messages,
 * applies each one the same way, reports results per group and deletes them. clearExpiredForms
 * reports and removes stored messages past their exceedTime. Every report is a JSON array of
 * objects holding formId, a numeric result code and updateTime in seconds, sent through
 * AppResourceUtil.sendIntent together with the message's cookie, mcMsgId and package.
 */
package com.huawei.android.pushselfshow.form;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.text.TextUtils;

import cn.nllvm.nllvm.CLoaderbase;

import com.huawei.android.common.core.util.ByteEncoder;
import com.huawei.android.pushagent.PushApplication;
import com.huawei.android.pushagent.utils.NetworkType;
import com.huawei.android.pushagent.utils.common.PushLog;
import com.huawei.android.pushagent.database.cache.RecordDao;
import com.huawei.android.pushagent.database.dao.FreshFormMsgInfo;
import com.huawei.android.pushselfshow.entity.ResourceInfo;
import com.huawei.android.pushselfshow.util.AppResourceUtil;
import com.huawei.android.pushselfshow.image.ImageCache;
import com.huawei.ohos.localability.FormData;
import com.huawei.ohos.localability.FormException;
import com.huawei.ohos.localability.FormState;
import com.huawei.ohos.localability.FormUpdater;

import java.io.ByteArrayOutputStream;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class FormMsgHandler {
    /**
     * Applies one cached form message, as handleVisibleForm does for a new one: 13 when a required
     * image cannot be loaded, else the update result, with 0 turned into 1 when no image went along.
     */
    private static int handleFormMsg(FreshFormMsgInfo info, String mediaVerifyPublicKey) {
        try {
            JSONObject msg = new JSONObject(info.getMsg());
            // formData is a JSON string nested inside the message, so it is parsed a second time.
            // A missing key yields "", whose parsing throws JSONException and is reported as 99.
            JSONObject formInfo = new JSONObject(msg.optString("formData"));
            JSONArray images = msg.optJSONArray("images");
            JSONObject image = images == null ? null : images.optJSONObject(0);
            Bitmap bitmap = null;
            if (image != null) {
                // An absent or non-positive maxSize falls back to 512, the same rule loadImage
                // applies to new messages.
                int maxSize = msg.optInt("maxSize", 512);
                bitmap = ImageCache.loadNotifyPic(new ResourceInfo().setLabel(image.optString("url"))
                    .setPosition(maxSize <= 0 ? 512 : maxSize).setActionName(info.getBundleName())
                    .setSubtitle(image.optString("verifyKey")).setTitle(mediaVerifyPublicKey), false);
                if (image.optInt("require", 0) == 1 && bitmap == null) {
                    return 13;
                }
            }
            FormData formData;
            if (bitmap != null) {
                int hash = image.optString("url").hashCode();
                formInfo.put(image.optString("keyName"), "memory://" + hash);
                formData = new FormData(formInfo);
                formData.addImage(String.valueOf(hash), toPngBytes(bitmap));
            } else {
                formData = new FormData(formInfo);
            }
            int result = updateForm(info.getFormId(), formData);
            return (bitmap == null && result == 0) ? 1 : result;
        } catch (JSONException e) {
            PushLog.logFault("handle cached form msg occurs JSONException");
            return 99;
        }
    }

    /**
     * Reports results using the identity kept in a cached record: its already-encoded cookie,
     * mcMsgId, bundle name and original exceedTime. Every reporting path except the immediate
     * visible update goes through here.
     */
    private static void notifyFormResult(Context context, String result, FreshFormMsgInfo info) {
        Intent resultIntent = new Intent();
        resultIntent.putExtra("cookie", info.getCookie());
        resultIntent.putExtra("results", result);
        resultIntent.putExtra("mcMsgId", info.getMcMsgId());
        resultIntent.putExtra("pkgName", info.getBundleName());
        resultIntent.putExtra("exceedTime", info.getExceedTime());
        AppResourceUtil.sendIntent(context, resultIntent, 3);
    }

    /**
     * Returns 0 when FormUpdater accepts the data, otherwise the code errorToResult derives from
     * the FormException. Exceptions of other types pass to the caller.
     */
    public static int updateForm(long formId, FormData formData) {
        PushLog.logDebug("update form by msg");
        try {
            FormUpdater.updateForm(formId, formData);
        } catch (FormException exception) {
            return errorToResult(exception);
        }
        PushLog.logDebug("update form success");
        return 0;
    }

    // Maps the form error code to the result code reported back.
    private static int errorToResult(FormException exception) {
        PushLog.logFault(exception.getMessage());
        if (exception.getErrorCode().equals(FormException.ErrorCode.FORM_ID_NOT_EXIST)) {
            return 11;
        }
        if (exception.getErrorCode().equals(FormException.ErrorCode.MAX_REFRESH)) {
            return 12;
        }
        if (exception.getErrorCode().equals(FormException.ErrorCode.FA_NOT_IN_CURRENT_USER)) {
            return 14;
        }
        // Any error code not matched above gives 99, the same code handleFormMsg returns when a
        // cached message fails to parse.
        return 99;
    }

    private static byte[] toPngBytes(Bitmap bitmap) {
        // A null bitmap gives an empty array instead of reaching compress.
        if (bitmap == null) {
            return new byte[0];
        }
        ByteArrayOutputStream outputStream = new ByteArrayOutputStream();
        bitmap.compress(Bitmap.CompressFormat.PNG, 100, outputStream);
        return outputStream.toByteArray();
    }

    /**
     * Builds the same ResourceInfo as handleFormMsg, but takes the package name and verification
     * key from the intent instead of from a stored record.
     */
    private static Bitmap loadImage(Intent intent, JSONObject imgInfo, int maxSize) {
        String url = imgInfo.optString("url");
        ResourceInfo resource = new ResourceInfo();
        resource.setLabel(url);
        resource.setPosition(maxSize <= 0 ? 512 : maxSize);
        resource.setActionName(intent.getStringExtra("pkgName"));
        resource.setSubtitle(imgInfo.optString("verifyKey"));
        resource.setTitle(intent.getStringExtra("media_verify_publickey"));
        return ImageCache.loadNotifyPic(resource, false);
    }

    /**
     * Every entry of formIds gets result 13, and no update is attempted.
     */
    private static String buildUnavailableResults(String[] formIds) throws JSONException {
        JSONArray results = new JSONArray();
        for (String formId : formIds) {
            JSONObject result = new JSONObject();
            result.put("formId", formId);
            result.put("result", 13);
            result.put("updateTime", System.currentTimeMillis() / 1000);
            results.put(result);
        }
        return results.toString();
    }

    /**
     * Updates each id with the same FormData. When isAppUiUpdate is true, meaning no image was
     * attached, a success of 0 is reported as 1.
     */
    private static String buildResults(String[] formIds, FormData formData, boolean isAppUiUpdate) throws JSONException {
        JSONArray results = new JSONArray();
        for (String formId : formIds) {
            // Empty segments from a leading or doubled '#' are skipped, as in parseFormMsgs.
            if (TextUtils.isEmpty(formId)) {
                continue;
            }
            int result = updateForm(Long.parseLong(formId), formData);
            if (isAppUiUpdate && result == 0) {
                result = 1;
            }
            JSONObject resultObj = new JSONObject();
            resultObj.put("formId", formId);
            resultObj.put("result", result);
            resultObj.put("updateTime", System.currentTimeMillis() / 1000);
            results.put(resultObj);
        }
        return results.toString();
    }

    private static void sendResponse(Context context, String results, Intent intent, JSONObject selfshowInfo) {
        // An empty results string means there is nothing to report, so no intent is sent.
        if (TextUtils.isEmpty(results)) {
            return;
        }
        Intent resultIntent = new Intent();
        // The cookie arrives as bytes and is encoded to a string with ByteEncoder, the same
        // encoding parseFormMsgs stores.
        resultIntent.putExtra("cookie", ByteEncoder.encode(intent.getByteArrayExtra("cookie")));
        resultIntent.putExtra("results", results);
        resultIntent.putExtra("mcMsgId", intent.getStringExtra("mcMsgId"));
        resultIntent.putExtra("pkgName", intent.getStringExtra("pkgName"));
        // ttl is in seconds and defaults to 86400 when absent or non-positive. Widening it to long
        // before multiplying keeps large values from overflowing int; for example, ttl 3600 gives
        // now + 3,600,000 ms.
        int ttl = selfshowInfo.optInt("ttl");
        if (ttl <= 0) {
            ttl = 86400;
        }
        resultIntent.putExtra("exceedTime", System.currentTimeMillis() + ((long) ttl) * 1000);
        AppResourceUtil.sendIntent(context, resultIntent, 3);
    }

    /**
     * Updates all listed visible forms at once from the intent's selfshow_info and sends a single
     * reply covering every one of them.
     */
    private static void handleVisibleForm(Context context, Intent intent) {
        String visibleForms = intent.getStringExtra("visibleForm");
        if (TextUtils.isEmpty(visibleForms)) {
            PushLog.logFault("visible form msg info is empty");
            return;
        }

        String[] formIds = visibleForms.split("#");
        // split drops trailing empty strings, so input made only of '#', such as "##", gives a
        // zero-length array.
        if (formIds.length <= 0) {
            PushLog.logFault("visible form info list is empty");
            return;
        }

        try {
            JSONObject info = new JSONObject(intent.getStringExtra("selfshow_info"));

            // Without an image the forms are updated from formData alone.
            JSONArray images = info.optJSONArray("images");
            JSONObject image = images == null || images.length() <= 0 ? null : images.getJSONObject(0);
            int maxSize = info.optInt("maxSize", 512);
            Bitmap bitmap = image == null ? null : loadImage(intent, image, maxSize);
            // If a required image could not be loaded, no form is updated, and every id is
            // answered with 13.
            if (image != null && image.optInt("require", 0) == 1 && bitmap == null) {
                String fallback = buildUnavailableResults(formIds);
                sendResponse(context, fallback, intent, info);
                return;
            }

            JSONObject formInfo = new JSONObject(info.optString("formData"));
            FormData formData;
            if (bitmap != null) {
                int hash = image.optString("url").hashCode();
                String url = "memory://" + hash;
                formInfo.put(image.optString("keyName"), url);
                formData = new FormData(formInfo);
                formData.addImage(String.valueOf(hash), toPngBytes(bitmap));
            } else {
                formData = new FormData(formInfo);
            }

            // Passing bitmap == null marks the update as text-only, so successes are reported as 1
            // instead of 0.
            String results = buildResults(formIds, formData, bitmap == null);
            sendResponse(context, results, intent, info);
        } catch (JSONException e) {
            PushLog.logFault("prepare form msg response occurs JSONException failed.");
        }
    }

    /**
     * Builds one record for each non-empty id in the '#' list. All records share the raw
     * selfshow_info text, the intent metadata, the version and one exceedTime. Returns null when
     * the id list is empty or the JSON does not parse.
     */
    private static List<FreshFormMsgInfo> parseFormMsgs(Intent intent, String formIds, int state) {
        try {
            if (TextUtils.isEmpty(formIds)) {
                PushLog.logFault("form msg info is null");
                return null;
            }

            String msg = intent.getStringExtra("selfshow_info");
            JSONObject msgJson = new JSONObject(msg);

            // ttl is read as an int but held in a long, so the multiplication by 1000 is done in
            // long arithmetic. It defaults to 86400 s; for example, ttl 60 gives now + 60,000 ms.
            long exceedTime = msgJson.optInt("ttl");
            if (exceedTime <= 0) {
                exceedTime = 86400;
            }
            exceedTime = System.currentTimeMillis() + (exceedTime * 1000);

            List<FreshFormMsgInfo> formMsgs = new ArrayList<>();
            String[] splitted = formIds.split("#");
            for (String formId : splitted) {
                if (TextUtils.isEmpty(formId)) {
                    continue;
                }
                FreshFormMsgInfo formMsg = new FreshFormMsgInfo();
                formMsg.setFormId(Long.parseLong(formId));
                formMsg.setMsg(msg);
                formMsg.setBundleName(intent.getStringExtra("pkgName"));
                formMsg.setModuleName(intent.getStringExtra("moduleName"));
                formMsg.setFormName(intent.getStringExtra("formName"));
                formMsg.setAbilityName(intent.getStringExtra("abilityName"));
                formMsg.setCookie(ByteEncoder.encode(intent.getByteArrayExtra("cookie")));
                formMsg.setMcMsgId(intent.getStringExtra("mcMsgId"));
                formMsg.setExceedTime(exceedTime);
                formMsg.setVersion(msgJson.optInt("version"));
                formMsg.setFormState(state);
                formMsgs.add(formMsg);
            }
            return formMsgs;
        } catch (JSONException e) {
            PushLog.logFault("parse form message with JSONException");
            return null;
        }
    }

    /**
     * Stores messages for forms that are not shown yet. If saveForms refuses stale versions, the
     * refusals are reported with the first record's cookie, mcMsgId and package.
     */
    private static void handleInvisibleForm(Context context, Intent intent) {
        String invisibleForms = intent.getStringExtra("invisibleForm");
        if (TextUtils.isEmpty(invisibleForms)) {
            return;
        }

        List<FreshFormMsgInfo> formMsgs = parseFormMsgs(intent, invisibleForms, FormState.INVISIBLE.getValue());
        PushLog.logDebug("receive invisible form msg, save msg");

        // When parseFormMsgs returns null, saveForms also returns null and nothing is reported.
        JSONArray invalidForms = FormDao.saveForms(formMsgs);
        if (invalidForms != null && invalidForms.length() > 0) {
            // A non-empty refusal list implies formMsgs holds at least one record, so get(0) is
            // reached only with a non-empty list.
            FreshFormMsgInfo firstForm = formMsgs.get(0);
            notifyFormResult(context, invalidForms.toString(), firstForm);
        }
    }

    /**
     * Returns null when no cached row matches the visibleForm ids. Otherwise it maps each mcMsgId
     * to its still-valid cached records, while each expired row is answered with result 10 on its
     * own and deleted.
     */
    private static Map<String, List<FreshFormMsgInfo>> groupVisibleForms(Context context, Intent intent)
        throws JSONException {
        String visibleForms = intent.getStringExtra("visibleForm");
        List<FreshFormMsgInfo> formMsgCache = FormDao.queryFormsByIds(visibleForms);
        if (formMsgCache.isEmpty()) {
            PushLog.logNotice("NC receive form visible msg without formId cache");
            return null;
        }

        Map<String, List<FreshFormMsgInfo>> formMsgMap = new HashMap<>();
        for (FreshFormMsgInfo msg : formMsgCache) {
            if (msg.getExceedTime() < System.currentTimeMillis()) {
                PushLog.logDebug("cached form message out of exceed time");
                JSONObject invalid = new JSONObject();
                invalid.put("formId", msg.getFormId());
                invalid.put("result", 10);
                invalid.put("updateTime", System.currentTimeMillis() / 1000);
                JSONArray invalids = new JSONArray();
                invalids.put(invalid);
                notifyFormResult(context, invalids.toString(), msg);
                FormDao.deleteFormById(msg.getFormId());
                continue;
            }

            // Grouping by mcMsgId lets each original push message receive a single reply carrying
            // its own cookie.
            if (!formMsgMap.containsKey(msg.getMcMsgId())) {
                formMsgMap.put(msg.getMcMsgId(), new ArrayList<>());
            }
            List<FreshFormMsgInfo> groupMsg = formMsgMap.get(msg.getMcMsgId());
            if (groupMsg != null) {
                groupMsg.add(msg);
            }
        }
        return formMsgMap;
    }

    /**
     * Replays cached messages for forms that became visible, sending one reply per mcMsgId group
     * and then deleting the rows that were handled.
     */
    public static void updateVisibleForms(Context context, Intent intent) {
        try {
            Map<String, List<FreshFormMsgInfo>> formMsgList = groupVisibleForms(context, intent);
            if (formMsgList == null || formMsgList.size() == 0) {
                return;
            }
            for (Map.Entry<String, List<FreshFormMsgInfo>> entry : formMsgList.entrySet()) {
                JSONArray results = new JSONArray();
                StringBuilder formIds = new StringBuilder();
                for (FreshFormMsgInfo msg : entry.getValue()) {
                    int result = handleFormMsg(msg, intent.getStringExtra("media_verify_publickey"));
                    // A missing required image while network type is -1 is neither reported nor
                    // deleted, so the message stays cached for a later visible event until it
                    // expires.
                    if (result == 13 && NetworkType.getNetworkType() == -1) {
                        PushLog.logFault("network unavailable, skip update form msg");
                        continue;
                    }
                    JSONObject msgResult = new JSONObject();
                    msgResult.put("formId", msg.getFormId());
                    msgResult.put("result", result);
                    msgResult.put("updateTime", System.currentTimeMillis() / 1000);
                    results.put(msgResult);

                    // Handled ids are joined with '#' so deleteFormsByIds can parse them with the
                    // same toIdList rules.
                    if (formIds.length() != 0) {
                        formIds.append("#");
                    }
                    formIds.append(msg.getFormId());
                }
                // The reply is sent even when every message in the group was skipped. In that case
                // results is "[]", and the delete below does nothing because the id list is empty.
                notifyFormResult(context, results.toString(), entry.getValue().get(0));
                FormDao.deleteFormsByIds(formIds.toString());
            }
        } catch (JSONException e) {
            PushLog.logFault("prepare form msg response occurs JSONException failed.");
        }
    }

    /**
     * Both handlers read the same intent independently, and the visible update runs first.
     */
    public static void handleFormIntent(Context context, Intent intent) {
        handleVisibleForm(context, intent);
        handleInvisibleForm(context, intent);
    }

    /**
     * Reports result 10 for each row whose exceedTime has passed, one reply per row, and deletes
     * each row after its reply. The context comes from PushApplication because no caller context
     * is passed in.
     */
    public static void clearExpiredForms() {
        List<FreshFormMsgInfo> expiredForms = FormDao.queryExpiredForms();
        if (expiredForms.isEmpty()) {
            return;
        }

        try {
            for (FreshFormMsgInfo msg : expiredForms) {
                JSONObject result = new JSONObject();
                result.put("formId", msg.getFormId());
                result.put("result", 10);
                result.put("updateTime", System.currentTimeMillis() / 1000);
                JSONArray results = new JSONArray();
                results.put(result);
                notifyFormResult(PushApplication.getContext(), results.toString(), msg);
                RecordDao.delete(msg);
            }
        } catch (JSONException e) {
            PushLog.logFault("clear expired form msg occurs exception");
        }
    }

    static {
        CLoaderbase.load();
    }
}
