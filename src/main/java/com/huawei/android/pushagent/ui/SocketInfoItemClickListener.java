/*
 * Reacts to a tap on a socket info row by logging the row and showing its full text in a long
 * toast.
 */
package com.huawei.android.pushagent.ui;

import android.view.View;
import android.widget.AdapterView;
import android.widget.Toast;

import com.huawei.android.pushagent.ui.common.LogUtil;

/**
 * Shows the whole text of a clicked row of the socket info list.
 */
public class SocketInfoItemClickListener implements AdapterView.OnItemClickListener {
    private final SocketInfoListActivity activity;

    public SocketInfoItemClickListener(SocketInfoListActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        // String.valueOf turns a null item into the text "null" instead of throwing.
        String row = String.valueOf(parent.getItemAtPosition(position));
        LogUtil.debug("PushLogUi", "click " + row);
        Toast.makeText(activity, row, Toast.LENGTH_LONG).show();
    }
}
