package com.huawei.android.pushselfshow.util;

import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;

import com.huawei.android.pushagent.utils.common.PushLog;

/**
 * Resources of other installed apps, looked up by name.
 */
public abstract class ResourceUtils {
    /**
     * The id of resource type/name in pkg, 0 when the package or the resource is missing.
     */
    public static int getResourceId(Context context, String pkg, String type, String name) {
        try {
            // getIdentifier returns 0 when the package exists but has no such resource. type is a
            // resource type such as "drawable".
            return context.getPackageManager().getResourcesForApplication(pkg).getIdentifier(name, type, pkg);
        } catch (PackageManager.NameNotFoundException e) {
            PushLog.logInfo("get resource id failed, package not found: " + pkg);
            return 0;
        }
    }

    /**
     * The resource id pkg declares as meta-data key in its manifest, 0 when it declares none.
     */
    public static int getMetaDataResId(Context context, String pkg, String key) {
        try {
            ApplicationInfo info = context.getPackageManager().getApplicationInfo(pkg, PackageManager.GET_META_DATA);
            // getInt also returns 0 when the key holds a value that is not an int.
            return info.metaData == null ? 0 : info.metaData.getInt(key, 0);
        } catch (PackageManager.NameNotFoundException e) {
            PushLog.logInfo("get meta data failed, package not found: " + pkg);
            return 0;
        }
    }
}
