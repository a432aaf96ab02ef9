/*
 * Relays Android service connection events to its CoreServiceConnector. It stores the transport
 * proxy on connect, clears it on disconnect, and then notifies the connector's listener.
 */
package com.huawei.android.pushselfshow.form.ag.core.impl;

import android.content.ComponentName;
import android.content.ServiceConnection;
import android.os.IBinder;

import com.huawei.android.pushagent.utils.common.PushLog;
import com.huawei.appmarket.framework.coreservice.ServiceTransport;

class ServiceConnectionImpl
  implements ServiceConnection
{
  final CoreServiceConnector owner;

  ServiceConnectionImpl(CoreServiceConnector owner)
  {
    this.owner = owner;
  }

  @Override
  public void onServiceConnected(ComponentName name, IBinder binder)
  {
    PushLog.logInfo("onServiceConnected");
    // The field is set before onConnected, so a listener that calls call() right away finds the
    // service.
    this.owner.service = ServiceTransport.ServiceTransportStub.asInterface(binder);
    this.owner.listener.onConnected();
  }

  @Override
  public void onServiceDisconnected(ComponentName name)
  {
    PushLog.logNotice("onServiceDisconnected");
    // The field is cleared first, so isConnected and call stop using the lost service before the
    // listener reacts.
    this.owner.service = null;
    this.owner.listener.onDisconnected();
  }
}
