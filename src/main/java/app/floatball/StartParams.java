package app.floatball;

/**
 * The channel-volume icons, by the names VolumeChannelPanel uses.
 */
public final class StartParams {
    public static final int iconVolumeOn = R.drawable.floatball_volume_on;
    public static final int iconVolumeMuted = R.drawable.floatball_volume_muted;
}
