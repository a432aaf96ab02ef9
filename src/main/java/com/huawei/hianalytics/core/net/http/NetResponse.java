/*
 * Immutable pair of a status code and message; the request error paths shown use negative codes.
 */
package com.huawei.hianalytics.core.net.http;

public class NetResponse {

    public final int code;

    public final String message;

    public NetResponse(int code, String message) {
        this.code = code;
        this.message = message;
    }

    public int getCode() {
        return code;
    }

    public String getMessage() {
        return message;
    }

}
