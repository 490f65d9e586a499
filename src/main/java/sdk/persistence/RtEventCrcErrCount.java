/*
 * Persists a String under se_rt_event_crc_err_cnt through PersistentValue. The codec copies text
 * unchanged both ways and defaults to null, so a missing entry reads as null and setting null
 * deletes it.
 */
package sdk.persistence;

import android.content.SharedPreferences;

import java.util.concurrent.Future;

public class RtEventCrcErrCount extends PersistentValue<String> {

    public RtEventCrcErrCount(Future<SharedPreferences> preferencesFuture) {
        super(preferencesFuture, "se_rt_event_crc_err_cnt", new ValueCodec<String>() {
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
