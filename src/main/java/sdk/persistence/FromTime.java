/*
 * Persists a String under se_from_time through PersistentValue. The codec returns text as given,
 * and its null default makes a missing entry read as null and a null write remove it.
 */
package sdk.persistence;

import android.content.SharedPreferences;

import java.util.concurrent.Future;

public class FromTime extends PersistentValue<String> {

  public FromTime(Future<SharedPreferences> preferencesFuture) {
    super(preferencesFuture, "se_from_time", new ValueCodec<String>() {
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
