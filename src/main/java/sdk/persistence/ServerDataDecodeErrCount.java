/*
 * Persists a String under se_svr_data_decode_err_cnt through PersistentValue. The codec returns
 * text unchanged both ways and defaults to null, so a missing entry reads as null and setting null
 * removes the stored key.
 */
package sdk.persistence;

import android.content.SharedPreferences;

import java.util.concurrent.Future;

public class ServerDataDecodeErrCount extends PersistentValue<String> {

    public ServerDataDecodeErrCount(Future<SharedPreferences> preferencesFuture) {
        super(preferencesFuture, "se_svr_data_decode_err_cnt", new ValueCodec<String>() {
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
