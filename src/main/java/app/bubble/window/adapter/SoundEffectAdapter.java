/*
 * A RecyclerView adapter over AvatarState items. onCreateViewHolder inflates a row and records the
 * parent's context, which onBindViewHolder then uses for Glide. Binding hides the overlay, sets
 * the male or female icon and starts a circle-cropped avatar load. The overlay becomes visible
 * only when the image is ready and stays hidden on failure.
 */
package app.bubble.window.adapter;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;

import androidx.appcompat.widget.AppCompatImageView;
import androidx.recyclerview.widget.RecyclerView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.DataSource;
import com.bumptech.glide.load.engine.GlideException;
import com.bumptech.glide.request.RequestListener;
import com.bumptech.glide.request.target.Target;

import app.avatar.model.AvatarState;
import app.floatball.ImageDefaults;
import app.floatball.R;
import app.ui.headerfooter.BaseListAdapter;

/**
 * Binds AvatarState items to rows with an icon chosen by isMale, the avatar loaded from the item's
 * avatar URL, and an overlay.
 */
public class SoundEffectAdapter extends BaseListAdapter<AvatarState, SoundEffectAdapter.ViewHolder> {

    @Override
    public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // The context field is set here. Binding depends on it, and RecyclerView always creates a
        // holder before binding one.
        this.context = parent.getContext();
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.sound_effect_item, parent, false);
        return new ViewHolder(view);
    }

    @Override
    public void onBindViewHolder(final ViewHolder view, int position) {
        final AvatarState item = getItem(position);

        // Holders are recycled, so an overlay left visible by an earlier bind is reset first.
        view.getLoadingView().setVisibility(View.GONE);

        if (item.isMale()) {
            view.getIconView().setImageResource(ImageDefaults.maleIcon);
        } else {
            view.getIconView().setImageResource(ImageDefaults.femaleIcon);
        }
        // The catch covers only exceptions thrown while building the request; load failures arrive
        // in onLoadFailed instead.
        try {
            Glide.with(context)
                    .load(item.getAvatarUrl())
                    .circleCrop()
                    .listener(new RequestListener<Drawable>() {
                        @Override
                        public boolean onLoadFailed(GlideException e, Object o, Target<Drawable> target, boolean b) {
                            view.getLoadingView().setVisibility(View.GONE);
                            // Returning false lets Glide continue its default handling of the
                            // failure on the target.
                            return false;
                        }

                        @Override
                        public boolean onResourceReady(Drawable drawable, Object o, Target<Drawable> target, DataSource dataSource, boolean b) {
                            view.getLoadingView().setVisibility(View.VISIBLE);
                            // Returning false lets Glide set the drawable into the image view as
                            // usual.
                            return false;
                        }
                    }).into(view.getImageView());
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Looks up the three child views once per row, so binding never repeats findViewById.
     */
    public static class ViewHolder extends RecyclerView.ViewHolder {
        public RelativeLayout getLoadingView() {
            return loadingView;
        }

        public AppCompatImageView getIconView() {
            return iconView;
        }

        public AppCompatImageView getImageView() {
            return imageView;
        }

        public AppCompatImageView iconView;
        public AppCompatImageView imageView;
        public RelativeLayout loadingView;

        public ViewHolder(View itemView) {
            super(itemView);
            iconView = (AppCompatImageView) itemView.findViewById(R.id.sound_effect_icon);
            imageView = (AppCompatImageView) itemView.findViewById(R.id.sound_effect_image);
            loadingView = (RelativeLayout) itemView.findViewById(R.id.sound_effect_overlay);
        }
    }

    public Context context;
}
