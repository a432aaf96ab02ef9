/*
 * Declares one callback taking an event JSON string, an int and a string.
 */
package com.huawei.hianalytics.config;

public interface EventReporter {
    void report(String eventJson, int i, String value);
}
