/*
 * Keeps a String under se_user_first_day via PersistentValue. The codec leaves text unchanged both
 * ways and defaults to null. A missing entry reads as null, and setting null deletes the stored
 * key.
 */
package sdk.persistence;

import android.content.SharedPreferences;

import java.util.concurrent.Future;

public class UserFirstDay extends PersistentValue<String> {

    public UserFirstDay(Future<SharedPreferences> preferencesFuture) {
        super(preferencesFuture, "se_user_first_day", new ValueCodec<String>() {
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
