/*
 * Turns a broadcast's JSON array of live-activity report entries into one report per entry. Each
 * element is flattened into an ordered string map together with the device id read from
 * preferences and decrypted. Each map is then handed to LiveReporter with the code "98". A parse
 * error stops the loop and is only logged at debug level.
 */
package com.huawei.android.pushselfshow.liveactivity;

import android.content.Context;
import android.content.Intent;

import com.huawei.android.pushagent.config.ConfigPrefs;
import com.huawei.android.pushagent.security.Crypto;
import com.huawei.android.pushagent.utils.common.PushLog;
import com.huawei.android.pushagent.utils.report.LiveReporter;
import com.huawei.secure.android.common.intent.SafeBroadcastReceiver;

import java.util.LinkedHashMap;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class LiveReportInfoReceiver extends SafeBroadcastReceiver {
    /**
     * Keys go in a fixed order that LinkedHashMap keeps; missing fields fall back to opt defaults,
     * so {"pkgName":"a","reportType":2} gives pkgName "a", reportType "2", notifyId "0", errorMsg
     * "" and every other numeric field "0".
     */
    private LinkedHashMap<String, String> buildReportMap(JSONObject reportJs, String encodedDeviceId) {
        LinkedHashMap<String, String> reportParams = new LinkedHashMap<>();
        reportParams.put("pkgName", reportJs.optString("pkgName"));
        reportParams.put("mcMsgId", reportJs.optString("mcMsgId"));
        reportParams.put("notifyId", String.valueOf(reportJs.optLong("notifyId")));
        reportParams.put("clientMsgId", reportJs.optString("clientMsgId"));
        reportParams.put("reportType", String.valueOf(reportJs.optInt("reportType")));
        reportParams.put("operation", String.valueOf(reportJs.optInt("operation")));
        reportParams.put("externalType", String.valueOf(reportJs.optInt("externalType")));
        reportParams.put("capsuleType", String.valueOf(reportJs.optInt("capsuleType")));
        reportParams.put("extendType", String.valueOf(reportJs.optInt("extendType")));
        reportParams.put("type", String.valueOf(reportJs.optInt("type")));
        reportParams.put("version", String.valueOf(reportJs.optInt("version")));
        reportParams.put("deleteReason", String.valueOf(reportJs.optInt("deleteReason")));
        reportParams.put("liveEvent", reportJs.optString("liveEvent"));
        reportParams.put("resultCode", String.valueOf(reportJs.optInt("resultCode")));
        reportParams.put("errorMsg", reportJs.optString("errorMsg"));
        reportParams.put("DeviceId", encodedDeviceId);
        return reportParams;
    }

    @Override
    public void onReceiveMsg(Context context, Intent intent) {
        try {
            JSONArray reportInfoArray = new JSONArray(intent.getStringExtra("liveReportInfo"));
            // An empty array sends nothing and skips the device id lookup.
            if (reportInfoArray.length() <= 0) {
                PushLog.debug("parse live report info empty");
                return;
            }
            // Decrypted once per broadcast and shared by every entry in the array.
            String encodedDeviceId = Crypto.decrypt(ConfigPrefs.getInstance().getString("device_id"));
            for (int i = 0; i < reportInfoArray.length(); i++) {
                // getJSONObject throws when an element is not an object; entries before it have
                // already been sent, and the rest are dropped by the catch below.
                LinkedHashMap<String, String> reportParams = buildReportMap(reportInfoArray.getJSONObject(i), encodedDeviceId);
                LiveReporter.getInstance().sendLiveReport(context, "98", reportParams);
            }
            // The logged size counts array elements, which matches the number of reports sent only
            // when no exception occurred.
            PushLog.info("send live report info to BI, size = " + reportInfoArray.length());
        } catch (JSONException e) {
            PushLog.debug("report live report info occurs JSONException");
        }
    }
}
