/*
 * Base for HTTP requests whose subclasses implement GET and POST; execute rejects an empty URL,
 * dispatches by method name and maps thrown exceptions to an error NetResponse.
 */
package com.huawei.hianalytics.core.net.http;

import android.text.TextUtils;

import com.huawei.hianalytics.core.net.NetUtils;

import java.util.Map;

/**
 * abstract class BaseRequest
 */
public abstract class BaseRequest {

    public String url;

    public byte[] body;

    public Map<String, String> headers;

    public BaseRequest(String url, Map<String, String> headers, byte[] body) {
        this.url = url;
        this.headers = headers;
        // Clones the body so the caller's array can't change it later; null becomes empty.
        this.body = body != null ? body.clone() : new byte[0];
    }

    public abstract NetResponse doGet();

    public abstract NetResponse doPost();

    public NetResponse execute(String method) {
        if (TextUtils.isEmpty(this.url)) {
            return new NetResponse(-104, "collectUrls is empty");
        }
        try {
            // Any method other than exactly "GET", null included, runs doPost.
            return "GET".equals(method) ? this.doGet() : this.doPost();
        }
        catch (Exception exception) {
            return NetUtils.errorResponse(exception);
        }
    }

    public NetResponse post() {
        return this.execute("POST");
    }

}
