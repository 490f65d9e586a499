/*
 * Gives stable names to the drawable resource ids that the floating-ball UI uses, so views refer
 * to these fields instead of R directly. Several names resolve to the same drawable.
 */
package app.floatball;

/**
 * Drawables of the floating ball.
 */
public final class ImageDefaults {
    public static final int defaultIcon = R.drawable.floatball_default_icon;
    /**
     * defaultPlaceholderRes, placeholder and defaultAvatar all resolve to one drawable, so
     * replacing that file changes all three.
     */
    public static final int defaultPlaceholderRes = R.drawable.floatball_placeholder;
    public static final int placeholder = R.drawable.floatball_placeholder;
    public static final int defaultAvatar = R.drawable.floatball_placeholder;
    /**
     * volumeOn and volumeMuted share their drawables with the channel-volume icons in StartParams.
     */
    public static final int volumeOn = R.drawable.floatball_volume_on;
    public static final int volumeMuted = R.drawable.floatball_volume_muted;
    public static final int micOn = R.drawable.floatball_mic_on;
    public static final int micMuted = R.drawable.floatball_mic_muted;
    public static final int micDisabled = R.drawable.floatball_mic_disabled;
    public static final int whatsappIcon = R.drawable.floatball_whatsapp;
    public static final int telegramIcon = R.drawable.floatball_telegram;
    public static final int messengerIcon = R.drawable.floatball_messenger;
    public static final int danmakuDecoration = R.drawable.floatball_danmaku_bg;
    public static final int bubbleLeft = R.drawable.floatball_bubble_left;
    public static final int bubbleRight = R.drawable.floatball_bubble_right;
    /**
     * These two point at the selected and unselected icon drawables.
     */
    public static final int maleIcon = R.drawable.floatball_icon_selected;
    public static final int femaleIcon = R.drawable.floatball_icon_unselected;
    public static final int picCategoryIcon = R.drawable.floatball_pic_category;
    public static final int soundCategoryIcon = R.drawable.floatball_sound_category;
    public static final int loadFailedImage = R.drawable.floatball_load_failed;
    public static final int pictureDefault = R.drawable.floatball_picture_default;
}
