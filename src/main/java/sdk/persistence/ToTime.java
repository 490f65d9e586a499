/*
 * Stores a String under se_to_time through PersistentValue. The codec returns text as given, so
 * the value that is set is read back unchanged. With no stored entry the value is null, and
 * setting null removes it.
 */
package sdk.persistence;

import android.content.SharedPreferences;

import java.util.concurrent.Future;

public class ToTime extends PersistentValue<String> {

    public ToTime(Future<SharedPreferences> preferencesFuture) {
        super(preferencesFuture, "se_to_time", new ValueCodec<String>() {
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
