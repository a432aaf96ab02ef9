package com.huawei.android.pushselfshow.style;

/**
 * SDK版本
 */
public interface PushVersion {
    /**
     * sdk版本
     */
    String versionCode = String.valueOf(110124301);
}
