package com.huawei.android.pushagent.ui.common;

/**
 * The time span of the socket info list (oldest and newest row), kept for its statistics mode.
 */
public class StatisticsInfo {
    /**
     * A single shared instance for all screens.
     */
    private static final StatisticsInfo instance = new StatisticsInfo();

    /**
     * Both stay null until set.
     */
    private String startTime;

    private String endTime;

    public static StatisticsInfo getInstance() {
        return instance;
    }

    public String getStartTime() {
        return startTime;
    }

    public void setStartTime(String startTime) {
        this.startTime = startTime;
    }

    public String getEndTime() {
        return endTime;
    }

    public void setEndTime(String endTime) {
        this.endTime = endTime;
    }
}
