// Stand-in for the Xiaomi MiPush SDK: MiPushClient. It reaches no Xiaomi server, so registration gives no reg id;
// the aliases, topics and user accounts it is given are kept per context (in that context's preferences) and reported back.
package com.xiaomi.mipush.sdk;

import android.content.Context;
import android.content.SharedPreferences;

import com.xiaomi.channel.commonutils.android.Region;

import java.util.ArrayList;
import java.util.List;
import java.util.Set;
import java.util.TreeSet;

/**
 * Unlike the SDK, no command here sends a result to PushMessageReceiver's callbacks; each change
 * is written straight to preferences and read back at once by the getAll methods.
 */
public final class MiPushClient {

    /**
     * The region is ignored here, while the SDK uses it to choose its servers.
     */
    public static void setRegion(Region region) {
    }

    public static void registerPush(Context context, String appId, String appKey) {
    }

    public static String getRegId(Context context) {
        return null;
    }

    public static void setAlias(Context context, String alias, String category) {
        change(context, "alias", alias, true);
    }

    public static void unsetAlias(Context context, String alias, String category) {
        change(context, "alias", alias, false);
    }

    public static void setUserAccount(Context context, String userAccount, String category) {
        change(context, "account", userAccount, true);
    }

    public static void unsetUserAccount(Context context, String userAccount, String category) {
        change(context, "account", userAccount, false);
    }

    public static void subscribe(Context context, String topic, String category) {
        change(context, "topic", topic, true);
    }

    public static void unsubscribe(Context context, String topic, String category) {
        change(context, "topic", topic, false);
    }

    public static List<String> getAllAlias(Context context) {
        return new ArrayList<>(prefs(context).getStringSet("alias", Set.of()));
    }

    public static List<String> getAllTopic(Context context) {
        return new ArrayList<>(prefs(context).getStringSet("topic", Set.of()));
    }

    public static List<String> getAllUserAccount(Context context) {
        return new ArrayList<>(prefs(context).getStringSet("account", Set.of()));
    }

    private static SharedPreferences prefs(Context context) {
        return context.getSharedPreferences("mipush_stand_in", Context.MODE_PRIVATE);
    }

    private static void change(Context context, String kind, String value, boolean add) {
        Set<String> values = new TreeSet<>(prefs(context).getStringSet(kind, Set.of()));
        if (add) {
            values.add(value);
        } else {
            values.remove(value);
        }
        prefs(context).edit().putStringSet(kind, values).apply();
    }
}
