package com.huawei.ohos.localability;

/**
 * Stand-in for the form host's FormState. The agent only stores the value with a cached form
 * message, so the values only need to differ.
 */
public enum FormState {
    UNKNOWN(-1),
    INVISIBLE(1);

    private final int value;

    FormState(int value) {
        this.value = value;
    }

    public int getValue() {
        return this.value;
    }
}
