package com.huawei.android.pushselfshow.form.ag.ipc.request;

import com.huawei.android.pushselfshow.form.ag.core.api.CoreServiceApi;
import com.huawei.android.pushselfshow.form.ag.ipc.data.FormIpcData;
import com.huawei.android.pushselfshow.form.ag.ipc.data.RequestHeader;
import com.huawei.appmarket.framework.coreservice.AppGalleryCallback;
import com.huawei.appmarket.framework.coreservice.DataHolder;

/**
 * Wraps one request in a DataHolder (name = the request's method) and hands it to the core
 * service; the answer comes back through the callback.
 */
public class IpcRequest<C extends FormIpcData> {
    private final C request;

    public IpcRequest(C request) {
        this.request = request;
    }

    /**
     * Each call builds a fresh holder. The header is always an empty RequestHeader, and the
     * request object is passed as is.
     */
    public void execute(CoreServiceApi api, AppGalleryCallback.AppGalleryCallbackStub callback) {
        DataHolder<C> dataHolder = new DataHolder<>();
        dataHolder.setName(this.request.getMethod());
        dataHolder.setRequestHeader(new RequestHeader());
        dataHolder.setRequest(this.request);
        api.call(dataHolder, callback);
    }
}
