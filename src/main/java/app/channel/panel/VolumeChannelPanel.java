/*
 * Binds a panel's channel sound controls: a volume bar with a mute button, two more bars, three
 * switches and labels, and styles them with two font weights. The level lives in volume and muted.
 * applyVolume and setMuted drive the bar and mute icon from code, while the two listeners turn
 * user actions into EventBus posts: a VisibleParam for a mute tap and a CountParam for a finished
 * drag. The listeners are field initializers, which Java runs before the constructor body, so they
 * already exist when the constructor attaches them.
 */
package app.channel.panel;

import android.content.Context;
import android.graphics.Typeface;
import android.view.View;
import android.widget.SeekBar;

import androidx.appcompat.widget.AppCompatImageView;
import androidx.appcompat.widget.AppCompatSeekBar;
import androidx.appcompat.widget.AppCompatTextView;
import androidx.appcompat.widget.LinearLayoutCompat;
import androidx.constraintlayout.widget.ConstraintLayout;

import com.kyleduo.switchbutton.SwitchButton;

import app.log.Logger;
import app.floatball.StartParams;
import app.floatball.ViewIds;
import app.report.param.CountParam;
import app.report.param.VisibleParam;
import app.support.device.FontLoader;
import org.greenrobot.eventbus.EventBus;

public class VolumeChannelPanel {
    public final String logTag = "menu_sounds";

    /**
     * Stops closer together than this are deferred to the end of the window. lastVolumeChangeTime
     * starts at 0, so the first stop always passes.
     */
    public final int throttleMillis = 500;
    /**
     * Time of the last stop whose level was posted, in epoch milliseconds from
     * System.currentTimeMillis.
     */
    public long lastVolumeChangeTime;


    public AppCompatImageView leftIcon;
    public AppCompatImageView muteIcon;
    public AppCompatImageView rightIcon;

    public AppCompatSeekBar volumeSeekBar;
    public AppCompatSeekBar leftSeekBar;
    public AppCompatSeekBar rightSeekBar;

    public AppCompatTextView headerText;
    public ConstraintLayout topRow;
    public ConstraintLayout bottomRow;

    public AppCompatTextView leftLabel;
    public AppCompatTextView rightLabel;

    public SwitchButton soundSwitch;
    public SwitchButton vibrationSwitch;
    public SwitchButton musicSwitch;

    public LinearLayoutCompat volumeRow;
    public LinearLayoutCompat balanceRow;

    public AppCompatTextView titleText;
    public AppCompatTextView valueText;
    public AppCompatTextView statusText;
    public AppCompatTextView summaryText;
    public AppCompatTextView hintText;

    public LinearLayoutCompat extraRow;

    public VolumeChannelPanel(View root, Context context) {
        leftIcon = root.findViewById(ViewIds.leftIcon);
        muteIcon = root.findViewById(ViewIds.muteIcon);
        rightIcon = root.findViewById(ViewIds.rightIcon);

        volumeSeekBar = root.findViewById(ViewIds.volumeSeekBar);
        leftSeekBar = root.findViewById(ViewIds.leftSeekBar);
        rightSeekBar = root.findViewById(ViewIds.rightSeekBar);

        headerText = root.findViewById(ViewIds.headerText);

        topRow = root.findViewById(ViewIds.topRow);
        bottomRow = root.findViewById(ViewIds.bottomRow);

        leftLabel = root.findViewById(ViewIds.leftLabel);
        rightLabel = root.findViewById(ViewIds.rightLabel);

        soundSwitch = root.findViewById(ViewIds.soundSwitch);
        vibrationSwitch = root.findViewById(ViewIds.vibrationSwitch);
        musicSwitch = root.findViewById(ViewIds.musicSwitch);

        volumeRow = root.findViewById(ViewIds.volumeRow);
        balanceRow = root.findViewById(ViewIds.balanceRow);

        titleText = root.findViewById(ViewIds.titleText);
        valueText = root.findViewById(ViewIds.valueText);
        statusText = root.findViewById(ViewIds.statusText);
        summaryText = root.findViewById(ViewIds.summaryText);
        hintText = root.findViewById(ViewIds.hintText);

        extraRow = root.findViewById(ViewIds.extraRow);

        // Each weight is applied only when its load returns non-null; otherwise those views keep
        // the layout's typeface.
        Typeface regular = FontLoader.loadPoppinsRegular(context);
        if (regular != null) {
            leftLabel.setTypeface(regular);
            rightLabel.setTypeface(regular);
            hintText.setTypeface(regular);
        }

        Typeface semibold = FontLoader.loadPoppinsSemiBold(context);
        if (semibold != null) {
            headerText.setTypeface(semibold);
            summaryText.setTypeface(semibold);
            titleText.setTypeface(semibold);
            valueText.setTypeface(semibold);
            statusText.setTypeface(semibold);
        }

        // Removes the default padding around each bar's track.
        volumeSeekBar.setPadding(0, 0, 0, 0);
        leftSeekBar.setPadding(0, 0, 0, 0);
        rightSeekBar.setPadding(0, 0, 0, 0);

        volumeSeekBar.setOnSeekBarChangeListener(seekBarListener);
        muteIcon.setOnClickListener(muteClickListener);
    }

