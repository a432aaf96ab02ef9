/*
 * Builds Android notification channels for push messages shown on behalf of other packages, and
 * registers them. A channel id is a base id chosen by priority level plus an optional per-package
 * suffix kept in the "push_channel" preferences. setChannelIdOnBuilder reuses a channel the app
 * already owns; otherwise ensureChannelForPackage builds one whose importance, light, sound and
 * vibration follow the message priority, and creates it through a reflective call into the system
 * notification service. After a first creation, heads-up and lock-screen switches are sent to a
 * system-manager content provider, and the package is marked true in "push_notify_channel".
 */
package com.huawei.android.pushselfshow.notify;

import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.content.Context;
import android.content.pm.PackageManager;
import android.content.res.Resources;
import android.net.Uri;
import android.os.Bundle;
import android.text.TextUtils;

import com.huawei.android.common.core.util.DeviceUtils;
import com.huawei.android.push.base.device.NetworkUtils;
import com.huawei.android.pushagent.PushApplication;
import com.huawei.android.pushagent.R;
import com.huawei.android.pushagent.app.PackageUtils;
import com.huawei.android.pushagent.utils.common.PushLog;
import com.huawei.android.pushagent.utils.common.SharedPrefs;
import com.huawei.android.pushselfshow.entity.SelfShowMessage;
import com.huawei.android.pushselfshow.util.AppResourceUtil;
import com.huawei.android.pushselfshow.util.BadgeHelper;

import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.text.MessageFormat;
import java.util.Arrays;
import java.util.List;

public class NotificationChannelHelper {
    /**
     * A business notification always gets 1. For any other message, a server value of -1 means
     * unset: it becomes 0 for priority 2 and 1 for every other priority, and any other value
     * passes through. Example: priority 2 with -1 gives 0, and priority 1 with 0 gives 0.
     */
    private static int getLockDisplayType(SelfShowMessage selfShowMessage) {
        int notifyImportance = selfShowMessage.getPriority();
        int lockDisplay = selfShowMessage.getLockDisplay();
        if (selfShowMessage.isBusinessNotify()) {
            return 1;
        }
        if (2 != notifyImportance) {
            if (-1 == lockDisplay) {
                return 1;
            }
            PushLog.debug("server send lockdisplay : " + lockDisplay);
            return lockDisplay;
        } else if (-1 == lockDisplay) {
            return 0;
        } else {
            PushLog.debug("server send lockdisplay : " + lockDisplay);
            return lockDisplay;
        }
    }

    /**
     * Importance takes the NotificationManager constants: 1 min, 2 low, 3 default, 4 high.
     */
    public static NotificationChannel newNotificationChannel(String id, String name, int importance) {
        return new NotificationChannel(id, name, importance);
    }

    /**
     * Level 3 maps to the strong base, 1 to high, 2 to low, and anything else to the plain base. A
     * suffix is added only when the message carries one and the device supports custom channels.
     * Example: level 1, message suffix "a", stored "b" deletes channel ".high" + "b", stores "a"
     * under "pkg_1", and returns "com.huawei.android.pushagent.higha".
     */
    public static String getChannelId(int level, String channelIdFromMsg, String pkgName) {
        String channelId;
        if (3 == level) {
            channelId = "com.huawei.android.pushagent.strong";
        } else if (1 == level) {
            channelId = "com.huawei.android.pushagent.high";
        } else if (2 == level) {
            channelId = "com.huawei.android.pushagent.low";
        } else {
            channelId = "com.huawei.android.pushagent";
        }
        if (channelIdFromMsg != null && DeviceUtils.isCustomChannelSupported()) {
            String channelPrefId = pkgName + "_" + level;
            Context context = PushApplication.getContext();
            SharedPrefs sp = new SharedPrefs(context, "push_channel");
            String channelIdFromLocal = sp.getString(channelPrefId);
            // A changed suffix makes the earlier channel for this package and level stale. That
            // channel is deleted before the new suffix is stored, so a later buildChannelId for
            // the same package and level rebuilds the new id.
            if (!channelIdFromLocal.equals(channelIdFromMsg)) {
                PushLog.warn("msg channel id not same as local, delete local channel, pkgName is: " + pkgName);
                deleteChannel(context, pkgName, channelId + channelIdFromLocal);
                sp.putString(channelPrefId, channelIdFromMsg);
            }
            return channelId + channelIdFromMsg;
        }
        // Without a message suffix or device support, the base id is returned alone and the stored
        // suffix is neither read nor changed.
        return channelId;
    }

