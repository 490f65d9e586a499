/*
 * Holds the uid, avatarUrl, nickname and avatarKey strings that AvatarDetail, AvatarState and
 * AvatarWithExtras all build on; the fields are public, and each of them except avatarKey also has
 * a setter.
 */
package app.avatar.model;

public class AvatarBase {
    public String nickname;
    public String avatarUrl;
    public String uid;
    public String avatarKey;

    public String getAvatarUrl() {
        return avatarUrl;
    }

    /**
     * Parameter order is uid, avatarUrl, nickname, avatarKey, and each subclass passes its own
     * arguments through here.
     */
    public AvatarBase(String uid, String avatarUrl, String nickname, String avatarKey) {
        this.uid = uid;
        this.avatarUrl = avatarUrl;
        this.nickname = nickname;
        this.avatarKey = avatarKey;
    }

    /**
     * Plain concatenation: avatarUrl "a" and avatarKey "b" give "a&custom_key=b". A null avatarKey
     * yields the text "null".
     */
    public String getAvatarUrlWithKey() {
        return this.avatarUrl + "&custom_key=" + this.avatarKey;
    }

    public String getNickname() {
        return nickname;
    }

    public String getUid() {
        return uid;
    }

    public void setAvatarUrl(String avatarUrl) {
        this.avatarUrl = avatarUrl;
    }

    public void setNickname(String nickname) {
        this.nickname = nickname;
    }

    public void setUid(String uid) {
        this.uid = uid;
    }
}
