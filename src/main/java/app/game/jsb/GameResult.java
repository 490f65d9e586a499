/*
 * Immutable result holding a numeric ret, a message and an optional string-keyed payload, which
 * can be turned into a JSON string or a plain map and rebuilt from such a map with fromMap. The
 * companion builds failures through create, which never carries a payload, and successes through
 * createResult, which always uses ret 0 and an empty message. The *$default statics and the marker
 * constructor fill omitted arguments from a bit mask: bit 1 nulls the map, bit 2 sets ret to -1
 * and bit 4 nulls the payload.
 */
package app.game.jsb;

import java.util.Map;

import kotlin.TuplesKt;
import kotlin.collections.MapsKt;
import kotlin.jvm.internal.DefaultConstructorMarker;
import kotlin.jvm.internal.Intrinsics;

import org.json.JSONObject;

public final class GameResult {
    /**
     * Declared before DEFAULT_MAP, so by textual static initialization order it already exists
     * when the static block below uses it.
     */
    public static final Companion INSTANCE = new Companion(null);
    public static final Map<?, ?> DEFAULT_MAP;

    public final String msg;
    public final int ret;
    public final Map<String, Object> result;

    static {
        // Resolves to a map holding only ret 0 and msg ""; there is no "result" key because the
        // payload is null.
        DEFAULT_MAP = Companion.createResultDefault$default(INSTANCE, null, 1, null).toMap();
    }

    public GameResult(int ret, String msg, Map<String, Object> result) {
        this.ret = ret;
        this.msg = msg;
        this.result = result;
    }

    public final String toJsonString() {
        try {
            JSONObject jsonObject = new JSONObject();
            jsonObject.put("ret", this.ret);
            jsonObject.put("msg", this.msg);
            Map<String, Object> map = this.result;
            if (map != null) {
                JSONObject resultObject = new JSONObject();
                // Copies each payload entry into a nested object stored under "result". With a
                // null payload that key is left out rather than written as null.
                for (Map.Entry<String, Object> entry : map.entrySet()) {
                    resultObject.put(entry.getKey(), entry.getValue());
                }
                jsonObject.put("result", resultObject);
            }
            return jsonObject.toString();
        } catch (Throwable thrown) {
            throw sneakyThrow(thrown);
        }
    }

    @Override
    public boolean equals(Object obj) {
        if (this == obj) {
            return true;
        }
        if (!(obj instanceof GameResult)) {
            return false;
        }
        GameResult other = (GameResult) obj;
        return this.ret == other.ret && Intrinsics.areEqual(this.msg, other.msg) && Intrinsics.areEqual(this.result, other.result);
    }

    @Override
    public int hashCode() {
        int hashCode = ((Integer.hashCode(this.ret) * 31) + this.msg.hashCode()) * 31;
        Map<String, Object> map = this.result;
        return hashCode + (map == null ? 0 : map.hashCode());
    }

    public final Map<?, ?> toMap() {
        // Returns a new mutable map. The payload map is stored by reference, not copied, and is
        // omitted when null, matching toJsonString.
        Map resultMap = MapsKt.mutableMapOf(TuplesKt.to("ret", this.ret), TuplesKt.to("msg", this.msg));
        Map<String, Object> map = this.result;
        if (map != null) {
            resultMap.put("result", map);
        }
        return resultMap;
    }

    @Override
    public String toString() {
        return "GameResult(ret=" + this.ret + ", msg=" + this.msg + ", result=" + this.result + ')';
    }

    public static final class Companion {
        public Companion() {
        }

        public Companion(DefaultConstructorMarker marker) {
            this();
        }

        /**
         * Example: mask 2 turns any ret into create(msg, -1), while mask 0 keeps the given ret.
         */
        public static GameResult create$default(Companion companion, String msg, int ret, int mask, Object unused) {
            if ((mask & 2) != 0) {
                ret = -1;
            }
            return companion.create(msg, ret);
        }

        public static GameResult createResultDefault$default(Companion companion, Map map, int mask, Object unused) {
            if ((mask & 1) != 0) {
                map = null;
            }
            return companion.createResult(map);
        }

        public final GameResult create(String msg, int ret) {
            // Mask 4 makes the marker constructor ignore the passed map and set the payload to
            // null, so failures never have a result.
            return new GameResult(ret, msg, null, 4, null);
        }

        public final Map<?, ?> getDefaultMap() {
            return GameResult.getDefaultMap();
        }

        public final GameResult createResult(Map<String, Object> map) {
            return new GameResult(0, "", map);
        }
    }

    /**
     * Expects "ret" to be a Number and "msg" a String. A missing "result" key gives a null
     * payload, so a map from toMap rebuilds an equal GameResult.
     */
    public static GameResult fromMap(Map<String, Object> map) {
        return new GameResult(((Number) map.get("ret")).intValue(), (String) map.get("msg"), (Map<String, Object>) map.get("result"));
    }

    public static final Map getDefaultMap() {
        return DEFAULT_MAP;
    }

    public GameResult(int ret, String msg, Map map, int mask, DefaultConstructorMarker marker) {
        this(ret, msg, (mask & 4) != 0 ? null : map);
    }

    // Rethrows checked exceptions without declaring them.
    private static <T extends Throwable> RuntimeException sneakyThrow(Throwable thrown) throws T {
        throw (T) thrown;
    }
}