    /**
     * Rebuilds the id that getChannelId last stored for this package and level. Any importance
     * outside 1 to 3 has the base id, with the suffix stored under its own level.
     */
    public static String buildChannelId(Context context, String pkgName, int importance) {
        SharedPrefs sp = new SharedPrefs(context, "push_channel");
        switch (importance) {
            case 1:
                return "com.huawei.android.pushagent.high" + sp.getString(pkgName + "_" + 1);
            case 2:
                return "com.huawei.android.pushagent.low" + sp.getString(pkgName + "_" + 2);
            case 3:
                return "com.huawei.android.pushagent.strong" + sp.getString(pkgName + "_" + 3);
            default:
                return "com.huawei.android.pushagent" + sp.getString(pkgName + "_" + importance);
        }
    }

    /**
     * Packs the package name, the message's channel id, the package uid, the switch kind (3
     * heads-up, 4 lock screen, as setHeadUpAndLockScreen passes) and its value into a Bundle. It
     * then calls "updateChannel" on the system-manager notification provider, but only when that
     * provider resolves. A failed call is logged and not thrown, and the reply is only checked for
     * null.
     */
    private static void updateChannelSwitch(Context context, SelfShowMessage selfShowMessage, int type, String switchName, int switchType) {
        String pkgName = selfShowMessage.getPackageName();
        String channelId = selfShowMessage.getNotifyChannelId();
        Bundle bundle = new Bundle();
        bundle.putString("package_name", pkgName);
        bundle.putString("channelId", channelId);
        bundle.putInt("uid", PackageUtils.getUid(context, pkgName));
        bundle.putInt("type", type);
        bundle.putInt(switchName, switchType);
        Uri uri = Uri.parse("content://com.huawei.systemmanager.NotificationDBProvider/notificationCfg");
        if (AppResourceUtil.isProviderValid(uri, context)) {
            Bundle bundleRet = null;
            try {
                bundleRet = context.getContentResolver().call(uri, "updateChannel", null, bundle);
            } catch (Exception e) {
                PushLog.debug("set notify ability failed,", e);
            }
            PushLog.debug("updateChannel is null:" + (bundleRet == null));
            return;
        }
        PushLog.error("notify provider uri is not valid.");
    }

    /**
     * The branches run in priority order, and the first match decides. Priorities 2 and 4 never
     * get setSound, which leaves the channel's default. A nonzero defaultSound reapplies the
     * channel's own sound for business messages only. Otherwise a sound resource from the target
     * package is used if it exists, and business messages fall back to their channel sound.
     */
    private static void setNotificationSound(Context context, SelfShowMessage selfShowMessage, NotificationChannel channel) {
        PushLog.verbose("setNotificationSound");
        int importance = selfShowMessage.getPriority();
        int defaultSound = selfShowMessage.getDefaultSound();
        String notificationSound = selfShowMessage.getSound();
        String pkgName = selfShowMessage.getPackageName();
        if (importance == 2 || importance == 4) {
            PushLog.verbose("priority is low level 2 or level 4, notificationSound is closed.");
        } else if (defaultSound != 0) {
            playBusinessSound(selfShowMessage.isBusinessNotify(), channel);
        } else if (isSoundResourceValid(context, notificationSound, pkgName)) {
            // The resource name ("raw/bell", a leading "/" allowed) follows the package after one "/".
            Uri uri = Uri.parse("android.resource://" + pkgName + "/" + notificationSound.replaceFirst("^/", ""));
            if (uri != null) {
                PushLog.info("channel set custom sound");
                channel.setSound(uri, null);
            }
        } else if (!playBusinessSound(selfShowMessage.isBusinessNotify(), channel)) {
            PushLog.info("the pkg sound not exit,use defaultSound");
        }
    }

