package app.jsb.openapi;

import android.os.Handler;

import java.util.List;

import kotlin.jvm.internal.Intrinsics;

/**
 * Adds no behaviour to JsbOpenApiModule. The argument checks run only after the superclass
 * constructor has already received the arguments.
 */
public final class JsbModuleImpl extends JsbOpenApiModule {
    public JsbModuleImpl(FlutterModuleApi flutterApi, String moduleName,
                         String secondModuleName, List<String> methods,
                         Handler handler) {
        super(flutterApi, moduleName, secondModuleName, methods, handler);
        Intrinsics.f(flutterApi, "flutterApi");
        Intrinsics.f(moduleName, "moduleName");
        Intrinsics.f(secondModuleName, "secondModuleName");
        Intrinsics.f(methods, "methods");
        Intrinsics.f(handler, "handler");
    }
}
