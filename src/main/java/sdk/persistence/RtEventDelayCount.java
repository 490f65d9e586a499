/*
 * Binds se_rt_event_delay_cnt to a String PersistentValue with a pass-through codec. The null
 * default makes an absent entry read as null and a null write remove the key.
 */
package sdk.persistence;

import android.content.SharedPreferences;

import java.util.concurrent.Future;

public class RtEventDelayCount extends PersistentValue<String> {

    public RtEventDelayCount(Future<SharedPreferences> preferencesFuture) {
        super(preferencesFuture, "se_rt_event_delay_cnt", new ValueCodec<String>() {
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