    /**
     * Builds a throwaway message holding only the package, priority and channelId (set as its
     * unique key), so that buildChannelByPriority can derive the channel and its settings. Unlike
     * ensureChannelForPackage, it neither records the package in preferences nor sends the
     * heads-up and lock-screen switches, and a failed creation is silently dropped.
     */
    public static void createChannelForPackage(Context context, String packageName, int importance, String channelId) {
        SelfShowMessage tmpMsg = new SelfShowMessage();
        tmpMsg.setDispPkgName(packageName);
        tmpMsg.setPriority(importance);
        tmpMsg.setUniqueKey(channelId);
        createChannelViaService(context, packageName, buildChannelByPriority(context, tmpMsg));
    }

    /**
     * Priorities 2 and 4 turn lights off. Every other priority turns them on. A custom color is
     * applied only when defaultLight is not 1 and the light array has exactly three entries; only
     * entry 0 (the color) is used, and the other two entries are ignored.
     */
    private static void setNotificationLight(SelfShowMessage selfShowMessage, NotificationChannel channel) {
        PushLog.verbose("setNotificationLight");
        int importance = selfShowMessage.getPriority();
        int defaultLight = selfShowMessage.getDefaultLightSettings();
        int[] lights = selfShowMessage.getLightSettings();
        if (importance == 2 || importance == 4) {
            channel.enableLights(false);
            PushLog.verbose("priority is low level 2 or level 4, notificationLights is closed.");
            return;
        }
        channel.enableLights(true);
        PushLog.verbose("light is open");
        if (defaultLight != 1) {
            if (lights == null || lights.length != 3) {
                PushLog.verbose("use default light settings");
                return;
            } else {
                channel.setLightColor(lights[0]);
                PushLog.verbose("channel set coustom light, light color is: " + lights[0]);
                return;
            }
        }
    }

    /**
     * If the channel already exists, this returns true without touching it or its switches, so
     * channel settings and switches are applied only when the channel is first created here. It
     * returns false only when the service call fails.
     */
    private static boolean ensureChannelForPackage(Context context, SelfShowMessage message) {
        String packageName = message.getPackageName();
        if (!channelExists(context, packageName, message.getNotifyChannelId())) {
            NotificationChannel channel = buildChannelByPriority(context, message);
            if (createChannelViaService(context, packageName, channel)) {
                new SharedPrefs(context, "push_notify_channel").putBoolean(packageName, true);
                PushLog.info("create channel for target package success by NC");
                setHeadUpAndLockScreen(context, message);
            } else {
                PushLog.error("create channel for target package failed by NC");
                return false;
            }
        }
        return true;
    }

    /**
     * The message's own channel id is kept only when it is non-empty, the package already has that
     * channel, the message is not a business notify and isImportanceModified is false. In every
     * other case the id from getNotifyChannelId is ensured and used. A null message, or a failed
     * creation, returns false and leaves the builder's channel unset.
     */
    public static boolean setChannelIdOnBuilder(Context context, SelfShowMessage selfShowMessage, Notification.Builder builder, boolean isImportanceModified) {
        if (selfShowMessage == null) {
            return false;
        }
        String channelId = selfShowMessage.getChannelId();
        int importance = selfShowMessage.getPriority();
        String packageName = selfShowMessage.getPackageName();
        String buildChannelId = selfShowMessage.getNotifyChannelId();
        if (TextUtils.isEmpty(channelId) || !hasChannel(context, packageName, channelId) || selfShowMessage.isBusinessNotify() || isImportanceModified) {
            boolean ret = ensureChannelForPackage(context, selfShowMessage);
            if (ret) {
                builder.setChannelId(buildChannelId);
                return true;
            }
            PushLog.debug("create NC channel failed, priority: " + importance);
            return false;
        }
        builder.setChannelId(channelId);
        PushLog.info("channel has been created by own");
        return true;
    }

