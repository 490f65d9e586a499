/*
 * Stores a String under se_rt_event_fail_cnt through PersistentValue with a codec that leaves text
 * unchanged. Its default is null, so nothing stored reads as null and setting null removes the
 * entry.
 */
package sdk.persistence;

import android.content.SharedPreferences;

import java.util.concurrent.Future;

public class RtEventFailCount extends PersistentValue<String> {

    public RtEventFailCount(Future<SharedPreferences> preferencesFuture) {
        super(preferencesFuture, "se_rt_event_fail_cnt", new ValueCodec<String>() {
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
