/*
 * Holds a String under "se_svr_app_not_found_err_cnt" via PersistentValue, over the
 * SharedPreferences that the Future provides.
 */
package sdk.persistence;

import android.content.SharedPreferences;

import java.util.concurrent.Future;

public class ServerAppNotFoundErrCount extends PersistentValue<String> {

    public ServerAppNotFoundErrCount(Future<SharedPreferences> preferencesFuture) {
        // Values pass through the codec unchanged; defaultValue() returns null.
        super(preferencesFuture, "se_svr_app_not_found_err_cnt", new ValueCodec<String>() {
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
