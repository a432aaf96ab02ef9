/*
 * Caches notification pictures and app icons as files under the app cache directory, with one
 * database row per picture holding its path and a stored sign. loadNotifyPic looks up the row by
 * image URL, checks the file, and decodes it through decodeCachedFile, which rejects the bytes
 * when b.a of them differs from the stored sign. Any miss or rejection falls through to
 * downloadNotifyPic, which fetches bytes through ImageDownloader, hands them to saveImageAsync to
 * be written on a TaskExecutor thread, and decodes the same bytes for return straight away. After
 * each save that is not self-show, cleanExpiredCache trims the oldest rows above 600, at most once
 * per hour. App icons take a separate path keyed by iconSK, with no database row.
 */
package com.huawei.android.pushselfshow.image;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.text.TextUtils;
import android.webkit.MimeTypeMap;

import cn.nllvm.nllvm.CLoaderbase;

import com.huawei.android.common.core.task.TaskExecutor;
import com.huawei.android.pushagent.PushApplication;
import com.huawei.android.pushagent.config.BiReportPrefs;
import com.huawei.android.pushagent.utils.common.PushLog;
import com.huawei.android.pushagent.utils.common.SharedPrefs;
import com.huawei.android.pushagent.database.cache.RecordDao;
import com.huawei.android.pushagent.database.dao.NcPicCache;
import com.huawei.android.pushselfshow.entity.ResourceInfo;
import com.huawei.android.pushselfshow.fastmessage.helper.NcPicCacheDao;
import com.huawei.android.pushselfshow.notify.AppIconLoader;
import com.huawei.secure.android.common.a.b.b;
import com.huawei.secure.android.common.c.a_2;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.nio.charset.StandardCharsets;
import java.util.List;

public class ImageCache {
    // Removes one cached image: its file, then its row
    public static void a(NcPicCache ncPicCache) {
        // A null or empty path skips the file step; the delete result is not checked, so
        // RecordDao.delete runs whether or not a file was removed.
        if (!TextUtils.isEmpty(ncPicCache.getPath())) {
            new File(ncPicCache.getPath()).delete();
        }
        RecordDao.delete(ncPicCache);
    }

    static {
        // Runs once when the class is first loaded, before any method here can be used.
        CLoaderbase.load();
    }

    /**
     * Reads the icon that saveAppIcon wrote at cacheDir/iconcache/<iconSK>.png and returns null
     * when that file is absent; the null sign means no integrity check is made.
     */
    public static Bitmap loadAppIcon(Context context, String iconSK) {
        String filePath = context.getCacheDir() + "/iconcache/" + iconSK + ".png";
        File iconFile = new File(filePath);
        if(iconFile.exists()) {
            return decodeCachedFile(iconFile, null);
        }
        return null;
    }

    /**
     * The label holds the image URL and actionName the local key that names the cache subfolder;
     * both must be non-empty or null is returned without any lookup or download.
     */
    public static Bitmap loadNotifyPic(ResourceInfo resourceInfo, boolean isSelfShow) {
        // If no image, skip load process
        if (TextUtils.isEmpty(resourceInfo.getLabel()) || TextUtils.isEmpty(resourceInfo.getActionName())) {
            return null;
        }

        // Rows are keyed by the image URL, the same value saveImageCacheRecord stores.
        NcPicCache picRecord = NcPicCacheDao.queryByImage(resourceInfo.getLabel());
        if (picRecord == null) {
            return downloadNotifyPic(resourceInfo, isSelfShow);
        }

        String localPath = picRecord.getPath();
        if (TextUtils.isEmpty(localPath)) {
            return downloadNotifyPic(resourceInfo, isSelfShow);
        }

        File cacheFile = new File(localPath);
        if (!cacheFile.exists()) {
            return downloadNotifyPic(resourceInfo, isSelfShow);
        }

        PushLog.logDebug("local img already exists:" + resourceInfo.getActionName());
        // A stored sign that does not match makes decodeCachedFile return null, which falls
        // through to a fresh download below.
        Bitmap cachedBitmap = decodeCachedFile(cacheFile, picRecord.getSha256Sign());
        return cachedBitmap != null ? cachedBitmap : downloadNotifyPic(resourceInfo, isSelfShow);
    }

    /**
     * This and the next two methods are plain aliases for loadNotifyPic, downloadNotifyPic and
     * isImageCached.
     */
    public static Bitmap loadBitmap(ResourceInfo resourceInfo, boolean isSelfShow) { return loadNotifyPic(resourceInfo, isSelfShow); }

    public static Bitmap fetch(ResourceInfo resourceInfo, boolean isSelfShow) { return downloadNotifyPic(resourceInfo, isSelfShow); }

    public static boolean isCached(String localSk, String imgUrl) { return isImageCached(localSk, imgUrl); }

