/*
 * Builds the common parameters of one analytics event together with the collector it goes to. The
 * no-argument constructor fills them from this device: the stored default collector URL, a fixed
 * version number, the device type, and the user type when that is 3 or 5. The JSON constructor
 * takes every field from a JSON object instead. toMap adds version, hardware and the non-empty ext
 * and phoneType to the params map and returns that map itself, so callers add their own keys to
 * it.
 */
package com.huawei.android.pushagent.utils.report;

import android.text.TextUtils;

import cn.nllvm.nllvm.CLoaderbase;

import com.huawei.android.push.base.device.DeviceInfo;
import com.huawei.android.push.base.device.NetworkUtils;
import com.huawei.android.pushagent.PushApplication;
import com.huawei.android.pushagent.config.BiReportPrefs;
import com.huawei.android.pushagent.utils.common.PushLog;

import java.util.LinkedHashMap;

import org.json.JSONException;
import org.json.JSONObject;

public final class ReportEvent {
    private String biUrl;
    private String eventId;
    private String ext;
    private String hardware;
    private LinkedHashMap<String, String> params;
    private String phoneType;
    private String storageId;
    private String version;

    static {
        CLoaderbase.load();
    }

    // The default collector URL: entry "1" of the biUrls the report settings stored, "" if none
    private String f() {
        try {
            // An unset key gives "" from SharedPrefs, which JSONObject rejects, so it lands in the
            // catch.
            return new JSONObject(BiReportPrefs.getInstance().getString("biUrls")).optString("1");
        } catch (Exception e) {
            return "";
        }
    }

    // eventId
    public String b() {
        return this.eventId;
    }

    // biUrl
    public String c() {
        return this.biUrl;
    }

    // haStorageId
    public String d() {
        return this.storageId;
    }

    public native String e();

    // Sets eventId
    public ReportEvent a(String eventId) {
        this.eventId = eventId;
        return this;
    }

    // Sets ext
    public ReportEvent b(String ext) {
        this.ext = ext;
        return this;
    }

    public ReportEvent() {
        this.eventId = "";
        this.biUrl = "";
        this.storageId = "-1";
        this.version = "";
        this.ext = "";
        this.phoneType = "";
        this.params = new LinkedHashMap<>();
        // Replaces the empty default with the stored collector URL.
        this.biUrl = f();
        this.version = String.valueOf(110124301);
        this.hardware = String.valueOf(NetworkUtils.getDeviceType(PushApplication.getContext()));
        String type = DeviceInfo.getUserType();
        // Any other user type leaves phoneType empty, so toMap leaves it out.
        if (type.equals("3") || type.equals("5")) {
            this.phoneType = type;
        }
    }

    public ReportEvent(String json) {
        this.eventId = "";
        this.biUrl = "";
        this.storageId = "-1";
        this.version = "";
        this.ext = "";
        this.phoneType = "";
        this.params = new LinkedHashMap<>();
        try {
            JSONObject jSONObject = new JSONObject(json);
            this.eventId = jSONObject.optString("eventId");
            this.biUrl = jSONObject.optString("biUrl");
            // A missing key gives "" rather than the "-1" set above; LiveReporter.send sends both
            // to the default collector.
            this.storageId = jSONObject.optString("haStorageId");
            this.version = jSONObject.optString("version");
            this.ext = jSONObject.optString("ext");
            // hardware has no default, so after a parse error it stays null and toMap puts null
            // under "hardware".
            this.hardware = jSONObject.optString("hardware");
            this.phoneType = jSONObject.optString("phoneType");
        } catch (JSONException e) {
            // Only the JSONObject constructor can throw here, so on bad input every field keeps
            // its default.
            PushLog.e("parse report event json string error: ", e);
        }
    }

    public LinkedHashMap<String, String> toMap() {
        // Repeated calls rewrite the same keys and keep any keys callers added.
        this.params.put("version", this.version);
        if (!TextUtils.isEmpty(this.ext)) {
            this.params.put("ext", this.ext);
        }
        if (!TextUtils.isEmpty(this.phoneType)) {
            this.params.put("phoneType", this.phoneType);
        }
        this.params.put("hardware", this.hardware);
        return this.params;
    }
}
