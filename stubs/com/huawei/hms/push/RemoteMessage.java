// Stand-in for Huawei HMS Push Kit: RemoteMessage, a downlink message, read from the extras of a MESSAGING_EVENT intent.
package com.huawei.hms.push;

import android.os.Bundle;

import org.json.JSONException;
import org.json.JSONObject;

import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

public class RemoteMessage {
    private final Bundle extras;

    RemoteMessage(Bundle extras) {
        this.extras = extras;
    }

    /** The data payload as the JSON text sent in the extra "data". */
    public String getData() {
        return extras.getString("data", "");
    }

    public Map<String, String> getDataOfMap() {
        Map<String, String> map = new HashMap<>();
        try {
            JSONObject json = new JSONObject(getData().isEmpty() ? "{}" : getData());
            for (Iterator<String> keys = json.keys(); keys.hasNext(); ) {
                String key = keys.next();
                map.put(key, json.getString(key));
            }
        } catch (JSONException e) {
            // Not JSON: no data.
        }
        return map;
    }

    public String getCollapseKey() {
        return extras.getString("collapse_key");
    }

    public String getFrom() {
        return extras.getString("from");
    }

    public String getTo() {
        return extras.getString("to");
    }

    public String getMessageId() {
        return extras.getString("message_id");
    }

    public String getMessageType() {
        return extras.getString("message_type");
    }

    public int getOriginalUrgency() {
        return extras.getInt("original_urgency");
    }

    public int getUrgency() {
        return extras.getInt("urgency");
    }

    public long getSentTime() {
        return extras.getLong("sent_time");
    }

    public int getTtl() {
        return extras.getInt("ttl");
    }
}
