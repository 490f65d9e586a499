/*
 * Adds a mutable male flag to AvatarBase; AvatarConfig keeps a list of these as its replyUsers.
 */
package app.avatar.model;

public class AvatarState extends AvatarBase {
    public boolean male;

    public boolean isMale() {
        return male;
    }

    public void setMale(boolean male) {
        this.male = male;
    }

    /**
     * Takes the base arguments in AvatarBase order, with male last.
     */
    public AvatarState(String uid, String avatarUrl, String nickname, String avatarKey, boolean male) {
        super(uid, avatarUrl, nickname, avatarKey);
        this.male = male;
    }

    /**
     * All base strings are empty and male is false.
     */
    public AvatarState() {
        super("", "", "", "");
    }
}
