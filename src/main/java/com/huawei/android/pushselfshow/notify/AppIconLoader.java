/*
 * Resolves the icons a push notification shows, as Icon objects or Bitmaps, by walking fallback
 * chains: a named resource inside the target package, that package's default-notification-icon
 * meta-data or application icon, then the calling app's own icon. Remote images are used only when
 * their URL starts with a prefix from the img_trust_url config string. They are read first from an
 * on-disk cache indexed by URL, which ImageCache decodes with the stored SHA-256 signature, and
 * otherwise downloaded. Remote and cached bitmaps are scaled to a square dp size converted to
 * pixels and capped at the platform's large notification icon width. Failures are logged and
 * become null or a fallback icon rather than exceptions.
 */
package com.huawei.android.pushselfshow.notify;

import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.Icon;
import android.os.Build;
import android.text.TextUtils;
import android.webkit.URLUtil;

import com.huawei.android.pushagent.R;
import com.huawei.android.pushagent.config.ConfigPrefs;
import com.huawei.android.pushagent.database.dao.NcPicCache;
import com.huawei.android.pushagent.utils.common.PushLog;
import com.huawei.android.pushselfshow.entity.ResourceInfo;
import com.huawei.android.pushselfshow.entity.SelfShowMessage;
import com.huawei.android.pushselfshow.fastmessage.helper.NcPicCacheDao;
import com.huawei.android.pushselfshow.util.ResourceUtils;
import com.huawei.android.pushselfshow.image.ImageCache;
import com.huawei.android.pushselfshow.image.ImageDownloader;

import java.io.File;

public class AppIconLoader {
    /**
     * Decodes the target package's notification icon (meta-data id, else application icon id) from
     * that package's own Resources. Returns null when the package name is blank, the package is
     * not installed, or no id was found.
     */
    private static Bitmap loadPackageIconBitmap(Context ctx, String pkgName) {
        if (TextUtils.isEmpty(pkgName)) {
            PushLog.logDebug("package name is empty");
            return null;
        } else {
            int resId = getPackageIconId(ctx, pkgName);
            Bitmap bitmap = null;

            try {
                Resources res = ctx.getPackageManager().getResourcesForApplication(pkgName);
                bitmap = BitmapFactory.decodeResource(res, resId);
            } catch (PackageManager.NameNotFoundException e) {
                PushLog.logFault("package " + pkgName + " not installed.");
                bitmap = null;
            }

            // A zero id means neither lookup found an icon, so any decode result is discarded.
            return resId != 0 ? bitmap : null;
        }
    }

    /**
     * Decodes like loadPackageIconBitmap, but the id comes from smallIcon written as three
     * '/'-separated parts, the second being the resource type and the third the name. For example
     * "x/drawable/ic_push" looks up drawable ic_push in pkgName; any other part count leaves the
     * id at 0 and yields null.
     */
    private static Bitmap getSmallIconBitmap(Context ctx, String smallIcon, String pkgName) {
        PushLog.logWarn("getSmallIconBitmap");
        if (TextUtils.isEmpty(smallIcon) || TextUtils.isEmpty(pkgName)) {
            PushLog.logDebug("resource or package name is empty");
            return null;
        } else {
            String[] iconStrs = smallIcon.split("/");
            int resId = 0;
            if (iconStrs.length == 3) {
                resId = ResourceUtils.getResourceId(ctx, pkgName, iconStrs[1], iconStrs[2]);
            }

            Bitmap bitmap = null;

            try {
                Resources res = ctx.getPackageManager().getResourcesForApplication(pkgName);
                bitmap = BitmapFactory.decodeResource(res, resId);
            } catch (PackageManager.NameNotFoundException e) {
                PushLog.logFault("package " + pkgName + " not installed.");
                bitmap = null;
            }

            return resId != 0 ? bitmap : null;
        }
    }

    /**
     * Reads the icon field of the package's ApplicationInfo, giving 0 when the package is missing
     * or the lookup throws.
     */
    private static int getApplicationIconId(Context context, String pkgName) {
        int resId = 0;

        try {
            ApplicationInfo pkgInfo = context.getPackageManager().getApplicationInfo(pkgName, 0);
            if (pkgInfo != null) {
                resId = pkgInfo.icon;
            }
        } catch (Exception e) {
            PushLog.logFault(" get application icon id failed.");
        }

        return resId;
    }

    /**
     * The default-notification-icon meta-data entry declared by the target package wins; its
     * application icon is used only when that entry yields 0.
     */
    private static int getPackageIconId(Context ctx, String pkgName) {
        int resId = ResourceUtils.getMetaDataResId(ctx, pkgName, "com.huawei.messaging.default_notification_icon");
        if (resId == 0) {
            PushLog.logDebug("get target application icon ");
            resId = getApplicationIconId(ctx, pkgName);
        }

        return resId;
    }

