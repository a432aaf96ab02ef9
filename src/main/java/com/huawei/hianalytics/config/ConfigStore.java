/*
 * Declares lookups for app, device and channel strings, a timestamp, keyed values, counts and
 * string maps, JSON suppliers and transformers chosen by key, namespace and feature checks, and a
 * clear operation.
 */
package com.huawei.hianalytics.config;

import java.util.Map;

import org.json.JSONObject;

public interface ConfigStore {
    void clear();

    String getAppId();

    int getCount(String key);

    String getDeviceId();

    IndexedJsonTransformer getJsonHandler(String key, JSONObject config);

    JsonSupplier getJsonSupplier(String key, String subKey);

    JsonTransformer getJsonProcessor(String key);

    Map<String, String> getStringMap(String key);

    String getChannel();

    String getValue(String key);

    long getTimestamp();

    boolean hasKey(String key);

    boolean isAllowed(String namespace);

    boolean isEnabled(String feature);
}
