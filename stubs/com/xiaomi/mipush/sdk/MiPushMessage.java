// Stand-in for the Xiaomi MiPush SDK: MiPushMessage, a push message as the SDK hands it to PushMessageReceiver.
package com.xiaomi.mipush.sdk;

import android.os.Bundle;

import java.util.HashMap;
import java.util.Map;

public class MiPushMessage {
    private final String messageId;
    private final String title;
    private final String description;
    private final boolean notified;
    private final Map<String, String> extra = new HashMap<>();

    /** From a broadcast's extras: "messageId", "title", "description", "notified"; every other extra is the message's extra map. */
    MiPushMessage(Bundle extras) {
        messageId = extras.getString("messageId");
        title = extras.getString("title");
        description = extras.getString("description");
        notified = extras.getBoolean("notified");
        for (String key : extras.keySet()) {
            if (!key.equals("messageId") && !key.equals("title") && !key.equals("description") && !key.equals("notified")) {
                extra.put(key, String.valueOf(extras.get(key)));
            }
        }
    }

    public String getMessageId() {
        return messageId;
    }

    public String getTitle() {
        return title;
    }

    public String getDescription() {
        return description;
    }

    public Map<String, String> getExtra() {
        return extra;
    }

    boolean isNotified() {
        return notified;
    }

    @Override
    public String toString() {
        return "MiPushMessage{messageId=" + messageId + ", title=" + title + ", description=" + description + ", notified=" + notified + ", extra=" + extra + "}";
    }
}
