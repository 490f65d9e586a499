// Stand-in for the Xiaomi MiPush SDK: PushMessageReceiver, which hands the SDK's broadcasts to its callbacks.
package com.xiaomi.mipush.sdk;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

public abstract class PushMessageReceiver extends BroadcastReceiver {

    /**
     * MESSAGE_ARRIVED: a notification was shown. RECEIVE_MESSAGE: a click on a notification when the extra "notified"
     * is true, else a pass-through message. ERROR: a command result.
     */
    @Override
    public void onReceive(Context context, Intent intent) {
        Bundle extras = intent.getExtras() == null ? new Bundle() : intent.getExtras();
        String action = intent.getAction();
        if ("com.xiaomi.mipush.MESSAGE_ARRIVED".equals(action)) {
            onNotificationMessageArrived(context, new MiPushMessage(extras));
        } else if ("com.xiaomi.mipush.RECEIVE_MESSAGE".equals(action)) {
            MiPushMessage message = new MiPushMessage(extras);
            if (message.isNotified()) {
                onNotificationMessageClicked(context, message);
            } else {
                onReceivePassThroughMessage(context, message);
            }
        } else if ("com.xiaomi.mipush.ERROR".equals(action)) {
            onCommandResult(context, new MiPushCommandMessage(extras));
        }
    }

    public void onCommandResult(Context context, MiPushCommandMessage message) {
    }

    public void onNotificationMessageArrived(Context context, MiPushMessage message) {
    }

    public void onNotificationMessageClicked(Context context, MiPushMessage message) {
    }

    public void onReceivePassThroughMessage(Context context, MiPushMessage message) {
    }

    public void onReceiveRegisterResult(Context context, MiPushCommandMessage message) {
    }

    public void onRequirePermissions(Context context, String[] permissions) {
    }
}
