package app.floatball;

/**
 * Strings of the floating ball (toasts and labels), by the names their code uses.
 */
public final class NotificationIds {
    public static final int screenshotSavedToGallery = R.string.floatball_screenshot_saved;
    public static final int appInForeground = R.string.floatball_app_in_foreground;
    public static final int overlayPermissionTip = R.string.floatball_overlay_permission_tip;
    public static final int overlayMessage = R.string.floatball_overlay_message;
    public static final int teamCodeLabel = R.string.floatball_team_code_label;
    public static final int teamCodeStatus = R.string.floatball_team_code_status;
    public static final int memberLabel = R.string.floatball_member_label;
    public static final int copiedToast = R.string.floatball_copied;
    public static final int copySuccess = R.string.floatball_copied;
    public static final int featureDisabled = R.string.floatball_feature_disabled;
    public static final int tooFrequent = R.string.floatball_too_frequent;
    public static final int a = R.string.floatball_tab_hint;
    public static final int c = R.string.floatball_volume_hint;
    public static final int d = R.string.floatball_on_mic_count;
    public static final int f = R.string.floatball_copy_id_title;
    public static final int g = R.string.floatball_quick_chat_title;
    public static final int h = R.string.floatball_tip_close;
    public static final int i = R.string.floatball_tip_title;
    public static final int j = R.string.floatball_tip_invite;
    public static final int k = R.string.floatball_mic_enhance;
    public static final int o = R.string.floatball_game_volume;
    public static final int q = R.string.floatball_bullet_screen_hint;
    public static final int v = R.string.floatball_noise_switch;
    public static final int w = R.string.floatball_footer;
    public static final int z = R.string.floatball_channel_volume;
    public static final int A = R.string.floatball_got_it;
    public static final int B = R.string.floatball_guide_title;
    public static final int C = R.string.floatball_feature_disabled;
    public static final int D = R.string.floatball_mic_volume;
}