    // Creates the channel on behalf of the target package through the hidden INotificationManager API.
    private static boolean createChannelViaService(Context context, String pkg, NotificationChannel channel) {
        // With no context or package, there is no target uid or service to reach, so this fails
        // before any reflection.
        if (context == null || TextUtils.isEmpty(pkg)) {
            PushLog.fatal("context or pkg is null");
            return false;
        }
        int uid = PackageUtils.getUid(context, pkg);
        // A uid of -1 means the package could not be resolved, and the service call needs a real
        // uid.
        if (-1 == uid) {
            PushLog.info("getUid failed");
            return false;
        }
        try {
            NotificationChannel[] channelArray = new NotificationChannel[]{channel};
            List<NotificationChannel> list = Arrays.asList(channelArray);
            Class<?> parceledListSliceClass = Class.forName("android.content.pm.ParceledListSlice");
            // The service method takes a ParceledListSlice, so the single channel goes through a
            // one-element List into that class's List constructor.
            Object parceledListSliceObject = parceledListSliceClass.getConstructor(new Class[]{List.class}).newInstance(new Object[]{list});
            Class<?> notificationManagerStub = Class.forName("android.app.NotificationManager");
            // getService is static, so the class object passed as receiver is ignored. The
            // returned object is the INotificationManager the next lines call.
            Object iNotificationManager = notificationManagerStub.getDeclaredMethod("getService", new Class[0]).invoke(notificationManagerStub, new Object[0]);
            notificationManagerStub = Class.forName("android.app.INotificationManager");
            // Registers the channel under the target package and uid instead of under the push
            // agent itself.
            notificationManagerStub.getDeclaredMethod("createNotificationChannelsForPackage", new Class[]{String.class, Integer.TYPE, parceledListSliceClass}).invoke(iNotificationManager, new Object[]{pkg, Integer.valueOf(uid), parceledListSliceObject});
            PushLog.info("createChannelForTargetPackage success, target pkg is " + pkg);
            return true;
        } catch (ClassNotFoundException e) {
            PushLog.warn("when createChannelForTargetPackage catch ClassNotFoundException:", e);
        } catch (NoSuchMethodException e) {
            PushLog.warn("when createChannelForTargetPackage catch NoSuchMethodException:", e);
        } catch (InvocationTargetException e) {
            PushLog.warn("when createChannelForTargetPackage catch InvocationTargetException:", e);
        } catch (IllegalAccessException e) {
            PushLog.warn("when createChannelForTargetPackage catch IllegalAccessException:", e);
        } catch (InstantiationException e) {
            PushLog.warn("when createChannelForTargetPackage catch InstantiationException:", e);
        } catch (Exception e) {
            PushLog.warn("when createChannelForTargetPackage catch Exception:", e);
        }
        // Every reflective failure, including an exception thrown inside the service call, is
        // logged and turned into false instead of being propagated.
        return false;
    }

    /**
     * A missing notification service counts as no channel. Otherwise the answer depends only on
     * whether BadgeHelper returns a channel for this package and id.
     */
    public static boolean channelExists(Context context, String pkg, String channelId) {
        NotificationManager nm = (NotificationManager) context.getSystemService("notification");
        if (nm == null) {
            return false;
        }
        return BadgeHelper.getChannel(nm, pkg, channelId) != null;
    }

    /**
     * An existing channel is reused as it stands, and its settings are not changed. A new channel
     * gets default importance 3. When silent is false it gets lights and vibration. A silent
     * channel has lights, vibration and sound switched off, and the hidden setChannelType is tried
     * with 3. The builder gets the id only after the channel exists or has been created.
     */
    public static boolean setupBusinessChannel(Context context, String pkg, boolean silent, String channelId, Notification.Builder builder) {
        if (channelExists(context, pkg, channelId)) {
            builder.setChannelId(channelId);
            return true;
        }
        NotificationChannel channel = newNotificationChannel(channelId, context.getString(R.string.hwpush_medium_level_notification_channel), 3);
        if (!silent) {
            channel.enableLights(true);
            channel.enableVibration(true);
        } else {
            try {
                Method methodDeclared = NotificationChannel.class.getMethod("setChannelType", new Class[]{Integer.TYPE});
                methodDeclared.invoke(channel, new Object[]{Integer.valueOf(3)});
            } catch (Exception e) {
                // A failed setChannelType call is only logged; the silent channel is still created
                // with lights, vibration and sound off.
                PushLog.warn("set channel type occur ex", e);
            }
            channel.enableLights(false);
            channel.enableVibration(false);
            channel.setSound(null, null);
        }
        if (createChannelViaService(context, pkg, channel)) {
            new SharedPrefs(context, "push_notify_channel").putBoolean(pkg, true);
            builder.setChannelId(channelId);
            return true;
        }
        PushLog.error("create channel for target package failed by NC");
        return false;
    }

