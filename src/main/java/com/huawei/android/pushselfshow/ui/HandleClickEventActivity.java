/*
 * Translucent activity that routes a notification click by the start type read from its
 * "push_data" extra, then finishes in every case. Empty push_data is logged and finishes at once.
 * Types 0 and 6 re-send the intent as a delay-notify broadcast, 3 goes to the play-notification
 * handler, 7 goes to PushMsgReceiver, and anything else is only logged.
 */
package com.huawei.android.pushselfshow.ui;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.WindowManager;

import com.huawei.android.pushagent.R;
import com.huawei.android.pushagent.utils.common.PushLog;
import com.huawei.android.pushselfshow.fastmessage.helper.FastMessageClickHandler;
import com.huawei.android.pushselfshow.receiver.PushMsgReceiver;
import com.huawei.secure.android.common.activity.SafeActivity;

public class HandleClickEventActivity extends SafeActivity {
    /**
     * Rewrites the received intent in place, keeping its extras, and limits delivery to this app's
     * own package; clearing the selector leaves only the new action and package to pick the
     * receiver.
     */
    private void broadcastDelayNotify(Intent intent) {
        intent.setAction("com.huawei.intent.action.PUSH_DELAY_NOTIFY");
        intent.setSelector(null);
        intent.setPackage(getPackageName());
        sendBroadcast(intent);
    }

    /**
     * The launch intent carries a component; clearing it lets the broadcast resolve by action and
     * package instead.
     */
    private void clearComponentAndBroadcast(Intent intent) {
        intent.setComponent(null);
        broadcastDelayNotify(intent);
    }

    @Override
    protected void onCreate(Bundle bundle) {
        super.onCreate(bundle);
        setContentView(R.layout.hwpush_handle_click_event);
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
        Intent intent = getIntent();
        String pushData = intent.getStringExtra("push_data");
        if (TextUtils.isEmpty(pushData)) {
            PushLog.logFault("HandleClickEventActivity push_data is null");
            finish();
            return;
        }
        int startType = FastMessageClickHandler.getStartType(pushData);
        switch (startType) {
            case 0:
            case 6:
                clearComponentAndBroadcast(intent);
                break;
            case 3:
                FastMessageClickHandler.handleClickPlayNotification(this, pushData);
                break;
            case 7:
                PushMsgReceiver.processPushMessage(this, intent);
                break;
            default:
                PushLog.logInfo("unknown start type, finish HandleClickEventActivity");
                break;
        }
        finish();
    }
}
