/*
 * Stores a String under se_svr_busy_cnt through PersistentValue, with a pass-through codec and a
 * null default. An absent entry reads as null, and null writes remove the key.
 */
package sdk.persistence;

import android.content.SharedPreferences;

import java.util.concurrent.Future;

public class ServerBusyCount extends PersistentValue<String> {

  public ServerBusyCount(Future<SharedPreferences> preferencesFuture) {
    super(preferencesFuture, "se_svr_busy_cnt", new ValueCodec<String>() {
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