    /**
     * A non-business message leaves the channel untouched and returns false. A business message
     * reapplies the channel's current sound with null audio attributes and returns true, which
     * tells setNotificationSound that a sound was set.
     */
    private static boolean playBusinessSound(boolean businessNotify, NotificationChannel channel) {
        if (!businessNotify) {
            return false;
        }
        PushLog.info("start play business notification");
        channel.setSound(channel.getSound(), null);
        return true;
    }

    /**
     * Runs only when a network is available and BadgeHelper reports switch support. The heads-up
     * switch is sent only for priority 1 or business messages, while the lock-screen switch is
     * sent for every message, and both carry the getLockDisplayType value. Example: priority 2,
     * not business, lockDisplay -1 sends only lockScreenType 0.
     */
    private static void setHeadUpAndLockScreen(Context context, SelfShowMessage message) {
        if (NetworkUtils.isNetworkAvailable(PushApplication.getContext()) && BadgeHelper.isSwitchSupported()) {
            int importance = message.getPriority();
            int headsupType = getLockDisplayType(message);
            if (1 == importance || message.isBusinessNotify()) {
                updateChannelSwitch(context, message, 3, "headUpType", headsupType);
            }
            updateChannelSwitch(context, message, 4, "lockScreenType", headsupType);
            PushLog.info(MessageFormat.format("set channel {0} switch {1}", new Object[]{Integer.valueOf(importance), Integer.valueOf(headsupType)}));
            return;
        }
        PushLog.verbose("not support setting headup and lockscreen.");
    }

    /**
     * Deletes through the push agent's own NotificationManager, using a composite id that wraps
     * the package and the channel id between "##" and "~~" markers. getChannelId passes the base
     * id plus the stale stored suffix.
     */
    public static void deleteChannel(Context context, String pkg, String channelId) {
        ((NotificationManager) context.getSystemService("notification")).deleteNotificationChannel("##" + pkg + "~~" + channelId + "##");
    }

    /**
     * When BadgeHelper says vibration is off for this priority, vibration is disabled. A business
     * message gets the pattern {0, 10000}: no delay, then 10000 ms of vibration. Any other message
     * enables vibration, and sets its own pattern only when defaultVibrate is not 1 and the
     * pattern is non-null.
     */
    private static void setNotificationVibrate(SelfShowMessage selfShowMessage, NotificationChannel channel) {
        PushLog.verbose("setNotificationVibrate");
        int importance = selfShowMessage.getPriority();
        int defaultVibrate = selfShowMessage.getDefaultVibrateTimings();
        long[] vibrate = selfShowMessage.getVibrateTimings();
        if (!BadgeHelper.isVibrateEnabled(importance)) {
            channel.enableVibration(false);
            PushLog.info("can't set vibrate, vibrate is close");
        } else if (selfShowMessage.isBusinessNotify()) {
            channel.enableVibration(true);
            PushLog.verbose("vibrate is open");
            PushLog.info("channel set business vibrate");
            channel.setVibrationPattern(new long[]{0, 10000});
        } else {
            channel.enableVibration(true);
            PushLog.verbose("vibrate is open");
            if (defaultVibrate == 1 || vibrate == null) {
                PushLog.info("the vibrateTimings is null, use defaultVibrate");
            } else {
                PushLog.info("channel set custom vibrate");
                channel.setVibrationPattern(vibrate);
            }
        }
    }

