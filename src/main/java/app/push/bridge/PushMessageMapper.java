/*
 * Static helpers that turn a push payload into one map shape for Dart: a "data" entry, a
 * "notification" map and, for the two SDK messages, a "messageId". The payload can come from an
 * Android Bundle, a MiPush message or an HMS RemoteMessage. Only the MiPush mapping fills the
 * notification with a title and body. Each call builds new maps.
 */
package app.push.bridge;

import android.os.Bundle;

import com.huawei.hms.push.RemoteMessage;
import com.xiaomi.mipush.sdk.MiPushMessage;

import java.util.HashMap;
import java.util.Map;

/**
 * 工具类：将Android端push消息 --> Dart端
 */
public class PushMessageMapper {

    public PushMessageMapper() {
    }

    public static Map<String, Object> bundleToMap(Bundle bundle) {
        Map<String, Object> notify = new HashMap<>();
        Map<String, Object> notification = new HashMap<>();
        Map<String, Object> data = new HashMap<>();
        // Values keep their original types rather than being turned into strings, null values are
        // dropped, and no messageId key is added.
        for (String key : bundle.keySet()) {
            Object value = bundle.get(key);
            if (value != null) {
                data.put(key, value);
            }
        }
        notify.put("data", data);
        notify.put("notification", notification);

        return notify;
    }

    public static Map<String, Object> miPushMessageToMap(MiPushMessage message) {
        Map<String, Object> notify = new HashMap<>();
        // data is whatever getExtra returns, and the body comes from the message's description.
        notify.put("data", message.getExtra());
        notify.put("messageId", message.getMessageId());

        Map<String, Object> notification = new HashMap<>();
        notification.put("title", message.getTitle());
        notification.put("body", message.getDescription());

        notify.put("notification", notification);

        return notify;
    }

    /**
     * HMS message → {data, messageId, notification}, with the data payload as a map and "notification" empty, as in
     * bundleToMap.
     */
    public static Map<String, Object> hmsMessageToMap(RemoteMessage message) {
        Map<String, Object> notify = new HashMap<>();
        notify.put("data", message.getDataOfMap());
        notify.put("messageId", message.getMessageId());
        notify.put("notification", new HashMap<String, Object>());
        return notify;
    }
}
