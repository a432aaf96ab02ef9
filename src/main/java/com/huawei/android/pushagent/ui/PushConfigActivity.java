package com.huawei.android.pushagent.ui;

import android.app.Activity;
import android.widget.ScrollView;
import android.widget.TextView;

import com.huawei.android.pushagent.config.ConfigPrefs;

import java.util.Map;
import java.util.TreeMap;

/**
 * The "config" tab: shows the agent's push_config preferences, one "key=value" line each. Reads only.
 */
public class PushConfigActivity extends Activity {
    @Override
    protected void onResume() {
        super.onResume();
        // Rebuilt on every resume, so changes show when the tab comes back.
        show(this, appendPrefs(new StringBuilder(), ConfigPrefs.getInstance().getAll()));
    }

    static StringBuilder appendPrefs(StringBuilder text, Map<String, ?> prefs) {
        // TreeMap orders the lines by key, so they stay stable between resumes.
        for (Map.Entry<String, ?> entry : new TreeMap<String, Object>(prefs).entrySet()) {
            // Values print through toString; a string set shows as "[a, b]".
            text.append(entry.getKey()).append('=').append(entry.getValue()).append('\n');
        }
        return text;
    }

    /**
     * Makes the given text the scrollable content of the screen.
     */
    static void show(Activity activity, CharSequence text) {
        TextView textView = new TextView(activity);
        textView.setText(text);
        ScrollView scrollView = new ScrollView(activity);
        scrollView.addView(textView);
        activity.setContentView(scrollView);
    }
}
