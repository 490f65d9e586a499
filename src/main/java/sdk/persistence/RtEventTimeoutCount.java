/*
 * Keeps a String under se_rt_event_timeout_cnt via PersistentValue. The codec is the identity on
 * text and its default is null. Reading with no stored entry gives null, and setting null deletes
 * the stored entry.
 */
package sdk.persistence;

import android.content.SharedPreferences;

import java.util.concurrent.Future;

public class RtEventTimeoutCount extends PersistentValue<String> {

    public RtEventTimeoutCount(Future<SharedPreferences> preferencesFuture) {
        super(preferencesFuture, "se_rt_event_timeout_cnt", new ValueCodec<String>() {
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
