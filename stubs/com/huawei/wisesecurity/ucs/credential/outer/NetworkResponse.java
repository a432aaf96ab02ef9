package com.huawei.wisesecurity.ucs.credential.outer;

import java.util.List;
import java.util.Map;

/**
 * Stand-in for the credential SDK's response that NetworkCapability fills.
 */
public class NetworkResponse {
    private int code;

    private Map<String, List<String>> headers;

    private String body;

    public void setCode(int code) {
        this.code = code;
    }

    public void setHeaders(Map<String, List<String>> headers) {
        this.headers = headers;
    }

    public void setBody(String body) {
        this.body = body;
    }
}
