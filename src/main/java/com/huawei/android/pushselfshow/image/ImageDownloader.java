/*
 * Downloads image bytes over OkHttp with a size cap and an optional signature check, retrying up
 * to three times, and offers bitmap scale and crop helpers. downloadWithRetry sets a thread-local
 * flag to true before its loop; downloadOnce sets it to false on an oversize body, a failed
 * signature or an unknown host, and the loop then stops. Other failures, such as a non-200 code or
 * an I/O error, leave the flag true, so AppResourceUtil.refresh runs and another attempt follows.
 * downloadBitmap decodes the result with the same options ImageCache uses.
 */
package com.huawei.android.pushselfshow.image;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Matrix;

import com.huawei.android.pushagent.PushApplication;
import com.huawei.android.pushagent.utils.common.PushLog;
import com.huawei.android.pushselfshow.util.AppResourceUtil;
import com.huawei.android.pushselfshow.http.HttpClientFactory;
import com.huawei.secure.android.common.c.a_2;

import java.io.BufferedInputStream;
import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.net.UnknownHostException;

import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;

public abstract class ImageDownloader {
    /**
     * false means stop retrying; true or unset means keep going. Being per thread, concurrent
     * downloads do not affect each other's loops.
     */
    private static final ThreadLocal<Boolean> abortRetry = new ThreadLocal<>();

    /**
     * Scales to the given size in pixels with filtering; e.g. 200x100 to width 100, height 100
     * uses factors 0.5 and 1.0. Null input gives null, and on any exception the original bitmap is
     * returned.
     */
    public static Bitmap scaleBitmap(Bitmap bitmap, float width, float height) {
        Bitmap resizedBitmap = null;

        try {
            if(bitmap == null) {
                PushLog.logNotice("reScaleBitmap fail, error:bitmap is null");
                return null;
            }

            int iBitmapWidth = bitmap.getWidth();
            int iBitmapHeight = bitmap.getHeight();
            Matrix matrix = new Matrix();
            matrix.postScale(width / iBitmapWidth, height / iBitmapHeight);

            resizedBitmap = Bitmap.createBitmap(bitmap, 0, 0, iBitmapWidth, iBitmapHeight, matrix, true);
            if(resizedBitmap != null) {
                PushLog.logInfo("reScaleBitmap success");
                return resizedBitmap;
            }
        } catch (Exception e) {
            PushLog.logErrorWithCause("reScaleBitmap fail, error: " + e, e);
        }

        return bitmap;
    }

    /**
     * Keeps the top-left width by height region; if createBitmap throws, for example when the
     * region exceeds the source, the error is logged and the input is returned as is.
     */
    public static Bitmap cropBitmap(Bitmap bitmap, int width, int height) {
        Bitmap croppedBitmap = null;
        try {
            croppedBitmap = Bitmap.createBitmap(bitmap, 0, 0, width, height);
            if(croppedBitmap != null) {
                PushLog.logInfo("cutBitmap success");
                return croppedBitmap;
            }
        } catch (Exception e) {
            PushLog.logErrorWithCause("cutBitmap fail, error: " + e, e);
        }
        return bitmap;
    }

    /**
     * Stops as soon as the total passes limit, so the result can exceed limit by up to one 8 KB
     * chunk; callers detect oversize by length greater than limit. Any exception gives an empty
     * array, which callers treat as failure.
     */
    private static byte[] readStreamLimited(InputStream inputStream, int limit) {
        try (ByteArrayOutputStream byteArrayOutputStream = new ByteArrayOutputStream()) {
            byte[] byteBuffer = new byte[8 * 1024];
            int len = -1;
            while((len = inputStream.read(byteBuffer)) != -1) {
                byteArrayOutputStream.write(byteBuffer, 0, len);
                if(byteArrayOutputStream.size() > limit) {
                    break;
                }
            }

            return byteArrayOutputStream.toByteArray();
        } catch (RuntimeException e) {
            PushLog.logWarnWithCause("trans to byte with RuntimeException", e);
            return new byte[0];
        } catch (Exception e) {
            PushLog.logWarnWithCause("trans to byte with Exception", e);
        }
        return new byte[0];
    }

