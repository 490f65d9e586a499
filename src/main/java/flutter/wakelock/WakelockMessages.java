/*
 * Carries the two wakelock calls between Flutter and the platform side over BasicMessageChannels.
 * ToggleMessage and EnabledMessage convert to and from maps keyed "enable" and "enabled".
 * WakelockCodec tags each class with its own type byte and then writes its map, so both sides can
 * rebuild typed objects. setUp registers one handler per call that unpacks the arguments, calls
 * the WakelockApi implementation and replies with a map holding either "result" or "error".
 */
package flutter.wakelock;

import java.io.ByteArrayOutputStream;
import java.nio.ByteBuffer;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

import io.flutter.plugin.common.BasicMessageChannel;
import io.flutter.plugin.common.BinaryMessenger;
import io.flutter.plugin.common.MessageCodec;
import io.flutter.plugin.common.StandardMessageCodec;

public class WakelockMessages {
    /** Data sent in toggle messages. */
    public static class ToggleMessage {
        public Boolean enable;

        public Boolean getEnable() {
            return enable;
        }

        public Map<String, Object> toMap() {
            Map<String, Object> toMapResult = new HashMap<>();
            toMapResult.put("enable", enable);
            return toMapResult;
        }
        public static ToggleMessage fromMap(Map<String, Object> map) {
            ToggleMessage pigeonResult = new ToggleMessage();
            Object enable = map.get("enable");
            // A missing key gives null here, and a value of another type throws
            // ClassCastException.
            pigeonResult.enable = (Boolean)enable;
            return pigeonResult;
        }
    }
    /** Data sent in isEnabled replies. */
    public static class EnabledMessage {
        public Boolean enabled;

        public void setEnabled(Boolean setterArg) { this.enabled = setterArg; }

        public Map<String, Object> toMap() {
            Map<String, Object> toMapResult = new HashMap<>();
            toMapResult.put("enabled", enabled);
            return toMapResult;
        }
        public static EnabledMessage fromMap(Map<String, Object> map) {
            EnabledMessage pigeonResult = new EnabledMessage();
            Object enabled = map.get("enabled");
            pigeonResult.setEnabled((Boolean)enabled);
            return pigeonResult;
        }
    }
    public static Map<String, Object> wrapError(Throwable exception) {
        Map<String, Object> errorMap = new HashMap<>();
        // For a NullPointerException the code is "NullPointerException", and the message is its
        // toString, which holds the class name plus detail text; details is always null.
        errorMap.put("message", exception.toString());
        errorMap.put("code", exception.getClass().getSimpleName());
        errorMap.put("details", null);
        return errorMap;
    }
    /**
     * The codec used by WakelockApi.
     */
    public static class WakelockCodec extends StandardMessageCodec {
        /**
         * One shared instance serves both channels and is what getCodec returns.
         */
        public static final WakelockCodec INSTANCE = new WakelockCodec();
        @Override
        public Object readValueOfType(byte type, ByteBuffer buffer) {
            // Type bytes 128 and 129 must match those written in writeValue; any other byte is
            // decoded by the standard codec.
            switch (type) {
                case (byte)128:
                    return EnabledMessage.fromMap((Map<String, Object>) readValue(buffer));
                case (byte)129:
                    return ToggleMessage.fromMap((Map<String, Object>) readValue(buffer));
                default:
                    return super.readValueOfType(type, buffer);

            }
        }
        @Override
        public void writeValue(ByteArrayOutputStream stream, Object value) {
            if (value instanceof EnabledMessage) {
                // The tag byte comes first, followed by the map in standard encoding, which
                // readValueOfType reads back through readValue.
                stream.write(128);
                // The map is not a message class, so this recursive call falls through to super.writeValue.
                writeValue(stream, ((EnabledMessage) value).toMap());
            } else
            if (value instanceof ToggleMessage) {
                stream.write(129);
                writeValue(stream, ((ToggleMessage) value).toMap());
            } else
            {
                super.writeValue(stream, value);
            }

        }

    }
    /** Handler of wakelock messages from Flutter. */
    public interface WakelockApi {
        void toggle(ToggleMessage msg);
        EnabledMessage isEnabled();
        /** The codec used by WakelockApi. */
        static MessageCodec<Object> getCodec() {
            return WakelockCodec.INSTANCE;
        }
        /**Sets up an instance of `WakelockApi` to handle messages through the `binaryMessenger`. */
        static void setUp(BinaryMessenger binaryMessenger, WakelockApi api) {
            {
                BasicMessageChannel<Object> channel =
                        new BasicMessageChannel<>(
                                binaryMessenger, "dev.flutter.pigeon.WakelockApi.toggle", getCodec());
                // A null api clears the handler, so calling setUp with null detaches both
                // channels.
                if (api != null) {
                    channel.setMessageHandler(
                            (message, reply) -> {
                                Map<String, Object> wrapped = new HashMap<>();
                                try {
                                    // Arguments arrive as a list, and the toggle call expects its
                                    // ToggleMessage at index 0, already decoded by the codec.
                                    ArrayList<Object> args = (ArrayList<Object>) message;
                                    ToggleMessage msgArg = (ToggleMessage) args.get(0);
                                    if (msgArg == null) {
                                        throw new NullPointerException("msgArg unexpectedly null.");
                                    }
                                    api.toggle(msgArg);
                                    // A successful toggle replies with a null result, so success
                                    // shows as the absence of an "error" entry.
                                    wrapped.put("result", null);
                                } catch (Error | RuntimeException exception) {
                                    wrapped.put("error", wrapError(exception));
                                }
                                reply.reply(wrapped);
                            });
                } else {
                    channel.setMessageHandler(null);
                }
            }
            {
                BasicMessageChannel<Object> channel =
                        new BasicMessageChannel<>(
                                binaryMessenger, "dev.flutter.pigeon.WakelockApi.isEnabled", getCodec());
                if (api != null) {
                    channel.setMessageHandler(
                            (message, reply) -> {
                                Map<String, Object> wrapped = new HashMap<>();
                                try {
                                    // The EnabledMessage result is written by WakelockCodec with
                                    // tag 128 inside the reply map.
                                    EnabledMessage output = api.isEnabled();
                                    wrapped.put("result", output);
                                } catch (Error | RuntimeException exception) {
                                    wrapped.put("error", wrapError(exception));
                                }
                                reply.reply(wrapped);
                            });
                } else {
                    channel.setMessageHandler(null);
                }
            }
        }
    }
}
