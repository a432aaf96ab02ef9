/*
 * Keeps one replaceable Listener per instance, with INSTANCE as the shared one; getListener
 * returns null until setListener is called.
 */
package com.huawei.hianalytics.listener;

public class ListenerHolder {
    public static final ListenerHolder INSTANCE = new ListenerHolder();

    public Listener listener;

    public ListenerHolder() {
    }

    public static ListenerHolder getInstance() {
        return INSTANCE;
    }

    public void setListener(Listener listener) {
        this.listener = listener;
    }

    public Listener getListener() {
        return listener;
    }
}
