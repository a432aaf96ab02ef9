/*
 * Mutable holder of a name and two long time values. The setters store values as given, with no
 * ordering check, and unset fields stay null and 0.
 */
package com.huawei.android.pushselfshow.entity;

/**
 * Holds a name and a start and end time.
 */
public class TimedRecord {
    private String name;
    private long startTime;
    private long endTime;

    public String getName() {
        return name;
    }

    public void setStartTime(long startTime) {
        this.startTime = startTime;
    }

    public void setName(String name) {
        this.name = name;
    }

    public long getStartTime() {
        return startTime;
    }

    public void setEndTime(long endTime) {
        this.endTime = endTime;
    }

    public long getEndTime() {
        return endTime;
    }

}
