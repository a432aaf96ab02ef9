/*
 * Builds the small icon for a sticky notification. When AppIconLoader accepts the URL, the picture
 * from ImageCache.loadNotifyPic is scaled and wrapped as an Icon. A null bitmap, a rejected URL or
 * an IllegalArgumentException during loading or scaling falls back to AppIconLoader's default icon
 * for the small icon name and package.
 */
package com.huawei.android.pushselfshow.icon;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.drawable.Icon;

import com.huawei.android.pushagent.utils.common.PushLog;
import com.huawei.android.pushselfshow.entity.ResourceInfo;
import com.huawei.android.pushselfshow.image.ImageCache;
import com.huawei.android.pushselfshow.image.ImageDownloader;
import com.huawei.android.pushselfshow.notify.AppIconLoader;

public abstract class StickyIconFactory {
    public static Icon createNotificationIcon(Context context, String iconUrl, String smallIcon, int picSize,
        String pkgName) {
        Bitmap bitmap;
        if (AppIconLoader.isIconAvailable(context, iconUrl)) {
            try {
                bitmap = ImageCache.loadNotifyPic(new ResourceInfo(iconUrl, pkgName, picSize), false);
                if (bitmap == null) {
                    return AppIconLoader.getDefaultIcon(context, smallIcon, pkgName);
                }
                // The same size is passed for width and height, so the result is a 16 dp square.
                float iconSize = AppIconLoader.dpToPx(context, 16.0f);
                return Icon.createWithBitmap(ImageDownloader.scaleBitmap(bitmap, iconSize, iconSize));
            } catch (IllegalArgumentException ex) {
                PushLog.logFault("Bitmap must not be null.");
            }
        }
        return AppIconLoader.getDefaultIcon(context, smallIcon, pkgName);
    }
}
