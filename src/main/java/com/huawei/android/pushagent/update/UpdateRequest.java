/*
 * Holds the device and package details of an update request as mutable strings with plain getters
 * and setters. The single constructor sets all ten fields, so the empty-string initializers on the
 * device fields are always overwritten. Passing null therefore stores null in that field. The
 * signature is kept in mSign and exposed through getPackageSignature and setPackageSignature.
 */
package com.huawei.android.pushagent.update;

public class UpdateRequest {
    private String mDeviceName = "";
    private String mFirmWare = "";
    private String mIMEI = "";
    private String mIMSI = "";
    private String mLanguage = "";
    private String mOS = "";
    private String mPackageName;
    private String mPackageVersionCode;
    private String mPackageVersionName;
    private String mSign;

    public String getDeviceName() {
        return this.mDeviceName;
    }

    public String getFirmWare() {
        return this.mFirmWare;
    }

    public String getIMEI() {
        return this.mIMEI;
    }

    public String getIMSI() {
        return this.mIMSI;
    }

    public String getLanguage() {
        return this.mLanguage;
    }

    public String getOS() {
        return this.mOS;
    }

    public String getPackageName() {
        return this.mPackageName;
    }

    public String getPackageSignature() {
        return this.mSign;
    }

    public String getPackageVersionCode() {
        return this.mPackageVersionCode;
    }

    public String getPackageVersionName() {
        return this.mPackageVersionName;
    }

    public void setDeviceName(String deviceName) {
        this.mDeviceName = deviceName;
    }

    public void setFirmWare(String firmWare) {
        this.mFirmWare = firmWare;
    }

    public void setIMEI(String iMEI) {
        this.mIMEI = iMEI;
    }

    public void setIMSI(String iMSI) {
        this.mIMSI = iMSI;
    }

    public void setLanguage(String language) {
        this.mLanguage = language;
    }

    public void setOS(String oS) {
        this.mOS = oS;
    }

    public void setPackageName(String packageName) {
        this.mPackageName = packageName;
    }

    public void setPackageSignature(String signature) {
        this.mSign = signature;
    }

    public void setPackageVersionCode(String packageVersionCode) {
        this.mPackageVersionCode = packageVersionCode;
    }

    public void setPackageVersionName(String packageVersionName) {
        this.mPackageVersionName = packageVersionName;
    }

    /**
     * The parameter order differs from the field order, with iMEI and iMSI before firmWare, so
     * callers must follow this signature and not the declarations.
     */
    public UpdateRequest(String deviceName, String iMEI, String iMSI, String firmWare, String language, String oS, String packageName, String packageVersionCode, String packageVersionName, String packageSignature) {
        this.mDeviceName = deviceName;
        this.mIMEI = iMEI;
        this.mIMSI = iMSI;
        this.mFirmWare = firmWare;
        this.mLanguage = language;
        this.mOS = oS;
        this.mPackageName = packageName;
        this.mPackageVersionCode = packageVersionCode;
        this.mPackageVersionName = packageVersionName;
        this.mSign = packageSignature;
    }
}
