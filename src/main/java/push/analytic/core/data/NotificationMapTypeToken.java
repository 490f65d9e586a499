/*
 * Gson type token for a String-keyed map, used when serializing notification content.
 */
package push.analytic.core.data;

import com.google.gson.reflect.TypeToken;

import java.util.Map;

public final class NotificationMapTypeToken extends TypeToken<Map<String, ? extends Object>> {
}
