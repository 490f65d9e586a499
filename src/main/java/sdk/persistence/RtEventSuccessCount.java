/*
 * Persists a String under se_rt_event_succ_cnt through PersistentValue. The codec leaves text
 * unchanged in both directions and defaults to null. A missing entry yields null, and a null write
 * removes the stored key.
 */
package sdk.persistence;

import android.content.SharedPreferences;

import java.util.concurrent.Future;

public class RtEventSuccessCount extends PersistentValue<String> {

    public RtEventSuccessCount(Future<SharedPreferences> preferencesFuture) {
        super(preferencesFuture, "se_rt_event_succ_cnt", new ValueCodec<String>() {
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
