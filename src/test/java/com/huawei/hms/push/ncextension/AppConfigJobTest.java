/*
 * Tests the app-config fetch and request signing under Robolectric. setUp first sends a control
 * broadcast with sub_type 0 naming the local server as report url and device-0008 as the device
 * id, which the config request later carries. Each test then sends an NC_EXTENSION broadcast or a
 * sub_type 1 control and checks the server request, its signing headers and the replies of type 4
 * or 5. The expected signature is recomputed here with HMAC-SHA256 from the credential the agent
 * stored.
 */
package com.huawei.hms.push.ncextension;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Application;
import android.content.ComponentName;
import android.content.Intent;
import android.os.Bundle;

import com.huawei.android.pushagent.Host;
import com.huawei.android.pushselfshow.receiver.ControlInfoReceiver;
import com.huawei.wisesecurity.ucs.credential.Credential;
import com.huawei.wisesecurity.ucs.credential.CredentialClient;

import localserver.LocalServer;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Base64;
import java.util.List;
import java.util.Map;

import javax.crypto.Mac;
import javax.crypto.spec.SecretKeySpec;

/** App config through NcExtensionReceiver (AppConfigUpdater, CredentialManager) and request signing (control 1/1). */
@RunWith(RobolectricTestRunner.class)
public class AppConfigJobTest {
    /**
     * The path the agent posts the config query to, under the server given as appConfigUrl.
     */
    private static final String APP_CONFIG = "/appdata/v1/config/query";

    private Application app;
    private LocalServer server;

    @Before
    public void setUp() throws Exception {
        app = Host.start();
        server = LocalServer.start(new File("examples/server"), false);
        Bundle settings = new Bundle();
        settings.putInt("sub_type", 0);
        settings.putString("report_event_urls", server.url());
        settings.putString("device_id", "device-0008");
        control(settings);
    }

    @After
    public void tearDown() {
        server.stop();
    }

    @Test
    public void configFetchIsSignedAndRepliedWithType4() throws Exception {
        extension("com.example.shop", "com.example.news");
        List<LocalServer.Request> requests = server.received(APP_CONFIG);
        assertEquals(1, requests.size());
        LocalServer.Request request = requests.get(0);
        JSONObject body = new JSONObject(request.body);
        // The packages keep the order of the broadcast's pkgName list.
        assertEquals("[\"com.example.shop\",\"com.example.news\"]", body.getJSONArray("pkgs").toString());
        assertEquals("device-0008", body.getString("deviceId"));
        Credential credential = storedCredential();
        assertEquals(credential.getAccessKey(), header(request, "X-UCS-AK"));
        assertEquals("com.huawei.hms.push", header(request, "X-UCS-AUTH-NAME"));
        // Authorization is the Base64 HMAC-SHA256 of the exact body with the stored secret key, so
        // any change to the body after signing fails this check.
        assertEquals(hmac(credential, request.body), header(request, "Authorization"));

        List<Intent> replies = Host.replies(4);
        assertEquals(1, replies.size());
        JSONArray appConfig = new JSONArray(replies.get(0).getStringExtra("appConfig"));
        // Only the shop's entry comes back, although both packages were requested.
        assertEquals(1, appConfig.length());
        assertEquals("com.example.shop", appConfig.getJSONObject(0).getString("pkgName"));
    }

    @Test
    public void signingRequestRepliesType5() throws Exception {
        Bundle extras = new Bundle();
        extras.putInt("sub_type", 1);
        extras.putString("req", "{\"pkgName\":\"com.example.shop\",\"ts\":1700000000}");
        extras.putString("root", server.url() + "/grs-root");
        extras.putString("cdn", server.url() + "/grs-cdn");
        control(extras);
        List<Intent> replies = Host.replies(5);
        assertEquals(1, replies.size());
        // The returned req is the caller's JSON with authName and ak added; signedReq is the HMAC
        // of this returned string, not of the original req.
        String req = replies.get(0).getStringExtra("req");
        JSONObject signed = new JSONObject(req);
        Credential credential = storedCredential();
        assertEquals("com.example.shop", signed.getString("pkgName"));
        assertEquals("com.huawei.hms.push", signed.getString("authName"));
        assertEquals(credential.getAccessKey(), signed.getString("ak"));
        assertEquals(hmac(credential, req), replies.get(0).getStringExtra("signedReq"));
    }

    @Test
    public void nonZeroResultSendsNothing() throws Exception {
        // the server stand-in has no config for this package and answers result 1
        extension("com.example.news");
        // The request is still made once; only the type 4 reply is withheld.
        assertEquals(1, server.received(APP_CONFIG).size());
        assertTrue(Host.replies(4).isEmpty());
    }

    private void control(Bundle extras) throws Exception {
        Intent intent = new Intent().setComponent(new ComponentName(app, ControlInfoReceiver.class));
        intent.putExtras(extras);
        // Put after putExtras so that it replaces any control_type the bundle holds.
        intent.putExtra("control_type", 1);
        app.sendBroadcast(intent);
        Host.settle();
    }

    private void extension(String... pkgs) throws Exception {
        Intent intent = new Intent("com.huawei.android.push.intent.NC_EXTENSION").setComponent(new ComponentName(app, NcExtensionReceiver.class));
        intent.putExtra("appConfigUrl", server.url());
        // Sent as a String ArrayList, keeping the caller's order.
        intent.putStringArrayListExtra("pkgName", new ArrayList<>(List.of(pkgs)));
        intent.putExtra("root", server.url() + "/grs-root");
        intent.putExtra("cdn", server.url() + "/grs-cdn");
        app.sendBroadcast(intent);
        Host.settle();
    }


    /** The credential the agent keeps, as the credential SDK reads it back. */
    private Credential storedCredential() throws Exception {
        String stored = com.huawei.wisesecurity.ucs.a.d.b.b("ucsCredential", "", app);
        // Rebuilds the Credential through CredentialClient so the test signs with the same access
        // key and secret key as the agent.
        return new CredentialClient.Builder().context(app).build().genCredentialFromString(stored);
    }

    private static String hmac(Credential credential, String data) throws Exception {
        Mac mac = Mac.getInstance("HmacSHA256");
        // The secret key is Base64 text and is decoded to raw bytes before it becomes the MAC key.
        mac.init(new SecretKeySpec(Base64.getDecoder().decode(credential.getSecretKey()), "HmacSHA256"));
        return Base64.getEncoder().encodeToString(mac.doFinal(data.getBytes(StandardCharsets.UTF_8)));
    }

    private static String header(LocalServer.Request request, String name) {
        for (Map.Entry<String, List<String>> header : request.headers.entrySet()) {
            // Header names are matched ignoring case; the first value is returned, or null when
            // the header is absent.
            if (header.getKey().equalsIgnoreCase(name)) {
                return header.getValue().get(0);
            }
        }
        return null;
    }
}
