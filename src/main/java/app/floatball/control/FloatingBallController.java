/*
 * Connects app code to FloatingBallService over a bound-service connection. addNotification and
 * showFloatingBall bind on demand and queue their work as PendingActions, and onServiceConnected
 * runs that queue once the service object arrives. Other setters forward only while that object is
 * set, and setOnMic also records the state in SessionState. startScreenShot either captures with
 * the stored CaptureResult through CaptureRequester, announcing progress on EventBus, or starts
 * ScreenShotPermissionActivity. dispose tears down in this order: windows, notifications, unbind,
 * screenshot service, then stopSelf.
 */
package app.floatball.control;

import android.content.ActivityNotFoundException;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Build;
import android.os.IBinder;

import com.example.ttchat_floating_ball.service.FloatingBallService;
import com.example.ttchat_floating_ball.service.ScreenShotService;
import com.example.ttchat_floating_ball.util.screen_shot.ScreenShotPermissionActivity;
import com.example.ttchat_floating_ball.util.screen_shot.StoragePermissionActivity;

import app.report.param.NameParam;
import app.report.extra.VideoExtra;
import app.report.extra.AudioExtra;
import app.avatar.model.AvatarConfig;
import app.support.SessionState;
import app.support.device.DeviceUtil;
import app.support.device.FloatPermission;
import app.support.capture.CaptureRequester;
import app.capture.permission.CaptureResult;
import org.greenrobot.eventbus.EventBus;
import app.log.Logger;

import java.util.LinkedList;
import java.util.List;

/**
 * Owns the binding to FloatingBallService and forwards UI calls to it. Most setters act only while
 * the service reference is set and otherwise do nothing. Only addNotification, showFloatingBall and
 * setChannelSound keep work for later.
 */
public class FloatingBallController {

    /**
     * Static, so a value set through setFromFunction on any controller is the value that every
     * controller and caller sees.
     */
    public static String fromFunction;
    public final String tag = FloatingBallController.class.getName();
    public final Context context;
    /**
     * Backs both hasPermission and requestOverlayPermission.
     */
    public final FloatPermission overlayHelper = new FloatPermission();

    // 服务通信
    public FloatingBallService service;
    /**
     * Holds the result of bindService and is reset when the binding dies or disconnects, so the
     * next addNotification or showFloatingBall binds again.
     */
    public boolean bound = false;
    // Actions queued until the service is connected
    public final List<PendingAction> pendingActions = new LinkedList<>();
    /**
     * Handles the binder callbacks. onServiceConnected is where the service object is assigned,
     * and only dispose nulls it again, so losing the connection clears bound but leaves the old
     * service reference in place.
     */
    public final ServiceConnection connection = new ServiceConnection() {
        @Override
        public void onServiceConnected(ComponentName name, IBinder binder) {
            // The cast relies on both bindService calls here targeting FloatingBallService, whose
            // binder is expected to be its LocalBinder.
            FloatingBallService.LocalBinder localBinder = (FloatingBallService.LocalBinder) binder;
            service = localBinder.getService();
            // Queued actions run in the order they were added, each against the newly connected
            // service, and the list is cleared afterwards so a later reconnection does not replay
            // them.
            for (PendingAction action : pendingActions) {
                action.run(service);
            }
            pendingActions.clear();
        }

        @Override
        public void onBindingDied(ComponentName name) {
            ServiceConnection.super.onBindingDied(name);
            bound = false;
        }

        @Override
        public void onServiceDisconnected(ComponentName name) {
            bound = false;
        }
    };

    public FloatingBallController(Context context) {
        this.context = context;
    }

    public void setSoundEffects(String text) {
        if (service != null) {
            service.setSoundEffects(text);
        }
    }

    public void onSoundEffectPlayFinish() {
        if (service != null) {
            service.onSoundEffectPlayFinish();
        }
    }

    public void setGameVolume(int volume) {
        if (service != null) {
            service.setGameVolume(volume);
        }
    }

    public void setBulletScreenSwitch(Boolean visible, Boolean checked) {
        if (service != null) {
            service.setBulletScreenSwitch(visible, checked);
        }
    }

    public void setInChannel(Boolean value) {
        if (service != null) {
            service.setInChannel(value);
        }
    }

    /**
     * SessionState.isOnMic is updated even while no service is connected, unlike the setters that
     * only forward to the service.
     */
    public void setOnMic(boolean isOnMic) {
        SessionState.isOnMic = isOnMic;
        if (service != null) {
            service.setOnMic(isOnMic);
        }
    }

