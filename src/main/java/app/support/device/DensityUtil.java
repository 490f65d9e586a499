/*
 * Converts dp to pixels by scaling with the display density of the context's resources; every int
 * variant delegates to dpToPx.
 */
package app.support.device;

import android.content.Context;

/**
 * dp to pixels for the context's display density.
 */
public final class DensityUtil {
    public static float dpToPxFloat(Context context, float dp) {
        return dp * context.getResources().getDisplayMetrics().density;
    }

    public static int dpToPx(Context context, float dp) {
        // Adds 0.5 and then truncates, which rounds positive values to the nearest pixel: 10 dp at
        // density 2.625 is 26.25, so the result is 26.
        return (int) (dpToPxFloat(context, dp) + 0.5f);
    }

    public static int dp2px(Context context, float dp) {
        return dpToPx(context, dp);
    }

    public static int dp(Context context, float dp) {
        return dpToPx(context, dp);
    }

    public static int dipToPx(Context context, float dp) {
        return dpToPx(context, dp);
    }
}
