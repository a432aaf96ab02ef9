package com.huawei.android.os;

import android.os.Process;

/**
 * Stands in for the vendor OS framework's UserHandleEx: the id of the user this process runs as,
 * computed the way plain Android does (uid / 100000).
 */
public class UserHandleEx {
    private static final int PER_USER_RANGE = 100000;

    public static int myUserId() {
        return Process.myUid() / PER_USER_RANGE;
    }
}
