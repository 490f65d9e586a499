/*
 * Shows one row per AvatarResponse category, with a picture or sound icon chosen by the category
 * type, the category name as label, and a tap handler. A tap first reports the row position to the
 * optional OnPositionSelectedListener. It then posts a BallQuickchatClassClickEvent carrying the
 * category name on the default EventBus. Holders are inflated from Layouts.optionItem and keep
 * their views, so binding only sets values.
 */
package app.sound.adapter;

import android.content.Context;
import android.graphics.Typeface;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.appcompat.widget.AppCompatImageView;
import androidx.recyclerview.widget.RecyclerView;

import app.avatar.model.AvatarResponse;
import app.floatball.ImageDefaults;
import app.floatball.Layouts;
import app.floatball.ViewIds;
import app.report.voiceball.BallQuickchatClassClickEvent;
import app.support.SoundEffectParser;
import app.support.device.FontLoader;
import app.ui.headerfooter.BaseListAdapter;

import org.greenrobot.eventbus.EventBus;

public class OptionAdapter extends BaseListAdapter<AvatarResponse, OptionAdapter.OptionViewHolder> {

    /**
     * Optional. When it is null, a tap still posts the click event but no position is reported.
     */
    public OnPositionSelectedListener listener;

    @Override
    public void onBindViewHolder(OptionViewHolder holder, int position) {
        AvatarResponse optionItem = getItem(position);
        // The category type is a media type. Matching SoundEffectParser.mediaType selects the
        // picture icon, and anything else gets the sound icon.
        String mediaType = optionItem.getCategoryType();
        // getCategoryType must not be null here, since equals is called on it.
        if (mediaType.equals(SoundEffectParser.mediaType)) {
            holder.icon.setImageResource(ImageDefaults.picCategoryIcon);
        } else {
            holder.icon.setImageResource(ImageDefaults.soundCategoryIcon);
        }
        // The category name is used as the label and also as the event type in notifyClicked.
        holder.label.setText(optionItem.getCategoryName());
        // The lambda captures the position and item from this bind, so a tap reports the values
        // the row had when it was last bound.
        holder.container.setOnClickListener((view) -> {
            notifyClicked(position, optionItem, view);
        });
    }

    private void notifyClicked(int position, AvatarResponse avatarResponse, View view) {
        if (listener != null) {
            listener.onPositionSelected(position);
        }
        BallQuickchatClassClickEvent event = new BallQuickchatClassClickEvent().setType(avatarResponse.getCategoryName());
        EventBus.getDefault().post(event);
    }

    @Override
    public OptionViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext()).inflate(Layouts.optionItem, parent, false);
        return new OptionViewHolder(view, parent.getContext());
    }

    public static class OptionViewHolder extends RecyclerView.ViewHolder {
        public TextView label;
        public LinearLayout container;
        public AppCompatImageView icon;

        public OptionViewHolder(View view, Context context) {
            super(view);
            label = view.findViewById(ViewIds.optionLabel);
            container = view.findViewById(ViewIds.optionContainer);
            icon = view.findViewById(ViewIds.optionIcon);
            // The font is applied only when loading returns a typeface. A null result leaves the
            // label with the layout's default font.
            Typeface tf = FontLoader.loadPoppinsSemiBold(context);
            if (tf != null) {
                label.setTypeface(tf);
            }
        }
    }

    public void setListener(OnPositionSelectedListener listener) {
        this.listener = listener;
    }

    /**
     * Receives the adapter position of the tapped category row, before the click event is posted.
     */
    public interface OnPositionSelectedListener {
        void onPositionSelected(int position);
    }

}
