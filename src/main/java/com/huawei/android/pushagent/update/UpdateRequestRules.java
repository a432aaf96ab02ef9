/*
 * Wraps one UpdateRequest that is set at construction, can be replaced, and is returned as the
 * same reference.
 */
package com.huawei.android.pushagent.update;

public class UpdateRequestRules {
    private UpdateRequest rules;

    public UpdateRequestRules(UpdateRequest request) {
        this.rules = request;
    }

    public UpdateRequest getRules() {
        return this.rules;
    }

    public void setRules(UpdateRequest rules) {
        this.rules = rules;
    }
}
