/*
 * A binder callback stub that forwards each Status received from the remote service, unchanged, to
 * the ApiRequest.StatusCallback given at construction.
 */
package com.huawei.android.pushselfshow.form.ag.core.api;

import android.os.RemoteException;

import com.huawei.appmarket.framework.coreservice.AppGalleryCallback;
import com.huawei.appmarket.framework.coreservice.Status;

class ResultCallback extends AppGalleryCallback.AppGalleryCallbackStub
{
  final ApiRequest.StatusCallback callback;
  final ApiRequest request;

  ResultCallback(ApiRequest request, ApiRequest.StatusCallback callback)
  {
    this.request = request;
    this.callback = callback;
  }

  @Override
  public void onStatus(Status status)
    throws RemoteException
  {
    // This runs on whichever thread delivers the binder call, which is not necessarily the thread
    // that made the request.
    this.callback.onReceiveStatus(status);
  }
}
