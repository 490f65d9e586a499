package analytics.sdk.core;

/**
 * Start options of the SDK: the route (server environment) that events are meant for.
 */
public class ConfigOptions {
    public final String route;

    public ConfigOptions(String route) {
        this.route = route;
    }
}
