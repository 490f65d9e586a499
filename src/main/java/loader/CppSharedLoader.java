/*
 * Loads native c++_shared when the class first initializes; init only triggers that.
 */
package loader;

public final class CppSharedLoader {
    public static final CppSharedLoader INSTANCE = new CppSharedLoader();

    public final void init() {
    }

    static {
        System.loadLibrary("c++_shared");
    }
}
