package com.app.core.plugin.pushanalytic.firebase;

import com.google.firebase.messaging.RemoteMessage;

import java.util.HashMap;
import java.util.Map;

/**
 * Firebase message → {data, messageId, notification: {title, body}}, the shape PushMessageMapper gives MiPush messages.
 */
public final class RemoteMessageMapper {

    /** "notification" is empty for a data-only message. */
    public static Map<String, Object> toMap(RemoteMessage message) {
        Map<String, Object> map = new HashMap<>();
        map.put("data", message.getData());
        map.put("messageId", message.getMessageId());
        Map<String, Object> notification = new HashMap<>();
        RemoteMessage.Notification n = message.getNotification();
        if (n != null) {
            notification.put("title", n.getTitle());
            notification.put("body", n.getBody());
        }
        map.put("notification", notification);
        return map;
    }
}
