package com.huawei.wisesecurity.ucs.credential.outer;

import java.util.Map;

/**
 * Stand-in for the credential SDK's request handed to NetworkCapability.
 */
public class NetworkRequest {
    private final String url;

    private final String body;

    private final Map<String, String> headers;

    public NetworkRequest(String url, String body, Map<String, String> headers) {
        this.url = url;
        this.body = body;
        this.headers = headers;
    }

    public String getUrl() {
        return this.url;
    }

    public String getBody() {
        return this.body;
    }

    public Map<String, String> getHeaders() {
        return this.headers;
    }
}
