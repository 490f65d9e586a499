/*
 * Adds public gameId, statsType and statsFromFunction strings, readable through getters, to
 * AvatarBase.
 */
package app.avatar.model;

public class AvatarWithExtras extends AvatarBase {
    public String gameId;
    public String statsType;
    public String statsFromFunction;

    /**
     * Adds gameId, statsType and statsFromFunction. Note that avatarKey is the last constructor
     * argument here.
     */
    public AvatarWithExtras(String uid, String avatarUrl, String nickname, String gameId, String statsType, String statsFromFunction, String avatarKey) {
        // avatarKey moves from the seventh parameter into the base's fourth slot, so a caller that
        // puts avatarKey fourth, as AvatarDetail takes it, would have it stored as gameId instead.
        super(uid, avatarUrl, nickname, avatarKey);
        this.gameId = gameId;
        this.statsType = statsType;
        this.statsFromFunction = statsFromFunction;
    }

    public String getGameId() {
        return gameId;
    }

    public String getStatsFromFunction() {
        return statsFromFunction;
    }

    public String getStatsType() {
        return statsType;
    }
}
