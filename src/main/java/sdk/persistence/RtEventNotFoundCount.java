/*
 * Maps the key se_rt_event_404_cnt to a String PersistentValue. Decode and encode return their
 * input, and the default is null, so an unset entry reads as null and setting null clears the key.
 */
package sdk.persistence;

import android.content.SharedPreferences;

import java.util.concurrent.Future;

public class RtEventNotFoundCount extends PersistentValue<String> {

    public RtEventNotFoundCount(Future<SharedPreferences> preferencesFuture) {
        super(preferencesFuture, "se_rt_event_404_cnt", new ValueCodec<String>() {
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
