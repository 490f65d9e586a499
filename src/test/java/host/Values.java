package host;

import android.util.Base64;

import org.json.JSONArray;
import org.json.JSONObject;
import org.json.JSONTokener;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/** JSON text to the values Flutter's codec carries, and back; {"$bytes": base64} stands for a byte[]. */
public final class Values {
    public static Object parse(String json) throws Exception {
        return json == null || json.isEmpty() ? null : from(new JSONTokener(json).nextValue());
    }

    private static Object from(Object v) throws Exception {
        if (v == JSONObject.NULL) return null;
        if (v instanceof JSONArray) {
            JSONArray a = (JSONArray) v;
            List<Object> list = new ArrayList<>();
            for (int i = 0; i < a.length(); i++) list.add(from(a.get(i)));
            return list;
        }
        if (v instanceof JSONObject) {
            JSONObject o = (JSONObject) v;
            if (o.length() == 1 && o.has("$bytes")) return Base64.decode(o.getString("$bytes"), Base64.NO_WRAP);
            Map<String, Object> map = new LinkedHashMap<>();
            for (Iterator<String> keys = o.keys(); keys.hasNext(); ) {
                String k = keys.next();
                map.put(k, from(o.get(k)));
            }
            return map;
        }
        return v;
    }

    public static String show(Object v) {
        if (v instanceof byte[]) return "{\"$bytes\":\"" + Base64.encodeToString((byte[]) v, Base64.NO_WRAP) + "\"}";
        if (v instanceof String) return JSONObject.quote((String) v);
        if (v instanceof List) {
            StringBuilder b = new StringBuilder("[");
            for (Object o : (List<?>) v) b.append(b.length() > 1 ? "," : "").append(show(o));
            return b.append(']').toString();
        }
        if (v instanceof Map) {
            StringBuilder b = new StringBuilder("{");
            for (Map.Entry<?, ?> e : ((Map<?, ?>) v).entrySet()) {
                b.append(b.length() > 1 ? "," : "").append(show(String.valueOf(e.getKey()))).append(':').append(show(e.getValue()));
            }
            return b.append('}').toString();
        }
        return String.valueOf(v);
    }
}