    /**
     * Converts fDp to pixels and caps the result at the platform's notification_large_icon_width.
     * For example 16 dp at density 3.0 gives 48 px, under the cap, while a value wider than the
     * cap is cut down to it. A non-positive or unreadable cap leaves the converted value
     * unchanged.
     */
    public static float getScaledIconSize(Context context, float fDp) {
        float fLarge = dpToPx(context, fDp);

        try {
            float fLimit = context.getResources().getDimension(android.R.dimen.notification_large_icon_width);
            if (fLimit > 0f && fLarge > fLimit) {
                fLarge = fLimit;
            }
        } catch (Exception e) {
            PushLog.logError(e.toString());
        }

        PushLog.logInfo("getRescaleBitmapSize:" + fLarge);
        return fLarge;
    }

    /**
     * Icon of the calling context's own application, falling back to the framework's
     * btn_star_big_on drawable and then to sym_def_app_icon, so the id returned is nonzero.
     */
    private static int getAppIconResId(Context context) {
        PushLog.logDebug("get context application icon ");
        int resId = context.getApplicationInfo().icon;
        if (resId == 0) {
            PushLog.logDebug("iconId is btn_star_big_on ");
            resId = context.getResources().getIdentifier("btn_star_big_on", "drawable", "android");
        }

        if (resId == 0) {
            PushLog.logDebug("iconId is sym_def_app_icon ");
            resId = android.R.drawable.sym_def_app_icon;
        }

        return resId;
    }

    /**
     * Resource-backed Icon for the target package's notification icon, or null when the name is
     * blank or no id was found.
     */
    private static Icon getPackageIcon(Context ctx, String pkgName) {
        if (TextUtils.isEmpty(pkgName)) {
            PushLog.logDebug("package name is empty");
            return null;
        }

        int resId = getPackageIconId(ctx, pkgName);

        return resId != 0 ? Icon.createWithResource(pkgName, resId) : null;
    }

    /**
     * Accepts smallIcon in three parts (type at index 1, name at index 2) or four parts (type at
     * index 2, name at index 3); for example "a/b/drawable/ic" resolves drawable ic. Any other
     * count, or a resource the package lacks, gives null.
     */
    public static Icon getLocalIcon(Context ctx, String smallIcon, String pkgName) {
        PushLog.logDebug("get local icon");
        if (TextUtils.isEmpty(smallIcon) || TextUtils.isEmpty(pkgName)) {
            PushLog.logDebug("resource or package name is empty");
            return null;
        }

        String[] iconStrs = smallIcon.split("/");
        int resId = 0;
        String defType;
        String defName;
        if (iconStrs.length == 3) {
            defType = iconStrs[1];
            defName = iconStrs[2];
            resId = ResourceUtils.getResourceId(ctx, pkgName, defType, defName);
        } else if (iconStrs.length == 4) {
            defType = iconStrs[2];
            defName = iconStrs[3];
            resId = ResourceUtils.getResourceId(ctx, pkgName, defType, defName);
        }

        return resId != 0 ? Icon.createWithResource(pkgName, resId) : null;
    }

    /**
     * Fallback order: the agent's own status icon when pkgName is the agent package; the custom
     * resource named by smallIcon; below API 23 the caller's app icon; otherwise the target
     * package's notification icon, then the caller's app icon.
     */
    public static Icon getSmallIcon(Context context, String smallIcon, String pkgName) {
        if ("com.huawei.android.pushagent".equals(pkgName)) {
            PushLog.logDebug("set nc icon ");
            return Icon.createWithResource(context, R.drawable.hwpush_status_icon);
        }

        Icon icon = getLocalIcon(context, smallIcon, pkgName);
        if (icon != null) {
            PushLog.logDebug("set custom icon ");
            return icon;
        }

        if (Build.VERSION.SDK_INT < 23) {
            int iconId = getAppIconResId(context);
            return Icon.createWithResource(context, iconId);
        }

        icon = getPackageIcon(context, pkgName);
        return icon != null ? icon : Icon.createWithResource(context, getAppIconResId(context));
    }

    /**
     * Uses the remote app icon only when its URL passes isTrustedImgUrl. Otherwise, and whenever
     * no bitmap could be had, it falls back to getSmallIcon.
     */
    public static Icon getLargeIcon(Context ctx, SelfShowMessage msg) {
        if (ctx == null || msg == null) {
            PushLog.logFault("msg is null");
            return null;
        }

        if (!isTrustedImgUrl(ctx, msg.getAppIconUrl())) {
            return getSmallIcon(ctx, msg.getIcon(), msg.getPackageName());
        }

        Bitmap bitmap = loadCachedBitmap(msg.getAppIconUrl());

        try {
            // On a cache miss loadAppIcon downloads and already scales to 16 dp, so only a cached
            // bitmap is scaled here.
            if (bitmap == null) {
                bitmap = loadAppIcon(ctx, msg);
            } else {
                float fSize = getScaledIconSize(ctx, 16.0f);
                bitmap = ImageDownloader.scaleBitmap(bitmap, fSize, fSize);
            }

            return Icon.createWithBitmap(bitmap);
        } catch (IllegalArgumentException e) {
            PushLog.logFault("Bitmap must not be null.");
            return getSmallIcon(ctx, msg.getIcon(), msg.getPackageName());
        }
    }

