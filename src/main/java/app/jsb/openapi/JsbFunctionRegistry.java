/*
 * Lazily builds, once per process, the list of function names the JSB layer reports as supported:
 * the methods registered by JsbOpenApiModule followed by the base names from JsbModuleBase.
 */
package app.jsb.openapi;

import java.util.List;

import kotlin.Lazy;
import kotlin.jvm.functions.Function0;
import kotlin.jvm.internal.Lambda;

import kotlin.LazyKt;
import kotlin.collections.CollectionsKt;

public final class JsbFunctionRegistry {

    public static final JsbFunctionRegistry INSTANCE = new JsbFunctionRegistry();
    public static final Lazy functionList = LazyKt.lazy(FunctionListFactory.INSTANCE);

    public final List<String> getFunctionList() {
        return (List) functionList.getValue();
    }

    public static final class FunctionListFactory extends Lambda<List<? extends String>> implements Function0<List<? extends String>> {

        public static final FunctionListFactory INSTANCE = new FunctionListFactory();

        @Override
        public final List<String> invoke() {
            // Starting from an empty list and appending twice yields a new list with the
            // registered methods first. Because the value is cached, methods registered after the
            // first getFunctionList call do not appear in it.
            return CollectionsKt.plus(CollectionsKt.plus(CollectionsKt.emptyList(), JsbOpenApiModule.Companion.getRegisteredMethods()), JsbModuleBase.companion.getFunctionNames());
        }

        public FunctionListFactory() {
            super(0);
        }
    }
}
