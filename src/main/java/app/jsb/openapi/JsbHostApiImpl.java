/*
 * Handles host calls from Flutter for the JSB bridge. create adds at most one module per pair of
 * module name and second module name to the bridge's module list, building it through the factory
 * with the shared Flutter API and platform handler. dispose empties that list. invokeMethod and
 * invokeCallback pass straight to GameJsbHelper and report success without checking any outcome.
 */
package app.jsb.openapi;

import android.os.Handler;

import bridge.jsb.JsbBridge;
import bridge.jsb.JsbModule;
import app.log.Logger;

import com.dorratro.tt.cocoslib.CocosGameEngineJsbDelegate;
import com.dorratro.tt.gamebaselib.GameJsbHelper;

import java.util.Iterator;
import java.util.List;

import kotlin.jvm.internal.DefaultConstructorMarker;
import kotlin.jvm.internal.Intrinsics;

import org.json.JSONException;

public final class JsbHostApiImpl implements PigeonJsbMessages.ModuleHostApi {
    public static final Companion companion = new Companion(null);
    public final JsbModuleFactory creator;
    public final FlutterModuleApi flutterApi;
    public Handler platformThreadHandler;
    public final CocosGameEngineJsbDelegate engineDelegate;
    public final JsbBridge operateDelegate;

    public static final class Companion {

        public Companion() {
        }

        public Companion(DefaultConstructorMarker marker) {
            this();
        }
    }

    /**
     * All five collaborators must be non-null; a failing check throws before any field is
     * assigned.
     */
    public JsbHostApiImpl(JsbModuleFactory creator, FlutterModuleApi flutterApi, Handler platformThreadHandler,
                          CocosGameEngineJsbDelegate engineJsbDelegate, JsbBridge jsbOperateJsbDelegate) {
        Intrinsics.checkNotNullParameter(creator, "creator");
        Intrinsics.checkNotNullParameter(flutterApi, "flutterApi");
        Intrinsics.checkNotNullParameter(platformThreadHandler, "platformThreadHandler");
        Intrinsics.checkNotNullParameter(engineJsbDelegate, "engineJsbDelegate");
        Intrinsics.checkNotNullParameter(jsbOperateJsbDelegate, "jsbOperateJsbDelegate");
        this.creator = creator;
        this.flutterApi = flutterApi;
        this.platformThreadHandler = platformThreadHandler;
        this.engineDelegate = engineJsbDelegate;
        this.operateDelegate = jsbOperateJsbDelegate;
    }

    @Override
    public PigeonJsbMessages.InvokeResult invokeCallback(Long callbackId, String param) throws JSONException {
        // Unboxes callbackId. The channel handler in PigeonJsbMessages rejects a null id before
        // this method is reached.
        return invokeJsCallback(callbackId, param);
    }

    @Override
    public void dispose() {
        // Once the list is cleared, a later create for the same pair builds a fresh module instead
        // of logging a duplicate warning.
        operateDelegate.getModules().clear();
    }

    @Override
    public void create(String moduleName, String secondModuleName, List<String> methods) {
        Intrinsics.checkNotNullParameter(moduleName, "moduleName");
        Intrinsics.checkNotNullParameter(secondModuleName, "secondModuleName");
        Intrinsics.checkNotNullParameter(methods, "methods");
        Logger.instance.debug("TGameJsbHostApiImpl", "create() called with: moduleName = " + moduleName + ", secondModuleName = " + secondModuleName + ", methods = " + methods);
        // Linear scan for an existing module whose two names both match; a module that matches
        // only one of the names does not count as a duplicate.
        Iterator<JsbModule> it = operateDelegate.getModules().iterator();
        JsbModule jsbModule;
        while (true) {
            if (!it.hasNext()) {
                jsbModule = null;
                break;
            }
            JsbModule next = it.next();
            if (Intrinsics.areEqual(next.getModuleName(), moduleName) && Intrinsics.areEqual(next.getSecondModuleName(), secondModuleName)) {
                jsbModule = next;
                break;
            }
        }
        // On a duplicate pair the first module is kept and the new methods list is ignored; only a
        // warning is logged.
        if (jsbModule != null) {
            Logger.instance.warn("TGameJsbHostApiImpl", "repeat register module [moduleName = " + moduleName + ", secondModuleName = " + secondModuleName + ", methods = " + methods + "]");
        } else {
            operateDelegate.addModule(this.creator.createModule(this.flutterApi, moduleName, secondModuleName, methods, this.platformThreadHandler));
        }
    }

    @Override
    public PigeonJsbMessages.InvokeResult invokeMethod(String moduleName, String secondModuleName, String method, String param) {
        Intrinsics.checkNotNullParameter(moduleName, "moduleName");
        Intrinsics.checkNotNullParameter(secondModuleName, "secondModuleName");
        Intrinsics.checkNotNullParameter(method, "method");
        Intrinsics.checkNotNullParameter(param, "param");
        Logger.instance.debug("TGameJsbHostApiImpl", "invokeMethod() called with: moduleName = " + moduleName + ", secondModuleName = " + secondModuleName + ", method = " + method + ", param = " + param);
        // The reply does not depend on this call: it is always isSuccess true with an empty
        // result.
        GameJsbHelper.INSTANCE.invokeJsbFunction(moduleName, secondModuleName, method, param);
        // Both builder fields must be set here, because build copies them through setters that
        // reject null.
        PigeonJsbMessages.InvokeResult build = new PigeonJsbMessages.InvokeResult.Builder().setIsSuccess(true).setResult("").build();
        Intrinsics.checkNotNullExpressionValue(build, "Builder()\n              …\n                .build()");
        return build;
    }

    public PigeonJsbMessages.InvokeResult invokeJsCallback(long callbackId, String param) throws JSONException {
        Intrinsics.checkNotNullParameter(param, "param");
        // The id arrives from Flutter as a long and is narrowed to int, the type this helper
        // method takes.
        GameJsbHelper.INSTANCE.invokeCallback((int) callbackId, param);
        PigeonJsbMessages.InvokeResult build = new PigeonJsbMessages.InvokeResult.Builder().setIsSuccess(true).setResult("").build();
        Intrinsics.checkNotNullExpressionValue(build, "Builder()\n              …\n                .build()");
        return build;
    }
}
