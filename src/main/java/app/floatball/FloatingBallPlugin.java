/*
 * Connects a Flutter method channel named "ttchat_floating_ball" to a FloatingBallController and
 * to the default EventBus, so data flows both ways. Calls from Dart arrive in onMethodCall, which
 * either forwards them to the controller or writes static state in SessionState, UserCache,
 * LocaleResources or SoundEffectParser, and then replies true. Events posted on the EventBus are
 * handled on the main thread: ReportParam subtypes become channel calls back into Dart, some of
 * which wait for a Dart reply and push it into the controller, and ExtraBase subtypes drive the
 * controller directly. The engine attach sets up the channel and application context, while only a
 * full activity attach creates the controller. Nearly every handler dereferences that controller,
 * so it relies on an activity being attached.
 */
package app.floatball;

import android.Manifest;
import android.app.Activity;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.content.Context;
import android.os.Build;
import android.text.TextUtils;
import android.util.Log;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.annotation.RequiresApi;

import app.log.Logger;
import app.floatball.control.FloatingBallController;
import app.avatar.model.AvatarConfig;
import app.avatar.model.AvatarInfo;
import app.avatar.model.AvatarState;
import app.floatball.ui.util.AppLifecycleHelper;
import app.report.extra.AudioExtra;
import app.report.extra.ExtraBase;
import app.report.extra.FileExtra;
import app.report.extra.FlagExtra;
import app.report.extra.ImageExtra;
import app.report.extra.TextExtra;
import app.report.extra.ToggleExtra;
import app.report.extra.VideoExtra;
import app.report.param.CloseParam;
import app.report.param.ConfirmParam;
import app.report.param.CountParam;
import app.report.param.EnableParam;
import app.report.param.FocusParam;
import app.report.param.GameParam;
import app.report.param.HideParam;
import app.report.param.IndexParam;
import app.report.param.LockParam;
import app.report.param.NameParam;
import app.report.param.OffsetParam;
import app.report.param.PositionParam;
import app.report.param.ReportEvent;
import app.report.param.ReportParam;
import app.report.param.ShowParam;
import app.report.param.StateParam;
import app.report.param.ToggleParam;
import app.report.param.VisibleParam;
import app.report.voiceball.BallScreenshotClickEvent;
import app.support.AvatarLoader;
import app.support.IdGenerator;
import app.support.LocaleResources;
import app.support.SessionState;
import app.support.SoundEffectParser;
import app.support.UserCache;
import app.capture.permission.CaptureResult;
import app.support.device.DeviceUtil;

import io.flutter.embedding.engine.plugins.FlutterPlugin;
import io.flutter.embedding.engine.plugins.activity.ActivityAware;
import io.flutter.embedding.engine.plugins.activity.ActivityPluginBinding;
import io.flutter.plugin.common.MethodCall;
import io.flutter.plugin.common.MethodChannel;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import pub.devrel.easypermissions.EasyPermissions;

