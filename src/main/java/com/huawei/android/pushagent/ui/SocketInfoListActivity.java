/*
 * Shows the entries stored in the "socket_info" shared preferences as a numbered list, either raw
 * or, when started with the statistics action, as counts grouped by reason. onResume reads the
 * current intent's action and passes it to loadSocketInfo, which builds the row strings, stores a
 * start and end time in the StatisticsInfo instance and sums durations into totalSeconds.
 * showSocketInfo then binds the rows to the list. onNewIntent swaps in the new intent and reruns
 * onResume, so a new action redraws the same instance. The options menu item starts this activity
 * again with the statistics action.
 */
package com.huawei.android.pushagent.ui;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.ArrayAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.huawei.android.pushagent.ui.common.LogUtil;
import com.huawei.android.pushagent.ui.common.ResourceUtil;
import com.huawei.android.pushagent.ui.common.StatisticsInfo;

import java.util.Collections;
import java.util.HashMap;
import java.util.Iterator;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;

public class SocketInfoListActivity extends Activity {
    private ListView listView = null;
    private TextView timeIntervalView = null;
    /**
     * Sum of the durations parsed in statistics mode; onResume reads it to decide whether the time
     * label gets a seconds suffix.
     */
    private long totalSeconds = 0;
    /**
     * Obtained through StatisticsInfo.getInstance in onCreate; loadSocketInfo writes the time
     * range into it and onResume reads it back.
     */
    private StatisticsInfo statisticsInfo = null;

    private void setItemClickListener() {
        this.listView.setOnItemClickListener(new SocketInfoItemClickListener(this));
    }

    /**
     * Keeps counts as decimal strings: the first sighting stores "1" and later ones parse and add
     * one, so "2" becomes "3".
     */
    private void checkThenAdd(Map<String, String> map, String content) {
        if (map.containsKey(content)) {
            map.put(content, String.valueOf(Integer.parseInt(map.get(content)) + 1));
        } else {
            map.put(content, "1");
        }
    }

    /**
     * Null leaves the current adapter in place; the empty array returned on failure shows an empty
     * list.
     */
    private void showSocketInfo(String[] countList) {
        if (countList != null) {
            this.listView.setAdapter(new ArrayAdapter(this, ResourceUtil.getIdentifier(this, "layout", "cloudpush_socket_info_list"), ResourceUtil.getIdentifier(this, "id", "cloudpush_socketInfoTv"), countList));
        }
    }

