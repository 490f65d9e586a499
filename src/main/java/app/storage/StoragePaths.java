/*
 * Resolves and logs the app's storage locations once, at construction: the internal files
 * directory, an app-specific directory under the external root, and an optional secondary external
 * root taken from the environment. The picture and root directory getters append a subfolder to
 * these paths. They create that subfolder on demand through makeDirExists.
 */
package app.storage;

import app.support.runtime.common.storage.StorageInterface;
import app.shared.kit.base.util.StringUtils;
import app.log.Logger;

import java.io.File;
import java.util.Arrays;

import kotlin.jvm.internal.DefaultConstructorMarker;
import kotlin.jvm.internal.Intrinsics;

public final class StoragePaths {
    public static final String TAG = StoragePaths.class.getSimpleName();
    public static final PathsCompanion Companion = new PathsCompanion(null);
    public final String externalStoragePath;
    public final String internalStoragePath;
    public final String secondaryExternalRootPath;
    public final StorageInterface storage;

    public StoragePaths(StorageInterface storageInterface) {
        Intrinsics.checkNotNullParameter(storageInterface, "storageInterface");
        this.storage = storageInterface;
        String packageName = storageInterface.getPackageName();
        File externalRoot = storageInterface.getExternalRootDir();
        String path = externalRoot != null ? externalRoot.getPath() : null;
        Logger.INSTANCE.info(TAG, "externalRootPath = " + path);
        // Must run after storage is assigned above, because findSecondaryExternalRoot reads
        // this.storage.
        this.secondaryExternalRootPath = findSecondaryExternalRoot();
        if (this.secondaryExternalRootPath != null) {
            Logger.INSTANCE.verbose(TAG, "secondaryExternalRootPath = " + this.secondaryExternalRootPath);
        }
        String filesPath = storageInterface.getFilesDir().getPath();
        Intrinsics.checkNotNullExpressionValue(filesPath, "storageInterface.getFilesDir().path");
        this.internalStoragePath = filesPath;
        Object[] formatArgs = {path, packageName};
        // For example, root "/storage/emulated/0" and package "a.b" give
        // "/storage/emulated/0/Android/data/a.b/files/".
        String format = String.format("%s/Android/data/%s/files/", Arrays.copyOf(formatArgs, formatArgs.length));
        Intrinsics.checkNotNullExpressionValue(format, "java.lang.String.format(format, *args)");
        this.externalStoragePath = format;
        Logger.INSTANCE.info(TAG, "internalStoragePath = " + this.internalStoragePath);
        Logger.INSTANCE.info(TAG, "externalStoragePath = " + this.externalStoragePath);
    }

    /**
     * Creates the directory and any missing parents. A failed mkdirs is only logged, and the same
     * path is returned either way, so callers cannot tell whether the directory exists.
     */
    public final String makeDirExists(String path) {
        File file = new File(path);
        if (!file.exists()) {
            boolean mkdirs = file.mkdirs();
            Logger.INSTANCE.info(TAG, "makeDirExists path = " + path + " result = " + mkdirs);
        }
        return path;
    }

    public final String getPictureDir() {
        // Built from the external app path, so this directory lives under external storage rather
        // than in the internal files directory.
        String dir = this.externalStoragePath + "/image/";
        if (!new File(dir).exists()) {
            makeDirExists(dir);
        }
        Logger.INSTANCE.debug(TAG, "iamgeDir path = " + dir);
        return dir;
    }

    public final String getRootDir() {
        // For example, internal path "/data/user/0/a.b/files" gives
        // "/data/user/0/a.b/files/tgame/".
        String dir = this.internalStoragePath + "/tgame/";
        if (!new File(dir).exists()) {
            makeDirExists(dir);
        }
        Logger.INSTANCE.debug(TAG, "tgameResourceDir path = " + dir);
        return dir;
    }

    // Falls back to the external root when SECONDARY_STORAGE is set but not usable.
    public final String findSecondaryExternalRoot() {
        // Returns null when the variable is unset; a value that passes StringUtils.isValid is used
        // as is.
        String path = System.getenv().get("SECONDARY_STORAGE");
        if (path == null) {
            return null;
        }
        boolean valid = StringUtils.isValid(path);
        if (valid) {
            return path;
        }
        File externalRoot = this.storage.getExternalRootDir();
        if (externalRoot == null) {
            path = null;
        } else {
            path = externalRoot.getPath();
        }
        return path;
    }

    public static final class PathsCompanion {
        public PathsCompanion() {
        }

        public PathsCompanion(DefaultConstructorMarker marker) {
            this();
        }
    }
}
