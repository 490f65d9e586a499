/*
 * Handlers for Dart method calls about push registration, each taking the channel Result and
 * delegating to PushClient with the application context held by ContextHolder. Every handler
 * except isPushSupported and isXiaomiDevice first checks that ContextHolder has a context and
 * replies with error code "error" if it does not, so the context must be set before those calls
 * arrive. The getters turn a null from PushClient into an empty list or string and so never reply
 * null. Setters and removers read two string arguments through AppUtils.getParam and stop when it
 * returns null. Otherwise they call PushClient and reply success(null). The class does no
 * dispatch; callers pick the handler by method name.
 */
package app.push.bridge;

import app.device.SystemHelper;
import app.push.analytic.xm.AppUtils;
import app.push.analytic.xm.ContextHolder;

import io.flutter.plugin.common.MethodCall;
import io.flutter.plugin.common.MethodChannel;

import java.util.List;

import kotlin.collections.CollectionsKt;
import kotlin.jvm.internal.DefaultConstructorMarker;
import kotlin.jvm.internal.Intrinsics;

import push.client.PushClient;

/**
 * 转发工具方法的调用到指定处理类
 */
public final class PushMethodRouter {

    /**
     * All handlers live on this instance, and callers reach them through
     * PushMethodRouter.Companion.
     */
    public static final Companion Companion = new Companion(null);

    public static final class Companion {
        public Companion() {
        }

        public final void getAliases(MethodChannel.Result result) {
            Intrinsics.checkNotNullParameter(result, "result");
            // The context is read again for the PushClient call rather than kept, so the checked
            // value and the value used come from two separate reads.
            if (ContextHolder.getAppContext() == null) {
                result.error("error", "Context is NULL,Please set it first!", null);
                return;
            }
            List<String> aliases = PushClient.getAliases(ContextHolder.getAppContext());
            // A null list is sent as an empty list rather than null.
            result.success(aliases == null ? CollectionsKt.emptyList() : aliases);
        }

        public final void getTopics(MethodChannel.Result result) {
            Intrinsics.checkNotNullParameter(result, "result");
            if (ContextHolder.getAppContext() == null) {
                result.error("error", "Context is NULL,Please set it first!", null);
                return;
            }
            List<String> topics = PushClient.getTopics(ContextHolder.getAppContext());
            // Same null-to-empty rule as getAliases.
            result.success(topics == null ? CollectionsKt.emptyList() : topics);
        }

        public final void getUserAccounts(MethodChannel.Result result) {
            Intrinsics.checkNotNullParameter(result, "result");
            if (ContextHolder.getAppContext() == null) {
                result.error("error", "Context is NULL,Please set it first!", null);
                return;
            }
            List<String> userAccounts = PushClient.getUserAccounts(ContextHolder.getAppContext());
            // Same null-to-empty rule as getAliases.
            result.success(userAccounts == null ? CollectionsKt.emptyList() : userAccounts);
        }

        public final void getRegId(MethodChannel.Result result) {
            Intrinsics.checkNotNullParameter(result, "result");
            if (ContextHolder.getAppContext() == null) {
                result.error("error", "Context is NULL,Please set it first!", null);
                return;
            }
            String regId = PushClient.getRegId(ContextHolder.getAppContext());
            // A null reg id is sent as an empty string rather than null.
            result.success(regId == null ? "" : regId);
        }

        public final void isPushSupported(MethodChannel.Result result) {
            Intrinsics.checkNotNullParameter(result, "result");
            // Always replies false, without calling PushClient or needing a context.
            result.success(false);
        }

        public final void isXiaomiDevice(MethodChannel.Result result) {
            Intrinsics.checkNotNullParameter(result, "result");
            // This is the only reply besides isPushSupported that needs no context. The value is
            // sent as isXiaoMi returns it.
            result.success(SystemHelper.DeviceChecks.INSTANCE.isXiaoMi());
        }

