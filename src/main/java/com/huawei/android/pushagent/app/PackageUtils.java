/*
 * Looks up an installed app's uid through the package manager, with -1 for a missing package.
 */
package com.huawei.android.pushagent.app;

import android.content.Context;
import android.content.pm.PackageManager;

import com.huawei.android.pushagent.utils.common.PushLog;

public abstract class PackageUtils {
    /**
     * The uid of an installed package, -1 when it is not installed.
     */
    public static int getUid(Context context, String pkg) {
        try {
            // Flags 0 asks for the basic application info only; exceptions other than
            // NameNotFoundException still reach the caller.
            return context.getPackageManager().getApplicationInfo(pkg, 0).uid;
        } catch (PackageManager.NameNotFoundException e) {
            PushLog.logInfo("get uid failed, package not found: " + pkg);
            return -1;
        }
    }
}
