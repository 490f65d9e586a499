/*
 * Keeps a String under "se_rt_seq" through PersistentValue, with the SharedPreferences arriving
 * through a Future.
 */
package sdk.persistence;

import android.content.SharedPreferences;

import java.util.concurrent.Future;

public class RtSequenceNumber extends PersistentValue<String> {

    public RtSequenceNumber(Future<SharedPreferences> preferencesFuture) {
        // Both encode and decode return their input as is; defaultValue() gives null.
        super(preferencesFuture, "se_rt_seq", new ValueCodec<String>() {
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
