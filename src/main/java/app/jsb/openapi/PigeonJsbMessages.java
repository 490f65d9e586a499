/*
 * Defines the message types, codecs and channels that link Dart and Java for the JSB bridge. Dart
 * calls into Java through four host channels registered by ModuleHostApi.setUp. Each channel
 * unpacks a positional argument list, calls the ModuleHostApi implementation, and replies with a
 * map holding either "result" or "error". Java calls Dart through ModuleFlutterApi.invokeMethod,
 * whose reply decodes as a CallResult. Each direction has its own codec that tags its custom type
 * with byte 128 followed by the type's field map.
 */
package app.jsb.openapi;

import android.util.Log;

import io.flutter.plugin.common.BasicMessageChannel;
import io.flutter.plugin.common.BinaryMessenger;
import io.flutter.plugin.common.MessageCodec;
import io.flutter.plugin.common.StandardMessageCodec;

import java.io.ByteArrayOutputStream;
import java.nio.ByteBuffer;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONException;

public class PigeonJsbMessages {
  /** Generated class from Pigeon that represents data sent in messages. */
  public static class CallResult {
    /**
     * Result code from the Dart side; fromMap widens values that arrive as Integer to Long.
     */
    public Long code;

    public Long getCode() {
      return code;
    }

    /**
     * The setters reject null, so a CallResult filled through them never holds a null field;
     * direct writes to the public fields bypass this check.
     */
    public void setCode(Long setterArg) {
      if (setterArg == null) {
        throw new IllegalStateException("Nonnull field \"code\" is null.");
      }
      this.code = setterArg;
    }

    public String errMsg;

    public String getErrMsg() {
      return errMsg;
    }

    public void setErrMsg(String setterArg) {
      if (setterArg == null) {
        throw new IllegalStateException("Nonnull field \"errMsg\" is null.");
      }
      this.errMsg = setterArg;
    }

    public String result;

    public String getResult() {
      return result;
    }

    public void setResult(String setterArg) {
      if (setterArg == null) {
        throw new IllegalStateException("Nonnull field \"result\" is null.");
      }
      this.result = setterArg;
    }

    /**
     * These keys must match the ones fromMap reads and the ones the Dart side of the channel uses.
     */
    public Map<String, Object> toMap() {
      Map<String, Object> toMapResult = new HashMap<>();
      toMapResult.put("code", code);
      toMapResult.put("errMsg", errMsg);
      toMapResult.put("result", result);
      return toMapResult;
    }

    /**
     * A missing or null key makes the matching setter throw IllegalStateException, so a partial
     * map fails to decode. A code decoded as Integer 7 becomes 7L, and a Long passes through
     * unchanged.
     */
    public static CallResult fromMap(Map<String, Object> map) {
      CallResult fromMapResult = new CallResult();
      Object code = map.get("code");
      fromMapResult.setCode(
          (code == null)
              ? null
              : code instanceof Integer ? Long.valueOf((Integer) code) : (Long) code);
      Object errMsg = map.get("errMsg");
      fromMapResult.setErrMsg((String) errMsg);
      Object result = map.get("result");
      fromMapResult.setResult((String) result);
      return fromMapResult;
    }
  }

  public interface ModuleHostApi {
    /**
     * Host channels use InvokeResultCodec, which knows only InvokeResult as a custom type.
     */
    static MessageCodec<Object> getCodec() {
      return InvokeResultCodec.INSTANCE;
    }

