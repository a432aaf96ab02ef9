/*
 * Runnable queued by StickyDisplayManager.runAbortCheck; when the intent flags an abort, it calls
 * refreshCampaign, which deletes this campaign's time-unit task, cancels pending delay alarms and
 * dispatches the next stored task.
 */
package com.huawei.android.pushselfshow.notify.sticky;

import android.content.Context;
import android.content.Intent;

class AbortDisplayTask implements Runnable {
    final String campaignId;
    final Context context;
    final Intent intent;
    final String timeUnitId;

    AbortDisplayTask(Intent intent, Context context, String campaignId, String timeUnitId) {
        this.intent = intent;
        this.context = context;
        this.campaignId = campaignId;
        this.timeUnitId = timeUnitId;
    }

    @Override
    public void run() {
        // An absent isNeedAbort extra counts as false, so the task does nothing.
        if (this.intent.getBooleanExtra("isNeedAbort", false)) {
            StickyDisplayManager.refreshCampaign(this.context, this.campaignId, this.timeUnitId);
        }
    }
}