    /**
     * Reads the whole file into memory in 1 KB chunks, then decodes it. With a non-empty sign, b.a
     * of the bytes taken as UTF-8 text must equal it or null is returned; a null or empty sign
     * skips that check. Any exception, including a missing file, is logged and yields null.
     */
    public static Bitmap decodeCachedFile(File cacheFile, String sign) {
        String errMessage = "Exception when load Cached image";
        try (FileInputStream fileInputStream = new FileInputStream(cacheFile)) {
            ByteArrayOutputStream bout = new ByteArrayOutputStream(1024);
            byte[] buffer = new byte[1024];
            int len = 0;
            while ((len = fileInputStream.read(buffer)) != -1) {
                bout.write(buffer, 0, len);
            }
            byte[] bytes = bout.toByteArray();
            if(!TextUtils.isEmpty(sign)) {
                String calculatedSign = b.a(new String(bytes, StandardCharsets.UTF_8));
                if(!sign.equals(calculatedSign)) {
                    PushLog.logError("local img is destroyed");
                    return null;
                }
            }

            // RGB_565 stores 2 bytes per pixel instead of 4 and drops alpha; inSampleSize 1 keeps
            // full resolution.
            BitmapFactory.Options mOptions = new BitmapFactory.Options();
            mOptions.inDither = false;
            mOptions.inPurgeable = true;
            mOptions.inSampleSize = 1;
            mOptions.inPreferredConfig = Bitmap.Config.RGB_565;

            return BitmapFactory.decodeByteArray(bytes, 0, bytes.length, mOptions);
        } catch (FileNotFoundException e) {
            errMessage = "Cached image file not found";
        } catch (Exception e) {
        }

        // Reached only from the catch blocks; errMessage keeps its default unless the file was
        // missing.
        PushLog.logFault(errMessage);
        return null;
    }

    /**
     * Same decode options as decodeCachedFile but with no sign check; null or empty input returns
     * null without calling BitmapFactory.
     */
    private static Bitmap decodeBytes(byte[] imageBytes) {
        if(imageBytes == null||imageBytes.length == 0) {
            return null;
        }

        BitmapFactory.Options mOptions = new BitmapFactory.Options();
        mOptions.inDither = false;
        mOptions.inPurgeable = true;
        mOptions.inSampleSize = 1;
        mOptions.inPreferredConfig = Bitmap.Config.RGB_565;

        return BitmapFactory.decodeByteArray(imageBytes, 0, imageBytes.length, mOptions);
    }

    /**
     * Throttled through a timestamp in BiReportPrefs: runs only when at least 3600000 ms (one
     * hour) separate now from the last run, taken as an absolute difference so a clock moved back
     * by an hour or more also lets it run.
     */
    private static void cleanExpiredCache(Context context) {
        SharedPrefs prefs = BiReportPrefs.getInstance();
        long lastCleanTime = prefs.getLong("lastCleanImgCacheTime", 0L);
        long currentTime = System.currentTimeMillis();
        if(Math.abs(currentTime - lastCleanTime) < 3600000L) {
            PushLog.logWarn("ImageCache not up to clean period time");
            return;
        }
        // The timestamp is written before counting, so even a run that hits an exception waits a
        // full hour before the next try.
        prefs.putLong("lastCleanImgCacheTime", currentTime);

        int cacheCount = NcPicCacheDao.countAll();
        if(cacheCount > 600) {
            PushLog.logWarn("ImageCache count:" + cacheCount + ",maxCount:600,need clear image cache");
            // Example: 650 rows gives queryOldest(50), and each returned record loses its file and
            // then its row through a().
            List<NcPicCache> out = NcPicCacheDao.queryOldest(cacheCount - 600);
            // A SecurityException from any delete ends the loop; the remaining records stay until
            // a later run.
            try {
                for(NcPicCache record : out) {
                    a(record);
                }
            } catch(SecurityException e) {
                PushLog.logFault("SecurityException when delete NcPicCache");
            }
        }
    }

    /**
     * An existing file for iconSK is left in place and nothing is fetched; otherwise the bitmap
     * from AppIconLoader is written as PNG to the path loadAppIcon reads.
     */
    public static void saveAppIcon(Context context, String pkgName, String iconSK) {
        String filePath = context.getCacheDir() + "/iconcache/" + iconSK + ".png";
        File iconFile = new File(filePath);
        if(iconFile.exists()) {
            PushLog.logInfo("app icon already saved :" + iconSK);
            return;
        }

        Bitmap bitmap = AppIconLoader.getNotifyIconBitmap(context, iconSK, pkgName);
        if(bitmap == null) {
            PushLog.logInfo("cannot save app icon:" + iconSK);
            return;
        }
        PushLog.logInfo("save app icon cache:" + iconSK);
        saveBitmapToFile(bitmap, filePath);
    }

    /**
     * Self-show saves skip the cleanup pass; only other saves can trigger cleanExpiredCache.
     */
    private static void saveImageCacheRecord(Context context, String imgUrl, String filePath, boolean isSelfShow,
            String sha256Sign) {
        NcPicCacheDao.saveCache(imgUrl, filePath, sha256Sign);
        if(!isSelfShow) {
            cleanExpiredCache(context);
        }
        PushLog.logWarn("Done save image cache.");
    }