public class FloatingBallPlugin implements FlutterPlugin,
        MethodChannel.MethodCallHandler, ActivityAware {

    /**
     * Log tag used by the handlers below; the OffsetParam branch declares a local int named tag
     * that hides it inside that branch.
     */
    public final String tag = FloatingBallPlugin.class.getName();

    /**
     * Fallback ARGB color that setChannelSound uses when Dart sends no color or sends 0.
     */
    public final int defaultColor = 0xFF4D88FF;

    /**
     * Created in onAttachedToEngine; the anonymous reply callbacks reach it through
     * getMethodChannel rather than directly.
     */
    public MethodChannel channel;
    /**
     * Built only in onAttachedToActivity and set to null in onDetachedFromActivity, so any method
     * call or event handled outside that window finds it null.
     */
    public FloatingBallController floatingBallManager;

    /**
     * Cleared on both kinds of activity detach; handlers that pass it to permission checks,
     * DeviceUtil or localized strings need an attached activity.
     */
    public Activity activity;
    /**
     * Application context from the engine binding, so unlike activity it stays set across activity
     * detach and reattach.
     */
    public Context context;

    @Override
    public void onAttachedToEngine(@NonNull FlutterPluginBinding flutterPluginBinding) {
        // The channel name must match the one the Dart side opens, or no calls arrive.
        channel = new MethodChannel(flutterPluginBinding.getBinaryMessenger(), "ttchat_floating_ball");
        channel.setMethodCallHandler(this);
        this.context = flutterPluginBinding.getApplicationContext();
    }

    @Override
    public void onMethodCall(@NonNull MethodCall call, @NonNull MethodChannel.Result result) {
        // Logs every incoming method name before dispatch, including unknown ones.
        Logger.INSTANCE.info(tag, call.method);
        switch (call.method) {
            case "checkFloatingBallPermission":
                // Replies with the controller's permission check instead of the usual true.
                result.success(floatingBallManager.hasPermission());
                break;
            case "goToFloatingBallPermission":
                floatingBallManager.requestOverlayPermission();
                result.success(true);
                break;
            case "showFloatingBall":
                // Expects a map argument; the four user fields are stored statically before the
                // ball is shown, and the GameParam handler later falls back to
                // SessionState.myUserId as sendUid.
                HashMap<String, Object> params = (HashMap<String, Object>) call.arguments;
                SessionState.myUserId = (String) params.get("myUserId");
                SessionState.isMale = (Boolean) params.get("isMale");
                SessionState.myNickName = (String) params.get("myNickName");
                SessionState.myAvatarUrl = (String) params.get("myAvatarUrl");
                floatingBallManager.showFloatingBall();
                // The screenshot service starts only after the ball has been asked to show.
                floatingBallManager.startScreenShotService();
                result.success(true);
                break;
            case "hideFloatingBall":
                // Hides with true and then disposes the controller; AudioExtra instead hides with
                // false and does not dispose.
                floatingBallManager.hideFloatingBall(true);
                floatingBallManager.dispose();
                result.success(true);
                break;
            case "preloadImage":
                preloadImage(call);
                result.success(true);
                break;
            case "goToXiaoMiPowerKeeperPage":
                floatingBallManager.openHiddenAppsSettings();
                result.success(true);
                break;
            case "setAppHasSavedScreenShotToGallery":
                // Looks up the localized text through activity, so this call needs an attached
                // activity.
                AppLifecycleHelper.showNotification(LocaleResources.getLocalizedString(activity, NotificationIds.screenshotSavedToGallery));
                result.success(true);
                break;
            case "deleteAlbumPicture":
                deleteAlbumPicture(call);
                result.success(true);
                break;
            case "setFloatingBallLocale":
                setLocale(call);
                result.success(true);
                break;
            case "setFloatingBallJoinChannel":
                setJoinChannel();
                result.success(true);
                break;
            case "setFloatingBallSoundEffectPlayFinish":
                setSoundEffectPlayFinish();
                result.success(true);
                break;
            case "setFloatingBallGameVolume":
                setGameVolume(call);
                result.success(true);
                break;
            case "setFloatingBallChannelMicCount":
                setChannelMicCount(call);
                result.success(true);
                break;
            case "setFloatingBallRoomVolume":
                setRoomVolume(call);
                result.success(true);
                break;
            case "setFloatingBallIsInChannel":
                setInChannel(call);
                result.success(true);
                break;
            case "setFloatingBallChannelIsOnMic":
                setChannelIsOnMic(call);
                result.success(true);
                break;
            case "setFloatingBallChannelHasSound":
                setChannelSound(call);
                result.success(true);
                break;
            case "setRedPointMoreQuickChatsVisible":
                setRedPointMoreQuickChatsVisible(call);
                result.success(true);
                break;
            case "updateCopyIdUserList":
                updateCopyIdUserList(call);
                result.success(true);
                break;
            case "setFloatingBallOpenFromFunction":
                setFloatingBallOpen(call);
                result.success(true);
                break;
            case "setNotification":
                setNotification(call);
                result.success(true);
                break;
            // Any method name not listed gets a not-implemented reply instead of true.
            default:
                result.notImplemented();
                break;
        }
    }

    @Override
    public void onDetachedFromEngine(@NonNull FlutterPluginBinding binding) {
        // Only detaches the handler; EventBus registration is managed by the activity callbacks.
        channel.setMethodCallHandler(null);
    }

    @Override
    public void onAttachedToActivity(@NonNull ActivityPluginBinding binding) {
        // The controller is built per full activity attach, after AppLifecycleHelper is
        // initialised with the activity's application.
        Logger.INSTANCE.debug(tag, "onAttachedToActivity");
        activity = binding.getActivity();
        AppLifecycleHelper.init(activity.getApplication());
        floatingBallManager = new FloatingBallController(activity);
        // The guard matters because EventBus refuses to register the same subscriber twice.
        if (!EventBus.getDefault().isRegistered(this)) {
            EventBus.getDefault().register(this);
        }
        // Notification channels exist only from API 26, which is why the method below is annotated
        // RequiresApi O.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            createNotificationChannel();
        }
    }

    @Override
    public void onDetachedFromActivityForConfigChanges() {
        Logger.INSTANCE.info(tag, "onDetachedFromActivityForConfigChanges");
        // Unregisters while the activity is gone so that no event handler runs with a null
        // activity; the controller is kept for the reattach.
        activity = null;
        if (EventBus.getDefault().isRegistered(this)) {
            EventBus.getDefault().unregister(this);
        }
    }

    @Override
    public void onReattachedToActivityForConfigChanges(@NonNull ActivityPluginBinding binding) {
        Logger.INSTANCE.info(tag, "onReattachedToActivityForConfigChanges");
        // A config-change reattach reuses the existing controller and only restores the activity,
        // lifecycle helper and EventBus registration.
        activity = binding.getActivity();
        AppLifecycleHelper.init(activity.getApplication());
        if (!EventBus.getDefault().isRegistered(this)) {
            EventBus.getDefault().register(this);
        }
    }

    @Override
    public void onDetachedFromActivity() {
        Logger.INSTANCE.info(tag, "onDetachedFromActivity");
        activity = null;
        // The controller is disposed before the reference is dropped; the next
        // onAttachedToActivity creates a fresh one.
        floatingBallManager.dispose();
        floatingBallManager = null;

        if (EventBus.getDefault().isRegistered(this)) {
            EventBus.getDefault().unregister(this);
        }
    }

    @RequiresApi(api = Build.VERSION_CODES.O)
    public final void createNotificationChannel() {
        // Any notification meant for this channel must use the same id string; IMPORTANCE_MIN
        // gives it the lowest importance level.
        NotificationChannel notificationChannel = new NotificationChannel("Screen Capture ID",
                "Screen Capture",
                NotificationManager.IMPORTANCE_MIN);

        NotificationManager notificationManager = (NotificationManager) activity.getSystemService(Context.NOTIFICATION_SERVICE);
        notificationManager.createNotificationChannel(notificationChannel);
    }

    /**
     * MAIN thread mode delivers on the Android main thread, where MethodChannel calls into Dart
     * have to be made.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onCallAppMethodsEvent(ReportParam event) {
        Logger.INSTANCE.info(tag, event.toString());
        // Dispatch is by concrete subtype and the first matching branch wins; a ReportParam that
        // matches no branch is logged and then ignored.
        if (event instanceof ReportEvent) {
            channel.invokeMethod("methodOnStatsCallback", ((ReportEvent) event).toJson());
        } else if (event instanceof IndexParam) {
            // IndexParam, CountParam and PositionParam carry the game, channel and mic volume
            // respectively and are forwarded unchanged.
            Integer value = ((IndexParam) event).value;
            channel.invokeMethod("setAppGameVolume", value);
        } else if (event instanceof CountParam) {
            Integer value = ((CountParam) event).value;
            channel.invokeMethod("setAppChannelVolume", value);
        } else if (event instanceof PositionParam) {
            Integer value = ((PositionParam) event).value;
            channel.invokeMethod("setAppMicVolume", value);
        } else if (event instanceof OffsetParam) {
            // Dart is first asked whether the app is in the foreground. With tag 0 a foreground
            // app only gets a localized notification and a background app is launched. Any other
            // tag always launches the app and sends setAppOpen. For example, tag 2 with
            // isForeground true sends {tag: 2, isForeground: true}.
            final int tag = ((OffsetParam) event).value;
            channel.invokeMethod("getAppIsForeground", null, new MethodChannel.Result() {
                @Override
                public void success(@Nullable Object result) {
                    Boolean isForeground = (Boolean) result;
                    // A null reply from Dart does nothing at all, so no launch or notification
                    // happens.
                    if (isForeground != null) {
                        Map<String, Object> params = new HashMap<>();
                        params.put("tag", tag);
                        params.put("isForeground", isForeground);
                        if (tag == 0) {
                            if (!isForeground) {
                                // The anonymous class reaches outer fields through the static
                                // getters, which read the current value at reply time.
                                getFloatingBallManager(FloatingBallPlugin.this).launchApp();
                                getMethodChannel(FloatingBallPlugin.this).invokeMethod("setAppOpen", params);
                            } else {
                                // Uses the application context, so this path works even after the
                                // activity has detached.
                                AppLifecycleHelper.showNotification(
                                        LocaleResources.getLocalizedString(getContext(FloatingBallPlugin.this),
                                                NotificationIds.appInForeground));
                            }
                        } else {
                            getFloatingBallManager(FloatingBallPlugin.this).launchApp();
                            getMethodChannel(FloatingBallPlugin.this).invokeMethod("setAppOpen", params);
                        }
                    }
                }

                // Error and not-implemented replies are swallowed, so a failed query changes
                // nothing.
                @Override
                public void error(@NonNull String errorCode, @Nullable String errorMessage, @Nullable Object errorDetails) {

                }

                @Override
                public void notImplemented() {

                }
            });
        } else if (event instanceof LockParam) {
            Boolean isMute = ((LockParam) event).value;
            channel.invokeMethod("setAppMicMute", isMute);
        } else if (event instanceof HideParam) {
            // The controller is disposed but the reference is kept; Dart is then told the ball
            // closed.
            floatingBallManager.dispose();
            channel.invokeMethod("setAppFloatingBallClosed", null);
        } else if (event instanceof CloseParam) {
            // Asks Dart for the current on-mic state and copies a non-null answer into the
            // controller.
            channel.invokeMethod("getAppIsOnMic", null, new MethodChannel.Result() {
                @Override
                public void success(Object result) {
                    Boolean isOnMic = (Boolean) result;
                    if (isOnMic != null) {
                        getFloatingBallManager(FloatingBallPlugin.this).setOnMic(isOnMic);
                    }
                }

                @Override
                public void error(@NonNull String errorCode, @Nullable String errorMessage, @Nullable Object errorDetails) {

                }

                @Override
                public void notImplemented() {

                }
            });
        } else if (event instanceof ShowParam) {
            channel.invokeMethod("setAppFloatingBallClicked", null);
        } else if (event instanceof VisibleParam) {
            Boolean isVolumeMute = ((VisibleParam) event).value;
            channel.invokeMethod("setAppChannelVolumeMute", isVolumeMute);
        } else if (event instanceof GameParam) {
            // Flattens the config into a string map for Dart; every field except soundEffectId is
            // turned from null into "".
            AvatarConfig avatarConfig = ((GameParam) event).avatarConfig;
            String soundEffectId = avatarConfig.getSoundEffectId();
            String replyMessageId = avatarConfig.getReplyMessageId() != null ? avatarConfig.getReplyMessageId() : "";
            String replyUserInfoList = "";
            String soundReplyId = avatarConfig.getSoundReplyId() != null ? avatarConfig.getSoundReplyId() : "";
            String soundReplyName = avatarConfig.getSoundReplyName() != null ? avatarConfig.getSoundReplyName() : "";
            String soundReplyUrl = avatarConfig.getSoundReplyUrl() != null ? avatarConfig.getSoundReplyUrl() : "";
            String sendUid = "";
            // sendUid is the config's value only when replying to a message and that value is
            // non-empty; otherwise it is the local user. For example, replyMessageId "" gives
            // SessionState.myUserId even if the config has a sendUid.
            if (!TextUtils.isEmpty(replyMessageId)) {
                if (avatarConfig.getSendUid() != null && !TextUtils.isEmpty(avatarConfig.getSendUid())) {
                    sendUid = avatarConfig.getSendUid();
                } else {
                    sendUid = SessionState.myUserId;
                }
            } else {
                sendUid = SessionState.myUserId;
            }
            String url = avatarConfig.getUrl() != null ? avatarConfig.getUrl() : "";
            String effectType = avatarConfig.getEffectType() != null ? avatarConfig.getEffectType() : "";
            // Reply users are serialized as a JSON array string with the same keys that
            // setChannelSound parses. A null list leaves "", and an entry whose put fails is left
            // out of the array.
            List<AvatarState> avatarStates = avatarConfig.getReplyUsers();
            if (avatarStates != null) {
                JSONArray replyUserInfoJSONArray = new JSONArray();
                for (int i = 0; i < avatarStates.size(); i++) {
                    JSONObject userInfoJsonObject = new JSONObject();
                    try {
                        userInfoJsonObject.put("uid", avatarStates.get(i).getUid());
                        userInfoJsonObject.put("avatarUrl", avatarStates.get(i).getAvatarUrl());
                        userInfoJsonObject.put("nickname", avatarStates.get(i).getNickname());
                        // The "isMale" key carries isMale, matching the parser in
                        // setChannelSound that reads it back into setMale.
                        userInfoJsonObject.put("isMale", avatarStates.get(i).isMale());
                        replyUserInfoJSONArray.put(userInfoJsonObject);
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                }
                replyUserInfoList = replyUserInfoJSONArray.toString();
            }
            // A fresh message id is generated for every event, so the config's own id is never sent
            // back.
            String messageId = IdGenerator.generateId();
            Map<String, Object> params = new HashMap<>();
            params.put("soundEffectId", soundEffectId);
            params.put("replyMessageId", replyMessageId);
            params.put("replyUserInfoList", replyUserInfoList);
            params.put("messageId", messageId);
            params.put("sendUid", sendUid);
            params.put("soundReplyId", soundReplyId);
            params.put("soundReplyName", soundReplyName);
            params.put("soundReplyUrl", soundReplyUrl);
            params.put("url", url);
            params.put("effectType", effectType);
            // Logs effectType at error level as a trace before the call.
            Log.e("AppPlaySoundEffectEvent","effectType:" + effectType);
            channel.invokeMethod("setAppPlaySoundEffect", params);
        } else if (event instanceof FocusParam) {
            Boolean isMicEnhance = ((FocusParam) event).value;
            channel.invokeMethod("setAppMicEnhance", isMicEnhance);
        } else if (event instanceof EnableParam) {
            Boolean isGameVolumeMute = ((EnableParam) event).value;
            channel.invokeMethod("setAppGameVolumeMute", isGameVolumeMute);
        } else if (event instanceof ConfirmParam) {
            // Dart is expected to reply with a map. Each key is read and handed straight to the
            // matching controller setter, so a key that is missing reaches the setter as null.
            channel.invokeMethod("getAppMenu", null, new MethodChannel.Result() {
                @Override
                public void success(@Nullable Object result) {
                    HashMap<String, Object> params = (HashMap<String, Object>) result;
                    Integer gameVolume = (Integer) params.get("gameVolume");
                    getFloatingBallManager(FloatingBallPlugin.this).setGameVolume(gameVolume);
                    Integer channelVolume = (Integer) params.get("channelVolume");
                    getFloatingBallManager(FloatingBallPlugin.this).setChannelVolume(channelVolume);
                    Integer micVolume = (Integer) params.get("micVolume");
                    getFloatingBallManager(FloatingBallPlugin.this).setMicVolume(micVolume);
                    Boolean isMicMute = (Boolean) params.get("micMute");
                    getFloatingBallManager(FloatingBallPlugin.this).setMicMute(isMicMute);
                    Boolean isOnMic = (Boolean) params.get("onMic");
                    getFloatingBallManager(FloatingBallPlugin.this).setOnMic(isOnMic);
                    Integer onMicCount = (Integer) params.get("onMicCount");
                    getFloatingBallManager(FloatingBallPlugin.this).setOnMicCount(onMicCount);
                    Boolean isVolumeMute = (Boolean) params.get("volumeMute");
                    getFloatingBallManager(FloatingBallPlugin.this).setVolumeMuted(isVolumeMute);
                    String soundEffects = (String) params.get("soundEffect");
                    getFloatingBallManager(FloatingBallPlugin.this).setSoundEffects(soundEffects);
                    String soundEffectConfig = (String) params.get("soundEffectConfig");
                    getFloatingBallManager(FloatingBallPlugin.this).setSoundEffectConfig(soundEffectConfig);
                    Boolean isMicEnhance = (Boolean) params.get("micEnhance");
                    getFloatingBallManager(FloatingBallPlugin.this).setMicEnhance(isMicEnhance);
                    String micMode = (String) params.get("micMode");
                    getFloatingBallManager(FloatingBallPlugin.this).setMicMode(micMode);
                    Boolean bulletScreenState = (Boolean) params.get("bulletScreenState");
                    // Both bullet-screen flags are read first because the controller takes them
                    // together, with the intercept flag as the first argument.
                    Boolean interceptNotificationState =
                            (Boolean) params.get("interceptNotificationState");
                    getFloatingBallManager(FloatingBallPlugin.this)
                            .setBulletScreenSwitch(interceptNotificationState, bulletScreenState);
                }

                @Override
                public void error(@NonNull String errorCode, @Nullable String errorMessage, @Nullable Object errorDetails) {

                }

                @Override
                public void notImplemented() {

                }
            });
        } else if (event instanceof StateParam) {
            // StateParam exposes its value through a getter and is forwarded as an int.
            int value = ((StateParam) event).getValue();
            channel.invokeMethod("onAppConfigurationChange", value);
        } else if (event instanceof NameParam) {
            String imagePath = ((NameParam) event).value;
            // Orientation is read from the activity at the moment the screenshot event arrives and
            // is sent along with the path.
            int orientation = DeviceUtil.getOrientation(activity);
            Map<String, Object> params = new HashMap<>();
            params.put("imagePath", imagePath);
            params.put("orientation", orientation);
            channel.invokeMethod("setAppScreenShot", params);
        } else if (event instanceof ToggleParam) {
            // Dart is told the new state first; turning the bullet screen off also closes
            // everything through the controller.
            boolean isOpenBulletScreen = ((ToggleParam) event).value;
            channel.invokeMethod("setBulletScreen", isOpenBulletScreen);
            if (!isOpenBulletScreen) {
                floatingBallManager.closeAll();
            }
        }
    }

    /**
     * These events act on the controller directly and never call into Dart; subtypes that match no
     * branch are ignored.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onFloatingBallEvent(ExtraBase event) {
        if (event instanceof ToggleExtra) {
            ToggleExtra extra = (ToggleExtra) event;
            floatingBallManager.setMicMute(extra.enabled);
        } else if (event instanceof FlagExtra) {
            FlagExtra extra = (FlagExtra) event;
            floatingBallManager.setVolumeMuted(extra.flag);
        } else if (event instanceof ImageExtra) {
            // Posts a permission-status event first and only then acts. On API 33 and higher the
            // READ_MEDIA_IMAGES grant decides, below it WRITE_EXTERNAL_STORAGE does, and a missing
            // grant triggers a storage permission request instead of the screenshot.
            requestScreenCapturePermission();
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
                boolean isReadImagesPermissionGranted = EasyPermissions.hasPermissions(
                        activity, Manifest.permission.READ_MEDIA_IMAGES);
                if (isReadImagesPermissionGranted) {
                    floatingBallManager.startScreenShot();
                } else {
                    floatingBallManager.requestStoragePermission();
                }
            } else {
                boolean isReadExternalStoragePermissionGranted = EasyPermissions.hasPermissions(
                        activity, Manifest.permission.WRITE_EXTERNAL_STORAGE);
                if (isReadExternalStoragePermissionGranted) {
                    floatingBallManager.startScreenShot();
                } else {
                    floatingBallManager.requestStoragePermission();
                }
            }
        } else if (event instanceof FileExtra) {
            // FileExtra and TextExtra start the screenshot with no permission check.
            floatingBallManager.startScreenShot();
        } else if (event instanceof TextExtra) {
            floatingBallManager.startScreenShot();
        } else if (event instanceof AudioExtra) {
            // Hides with false and keeps the controller alive, so VideoExtra can show the ball
            // again.
            floatingBallManager.hideFloatingBall(false);
        } else if (event instanceof VideoExtra) {
            // Logs at error level as a trace before the ball is shown.
            Log.e("FloatingBaseEventFloatingBaseEvent","showFloatingBallshowFloatingBall");
            floatingBallManager.showFloatingBall();
        }
    }

    public final void setLocale(@NonNull MethodCall call) {
        // Expects the argument to be a plain string; surrounding whitespace is trimmed before it
        // is stored statically.
        String language = (String) call.arguments();
        LocaleResources.language = language.trim();
    }

    public final void preloadImage(@NonNull MethodCall call) {
        // Only urls is checked; a null urls preloads nothing, while keys is passed on as given.
        List<String> urls = (List<String>) call.argument("urls");
        List<String> keys = (List<String>) call.argument("keys");
        if (urls == null) {
            return;
        }
        AvatarLoader.preload(context, urls, keys);
    }

    public final void setChannelSound(@NonNull MethodCall call) {
        // Expects a map whose hasSound entry is a non-null boolean, since it is unboxed directly.
        HashMap<String, Object> params = (HashMap<String, Object>) call.arguments;
        boolean hasSound = (boolean) params.get("hasSound");
        // Flutter's standard codec sends a Dart int as Integer when it fits 32 bits and as Long
        // otherwise. An ARGB value with the top bit set arrives as Long, and intValue keeps its
        // low 32 bits. For example, 4278190080 (0xFF000000) becomes -16777216, which is the same
        // color bits.
        Object colorParam = params.get("color");
        int color = 0;
        if (colorParam == null) {
            colorParam = 0;
        }
        if (colorParam instanceof Long) {
            color = ((Long) colorParam).intValue();
        } else {
            color = (Integer) colorParam;
        }
        // Zero means no color, so a missing color and an explicit 0 both end up as defaultColor.
        if (color == 0) {
            color = defaultColor;
        }
        Logger.INSTANCE.debug("SoundVolume",
                "set has sound -> hasSound:" + hasSound + " color:" + Integer.toString(color, 16));
        // call.argument reads from the same map as params, so these keys sit beside hasSound and
        // color.
        String avatar = (String) call.argument("avatarUrl");
        String key = (String) call.argument("avatarKey");
        String prevKey = (String) call.argument("prevAvatarKey");
        AvatarInfo avatarInfo = new AvatarInfo(avatar, key, prevKey, color);

        // isSoundEffectShow is also unboxed directly and must be present.
        boolean isSoundEffectShow = (boolean) call.argument("isSoundEffectShow");
        String soundEffectContent = (String) call.argument("soundEffectContent");
        Logger.INSTANCE.debug(tag, "isSoundEffectShow = " + isSoundEffectShow + " soundEffectContent = " + soundEffectContent);

        String replyMessageId = (String) call.argument("replyMessageId");
        String messageId = (String) call.argument("messageId");
        String replyUserInfoList = (String) call.argument("replyUserInfoList");
        String soundEffectId = (String) call.argument("soundEffectId");
        List<AvatarState> avatarStateList = new ArrayList<>();
        // Parsing stops at the first malformed entry and keeps the users parsed before it. For
        // example, if the second of three entries lacks "uid", the list holds only the first. An
        // empty or null string gives an empty list.
        try {
            if (!TextUtils.isEmpty(replyUserInfoList)) {
                JSONArray replyUserInfoJSONArray = new JSONArray(replyUserInfoList);
                for (int i = 0; i < replyUserInfoJSONArray.length(); i++) {
                    JSONObject userInfoJSONObject = replyUserInfoJSONArray.getJSONObject(i);
                    AvatarState avatarState = new AvatarState();
                    avatarState.setUid(userInfoJSONObject.getString("uid"));
                    avatarState.setNickname(userInfoJSONObject.getString("nickname"));
                    avatarState.setAvatarUrl(userInfoJSONObject.getString("avatarUrl"));
                    avatarState.setMale(userInfoJSONObject.getBoolean("isMale"));
                    avatarStateList.add(avatarState);
                }
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
        String soundReplyId = (String) call.argument("soundReplyId");
        String soundReplyName = (String) call.argument("soundReplyName");
        String soundReplyUrl = (String) call.argument("soundReplyUrl");
        String sendUid = (String) call.argument("sendUid");
        // replyBtnShow arrives as a string and is stored as a string, not as a boolean.
        String replyBtnShow = (String) call.argument("replyBtnShow");

        String url = (String) call.argument("url");
        String effectType= (String) call.argument("effectType");

        // Keys and fields mirror the GameParam handler in reverse, so a config sent to Dart comes
        // back into the same fields; change both sides together.
        AvatarConfig avatarConfig = new AvatarConfig();
        avatarConfig.setSoundEffectId(soundEffectId);
        avatarConfig.setHasSound(hasSound);
        avatarConfig.setSoundEffectShow(isSoundEffectShow);
        avatarConfig.setColor(color);
        avatarConfig.setAvatar(avatarInfo);
        avatarConfig.setSoundEffectContent(soundEffectContent);
        avatarConfig.setMessageId(messageId);
        avatarConfig.setReplyMessageId(replyMessageId);
        avatarConfig.setReplyUsers(avatarStateList);
        avatarConfig.setSoundReplyId(soundReplyId);
        avatarConfig.setSoundReplyName(soundReplyName);
        avatarConfig.setSoundReplyUrl(soundReplyUrl);
        avatarConfig.setSendUid(sendUid);
        avatarConfig.setReplyBtnShow(replyBtnShow);
        avatarConfig.setUrl(url);
        avatarConfig.setEffectType(effectType);
        Log.i("setChannelSound",String.valueOf(avatarConfig.getEffectType()));

        // The controller receives one fully built config per call.
        floatingBallManager.setChannelSound(avatarConfig);
    }

    /**
     * The mic count is read from the "count" key; a missing or null value leaves the controller
     * unchanged.
     */
    public final void setChannelMicCount(@NonNull MethodCall call) {
        HashMap<String, Object> params = (HashMap<String, Object>) call.arguments;
        Integer index = (Integer) params.get("count");
        if (index != null) {
            floatingBallManager.setOnMicCount(index);
        }
    }

    /**
     * The game volume is read from the "volume" key; null is ignored.
     */
    public final void setGameVolume(@NonNull MethodCall call) {
        HashMap<String, Object> params = (HashMap<String, Object>) call.arguments;
        Integer index = (Integer) params.get("volume");
        if (index != null) {
            floatingBallManager.setGameVolume(index);
        }
    }

    /**
     * Joining a channel only resets the controller's join check; no arguments are read.
     */
    public final void setJoinChannel() {
        floatingBallManager.resetJoinCheck();
    }

    public final void setFloatingBallOpen(@NonNull MethodCall call) {
        // The argument is a plain string and is passed on even when null.
        String fromFunction = (String) call.arguments;
        floatingBallManager.setFromFunction(fromFunction);
    }

    /**
     * Room volume shares the "volume" key with setGameVolume but goes to the channel volume
     * setter.
     */
    public final void setRoomVolume(@NonNull MethodCall call) {
        HashMap<String, Object> params = (HashMap<String, Object>) call.arguments;
        Integer index = (Integer) params.get("volume");
        if (index != null) {
            floatingBallManager.setChannelVolume(index);
        }
    }

    public final void deleteAlbumPicture(@NonNull MethodCall call) {
        // The argument is the path string itself, not a map.
        final String bitmapPath = (String) call.arguments;
        floatingBallManager.deleteAlbumPicture(bitmapPath);
    }

    /**
     * Reports to the controller that the sound effect has finished playing.
     */
    public final void setSoundEffectPlayFinish() {
        floatingBallManager.onSoundEffectPlayFinish();
    }

    public final void setInChannel(@NonNull MethodCall call) {
        // The argument is a bare Boolean meaning in-channel; null is ignored.
        Boolean isLocked = (Boolean) call.arguments;
        if (isLocked != null) {
            floatingBallManager.setInChannel(isLocked);
        }
    }

    public final void setChannelIsOnMic(@NonNull MethodCall call) {
        HashMap<String, Object> params = (HashMap<String, Object>) call.arguments;
        // The on-mic flag arrives under "isOnMic" in a map; null is ignored.
        Boolean isExpanded = (Boolean) params.get("isOnMic");
        if (isExpanded != null) {
            floatingBallManager.setOnMic(isExpanded);
        }
    }

    public final void setNotification(@NonNull MethodCall call) {
        // All four fields are optional strings passed as they are. Note that the controller takes
        // title before content, the reverse of the order they are read here.
        HashMap<String, Object> params = (HashMap<String, Object>) call.arguments;
        String content = (String) params.get("content");
        String title = (String) params.get("title");
        String icon = (String) params.get("icon");
        String appName = (String) params.get("appName");
        floatingBallManager.addNotification(title, content, icon, appName);
    }

    public final void setRedPointMoreQuickChatsVisible(@NonNull MethodCall call) {
        Logger.INSTANCE.debug(tag, "setRedPointMoreQuickChatsVisible ： " + call.arguments);
        // A null argument leaves the static red-point flag unchanged.
        Boolean show = (Boolean) call.arguments;
        if (show != null) {
            SoundEffectParser.moreQuickChatsRedPoint = show;
        }
    }

    public final void updateCopyIdUserList(@NonNull MethodCall call) {
        Logger.INSTANCE.debug(tag, "updateCopyIdUserList ： " + call.arguments);
        HashMap<String, Object> params = (HashMap<String, Object>) call.arguments;
        String onMicUserExceptMeList = (String) params.get("onMicUserExceptMeList");
        // Without the list nothing is updated, not even the channel id or team code. The cache is
        // written in full before refreshCopyIdList is called.
        if (onMicUserExceptMeList == null) return;
        String currChannelId = (String) params.get("currChannelId");
        String latestTeamCode = (String) params.get("latestTeamCode");
        // The channel id and team code are stored even when null; only the list decides whether
        // the update happens.
        UserCache.setCurrentChannelId(currChannelId);
        UserCache.setListJson(onMicUserExceptMeList);
        UserCache.setUserJson(latestTeamCode);
        floatingBallManager.refreshCopyIdList();
    }

    /**
     * Only reports status and requests nothing. State is 1 when both the storage or media grant
     * and a capture result exist, and 0 otherwise. Type names what is missing, joined by commas,
     * or is null when nothing is. For example, on API 33 with images granted but no capture
     * result, the event is state 0 with type "media_projection".
     */
    public final void requestScreenCapturePermission() {
        BallScreenshotClickEvent ballScreenshotClickEvent = new BallScreenshotClickEvent();
        boolean isHasResultPermission = CaptureResult.hasResult();
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
            boolean isReadImagesPermissionGranted = EasyPermissions.hasPermissions(
                    activity, Manifest.permission.READ_MEDIA_IMAGES);
            boolean isSavePermissionGranted = isReadImagesPermissionGranted && isHasResultPermission;
            // The initial value is always replaced, because when the save check fails one of the
            // three branches below must match.
            String missingPermissions = "media_projection";
            if (isSavePermissionGranted) { //都有权限.无需处理.
                missingPermissions = null;
            } else { //实际有三种情况.
                // Both missing is tested first, so the single-missing branches only see cases
                // where exactly one is absent.
                if (!isReadImagesPermissionGranted && !isHasResultPermission) {
                    missingPermissions = "android.permission.READ_MEDIA_IMAGES,media_projection";
                } else if (!isReadImagesPermissionGranted) {
                    missingPermissions = "android.permission.READ_MEDIA_IMAGES";
                } else if (!isHasResultPermission) {
                    missingPermissions = "media_projection";
                }
            }
            ballScreenshotClickEvent.setState(isSavePermissionGranted ? 1 : 0);
            ballScreenshotClickEvent.setType(missingPermissions);
        } else {
            boolean isReadExternalStoragePermissionGranted = EasyPermissions.hasPermissions(
                    activity, Manifest.permission.WRITE_EXTERNAL_STORAGE);
            boolean isSavePermissionGranted = isReadExternalStoragePermissionGranted && isHasResultPermission;
            // Same decision as the API 33 branch, with WRITE_EXTERNAL_STORAGE in place of
            // READ_MEDIA_IMAGES.
            String missingPermissions = "media_projection";
            if (isSavePermissionGranted) { //都有权限.无需处理.
                missingPermissions = null;
            } else { //实际有三种情况.
                if (!isReadExternalStoragePermissionGranted && !isHasResultPermission) {
                    missingPermissions = "android.permission.WRITE_EXTERNAL_STORAGE,media_projection";
                } else if (!isReadExternalStoragePermissionGranted) {
                    missingPermissions = "android.permission.WRITE_EXTERNAL_STORAGE";
                } else if (!isHasResultPermission) {
                    missingPermissions = "media_projection";
                }
            }
            ballScreenshotClickEvent.setState(isSavePermissionGranted ? 1 : 0);
            ballScreenshotClickEvent.setType(missingPermissions);
        }
        // Posted on the default EventBus whatever the outcome, including when everything is
        // granted.
        EventBus.getDefault().post(ballScreenshotClickEvent);
    }

    /**
     * Static accessors let the anonymous reply callbacks read the current fields; the controller
     * can be null if the activity detached before Dart replied.
     */
    public static MethodChannel getMethodChannel(@NonNull FloatingBallPlugin instance) {
        return instance.channel;
    }

    public static Context getContext(@NonNull FloatingBallPlugin instance) {
        return instance.context;
    }

    public static FloatingBallController getFloatingBallManager(@NonNull FloatingBallPlugin instance) {
        return instance.floatingBallManager;
    }
}
