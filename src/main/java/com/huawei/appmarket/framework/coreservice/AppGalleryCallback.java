/*
 * Defines a one-method Binder callback that carries a Status from one process to another. The stub
 * side, subclassed by whoever receives callbacks, decodes transaction code 1 into a Status and
 * calls onStatus. The proxy side, built by asInterface for a remote binder, encodes the Status
 * into a parcel and sends it as code 1. Both sides use the same descriptor string: the proxy
 * writes it as the interface token and the stub checks it with enforceInterface, so the two must
 * stay identical. A Status is preceded by an int flag, where 1 means an object follows and 0 means
 * null.
 */
package com.huawei.appmarket.framework.coreservice;

import android.os.Binder;
import android.os.IBinder;
import android.os.IInterface;
import android.os.Parcel;
import android.os.RemoteException;

public interface AppGalleryCallback extends IInterface {
    void onStatus(Status status) throws RemoteException;

    public abstract class AppGalleryCallbackStub extends Binder implements AppGalleryCallback {

        public AppGalleryCallbackStub() {
            super();
            // Registering the descriptor lets queryLocalInterface on this binder return this
            // object within the same process, so asInterface skips the proxy and onStatus is
            // called directly.
            attachInterface(this, "com.huawei.appmarket.framework.coreservice.IAppGalleryCallback");
        }

        public static AppGalleryCallback getDefaultImpl() {
            return AppGalleryCallbackProxy.defaultImpl;
        }

        /**
         * Returns null for a null binder, the local object when the binder lives in this process
         * and implements the interface, and otherwise a new proxy wrapping the binder.
         */
        public static AppGalleryCallback asInterface(IBinder obj) {
            if (obj == null) {
                return null;
            }
            IInterface iin = obj.queryLocalInterface(
                    "com.huawei.appmarket.framework.coreservice.IAppGalleryCallback");
            if (iin != null && (iin instanceof AppGalleryCallback)) {
                return (AppGalleryCallback) iin;
            }
            return new AppGalleryCallbackProxy(obj);
        }

        @Override
        public IBinder asBinder() {
            return this;
        }

        @Override
        public boolean onTransact(int code, Parcel data, Parcel reply, int flags)
                throws RemoteException {
            // INTERFACE_TRANSACTION is the framework's query for the descriptor, answered below by
            // writing the descriptor string.
            if (code != IBinder.INTERFACE_TRANSACTION) {
                switch (code) {
                    case 1:
                        data.enforceInterface("com.huawei.appmarket.framework.coreservice.IAppGalleryCallback");
                        Status _arg0;
                        // Reads the presence flag written by the proxy; 0 yields a null Status,
                        // which is still passed on to onStatus.
                        if (data.readInt() != 0) {
                            _arg0 = Status.CREATOR.createFromParcel(data);
                        } else {
                            _arg0 = null;
                        }
                        onStatus(_arg0);
                        // Marks success in the reply so that readException on the proxy side
                        // returns normally.
                        reply.writeNoException();
                        return true;
                    default:
                        // Any code other than 1 falls through to Binder's default handling.
                        return super.onTransact(code, data, reply, flags);
                }
            }
            reply.writeString("com.huawei.appmarket.framework.coreservice.IAppGalleryCallback");
            return true;
        }

        private static class AppGalleryCallbackProxy
                implements AppGalleryCallback {
            /**
             * Fallback used when transact returns false; being static, it is shared by every proxy
             * instance, and nothing in this file assigns it.
             */
            public static AppGalleryCallback defaultImpl;
            private IBinder remote;

            AppGalleryCallbackProxy(IBinder remote) {
                this.remote = remote;
            }

            @Override
            public void onStatus(Status response) throws RemoteException {
                Parcel _data = Parcel.obtain();
                Parcel _reply = Parcel.obtain();
                try {
                    _data.writeInterfaceToken("com.huawei.appmarket.framework.coreservice.IAppGalleryCallback");
                    if (response != null) {
                        _data.writeInt(1);
                        response.writeToParcel(_data, 0);
                    } else {
                        _data.writeInt(0);
                    }
                    // Code 1 must match the case in onTransact; flags 0 makes the call wait for
                    // the reply.
                    boolean _status = remote.transact(1, _data, _reply, 0);
                    // The call is redirected locally only when the transaction was not handled and
                    // a default implementation exists; the reply is not read in that case.
                    if (!_status
                            && AppGalleryCallback.AppGalleryCallbackStub.getDefaultImpl() != null) {
                        AppGalleryCallback.AppGalleryCallbackStub.getDefaultImpl().onStatus(response);
                        return;
                    }
                    // Rethrows on this side any exception the stub wrote into the reply.
                    _reply.readException();
                } finally {
                    // Parcels come from a pool, so both are returned in finally even if transact
                    // throws.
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
