/*
 * Persists a String under se_svr_version_not_support_err_cnt through PersistentValue. The identity
 * codec stores the text exactly as set. With a null default, an absent entry reads as null and a
 * null write removes the key.
 */
package sdk.persistence;

import android.content.SharedPreferences;

import java.util.concurrent.Future;

public class ServerVersionNotSupportErrCount extends PersistentValue<String> {

    public ServerVersionNotSupportErrCount(Future<SharedPreferences> preferencesFuture) {
        super(preferencesFuture, "se_svr_version_not_support_err_cnt", new ValueCodec<String>() {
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
