/*
 * Creator that rebuilds a ModuleInfo through its parcel constructor and allocates arrays of the
 * requested size, with every slot null until filled.
 */
package com.huawei.appmarket.service.externalservice.distribution.opendetail;

import android.os.Parcel;
import android.os.Parcelable;

class ModuleInfoCreator implements Parcelable.Creator<ModuleInfo> {

    @Override
    public ModuleInfo createFromParcel(Parcel in) {
        return newModuleInfo(in);
    }

    public ModuleInfo newModuleInfo(Parcel in) {
        return new ModuleInfo(in);
    }

    @Override
    public ModuleInfo[] newArray(int size) {
        return newModuleInfoArray(size);
    }

    public ModuleInfo[] newModuleInfoArray(int size) {
        return new ModuleInfo[size];
    }
}
