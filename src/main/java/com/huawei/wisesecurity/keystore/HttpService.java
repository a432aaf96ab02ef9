/*
 * Declares a REST client interface that sends a GET or a POST to a caller-given URL with
 * caller-given headers, yielding a pending string-bodied call.
 */
package com.huawei.wisesecurity.keystore;

import com.huawei.hms.network.httpclient.Submit;
import com.huawei.hms.network.restclient.anno.Body;
import com.huawei.hms.network.restclient.anno.GET;
import com.huawei.hms.network.restclient.anno.HeaderMap;
import com.huawei.hms.network.restclient.anno.POST;
import com.huawei.hms.network.restclient.anno.Url;

import java.util.Map;

public interface HttpService {
    @GET
    Submit<String> get(@Url String url, @HeaderMap Map<String, String> headers);

    /**
     * The body string is passed as the POST request body.
     */
    @POST
    Submit<String> post(@Url String url, @HeaderMap Map<String, String> headers, @Body String body);
}
