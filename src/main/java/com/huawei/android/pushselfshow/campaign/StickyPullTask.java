/*
 * Runs one background sticky-campaign job for a campaign and clears
 * StickyCampaignManager.pullInProgress when it ends, so a later pullSticky call can start another.
 */
package com.huawei.android.pushselfshow.campaign;

import com.huawei.android.pushagent.utils.common.PushLog;
import com.huawei.android.pushagent.database.dao.topcampaign.CampaignTaskInfo;

import org.json.JSONObject;

class StickyPullTask implements Runnable {
    final String campaignId;
    final int pullType;
    final String timeUnitId;

    StickyPullTask(String campaignId, int pullType, String timeUnitId) {
        super();
        this.campaignId = campaignId;
        this.pullType = pullType;
        this.timeUnitId = timeUnitId;
    }

    @Override
    public void run() {
        try {
            // The campaign's earliest task is used; the stored timeUnitId goes only to the pull
            // checks.
            CampaignTaskInfo taskInfo = CampaignStore.a(this.campaignId);
            if(taskInfo == null) {
                return;
            }

            JSONObject campaignInfo = StickyCampaignManager.parseCampaignInfo(taskInfo);
            if(campaignInfo == null) {
                return;
            }

            // Type 2 only re-shows stored materials, type 1 only pulls, and type 3 pulls first and
            // then re-shows, so newly saved materials can appear.
            if(this.pullType == 2) {
                StickyCampaignManager.refreshMaterials(taskInfo, campaignInfo);
            }
            else if(this.pullType == 1) {
                StickyCampaignManager.handleCampaignPull(taskInfo, campaignInfo, this.campaignId, this.timeUnitId);
            }
            else if(this.pullType == 3) {
                StickyCampaignManager.handleCampaignPull(taskInfo, campaignInfo, this.campaignId, this.timeUnitId);
                StickyCampaignManager.refreshMaterials(taskInfo, campaignInfo);
            }
            else {
                PushLog.logDebug("invalid type: " + this.pullType);
            }
        }
        finally {
            // Runs on every exit, including early returns and exceptions, so the flag cannot stay
            // set.
            StickyCampaignManager.pullInProgress.set(false);
        }
    }
}
