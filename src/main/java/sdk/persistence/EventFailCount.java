/*
 * Stores a String under se_event_fail_cnt through PersistentValue with an unchanged-text codec.
 * Its default is null, so nothing stored reads as null, and setting null removes the entry rather
 * than writing a value.
 */
package sdk.persistence;

import android.content.SharedPreferences;

import java.util.concurrent.Future;

public class EventFailCount extends PersistentValue<String> {

    public EventFailCount(Future<SharedPreferences> preferencesFuture) {
        super(preferencesFuture, "se_event_fail_cnt", new ValueCodec<String>() {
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
