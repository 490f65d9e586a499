/*
 * Stores a String under "se_seq" via PersistentValue, backed by the SharedPreferences that the
 * given Future yields.
 */
package sdk.persistence;

import android.content.SharedPreferences;

import java.util.concurrent.Future;

public class SequenceNumber extends PersistentValue<String> {

    public SequenceNumber(Future<SharedPreferences> preferencesFuture) {
        // A pass-through codec: the text is kept as is, and defaultValue() returns null.
        super(preferencesFuture, "se_seq", new ValueCodec<String>() {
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
