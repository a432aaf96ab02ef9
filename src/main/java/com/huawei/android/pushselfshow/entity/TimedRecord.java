package com.huawei.android.pushselfshow.entity;

/**
 * Holds a name and a start and end time. The setters name their values nanoTime, so the difference
 * gives an elapsed span, not a wall-clock time.
 */
public class TimedRecord {
    private String name;
    private long startTime;
    private long endTime;

    public String getName() {
        return name;
    }

    public void setStartTime(long nanoTime) {
        this.startTime = nanoTime;
    }

    public void setName(String name) {
        this.name = name;
    }

    public long getStartTime() {
        return startTime;
    }

    public void setEndTime(long nanoTime) {
        this.endTime = nanoTime;
    }

    public long getEndTime() {
        return endTime;
    }

}
