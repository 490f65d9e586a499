/*
 * Keeps a String under se_svr_process_err_cnt via PersistentValue. Encode and decode return their
 * argument unchanged, and the default is null. An unset entry therefore reads as null, and setting
 * null deletes the stored key.
 */
package sdk.persistence;

import android.content.SharedPreferences;

import java.util.concurrent.Future;

public class ServerProcessErrCount extends PersistentValue<String> {

    public ServerProcessErrCount(Future<SharedPreferences> preferencesFuture) {
        super(preferencesFuture, "se_svr_process_err_cnt", new ValueCodec<String>() {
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
