/*
 * Persists a String under the key "se_rt_event_total_cnt" through PersistentValue, using
 * SharedPreferences supplied by a Future.
 */
package sdk.persistence;

import android.content.SharedPreferences;

import java.util.concurrent.Future;

public class RtEventTotalCount extends PersistentValue<String> {

    public RtEventTotalCount(Future<SharedPreferences> preferencesFuture) {
        // The codec stores and reads the text unchanged, and defaultValue() returns null.
        super(preferencesFuture, "se_rt_event_total_cnt", new ValueCodec<String>() {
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
