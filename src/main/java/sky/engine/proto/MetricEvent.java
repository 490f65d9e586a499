package sky.engine.proto;

import com.google.protobuf.GeneratedMessageLite;
import com.google.protobuf.InvalidProtocolBufferException;
import com.google.protobuf.MessageLiteOrBuilder;

import com.google.protobuf.Any;

public final class MetricEvent extends GeneratedMessageLite<MetricEvent, MetricEvent.MetricEventBuilder> implements MessageLiteOrBuilder {

  public static MetricEventBuilder newBuilder() {
    return DEFAULT_INSTANCE.createBuilder();
  }
  public static MetricEvent parseFrom(
          byte[] data)
          throws InvalidProtocolBufferException {
    return parseFrom(DEFAULT_INSTANCE, data);
  }
  /**
   * Protobuf type {@code MetricEvent}
   */
  public static final class MetricEventBuilder
      extends Builder<MetricEvent, MetricEventBuilder>
      implements MessageLiteOrBuilder {
    public MetricEventBuilder() {
      super(DEFAULT_INSTANCE);
    }


    public MetricEventBuilder setContent(Any value) {
      copyOnWrite();
      instance.setContent(value);
      return this;
    }

    public MetricEventBuilder setTimestamp(long value) {
      copyOnWrite();
      instance.setTimestamp(value);
      return this;
    }

    /**
     * <code>string track_id = 1;</code>
     */
    public MetricEventBuilder setTrackId(
        String value) {
      copyOnWrite();
      instance.setTrackId(value);
      return this;
    }

    // @@protoc_insertion_point(builder_scope:MetricEvent)
  }

  @Override
  @SuppressWarnings({"unchecked", "fallthrough"})
  public final Object dynamicMethod(
      MethodToInvoke method,
      Object arg0, Object arg1) {
    switch (method) {
      case NEW_MUTABLE_INSTANCE: {
        return new MetricEvent();
      }
      case NEW_BUILDER: {
        return new MetricEvent.MetricEventBuilder();
      }
      case BUILD_MESSAGE_INFO: {
          Object[] objects = new Object[] {
            "trackId_",
            "content_",
            "timestamp_",
          };
          String info =
              "\u0000\u0003\u0000\u0000\u0001\u0003\u0003\u0000\u0000\u0000\u0001\u0208\u0002\t" +
              "\u0003\u0002";
          return newMessageInfo(DEFAULT_INSTANCE, info, objects);
      }
      case GET_DEFAULT_INSTANCE: {
        return DEFAULT_INSTANCE;
      }
      case GET_PARSER: {
        com.google.protobuf.Parser<MetricEvent> parser = PARSER;
        if (parser == null) {
          synchronized (MetricEvent.class) {
            parser = PARSER;
            if (parser == null) {
              parser =
                  new DefaultInstanceBasedParser<MetricEvent>(
                      DEFAULT_INSTANCE);
              PARSER = parser;
            }
          }
        }
        return parser;
      }
      case GET_MEMOIZED_IS_INITIALIZED: {
        return (byte) 1;
      }
      case SET_MEMOIZED_IS_INITIALIZED: {
        return null;
      }
    }
    throw new UnsupportedOperationException();
  }


  // @@protoc_insertion_point(class_scope:MetricEvent)
  private static final MetricEvent DEFAULT_INSTANCE;
  static {
    MetricEvent defaultInstance = new MetricEvent();
    // New instances are implicitly immutable so no need to make
    // immutable.
    DEFAULT_INSTANCE = defaultInstance;
    GeneratedMessageLite.registerDefaultInstance(
      MetricEvent.class, defaultInstance);
  }

  public static MetricEvent getDefaultInstance() {
    return DEFAULT_INSTANCE;
  }

  private static volatile com.google.protobuf.Parser<MetricEvent> PARSER;

  public static final int TRACK_ID_FIELD_NUMBER = 1;
  private String trackId_ = "";
  /**
   * <code>string track_id = 1;</code>
   * @param value The trackId to set.
   */
  public final void setTrackId(
      String value) {
    value.getClass();
    
    trackId_ = value;
  }


  public static final int CONTENT_FIELD_NUMBER = 2;
  private Any content_;

  public final void setContent(Any value) {
    value.getClass();
    content_ = value;
    
  }

  public static final int TIMESTAMP_FIELD_NUMBER = 3;
  private long timestamp_;

  public final void setTimestamp(long value) {
    
    timestamp_ = value;
  }

}
