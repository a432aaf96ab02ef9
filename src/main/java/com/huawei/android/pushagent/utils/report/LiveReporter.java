package com.huawei.android.pushagent.utils.report;

import android.content.Context;
import android.content.Intent;

import cn.nllvm.nllvm.CLoaderbase;

import com.huawei.android.pushagent.utils.common.PushLog;
import com.huawei.android.pushagent.utils.common.SharedPrefs;
import com.huawei.android.pushselfshow.entity.SelfShowMessage;
import com.huawei.android.pushselfshow.liveactivity.LiveActivityEntity;
import com.huawei.hianalytics.process.HiAnalyticsInstance;

import java.util.LinkedHashMap;

import org.json.JSONObject;

public class LiveReporter {
    static {
        CLoaderbase.load();
    }

    /**
     * A zero-length array used only as a monitor object.
     */
    private static final Object lock = new byte[0];
    private static volatile LiveReporter instance;

    private native String d(String str);

    private native String c(String str);

    private native HiAnalyticsInstance c(Context context, String str, String str2);

    private native boolean a(String str);

    private native boolean b(String str);

    private void putButtonInfo(Intent intent, LinkedHashMap<String, String> linkedHashMap) {
        if (intent != null && linkedHashMap != null) {
            // When the intent has no button extras, the map gets "btnNo" = "-1" and "btnNum" =
            // "0".
            int intExtra = intent.getIntExtra("selfshow_btn_no", -1);
            int intExtra2 = intent.getIntExtra("selfshow_btn_num", 0);
            linkedHashMap.put("btnNo", String.valueOf(intExtra));
            linkedHashMap.put("btnNum", String.valueOf(intExtra2));
        }
    }

    private native void a(String str, SelfShowMessage selfShowMessage, int i, String str2);

    private native void a(ReportEvent reportEvent);

    public static native LiveReporter a();

    public native void b();

    public native void a(Context context, Intent intent);

    public native void a(Context context, String str);

    public native void a(Context context, String str, Intent intent, SelfShowMessage selfShowMessage, int i);

    public native void a(Context context, String str, String str2, int i);

    public native void a(Context context, String str, String str2);

    public native void a(Context context, String str, SelfShowMessage selfShowMessage, String str2, String str3);

    public native void b(Context context, String str, String str2);

    public native void a(Context context, String str, String str2, String str3);

    public native void a(Context context, String str, LiveActivityEntity liveActivityEntity);

    public native void a(String str, String str2);

    public native void a(Context context, String str, SelfShowMessage selfShowMessage);

    public void sendLiveReport(Context context, String str, LinkedHashMap<String, String> linkedHashMap) {
        try {
            // A missing "biUrls" entry or bad JSON makes the call throw, and the catch below logs
            // it, so no event is sent.
            c(context, "PushAPK1", new JSONObject(new SharedPrefs(context, "push_BI_report").b("biUrls")).optString("1")).onEvent(0, str, linkedHashMap);
        } catch (Exception e) {
            PushLog.e("send live report info occurs exception: ", e);
        }
    }

    private LiveReporter() {
    }
}
