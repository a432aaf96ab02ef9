package com.huawei.hianalytics.process;

import android.content.Context;

import java.io.IOException;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import javax.net.ssl.HttpsURLConnection;

import org.json.JSONObject;

/**
 * Stand-in for the HiAnalytics SDK's analytics instance (com.huawei.hianalytics.process), with only
 * what LiveReporter calls. One instance per tag, made for one collector URL. onEvent POSTs the
 * event as JSON {"type", "eventId", "data"} to that URL; an event the collector does not take
 * (no answer, or a status other than 200) is kept, and onReport posts the kept events again.
 * HTTPS uses the secure-SDK stand-in's TLS settings, as the app's own client does.
 */
public class HiAnalyticsInstance {
    private static final Map<String, HiAnalyticsInstance> INSTANCES = new HashMap<>();

    private final Context context;
    private final String collectorUrl;
    private final List<JSONObject> kept = new ArrayList<>();

    private HiAnalyticsInstance(Context context, String collectorUrl) {
        this.context = context;
        this.collectorUrl = collectorUrl;
    }

    /**
     * The instance of this tag; a new one when the tag is new or its collector URL changed (the
     * events the old one kept move to the new one).
     */
    public static synchronized HiAnalyticsInstance getInstance(Context context, String tag, String collectorUrl) {
        HiAnalyticsInstance instance = INSTANCES.get(tag);
        if (instance == null || !String.valueOf(collectorUrl).equals(instance.collectorUrl)) {
            HiAnalyticsInstance old = instance;
            instance = new HiAnalyticsInstance(context, collectorUrl);
            if (old != null) {
                synchronized (old.kept) {
                    instance.kept.addAll(old.kept);
                }
            }
            INSTANCES.put(tag, instance);
        }
        return instance;
    }

    public void onEvent(int type, String eventId, LinkedHashMap<String, String> data) {
        JSONObject event = new JSONObject();
        try {
            event.put("type", type);
            event.put("eventId", eventId);
            event.put("data", new JSONObject(data == null ? new HashMap<String, String>() : data));
        } catch (Exception e) {
            return;
        }
        if (!post(event)) {
            synchronized (kept) {
                kept.add(event);
            }
        }
    }

    public void onReport(int type) {
        List<JSONObject> events;
        synchronized (kept) {
            events = new ArrayList<>(kept);
            kept.clear();
        }
        for (JSONObject event : events) {
            if (event.optInt("type") != type || !post(event)) {
                synchronized (kept) {
                    kept.add(event);
                }
            }
        }
    }

    private boolean post(JSONObject event) {
        HttpURLConnection connection = null;
        try {
            connection = (HttpURLConnection) new URL(collectorUrl).openConnection();
            if (connection instanceof HttpsURLConnection) {
                ((HttpsURLConnection) connection).setSSLSocketFactory(com.huawei.secure.android.common.b.a_2.a(context));
                ((HttpsURLConnection) connection).setHostnameVerifier(new com.huawei.secure.android.common.b.a.a_2());
            }
            connection.setConnectTimeout(5000);
            connection.setReadTimeout(5000);
            connection.setDoOutput(true);
            connection.setRequestMethod("POST");
            connection.setRequestProperty("Content-Type", "application/json; charset=UTF-8");
            try (OutputStream out = connection.getOutputStream()) {
                out.write(event.toString().getBytes(StandardCharsets.UTF_8));
            }
            return connection.getResponseCode() == 200;
        } catch (IOException | RuntimeException | java.security.GeneralSecurityException e) {
            return false;
        } finally {
            if (connection != null) {
                connection.disconnect();
            }
        }
    }
}