    /**
     * Returns rows of the form "n|..." numbered from 1 in sorted order, each being value|key in
     * normal mode or count|reason in statistics mode. Any exception, such as a non-numeric
     * duration or a duration field with no "s" (indexOf gives -1 and substring throws), is logged
     * and yields an empty array.
     */
    private String[] loadSocketInfo(String action) {
        Iterator iterator;
        try {
            // The multi-process flag makes values written by another process be reread.
            iterator = getSharedPreferences("socket_info", MODE_MULTI_PROCESS).getAll().entrySet().iterator();
            List<String> socketList = new LinkedList();
            // Reset on every load so a reload does not add to the previous total.
            this.totalSeconds = 0;
            int count = 0;
            Map<String, String> countMap = new HashMap();
            while (iterator.hasNext()) {
                Map.Entry entry = (Map.Entry) iterator.next();
                String activityName = (String) entry.getKey();
                String socketInfo = (String) entry.getValue();
                // Example: the value "a|b|c|12s|d|timeout" under key "K" becomes
                // "a|b|c|12s|d|timeout|K".
                socketList.add(socketInfo + "|" + activityName);
                if ("com.huawei.android.push.intent.STATISTICS".equals(action)) {
                    String[] valueArray = socketInfo.split("\\|");
                    LogUtil.debug("PushLogUi", "valueArray.length=" + valueArray.length);
                    // Only values with at least six '|'-separated fields supply a reason (field 5)
                    // and a duration (field 3); shorter values are all counted under one fixed
                    // quit message.
                    if (valueArray.length > 5) {
                        if (!TextUtils.isEmpty(valueArray[5])) {
                            checkThenAdd(countMap, valueArray[5]);
                        }
                        if (!TextUtils.isEmpty(valueArray[3])) {
                            // the duration field ends with an "s" unit suffix
                            int index = valueArray[3].indexOf("s");
                            // For "12s" the index is 2 and 12 is added; a field that is just "s"
                            // gives an empty prefix and is skipped.
                            if (!TextUtils.isEmpty(valueArray[3].substring(0, index))) {
                                this.totalSeconds += Long.parseLong(valueArray[3].substring(0, index));
                            }
                        }
                    } else {
                        checkThenAdd(countMap, "process quit unexpectedly.");
                    }
                }
            }
            // in statistics mode the list shows the aggregated counts instead of the raw entries
            if ("com.huawei.android.push.intent.STATISTICS".equals(action)) {
                socketList.clear();
                if (countMap != null) {
                    Iterator iterator2 = countMap.entrySet().iterator();
                    while (iterator2.hasNext()) {
                        Map.Entry entry2 = (Map.Entry) iterator2.next();
                        String number = (String) entry2.getKey();
                        // Each row becomes count|reason, for example "3|timeout".
                        socketList.add(((String) entry2.getValue()) + "|" + number);
                    }
                }
            }
            // Sorting happens before numbering, so the row numbers follow the comparator's order.
            Collections.sort(socketList, new SocketInfoComparator(this));
            List list = new LinkedList();
            Iterator iterator3 = socketList.iterator();
            while (iterator3.hasNext()) {
                String content = (String) iterator3.next();
                int count2 = count + 1;
                list.add(count2 + "|" + content);
                if (!"com.huawei.android.push.intent.STATISTICS".equals(action)) {
                    int iIndex = content.indexOf("|");
                    // In normal mode the first field of the last row becomes the start time and
                    // that of the first row the end time; with a single row the size check wins,
                    // so only the start time is set.
                    if (socketList.size() == count2) {
                        String startTime = content.substring(0, iIndex);
                        this.statisticsInfo.setStartTime(startTime);
                        LogUtil.debug("PushLogUi", "startTime=" + startTime);
                    } else if (1 == count2) {
                        String endTime = content.substring(0, iIndex);
                        this.statisticsInfo.setEndTime(endTime);
                        LogUtil.debug("PushLogUi", "endTime=" + endTime);
                    }
                }
                count = count2;
            }
            return (String[]) list.toArray(new String[0]);
        } catch (Exception e) {
            LogUtil.error("PushLogUi", e.toString(), e);
            return new String[0];
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        try {
            // Installs a process-wide default handler for uncaught exceptions before any other
            // setup.
            Thread.setDefaultUncaughtExceptionHandler(new SocketInfoExceptionHandler(this));
            super.onCreate(savedInstanceState);
            // Layout and view ids are looked up by name at runtime; if any step throws, the error
            // is only logged and the later fields stay null.
            setContentView(ResourceUtil.getIdentifier(this, "layout", "cloudpush_socket_info_layout"));
            LogUtil.debug("PushLogUi", "enter SocketInfoListActivity onCreate.");
            this.statisticsInfo = StatisticsInfo.getInstance();
            this.timeIntervalView = findViewById(ResourceUtil.getIdentifier(this, "id", "cloudpush_timeIntervalTv"));
            this.listView = findViewById(ResourceUtil.getIdentifier(this, "id", "cloudpush_socketInfoList"));
        } catch (Exception e) {
            LogUtil.error("PushLogUi", e.toString(), e);
        }
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        try {
            LogUtil.debug("PushLogUi", "enter onCreateOptionsMenu.");
            // Item id 1 is the id onOptionsItemSelected reacts to.
            menu.add(0, 1, 0, ResourceUtil.getIdentifier(this, "string", "cloudpush_show_statistics_Info"));
            return true;
        } catch (Exception e) {
            LogUtil.error("PushLogUi", e.toString(), e);
            return false;
        }
    }

    @Override
    protected void onNewIntent(Intent intent) {
        LogUtil.debug("PushLogUi", "enter onNewIntent(intent:" + intent + ")");
        super.onNewIntent(intent);
        // setIntent must come before onResume so that getIntent there returns the new action;
        // onResume is called directly, outside the normal lifecycle.
        setIntent(intent);
        onResume();
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        try {
            switch (item.getItemId()) {
                case 1:
                    LogUtil.debug("PushLogUi", "when menu Item selected.");
                    Intent intent = new Intent(this, SocketInfoListActivity.class);
                    intent.setAction("com.huawei.android.push.intent.STATISTICS");
                    startActivity(intent);
                    break;
            }
            // Returns false even after the item was handled.
            return false;
        } catch (Exception e) {
            LogUtil.error("PushLogUi", e.toString(), e);
            return false;
        }
    }

    @Override
    protected void onResume() {
        try {
            super.onResume();
            LogUtil.debug("PushLogUi", "enter SocketInfoListActivity onResume.");
            Intent intent = getIntent();
            String action = intent.getAction();
            LogUtil.debug("PushLogUi", "action=" + action);
            // The list is rebuilt on every resume, so it reflects the current preference contents.
            showSocketInfo(loadSocketInfo(action));
            // In statistics mode the times come from an earlier normal-mode load, because
            // loadSocketInfo sets them only outside that mode; when neither is set, or outside
            // statistics mode, the item click listener is attached instead of showing the label.
            if (!"com.huawei.android.push.intent.STATISTICS".equals(action) || (TextUtils.isEmpty(this.statisticsInfo.getStartTime()) && TextUtils.isEmpty(this.statisticsInfo.getEndTime()))) {
                setItemClickListener();
                return;
            }
            LogUtil.debug("PushLogUi", "text view visible.");
            this.timeIntervalView.setVisibility(View.VISIBLE);
            // The label reads "start-end Ns", for example "t1-t2 40s", or just "start-end" when
            // the summed duration is zero.
            if (0 != this.totalSeconds) {
                this.timeIntervalView.setText(this.statisticsInfo.getStartTime() + "-" + this.statisticsInfo.getEndTime() + " " + this.totalSeconds + "s");
                return;
            }
            this.timeIntervalView.setText(this.statisticsInfo.getStartTime() + "-" + this.statisticsInfo.getEndTime());
        } catch (Exception e) {
            LogUtil.error("PushLogUi", "onResume,exception,e=" + e.toString(), e);
        }
    }
}
