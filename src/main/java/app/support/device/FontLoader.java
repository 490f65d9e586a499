/*
 * Loads the Poppins regular and semi-bold typefaces from the app's assets under "fronts/". When an
 * asset is missing or cannot be read, it returns null instead of throwing, so callers must handle
 * null.
 */
package app.support.device;

import android.content.Context;
import android.graphics.Typeface;

public class FontLoader {
    public static Typeface loadPoppinsRegular(Context context) {
        try {
            return Typeface.createFromAsset(context.getAssets(), "fronts/Poppins-Regular.ttf");
        } catch (Exception e) {
            return null;
        }
    }

    public static Typeface loadPoppinsSemiBold(Context context) {
        try {
            return Typeface.createFromAsset(context.getAssets(), "fronts/Poppins-SemiBold.ttf");
        } catch (Exception e) {
            return null;
        }
    }
}
