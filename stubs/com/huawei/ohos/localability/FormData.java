package com.huawei.ohos.localability;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONObject;

/**
 * Stand-in for the form host's FormData: the form's JSON data and the images it names by key.
 */
public class FormData {
    private final JSONObject data;

    private final Map<String, byte[]> images = new HashMap<>();

    public FormData(JSONObject data) {
        this.data = data;
    }

    public void addImage(String name, byte[] image) {
        this.images.put(name, image);
    }

    public JSONObject getData() {
        return this.data;
    }

    public Map<String, byte[]> getImages() {
        return this.images;
    }
}