    private static byte[] downloadOnce(String url, int limitSize, String sign, String publicKey) {
        OkHttpClient client = null;
        Response response = null;
        BufferedInputStream bufferedInputStream = null;
        try {
            Request.Builder requestBuilder = new Request.Builder().url(url).get();
            client = HttpClientFactory.getClient();
            response = client.newCall(requestBuilder.build()).execute();
            // A non-200 code returns empty without touching abortRetry, so the retry loop tries
            // again.
            if(response.code() != 200) {
                PushLog.logInfo("downLoadSgThread: ResponseCode," + response.code());
                return new byte[0];
            }
            if(response.body() == null) {
                return new byte[0];
            }
            bufferedInputStream = new BufferedInputStream(response.body().byteStream());
            // limitSize is in KB: 512 gives a cap of 524288 bytes.
            int maxReadSize = limitSize * 1024;
            byte[] readedBytes = readStreamLimited(bufferedInputStream, maxReadSize);
            if(readedBytes.length > maxReadSize) {
                PushLog.logError("downLoad picture size more than " + maxReadSize);
                abortRetry.set(false);
                return new byte[0];
            }

            // verifySignature returns true when there is nothing to check, so images without a
            // sign or key pass.
            if(!ImageVerifier.verifySignature(readedBytes, sign, publicKey)) {
                abortRetry.set(false);
                PushLog.logError("pic verify result is false!");
                return new byte[0];
            }
            PushLog.logInfo("downLoad success");
            return readedBytes;
        } catch (UnknownHostException e) {
            abortRetry.set(false);
            PushLog.logErrorWithCause("downLoadSgThread download UnknownHostException error", e);
        } catch (Exception e) {
            PushLog.logErrorWithCause("downLoadSgThread download IOException error", e);
        } catch (OutOfMemoryError e) {
            PushLog.logNotice("downLoadSgThread download OutOfMemoryError");
        } finally {
            // Evicts pooled connections after every attempt, so the next attempt does not reuse
            // one.
            if(client!= null) {
                client.connectionPool().evictAll();
            }
            a_2.a(bufferedInputStream);
            a_2.a(response);
        }
        return new byte[0];
    }

    /**
     * Makes at most three attempts and returns the first non-empty result, else an empty array.
     */
    public static byte[] downloadWithRetry(String url, int limitSize, String sign, String publicKey) {
        abortRetry.set(true);
        for (int i = 0; i < 3; i++) {
            byte[] resultBytes = downloadOnce(url, limitSize, sign, publicKey);
            if (resultBytes.length != 0) {
                PushLog.logWarn("retry download image success in " + i + " times");
                return resultBytes;
            }
            Boolean abort = abortRetry.get();
            if (abort != null && !abort) {
                PushLog.logTrace("retry download image failed");
                break;
            }
            PushLog.logTrace("retry download image failed in " + i + " times");
            // Runs after each failed attempt that did not stop the loop, including the third.
            AppResourceUtil.refresh(PushApplication.getContext());
        }
        return new byte[0];
    }

    /**
     * Null when every attempt fails; otherwise decoded at full size as RGB_565, which can still
     * give null if BitmapFactory cannot read the bytes.
     */
    public static Bitmap downloadBitmap(String url, int limitSize, String sign, String publicKey){
        byte[] imageBytes = downloadWithRetry(url,limitSize,sign,publicKey);
        if(imageBytes.length == 0) {
            return null;
        }
        BitmapFactory.Options mOptions = new BitmapFactory.Options();
        mOptions.inDither = false;
        mOptions.inPurgeable = true;
        mOptions.inSampleSize = 1;
        mOptions.inPreferredConfig = Bitmap.Config.RGB_565;
        return BitmapFactory.decodeByteArray(imageBytes, 0, imageBytes.length, mOptions);
    }
}
