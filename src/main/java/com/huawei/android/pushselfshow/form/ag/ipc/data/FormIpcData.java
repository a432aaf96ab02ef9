package com.huawei.android.pushselfshow.form.ag.ipc.data;

/**
 * A request sent to the app market's core service; the method names the call on the service side.
 * Subclasses are Parcelable, since DataHolder writes them as its request field.
 */
public abstract class FormIpcData {
    /**
     * Becomes the DataHolder name in IpcRequest.
     */
    public abstract String getMethod();
}
