/*
 * Holds the settings the file logger reads: the tag for its logcat messages, auto flush, size and
 * count limits for rotation, the file prefix and the folder name. Unset numbers stay 0 and unset
 * strings stay null. logDirectory is only read here, and while it is null the logger uses the
 * app's external files directory.
 */
package com.huawei.android.push.base.log;

import android.text.TextUtils;

public class LogConfig {
    private String tag = "hwpush";

    private boolean autoFlush = false;

    private int maxFileSize;

    /**
     * Stored as a short, so counts above 32767 can't be set, and getMaxFileCount widens the value
     * to int.
     */
    private short maxFileCount;

    private String fileNamePrefix;

    private String folderName;

    private String logDirectory;

    private LogConfig() {
    }

    public LogConfig(String tag) {
        if (!TextUtils.isEmpty(tag)) {
            this.tag = tag;
        }
    }

    public String getTag() {
        return tag;
    }

    public void setMaxFileSize(int maxFileSize) {
        this.maxFileSize = maxFileSize;
    }

    public void setFileNamePrefix(String fileNamePrefix) {
        this.fileNamePrefix = fileNamePrefix;
    }

    public void setMaxFileCount(short count) {
        this.maxFileCount = count;
    }

    public void setAutoFlush(boolean autoFlush) {
        this.autoFlush = autoFlush;
    }

    public void setFolderName(String folderName) {
        this.folderName = folderName;
    }

    public boolean isAutoFlush() {
        return autoFlush;
    }

    public int getMaxFileCount() {
        return maxFileCount;
    }

    public int getMaxFileSize() {
        return maxFileSize;
    }

    public String getFileNamePrefix() {
        return fileNamePrefix;
    }

    public String getFolderName() {
        return folderName;
    }

    public String getLogDirectory() {
        return logDirectory;
    }
}
