/*
 * Persists a String under se_rt_event_empty_body_cnt via PersistentValue. The identity codec
 * stores exactly the text that is set. With a null default, an unset entry reads as null and a
 * null write clears the stored key.
 */
package sdk.persistence;

import android.content.SharedPreferences;

import java.util.concurrent.Future;

public class RtEventEmptyBodyCount extends PersistentValue<String> {

    public RtEventEmptyBodyCount(Future<SharedPreferences> preferencesFuture) {
        super(preferencesFuture, "se_rt_event_empty_body_cnt", new ValueCodec<String>() {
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
