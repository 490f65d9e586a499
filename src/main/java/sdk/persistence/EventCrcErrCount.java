/*
 * Persists a String under se_event_crc_err_cnt through PersistentValue. The codec copies text
 * unchanged both ways, and its default is null. A missing entry reads as null, and setting null
 * deletes the stored entry.
 */
package sdk.persistence;

import android.content.SharedPreferences;

import java.util.concurrent.Future;

public class EventCrcErrCount extends PersistentValue<String> {

    public EventCrcErrCount(Future<SharedPreferences> preferencesFuture) {
        super(preferencesFuture, "se_event_crc_err_cnt", new ValueCodec<String>() {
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
