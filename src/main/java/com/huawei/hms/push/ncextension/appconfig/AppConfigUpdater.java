/*
 * Fetches app configuration for a list of packages from a server named in an incoming intent and
 * forwards the result through AppResourceUtil. updateAppConfig checks the intent's extras and
 * builds a JSON body from the package names and the decrypted device id. It then gets a credential
 * from CredentialManager, signs the body with it, and posts the body with signature headers to the
 * config query endpoint. handleConfigResponse passes on only a response with result 0 and a
 * non-empty appConfig array. Each failed check logs and ends the update early.
 */
package com.huawei.hms.push.ncextension.appconfig;

import android.content.Context;
import android.content.Intent;
import android.text.TextUtils;
import android.util.ArrayMap;

import com.huawei.android.pushagent.config.ConfigPrefs;
import com.huawei.android.pushagent.security.Crypto;
import com.huawei.android.pushagent.utils.common.PushLog;
import com.huawei.android.pushselfshow.util.AppResourceUtil;
import com.huawei.android.pushselfshow.http.HttpRequester;
import com.huawei.hms.push.ncextension.credential.CredentialManager;
import com.huawei.wisesecurity.ucs.credential.Credential;

import java.util.ArrayList;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class AppConfigUpdater {
    /**
     * Returns an empty string for a null or empty list, and also when building the JSON throws.
     * updateAppConfig treats the empty string as a signal to stop. For packages a and b, the body
     * holds pkgs as ["a","b"] plus deviceId.
     */
    private static String buildRequestBody(ArrayList<String> packageNames) {
        if (packageNames == null || packageNames.isEmpty()) {
            return "";
        }
        try {
            JSONObject json = new JSONObject();
            json.put("pkgs", new JSONArray(packageNames));
            // Any exception from decrypt or ConfigPrefs is caught below, so no body is built and
            // the update stops.
            json.put("deviceId", Crypto.decrypt(ConfigPrefs.getInstance().getString("device_id")));
            return json.toString();
        } catch (Exception e) {
            PushLog.logErrorWithCause("get body occur Exception:", e);
            return "";
        }
    }

    /**
     * The three headers match the map's capacity: the credential's access key, the fixed auth
     * name, and the body's signature as Authorization.
     */
    private static Map<String, String> buildHeaders(String accessKey, String authorization) {
        ArrayMap<String, String> headers = new ArrayMap<>(3);
        headers.put("X-UCS-AK", accessKey);
        headers.put("X-UCS-AUTH-NAME", "com.huawei.hms.push");
        headers.put("Authorization", authorization);
        return headers;
    }

    private static void handleConfigResponse(Context context, String response) {
        if (TextUtils.isEmpty(response)) {
            PushLog.logNotice("rsp is null");
            return;
        }
        try {
            JSONObject json = new JSONObject(response);
            // optInt gives 0 when result is absent, so a response without that field counts as
            // success and goes on to the appConfig check.
            int result = json.optInt("result");
            if (result != 0) {
                PushLog.logNotice("get config failed, result is " + result);
                return;
            }
            JSONArray appConfig = json.optJSONArray("appConfig");
            if (appConfig == null || appConfig.length() == 0) {
                PushLog.logNotice("data is null");
                return;
            }
            Intent intent = new Intent();
            // The array is passed on as its JSON text in the appConfig extra of a new Intent.
            intent.putExtra("appConfig", appConfig.toString());
            AppResourceUtil.sendAppConfig(context, intent, 4);
        } catch (JSONException e) {
            PushLog.logErrorWithCause("rsp config occur JSONException:", e);
        }
    }

    public static void updateAppConfig(Context context, Intent intent) {
        PushLog.logWarn("start to update app config");
        if (context == null || intent == null) {
            PushLog.logNotice("context or intent is null");
            return;
        }
        String configUrl = intent.getStringExtra("appConfigUrl");
        if (TextUtils.isEmpty(configUrl)) {
            PushLog.logNotice("app config url is empty");
            return;
        }
        String body = buildRequestBody(intent.getStringArrayListExtra("pkgName"));
        if (TextUtils.isEmpty(body)) {
            PushLog.logTrace("body is empty");
            return;
        }
        // Runs only after the URL and body checks pass, so rejected intents never reach prepare.
        AppResourceUtil.prepare(context);
        // The root and cdn extras become the static URLs that GrsUrlProvider returns to the
        // credential client during getCredential below.
        CredentialManager credentialManager = new CredentialManager(context, intent.getStringExtra("root"), intent.getStringExtra("cdn"));
        Credential credential = credentialManager.getCredential();
        if (credential == null) {
            return;
        }
        // The signature covers the exact body string that is posted. Changing the body after
        // signing would make it no longer match. An empty signature skips the request.
        String signData = credentialManager.signData(credential, body);
        if (!TextUtils.isEmpty(signData)) {
            // The fixed path /appdata/v1/config/query is appended to appConfigUrl as given in the
            // intent.
            handleConfigResponse(context, new HttpRequester(configUrl + "/appdata/v1/config/query").postJsonForString(body, buildHeaders(credential.getAccessKey(), signData)));
        }
    }
}
