package sky.engine.proto;

import com.google.protobuf.GeneratedMessageLite;
import com.google.protobuf.Internal;
import com.google.protobuf.MessageLiteOrBuilder;

/**
 * Protobuf type {@code MetricLogBatch}
 */
public final class MetricLogBatch extends GeneratedMessageLite<MetricLogBatch, MetricLogBatch.MetricLogBatchBuilder>
    implements MessageLiteOrBuilder {

  public static MetricLogBatchBuilder newBuilder() {
    return DEFAULT_INSTANCE.createBuilder();
  }

  /**
   * Protobuf type {@code MetricLogBatch}
   */
  public static final class MetricLogBatchBuilder
      extends Builder<MetricLogBatch, MetricLogBatchBuilder>
      implements MessageLiteOrBuilder {
    public MetricLogBatchBuilder() {
      super(DEFAULT_INSTANCE);
    }


    /**
     * <code>repeated .MetricEvent events = 1;</code>
     */
    public MetricLogBatchBuilder addEvents(MetricEvent value) {
      copyOnWrite();
      instance.appendEvent(value);
      return this;
    }

    /**
     * <code>.MetricsConstants super_property = 2;</code>
     */
    public MetricLogBatchBuilder setSuperProperty(MetricsConstants value) {
      copyOnWrite();
      instance.setSuperProperty(value);
      return this;
    }

    // @@protoc_insertion_point(builder_scope:MetricLogBatch)
  }


  @Override
  @SuppressWarnings({"unchecked", "fallthrough"})
  public final Object dynamicMethod(
      MethodToInvoke method,
      Object arg0, Object arg1) {
    switch (method) {
      case NEW_MUTABLE_INSTANCE: {
        return new MetricLogBatch();
      }
      case NEW_BUILDER: {
        return new MetricLogBatch.MetricLogBatchBuilder();
      }
      case BUILD_MESSAGE_INFO: {
          Object[] objects = new Object[] {
            "events_",
            MetricEvent.class,
            "superProperty_",
          };
          String info =
              "\u0000\u0002\u0000\u0000\u0001\u0002\u0002\u0000\u0001\u0000\u0001\u001b\u0002\t";
          return newMessageInfo(DEFAULT_INSTANCE, info, objects);
      }
      case GET_DEFAULT_INSTANCE: {
        return DEFAULT_INSTANCE;
      }
      case GET_PARSER: {
        com.google.protobuf.Parser<MetricLogBatch> parser = PARSER;
        if (parser == null) {
          synchronized (MetricLogBatch.class) {
            parser = PARSER;
            if (parser == null) {
              parser =
                  new DefaultInstanceBasedParser<MetricLogBatch>(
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


  // @@protoc_insertion_point(class_scope:MetricLogBatch)
  private static final MetricLogBatch DEFAULT_INSTANCE;
  static {
    MetricLogBatch defaultInstance = new MetricLogBatch();
    // New instances are implicitly immutable so no need to make
    // immutable.
    DEFAULT_INSTANCE = defaultInstance;
    GeneratedMessageLite.registerDefaultInstance(
      MetricLogBatch.class, defaultInstance);
  }

  public static MetricLogBatch getDefaultInstance() {
    return DEFAULT_INSTANCE;
  }

  private static volatile com.google.protobuf.Parser<MetricLogBatch> PARSER;

  public static final int EVENTS_FIELD_NUMBER = 1;
  private Internal.ProtobufList<MetricEvent> events_ = emptyProtobufList();
  /**
   * <code>repeated .MetricEvent events = 1;</code>
   */
  public final void ensureEventsMutable() {
    Internal.ProtobufList<MetricEvent> tmp = events_;
    if (!tmp.isModifiable()) {
      events_ =
          GeneratedMessageLite.mutableCopy(tmp);
    }
  }
  public final void appendEvent(
      MetricEvent value) {
    value.getClass();
    ensureEventsMutable();
    events_.add(value);
  }
  public static final int SUPER_PROPERTY_FIELD_NUMBER = 2;
  private MetricsConstants superProperty_;
  /**
   * <code>.MetricsConstants super_property = 2;</code>
   */
  public final void setSuperProperty(MetricsConstants value) {
    value.getClass();
    superProperty_ = value;
    
  }
}
