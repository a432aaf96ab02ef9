/*
 * Defines the Binder interface through which a DataHolder request is sent to a service, together
 * with an AppGalleryCallback for the answer. The proxy, obtained from asInterface, writes the
 * descriptor token, a presence flag, the holder and then the callback's binder, and sends
 * transaction code 1. The stub reads the same items in the same order and calls transport, so the
 * write order and the read order must match. Because the callback travels as a strong binder, the
 * receiving side gets an AppGalleryCallback through which it can reach the sender with onStatus.
 */
package com.huawei.appmarket.framework.coreservice;

import android.os.Binder;
import android.os.IBinder;
import android.os.IInterface;
import android.os.Parcel;
import android.os.RemoteException;

public interface ServiceTransport extends IInterface {
    void transport(DataHolder dataHolder, AppGalleryCallback callback) throws RemoteException;

    public abstract class ServiceTransportStub extends Binder implements ServiceTransport {

        public ServiceTransportStub() {
            super();
        }

        public static ServiceTransport getDefaultImpl() {
            return ServiceTransportProxy.defaultImpl;
        }

        /**
         * Same lookup as in AppGalleryCallback: null for a null binder, the local implementation
         * within the same process, and otherwise a proxy.
         */
        public static ServiceTransport asInterface(IBinder obj) {
            if (obj == null) {
                return null;
            }
            IInterface iin = obj.queryLocalInterface(
                    "com.huawei.appmarket.framework.coreservice.IAppGalleryServiceTransport");
            if (iin != null && (iin instanceof ServiceTransport)) {
                return (ServiceTransport) iin;
            }
            return new ServiceTransportProxy(obj);
        }

        @Override
        public boolean onTransact(int code, Parcel data, Parcel reply, int flags)
                throws RemoteException {
            if (code != IBinder.INTERFACE_TRANSACTION) {
                switch (code) {
                    case 1:
                        // Throws if the caller's interface token differs from this descriptor.
                        data.enforceInterface("com.huawei.appmarket.framework.coreservice.IAppGalleryServiceTransport");
                        DataHolder _arg0;
                        if (data.readInt() != 0) {
                            // This read must consume exactly the holder's bytes, or the binder
                            // read next would start at the wrong position.
                            _arg0 = DataHolder.CREATOR.createFromParcel(data);
                        } else {
                            _arg0 = null;
                        }
                        AppGalleryCallback _arg1;
                        // A null binder gives a null callback; a binder from another process is
                        // wrapped in a proxy.
                        _arg1 = AppGalleryCallback.AppGalleryCallbackStub.asInterface(data.readStrongBinder());
                        transport(_arg0, _arg1);
                        reply.writeNoException();
                        return true;
                    default:
                        return super.onTransact(code, data, reply, flags);
                }
            }

            // Answers INTERFACE_TRANSACTION with the descriptor.
            reply.writeString("com.huawei.appmarket.framework.coreservice.IAppGalleryServiceTransport");

            return true;
        }

        private static class ServiceTransportProxy
                implements ServiceTransport {
            /**
             * Fallback shared by all proxy instances; nothing in this file assigns it.
             */
            public static ServiceTransport defaultImpl;
            private IBinder remote;

            ServiceTransportProxy(IBinder remote) {
                this.remote = remote;
            }

            @Override
            public void transport(DataHolder request, AppGalleryCallback callback) throws RemoteException {
                Parcel _data = Parcel.obtain();
                Parcel _reply = Parcel.obtain();
                try {
                    _data.writeInterfaceToken("com.huawei.appmarket.framework.coreservice.IAppGalleryServiceTransport");
                    if (request != null) {
                        _data.writeInt(1);
                        // The holder writes its own framed object right after the presence flag.
                        request.writeToParcel(_data, 0);
                    } else {
                        _data.writeInt(0);
                    }
                    // For a stub, asBinder is the stub itself; for a proxy, it is the remote
                    // binder it wraps, so passing on a callback received from elsewhere forwards
                    // the original binder.
                    _data.writeStrongBinder(callback != null ? callback.asBinder() : null);
                    boolean _status = remote.transact(1, _data, _reply, 0);
                    // Falls back to the default implementation only when the transaction was not
                    // handled, and skips reading the reply in that case.
                    if (!_status
                            && ServiceTransport.ServiceTransportStub.getDefaultImpl() != null) {
                        ServiceTransport.ServiceTransportStub.getDefaultImpl().transport(request, callback);
                        return;
                    }
                    // Rethrows any exception the stub reported in the reply.
                    _reply.readException();
                } finally {
                    _reply.recycle();
                    _data.recycle();
                }
            }

            @Override
            public IBinder asBinder() {
                return remote;
            }
        }
    }
}
