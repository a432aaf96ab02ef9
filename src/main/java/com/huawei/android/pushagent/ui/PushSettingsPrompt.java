package com.huawei.android.pushagent.ui;

import android.app.Activity;

import com.huawei.android.pushagent.ui.common.LogUtil;

import java.io.File;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.Arrays;

/**
 * The "log info" tab: shows the agent's log files (the ".log" files under its external files
 * folder, where the file log writes), newest first, each under its path. Reads only.
 */
public class PushSettingsPrompt extends Activity {
    @Override
    protected void onResume() {
        super.onResume();
        StringBuilder text = new StringBuilder();
        // getExternalFilesDir is null when external storage is unavailable; the screen is then
        // empty.
        appendLogs(getExternalFilesDir(null), text);
        PushConfigActivity.show(this, text);
    }

    private static void appendLogs(File folder, StringBuilder text) {
        File[] files = folder == null ? null : folder.listFiles();
        if (files == null) {
            return;
        }
        // Newest first within each folder. A subfolder's files appear where that folder sorts.
        Arrays.sort(files, (file1, file2) -> Long.compare(file2.lastModified(), file1.lastModified()));
        for (File file : files) {
            if (file.isDirectory()) {
                appendLogs(file, text);
            } else if (file.getName().endsWith(".log")) {
                try {
                    // The whole file is read into memory at once.
                    text.append("[").append(file.getPath()).append("]\n")
                            .append(new String(Files.readAllBytes(file.toPath()), StandardCharsets.UTF_8)).append('\n');
                } catch (IOException e) {
                    // An unreadable file is logged and skipped, and the rest still show.
                    LogUtil.error("PushLogUi", "read " + file.getName() + " failed", e);
                }
            }
        }
    }
}
