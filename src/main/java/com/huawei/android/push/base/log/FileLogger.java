/*
 * Writes log lines to a file under an app directory, rotating it by size and keeping a bounded
 * number of backups. init resolves the directory, creates the folder and the prefix.log file, and
 * opens a buffered appending writer. append runs init again when the file is missing; otherwise it
 * rotates if the next message would exceed the size limit, then writes. Rotation deletes the
 * oldest matching file once the count is reached, renames the current file to a timestamped backup
 * in the same folder, and reopens a fresh writer.
 */
package com.huawei.android.push.base.log;

import android.content.Context;
import android.os.Environment;
import android.text.TextUtils;
import android.util.Log;

import com.huawei.secure.android.common.c.a_2;

import java.io.BufferedWriter;
import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileWriter;
import java.io.FilenameFilter;
import java.io.IOException;
import java.io.Serializable;
import java.text.SimpleDateFormat;
import java.util.Arrays;
import java.util.Calendar;
import java.util.Comparator;
import java.util.Date;
import java.util.Locale;

public final class FileLogger {
    /**
     * Null means there is no usable file, and append then calls init again.
     */
    private File logFile;
    private BufferedWriter bufferedWriter;
    private FileWriter fileWriter;
    private LogConfig config;
    /**
     * Once true, append drops every message. Nothing in this class sets it back to false.
     */
    private boolean fileUnavailable = false;
    /**
     * The time of the last storage check, used to limit init attempts to one per minute.
     */
    private long lastCheckTime;

    private FileLogger() {
    }

    public static FileLogger create() {
        return new FileLogger();
    }

    private String getExternalDirectory(Context context) {
        try {
            // Returns "" when the directory is missing or the path lookup fails, and callers treat
            // "" as having no directory.
            File externalFile = context.getExternalFilesDir(null);
            if (externalFile != null) {
                String externalPath = externalFile.getCanonicalFile().getCanonicalPath();
                Log.i(config.getTag(), "external file path is " + externalPath);
                return externalPath;
            } else {
                Log.e(config.getTag(), "get external files path is null");
            }
        } catch (Exception e) {
            Log.e(config.getTag(), "get external file canonical path exception.", e);
        }
        return "";
    }

    private void deleteFile(File lastFile) {
        Log.d(config.getTag(), "delete pushlog begin:");
        if (lastFile.delete()) {
            Log.d(config.getTag(), "pushlog delete success");
        } else {
            Log.d(config.getTag(), "pushlog delete failed");
        }
    }

    private void deleteOldestLog(String path) {
        File[] files = new File(path).listFiles(new NameFilter(config));
        // Deletes at most one file per rotation, and only when the folder already holds
        // maxFileCount or more files whose names contain the prefix. A null listing skips
        // deletion. The live prefix.log file matches the filter too, so with a count of 3, the
        // live file plus two backups triggers the deletion.
        if (files == null || files.length < config.getMaxFileCount()) {
            return;
        }

        try {
            // The sort is ascending by last-modified time, so index 0 is the oldest file.
            // Exceptions from the sort are only logged, and nothing is deleted.
            Arrays.sort(files, new LastModifiedComparator());
            File lastFile = files[0];
            deleteFile(lastFile);
        } catch (IllegalArgumentException e) {
            Log.w(config.getTag(), "Arrays sort IllegalArgumentException");
        } catch (Exception e1) {
            Log.w(config.getTag(), "Arrays sort Exception");
        }
    }

    private boolean rotateIfFull(String eventStr, Context context) {
        try {
            // Compares the file length in bytes with the message length in chars. For example,
            // with a limit of 1000, a file of 990 and a 20-char message, the file rotates.
            if (logFile.length() + eventStr.length() > config.getMaxFileSize()) {
                // Flushed first so that buffered lines land in the file before it is renamed.
                bufferedWriter.flush();
                String logPath;
                if (TextUtils.isEmpty(config.getLogDirectory())) {
                    logPath = getExternalDirectory(context);
                } else {
                    logPath = config.getLogDirectory();
                }

                if (TextUtils.isEmpty(logPath)) {
                    Log.e(config.getTag(), "backup log file but file directory empty.");
                    return false;
                }

                StringBuilder buffer = new StringBuilder(logPath)
                    .append(File.separatorChar)
                    .append(config.getFolderName());
                String folderPath = buffer.toString();

                deleteOldestLog(folderPath);
                buffer.setLength(0);
                buffer.append(config.getFileNamePrefix())
                    .append("_")
                    .append(getTimestamp())
                    .append(".log");

                File backupFile = new File(folderPath, buffer.toString());
                // On a failed rename the message is dropped but the writer stays open, so later
                // appends try rotation again.
                if (!logFile.renameTo(backupFile)) {
                    Log.w(config.getTag(), "Failed to backup the log file.");
                    return false;
                }
                Log.i(config.getTag(), "backup the log file success.");

                // The old writer still points at the renamed backup. Closing it and opening a new
                // FileWriter on logFile creates an empty file at the original path.
                close();
                fileWriter = new FileWriter(logFile, true);
                bufferedWriter = new BufferedWriter(fileWriter, 2048);
            }
            return true;
        } catch (Exception e) {
            Log.e(config.getTag(), "backup file exception.");
            close();
            logFile = null;
            return false;
        }
    }

