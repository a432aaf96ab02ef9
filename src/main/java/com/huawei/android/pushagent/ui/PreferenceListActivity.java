/*
 * Dumps every preferences file of the agent as text on each resume, so values changed elsewhere
 * appear when the tab comes back.
 */
package com.huawei.android.pushagent.ui;

import android.app.Activity;

import java.io.File;
import java.util.Arrays;

/**
 * The third tab: shows every preferences file of the agent, by name, with its "key=value" lines.
 * Reads only.
 */
public class PreferenceListActivity extends Activity {
    @Override
    protected void onResume() {
        super.onResume();
        StringBuilder text = new StringBuilder();
        // list() gives null when the folder does not exist yet, which leaves the screen empty.
        String[] files = new File(getDataDir(), "shared_prefs").list();
        if (files != null) {
            Arrays.sort(files);
            for (String file : files) {
                if (file.endsWith(".xml")) {
                    // getSharedPreferences takes the name without the .xml suffix, so
                    // push_config.xml becomes push_config.
                    String name = file.substring(0, file.length() - ".xml".length());
                    text.append("[").append(name).append("]\n");
                    PushConfigActivity.appendPrefs(text, getSharedPreferences(name, MODE_PRIVATE).getAll()).append('\n');
                }
            }
        }
        PushConfigActivity.show(this, text);
    }
}