    /**
     * Sets up an instance of `ModuleHostApi` to handle messages through the `binaryMessenger`.
     */
    static void setUp(BinaryMessenger binaryMessenger, ModuleHostApi api) {
      {
        // Each of the four blocks binds one channel name, which must match the Dart side exactly.
        // Calling setUp again replaces the handlers on all four, and a null api removes them.
        BasicMessageChannel<Object> channel =
            new BasicMessageChannel<>(
                binaryMessenger, "dev.flutter.pigeon.TGameJsbModuleHostApi.create", getCodec());
        if (api != null) {
          channel.setMessageHandler(
              (message, reply) -> {
                Map<String, Object> wrapped = new HashMap<>();
                try {
                  // Arguments are positional: index 0 is the module name, 1 the second module
                  // name, 2 the method list. A short list or a wrong type throws a runtime
                  // exception, which is caught below and returned as an error map.
                  ArrayList<Object> args = (ArrayList<Object>) message;
                  String moduleNameArg = (String) args.get(0);
                  // A null argument is turned into a NullPointerException, so it reaches Dart as
                  // an error reply instead of being passed on.
                  if (moduleNameArg == null) {
                    throw new NullPointerException("moduleNameArg unexpectedly null.");
                  }
                  String scondModuleNameArg = (String) args.get(1);
                  if (scondModuleNameArg == null) {
                    throw new NullPointerException("scondModuleNameArg unexpectedly null.");
                  }
                  List<String> methodsArg = (List<String>) args.get(2);
                  if (methodsArg == null) {
                    throw new NullPointerException("methodsArg unexpectedly null.");
                  }
                  api.create(moduleNameArg, scondModuleNameArg, methodsArg);
                  // create returns nothing, so success is reported as a "result" entry with a null
                  // value.
                  wrapped.put("result", null);
                } catch (Error | RuntimeException exception) {
                  wrapped.put("error", toErrorMap(exception));
                }
                // One reply is sent per message, on both the success path and the error path.
                reply.reply(wrapped);
              });
        } else {
          channel.setMessageHandler(null);
        }
      }
      {
        BasicMessageChannel<Object> channel =
            new BasicMessageChannel<>(
                binaryMessenger, "dev.flutter.pigeon.TGameJsbModuleHostApi.invokeMethod", getCodec());
        if (api != null) {
          channel.setMessageHandler(
              (message, reply) -> {
                Map<String, Object> wrapped = new HashMap<>();
                try {
                  // Positions are 0 module name, 1 second module name, 2 method and 3 param; all
                  // four must be non-null strings.
                  ArrayList<Object> args = (ArrayList<Object>) message;
                  String moduleNameArg = (String) args.get(0);
                  if (moduleNameArg == null) {
                    throw new NullPointerException("moduleNameArg unexpectedly null.");
                  }
                  String secondModuleNameArg = (String) args.get(1);
                  if (secondModuleNameArg == null) {
                    throw new NullPointerException("secondModuleNameArg unexpectedly null.");
                  }
                  String methodArg = (String) args.get(2);
                  if (methodArg == null) {
                    throw new NullPointerException("methodArg unexpectedly null.");
                  }
                  String paramArg = (String) args.get(3);
                  if (paramArg == null) {
                    throw new NullPointerException("paramArg unexpectedly null.");
                  }
                  InvokeResult output = api.invokeMethod(moduleNameArg, secondModuleNameArg, methodArg, paramArg);
                  // The InvokeResult is stored in the map as is; InvokeResultCodec encodes it with
                  // its 128 tag when the reply is written.
                  wrapped.put("result", output);
                } catch (Error | RuntimeException exception) {
                  wrapped.put("error", toErrorMap(exception));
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
                binaryMessenger, "dev.flutter.pigeon.TGameJsbModuleHostApi.invokeCallback", getCodec());
        if (api != null) {
          channel.setMessageHandler(
              (message, reply) -> {
                Map<String, Object> wrapped = new HashMap<>();
                try {
                  ArrayList<Object> args = (ArrayList<Object>) message;
                  // The id is read as a Number because the codec can deliver it as Integer or
                  // Long. longValue covers both cases, so Integer 42 becomes 42L.
                  Number callbackIdArg = (Number) args.get(0);
                  if (callbackIdArg == null) {
                    throw new NullPointerException("callbackIdArg unexpectedly null.");
                  }
                  String paramArg = (String) args.get(1);
                  if (paramArg == null) {
                    throw new NullPointerException("paramArg unexpectedly null.");
                  }
                  InvokeResult output = api.invokeCallback(callbackIdArg.longValue(), paramArg);
                  wrapped.put("result", output);
                } catch (Error | RuntimeException | JSONException exception) {
                  wrapped.put("error", toErrorMap(exception));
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
                binaryMessenger, "dev.flutter.pigeon.TGameJsbModuleHostApi.dispose", getCodec());
        if (api != null) {
          channel.setMessageHandler(
              (message, reply) -> {
                // The dispose message carries no arguments, so the payload is never read.
                Map<String, Object> wrapped = new HashMap<>();
                try {
                  api.dispose();
                  wrapped.put("result", null);
                } catch (Error | RuntimeException exception) {
                  wrapped.put("error", toErrorMap(exception));
                }
                reply.reply(wrapped);
              });
        } else {
          channel.setMessageHandler(null);
        }
      }
    }

    void create(
        String moduleName, String scondModuleName, List<String> methods);

    /**
     * Declared with a boxed id; the handler's long argument autoboxes into it. A JSONException
     * thrown here is reported to Dart as an error map.
     */
    InvokeResult invokeCallback(
        Long callbackId, String param) throws JSONException;

    InvokeResult invokeMethod(String moduleName, String secondModuleName, String method, String param);

    void dispose();
  }

  public static class CallResultCodec extends StandardMessageCodec {
    public static final CallResultCodec INSTANCE = new CallResultCodec();

    @Override
    public Object readValueOfType(byte type, ByteBuffer buffer) {
      switch (type) {
        // Tag 128 lies above the tags StandardMessageCodec uses for its built-in types. It marks a
        // CallResult whose fields follow as an encoded map.
        case (byte) 128:
          return CallResult.fromMap((Map<String, Object>) readValue(buffer));

        default:
          return super.readValueOfType(type, buffer);
      }
    }

    @Override
    public void writeValue(ByteArrayOutputStream stream, Object value) {
      if (value instanceof CallResult) {
        stream.write(128);
        // The map goes through the normal codec path, so its keys and values use the standard
        // encodings after the tag byte.
        writeValue(stream, ((CallResult) value).toMap());
      } else {

        super.writeValue(stream, value);
      }
    }
  }

  /** Generated class from Pigeon that represents data sent in messages. */
  public static class InvokeResult {
    /**
     * Boxed so that an unset value stays detectable; the setter below rejects null.
     */
    public Boolean isSuccess;

    public void setIsSuccess(Boolean setterArg) {
      if (setterArg == null) {
        throw new IllegalStateException("Nonnull field \"isSuccess\" is null.");
      }
      this.isSuccess = setterArg;
    }

    public String result;

    public void setResult(String setterArg) {
      if (setterArg == null) {
        throw new IllegalStateException("Nonnull field \"result\" is null.");
      }
      this.result = setterArg;
    }

    public InvokeResult() {
    }

    /**
     * The builder itself accepts nulls. The check happens in build, which throws
     * IllegalStateException if either field was left unset.
     */
    public static class Builder {

      public Boolean isSuccess;

      public Builder setIsSuccess(Boolean setterArg) {
        this.isSuccess = setterArg;
        return this;
      }

      public String result;

      public Builder setResult(String setterArg) {
        this.result = setterArg;
        return this;
      }

      public InvokeResult build() {
        InvokeResult pigeonReturn = new InvokeResult();
        pigeonReturn.setIsSuccess(isSuccess);
        pigeonReturn.setResult(result);
        return pigeonReturn;
      }
    }

    public Map<String, Object> toMap() {
      Map<String, Object> toMapResult = new HashMap<>();
      toMapResult.put("isSuccess", isSuccess);
      toMapResult.put("result", result);
      return toMapResult;
    }

    /**
     * As with CallResult.fromMap, a missing isSuccess or result key makes decoding throw.
     */
    public static InvokeResult fromMap(Map<String, Object> map) {
      InvokeResult fromMapResult = new InvokeResult();
      Object isSuccess = map.get("isSuccess");
      fromMapResult.setIsSuccess((Boolean) isSuccess);
      Object result = map.get("result");
      fromMapResult.setResult((String) result);
      return fromMapResult;
    }
  }

  public static class InvokeResultCodec extends StandardMessageCodec {
    public static final InvokeResultCodec INSTANCE = new InvokeResultCodec();

    @Override
    public Object readValueOfType(byte type, ByteBuffer buffer) {
      switch (type) {
        // Reuses tag 128, so the type a 128-tagged value decodes to depends on which codec the
        // channel was built with.
        case (byte) 128:
          return InvokeResult.fromMap((Map<String, Object>) readValue(buffer));

        default:
          return super.readValueOfType(type, buffer);
      }
    }

    @Override
    public void writeValue(ByteArrayOutputStream stream, Object value) {
      // Any other value falls through to the standard encoding.
      if (value instanceof InvokeResult) {
        stream.write(128);
        writeValue(stream, ((InvokeResult) value).toMap());
      } else {

        super.writeValue(stream, value);
      }
    }
  }

  /** Generated class from Pigeon that represents Flutter messages that can be called from Java. */
  public static class ModuleFlutterApi {
    /**
     * Shared by every call; a channel is created from it on each send.
     */
    public final BinaryMessenger binaryMessenger;

    public ModuleFlutterApi(BinaryMessenger argBinaryMessenger) {
      this.binaryMessenger = argBinaryMessenger;
    }

    public interface Reply<T> {
      void reply(T reply);
    }

    public static MessageCodec<Object> getCodec() {
      // Outgoing calls use CallResultCodec so that the Dart reply can decode as a CallResult.
      return CallResultCodec.INSTANCE;
    }

    public void invokeMethod(
        String moduleNameArg,
        String secondModuleNameArg,
        String methodArg,
        Long callIdArg,
        String paramArg,
        String callbackNameArg,
        Reply<CallResult> callback) {
      final String channelName = "dev.flutter.pigeon.TGameJsbModuleFlutterApi.invokeMethod";
      // A new channel object is built on every call. Channels are identified by name, so every
      // call still sends on the same named channel.
      BasicMessageChannel<Object> channel =
          new BasicMessageChannel<>(binaryMessenger, channelName, getCodec());
      // The argument order must match the Dart handler: module name, second module name, method,
      // call id, param, callback name.
      ArrayList<Object> channelArgs = new ArrayList<>(Arrays.asList(moduleNameArg, secondModuleNameArg, methodArg, callIdArg, paramArg, callbackNameArg));
      // send returns at once; the reply arrives later and is cast to CallResult before being
      // handed to the callback.
      channel.send(
          channelArgs,
          channelReply -> callback.reply((CallResult) channelReply));
    }
  }

  /**
   * Builds the error payload. message is the throwable's toString, code is its simple class name
   * (for example "NullPointerException"), and details holds the cause plus the full stack trace.
   */
  public static Map<String, Object> buildErrorMap(Throwable error) {
    Map<String, Object> errorMap = new HashMap<>();
    errorMap.put("message", error.toString());
    errorMap.put("code", error.getClass().getSimpleName());
    errorMap.put("details", "Cause: " + error.getCause() + ", Stacktrace: " + Log.getStackTraceString(error));
    return errorMap;
  }

  /**
   * Every host handler calls this; it only delegates to buildErrorMap.
   */
  public static Map<String, Object> toErrorMap(Throwable error) {
    return buildErrorMap(error);
  }
}