        public final void setAlias(MethodCall call, MethodChannel.Result result) {
            Intrinsics.checkNotNullParameter(call, "call");
            Intrinsics.checkNotNullParameter(result, "result");
            if (ContextHolder.getAppContext() == null) {
                result.error("error", "Context is NULL,Please set it first!", null);
                return;
            }
            // When getParam returns null this method returns without a reply of its own; getParam
            // is the call that holds result on that path.
            String alias = AppUtils.getParam(call, result, "alias");
            if (alias == null) return;
            // category is read only after alias is found, so a missing alias stops before category
            // is looked up.
            String category = AppUtils.getParam(call, result, "category");
            if (category == null) return;
            // The reply comes after PushClient.setAlias returns; if that call throws, no reply is
            // sent here and the exception reaches the caller.
            PushClient.setAlias(ContextHolder.getAppContext(), alias, category);
            result.success(null);
        }

        public final void setUserAccount(MethodCall call, MethodChannel.Result result) {
            Intrinsics.checkNotNullParameter(call, "call");
            Intrinsics.checkNotNullParameter(result, "result");
            if (ContextHolder.getAppContext() == null) {
                result.error("error", "Context is NULL,Please set it first!", null);
                return;
            }
            // The Dart argument key is "userAccount", while the "category" key is the same one the
            // other setters read.
            String account = AppUtils.getParam(call, result, "userAccount");
            if (account == null) return;
            String category = AppUtils.getParam(call, result, "category");
            if (category == null) return;
            // Same order as setAlias: both arguments first, then PushClient, then success(null).
            PushClient.setUserAccount(ContextHolder.getAppContext(), account, category);
            result.success(null);
        }

        public final void setTopic(MethodCall call, MethodChannel.Result result) {
            Intrinsics.checkNotNullParameter(call, "call");
            Intrinsics.checkNotNullParameter(result, "result");
            if (ContextHolder.getAppContext() == null) {
                result.error("error", "Context is NULL,Please set it first!", null);
                return;
            }
            String topic = AppUtils.getParam(call, result, "topic");
            if (topic == null) return;
            String category = AppUtils.getParam(call, result, "category");
            if (category == null) return;
            // Same pattern as setAlias, with the "topic" key.
            PushClient.setTopic(ContextHolder.getAppContext(), topic, category);
            result.success(null);
        }

        public final void removeAlias(MethodCall call, MethodChannel.Result result) {
            Intrinsics.checkNotNullParameter(call, "call");
            Intrinsics.checkNotNullParameter(result, "result");
            if (ContextHolder.getAppContext() == null) {
                result.error("error", "Context is NULL,Please set it first!", null);
                return;
            }
            String alias = AppUtils.getParam(call, result, "alias");
            if (alias == null) return;
            String category = AppUtils.getParam(call, result, "category");
            if (category == null) return;
            // Mirrors setAlias with the same two keys, calling the remove variant.
            PushClient.removeAlias(ContextHolder.getAppContext(), alias, category);
            result.success(null);
        }

        public final void removeUserAccount(MethodCall call, MethodChannel.Result result) {
            Intrinsics.checkNotNullParameter(call, "call");
            Intrinsics.checkNotNullParameter(result, "result");
            if (ContextHolder.getAppContext() == null) {
                result.error("error", "Context is NULL,Please set it first!", null);
                return;
            }
            String account = AppUtils.getParam(call, result, "userAccount");
            if (account == null) return;
            String category = AppUtils.getParam(call, result, "category");
            if (category == null) return;
            // Mirrors setUserAccount with the same two keys.
            PushClient.removeUserAccount(ContextHolder.getAppContext(), account, category);
            result.success(null);
        }

        public final void removeTopic(MethodCall call, MethodChannel.Result result) {
            Intrinsics.checkNotNullParameter(call, "call");
            Intrinsics.checkNotNullParameter(result, "result");
            if (ContextHolder.getAppContext() == null) {
                result.error("error", "Context is NULL,Please set it first!", null);
                return;
            }
            String topic = AppUtils.getParam(call, result, "topic");
            if (topic == null) return;
            String category = AppUtils.getParam(call, result, "category");
            if (category == null) return;
            // Mirrors setTopic with the same two keys.
            PushClient.removeTopic(ContextHolder.getAppContext(), topic, category);
            result.success(null);
        }

        /**
         * Used by the Companion field initializer; the marker argument is ignored.
         */
        public Companion(DefaultConstructorMarker marker) {
            this();
        }
    }
}
