/*
 * Builds JsbModuleImpl instances for JsbHostApiImpl.create, rejecting null arguments before
 * construction.
 */
package app.jsb.openapi;

import android.os.Handler;

import java.util.List;

import kotlin.jvm.internal.Intrinsics;

public final class JsbModuleFactory {
    public final JsbModuleImpl createModule(FlutterModuleApi flutterApi, String moduleName,
                                            String secondModuleName, List<String> methods,
                                            Handler handler) {
        Intrinsics.checkNotNullParameter(flutterApi, "flutterApi");
        Intrinsics.checkNotNullParameter(moduleName, "moduleName");
        Intrinsics.checkNotNullParameter(secondModuleName, "secondModuleName");
        Intrinsics.checkNotNullParameter(methods, "methods");
        Intrinsics.checkNotNullParameter(handler, "handler");
        // Each call returns a new module. Duplicate detection is left to the caller, which checks
        // the module list before calling this.
        return new JsbModuleImpl(flutterApi, moduleName, secondModuleName, methods, handler);
    }
}
