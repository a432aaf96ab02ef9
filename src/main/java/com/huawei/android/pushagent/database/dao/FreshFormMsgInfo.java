/*
 * Holds the state of one form message: ability, bundle, module and form names, form id, version,
 * cookie, expiry time and message text, plus the message id. Every member is a plain get or set
 * pair with no checks, so any value, including null strings and negative numbers, is stored as
 * given.
 */
package com.huawei.android.pushagent.database.dao;

import cn.nllvm.nllvm.CLoaderbase;

import com.huawei.android.pushagent.database.entity.DbEntity;
import com.huawei.android.support.db.annotation.DbField;
import com.huawei.ohos.localability.FormState;

public class FreshFormMsgInfo extends DbEntity {
    private String abilityName;
    private String bundleName;
    private String cookie;
    private long exceedTime;
    private long formId;
    /**
     * The only field here annotated with DbField; a new object starts with the value of
     * FormState.UNKNOWN, not 0.
     */
    @DbField
    private int formState = FormState.UNKNOWN.getValue();
    private String formName;
    private String mcMsgId;
    private String moduleName;
    private String msg;
    private long version;

    public String getAbilityName() { return abilityName; }

    public String getBundleName() { return bundleName; }

    public String getCookie() { return cookie; }

    public long getExceedTime() { return exceedTime; }

    public long getFormId() { return formId; }

    public String getFormName() { return formName; }

    public int getFormState() { return formState; }

    public String getMcMsgId() { return mcMsgId; }

    public String getModuleName() { return moduleName; }

    public String getMsg() { return msg; }

    public long getVersion() { return version; }

    public void setAbilityName(String str) { this.abilityName = str; }

    public void setBundleName(String str) { this.bundleName = str; }

    public void setCookie(String str) { this.cookie = str; }

    public void setExceedTime(long j) { this.exceedTime = j; }

    public void setFormId(long j) { this.formId = j; }

    public void setFormName(String str) { this.formName = str; }

    public void setFormState(int i) { this.formState = i; }

    public void setMcMsgId(String str) { this.mcMsgId = str; }

    public void setModuleName(String str) { this.moduleName = str; }

    public void setMsg(String str) { this.msg = str; }

    public void setVersion(long j) { this.version = j; }

    static {
        CLoaderbase.load();
    }
}
