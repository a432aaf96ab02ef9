/*
 * Plays a looping notification sound through a single MediaPlayer held by a lazily created
 * singleton. play and stop are guarded by the instance monitor, and play ignores a request while a
 * sound is still playing. After each attempt, play posts a StopPlayerTask to a dedicated handler
 * thread, so the sound ends after ten seconds unless stop runs first.
 */
package com.huawei.android.pushselfshow.notify;

import android.content.Context;
import android.media.AudioAttributes;
import android.media.MediaPlayer;
import android.media.RingtoneManager;
import android.net.Uri;
import android.os.Build;
import android.os.Handler;
import android.os.HandlerThread;

import com.huawei.android.pushagent.utils.common.PushLog;

import java.io.IOException;

public class NotificationSoundPlayer {
    /**
     * Started in the static initializer before playerHandler is created, because getLooper needs a
     * running thread.
     */
    private static final HandlerThread playerThread = new HandlerThread("push-business-player");

    private static final Handler playerHandler;

    /**
     * Non-null only from a successful start in play until the next stop; a failed setup releases
     * it and sets it back to null.
     */
    private MediaPlayer mediaPlayer;

    static {
        playerThread.start();
        playerHandler = new Handler(playerThread.getLooper());
    }

    private NotificationSoundPlayer() {}

    private static class InstanceHolder {
        private static NotificationSoundPlayer INSTANCE = new NotificationSoundPlayer();
    }

    public static NotificationSoundPlayer getInstance() {
        return InstanceHolder.INSTANCE;
    }

    private boolean isPlaying() {
        return mediaPlayer != null && mediaPlayer.isPlaying();
    }

    public synchronized void play(Context context, Uri audioUri) {
        if (audioUri == null) {
            audioUri = RingtoneManager.getDefaultUri(RingtoneManager.TYPE_NOTIFICATION);
        }

        // A second call while a sound loops returns without restarting it or scheduling another
        // stop.
        if (isPlaying()) {
            PushLog.logDebug("current media is playing");
            return;
        }

        try {
            mediaPlayer = new MediaPlayer();
            if (Build.VERSION.SDK_INT >= 21) {
                mediaPlayer.setAudioAttributes(
                    new AudioAttributes.Builder().setContentType(AudioAttributes.CONTENT_TYPE_UNKNOWN)
                    .setUsage(AudioAttributes.USAGE_NOTIFICATION_RINGTONE).build());
            }

            mediaPlayer.setDataSource(context, audioUri);
            mediaPlayer.prepare();
            mediaPlayer.setLooping(true);
            mediaPlayer.start();
        } catch (IOException e) {
            PushLog.logDebug("create media fail,do not play audio");
            mediaPlayer.release();
            mediaPlayer = null;
        }

        // audio can loop 10s in case of the player don't invoke the stop method;
        playerHandler.postDelayed(new StopPlayerTask(this), 10 * 1000L);
    }

    public void stop() {
        // the lock of play, so the two never touch mediaPlayer at once
        synchronized (this) {
            if (isPlaying()) {
                mediaPlayer.stop();
                mediaPlayer.release();
                // Clears every pending callback on the shared handler, including the scheduled
                // StopPlayerTask, so an old task cannot stop a sound started later.
                playerHandler.removeCallbacksAndMessages(null);
                mediaPlayer = null;
            }
        }
    }
}
