package com.huawei.android.content;

import android.content.Intent;

/**
 * Stands in for the vendor OS framework's IntentExEx. Its hw flags mean something only to the vendor
 * OS; plain Android has no such flags, so adding them changes nothing.
 */
public class IntentExEx {
    public static void addHwFlags(Intent intent, int flags) {
    }
}
