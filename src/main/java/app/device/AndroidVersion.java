/*
 * Answers whether the running platform API level is at least Nougat or Pie by comparing
 * Build.VERSION.SDK_INT with the platform version codes.
 */
package app.device;

import android.os.Build;

public final class AndroidVersion {
    public static final AndroidVersion INSTANCE = new AndroidVersion();

    public final boolean isAtLeastNougat() {
        return Build.VERSION.SDK_INT >= Build.VERSION_CODES.N;
    }

    public final boolean isAtLeastPie() {
        return Build.VERSION.SDK_INT >= Build.VERSION_CODES.P;
    }
}