    public void setMicEnhance(boolean enabled) {
        if (service != null) {
            service.setMicEnhance(enabled);
        }
    }

    public void setMicMode(String mode) {
        if (service != null) {
            service.setMicMode(mode);
        }
    }

    public void setMicMute(boolean isMute) {
        if (service != null) {
            service.setMicMute(isMute);
        }
    }

    public void setMicVolume(int volume) {
        if (service != null) {
            service.setMicVolume(volume);
        }
    }

    /**
     * Handles three cases. When not bound, it binds and queues the call; when bound and connected,
     * it calls at once; when bound but still connecting, it queues. If bindService returns false,
     * bound stays false and the queued call waits, so the next call binds again and queues
     * another.
     */
    public void addNotification(String title, String content, String icon, String appName) {
        Intent intent = new Intent(context, FloatingBallService.class);
        if (!bound) {
            // BIND_AUTO_CREATE starts the service if it is not running, and BIND_IMPORTANT raises
            // the service's priority to match this client's.
            bound = context.bindService(intent, connection, Context.BIND_AUTO_CREATE | Context.BIND_IMPORTANT);
            pendingActions.add(service -> service.addNotification(title, content, icon, appName));
        } else if (service != null) {
            service.addNotification(title, content, icon, appName);
        } else {
            pendingActions.add(service -> service.addNotification(title, content, icon, appName));
        }
    }

    public void setFromFunction(String fromFunction) {
        FloatingBallController.fromFunction = fromFunction;
    }

    /**
     * Follows the same bind-or-queue rules as addNotification, with restoreBall as the action.
     */
    public void showFloatingBall() {
        Intent intent = new Intent(context, FloatingBallService.class);
        if (!bound) {
            bound = context.bindService(intent, connection, Context.BIND_AUTO_CREATE | Context.BIND_IMPORTANT);
            pendingActions.add(service -> service.restoreBall());
        } else if (service != null) {
            service.restoreBall();
        } else {
            pendingActions.add(service -> service.restoreBall());
        }
    }

