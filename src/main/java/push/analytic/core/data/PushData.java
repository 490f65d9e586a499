/*
 * Immutable push-message record that travels through WorkManager. toInputData flattens it into a
 * Data object and Companion.fromInputData rebuilds it, with the content map carried as JSON text
 * and the four status ints stored under separate keys. Equality, hashing and toString cover all
 * five fields.
 */
package push.analytic.core.data;

import androidx.work.Data;

import com.google.gson.Gson;

import java.lang.reflect.Type;
import java.util.Map;

import kotlin.Pair;
import kotlin.TuplesKt;
import kotlin.jvm.internal.DefaultConstructorMarker;
import kotlin.jvm.internal.Intrinsics;

public final class PushData {
    public final Map<String, Object> contentMap;
    public final int msgFrom;
    public final int msgType;
    public final int lifeStatus;
    public final int foregroundStatus;
    public static final PushData.Companion Companion = new PushData.Companion((DefaultConstructorMarker)null);

    public final Map<String, Object> getContentMap() {
        return this.contentMap;
    }

    public final int getMsgFrom() {
        return this.msgFrom;
    }

    public final int getLifeStatus() {
        return this.lifeStatus;
    }

    public final int getForegroundStatus() {
        return this.foregroundStatus;
    }

    /**
     * Gson turns contentMap into a JSON string under "notification", because Data holds only
     * primitives, strings and their arrays; each int goes under its own key.
     */
    public final Data toInputData() {
        Gson gson = new Gson();
        Type type = (new NotificationMapTypeToken()).getType();
        Data.Builder dataBuilder = new Data.Builder();
        Pair[] pairs = new Pair[]{TuplesKt.to("notification", gson.toJson(this.contentMap, type)), TuplesKt.to("msg_from", this.msgFrom), TuplesKt.to("msg_type", this.msgType), TuplesKt.to("foreground", this.foregroundStatus), TuplesKt.to("life_status", this.lifeStatus)};
        int count = pairs.length;

        for(int index = 0; index < count; ++index) {
            Pair entry = pairs[index];
            dataBuilder.put((String)entry.getFirst(), entry.getSecond());
        }

        Data build = dataBuilder.build();
        Intrinsics.checkNotNullExpressionValue(build, "dataBuilder.build()");
        return build;
    }

    @Override
    public int hashCode() {
        // Standard 31-multiplier combination of the same five fields that equals compares, so
        // equal records hash alike.
        return (((contentMap.hashCode() * 31 + Integer.hashCode(msgFrom)) * 31 + Integer.hashCode(msgType)) * 31 + Integer.hashCode(lifeStatus)) * 31 + Integer.hashCode(foregroundStatus);
    }

    @Override
    public boolean equals(Object other) {
        if (this == other) {
            return true;
        } else if (!(other instanceof PushData)) {
            return false;
        } else {
            PushData that = (PushData)other;
            if (!Intrinsics.areEqual(this.contentMap, that.contentMap)) {
                return false;
            } else if (this.msgFrom != that.msgFrom) {
                return false;
            } else if (this.msgType != that.msgType) {
                return false;
            } else if (this.lifeStatus != that.lifeStatus) {
                return false;
            } else {
                return this.foregroundStatus == that.foregroundStatus;
            }
        }
    }

    @Override
    public String toString() {
        return "PushData(contentMap=" + this.contentMap + ", msgFrom=" + this.msgFrom + ", msgType=" + this.msgType + ", lifeStatus=" + this.lifeStatus + ", foregroundStatus=" + this.foregroundStatus + ")";
    }

    /**
     * The map is checked for null and stored by reference without a copy, so changes made through
     * the caller's map show through this record.
     */
    public PushData(Map<String, ? extends Object> contentMap, int msgFrom, int msgType, int lifeStatus, int foregroundStatus) {
        Intrinsics.checkNotNullParameter(contentMap, "contentMap");
        this.contentMap = (Map<String, Object>) contentMap;
        this.msgFrom = msgFrom;
        this.msgType = msgType;
        this.lifeStatus = lifeStatus;
        this.foregroundStatus = foregroundStatus;
    }

    public static final class Companion {
        /**
         * Returns null when the "notification" key is absent. Missing int keys fall back to 1 for
         * msg_from, msg_type and life_status, and to 0 for foreground. Gson parses numbers in an
         * Object-valued map as Double, so a round trip turns {"id":5} into a map whose id is 5.0,
         * and a rebuilt record may not equal the one that was sent.
         */
        public final PushData fromInputData(Data inputData) {
            Intrinsics.checkNotNullParameter(inputData, "inputData");
            Gson gson = new Gson();
            Type type = (new PushMapTypeToken()).getType();
            String contentString = inputData.getString("notification");
            if (contentString == null) {
                return null;
            } else {
                Map msg = (Map)gson.fromJson(contentString, type);
                int msgFrom = inputData.getInt("msg_from", 1);
                int msgType = inputData.getInt("msg_type", 1);
                int foreground = inputData.getInt("foreground", 0);
                int lifeTime = inputData.getInt("life_status", 1);
                Intrinsics.checkNotNullExpressionValue(msg, "msg");
                // Argument order differs from the key order: lifeTime goes before foreground,
                // matching the constructor's lifeStatus, foregroundStatus order.
                return new PushData(msg, msgFrom, msgType, lifeTime, foreground);
            }
        }

        public Companion() {
        }

        public Companion(DefaultConstructorMarker marker) {
            this();
        }
    }
}
