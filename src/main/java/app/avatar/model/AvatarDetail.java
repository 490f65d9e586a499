/*
 * Adds public copyToast and teamCode strings, with getters only, to AvatarBase.
 */
package app.avatar.model;

public class AvatarDetail extends AvatarBase {
    public String copyToast;
    public String teamCode;

    /**
     * Here avatarKey comes before copyToast and teamCode, unlike AvatarWithExtras.
     */
    public AvatarDetail(String uid, String avatarUrl, String nickname, String avatarKey, String copyToast, String teamCode) {
        // The base fields are set first; the two extras are then assigned by name, so their order
        // here does not matter.
        super(uid, avatarUrl, nickname, avatarKey);
        this.teamCode = teamCode;
        this.copyToast = copyToast;
    }

    public String getCopyToast() {
        return copyToast;
    }

    public String getTeamCode() {
        return teamCode;
    }
}