    /**
     * Shows volumeValue on the bar and picks the icon from it: above 0 gives the on icon, 0 gives
     * the muted icon.
     */
    public void applyVolume(int volumeValue) {
        // While muted the stored level is kept, so setMuted(false) brings back the earlier level.
        if (!muted)
            this.volume = volumeValue;
        if (volumeSeekBar != null)
            volumeSeekBar.setProgress(volumeValue);
        if (muteIcon != null)
            muteIcon.setImageResource(volumeValue > 0 ? StartParams.iconVolumeOn : StartParams.iconVolumeMuted);
    }

    public int volume;


    /**
     * Order matters: muted is set before applyVolume, so when muting, the 0 passed on is not
     * stored. Example: with volume 60, setMuted(true) shows 0 and keeps volume 60, and
     * setMuted(false) then shows 60 again. mute must not be null, since it is unboxed.
     */
    public void setMuted(Boolean mute) {
        Logger.INSTANCE.log(logTag, "setChannelVolumeMute = " + mute);
        muted = mute;
        applyVolume(muted ? 0 : volume);
    }


    public boolean muted;

    public View.OnClickListener muteClickListener = new View.OnClickListener() {
        // Does not change the bar, the icon or muted itself. It only posts the request: true to
        // mute when the bar is above 0, false to unmute when it is at 0.
        @Override
        public void onClick(View v) {
            if (volumeSeekBar == null) return;
            // A non-zero level means the button asks to mute
            boolean isMute = volumeSeekBar.getProgress() > 0;
            Logger.INSTANCE.log(logTag, "Channel Vol - mute btn clicked - isMute = " + isMute);
            EventBus.getDefault().post(new VisibleParam(isMute));
        }
    };

    public SeekBar.OnSeekBarChangeListener seekBarListener = new SeekBar.OnSeekBarChangeListener() {
        // Only the end of a drag is acted on; progress changes during a drag post nothing.
        @Override
        public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
        }

        @Override
        public void onStartTrackingTouch(SeekBar seekBar) {
        }

        @Override
        public void onStopTrackingTouch(SeekBar seekBar) {
            // A stop that follows the previous one within throttleMillis is taken again once the
            // window has passed, so the bar's last level is still posted.
            long now = System.currentTimeMillis();
            if (now - lastVolumeChangeTime < throttleMillis) {
                // The deferred call runs once the rest of the window has passed and checks again.
                // It reads the bar's progress at that later time, not at the original stop.
                seekBar.postDelayed(() -> onStopTrackingTouch(seekBar), throttleMillis - (now - lastVolumeChangeTime));
                return;
            }

            // The timestamp moves only on accepted stops, so a deferred stop does not extend the
            // window: stops at 0 and 400 ms post the first at once and the second at 500 ms.
            lastVolumeChangeTime = now;
            int level = seekBar.getProgress();
            // The stored level is updated here even while muted, unlike in applyVolume.
            volume = level;

            Logger.INSTANCE.log(logTag, "Channel Vol - onStopTrackingTouch = " + level);
            EventBus.getDefault().post(new CountParam(level));

            // The icon follows the same rule as applyVolume: above 0 is on, 0 is muted.
            if (muteIcon != null)
                muteIcon.setImageResource(level > 0 ? StartParams.iconVolumeOn : StartParams.iconVolumeMuted);
        }
    };
}