    /**
     * Acts only on API 26 and up, where startForegroundService exists; the running check keeps a
     * second start from being sent.
     */
    public void startScreenShotService() {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            if (!DeviceUtil.isServiceRunning(context, ScreenShotService.class)) {
                context.startForegroundService(ScreenShotService.newIntent(context));
            }
        }
    }

    /**
     * Uses a stored capture grant when CaptureResult has one, and otherwise opens
     * ScreenShotPermissionActivity instead of capturing.
     */
    public void startScreenShot() {
        if (CaptureResult.hasResult()) {
            captureScreen();
        } else {
            requestScreenShotPermission();
        }
    }

    public final void captureScreen() {
        CaptureRequester requester = new CaptureRequester(context, CaptureResult.resultCode, CaptureResult.resultIntent);
        // Set before the windows are hidden and reset to false in both callbacks, so it is true
        // only while a capture is in flight and no hidden window comes back into the shot.
        CaptureResult.capturing = true;
        // AudioExtra is posted before the request and VideoExtra in both callbacks, so each
        // reported outcome is bracketed by one of each.
        EventBus.getDefault().post(new AudioExtra());
        requester.request("", new CaptureRequester.Callback() {
            @Override
            public void onSuccess(String filePath) {
                CaptureResult.capturing = false;
                EventBus.getDefault().post(new VideoExtra());
                // Only the success path publishes the saved file path, wrapped in NameParam.
                EventBus.getDefault().post(new NameParam(filePath));
                Logger.INSTANCE.info(tag, "shooter succeed");
            }

            @Override
            public void onError() {
                CaptureResult.capturing = false;
                EventBus.getDefault().post(new VideoExtra());
                CaptureResult.storeResult(null, 0);
                Logger.INSTANCE.info(tag, "shooter failed");
            }
        });
    }

    /**
     * Does nothing when no service has connected, or after dispose has nulled it.
     */
    public final void stopFloatingBall() {
        if (service != null) {
            Logger.INSTANCE.info(tag, "stop service");
            service.stopSelf();
        }
    }

    public void stopScreenShotService() {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            if (DeviceUtil.isServiceRunning(context, ScreenShotService.class)) {
                context.stopService(ScreenShotService.newIntent(context));
            }
        }
    }

    public void refreshCopyIdList() {
        if (service != null) {
            service.refreshCopyIdList();
        }
    }

    public boolean hasPermission() {
        return overlayHelper.checkPermission(context);
    }

    /**
     * The path is parsed as a Uri and resolved to a file path first; if that resolution yields
     * null, nothing is deleted.
     */
    public void deleteAlbumPicture(String path) {
        Uri uri = Uri.parse(path);
        String filePath = DeviceUtil.getRealFilePath(context, uri);
        if (filePath != null) {
            DeviceUtil.deleteAlbumImage(context, filePath);
        }
    }

    /**
     * Runs only while bound, so after a disconnect has cleared bound it neither unbinds nor stops
     * anything. Windows and notifications are cleared first because those calls need the service
     * reference, which is nulled last; pendingActions is left as it is.
     */
    public void dispose() {
        if (bound) {
            Logger.INSTANCE.info(tag, "dispose");
            destroyWindows();
            clearNotifications();
            context.unbindService(connection);
            bound = false;
            stopScreenShotService();
            stopFloatingBall();
            // The stopped service takes no more calls.
            service = null;
        }
    }

    public void requestOverlayPermission() {
        overlayHelper.requestPermissionByRom(context);
    }

    /**
     * Opens an activity in another package by explicit component and passes this app's package
     * name; when that activity is absent, the ActivityNotFoundException is only logged.
     */
    public void openHiddenAppsSettings() {
        try {
            Intent intent = new Intent();
            intent.setComponent(new ComponentName("com.miui.powerkeeper", "com.miui.powerkeeper.ui.HiddenAppsContainerManagementActivity"));
            intent.putExtra("package_name", context.getPackageName());
            context.startActivity(intent);
        } catch (ActivityNotFoundException e) {
            Logger.INSTANCE.error(tag, e.toString());
        }
    }

    public void hideFloatingBall(boolean remove) {
        // 设置服务可见性
        if (service != null) {
            service.hideFloatingBall(remove);
        }
    }

    public void launchApp() {
        PackageManager manager = context.getPackageManager();
        Intent launchIntent = manager.getLaunchIntentForPackage(context.getPackageName());
        launchIntent.setPackage(null);
        context.startActivity(launchIntent);
    }

    /**
     * Clears only notifications; windows, the binding and the service stay.
     */
    public void closeAll() {
        clearNotifications();
    }

    public void destroyWindows() {
        if (service != null) {
            service.destroyWindows();
        }
    }

    public final void clearNotifications() {
        if (service != null) {
            service.dismissNotification();
        }
    }

    public final void requestScreenShotPermission() {
        Intent intent = ScreenShotPermissionActivity.createIntent(context);
        context.startActivity(intent);
    }

    public void requestStoragePermission() {
        Intent intent = StoragePermissionActivity.createIntent(context);
        context.startActivity(intent);
    }

    public void setOnMicCount(int count) {
        if (service != null) {
            service.setOnMicCount(count);
        }
    }

    /**
     * Unlike addNotification, this never binds. With no service, the work waits in pendingActions
     * until some other call's bind connects. The queued lambda keeps the same config object, so
     * changes made to it before then are what get sent. The avatar is set before the bubble is
     * shown and the channel sound applied.
     */
    public void setChannelSound(AvatarConfig config) {
        if (service != null) {
            service.setAvatar(config.getAvatar());
            service.showSoundEffectBubble(config);
            service.setChannelSound(config.hasSound(), config.getColor());
        } else {
            pendingActions.add(service -> {
                service.setAvatar(config.getAvatar());
                service.showSoundEffectBubble(config);
                service.setChannelSound(config.hasSound(), config.getColor());
            });
        }
    }

    public void setChannelVolume(int volume) {
        if (service != null) {
            service.setChannelVolume(volume);
        }
    }

    public void setVolumeMuted(Boolean isMute) {
        if (service != null) {
            service.setVolumeMuted(isMute);
        }
    }

    public void resetJoinCheck() {
        if (service != null) {
            service.resetJoinCheck();
        }
    }

    public void setSoundEffectConfig(String text) {
        if (service != null) {
            service.setSoundEffectConfig(text);
        }
    }

    /**
     * One deferred call, run by onServiceConnected with the connected service.
     */
    @FunctionalInterface
    public interface PendingAction {
        void run(FloatingBallService service);
    }
}
