/*
 * A NetworkKit callback that carries a final CountDownLatch handed in by its creator.
 */
package com.huawei.hianalytics.core.net;

import com.huawei.hms.network.NetworkKit;

import java.util.concurrent.CountDownLatch;

public final class LatchCallback extends NetworkKit.Callback {

    public final CountDownLatch latch;

    public LatchCallback(CountDownLatch latch)
    {
        this.latch = latch;
    }

}
