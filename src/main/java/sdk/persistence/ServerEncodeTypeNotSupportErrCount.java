/*
 * Binds se_svr_encode_type_not_support_err_cnt to a String PersistentValue whose codec passes text
 * through. The null default makes an absent entry read as null and a null write clear the key.
 */
package sdk.persistence;

import android.content.SharedPreferences;

import java.util.concurrent.Future;

public class ServerEncodeTypeNotSupportErrCount extends PersistentValue<String> {

  public ServerEncodeTypeNotSupportErrCount(Future<SharedPreferences> preferencesFuture) {
    super(preferencesFuture, "se_svr_encode_type_not_support_err_cnt", new ValueCodec<String>() {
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
