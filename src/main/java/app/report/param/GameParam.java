package app.report.param;

import app.avatar.model.AvatarConfig;

/**
 * The param of current avatar config
 */
public class GameParam extends ReportParam {

    public AvatarConfig avatarConfig;

    /**
     * Keeps the given reference itself. Null is accepted and the field can be reassigned.
     */
    public GameParam(AvatarConfig avatarConfig) {
        this.avatarConfig = avatarConfig;
    }
}
