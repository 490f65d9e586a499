/*
 * Binds the key se_event_delay_cnt to a String PersistentValue whose codec passes text through
 * untouched. The null default means reads of an absent entry return null and writes of null remove
 * the key.
 */
package sdk.persistence;

import android.content.SharedPreferences;

import java.util.concurrent.Future;

public class EventDelayCount extends PersistentValue<String> {

    public EventDelayCount(Future<SharedPreferences> preferencesFuture) {
        super(preferencesFuture, "se_event_delay_cnt", new ValueCodec<String>() {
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
