/*
 * Shows SoundEffect items as picture rows or sound rows and turns a tap into a GameParam posted on
 * the default EventBus. Taps pass three gates in order: the enabled flag, the currently playing
 * row, and a RetryLimiter that refuses bursts of taps. A sound row stays marked as playing until
 * onPlayFinished or setEnabled(false) clears the mark. Each change redraws the whole list, so only
 * one row shows the playing animation. Tap outcomes are also reported as
 * BallQuickchatItemClickEvent tagged with the current category.
 */
package app.sound.adapter;

import android.content.Context;
import android.graphics.Typeface;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.appcompat.widget.AppCompatImageView;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.recyclerview.widget.RecyclerView;

import app.avatar.model.AvatarConfig;
import app.avatar.model.SoundEffect;
import app.bubble.callback.VoidCallback;
import app.floatball.ImageDefaults;
import app.floatball.Layouts;
import app.floatball.NotificationIds;
import app.floatball.ViewIds;
import app.floatball.ui.util.AppLifecycleHelper;
import app.report.param.GameParam;
import app.report.voiceball.BallQuickchatItemClickEvent;
import app.support.LocaleResources;
import app.support.SoundEffectParser;
import app.support.device.DeviceUtil;
import app.support.device.FontLoader;
import app.ui.headerfooter.BaseListAdapter;

import com.airbnb.lottie.LottieAnimationView;
import com.bumptech.glide.Glide;
import com.bumptech.glide.load.DataSource;
import com.bumptech.glide.load.engine.GlideException;
import com.bumptech.glide.request.RequestListener;
import com.bumptech.glide.request.target.Target;

import org.greenrobot.eventbus.EventBus;

public class SoundEffectsAdapter extends BaseListAdapter<SoundEffect, SoundEffectsAdapter.SoundEffectViewHolder> {

    public Context context;

    /**
     * -1 means nothing is playing. It never equals an adapter position, since positions start at
     * 0.
     */
    public int playingPosition = -1;
    /**
     * Starts false, so taps are refused until setEnabled(true) is called.
     */
    public boolean enabled;

    /**
     * Sent as the location of each tracked selection.
     */
    public String category = "";

    public VoidCallback callback;

    /**
     * Shared by all rows, so the limit counts taps across the whole list, not per item.
     */
    public RetryLimiter clickGuard = new RetryLimiter();

    @Override
    public void onBindViewHolder(SoundEffectViewHolder holder, int position) {
        SoundEffect soundEffect = getItem(position);
        // picture items show an image instead of a sound entry
        if (soundEffect.getEffectType().equals(SoundEffectParser.mediaType)) {
            holder.soundLayout.setVisibility(View.GONE);
            holder.picLayout.setVisibility(View.VISIBLE);
            holder.picture.setVisibility(View.GONE);
            holder.loadingIcon.setVisibility(View.VISIBLE);

            // The picture view first gets the load-failed image, which is shown only if the URL
            // load fails.
            Glide.with(context).load(ImageDefaults.loadFailedImage).into(holder.picture);
            // The URL image is drawn into loadingIcon, with pictureDefault as placeholder. The
            // listener keeps loadingIcon visible on success and swaps to the picture view on
            // failure. Both callbacks return false, so Glide still updates the target itself.
            Glide.with(context).asDrawable().load(soundEffect.getUrl()).placeholder(ImageDefaults.pictureDefault).listener(new RequestListener() {
                @Override
                public boolean onResourceReady(Object resource, Object model, Target target, DataSource dataSource, boolean isFirstResource) {
                    holder.picture.setVisibility(View.GONE);
                    holder.loadingIcon.setVisibility(View.VISIBLE);
                    return false;
                }

                @Override
                public boolean onLoadFailed(GlideException e, Object model, Target target, boolean isFirstResource) {
                    holder.picture.setVisibility(View.VISIBLE);
                    holder.loadingIcon.setVisibility(View.GONE);
                    return false;
                }
            }).into(holder.loadingIcon);

            // Tapping the picture view pauses Glide requests for this adapter's context.
            holder.picture.setOnClickListener(view -> pauseRequests(view));
        } else {
            holder.soundLayout.setVisibility(View.VISIBLE);
            holder.picLayout.setVisibility(View.GONE);

            // The selected state and the animation/icon swap below both follow playingPosition, so
            // a rebind after a change is what moves the playing mark.
            holder.soundLayout.setSelected(isPlayingPosition(position));
            holder.label.setText(soundEffect.getTitle());

            if (isPlayingPosition(position)) {
                holder.playingAnimation.setVisibility(View.VISIBLE);
                holder.playIcon.setVisibility(View.GONE);
            } else {
                holder.playingAnimation.setVisibility(View.GONE);
                holder.playIcon.setVisibility(View.VISIBLE);
            }
        }
        holder.container.setOnClickListener(view -> onItemClick(soundEffect, position, view));
    }

    private void pauseRequests(View view) {
        Glide.with(context).pauseRequests();
    }

