/*
 * Builds a tabbed screen whose tabs embed PushSettingsPrompt, PushConfigActivity and
 * PreferenceListActivity, each tab tagged with its class name and labelled with a string resource
 * looked up by name at runtime. The tabs are added in that order, which is also their display
 * order. If adding a tab throws, the error is logged and only the tabs added before it remain.
 */
package com.huawei.android.pushagent.ui;

import android.app.TabActivity;
import android.content.Intent;
import android.os.Bundle;
import android.widget.TabHost;

import com.huawei.android.pushagent.ui.common.LogUtil;
import com.huawei.android.pushagent.ui.common.ResourceUtil;

/**
 * Hosts three tabs, each launching its own activity.
 */
public class TabPageActivity extends TabActivity {
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        try {
            super.onCreate(savedInstanceState);
            TabHost tabHost = getTabHost();
            tabHost.addTab(tabHost.newTabSpec("PushSettingsPrompt").setIndicator(getText(ResourceUtil.getIdentifier(this, "string", "cloudpush_logInfo"))).setContent(new Intent(this, PushSettingsPrompt.class)));
            tabHost.addTab(tabHost.newTabSpec("PushConfigActivity").setIndicator(getText(ResourceUtil.getIdentifier(this, "string", "cloudpush_confing"))).setContent(new Intent(this, PushConfigActivity.class)));
            tabHost.addTab(tabHost.newTabSpec("PreferenceListActivity").setIndicator(getText(ResourceUtil.getIdentifier(this, "string", "cloudpush_showlog"))).setContent(new Intent(this, PreferenceListActivity.class)));
        } catch (Exception e) {
            LogUtil.error("PushLogUi", e.toString(), e);
        }
    }
}
