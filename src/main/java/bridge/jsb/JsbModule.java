/*
 * Base for a group of named methods reached through the bridge. Subclasses put JsbFunction
 * handlers into the handler map and supply the two routing names and a log sink. runClientFunction
 * looks the method up by exact name and runs it, or logs and returns code -5 when no handler has
 * that name.
 */
package bridge.jsb;

import java.util.HashMap;
import java.util.Map;

import kotlin.jvm.internal.Intrinsics;

import org.json.JSONException;

public abstract class JsbModule {

    /**
     * Keyed by method name; putting an existing name replaces the earlier handler.
     */
    public final Map<String, JsbFunction> handlers = new HashMap();

    public final Map<String, JsbFunction> getHandlers() {
        return this.handlers;
    }

    public abstract String getModuleName();

    public abstract String getSecondModuleName();

    public abstract void log(String message);

    public final RunClientResult runClientFunction(String methodName, String param, int callbackId, String jsbDelegateParam) throws JSONException {
        Intrinsics.checkNotNullParameter(methodName, "methodName");
        Intrinsics.checkNotNullParameter(param, "param");
        Intrinsics.checkNotNullParameter(jsbDelegateParam, "jsbDelegateParam");
        JsbFunction jsbFunction = getHandlers().get(methodName);
        if (jsbFunction == null) {
            String message = "can not find this method. methodName:" + methodName;
            log(message);
            return new ErrorResult(-5, message);
        }
        log("runClientFunction methodName:" + methodName + " param:" + param + ", callbackId: " + callbackId + ", jsbDelegateParam:" + jsbDelegateParam);
        return jsbFunction.invoke(param, callbackId, jsbDelegateParam);
    }
}
