/*
 * Persists one String under the preferences key se_config_fail_cnt through PersistentValue. The
 * codec returns its input unchanged in both directions, and its default is null, so a missing
 * entry reads back as null.
 */
package sdk.persistence;

import android.content.SharedPreferences;

import java.util.concurrent.Future;

public class ConfigFailCount extends PersistentValue<String> {

    public ConfigFailCount(Future<SharedPreferences> preferencesFuture) {
        super(preferencesFuture, "se_config_fail_cnt", new ValueCodec<String>() {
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
