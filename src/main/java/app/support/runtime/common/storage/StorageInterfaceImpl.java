/*
 * Answers StorageInterface from the Application it wraps: the package name and files directory
 * come from that Application, and the external root comes from Environment.
 */
package app.support.runtime.common.storage;

import android.app.Application;
import android.os.Environment;

import java.io.File;

public final class StorageInterfaceImpl implements StorageInterface {
    private final Application application;

    public StorageInterfaceImpl(Application application) {
        this.application = application;
    }

    @Override
    public String getPackageName() {
        return application.getPackageName();
    }

    // Null when no external storage is mounted.
    @Override
    public File getExternalRootDir() {
        // Only the exact MEDIA_MOUNTED state counts, so a read-only mount
        // (MEDIA_MOUNTED_READ_ONLY) also gives null.
        return Environment.MEDIA_MOUNTED.equals(Environment.getExternalStorageState()) ? Environment.getExternalStorageDirectory() : null;
    }

    @Override
    public File getFilesDir() {
        return application.getFilesDir();
    }
}
