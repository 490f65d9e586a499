/*
 * Gson type token for a String-keyed map, used to parse notification JSON back.
 */
package push.analytic.core.data;

import com.google.gson.reflect.TypeToken;

import java.util.Map;

public final class PushMapTypeToken extends TypeToken<Map<String, ? extends Object>> {
}
