package com.huawei.android.pushagent.ui.common;

import android.content.Context;

/**
 * Looks resources of the agent up by name; 0 when there is none.
 */
public class ResourceUtil {
    public static int getIdentifier(Context context, String type, String name) {
        // getIdentifier takes name, type, package in that order.
        return context.getResources().getIdentifier(name, type, context.getPackageName());
    }
}
