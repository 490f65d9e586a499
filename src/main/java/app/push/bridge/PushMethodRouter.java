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
     * Every handler that calls PushClient first checks the app context. If ContextHolder has none,
     * it replies with error code "error" and returns, so PushClient is never called with a null
     * context.
     */
    public static final Companion Companion = new Companion(null);

    public static final class Companion {
        public Companion() {
        }

        public final void getAliases(MethodChannel.Result result) {
            Intrinsics.checkNotNullParameter(result, "result");
            if (ContextHolder.getAppContext() == null) {
                result.error("error", "Context is NULL,Please set it first!", null);
                return;
            }
            List<String> aliases = PushClient.getAliases(ContextHolder.getAppContext());
            // A null list from PushClient is sent as an empty list, so the Dart side always
            // receives a list. getTopics and getUserAccounts below do the same.
            result.success(aliases == null ? CollectionsKt.emptyList() : aliases);
        }

        public final void getTopics(MethodChannel.Result result) {
            Intrinsics.checkNotNullParameter(result, "result");
            if (ContextHolder.getAppContext() == null) {
                result.error("error", "Context is NULL,Please set it first!", null);
                return;
            }
            List<String> topics = PushClient.getTopics(ContextHolder.getAppContext());
            result.success(topics == null ? CollectionsKt.emptyList() : topics);
        }

        public final void getUserAccounts(MethodChannel.Result result) {
            Intrinsics.checkNotNullParameter(result, "result");
            if (ContextHolder.getAppContext() == null) {
                result.error("error", "Context is NULL,Please set it first!", null);
                return;
            }
            List<String> userAccounts = PushClient.getUserAccounts(ContextHolder.getAppContext());
            result.success(userAccounts == null ? CollectionsKt.emptyList() : userAccounts);
        }

        public final void getRegion(MethodChannel.Result result) {
            Intrinsics.checkNotNullParameter(result, "result");
            if (ContextHolder.getAppContext() == null) {
                result.error("error", "Context is NULL,Please set it first!", null);
                return;
            }
            String region = PushClient.getRegion(ContextHolder.getAppContext());
            // A null region is sent as an empty string rather than null.
            result.success(region == null ? "" : region);
        }

        public final void isPushSupported(MethodChannel.Result result) {
            Intrinsics.checkNotNullParameter(result, "result");
            // This always replies false, with no check of the device or context.
            result.success(false);
        }

        public final void getDeviceInfo(MethodChannel.Result result) {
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
            // Both parameters are read before PushClient is called. "category" is always the third
            // argument in the set and remove calls below.
            String alias = (String) AppUtils.getParam(call, result, "alias");
            if (alias == null) return;
            String category = (String) AppUtils.getParam(call, result, "category");
            if (category == null) return;
            PushClient.setAlias(ContextHolder.getAppContext(), alias, category);
            // The reply is success(null) once PushClient returns, so nothing from PushClient is
            // passed back to Dart.
            result.success(null);
        }

        public final void setUserAccount(MethodCall call, MethodChannel.Result result) {
            Intrinsics.checkNotNullParameter(call, "call");
            Intrinsics.checkNotNullParameter(result, "result");
            if (ContextHolder.getAppContext() == null) {
                result.error("error", "Context is NULL,Please set it first!", null);
                return;
            }
            // The second value passed on is the "category" parameter, not a second account.
            String account1 = (String) AppUtils.getParam(call, result, "userAccount");
            if (account1 == null) return;
            String account2 = (String) AppUtils.getParam(call, result, "category");
            if (account2 == null) return;
            PushClient.setUserAccount(ContextHolder.getAppContext(), account1, account2);
            result.success(null);
        }

        public final void setTopic(MethodCall call, MethodChannel.Result result) {
            Intrinsics.checkNotNullParameter(call, "call");
            Intrinsics.checkNotNullParameter(result, "result");
            if (ContextHolder.getAppContext() == null) {
                result.error("error", "Context is NULL,Please set it first!", null);
                return;
            }
            String topic1 = (String) AppUtils.getParam(call, result, "topic");
            if (topic1 == null) return;
            String topic2 = (String) AppUtils.getParam(call, result, "category");
            if (topic2 == null) return;
            PushClient.setTopic(ContextHolder.getAppContext(), topic1, topic2);
            result.success(null);
        }

        public final void removeAlias(MethodCall call, MethodChannel.Result result) {
            Intrinsics.checkNotNullParameter(call, "call");
            Intrinsics.checkNotNullParameter(result, "result");
            if (ContextHolder.getAppContext() == null) {
                result.error("error", "Context is NULL,Please set it first!", null);
                return;
            }
            // This uses the same keys as setAlias, so a removal must send the alias and category
            // used when it was set.
            String alis1 = (String) AppUtils.getParam(call, result, "alias");
            if (alis1 == null) return;
            String alis2 = (String) AppUtils.getParam(call, result, "category");
            if (alis2 == null) return;
            PushClient.removeAlias(ContextHolder.getAppContext(), alis1, alis2);
            result.success(null);
        }

        public final void removeUserAccount(MethodCall call, MethodChannel.Result result) {
            Intrinsics.checkNotNullParameter(call, "call");
            Intrinsics.checkNotNullParameter(result, "result");
            if (ContextHolder.getAppContext() == null) {
                result.error("error", "Context is NULL,Please set it first!", null);
                return;
            }
            String account1 = (String) AppUtils.getParam(call, result, "userAccount");
            if (account1 == null) return;
            String account2 = (String) AppUtils.getParam(call, result, "category");
            if (account2 == null) return;
            PushClient.removeUserAccount(ContextHolder.getAppContext(), account1, account2);
            result.success(null);
        }

        public final void removeTopic(MethodCall call, MethodChannel.Result result) {
            Intrinsics.checkNotNullParameter(call, "call");
            Intrinsics.checkNotNullParameter(result, "result");
            if (ContextHolder.getAppContext() == null) {
                result.error("error", "Context is NULL,Please set it first!", null);
                return;
            }
            String topic1 = (String) AppUtils.getParam(call, result, "topic");
            if (topic1 == null) return;
            String topic2 = (String) AppUtils.getParam(call, result, "category");
            if (topic2 == null) return;
            PushClient.removeTopic(ContextHolder.getAppContext(), topic1, topic2);
            result.success(null);
        }

        /**
         * This only delegates to the no-arg constructor; the static Companion field is built
         * through it.
         */
        public Companion(DefaultConstructorMarker marker) {
            this();
        }
    }
}
