/*
 * Static pass-throughs to MiPushClient, each taking the Context the SDK requires and holding no
 * state of its own. The getters return the SDK's alias, topic and account lists and the
 * registration id. The setters and removers forward a name plus a category, and the SDK's own
 * method names differ: removeAlias calls unsetAlias, setTopic calls subscribe, removeTopic calls
 * unsubscribe.
 */
package push.client;

import android.content.Context;

import com.xiaomi.mipush.sdk.MiPushClient;

import java.util.List;

/**
 * The MiPush client calls PushMethodRouter makes, under the router's names.
 */
public final class PushClient {

    public static List<String> getAliases(Context context) {
        return MiPushClient.getAllAlias(context);
    }

    public static List<String> getTopics(Context context) {
        return MiPushClient.getAllTopic(context);
    }

    public static List<String> getUserAccounts(Context context) {
        return MiPushClient.getAllUserAccount(context);
    }

    public static String getRegId(Context context) {
        return MiPushClient.getRegId(context);
    }

    public static void setAlias(Context context, String alias, String category) {
        MiPushClient.setAlias(context, alias, category);
    }

    public static void removeAlias(Context context, String alias, String category) {
        MiPushClient.unsetAlias(context, alias, category);
    }

    public static void setUserAccount(Context context, String userAccount, String category) {
        MiPushClient.setUserAccount(context, userAccount, category);
    }

    public static void removeUserAccount(Context context, String userAccount, String category) {
        MiPushClient.unsetUserAccount(context, userAccount, category);
    }

    public static void setTopic(Context context, String topic, String category) {
        MiPushClient.subscribe(context, topic, category);
    }

    public static void removeTopic(Context context, String topic, String category) {
        MiPushClient.unsubscribe(context, topic, category);
    }
}