    /**
     * Splits the img_trust_url config value on '#' and returns true when url starts with any
     * resulting prefix; for example a value "P1#P2" accepts a url beginning with P1 or with P2. A
     * blank url or blank config value returns false.
     */
    public static boolean isTrustedImgUrl(Context ctx, String url) {
        if (TextUtils.isEmpty(url)) {
            PushLog.logDebug("img url is empty");
            return false;
        }

        String trustUrl = ConfigPrefs.getInstance().getString("img_trust_url");
        if (TextUtils.isEmpty(trustUrl)) {
            PushLog.logDebug("local trust img urls is empty");
            return false;
        }

        String[] preList = trustUrl.split("#");
        for (String pre : preList) {
            if (url.startsWith(pre)) {
                PushLog.logDebug("this is a trusted img url");
                return true;
            }
        }

        PushLog.logDebug("this is an untrusted img url");
        return false;
    }

    /**
     * Bitmap form of the small icon. For the agent package it is the agent's own status icon.
     * Otherwise it tries the smallIcon resource, then the package's notification icon, then
     * getAppIconResId's id decoded against the target package's Resources. Returns null when every
     * step fails; exceptions are logged, not thrown.
     */
    public static Bitmap getNotifyIconBitmap(Context ctx, String smallIcon, String pkg) {
        Bitmap bitmap = null;
        if ("com.huawei.android.pushagent".equals(pkg)) {
            PushLog.logDebug("get nc icon ");
            bitmap = BitmapFactory.decodeResource(ctx.getResources(), R.drawable.hwpush_status_icon);
        } else {
            bitmap = getSmallIconBitmap(ctx, smallIcon, pkg);
            if (bitmap == null) {
                try {
                    bitmap = loadPackageIconBitmap(ctx, pkg);
                    if (bitmap != null) {
                        return bitmap;
                    }
                    int iconId = getAppIconResId(ctx);
                    Resources res = ctx.getPackageManager().getResourcesForApplication(pkg);
                    bitmap = BitmapFactory.decodeResource(res, iconId);
                    // decodeResource returns null for non-bitmap drawables such as XML vectors, so
                    // the Drawable itself is rendered instead.
                    if (bitmap == null) {
                        bitmap = drawableToBitmap(ctx.getPackageManager().getResourcesForApplication(pkg)
                            .getDrawable(iconId));
                    }
                } catch (PackageManager.NameNotFoundException error) {
                    PushLog.logFault(pkg + " is not installed.");
                } catch (Exception e) {
                    PushLog.logFault("display icon error:" + e);
                }
            }
        }

        return bitmap;
    }

    /**
     * Draws the drawable at its intrinsic size onto a new bitmap. Since -1 is PixelFormat.OPAQUE,
     * opaque drawables get RGB_565 and all others get ARGB_8888 so alpha is kept.
     */
    public static Bitmap drawableToBitmap(Drawable drawable) {
        if (drawable == null) {
            return null;
        }

        Bitmap bitmap = Bitmap.createBitmap(drawable.getIntrinsicWidth(), drawable.getIntrinsicHeight(),
                drawable.getOpacity() != -1 ? Bitmap.Config.ARGB_8888 : Bitmap.Config.RGB_565);
        Canvas canvas = new Canvas(bitmap);
        drawable.setBounds(0, 0, drawable.getIntrinsicWidth(), drawable.getIntrinsicHeight());
        drawable.draw(canvas);

        return bitmap;
    }

