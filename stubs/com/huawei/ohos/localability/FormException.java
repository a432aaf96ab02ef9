package com.huawei.ohos.localability;

/**
 * Stand-in for the form host's FormException: an update refused with an error code.
 */
public class FormException extends Exception {
    public enum ErrorCode {
        FORM_ID_NOT_EXIST,
        MAX_REFRESH,
        FA_NOT_IN_CURRENT_USER
    }

    private final ErrorCode errorCode;

    public FormException(ErrorCode errorCode, String message) {
        super(message);
        this.errorCode = errorCode;
    }

    public ErrorCode getErrorCode() {
        return this.errorCode;
    }
}
