package com.huawei.appmarket.framework.coreservice;

import android.app.PendingIntent;
import android.content.Intent;
import android.os.IBinder;
import android.os.Parcel;
import android.os.RemoteException;

import com.huawei.android.pushselfshow.form.ag.parcel.ParcelWriter;
import com.huawei.appmarket.service.externalservice.distribution.opendetail.ModuleInfo;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * Stand-in for the app market's core service (package com.huawei.appmarket, bound with action
 * com.huawei.appmarket.service.intent.ACTION_CORE_SERVICE): the binder it hands out. Requests come
 * in through ServiceTransport's transaction and DataHolder's parcel reader; each method name is
 * kept. method.openFADetail is answered with the Status this binder was made with (for codes 6 and
 * 15 with the PendingIntent of the market's page); any other method with 5, "method unsupport".
 * The Status is written as the market writes it and read back through Status's own parcel reader.
 * detailResult builds the result the market's detail page returns.
 */
public class MarketCoreServiceBinder extends ServiceTransport.ServiceTransportStub {
    private final int statusCode;

    private final PendingIntent resolution;

    private final List<String> methods = new CopyOnWriteArrayList<>();

    public MarketCoreServiceBinder(int statusCode, PendingIntent resolution) {
        this.statusCode = statusCode;
        this.resolution = resolution;
    }

    /** The method names received so far, in order. */
    public List<String> getMethods() {
        return this.methods;
    }

    @Override
    public IBinder asBinder() {
        return this;
    }

    @Override
    public void transport(DataHolder dataHolder, AppGalleryCallback callback) throws RemoteException {
        String method = dataHolder == null ? null : dataHolder.getName();
        this.methods.add(String.valueOf(method));
        if (callback != null) {
            boolean known = "method.openFADetail".equals(method);
            callback.onStatus(status(known ? this.statusCode : 5, known ? this.resolution : null));
        }
    }

    private static Status status(int code, PendingIntent pendingIntent) {
        Parcel parcel = Parcel.obtain();
        try {
            int start = ParcelWriter.writeHeader(parcel, 20293);
            ParcelWriter.writeStringArray(parcel, new String[0]);
            ParcelWriter.writeInt(parcel, 1, code);
            ParcelWriter.writeParcelable(parcel, 2, pendingIntent, 0);
            ParcelWriter.writeFooter(parcel, start);
            parcel.setDataPosition(0);
            return Status.CREATOR.createFromParcel(parcel);
        } finally {
            parcel.recycle();
        }
    }

    /**
     * The detail page's result intent (HandleFormActivity.onActivityResult, request code 6): the
     * bundle name and one module, added to the desktop or not; load and display codes 0.
     */
    public static Intent detailResult(String bundleName, String moduleName, String formName, String dimension,
        boolean added) {
        Parcel parcel = Parcel.obtain();
        try {
            int start = ParcelWriter.writeHeader(parcel, 20293);
            ParcelWriter.writeStringArray(parcel, new String[0]);
            ParcelWriter.writeString(parcel, 1, moduleName);
            ParcelWriter.writeString(parcel, 2, formName);
            ParcelWriter.writeString(parcel, 3, dimension);
            ParcelWriter.writeBoolean(parcel, 4, added);
            ParcelWriter.writeFooter(parcel, start);
            parcel.setDataPosition(0);
            ArrayList<ModuleInfo> modules = new ArrayList<>();
            modules.add(ModuleInfo.CREATOR.createFromParcel(parcel));
            return new Intent().putExtra("loadResultCode", 0).putExtra("displayResultCode", 0)
                .putExtra("bundleName", bundleName).putParcelableArrayListExtra("moduleList", modules);
        } finally {
            parcel.recycle();
        }
    }
}
