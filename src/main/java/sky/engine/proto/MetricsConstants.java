package sky.engine.proto;

import com.google.protobuf.GeneratedMessageLite;
import com.google.protobuf.Internal;
import com.google.protobuf.MessageLiteOrBuilder;

/**
 * Protobuf type {@code MetricsConstants} (src/main/proto/sky_engine.proto): the device and app
 * facts sent once per MetricLogBatch.
 */
public final class MetricsConstants extends GeneratedMessageLite<MetricsConstants, MetricsConstants.MetricsConstantsBuilder>
    implements MessageLiteOrBuilder {

  public static MetricsConstantsBuilder newBuilder() {
    return DEFAULT_INSTANCE.createBuilder();
  }

  public enum Platform implements Internal.EnumLite {
    PLATFORM_UNKNOWN(0),
    ANDROID(1),
    UNRECOGNIZED(-1),
    ;

    private final int value;

    Platform(int value) {
      this.value = value;
    }

    @Override
    public final int getNumber() {
      if (this == UNRECOGNIZED) {
        throw new IllegalArgumentException("Can't get the number of an unknown enum value.");
      }
      return value;
    }

    public static Platform forNumber(int value) {
      switch (value) {
        case 0: return PLATFORM_UNKNOWN;
        case 1: return ANDROID;
        default: return null;
      }
    }
  }

  public enum NetworkType implements Internal.EnumLite {
    NETWORK_TYPE_UNKNOWN(0),
    NETWORK_TYPE_WIFI(1),
    NETWORK_TYPE_2G(2),
    NETWORK_TYPE_3G(3),
    NETWORK_TYPE_4G(4),
    NETWORK_TYPE_5G(5),
    UNRECOGNIZED(-1),
    ;

    private final int value;

    NetworkType(int value) {
      this.value = value;
    }

    @Override
    public final int getNumber() {
      if (this == UNRECOGNIZED) {
        throw new IllegalArgumentException("Can't get the number of an unknown enum value.");
      }
      return value;
    }

    public static NetworkType forNumber(int value) {
      switch (value) {
        case 0: return NETWORK_TYPE_UNKNOWN;
        case 1: return NETWORK_TYPE_WIFI;
        case 2: return NETWORK_TYPE_2G;
        case 3: return NETWORK_TYPE_3G;
        case 4: return NETWORK_TYPE_4G;
        case 5: return NETWORK_TYPE_5G;
        default: return null;
      }
    }
  }

  public static final class MetricsConstantsBuilder
      extends Builder<MetricsConstants, MetricsConstantsBuilder>
      implements MessageLiteOrBuilder {
    public MetricsConstantsBuilder() {
      super(DEFAULT_INSTANCE);
    }

    public NetworkType getNetworkType() {
      NetworkType result = NetworkType.forNumber(instance.networkType_);
      return result == null ? NetworkType.UNRECOGNIZED : result;
    }

    public boolean getIsWifi() {
      return instance.isWifi_;
    }

    public MetricsConstantsBuilder setAppKey(String value) {
      copyOnWrite();
      instance.setAppKey(value);
      return this;
    }

    public MetricsConstantsBuilder setAdvertisingId(String value) {
      copyOnWrite();
      instance.setAdvertisingId(value);
      return this;
    }

    public MetricsConstantsBuilder setHashedIdentity(String value) {
      copyOnWrite();
      instance.setHashedIdentity(value);
      return this;
    }

    public MetricsConstantsBuilder setAppVersion(String value) {
      copyOnWrite();
      instance.setAppVersion(value);
      return this;
    }

    public MetricsConstantsBuilder setNetworkOperator(String value) {
      copyOnWrite();
      instance.setNetworkOperator(value);
      return this;
    }

    public MetricsConstantsBuilder setPlatform(Platform value) {
      copyOnWrite();
      instance.setPlatform(value);
      return this;
    }

    public MetricsConstantsBuilder setDeviceId(String value) {
      copyOnWrite();
      instance.setDeviceId(value);
      return this;
    }

    public MetricsConstantsBuilder setSdkVersion(String value) {
      copyOnWrite();
      instance.setSdkVersion(value);
      return this;
    }

    public MetricsConstantsBuilder setLibVersion(String value) {
      copyOnWrite();
      instance.setLibVersion(value);
      return this;
    }

    public MetricsConstantsBuilder setOsVersion(String value) {
      copyOnWrite();
      instance.setOsVersion(value);
      return this;
    }

    public MetricsConstantsBuilder setDeviceBrand(String value) {
      copyOnWrite();
      instance.setDeviceBrand(value);
      return this;
    }

    public MetricsConstantsBuilder setDeviceModel(String value) {
      copyOnWrite();
      instance.setDeviceModel(value);
      return this;
    }

    public MetricsConstantsBuilder setScreenHeight(int value) {
      copyOnWrite();
      instance.setScreenHeight(value);
      return this;
    }

    public MetricsConstantsBuilder setScreenWidth(int value) {
      copyOnWrite();
      instance.setScreenWidth(value);
      return this;
    }

    public MetricsConstantsBuilder setNetworkType(NetworkType value) {
      copyOnWrite();
      instance.setNetworkType(value);
      return this;
    }

    public MetricsConstantsBuilder setIsWifi(boolean value) {
      copyOnWrite();
      instance.setIsWifi(value);
      return this;
    }

    public MetricsConstantsBuilder setTimezoneOffset(int value) {
      copyOnWrite();
      instance.setTimezoneOffset(value);
      return this;
    }

    public MetricsConstantsBuilder setSimCountry(String value) {
      copyOnWrite();
      instance.setSimCountry(value);
      return this;
    }

    public MetricsConstantsBuilder setUniqueId(String value) {
      copyOnWrite();
      instance.setUniqueId(value);
      return this;
    }
  }

  @Override
  @SuppressWarnings({"unchecked", "fallthrough"})
  public final Object dynamicMethod(
      MethodToInvoke method,
      Object arg0, Object arg1) {
    switch (method) {
      case NEW_MUTABLE_INSTANCE: {
        return new MetricsConstants();
      }
      case NEW_BUILDER: {
        return new MetricsConstantsBuilder();
      }
      case BUILD_MESSAGE_INFO: {
          Object[] objects = new Object[] {
            "appKey_",
            "advertisingId_",
            "hashedIdentity_",
            "appVersion_",
            "networkOperator_",
            "platform_",
            "deviceId_",
            "sdkVersion_",
            "libVersion_",
            "osVersion_",
            "deviceBrand_",
            "deviceModel_",
            "screenHeight_",
            "screenWidth_",
            "networkType_",
            "isWifi_",
            "timezoneOffset_",
            "simCountry_",
            "uniqueId_",
          };
          String info =
              "\u0000\u0013\u0000\u0000\u0001\u0013\u0013\u0000\u0000\u0000\u0001\u0208\u0002\u0208" +
              "\u0003\u0208\u0004\u0208\u0005\u0208\u0006\f\u0007\u0208\b\u0208\t\u0208\n\u0208" +
              "\u000b\u0208\f\u0208\r\u0004\u000e\u0004\u000f\f\u0010\u0007\u0011\u0004\u0012\u0208" +
              "\u0013\u0208";
          return newMessageInfo(DEFAULT_INSTANCE, info, objects);
      }
      case GET_DEFAULT_INSTANCE: {
        return DEFAULT_INSTANCE;
      }
      case GET_PARSER: {
        com.google.protobuf.Parser<MetricsConstants> parser = PARSER;
        if (parser == null) {
          synchronized (MetricsConstants.class) {
            parser = PARSER;
            if (parser == null) {
              parser = new DefaultInstanceBasedParser<MetricsConstants>(DEFAULT_INSTANCE);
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

  private static final MetricsConstants DEFAULT_INSTANCE;
  static {
    MetricsConstants defaultInstance = new MetricsConstants();
    DEFAULT_INSTANCE = defaultInstance;
    GeneratedMessageLite.registerDefaultInstance(MetricsConstants.class, defaultInstance);
  }

  private static volatile com.google.protobuf.Parser<MetricsConstants> PARSER;

  private String appKey_ = "";
  public final void setAppKey(String value) {
    value.getClass();
    appKey_ = value;
  }

  private String advertisingId_ = "";
  public final void setAdvertisingId(String value) {
    value.getClass();
    advertisingId_ = value;
  }

  private String hashedIdentity_ = "";
  public final void setHashedIdentity(String value) {
    value.getClass();
    hashedIdentity_ = value;
  }

  private String appVersion_ = "";
  public final void setAppVersion(String value) {
    value.getClass();
    appVersion_ = value;
  }

  private String networkOperator_ = "";
  public final void setNetworkOperator(String value) {
    value.getClass();
    networkOperator_ = value;
  }

  private int platform_;
  public final void setPlatform(Platform value) {
    platform_ = value.getNumber();
  }

  private String deviceId_ = "";
  public final void setDeviceId(String value) {
    value.getClass();
    deviceId_ = value;
  }

  private String sdkVersion_ = "";
  public final void setSdkVersion(String value) {
    value.getClass();
    sdkVersion_ = value;
  }

  private String libVersion_ = "";
  public final void setLibVersion(String value) {
    value.getClass();
    libVersion_ = value;
  }

  private String osVersion_ = "";
  public final void setOsVersion(String value) {
    value.getClass();
    osVersion_ = value;
  }

  private String deviceBrand_ = "";
  public final void setDeviceBrand(String value) {
    value.getClass();
    deviceBrand_ = value;
  }

  private String deviceModel_ = "";
  public final void setDeviceModel(String value) {
    value.getClass();
    deviceModel_ = value;
  }

  private int screenHeight_;
  public final void setScreenHeight(int value) {
    screenHeight_ = value;
  }

  private int screenWidth_;
  public final void setScreenWidth(int value) {
    screenWidth_ = value;
  }

  private int networkType_;
  public final void setNetworkType(NetworkType value) {
    networkType_ = value.getNumber();
  }

  private boolean isWifi_;
  public final void setIsWifi(boolean value) {
    isWifi_ = value;
  }

  private int timezoneOffset_;
  public final void setTimezoneOffset(int value) {
    timezoneOffset_ = value;
  }

  private String simCountry_ = "";
  public final void setSimCountry(String value) {
    value.getClass();
    simCountry_ = value;
  }

  private String uniqueId_ = "";
  public final void setUniqueId(String value) {
    value.getClass();
    uniqueId_ = value;
  }
}