    /**
     * Maps message priority to channel importance: 1 to 4 (high name), 2 to 1, 3 to 4 (important
     * name), 4 to 2, and 0 or any other value to 3. The id always comes from getNotifyChannelId.
     * Light, sound and vibration are then set on this object before it is handed to
     * createChannelViaService.
     */
    private static NotificationChannel buildChannelByPriority(Context context, SelfShowMessage selfShowMessage) {
        PushLog.info("channel priority : " + selfShowMessage.getPriority() + " [0:Medium Level Channel, 1:High Level Channel, 2:Low Level Channel, 3:Important Level Channel, 4:Sticky Low Level Channel]");
        NotificationChannel channel;
        String channelId;
        switch (selfShowMessage.getPriority()) {
            case 1:
                channelId = selfShowMessage.getNotifyChannelId();
                channel = newNotificationChannel(channelId, context.getString(R.string.hwpush_high_level_notification_channel), 4);
                PushLog.verbose("create high level channel.");
                break;
            case 2:
                channelId = selfShowMessage.getNotifyChannelId();
                channel = newNotificationChannel(channelId, context.getString(R.string.hwpush_low_level_notification_channel), 1);
                PushLog.verbose("create low level channel.");
                break;
            case 3:
                channelId = selfShowMessage.getNotifyChannelId();
                channel = newNotificationChannel(channelId, context.getString(R.string.hwpush_important_notification_channel), 4);
                PushLog.verbose("create important level channel.");
                break;
            case 4:
                channelId = selfShowMessage.getNotifyChannelId();
                // Appending "2" keeps the display name apart from the priority-2 channel, which
                // shares the low-level string.
                channel = newNotificationChannel(channelId, context.getString(R.string.hwpush_low_level_notification_channel) + "2", 2);
                PushLog.verbose("create sticky low level channel.");
                break;
            default:
                channelId = selfShowMessage.getNotifyChannelId();
                channel = newNotificationChannel(channelId, context.getString(R.string.hwpush_medium_level_notification_channel), 3);
                PushLog.verbose("create medium level channel.");
                break;
        }
        setNotificationLight(selfShowMessage, channel);
        setNotificationSound(context, selfShowMessage, channel);
        setNotificationVibrate(selfShowMessage, channel);
        return channel;
    }

    /**
     * Returns false for an empty name or package, for a package that cannot be found, or for null
     * resources. Otherwise it resolves "pkg:name", with one leading "/" removed, in the target
     * package's resources, and a nonzero id means the sound exists. Example: "/raw/bell" for
     * package pkg looks up "pkg:raw/bell".
     */
    public static boolean isSoundResourceValid(Context context, String resName, String defPkgName) {
        if (TextUtils.isEmpty(resName) || TextUtils.isEmpty(defPkgName)) {
            PushLog.verbose("resName or defPkgName is null");
            return false;
        }
        PackageManager pm = context.getPackageManager();
        try {
            Resources res = pm.getResourcesForApplication(defPkgName);
            if (res == null) {
                PushLog.severe("resource is null");
                return false;
            } else if (0 != res.getIdentifier(defPkgName + ":" + resName.replaceFirst("^/", ""), null, null)) {
                return true;
            } else {
                PushLog.severe("the pkg not have this sound res");
                return false;
            }
        } catch (PackageManager.NameNotFoundException e) {
            PushLog.severe("the given pkg name not found.");
            return false;
        }
    }

    /**
     * The same BadgeHelper lookup as channelExists; setChannelIdOnBuilder uses it for the
     * message's own channel id.
     */
    private static boolean hasChannel(Context context, String pkgName, String channelId) {
        return BadgeHelper.getChannel((NotificationManager) context.getSystemService("notification"), pkgName, channelId) != null;
    }

    /**
     * Delegates to getChannelId, with the same side effects: it can delete a stale channel and
     * rewrite the stored suffix for this package and level.
     */
    public static String buildUniqueKey(int level, String channelIdFromMsg, String pkgName) { return getChannelId(level, channelIdFromMsg, pkgName); }
}
