package com.huawei.android.pushagent;

import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.ComponentName;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.ApplicationInfo;
import android.content.pm.FeatureInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.os.Environment;
import android.os.Looper;
import android.os.Parcelable;
import android.provider.Settings;
import android.service.notification.StatusBarNotification;

import com.huawei.android.common.core.task.TaskExecutor;
import com.huawei.android.pushselfshow.receiver.PushMsgReceiver;
import com.huawei.android.pushselfshow.thread.SeqTaskThread;
import com.huawei.android.pushselfshow.util.AppResourceUtil;

import org.json.JSONArray;
import org.json.JSONObject;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.pluginapi.TestEnvironmentLifecyclePlugin;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowPendingIntent;
import org.robolectric.shadows.util.DataSource;
import org.robolectric.util.ReflectionHelpers;

import localserver.LocalServer;

import java.io.IOException;
import java.io.UncheckedIOException;
import java.lang.reflect.Proxy;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

/** The host's part, shared by the start and the tests: the device, other apps, and the system's hand in intents. */
public final class Host {
    private Host() {
    }

    /**
     * The device's storage, there before the agent starts (Robolectric runs this before it creates the manifest's
     * Application; META-INF/services names it): external storage mounted, one folder for the whole run, as a device
     * keeps it across starts of the agent, whose file log stays open in it.
     */
    public static final class Storage implements TestEnvironmentLifecyclePlugin {
        private static Path folder;

        @Override
        public void onSetupApplicationState() {
            try {
                // Created once per run and reused on later setups, so files the agent wrote
                // earlier stay where it left them.
                folder = folder != null ? folder : Files.createTempDirectory("device-storage");
            } catch (IOException e) {
                throw new UncheckedIOException(e);
            }
            ShadowEnvironment.setExternalStoragePublicDirectory(folder);
            ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        }
    }

