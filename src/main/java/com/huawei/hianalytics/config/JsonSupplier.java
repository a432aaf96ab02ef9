/*
 * Declares a no-argument source of a JSON object.
 */
package com.huawei.hianalytics.config;

import org.json.JSONObject;

public interface JsonSupplier {
    JSONObject get();
}
