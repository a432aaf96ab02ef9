/*
 * Runnable posted by NotificationSoundPlayer.play that calls stop on that player when run.
 */
package com.huawei.android.pushselfshow.notify;

class StopPlayerTask implements Runnable {
    final NotificationSoundPlayer player;

    StopPlayerTask(NotificationSoundPlayer player) {
        this.player = player;
    }

    @Override
    public void run() {
        this.player.stop();
    }
}
