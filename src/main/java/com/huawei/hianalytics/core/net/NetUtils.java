package com.huawei.hianalytics.core.net;

import com.huawei.hianalytics.core.log.Logger;
import com.huawei.hianalytics.core.net.http.NetResponse;

import java.io.IOException;
import java.net.ConnectException;
import java.net.UnknownHostException;

import javax.net.ssl.SSLHandshakeException;
import javax.net.ssl.SSLPeerUnverifiedException;

/**
 * class NetUtils
 */
public class NetUtils {

    /**
     * Parses a long, returning 0 if the string is not a number
     */
    public static long parseLongSafe(String str) {
        try {
            // Null input also throws NumberFormatException and yields 0.
            return Long.parseLong(str);
        } catch (NumberFormatException unused) {
            return 0L;
        }
    }

    /**
     * Maps a request failure to a negative NetResponse code with an empty message.
     */
    public static NetResponse errorResponse(Exception e) {
        // Missing permission.
        if (e instanceof SecurityException) {
            Logger.error("Utils", "NE-003");
            return new NetResponse(-101, "");
        }
        // The peer could not be verified.
        if (e instanceof SSLPeerUnverifiedException) {
            Logger.error("Utils", "NE-002");
            return new NetResponse(-105, "");
        }
        // The SSL handshake failed.
        if (e instanceof SSLHandshakeException) {
            Logger.error("Utils", "NE-002");
            return new NetResponse(-105, "");
        }
        // The connection could not be established.
        if (e instanceof ConnectException) {
            Logger.error("Utils", "NE-005");
            return new NetResponse(-103, "");
        }
        // The host cannot be resolved.
        if (e instanceof UnknownHostException) {
            Logger.error("Utils", "NE-006");
            return new NetResponse(-104, "");
        }
        // Other IOExceptions are handled separately.
        if (e instanceof IOException) {
            Logger.error("Utils", "NE-004");
            return new NetResponse(-102, "");
        }
        // All other exceptions
        Logger.error("Utils", "other Exception:" + e.getMessage());
        return new NetResponse(-102, "");
    }

}
