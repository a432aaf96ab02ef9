/*
 * Declares a mapping from a JSON object and an index to a JSON object.
 */
package com.huawei.hianalytics.config;

import org.json.JSONObject;

public interface IndexedJsonTransformer {
    JSONObject transform(JSONObject jsonObject, int index);
}
