/*
 * Keeps a String under se_current_day using PersistentValue. Encode and decode both return their
 * argument, so the text that is set is written and read back exactly. With no stored entry, the
 * value is null.
 */
package sdk.persistence;

import android.content.SharedPreferences;

import java.util.concurrent.Future;

public class CurrentDay extends PersistentValue<String> {

    public CurrentDay(Future<SharedPreferences> preferencesFuture) {
        super(preferencesFuture, "se_current_day", new ValueCodec<String>() {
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
