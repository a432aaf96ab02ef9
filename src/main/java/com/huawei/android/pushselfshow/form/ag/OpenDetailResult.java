/*
 * Unpacks the Intent returned after a detail page is opened into plain fields. The fields are read
 * once in the constructor and then exposed through getters and toString. SafeIntent wraps the
 * incoming Intent for every extra read.
 */
package com.huawei.android.pushselfshow.form.ag;

import android.content.Intent;

import com.huawei.appmarket.service.externalservice.distribution.opendetail.ModuleInfo;
import com.huawei.secure.android.common.intent.SafeIntent;

import java.util.List;

/**
 * 跳转详情页返回的结果。
 */
public class OpenDetailResult {
    private List<ModuleInfo> moduleList;

    private String bundleName;

    private String callerContext;

    private int loadResult;

    private int displayResult;

    public OpenDetailResult(Intent intent) {
        SafeIntent safeIntent = new SafeIntent(intent);
        // Both result codes default to -1 when the extra is absent, so -1 means no code was
        // supplied rather than a real outcome.
        loadResult = safeIntent.getIntExtra("loadResultCode", -1);
        displayResult = safeIntent.getIntExtra("displayResultCode", -1);
        bundleName = safeIntent.getStringExtra("bundleName");
        // This is null when the "moduleList" extra is missing, and getModuleList passes that null
        // through.
        moduleList = safeIntent.getParcelableArrayListExtra("moduleList");
        callerContext = safeIntent.getStringExtra("callerContext");
    }

    public List<ModuleInfo> getModuleList() {
        return moduleList;
    }

    public String getBundleName() {
        return bundleName;
    }

    public int getLoadResult() {
        return loadResult;
    }

    public int getDisplayResult() {
        return displayResult;
    }

    @Override
    public String toString() {
        // The "result=" label prints loadResult, and "addToDeskModuleInfo=" prints moduleList.
        return "OpenDetailResult{" + "result=" + loadResult + ", displayResult=" + displayResult + ", bundleName='"
            + bundleName + '\'' + ", callerContext='" + callerContext + '\'' + ", addToDeskModuleInfo="
            + moduleList + '}';
    }
}
