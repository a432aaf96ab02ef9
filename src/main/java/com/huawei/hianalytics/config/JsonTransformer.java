/*
 * Declares a mapping from one JSON object to another JSON object.
 */
package com.huawei.hianalytics.config;

import org.json.JSONObject;

public interface JsonTransformer {
    JSONObject transform(JSONObject jsonObject);
}
