/*
 * Keeps the app running as a foreground service under notification id 1001. On API 26 and above,
 * promoteToForeground does the promotion, with service types chosen by API level. Below API 26,
 * startLegacyForeground starts the service and calls startForeground instead. The companion starts
 * the service, and also asks it to stop by sending the stop action. It uses startForegroundService
 * on API 26 and above and startService below. onStartCommand promotes the service on every start
 * and calls stopSelfResult when the action is the stop action.
 */
package com.dorratro.fs;

import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ServiceInfo;
import android.os.Binder;
import android.os.Build;
import android.os.IBinder;

import app.log.Logger;
import app.device.SystemHelper;
import app.foreground.NotificationHelper;
import app.shared.kit.base.util.StringUtils;

import kotlin.jvm.internal.DefaultConstructorMarker;
import kotlin.jvm.internal.Intrinsics;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public final class AppForegroundService extends Service {
    @NotNull
    public static final Companion Companion = new Companion(null);
    @NotNull
    public final IBinder binder = new LocalBinder();

    /**
     * Below API 26 none of the branches match, so nothing happens. Every branch reuses id 1001, so
     * repeated calls refresh one notification instead of adding more.
     */
    public final void promoteToForeground() {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.R) {
            this.startForeground(1001, NotificationHelper.INSTANCE.buildNotification(this), ServiceInfo.FOREGROUND_SERVICE_TYPE_MEDIA_PLAYBACK | ServiceInfo.FOREGROUND_SERVICE_TYPE_MICROPHONE);
        } else if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
            this.startForeground(1001, NotificationHelper.INSTANCE.buildNotification(this), ServiceInfo.FOREGROUND_SERVICE_TYPE_MEDIA_PLAYBACK);
        } else if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            this.startForeground(1001, NotificationHelper.INSTANCE.buildNotification(this));
        }
    }

    /**
     * This only acts below API 26. On API 22 and 23, when any of the device checks is true, a
     * failure to start or promote is caught and logged. On every other path it propagates to the
     * caller.
     */
    public final void startLegacyForeground() {
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.O) {
            Intent intent = new Intent(this, AppForegroundService.class);
            if (!(Build.VERSION.SDK_INT <= Build.VERSION_CODES.LOLLIPOP) && Build.VERSION.SDK_INT <= Build.VERSION_CODES.M) {
                if (!SystemHelper.DeviceChecks.INSTANCE.isVIVO() && !SystemHelper.DeviceChecks.INSTANCE.isVIVO3M() && !SystemHelper.DeviceChecks.INSTANCE.isOPPO()) {
                    this.startService(intent);
                    this.startForeground(1001, NotificationHelper.INSTANCE.buildNotification(this));
                } else {
                    try {
                        this.startService(intent);
                        this.startForeground(1001, NotificationHelper.INSTANCE.buildNotification(this));
                    } catch (Exception exception) {
                        Logger.INSTANCE.error("app_fs", "start foreground has SecurityException", exception);
                    }
                }
            } else {
                this.startService(intent);
                this.startForeground(1001, NotificationHelper.INSTANCE.buildNotification(this));
            }
        }

    }

    @Nullable
    @Override
    public IBinder onBind(@Nullable Intent intent) {
        return this.binder;
    }

    @Override
    public void onCreate() {
        // Each API level takes exactly one of these two paths: promotion from API 26 up, the
        // legacy start below it.
        promoteToForeground();
        super.onCreate();
        startLegacyForeground();
    }

    @Override
    public int onStartCommand(@Nullable Intent intent, int flags, int startId) {
        // Promotion runs on every start, including the stop request. On API 26 and above both
        // companion methods use startForegroundService, which expects startForeground to be called
        // soon after.
        promoteToForeground();
        Logger.INSTANCE.info("app_fs", "onStartCommand " + flags + ' ' + startId);
        if (intent != null) {
            String action = intent.getAction();
            if (!StringUtils.INSTANCE.isEmpty(action)) {
                if (Intrinsics.areEqual(action, "com.dorratro.ttchat.service.stop")) {
                    // stopSelfResult stops the service only if startId is the latest start it
                    // received, and its boolean result is logged.
                    Logger.INSTANCE.debug("app_fs", startId + " stopSelf " + this.stopSelfResult(startId));
                }
            }
        }

        // After the system kills the service it is not recreated until another start request
        // arrives.
        return START_NOT_STICKY;
    }

    public static final class Companion {
        public Companion() {
        }

        public Companion(DefaultConstructorMarker marker) {
            this();
        }

        /**
         * The outer catch logs any exception from any branch. The inner catch handles the API 22
         * and 23 device-check case and only logs.
         */
        public final void startService(Context context) {
            Intrinsics.checkNotNullParameter(context, "context");

            Intent intent = new Intent();
            intent.setClass(context, AppForegroundService.class);

            try {

                if (Build.VERSION.SDK_INT < Build.VERSION_CODES.O) {
                    if (!(Build.VERSION.SDK_INT <= Build.VERSION_CODES.LOLLIPOP) && Build.VERSION.SDK_INT <= Build.VERSION_CODES.M) {
                        if (!SystemHelper.DeviceChecks.INSTANCE.isVIVO() && !SystemHelper.DeviceChecks.INSTANCE.isVIVO3M() && !SystemHelper.DeviceChecks.INSTANCE.isOPPO()) {
                            context.startService(intent);
                        } else {
                            try {
                                context.startService(intent);

                            } catch (Exception exception) {
                                Logger.INSTANCE.error("app_fs", "phone has SecurityException", exception);
                            }
                        }
                    } else {
                        context.startService(intent);

                    }
                } else {
                    context.startForegroundService(intent);
                }
            } catch (Exception exception) {
                Logger.INSTANCE.error("app_fs", "throw SecurityException when start FloatInterfaceService ", exception);
            }

        }

        /**
         * Stopping goes through the normal start path with the stop action attached. On API 26 and
         * above the service may first be created and promoted before it stops itself. Failures are
         * logged as warnings.
         */
        public final void stopService(Context context) {
            Intrinsics.checkNotNullParameter(context, "context");
            Intent intent = new Intent();
            intent.setAction("com.dorratro.ttchat.service.stop");
            intent.setClass(context, AppForegroundService.class);

            try {
                if (Build.VERSION.SDK_INT < Build.VERSION_CODES.O) {
                    if (!(Build.VERSION.SDK_INT <= Build.VERSION_CODES.LOLLIPOP) && Build.VERSION.SDK_INT <= Build.VERSION_CODES.M) {
                        if (!SystemHelper.DeviceChecks.INSTANCE.isVIVO() && !SystemHelper.DeviceChecks.INSTANCE.isVIVO3M() && !SystemHelper.DeviceChecks.INSTANCE.isOPPO()) {
                            context.startService(intent);
                        } else {
                            try {
                                context.startService(intent);

                            } catch (Exception exception) {
                                Logger.INSTANCE.warn("app_fs", "phone has SecurityException " + exception);
                            }
                        }
                    } else {
                        context.startService(intent);

                    }
                } else {
                    context.startForegroundService(intent);

                }
            } catch (Exception exception) {
                Logger.INSTANCE.warn("app_fs", "throw SecurityException when start FloatInterfaceService " + exception.getMessage());
            }

        }
    }

    /**
     * A bare Binder with no members; bound clients receive nothing beyond it.
     */
    public static final class LocalBinder extends Binder {
    }
}
