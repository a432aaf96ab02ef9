/*
 * Checks a downloaded image against a Base64 ECDSA signature whose first byte picks the verifying
 * key from a JSON object of keys. The JSON maps that byte, as a decimal string, to a Base64 X.509
 * EC public key; the remaining signature bytes are checked with SHA256withECDSA over the raw image
 * bytes. An empty sign, empty key JSON, no key for the selector, or an API level below 26 each
 * return true without checking.
 */
package com.huawei.android.pushselfshow.image;

import android.os.Build;
import android.text.TextUtils;

import java.security.KeyFactory;
import java.security.PublicKey;
import java.security.Signature;
import java.security.spec.X509EncodedKeySpec;
import java.util.Base64;

import com.huawei.android.pushagent.utils.common.PushLog;

import org.json.JSONException;
import org.json.JSONObject;

public class ImageVerifier {
    /**
     * Returns an empty string for empty input, malformed JSON or an absent field, since optString
     * yields an empty string for a missing key.
     */
    private static String getJsonField(String jsonField, String verifyPublicKey) {
        if(TextUtils.isEmpty(verifyPublicKey)) {
            return "";
        }
        try {
            JSONObject jsonObject = new JSONObject(verifyPublicKey);
            return jsonObject.optString(jsonField);
        } catch (JSONException jsonException) {
            PushLog.logWithCause("getPublicKey filed:", jsonException);
        }

        return "";
    }

    public static boolean verifySignature(byte[] imageBytes,String sign, String verifyPublicKey) throws Exception {
        if(TextUtils.isEmpty(sign)) {
            PushLog.logDebug("pic verify sign is empty");
            return true;
        }

        if(TextUtils.isEmpty(verifyPublicKey)) {
            PushLog.logDebug("pic verifyPublicKey is empty");
            return true;
        }

        // java.util.Base64 exists only from API 26 (O), so older devices skip verification.
        if(Build.VERSION.SDK_INT < Build.VERSION_CODES.O) {
            return true;
        }
        byte[] signByte = Base64.getDecoder().decode(sign);

        // The first byte of the signature selects the public key
        String caNum = String.valueOf(signByte[0]);
        // E.g. a first byte of 3 looks up key "3"; bytes above 127 are negative in Java, so 200
        // becomes "-56".
        String publicString = getJsonField(caNum,verifyPublicKey);
        if(TextUtils.isEmpty(publicString)) {
            PushLog.logDebug("pic verify publicKey is empty");
            return true;
        }

        KeyFactory kf = KeyFactory.getInstance("EC");
        X509EncodedKeySpec x509KeySpec =
                new X509EncodedKeySpec(Base64.getDecoder().decode(publicString));
        PublicKey mPublicKey = kf.generatePublic(x509KeySpec);

        Signature verifySignature = Signature.getInstance("SHA256withECDSA");
        verifySignature.initVerify(mPublicKey);
        verifySignature.update(imageBytes);

        // Byte 0 is the key selector, not part of the signature, so it is removed before verify.
        return verifySignature.verify(stripFirstByte(signByte));
    }

    /**
     * E.g. 72 bytes become 71; one byte or fewer gives an empty array.
     */
    private static byte[] stripFirstByte(byte[] sourceArray) {
        if(sourceArray.length <= 1) {
            return new byte[0];
        }

        byte[] destArray = new byte[sourceArray.length-1];
        System.arraycopy(sourceArray,1,destArray,0,destArray.length);
        return destArray;
    }
}
