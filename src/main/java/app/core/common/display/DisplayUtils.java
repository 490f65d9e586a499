/*
 * Converts density-independent pixels to pixels, rounded to the nearest pixel.
 */
package app.core.common.display;

import android.content.Context;

public final class DisplayUtils {
    public static int dpToPx(Context context, int dp) {
        return Math.round(dp * context.getResources().getDisplayMetrics().density);
    }
}
