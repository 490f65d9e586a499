/*
 * parse turns test JSON into the Java values StandardMessageCodec carries: lists, LinkedHashMaps,
 * byte arrays, Custom wrappers and plain scalars, recursing through from. show writes such values
 * back as JSON text with the same $bytes and $type markers. CODEC puts a Custom value on the wire
 * and reads it back around the standard encoding. The three parts share no state, so a value from
 * parse can go straight to show or to CODEC.
 */
package host;

import android.util.Base64;

import org.json.JSONArray;
import org.json.JSONObject;
import org.json.JSONTokener;

import io.flutter.plugin.common.StandardMessageCodec;

import java.io.ByteArrayOutputStream;
import java.nio.ByteBuffer;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * JSON text to the values Flutter's codec carries, and back; {"$bytes": base64} stands for a byte[], and
 * {"$type": N, "value": V} for a value of a pigeon codec's custom type N (128..255) written as V.
 */
public final class Values {
    /** A value of a custom codec type, as Dart's pigeon codec writes it: the type byte, then the value. */
    public static final class Custom {
        public final int type;
        public final Object value;

        public Custom(int type, Object value) {
            this.type = type;
            this.value = value;
        }
    }

    /** The standard codec plus custom types, as Dart's pigeon codecs read and write them. */
    public static final StandardMessageCodec CODEC = new StandardMessageCodec() {
        @Override
        protected void writeValue(ByteArrayOutputStream stream, Object value) {
            // A Custom is written as its type byte (stream.write keeps the low 8 bits), then its
            // inner value in standard form; Custom(130, "x") becomes byte 130 followed by the
            // encoding of "x".
            if (value instanceof Custom) {
                stream.write(((Custom) value).type);
                value = ((Custom) value).value;
            }
            super.writeValue(stream, value);
        }

        @Override
        protected Object readValueOfType(byte type, ByteBuffer buffer) {
            // The type byte is signed, so & 0xff maps -126 to 130; types 128..255 wrap the next
            // value read, which may itself be custom.
            return (type & 0xff) >= 128 ? new Custom(type & 0xff, readValue(buffer)) : super.readValueOfType(type, buffer);
        }
    };

    public static Object parse(String json) throws Exception {
        // Null or empty text gives null instead of a tokener error.
        return json == null || json.isEmpty() ? null : from(new JSONTokener(json).nextValue());
    }

    private static Object from(Object v) throws Exception {
        // JSON null becomes Java null, so lists and maps hold null rather than JSONObject.NULL.
        if (v == JSONObject.NULL) return null;
        if (v instanceof JSONArray) {
            JSONArray a = (JSONArray) v;
            List<Object> list = new ArrayList<>();
            for (int i = 0; i < a.length(); i++) list.add(from(a.get(i)));
            return list;
        }
        if (v instanceof JSONObject) {
            JSONObject o = (JSONObject) v;
            // Only an object whose one key is $bytes is decoded; {"$bytes": ..., "k": 1} stays a
            // map.
            if (o.length() == 1 && o.has("$bytes")) return Base64.decode(o.getString("$bytes"), Base64.NO_WRAP);
            // Exactly the two keys $type and value make a Custom; $type is not range-checked here.
            if (o.length() == 2 && o.has("$type") && o.has("value")) return new Custom(o.getInt("$type"), from(o.get("value")));
            // LinkedHashMap keeps the keys in the order the JSONObject iterator yields them.
            Map<String, Object> map = new LinkedHashMap<>();
            for (Iterator<String> keys = o.keys(); keys.hasNext(); ) {
                String k = keys.next();
                map.put(k, from(o.get(k)));
            }
            return map;
        }
        // Numbers, strings and booleans come back as the tokener produced them.
        return v;
    }

    public static String show(Object v) {
        if (v instanceof byte[]) return "{\"$bytes\":\"" + Base64.encodeToString((byte[]) v, Base64.NO_WRAP) + "\"}";
        if (v instanceof String) return JSONObject.quote((String) v);
        if (v instanceof Custom) return "{\"$type\":" + ((Custom) v).type + ",\"value\":" + show(((Custom) v).value) + "}";
        if (v instanceof List) {
            StringBuilder b = new StringBuilder("[");
            // b.length() > 1 means an element already follows the bracket, so every element but
            // the first is preceded by a comma: [1,2].
            for (Object o : (List<?>) v) b.append(b.length() > 1 ? "," : "").append(show(o));
            return b.append(']').toString();
        }
        if (v instanceof Map) {
            StringBuilder b = new StringBuilder("{");
            for (Map.Entry<?, ?> e : ((Map<?, ?>) v).entrySet()) {
                // Keys are turned into strings and quoted, so a key 5 shows as "5".
                b.append(b.length() > 1 ? "," : "").append(show(String.valueOf(e.getKey()))).append(':').append(show(e.getValue()));
            }
            return b.append('}').toString();
        }
        // Null shows as null; numbers and booleans show as their toString.
        return String.valueOf(v);
    }
}
