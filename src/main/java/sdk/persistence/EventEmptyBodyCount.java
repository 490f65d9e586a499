/*
 * Persists a String under se_event_empty_body_cnt via PersistentValue. The identity codec stores
 * exactly the text that is set. The null default makes an absent entry read as null and makes a
 * null write clear the stored key.
 */
package sdk.persistence;

import android.content.SharedPreferences;

import java.util.concurrent.Future;

public class EventEmptyBodyCount extends PersistentValue<String> {

    public EventEmptyBodyCount(Future<SharedPreferences> preferencesFuture) {
        super(preferencesFuture, "se_event_empty_body_cnt", new ValueCodec<String>() {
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