    /**
     * Creates the parent folder if needed; if it cannot be created nothing is written and nothing
     * is logged. PNG is lossless, so the quality value 100 has no effect.
     */
    private static void saveBitmapToFile(Bitmap bitmap, String filePath) {
        OutputStream distOut = null;
        try {
            File imgFile = new File(filePath);
            if(imgFile.getParentFile() == null) {
                return;
            }
            if(imgFile.getParentFile().isDirectory() || imgFile.getParentFile().mkdirs()) {
                distOut = new FileOutputStream(imgFile);
                bitmap.compress(Bitmap.CompressFormat.PNG, 100, distOut);
                distOut.flush();
                return;
            }
        } catch (FileNotFoundException e) {
            PushLog.logFault("save image cache with FileNotFoundException");
        } catch(IOException e) {
            PushLog.logFault("save image cache with IOException");
        } finally {
            a_2.a(distOut);
        }
    }

    /**
     * Builds the path on the calling thread and defers the file write and database row to
     * TaskExecutor, so the caller returns before the file exists. The path is
     * cacheDir/piccache/<localSk>/<b.a of imgUrl>.<extension>.
     */
    public static void saveImageAsync(String localSk, byte[] imageBytes, String imgUrl, boolean isSelfShow) {
        Context context = PushApplication.getContext();
        // The extension comes from the URL, e.g. a URL ending in a.jpg gives jpg; a URL with none
        // falls back to png.
        String imgFormat = MimeTypeMap.getFileExtensionFromUrl(imgUrl);
        imgFormat = TextUtils.isEmpty(imgFormat) ? "png" : imgFormat;
        String filePath = context.getCacheDir()
                + "/piccache/"
                +localSk+"/"
                + b.a(imgUrl)
                +"."
                + imgFormat;
        PushLog.logDebug("save image cache:" + filePath);

        TaskExecutor.execute(() -> saveImageCache(imageBytes, filePath,context,imgUrl, isSelfShow));
    }

    /**
     * Same folder handling as saveBitmapToFile, but the downloaded bytes are written unchanged, so
     * the file keeps the source format.
     */
    private static void writeBytesToFile(byte[] bytes, String filePath) {
        OutputStream distOut = null;
        try {
            File imgFile = new File(filePath);
            if(imgFile.getParentFile() == null) {
                return;
            }
            if(imgFile.getParentFile().isDirectory() || imgFile.getParentFile().mkdirs()) {
                distOut = new FileOutputStream(imgFile);
                distOut.write(bytes);
                distOut.flush();
                return;
            }
        } catch (FileNotFoundException e) {
            PushLog.logFault("save image cache with FileNotFoundException");
        } catch (IOException e) {
            PushLog.logFault("save image cache with IOException");
        } finally {
            a_2.a(distOut);
        }
    }

    /**
     * Runs on the executor thread. writeBytesToFile only logs failures, so the row is saved either
     * way; a missing file later sends loadNotifyPic back to download.
     */
    private static void saveImageCache(byte[] imageBytes, String filePath,Context context, String imgUrl, boolean isSelfShow) {
        writeBytesToFile(imageBytes, filePath);

        // The row's sign is b.a of the same bytes as UTF-8 text, matching what decodeCachedFile
        // recomputes on read.
        String sha256Sign = b.a(new String(imageBytes, StandardCharsets.UTF_8));
        saveImageCacheRecord(context,imgUrl, filePath, isSelfShow, sha256Sign);
    }

    /**
     * Checks only that a row exists and its file is present; unlike loadNotifyPic it does not read
     * or verify the bytes, and localSk is used only for the empty check and the log.
     */
    public static boolean isImageCached(String localSk, String imgUrl) {
        if(TextUtils.isEmpty(imgUrl)||TextUtils.isEmpty(localSk)) {
            return false;
        }

        NcPicCache picRecord = NcPicCacheDao.queryByImage(imgUrl);
        if(picRecord == null) {
            return false;
        }

        String path = picRecord.getPath();
        if(TextUtils.isEmpty(path)) {
            return false;
        }

        File cacheFile = new File(path);
        if(!cacheFile.exists()) {
            return false;
        }

        PushLog.logDebug("local img already exists:" + localSk);
        return true;
    }

    /**
     * Returns the bitmap decoded from memory without waiting for the async save; an empty download
     * or any exception gives null.
     */
    public static Bitmap downloadNotifyPic(ResourceInfo resourceInfo, boolean isSelfShow) {
        byte[] imageBytes;

        try {
            PushLog.logWarn("downloaded notify pic from url");
            // Maps ResourceInfo fields: label is the URL, position the size limit in KB, subtitle
            // the sign and title the public-key JSON.
            imageBytes = ImageDownloader.downloadWithRetry(resourceInfo.getLabel(), resourceInfo.getPosition(),
                    resourceInfo.getSubtitle(), resourceInfo.getTitle());

            if(imageBytes.length == 0) {
                return null;
            }

            saveImageAsync(resourceInfo.getActionName(), imageBytes, resourceInfo.getLabel(), isSelfShow);
            return decodeBytes(imageBytes);
        } catch (Exception e) {
            PushLog.logFault("exception when download pic");
        }

        return null;
    }
}
