// Stand-in for the secure SDK's SafeActivity (com.huawei.secure.android.common.activity), the
// base class of the agent's screens; here a plain Activity.
package com.huawei.secure.android.common.activity;

import android.app.Activity;

public class SafeActivity extends Activity {
}
