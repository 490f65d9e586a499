/*
 * Stores a String under se_event_total_cnt through PersistentValue, with a pass-through codec and
 * a null default. An absent entry reads as null, and null writes remove the key.
 */
package sdk.persistence;

import android.content.SharedPreferences;

import java.util.concurrent.Future;

public class EventTotalCount extends PersistentValue<String> {

  public EventTotalCount(Future<SharedPreferences> preferencesFuture) {
    super(preferencesFuture, "se_event_total_cnt", new ValueCodec<String>() {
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
