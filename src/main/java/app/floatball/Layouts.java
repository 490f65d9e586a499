package app.floatball;

/**
 * Layouts the floating-ball views inflate, by the names their code uses.
 */
public final class Layouts {
    public static final int overlay = R.layout.floatball_overlay;
    public static final int soundEffectItem = R.layout.floatball_sound_effect_item;
    public static final int optionItem = R.layout.floatball_option_item;
    public static final int userItem = R.layout.floatball_user_item;
    public static final int teamCodeHeader = R.layout.floatball_team_code_header;
    public static final int danmakuLayout = R.layout.floatball_danmaku;
}