    /**
     * Skips writing when init left no writer, for example when storage was not ready.
     */
    private void writeToFile(String eventStr) {
        try {
            if (bufferedWriter == null) {
                return;
            }
            // Writing the string to the buffered writer might actually happen later.
            bufferedWriter.write(eventStr, 0, eventStr.length());
            if (config.isAutoFlush()) {
                // This will push the string directly to the file.
                bufferedWriter.flush();
            }
        } catch (IOException e) {
            Log.e(config.getTag(), "IOException when writing the log file.");
        }
    }

    private boolean isStorageReady() {
        long curTime = System.currentTimeMillis();
        // Using abs also limits checks when the clock moves backwards. The first call passes
        // because lastCheckTime starts at 0. A false result makes init give up until a call more
        // than 60000 ms after the last check.
        if (Math.abs(curTime - lastCheckTime) < 60000) {
            Log.d(config.getTag(), "The check interval must be longer than 1 minutes");
            return false;
        } else {
            lastCheckTime = curTime;
        }

        String externalStorageState = Environment.getExternalStorageState();
        // Checks the shared external storage state even when a custom log directory is configured.
        if (!Environment.MEDIA_MOUNTED.equals(externalStorageState)) {
            Log.w(config.getTag(), "The memory card is unavailable.");
            return false;
        }
        return true;
    }

    private String getTimestamp() {
        Date date = Calendar.getInstance().getTime();
        SimpleDateFormat sDateFormat = new SimpleDateFormat("yyyy_MM_dd_HH_mm_ss", Locale.getDefault());
        return sDateFormat.format(date);
    }

    public void init(Context context, LogConfig config) {
        if (context == null || config == null) {
            return;
        }

        // An already open file makes init a no-op, so append clears logFile before calling it to
        // allow a fresh init.
        if (this.logFile != null) {
            return;
        }

        // Stored before the storage check, so methods that log with config's tag work even when
        // init returns early.
        this.config = config;
        Log.d(config.getTag(), "Begin to initialize the file logger");
        try {

            if (!isStorageReady()) {
                return;
            }

            String logPath;
            if (TextUtils.isEmpty(config.getLogDirectory())) {
                logPath = getExternalDirectory(context);
            } else {
                logPath = config.getLogDirectory();
            }

            if (TextUtils.isEmpty(logPath)) {
                Log.e(config.getTag(), "Log init but file directory empty.");
                return;
            }

            File folder = new File(logPath, config.getFolderName());

            if (!folder.isDirectory() && !folder.mkdirs()) {
                Log.e(config.getTag(), "Failed to initialize the file logger.");
                return;
            }

            logFile = new File(folder, config.getFileNamePrefix() + ".log");
            // A file that can't be created disables this instance for good, unlike a storage or
            // directory failure, which allows a later retry.
            if (!logFile.exists() && !logFile.createNewFile()) {
                this.logFile = null;
                fileUnavailable = true;
                Log.e(config.getTag(), "the logger file not exist!");
                return;
            }

            logFile.setReadable(true);
            logFile.setWritable(true);
            // Passing false for ownerOnly removes execute permission for every user, not just the
            // owner.
            logFile.setExecutable(false, false);

            fileWriter = new FileWriter(logFile, true);
            bufferedWriter = new BufferedWriter(fileWriter, 2048);

            Log.d(config.getTag(), "create log file success.");
        } catch (FileNotFoundException e) {
            Log.e(config.getTag(), "Log init exception, file not found.");
            fileUnavailable = true;
            logFile = null;
            close();
        } catch (Throwable e) {
            Log.e(config.getTag(), "Log init exception: ", e);
            logFile = null;
            close();
        }
    }

    public void append(Context context, String message) {
        if (message == null || fileUnavailable) {
            return;
        }

        // The existence check catches a log file deleted from outside. The message then goes into
        // the new file without a size check.
        if (logFile == null || !logFile.exists()) {
            Log.w(config.getTag(), "log file null, init new file.");
            this.logFile = null;
            close();
            init(context, config);
        } else {
            if (!rotateIfFull(message, context)) {
                return;
            }
        }
        writeToFile(message);
    }

    public void flush() {
        try {
            if (bufferedWriter == null || fileWriter == null) {
                return;
            }
            bufferedWriter.flush();
        } catch (IOException e) {
            Log.e(config.getTag(), "IOException when flush to log file.");
        }
    }

    public void close() {
        a_2.a(bufferedWriter);
        a_2.a(fileWriter);
        fileWriter = null;
        bufferedWriter = null;
    }

    private static class NameFilter implements FilenameFilter {
        LogConfig config;

        NameFilter(LogConfig config) {
            this.config = config;
        }

        @Override
        public boolean accept(File dir, String name) {
            // Matches any name containing the prefix, which includes both the live prefix.log and
            // the timestamped backups.
            return name.contains(config.getFileNamePrefix());
        }
    }

    private static class LastModifiedComparator implements Serializable, Comparator {
        private static final long serialVersionUID = 1L;

        public int compareLastModified(File a, File b) {
            return Long.compare(a.lastModified(), b.lastModified());
        }

        @Override
        public int compare(Object o1, Object o2) {
            return compareLastModified((File) o1, (File) o2);
        }
    }
}
