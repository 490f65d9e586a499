/*
 * Device and media helpers. They delete an image from the media store or from disk, resolve a Uri
 * to a file path, and read screen size, rotation and status bar height. They also check whether a
 * service runs in the foreground. The orientation mode is a static field set through
 * setOrientationMode; isLandscape and isPortrait read only that field, not the live rotation.
 */
package app.support.device;

import android.app.ActivityManager;
import android.content.ContentUris;
import android.content.Context;
import android.content.res.Resources;
import android.database.Cursor;
import android.net.Uri;
import android.provider.MediaStore;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.WindowManager;

import app.log.Logger;

import java.io.File;

public class DeviceUtil {
    /**
     * 1 means portrait and 2 means landscape, matching the values getOrientation returns.
     */
    public static int orientationMode = 1;

    /**
     * Tries the media store first and falls back to deleting the file directly only when no media
     * row matches the path; errors are logged and give false.
     */
    public static boolean deleteAlbumImage(Context context, String filePath) {
        boolean deleted = false;
        try (Cursor cursor = MediaStore.Images.Media.query(context.getContentResolver(), MediaStore.Images.Media.EXTERNAL_CONTENT_URI, new String[]{"_id"}, "_data=?", new String[]{filePath}, null)) {
            if (cursor != null && cursor.moveToFirst()) {
                Uri uri = ContentUris.withAppendedId(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, cursor.getLong(0));
                // Counts as deleted only if exactly one row was removed.
                if (context.getContentResolver().delete(uri, null, null) == 1) {
                    deleted = true;
                }
            } else {
                File file = new File(filePath);
                if (file.exists()) {
                    deleted = file.delete();
                }
            }
            if (cursor != null) {
                cursor.close();
            }
        } catch (Exception e) {
            Logger.INSTANCE.error("DeviceUtil", "deleteAlbumImage error " + Log.getStackTraceString(e));
        }
        return deleted;
    }

    public static int getOrientation(Context context) {
        int rotation = ((WindowManager) context.getSystemService("window")).getDefaultDisplay().getRotation();
        // Rotation values 1 and 3 are the quarter-turns, so for example a display rotated 90
        // degrees reports 2; upright and upside-down report 1.
        return 1 == rotation || 3 == rotation ? 2 : 1;
    }

    public static int getDefaultSizePx(Context context) {
        // 64 dp in pixels, e.g. 192 px on a density factor of 3.
        return DensityUtil.dpToPx(context, 64.0f);
    }

    /**
     * Schemeless and file URIs return their path; content URIs return the provider's _data column
     * if it has one; any other scheme, an empty cursor or an error gives null.
     */
    public static String getRealFilePath(Context context, Uri uri) {
        if (uri == null) {
            return null;
        }
        String scheme = null;
        String data = null;
        try {
            scheme = uri.getScheme();
            if (scheme == null) {
                data = uri.getPath();
            } else if ("file".equals(scheme)) {
                data = uri.getPath();
            } else if ("content".equals(scheme)) {
                Cursor cursor = context.getContentResolver().query(uri, new String[]{"_data"}, null, null, null);
                if (cursor != null) {
                    if (!cursor.moveToFirst()) {
                        cursor.close();
                    } else {
                        int columnIndex = cursor.getColumnIndex("_data");
                        // getColumnIndex returns -1 when the provider lacks the column, in which
                        // case the result stays null.
                        if (columnIndex > -1) {
                            data = cursor.getString(columnIndex);
                        }
                        cursor.close();
                    }
                }
            }
        } catch (Exception e) {
            Logger.INSTANCE.error("DeviceUtil", "getRealFilePath error " + Log.getStackTraceString(e));
        }
        return data;
    }

    public static int getScreenHeight(Context context) {
        WindowManager wm = (WindowManager) context.getSystemService("window");
        DisplayMetrics dm = new DisplayMetrics();
        wm.getDefaultDisplay().getMetrics(dm);
        return dm.heightPixels;
    }

    public static int getScreenWidth(Context context) {
        WindowManager wm = (WindowManager) context.getSystemService("window");
        DisplayMetrics dm = new DisplayMetrics();
        wm.getDefaultDisplay().getMetrics(dm);
        return dm.widthPixels;
    }

    /**
     * Looks up the platform's status bar dimension by name; 0 when it is absent or the lookup
     * fails.
     */
    public static int getStatusBarHeight() {
        try {
            int resId = Resources.getSystem().getIdentifier("status_bar_height", "dimen", "android");
            if (resId > 0) {
                return Resources.getSystem().getDimensionPixelSize(resId);
            }
        } catch (Exception e) {
        }
        return 0;
    }

    public static boolean isLandscape() {
        return 2 == orientationMode;
    }

    public static boolean isPortrait() {
        return 1 == orientationMode;
    }

    /**
     * Matches by class name and counts only instances running in the foreground, so a background
     * instance of the service returns false.
     */
    public static boolean isServiceRunning(Context context, Class<?> serviceClass) {
        ActivityManager manager = (ActivityManager) context.getSystemService("activity");
        for (ActivityManager.RunningServiceInfo service : manager.getRunningServices(Integer.MAX_VALUE)) {
            if (serviceClass.getName().equals(service.service.getClassName()) && service.foreground) {
                return true;
            }
        }
        return false;
    }

    public static void setOrientationMode(int mode) {
        orientationMode = mode;
    }
}
