/*
 * Binds to the market core service, keeps the resulting ServiceTransport and sends calls over it.
 * ServiceConnectionImpl sets and clears the service field as the binding comes and goes, and the
 * listener learns of each change. Until onServiceConnected has run, call() answers each non-null
 * callback with status 4 and sends nothing. A failed bind is reported to the listener as a
 * disconnect.
 */
package com.huawei.android.pushselfshow.form.ag.core.impl;

import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.os.RemoteException;

import com.huawei.android.pushagent.utils.common.PushLog;
import com.huawei.android.pushselfshow.form.ag.core.api.CoreServiceApi;
import com.huawei.appmarket.framework.coreservice.AppGalleryCallback;
import com.huawei.appmarket.framework.coreservice.DataHolder;
import com.huawei.appmarket.framework.coreservice.Status;
import com.huawei.appmarket.framework.coreservice.ServiceTransport;

public class CoreServiceConnector implements CoreServiceApi
{
  private final ServiceConnection connection;
  private final Context context;
  final CoreServiceApi.ConnectionListener listener;
  /**
   * ServiceConnectionImpl writes this on connect and disconnect. Readers copy it into a local
   * first, so a clear between the null check and the use cannot null the reference they hold.
   */
  ServiceTransport service;

  public CoreServiceConnector(Context context, CoreServiceApi.ConnectionListener listener)
  {
    this.context = context;
    this.listener = listener;
    this.connection = new ServiceConnectionImpl(this);
  }

  private void replyError(AppGalleryCallback.AppGalleryCallbackStub callback)
  {
    try
    {
      // Code 4 is "service invalid" in StatusMessages.
      callback.onStatus(new Status(4));
      return;
    }
    catch (RemoteException e)
    {
      PushLog.logErrorWithCause("remote ex:", e);
      return;
    }
  }

  /**
   * The intent is pinned to the app market package and carries the caller's package name as
   * "mediaPkg".
   */
  private boolean bindCoreService()
  {
    Intent intent = new Intent("com.huawei.appmarket.service.intent.ACTION_CORE_SERVICE");
    intent.setPackage("com.huawei.appmarket");
    intent.putExtra("mediaPkg", this.context.getPackageName());
    // BIND_AUTO_CREATE starts the service if it is not already running. A false return means the
    // system could not bind it.
    return this.context.bindService(intent, this.connection, Context.BIND_AUTO_CREATE);
  }

  @Override
  public void bind()
  {
    boolean bound;
    try
    {
      bound = bindCoreService();
    }
    catch (SecurityException e)
    {
      PushLog.logErrorWithCause("bind exception", e);
      bound = false;
    }
    if (bound)
    {
      PushLog.logDebug("bind success");
      return;
    }
    PushLog.logFault("bind failed");
    // On a failed bind the listener hears onDisconnected, and onConnected never fires.
    this.listener.onDisconnected();
  }

  @Override
  public void call(DataHolder dataHolder, AppGalleryCallback.AppGalleryCallbackStub callback)
  {
    try
    {
      ServiceTransport localService = this.service;
      if (localService == null)
      {
        // With no callback there is nobody to tell, so the call is dropped silently.
        if (callback != null)
        {
          PushLog.logNotice("mTransportService is null");
          replyError(callback);
        }
      }
      else
        localService.transport(dataHolder, callback);
      return;
    }
    catch (RemoteException e)
    {
      PushLog.logNotice("asyncCall RemoteException");
      replyError(callback);
    }
  }

  @Override
  public boolean isConnected()
  {
    ServiceTransport localService = this.service;
    // A non-null proxy can still point at a dead remote process, so the binder liveness check is
    // also needed.
    return (localService != null) && (localService.asBinder().isBinderAlive());
  }

  @Override
  public void unbind()
  {
    try
    {
      // unbindService throws IllegalArgumentException when the connection is not currently bound,
      // for example after a failed bind or a second unbind. That case is only logged.
      this.context.unbindService(this.connection);
    }
    catch (IllegalArgumentException e)
    {
      PushLog.logNotice("unbind service occur ex");
    }
  }
}
