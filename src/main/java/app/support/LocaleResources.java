/*
 * Returns a formatted string resource in the language held by the static field rather than the
 * device locale, by building a separate Resources over the same assets with a copied
 * configuration.
 */
package app.support;

import android.content.Context;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.util.DisplayMetrics;
import android.util.Log;

import java.util.Locale;

public class LocaleResources {
    public static String language = "en";

    public static String getLocalizedString(Context context, int id, Object... args) {
        Log.d("Locale", "locale = " + language);
        Configuration config = new Configuration(context.getResources().getConfiguration());
        // Android uses the legacy "in" code for Indonesian
        if (language.equals("id")) {
            // This rewrites the shared field itself, so later reads of language return "in".
            language = "in";
        }
        config.setLocale(new Locale(language));
        return new Resources(context.getAssets(), new DisplayMetrics(), config).getString(id, args);
    }
}
