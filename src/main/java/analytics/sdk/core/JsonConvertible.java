/*
 * Contract for any type that can render itself as an org.json JSONObject.
 */
package analytics.sdk.core;

import org.json.JSONObject;

public interface JsonConvertible {
    JSONObject toJson();
}
