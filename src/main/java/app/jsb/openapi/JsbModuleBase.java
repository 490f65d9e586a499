/*
 * Base for JSB modules that adds a feedback handler and a shared info logger. Each instance
 * registers a "feedback" entry in the handler map inherited from SdkJsbModule, and that entry
 * forwards calls to the subclass's handleFeedback. The static function-name list is what
 * JsbFunctionRegistry appends after the registered open-api methods.
 */
package app.jsb.openapi;

import bridge.jsb.JsbFunction;
import bridge.jsb.RunClientResult;
import bridge.jsb.module.SdkJsbModule;
import app.log.Logger;

import java.util.List;

import kotlin.collections.CollectionsKt;

import kotlin.jvm.internal.DefaultConstructorMarker;
import kotlin.jvm.internal.Intrinsics;

import org.json.JSONException;

public abstract class JsbModuleBase extends SdkJsbModule {
    public static final Companion companion = new Companion(null);
    public final static String className;
    public final static List<String> functionNames;

    static {
        // The log tag is the binary name of the nested Companion class, for example
        // app.jsb.openapi.JsbModuleBase$Companion.
        String name = companion.getClass().getName();
        Intrinsics.checkNotNullExpressionValue(name, "javaClass.name");
        className = name;
        // These two names are what the registry exposes as base functions, after the open-api
        // methods.
        functionNames = CollectionsKt.listOf(new String[]{"supportFunctions", "feedback"});
    }

    public static final class Companion {


        public Companion() {
        }

        public Companion(DefaultConstructorMarker marker) {
            this();
        }

        public final List<String> getFunctionNames() {
            return JsbModuleBase.getFunctionNames();
        }
    }

    public JsbModuleBase() {
        // The handler is registered in the base constructor, so every subclass instance answers
        // "feedback" before its own constructor body runs.
        getHandlers().put("feedback", new JsbFunction() {

            @Override
            public RunClientResult invoke(String param, int callbackId, String jsbDelegateParam)
                    throws JSONException {
                Intrinsics.checkNotNullParameter(param, "param");
                Intrinsics.checkNotNullParameter(jsbDelegateParam, "jsbDelegateParam");
                return JsbModuleBase.this.handleFeedback(param, callbackId, jsbDelegateParam);
            }
        });
    }

    public static final List getFunctionNames() {
        return functionNames;
    }

    @Override
    public void log(String content) {
        Intrinsics.checkNotNullParameter(content, "content");
        Logger.instance.info(className, content);
    }

    public abstract RunClientResult handleFeedback(
            String param,
            int callbackId,
            String jsbDelegateParam)
            throws JSONException;
}