    /**
     * Builds the big picture for the notification. Messages that canOpenDirectly go through
     * ImageCache.loadNotifyPic, others through the URL cache. On a miss the image is downloaded
     * with the message's pic size, icon key and public key, then scaled to 48 dp with the
     * getScaledIconSize cap. Returns null for a null argument, an invalid URL or a failed
     * download.
     */
    public static Bitmap loadBigIcon(Context ctx, SelfShowMessage msg) {
        if (ctx == null || msg == null) {
            return null;
        }

        Bitmap bitmap = null;

        if (!URLUtil.isValidUrl(msg.getBigIconUrl())) {
            PushLog.logWarn("notify big icon url is not valid.");
            return null;
        }

        if (msg.canOpenDirectly()) {
            ResourceInfo res = new ResourceInfo();
            // The ResourceInfo setters carry the URL, package name, pic size, icon key and public
            // key into loadNotifyPic.
            bitmap = ImageCache.loadNotifyPic(
                    res.setLabel(msg.getBigIconUrl()).setActionName(msg.getPackageName()).setPosition(msg.getPicSize())
                        .setSubtitle(msg.getNotifyIconKey()).setTitle(msg.getMediaVerifyPublicKey()), false);
        } else {
            bitmap = loadCachedBitmap(msg.getBigIconUrl());
        }

        if (bitmap == null) {
            PushLog.logWarn("downloaded notify big icon.");
            bitmap = ImageDownloader.downloadBitmap(msg.getBigIconUrl(), msg.getPicSize(), msg.getNotifyIconKey(),
                    msg.getMediaVerifyPublicKey());
            if (bitmap == null) {
                PushLog.logTrace("notify icon get remote image failed.");
                return null;
            }

            PushLog.logInfo("height:" + bitmap.getHeight() + ",width:" + bitmap.getWidth());
        }

        float fSize = getScaledIconSize(ctx, 48.0f);

        return ImageDownloader.scaleBitmap(bitmap, fSize, fSize);
    }

    /**
     * Downloads the app icon with the campaign pic size and no key or public key, then scales it
     * to 16 dp. Any exception is logged and the bitmap as it stood at that point is returned,
     * which may be null.
     */
    public static Bitmap loadAppIcon(Context ctx, SelfShowMessage msg) {
        if (ctx == null || msg == null) {
            return null;
        }

        Bitmap bitmap = null;

        try {
            if (!URLUtil.isValidUrl(msg.getAppIconUrl())) {
                PushLog.logDebug("notify app icon url is not valid.");
                return null;
            }

            bitmap = ImageDownloader.downloadBitmap(msg.getAppIconUrl(), msg.getCampaignPicSize(), null, null);
            if (bitmap == null) {
                PushLog.logFault("notify app icon get remoteimage failed.");
                return null;
            }
            PushLog.logInfo("height:" + bitmap.getHeight() + ",width:" + bitmap.getWidth());

            float fSize = getScaledIconSize(ctx, 16.0f);
            bitmap = ImageDownloader.scaleBitmap(bitmap, fSize, fSize);
            if (bitmap == null) {
                PushLog.logFault("notify app icon get remoteimage failed.");
                return null;
            }
        } catch (Exception e) {
            PushLog.logFault("download notify app icon cause exception.");
        }

        return bitmap;
    }

    /**
     * Looks up the cache row for url and then its file path. A missing row, blank path or absent
     * file gives null; otherwise ImageCache decodes the file with the stored SHA-256 signature.
     */
    public static Bitmap loadCachedBitmap(String url) {
        NcPicCache cache = NcPicCacheDao.queryByUrl(url);
        if (cache == null) {
            return null;
        }

        String filePath = cache.getPath();
        if (TextUtils.isEmpty(filePath)) {
            return null;
        }

        File imgFile = new File(filePath);
        if (!imgFile.exists()) {
            return null;
        }

        return ImageCache.decodeCachedFile(imgFile, cache.getSha256Sign());
    }

    /**
     * Rounds to the nearest pixel by adding 0.5 before truncating; for example 17 dp at density
     * 2.75 is 46.75 + 0.5 = 47.25, giving 47.
     */
    public static int dpToPx(Context ctx, float dp) {
        float fDensity = ctx.getResources().getDisplayMetrics().density;

        return (int) (dp * fDensity + 0.5f);
    }

    /**
     * Target package's notification icon, or the caller's own app icon when none is found.
     */
    public static Icon getNotifyIcon(Context context, String packageName) {
        Icon icon = getPackageIcon(context, packageName);
        if (icon == null) {
            icon = Icon.createWithResource(context, getAppIconResId(context));
        }

        return icon;
    }

    /**
     * This and the following one-line methods only delegate: getAppIcon to getNotifyIcon, loadIcon
     * to getLocalIcon, getDefaultIcon to getSmallIcon, and the three boolean checks to
     * isTrustedImgUrl.
     */
    public static Icon getAppIcon(Context context, String packageName) { return getNotifyIcon(context, packageName); }

    public static Icon loadIcon(Context ctx, String smallIcon, String pkgName) { return getLocalIcon(ctx, smallIcon, pkgName); }

    public static Icon getDefaultIcon(Context context, String smallIcon, String pkgName) { return getSmallIcon(context, smallIcon, pkgName); }

    public static boolean isImageReady(Context ctx, String url) { return isTrustedImgUrl(ctx, url); }

    public static boolean shouldCache(Context ctx, String url) { return isTrustedImgUrl(ctx, url); }

    public static boolean isIconAvailable(Context ctx, String url) { return isTrustedImgUrl(ctx, url); }
}
