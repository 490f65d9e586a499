/*
 * Maps readable names to the string resource ids of the floating-ball UI, so toasts and labels
 * look them up through these fields. Each field is a fixed reference to one string resource, and
 * two of the names share a single string.
 */
package app.floatball;

/**
 * Strings of the floating ball (toasts and labels).
 */
public final class NotificationIds {
    public static final int screenshotSavedToGallery = R.string.floatball_screenshot_saved;
    public static final int appInForeground = R.string.floatball_app_in_foreground;
    public static final int overlayPermissionTip = R.string.floatball_overlay_permission_tip;
    public static final int overlayMessage = R.string.floatball_overlay_message;
    public static final int teamCodeLabel = R.string.floatball_team_code_label;
    public static final int teamCodeStatus = R.string.floatball_team_code_status;
    public static final int memberLabel = R.string.floatball_member_label;
    /**
     * copiedToast and copySuccess resolve to the same string, so editing it changes both messages.
     */
    public static final int copiedToast = R.string.floatball_copied;
    public static final int copySuccess = R.string.floatball_copied;
    public static final int featureDisabled = R.string.floatball_feature_disabled;
    public static final int tooFrequent = R.string.floatball_too_frequent;
    public static final int tabHint = R.string.floatball_tab_hint;
    public static final int volumeHint = R.string.floatball_volume_hint;
    /**
     * This string is looked up like the others; any formatting of its text happens where it is
     * used.
     */
    public static final int onMicCount = R.string.floatball_on_mic_count;
    public static final int copyIdTitle = R.string.floatball_copy_id_title;
    public static final int quickChatTitle = R.string.floatball_quick_chat_title;
    public static final int tipClose = R.string.floatball_tip_close;
    public static final int tipTitle = R.string.floatball_tip_title;
    public static final int tipInvite = R.string.floatball_tip_invite;
    public static final int micEnhance = R.string.floatball_mic_enhance;
    public static final int gameVolume = R.string.floatball_game_volume;
    public static final int bulletScreenHint = R.string.floatball_bullet_screen_hint;
    public static final int noiseSwitch = R.string.floatball_noise_switch;
    public static final int footer = R.string.floatball_footer;
    public static final int channelVolume = R.string.floatball_channel_volume;
    public static final int gotIt = R.string.floatball_got_it;
    public static final int guideTitle = R.string.floatball_guide_title;
    public static final int micVolume = R.string.floatball_mic_volume;
}