    /** The manifest's Application on a device that, like a real one, lists its system features. */
    public static Application start() {
        Application app = RuntimeEnvironment.getApplication();
        FeatureInfo wifi = new FeatureInfo();
        wifi.name = PackageManager.FEATURE_WIFI;
        shadowOf(app.getPackageManager()).addSystemAvailableFeature(wifi);
        channelsForPackages(app);
        // The device's default notification sound (a channel's sound unless one is set)
        ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(app, Settings.System.DEFAULT_NOTIFICATION_URI), new ShadowMediaPlayer.MediaInfo(3000, 0));
        return app;
    }

    /**
     * The vendor platform's part that Robolectric lacks: INotificationManager.createNotificationChannelsForPackage
     * makes the channels of another package, and the agent's NotificationManager sees them as "##pkg~~id##" (the
     * form NotificationChannelHelper.deleteChannel uses). Every other call goes to Robolectric's service.
     */
    private static void channelsForPackages(Application app) {
        // Read before sService is replaced below, so this is Robolectric's own service and the
        // proxy never forwards to itself.
        Object robolectric = ReflectionHelpers.callStaticMethod(NotificationManager.class, "getService");
        NotificationManager nm = app.getSystemService(NotificationManager.class);
        Class<?> service = ReflectionHelpers.loadClass(app.getClassLoader(), "android.app.INotificationManager");
        ReflectionHelpers.setStaticField(NotificationManager.class, "sService", Proxy.newProxyInstance(service.getClassLoader(),
                new Class<?>[]{service}, (proxy, method, args) -> {
                    // Only the per-package channel call is handled here; every other method, with
                    // its arguments unchanged, goes to Robolectric's service.
                    if (!"createNotificationChannelsForPackage".equals(method.getName())) {
                        return method.invoke(robolectric, args);
                    }
                    // args[0] is the target package and args[2] holds the channel list, read
                    // through its getList method.
                    for (Object channel : (List<?>) ReflectionHelpers.callInstanceMethod(args[2], "getList")) {
                        // The id is rewritten before the channel is created, so it is stored under
                        // the prefixed form, e.g. package "com.example.app" and id "news" give
                        // "##com.example.app~~news##".
                        ReflectionHelpers.setField(channel, "mId", "##" + args[0] + "~~" + ((NotificationChannel) channel).getId() + "##");
                        nm.createNotificationChannel((NotificationChannel) channel);
                    }
                    // The proxied method returns nothing, so null is its result.
                    return null;
                }));
    }

    /** Another app on the device, with a launcher activity so that clicks have a target. */
    public static void installApp(String pkg) {
        PackageInfo info = new PackageInfo();
        info.packageName = pkg;
        info.applicationInfo = new ApplicationInfo();
        info.applicationInfo.packageName = pkg;
        info.applicationInfo.name = pkg;
        // The label is the last dotted segment, e.g. "com.example.mail" gives "mail"; a name
        // without dots is used whole.
        info.applicationInfo.nonLocalizedLabel = pkg.substring(pkg.lastIndexOf('.') + 1);
        shadowOf(RuntimeEnvironment.getApplication().getPackageManager()).installPackage(info);
        ComponentName main = new ComponentName(pkg, pkg + ".MainActivity");
        // A launcher activity is exported, as its intent filter makes it on a device.
        shadowOf(RuntimeEnvironment.getApplication().getPackageManager()).addActivityIfNotPresent(main).exported = true;
        IntentFilter filter = new IntentFilter(Intent.ACTION_MAIN);
        filter.addCategory(Intent.CATEGORY_LAUNCHER);
        filter.addCategory(Intent.CATEGORY_DEFAULT);
        shadowOf(RuntimeEnvironment.getApplication().getPackageManager()).addIntentFilterForActivity(main, filter);
        System.out.println("installed " + pkg);
    }

    /** Lets the main looper and the agent's own executors finish what the last step handed them. */
    public static void settle() throws InterruptedException {
        // At most 20 rounds, and never fewer than three, because a task run in one round can post
        // work that only comes due in the next.
        for (int round = 0; round < 20; round++) {
            // The clock moves too, so that delayed posts (SeqTaskThread's) come due.
            ShadowLooper.idleMainLooper(200, TimeUnit.MILLISECONDS);
            // One count each for the two TaskExecutor pools and SeqTaskThread; each countDown is
            // handed over after whatever the last step queued there.
            CountDownLatch done = new CountDownLatch(3);
            TaskExecutor.runTask(done::countDown);
            TaskExecutor.runIoTask(done::countDown);
            // When SeqTaskThread does not take the post, its count is released here so the await
            // does not sit out its full timeout.
            if (!SeqTaskThread.postDelayed(done::countDown, 0)) {
                done.countDown();
            }
            done.await(30, TimeUnit.SECONDS);
            ShadowLooper.idleMainLooper();
            // An idle main looper after the executors have drained means nothing is left to run.
            if (shadowOf(Looper.getMainLooper()).isIdle() && round > 1) {
                return;
            }
        }
    }

    /** The notification posted with this id, or null when none is. */
    public static Notification shown(int id) {
        // Only the first notification with this id is returned.
        for (StatusBarNotification sbn : RuntimeEnvironment.getApplication().getSystemService(NotificationManager.class).getActiveNotifications()) {
            if (sbn.getId() == id) {
                return sbn.getNotification();
            }
        }
        return null;
    }

    /** A push message as the push service sends it to PushMsgReceiver; each message reports to its own collector path. */
    public static Intent pushIntent(JSONObject info, String msgId, LocalServer server) {
        // Each message id gets its own "mc-" message id, "ha-" storage id and collector path, so
        // events from different messages never mix.
        return new Intent("com.huawei.intent.action.PUSH").setComponent(new ComponentName(RuntimeEnvironment.getApplication(), PushMsgReceiver.class))
                .putExtra("notifyType", 0).putExtra("selfshow_msgid", "mc-" + msgId).putExtra("haStorageId", "ha-" + msgId)
                .putExtra("biUrl", server.url() + "/collector/" + msgId).putExtra("selfshow_info", info.toString().getBytes(StandardCharsets.UTF_8));
    }

    /** The event ids the message's collector received, in order, once there are count of them (null if they don't come). */
    public static List<String> events(LocalServer server, String msgId, int count) throws Exception {
        // Waits up to 5000 ms for count requests on this message's path.
        if (!server.await("/collector/" + msgId, count, 5000)) {
            return null;
        }
        List<String> ids = new ArrayList<>();
        for (LocalServer.Request request : server.received("/collector/" + msgId)) {
            ids.add(new JSONObject(request.body).getString("eventId"));
        }
        return ids;
    }

    /** The agent's replies to the push service of this type, in the order sent. */
    public static List<Intent> replies(int type) {
        List<Intent> replies = new ArrayList<>();
        for (Intent sent : shadowOf(RuntimeEnvironment.getApplication()).getBroadcastIntents()) {
            // A reply without the type extra reads as 0, so asking for type 0 also returns those.
            if (AppResourceUtil.ACTION_AGENT_REPLY.equals(sent.getAction()) && sent.getIntExtra(AppResourceUtil.EXTRA_REPLY_TYPE, 0) == type) {
                replies.add(sent);
            }
        }
        return replies;
    }

    /** Does what the system does with a PendingIntent: starts its activity or sends its broadcast. */
    public static void sendBack(PendingIntent pi) throws Exception {
        ShadowPendingIntent shadow = shadowOf(pi);
        Intent intent = shadow.getSavedIntent();
        System.out.println("sending back " + intent + " extras " + intent.getExtras());
        // Another app's activity is only recorded as started (shadowOf(app).getNextStartedActivity()).
        if (shadow.isActivityIntent() && intent.getComponent() != null
                && RuntimeEnvironment.getApplication().getPackageName().equals(intent.getComponent().getPackageName())) {
            // An activity of the agent's own package is built and set up here, so its code runs on
            // the intent.
            Robolectric.buildActivity(Class.forName(intent.getComponent().getClassName()).asSubclass(android.app.Activity.class), intent).setup();
        } else {
            pi.send();
        }
    }

    /**
     * Plain strings, booleans and ints go in as they are; a nested object picks the Bundle type by
     * its first matching key, in the order long, json, bytes, stringList, bundle, bundles. Values
     * of any other type, and objects with none of these keys, are left out.
     */
    public static Bundle toBundle(JSONObject json) throws Exception {
        Bundle bundle = new Bundle();
        for (Iterator<String> keys = json.keys(); keys.hasNext(); ) {
            String key = keys.next();
            Object value = json.get(key);
            if (value instanceof String) {
                bundle.putString(key, (String) value);
            } else if (value instanceof Boolean) {
                bundle.putBoolean(key, (Boolean) value);
            } else if (value instanceof Integer) {
                bundle.putInt(key, (Integer) value);
            } else if (value instanceof JSONObject) {
                JSONObject typed = (JSONObject) value;
                if (typed.has("long")) {
                    // E.g. {"ttl":{"long":5}} puts the long 5 under "ttl", which a bare 5 would
                    // store as an int.
                    bundle.putLong(key, typed.getLong("long"));
                } else if (typed.has("json")) {
                    bundle.putString(key, String.valueOf(typed.get("json")));
                } else if (typed.has("bytes")) {
                    // Stored as UTF-8 bytes of the value's text, the way pushIntent passes
                    // selfshow_info.
                    bundle.putByteArray(key, String.valueOf(typed.get("bytes")).getBytes(StandardCharsets.UTF_8));
                } else if (typed.has("stringList")) {
                    ArrayList<String> list = new ArrayList<>();
                    JSONArray array = typed.getJSONArray("stringList");
                    for (int i = 0; i < array.length(); i++) {
                        list.add(array.getString(i));
                    }
                    bundle.putStringArrayList(key, list);
                } else if (typed.has("bundle")) {
                    bundle.putBundle(key, toBundle(typed.getJSONObject("bundle")));
                } else if (typed.has("bundles")) {
                    JSONArray array = typed.getJSONArray("bundles");
                    Parcelable[] bundles = new Parcelable[array.length()];
                    for (int i = 0; i < array.length(); i++) {
                        bundles[i] = toBundle(array.getJSONObject(i));
                    }
                    bundle.putParcelableArray(key, bundles);
                }
            }
        }
        return bundle;
    }

}
