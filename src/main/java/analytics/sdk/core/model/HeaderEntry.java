package analytics.sdk.core.model;

/**
 * One extra request header of a NetworkConfig; the config only holds them.
 */
public class HeaderEntry {
}
