/*
 * Keeps the String for "se_svr_app_key_not_match_err_cnt" through PersistentValue, using
 * SharedPreferences obtained from a Future.
 */
package sdk.persistence;

import android.content.SharedPreferences;

import java.util.concurrent.Future;

public class ServerAppKeyNotMatchErrCount extends PersistentValue<String> {

    public ServerAppKeyNotMatchErrCount(Future<SharedPreferences> preferencesFuture) {
        // Neither encode nor decode changes the text, and the default value is null.
        super(preferencesFuture, "se_svr_app_key_not_match_err_cnt", new ValueCodec<String>() {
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