    @Override
    public SoundEffectViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // Stored for Glide and for messages during binding. RecyclerView creates a holder before
        // binding it, so the field is set before its first use.
        context = parent.getContext();
        View view = LayoutInflater.from(parent.getContext()).inflate(Layouts.soundEffectItem, parent, false);
        return new SoundEffectViewHolder(view, parent.getContext());
    }

    private void onItemClick(SoundEffect soundEffect, int position, View view) {

        // The callback runs on every tap, before any gate, including taps that are then refused.
        if (callback != null) {
            callback.call();
        }

        // A disabled tap shows the feature-disabled message and is tracked with state 0. It
        // neither counts toward the tap limit nor posts a GameParam.
        if (!enabled) {
            AppLifecycleHelper.showMessage(LocaleResources.getLocalizedString(view.getContext(), NotificationIds.featureDisabled));
            trackSelection(soundEffect, 0);
            return;
        }

        boolean isPlaying = isPlayingPosition(position);
        // Tapping the row that is already playing does nothing: no message, no tracking and no
        // attempt counted.
        if (isPlaying) {
            return;
        }
        // Only taps that reach this point count against the limit. A refused tap shows the seconds
        // still remaining and is not tracked. An accepted tap is tracked with state 1.
        boolean exceeds = clickGuard.registerAttempt();
        if (exceeds) {
            int remaining = clickGuard.getRemaining();
            AppLifecycleHelper.showMessage(LocaleResources.getLocalizedString(view.getContext(), NotificationIds.tooFrequent, remaining));
            return;
        } else {
            trackSelection(soundEffect, 1);
        }

        AvatarConfig avatarConfig = new AvatarConfig();
        // Pictures carry their URL. Sounds carry their sound reply id, url and name
        // instead.
        avatarConfig.setEffectType(soundEffect.getEffectType());
        avatarConfig.setSoundEffectId(soundEffect.getId());
        if (soundEffect.getEffectType().equals(SoundEffectParser.mediaType)) {
            avatarConfig.setUrl(soundEffect.getUrl());
        } else {
            avatarConfig.setSoundReplyId(soundEffect.getSoundReplyId());
            avatarConfig.setSoundReplyUrl(soundEffect.getSoundReplyUrl());
            avatarConfig.setSoundReplyName(soundEffect.getSoundReplyName());
        }
        GameParam gameParam = new GameParam(avatarConfig);
        EventBus.getDefault().post(gameParam);
        // Only sound rows take the playing mark. Picture taps leave the current mark unchanged.
        if (!soundEffect.getEffectType().equals(SoundEffectParser.mediaType)) {
            Log.e("SoundEffectsAdapter", "setCurrentPlayingPosition:" + position);
            setPlayingPosition(position);
            // A full refresh redraws both the previously playing row and the new one.
            notifyDataSetChanged();
        }
    }

    public final boolean isPlayingPosition(int playingPosition) {
        return playingPosition == this.playingPosition;
    }

    public final void setPlayingPosition(int playingPosition) {
        this.playingPosition = playingPosition;
    }

    public final void clearPlayingPosition() {
        this.playingPosition = -1;
    }

    public void onPlayFinished() {
        Log.e("SoundEffectsAdapter", "playfinish setCurrentPlayingPosition:" + playingPosition);
        clearPlayingPosition();
        notifyDataSetChanged();
    }

    public void setEnabled(boolean enabled) {
        this.enabled = enabled;
        // Turning the adapter off also clears any playing mark. Turning it on leaves the list as
        // it is.
        if (!enabled) {
            onPlayFinished();
        }
    }

    public void setCategory(String category) {
        this.category = category;
    }

    public String getCategory() {
        return category;
    }

    public void setCallback(VoidCallback callback) {
        this.callback = callback;
    }

    /**
     * state is 0 for a disabled tap and 1 for an accepted one, and a null item posts nothing. The
     * role type is "pic" or "sound" and the mine type follows device orientation.
     */
    public final void trackSelection(SoundEffect soundEffect, int state) {
        if (soundEffect != null) {
            String type = soundEffect.getEffectType().equals(SoundEffectParser.mediaType) ? "pic" : "sound";
            String mine = DeviceUtil.isPortrait() ? "vertical" : "horizontal";
            BallQuickchatItemClickEvent event = new BallQuickchatItemClickEvent()
                    .setCommentId(soundEffect.getId())
                    .setExtStr(soundEffect.getTitle())
                    .setState(state)
                    .setType(soundEffect.getType())
                    .setExtState("0")
                    .setSendUid("null")
                    .setRoleType(type)
                    .setLocation(getCategory())
                    .setMineType(mine);
            EventBus.getDefault().post(event);
        }
    }

    /**
     * Holds both parts of a row, the sound layout and the picture layout. Binding shows one and
     * hides the other.
     */
    public static class SoundEffectViewHolder extends RecyclerView.ViewHolder {

        public RelativeLayout container;
        public TextView label;
        public ConstraintLayout soundLayout;
        public LottieAnimationView playingAnimation;
        public AppCompatImageView playIcon;

        public RelativeLayout picLayout;
        public AppCompatImageView loadingIcon;
        public AppCompatImageView picture;

        public SoundEffectViewHolder(View view, Context context) {
            super(view);
            container = view.findViewById(ViewIds.soundItem);
            label = view.findViewById(ViewIds.soundLabel);
            soundLayout = view.findViewById(ViewIds.soundLayout);
            playingAnimation = view.findViewById(ViewIds.playingAnimation);
            playIcon = view.findViewById(ViewIds.playIcon);
            // Only the label gets the loaded font, and only when loading returns a typeface.
            Typeface tf = FontLoader.loadPoppinsSemiBold(context);
            if (tf != null) {
                label.setTypeface(tf);
            }

            picLayout = view.findViewById(ViewIds.picLayout);
            loadingIcon = view.findViewById(ViewIds.loadingIcon);
            picture = view.findViewById(ViewIds.picture);
        }
    }
}
