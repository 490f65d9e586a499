package analytics.sdk.core.model;

/**
 * Cache mode of a NetworkConfig; the config only holds it.
 */
public enum CacheMode {
}
