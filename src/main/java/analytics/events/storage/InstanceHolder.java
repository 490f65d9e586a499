/*
 * Lazily creates one shared InstanceHolder on the first getInstance call and returns that same
 * object to every later call.
 */
package analytics.events.storage;

public class InstanceHolder {

    public static InstanceHolder instance = null;

    public InstanceHolder(final String instanceId) {
        /* Not Used */
    }

    public static InstanceHolder getInstance(final String instanceId) {
        if (instance == null) {
            instance = new InstanceHolder(instanceId);
        }
        return instance;
    }

}
