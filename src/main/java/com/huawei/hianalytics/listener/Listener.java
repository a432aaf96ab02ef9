/*
 * Declares four callbacks: a start, a named event, key-value event info and a named finish.
 */
package com.huawei.hianalytics.listener;

public interface Listener {
    void onEvent(String eventName);

    void onEventInfo(String key, String keyPart2, String valuePart2);

    void onFinish(String eventName);

    void onStart();
}
