/*
 * Sends GET and JSON POST requests to one fixed URL through the shared client from
 * HttpClientFactory. Each method builds the request, optionally sets its headers from the given
 * map, and executes it synchronously on the calling thread. It then evicts the shared client's
 * pooled connections whether or not the call succeeded. Failures are logged and become a null
 * result instead of an exception.
 */
package com.huawei.android.pushselfshow.http;

import java.io.IOException;
import java.util.Map;

import com.huawei.android.pushagent.utils.common.PushLog;
import com.huawei.secure.android.common.c.a_2;

import okhttp3.Headers;
import okhttp3.MediaType;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.RequestBody;
import okhttp3.Response;

public class HttpRequester {

    private String url = null;

    public HttpRequester(String url) {
        this.url = url;
    }

    /**
     * Returns the raw Response, or null if the client could not be built or the call threw; the
     * Response is not closed here, so reading and closing its body is left to the caller.
     */
    public Response get(Map<String, String> headers) {
        OkHttpClient client;
        Response response;

        client = null;
        response = null;

        try {
            Request.Builder builder = new Request.Builder().url(this.url).get();

            // A null headers map sends the request with no extra headers.
            if (headers != null) {
                // Headers.of throws on a null header name or value, which the catch below turns
                // into a null result.
                builder.headers(Headers.of(headers));
            }

            client = HttpClientFactory.getClient();
            response = client.newCall(builder.build()).execute();
        } catch (IOException e) {
            PushLog.warn("http get occur IOException", e);
        } catch (Exception e) {
            PushLog.warn("http get occur Exception", e);
        } finally {
            // Drop the pooled connections of the shared client
            if (client != null) {
                client.connectionPool().evictAll();
            }
        }

        return response;
    }

    public String postJsonForString(String json, Map<String, String> headers) {
        OkHttpClient client;
        Response response;

        client = null;
        response = null;

        try {
            Request.Builder builder = new Request.Builder().url(this.url).post(RequestBody.create(MediaType.parse("application/json; charset=UTF-8"), json));
            if (headers != null) {
                builder.headers(Headers.of(headers));
            }

            client = HttpClientFactory.getClient();
            response = client.newCall(builder.build()).execute();
            // Only 200 counts as success: a 201 or 204 is logged like an error and returns null,
            // as does a 200 with no body.
            int code = response.code();
            if (code != 200) {
                PushLog.verbose("http error " + code);
                return null;
            } else if (response.body() == null) {
                return null;
            } else {
                return response.body().string();
            }
        } catch (IOException e) {
            PushLog.warn("http execute occur IOException", e);
        } catch (Exception e) {
            PushLog.warn("http execute occur Exception", e);
        } finally {
            if (client != null) {
                client.connectionPool().evictAll();
            }
            // Because it is in finally, this runs after the body has already been read into the
            // returned String.
            a_2.a(response);
        }

        return null;
    }

    /**
     * Same request as postJsonForString, but the Response is returned unread whatever its status
     * code, and is null only when building or executing the call threw.
     */
    public Response postJson(String json, Map<String, String> headers) {
        OkHttpClient client;
        Response response;

        client = null;
        response = null;

        try {
            Request.Builder builder = new Request.Builder().url(this.url).post(RequestBody.create(MediaType.parse("application/json; charset=UTF-8"), json));
            if (headers != null) {
                builder.headers(Headers.of(headers));
            }

            client = HttpClientFactory.getClient();
            response = client.newCall(builder.build()).execute();
        } catch (IOException e) {
            PushLog.warn("http post occur IOException", e);
        } catch (Exception e) {
            PushLog.warn("http post occur Exception", e);
        } finally {
            if (client != null) {
                client.connectionPool().evictAll();
            }
        }

        return response;
    }
}
