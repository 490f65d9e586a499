/*
 * Holds one process-wide StoragePaths, built on first access from the current Application through
 * StorageInitializer. The Kotlin lazy delegate runs the initializer under its default synchronized
 * mode. The first getStoragePaths call must therefore come after the application is available.
 */
package app.storage;

import kotlin.Lazy;
import kotlin.LazyKt;
import kotlin.jvm.functions.Function0;
import kotlin.jvm.internal.Intrinsics;
import kotlin.jvm.internal.Lambda;

import app.support.runtime.common.storage.StorageInterfaceImpl;
import app.util.lib.base.tools.SystemPropertyUtils;

import android.app.Application;

public final class StorageHolder {
    public static final StorageHolder INSTANCE = new StorageHolder();
    public static final Lazy storagePaths = LazyKt.lazy(StorageInitializer.INSTANCE);

    public final StoragePaths getStoragePaths() {
        return (StoragePaths) storagePaths.getValue();
    }

    // Lazily creates the storage paths from the current application.
    public static final class StorageInitializer extends Lambda<StoragePaths> implements Function0<StoragePaths> {
        public static final StorageInitializer INSTANCE = new StorageInitializer();

        public StorageInitializer() {
            super(0);
        }

        @Override
        public final StoragePaths invoke() {
            // A null application fails the check below with an exception; the lazy value then
            // stays uninitialized, so a later access runs the initializer again.
            Application application = SystemPropertyUtils.getApplication();
            Intrinsics.checkNotNullExpressionValue(application, "getApplication()");
            return new StoragePaths(new StorageInterfaceImpl(application));
        }
    }
}
