/*
 * Shared base for click handlers; it keeps the context and message in package-private fields for
 * AppLauncher and CustomActionProcessor.
 */
package com.huawei.android.pushselfshow.click;

import android.content.Context;

import com.huawei.android.pushselfshow.entity.SelfShowMessage;

public abstract class BaseClickProcessor {
    SelfShowMessage message;
    Context context;

    BaseClickProcessor(Context context, SelfShowMessage message) {
        this.context = context;
        this.message = message;
    }
}
