package app.storage;

import m.f_2;
import m.g_2;
import m.u.d.m_2;
import m.u.d.n_2;

import app.support.runtime.common.storage.StorageInterfaceImpl;
import app.util.lib.base.tools.SystemPropertyUtils;

import android.app.Application;

public final class StorageHolder {
    public static final StorageHolder INSTANCE = new StorageHolder();
    public static final f_2 storagePaths = g_2.a(StorageInitializer.INSTANCE);

    /**
     * Every caller shares the one StoragePaths instance held in storagePaths.
     */
    public final StoragePaths getStoragePaths() {
        return (StoragePaths) storagePaths.getValue();
    }

    // Lazily creates the storage paths from the current application.
    public static final class StorageInitializer extends n_2<StoragePaths> implements m.u.c.a<StoragePaths> {
        public static final StorageInitializer INSTANCE = new StorageInitializer();

        public StorageInitializer() {
            super(0);
        }

        @Override
        public final StoragePaths invoke() {
            StoragePaths.PathsCompanion companion = StoragePaths.Companion;
            // The instance is built from whatever application SystemPropertyUtils reports when
            // invoke runs. The paths are fixed from then on.
            Application application = SystemPropertyUtils.getApplication();
            m_2.e(application, "getApplication()");
            return new StoragePaths(new StorageInterfaceImpl(application));
        }
    }
}
