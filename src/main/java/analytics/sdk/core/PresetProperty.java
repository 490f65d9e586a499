package analytics.sdk.core;

/**
 * Device properties the SDK answers through AnalyticsManager.getPresetProperty.
 */
public enum PresetProperty {
    IMEI, IMEI2, OAID, ANDROID_ID, BRAND, ANONYMOUS_ID, DEVICE_ID, MODEL, MANUFACTURER, OS_VERSION, SCREEN_WEIGHT, SCREEN_HEIGHT
}
