/*
 * Handles Mi Push callbacks. Command, register and permission results are only logged. Arrived
 * notifications and pass-through messages are converted to a map, tagged with the app's life and
 * foreground status, and queued through WorkerProxy as PushData with source 3. Type 1 marks an
 * arrived notification and type 2 a pass-through message. Pass-through messages are also forwarded
 * to XmPushAnalyticPlugin on the main thread. A clicked notification starts an activity chosen by
 * a fixed action and carries the message extras.
 */
package com.dorratro.core.plugin.push_message_analytic.xm;

import android.content.Context;
import android.content.Intent;
import android.util.Log;

import com.xiaomi.mipush.sdk.MiPushCommandMessage;
import com.xiaomi.mipush.sdk.MiPushMessage;
import com.xiaomi.mipush.sdk.PushMessageReceiver;

import app.push.analytic.xm.AppUtils;
import app.push.analytic.xm.XmPushAnalyticPlugin;
import push.analytic.core.data.PushData;
import push.analytic.core.data.WorkerProxy;
import app.push.bridge.PushMessageMapper;

import java.util.Map;

import kotlin.jvm.internal.DefaultConstructorMarker;
import kotlin.jvm.internal.Intrinsics;

import org.jetbrains.annotations.NotNull;

public final class XMMessageReceiver extends PushMessageReceiver {
  @NotNull
  public static final String TAG = "PMA-XMMessageReceiver";
  @NotNull
  public static final Companion Companion = new Companion((DefaultConstructorMarker) null);

  /**
   * The plugin call is posted to the main thread, so it runs after this method returns rather than
   * during it.
   */
  private final void invokeListener(String name, Object data) {
    AppUtils.postToMainThread(() -> {
      Intrinsics.checkNotNullParameter(name, "$name");
      Intrinsics.checkNotNullParameter(data, "$data");
      XmPushAnalyticPlugin.Companion.notifyXmChannel(name, data);
    });
  }

  @Override
  public void onCommandResult(@NotNull Context context, @NotNull MiPushCommandMessage message) {
    Intrinsics.checkNotNullParameter(context, "context");
    Intrinsics.checkNotNullParameter(message, "message");
    super.onCommandResult(context, message);
    Log.i("PMA-XMMessageReceiver", "onCommandResult:" + message);
  }

  @Override
  public void onNotificationMessageArrived(@NotNull Context context, @NotNull MiPushMessage message) {
    Intrinsics.checkNotNullParameter(context, "context");
    Intrinsics.checkNotNullParameter(message, "message");
    super.onNotificationMessageArrived(context, message);
    Log.i("PMA-XMMessageReceiver", "onNotificationMessageArrived:" + message);
    String packageName = context.getApplicationContext().getPackageName();
    boolean onForeground = AppUtils.isPackageForeground(context.getApplicationContext(), packageName, "MainActivity");
    int foregroundStatus;
    // Life status is 1 when MainActivity of this package is in the foreground and 2 otherwise.
    // Foreground status is 1 when the app is also foreground, 2 when only the package check
    // passes, and 0 when that check fails.
    int lifeStatus = onForeground ? 1 : 2;

    if (onForeground) {
      if (AppUtils.isAppInForeground(context.getApplicationContext())) {
        foregroundStatus = 1;
      } else {
        foregroundStatus = 2;
      }
    } else {
      foregroundStatus = 0;
    }
    // The mapped message becomes the payload of the queued PushData.
    Map<String, Object> map = PushMessageMapper.miPushMessageToMap(message);
    Intrinsics.checkNotNullExpressionValue(map, "miPushMessageToMap(message)");
    PushData pushData = new PushData(
      map,
      3,
      1,
      lifeStatus,
      foregroundStatus
    );
    WorkerProxy.INSTANCE.initWorkManager(context);
    WorkerProxy.INSTANCE.enqueueWork(pushData);
  }

  @Override
  public void onNotificationMessageClicked(@NotNull Context context, @NotNull MiPushMessage message) {
    Intrinsics.checkNotNullParameter(context, "context");
    Intrinsics.checkNotNullParameter(message, "message");
    super.onNotificationMessageClicked(context, message);
    Log.i("PMA-XMMessageReceiver", "onNotificationMessageClicked:" + message);

    // Only extras with non-null values are copied onto the intent.
    Map<String, String> extra = message.getExtra();
    // The intent names no component, so the activity is resolved from the action alone.
    Intent intent = new Intent();
    intent.setAction("com.norviza.ttchat.xmpush.action");
    for (String key : extra.keySet()) {
      String value = extra.get(key);
      if (value != null) {
        intent.putExtra(key, value);
      }
    }
    // A new-task flag is needed because the receiver's context is not an activity.
    intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
    context.startActivity(intent);
  }

  @Override
  public void onReceivePassThroughMessage(@NotNull Context context, @NotNull MiPushMessage message) {
    Intrinsics.checkNotNullParameter(context, "context");
    Intrinsics.checkNotNullParameter(message, "message");
    super.onReceivePassThroughMessage(context, message);
    Log.i("PMA-XMMessageReceiver", "onReceivePassThroughMessage:" + message);
    Map<String, Object> map = PushMessageMapper.miPushMessageToMap(message);
    Intrinsics.checkNotNullExpressionValue(map, "map");
    // The listener is notified before the job is queued. The same map instance is given to both.
    invokeListener("onReceivePassThroughMessage", map);

    int lifeStatus;
    int foregroundStatus;
    String packageName = context.getApplicationContext().getPackageName();
    // The status rules are the same as in onNotificationMessageArrived. For example, a package in
    // the foreground while the app is not gives life status 1 and foreground status 2.
    boolean onForeground = AppUtils.isPackageForeground(context.getApplicationContext(), packageName, "MainActivity");
    if (onForeground) {
      lifeStatus = 1;
      if (AppUtils.isAppInForeground(context.getApplicationContext())) {
        foregroundStatus = 1;
      } else {
        foregroundStatus = 2;
      }
    } else {
      lifeStatus = 2;
      foregroundStatus = 0;
    }

    PushData pushData = new PushData(
      map,
      3,
      2,
      lifeStatus,
      foregroundStatus
    );
    WorkerProxy.INSTANCE.initWorkManager(context);
    WorkerProxy.INSTANCE.enqueueWork(pushData);
  }

  @Override
  public void onReceiveRegisterResult(@NotNull Context context, @NotNull MiPushCommandMessage message) {
    Intrinsics.checkNotNullParameter(context, "context");
    Intrinsics.checkNotNullParameter(message, "message");
    super.onReceiveRegisterResult(context, message);
    Log.i("PMA-XMMessageReceiver", "onReceiveRegisterResult:" + message);
  }

  @Override
  public void onRequirePermissions(@NotNull Context context, @NotNull String[] permissions) {
    Intrinsics.checkNotNullParameter(context, "context");
    Intrinsics.checkNotNullParameter(permissions, "permissions");
    super.onRequirePermissions(context, permissions);
    Log.i("PMA-XMMessageReceiver", "onRequirePermissions:" + permissions);
  }

  /**
   * The companion holds no members; the marker constructor only delegates to the no-argument one.
   */
  public static final class Companion {
    public Companion() {
    }

    public Companion(DefaultConstructorMarker marker) {
      this();
    }
  }
}
