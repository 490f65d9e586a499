package app.support.runtime.common.storage;

import java.io.File;

/**
 * Where the app may keep files: its package, the external storage root and its files directory.
 */
public interface StorageInterface {
    String getPackageName();

    File getExternalRootDir();

    File getFilesDir();
}
