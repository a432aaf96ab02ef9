// Stand-in for the secure SDK's IO helper (com.huawei.secure.android.common): closes quietly.
package com.huawei.secure.android.common.c;

import java.io.Closeable;
import java.io.IOException;

public class a_2 {
    public static void a(Closeable closeable) {
        if (closeable == null) {
            return;
        }
        try {
            closeable.close();
        } catch (IOException e) {
            // closing quietly is the point
        }
    }
}
