// Stand-in for Huawei HMS Push Kit: HmsMessageService, which hands MESSAGING_EVENT intents to its callbacks.
package com.huawei.hms.push;

import android.app.Service;
import android.content.Intent;
import android.os.Bundle;
import android.os.IBinder;

public class HmsMessageService extends Service {

    /**
     * The extra "message_type" picks the callback: received_message, new_token ("token"), token_error, sent_message,
     * send_error, delivery ("message_id"); errors carry "error" (code) and "error_info".
     */
    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        Bundle extras = intent == null || intent.getExtras() == null ? new Bundle() : intent.getExtras();
        String id = extras.getString("message_id");
        switch (String.valueOf(extras.getString("message_type"))) {
            case "received_message":
                onMessageReceived(new RemoteMessage(extras));
                break;
            case "new_token":
                onNewToken(extras.getString("token"));
                break;
            case "token_error":
                onTokenError(new BaseException(extras.getInt("error"), extras.getString("error_info")));
                break;
            case "sent_message":
                onMessageSent(id);
                break;
            case "send_error":
                onSendError(id, new SendException(extras.getInt("error"), extras.getString("error_info")));
                break;
            case "delivery":
                onMessageDelivered(id, new SendException(extras.getInt("error"), extras.getString("error_info")));
                break;
            default:
                break;
        }
        return START_NOT_STICKY;
    }

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }

    public void onMessageReceived(RemoteMessage message) {
    }

    public void onSendError(String msgId, Exception exception) {
    }

    public void onNewToken(String token) {
    }

    public void onTokenError(Exception exception) {
    }

    public void onMessageSent(String msgId) {
    }

    public void onMessageDelivered(String msgId, Exception exception) {
    }
}
