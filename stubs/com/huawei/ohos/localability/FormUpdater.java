package com.huawei.ohos.localability;

import java.util.HashMap;
import java.util.Map;

/**
 * Stand-in for the form host's FormUpdater (com.huawei.ohos.localability, a device service that
 * plain Android does not have). It keeps the last data per form id. Only forms the device holds can
 * be updated: the start and the tests declare them with addForm; any other id raises
 * FORM_ID_NOT_EXIST.
 */
public final class FormUpdater {
    private static final Map<Long, FormData> FORMS = new HashMap<>();

    private FormUpdater() {
    }

    /** Declares a form the device holds; it has no data until the first update. */
    public static synchronized void addForm(long formId) {
        FORMS.put(formId, null);
    }

    /** The last data the form was updated with, or null. */
    public static synchronized FormData getFormData(long formId) {
        return FORMS.get(formId);
    }

    public static synchronized void updateForm(long formId, FormData formData) throws FormException {
        if (!FORMS.containsKey(formId)) {
            throw new FormException(FormException.ErrorCode.FORM_ID_NOT_EXIST, "form id not exist: " + formId);
        }
        FORMS.put(formId, formData);
    }
}
