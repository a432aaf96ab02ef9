package com.huawei.android.pushagent.database.dao;

import cn.nllvm.nllvm.CLoaderbase;

import com.huawei.android.pushagent.database.entity.DbEntity;
import com.huawei.android.support.db.annotation.DbField;
import com.huawei.ohos.localability.g;

/**
 * Row entity for form refresh messages.
 */
public class FreshFormMsgInfo extends DbEntity {
    private String abilityName;
    private String bundleName;
    private String cookie;
    private long exceedTime;
    private long formId;
    /**
     * Only this field carries the DbField annotation.
     */
    @DbField
    private int formState = g.UNKNOWN.a();
    private String formName;
    private String mcMsgId;
    private String moduleName;
    private String msg;
    private long version;

    public native String getAbilityName();

    public native String getBundleName();

    public native String getCookie();

    public native long getExceedTime();

    public native long getFormId();

    public native String getFormName();

    public native int getFormState();

    public native String getMcMsgId();

    public native String getModuleName();

    public native String getMsg();

    public native long getVersion();

    public native void setAbilityName(String str);

    public native void setBundleName(String str);

    public native void setCookie(String str);

    public native void setExceedTime(long j);

    public native void setFormId(long j);

    public native void setFormName(String str);

    public native void setFormState(int i);

    public native void setMcMsgId(String str);

    public native void setModuleName(String str);

    public native void setMsg(String str);

    public native void setVersion(long j);

    static {
        // Loads the library backing the native accessors before any instance is used.
        CLoaderbase.load();
    }
}
