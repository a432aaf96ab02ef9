/*
 * Sends one FormIpcData request to the core service and reports a Status back through a
 * StatusCallback. The service API is held weakly. request() either reports a local failure at once
 * or hands the call to IpcRequest, whose replies reach the caller through ResultCallback.
 */
package com.huawei.android.pushselfshow.form.ag.core.api;

import com.huawei.android.pushagent.utils.common.PushLog;
import com.huawei.android.pushselfshow.form.ag.ipc.data.FormIpcData;
import com.huawei.android.pushselfshow.form.ag.ipc.request.IpcRequest;
import com.huawei.appmarket.framework.coreservice.Status;

import java.lang.ref.WeakReference;

public class ApiRequest<C extends FormIpcData, R>
{
  protected WeakReference<CoreServiceApi> apiRef;
  private final IpcRequest ipcStub;
  protected final Object lock = new Object();
  /**
   * This starts at code 10, which StatusMessages maps to "timeout", until a failure changes it.
   */
  protected Status<R> status = new Status<>(10);

  public ApiRequest(CoreServiceApi api, C request)
  {
    this.ipcStub = new IpcRequest<>(request);
    this.apiRef = new WeakReference<>(api);
  }

  protected Status<R> getStatus()
  {
    synchronized (this.lock)
    {
      return this.status;
    }
  }

  public void request(ApiRequest.StatusCallback<R> callback)
  {
    CoreServiceApi api = this.apiRef.get();
    // The weak reference is cleared once the service API is garbage collected. The request then
    // fails locally with code 12 ("dead client") and is never sent.
    if (api == null)
    {
      PushLog.logFault("api is null");
      synchronized (this.lock)
      {
        this.status.setStatusCode(12);
      }
      // In this failure path the callback runs synchronously on the caller's thread.
      callback.onReceiveStatus(getStatus());
      return;
    }
    this.ipcStub.execute(api, new ResultCallback(this, callback));
  }

  public static abstract interface StatusCallback<R>
  {
    public abstract void onReceiveStatus(Status<R> status);
  }
}
