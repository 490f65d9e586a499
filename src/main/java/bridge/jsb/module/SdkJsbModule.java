/*
 * Module routed by the names "sdk" and an empty second name. Its one built-in method,
 * supportFunctions, hands its arguments unchanged to the subclass's runFunction.
 */
package bridge.jsb.module;

import bridge.jsb.JsbFunction;
import bridge.jsb.JsbModule;
import bridge.jsb.RunClientResult;

import kotlin.jvm.internal.Intrinsics;

public abstract class SdkJsbModule extends JsbModule {
    public abstract RunClientResult runFunction(String param, int callbackId, String jsbDelegateParam);

    public SdkJsbModule() {
        // Registered in the base constructor, so the handler exists before any dispatch; a
        // subclass constructor runs later and could replace it by putting the same key.
        getHandlers().put("supportFunctions", new JsbFunction() {
            @Override
            public RunClientResult invoke(String param, int callbackId, String jsbDelegateParam) {
                Intrinsics.checkNotNullParameter(param, "param");
                Intrinsics.checkNotNullParameter(jsbDelegateParam, "jsbDelegateParam");
                return runFunction(param, callbackId, jsbDelegateParam);
            }
        });
    }

    public String getModuleName() {
        return "sdk";
    }

    public String getSecondModuleName() {
        return "";
    }
}
