/*
 * Caches the current user and friend list as raw JSON, parsing them lazily. The setters store new
 * JSON and mark the data stale. The next getUser or getFriends call re-parses once and clears the
 * flag, and later reads return the cached result until the JSON is set again. All state is static
 * and unsynchronized.
 */
package app.support;

import java.util.ArrayList;
import java.util.List;

import app.avatar.model.AvatarDetail;
import app.avatar.model.AvatarWithExtras;

import org.json.JSONArray;
import org.json.JSONObject;

public class UserCache {
    public static String listJson;
    public static AvatarDetail user;
    public static String userJson;
    /**
     * getFriends clears and refills this same instance, so a caller holding the returned list sees
     * it change after the next re-parse.
     */
    public static final List<AvatarWithExtras> friends = new ArrayList();
    public static String currentChannelId = "";
    // Stale flags: the cached objects are re-parsed from the JSON on the next read
    public static boolean listStale = true;
    public static boolean userStale = true;
    public static boolean visible = false;

    /**
     * Returns null when the JSON cannot be parsed; missing fields become empty strings.
     */
    public static AvatarDetail parseUser(String jsonStr) {
        try {
            JSONObject jsonObject = new JSONObject(jsonStr);
            return new AvatarDetail(jsonObject.optString("uid"), jsonObject.optString("avatarUrl"), jsonObject.optString("nickname"), jsonObject.optString("avatarKey"), jsonObject.optString("copyToast"), jsonObject.optString("teamCode"));
        } catch (Exception e) {
            e.printStackTrace();
            return null;
        }
    }

    public static boolean isVisible() {
        return visible;
    }

    public static void setUserJson(String json) {
        userJson = json;
        userStale = true;
    }

    public static void setVisible(boolean value) {
        visible = value;
    }

    public static void setListJson(String json) {
        listJson = json;
        listStale = true;
    }

    public static void setCurrentChannelId(String channelId) {
        // In every case currentChannelId ends up equal to channelId, null included.
        if (channelId == null || !channelId.equals(currentChannelId)) {
            currentChannelId = channelId;
        }
    }

    /**
     * Never returns null; bad input gives an empty list, and an element that fails to parse drops
     * itself and everything after it.
     */
    public static List<AvatarWithExtras> parseFriends(String jsonStr) {
        List<AvatarWithExtras> list = new ArrayList<>();
        try {
            JSONArray jsonArray = new JSONArray(jsonStr);
            for (int i = 0; i < jsonArray.length(); i++) {
                JSONObject jsonObject = jsonArray.getJSONObject(i);
                if (jsonObject != null) {
                    list.add(new AvatarWithExtras(jsonObject.optString("uid"), jsonObject.optString("avatarUrl"), jsonObject.optString("nickname"), jsonObject.optString("gameId"), jsonObject.optString("statsType"), jsonObject.optString("statsFromFunction"), jsonObject.optString("avatarKey")));
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return list;
    }

    public static AvatarDetail getUser() {
        // A null result from a failed parse is still cached, because the flag is cleared
        // regardless, and getUser keeps returning null until setUserJson is called again.
        if (userStale) {
            user = parseUser(userJson);
            userStale = false;
        }
        return user;
    }

    public static List<AvatarWithExtras> getFriends() {
        if (listStale) {
            friends.clear();
            friends.addAll(parseFriends(listJson));
            listStale = false;
        }
        return friends;
    }
}
