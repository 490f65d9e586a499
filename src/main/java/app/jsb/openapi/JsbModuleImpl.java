/*
 * Concrete open-api module with no behaviour of its own; it passes the Flutter API, both names,
 * the method list and the handler to JsbOpenApiModule.
 */
package app.jsb.openapi;

import android.os.Handler;

import java.util.List;

import kotlin.jvm.internal.Intrinsics;

public final class JsbModuleImpl extends JsbOpenApiModule {
    public JsbModuleImpl(FlutterModuleApi flutterApi, String moduleName,
                         String secondModuleName, List<String> methods,
                         Handler handler) {
        super(flutterApi, moduleName, secondModuleName, methods, handler);
        // These checks run after the superclass constructor has already received the arguments, so
        // a null is caught only once that constructor returns.
        Intrinsics.checkNotNullParameter(flutterApi, "flutterApi");
        Intrinsics.checkNotNullParameter(moduleName, "moduleName");
        Intrinsics.checkNotNullParameter(secondModuleName, "secondModuleName");
        Intrinsics.checkNotNullParameter(methods, "methods");
        Intrinsics.checkNotNullParameter(handler, "handler");
    }
}
