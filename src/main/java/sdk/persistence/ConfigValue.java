/*
 * Stores a String under se_config through PersistentValue, using a pass-through codec with a null
 * default. An absent entry therefore reads as null, and setting null removes the entry.
 */
package sdk.persistence;

import android.content.SharedPreferences;

import java.util.concurrent.Future;

public class ConfigValue extends PersistentValue<String> {

  public ConfigValue(Future<SharedPreferences> preferencesFuture) {
    super(preferencesFuture, "se_config", new ValueCodec<String>() {
      @Override
      public String decode(String value) {
        return value;
      }

      @Override
      public String encode(String value) {
        return value;
      }

      @Override
      public String defaultValue() {
        return null;
      }
    });
  }
}
