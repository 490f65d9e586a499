/*
 * Turns JSON array strings into model lists. parseCategories reads an array of category objects
 * and hands each one's messageList to parseSounds, which builds a SoundEffect per element. Missing
 * fields become empty strings, and a parse error ends parsing without throwing. In that case
 * whatever was built up to that point is returned.
 */
package app.support;

import android.util.Log;

import app.avatar.model.AvatarResponse;
import app.avatar.model.SoundEffect;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

public class SoundEffectParser {
    public static String mediaType = "image";
    public static boolean moreQuickChatsRedPoint = false;

    /**
     * optString yields "" for absent keys, so every SoundEffect gets non-null strings; for example
     * {"id":"7"} gives id "7" and empty name, url and reply fields.
     */
    public static List<SoundEffect> parseSounds(String jsonStr) {
        Log.e("SoundEffectUtilSoundEffectUtil", jsonStr);
        List<SoundEffect> list = new ArrayList();
        try {
            // Malformed or empty input throws here and is caught below, giving an empty list.
            JSONArray jsonArray = new JSONArray(jsonStr);
            for (int i = 0; i < jsonArray.length(); i++) {
                // An element that is not an object throws and stops the loop, so elements after it
                // are dropped while those before it are kept.
                JSONObject jsonObject = jsonArray.getJSONObject(i);
                if (jsonObject != null) {
                    String id = jsonObject.optString("id");
                    String name = jsonObject.optString("name");
                    String categoryName = jsonObject.optString("categoryName");
                    String soundReplyId = jsonObject.optString("soundReplyId");
                    String soundReplyName = jsonObject.optString("soundReplyName");
                    String soundReplyUrl = jsonObject.optString("soundReplyUrl");
                    String effectType = jsonObject.optString("effectType");
                    String url = jsonObject.optString("url");
                    SoundEffect soundEffect = new SoundEffect(id, name, categoryName);
                    soundEffect.setEffectType(effectType);
                    soundEffect.setUrl(url);
                    soundEffect.setSoundReplyId(soundReplyId);
                    soundEffect.setSoundReplyUrl(soundReplyUrl);
                    soundEffect.setSoundReplyName(soundReplyName);
                    list.add(soundEffect);
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        // Never null; on any failure the list holds only the entries parsed before the failure.
        return list;
    }

    /**
     * Each category's fields go into the AvatarResponse setters of the same names, and its
     * messageList into setItems.
     */
    public static List<AvatarResponse> parseCategories(String jsonStr) {
        Log.e("SoundEffectUtilSoundEffectUtilgetSoundEffectConfigFromJson", jsonStr);
        List<AvatarResponse> list = new ArrayList();
        try {
            // Same failure rules as parseSounds: bad input gives an empty list, and a bad element
            // truncates the result at that point.
            JSONArray jsonArray = new JSONArray(jsonStr);
            for (int i = 0; i < jsonArray.length(); i++) {
                JSONObject jsonObject = jsonArray.getJSONObject(i);
                if (jsonObject != null) {
                    String categoryName = jsonObject.optString("categoryName");
                    String categoryId = jsonObject.optString("categoryId");
                    String authorName = jsonObject.optString("authorName");
                    String authorId = jsonObject.optString("authorId");
                    String categoryImageUrl = jsonObject.optString("categoryImageUrl");
                    String categoryType = jsonObject.optString("categoryType");
                    // optString returns the nested array as its JSON text, which parseSounds
                    // parses again; a missing messageList yields "" and therefore an empty item
                    // list.
                    List<SoundEffect> sounds = parseSounds(jsonObject.optString("messageList"));
                    AvatarResponse avatarResponse = new AvatarResponse();
                    avatarResponse.setAuthorName(authorName);
                    avatarResponse.setAuthorId(authorId);
                    avatarResponse.setCategoryId(categoryId);
                    avatarResponse.setCategoryImageUrl(categoryImageUrl);
                    avatarResponse.setCategoryName(categoryName);
                    avatarResponse.setCategoryType(categoryType);
                    avatarResponse.setItems(sounds);
                    list.add(avatarResponse);
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return list;
    }
}
