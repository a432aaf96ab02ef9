/*
 * Defines the contract for binding to the market core service, sending DataHolder calls over it
 * and reporting connection changes. Factory builds the concrete connector. bind() must be called
 * and onConnected must fire before call() can reach the service.
 */
package com.huawei.android.pushselfshow.form.ag.core.api;

import android.content.Context;

import com.huawei.android.pushselfshow.form.ag.core.impl.CoreServiceConnector;
import com.huawei.appmarket.framework.coreservice.AppGalleryCallback;
import com.huawei.appmarket.framework.coreservice.DataHolder;

public interface CoreServiceApi
{
  public abstract void bind();

  public abstract void call(DataHolder dataHolder, AppGalleryCallback.AppGalleryCallbackStub callback);

  public abstract void unbind();

  public abstract boolean isConnected();

  public static abstract interface ConnectionListener
  {
    public abstract void onConnected();

    public abstract void onDisconnected();
  }

  public static class Factory
  {
    private final Context appContext;
    private final CoreServiceApi.ConnectionListener listener;

    public Factory(Context context, CoreServiceApi.ConnectionListener listener)
    {
      // Only the application context is kept, so the connector never holds a shorter-lived
      // Activity context alive.
      this.appContext = context.getApplicationContext();
      this.listener = listener;
    }

    public CoreServiceApi create()
    {
      return new CoreServiceConnector(this.appContext, this.listener);
    }
  }
}
