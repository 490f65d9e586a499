/*
 * A FrameLayout that inflates one bubble layout and shows it in one of two modes: a circle-cropped
 * image loaded with Glide, or text plus a reply view. In either mode the content is aligned to the
 * parent's start or end edge depending on a BubbleSide. The constructor calls initViews, so all
 * child view fields are set before any other method runs. measureWidth fixes the text box width to
 * a cap that depends on orientation. showEffect makes the whole view visible, and hide sets it to
 * GONE.
 */
package app.bubble.window;

import android.content.Context;
import android.graphics.Typeface;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.RelativeLayout;

import androidx.appcompat.widget.AppCompatImageView;
import androidx.appcompat.widget.AppCompatTextView;

import com.bumptech.glide.Glide;
import com.example.ttchat_floating_ball.view.sound_effect_bubble.reply.SoundEffectBubbleReplyView;

import com.bumptech.glide.integration.webp.decoder.WebpDrawable;
import com.bumptech.glide.integration.webp.decoder.WebpDrawableTransformation;
import com.bumptech.glide.load.resource.bitmap.CircleCrop;

import app.avatar.model.AvatarConfig;
import app.floatball.ImageDefaults;
import app.floatball.R;
import app.support.SoundEffectParser;
import app.support.device.DensityUtil;
import app.support.device.DeviceUtil;
import app.support.device.FontLoader;

public class SoundEffectBubbleView extends FrameLayout {
    public SoundEffectBubbleView(Context context) {
        super(context);
        this.context = context;
        initViews();
    }

    /**
     * Measure spec 0 is UNSPECIFIED, so both views measure at their natural size, but those sizes
     * are never read. The returned value is always the cap itself: 290dp in portrait or 275dp in
     * landscape (870px at density 3 for portrait), whatever the text is. Callers therefore
     * position the bubble against the full cap.
     */
    public int measureWidth(String text) {
        this.text.setText(text);

        this.text.measure(0, 0);
        this.replyView.measure(0, 0);

        // 290dp is also the result when neither isPortrait nor isLandscape is true.
        int maxWidth = DensityUtil.dpToPx(context, 290);
        if (DeviceUtil.isPortrait()) {
            maxWidth = DensityUtil.dpToPx(context, 290);
        } else if (DeviceUtil.isLandscape()) {
            maxWidth = DensityUtil.dpToPx(context, 275);
        }

        // The params are changed in place, so the new width takes effect on the next layout pass,
        // such as the updateViewLayout call that follows in the window.
        textBox.getLayoutParams().width = maxWidth;
        return maxWidth;
    }

    public void hide() {
        setVisibility(View.GONE);
    }

    /**
     * The layout is inflated with no parent, so the root's XML layout params are dropped, and it
     * is then added as this frame's only child. This runs in the constructor and must finish
     * before any method that reads the child fields.
     */
    public final void initViews() {
        View view = LayoutInflater.from(context).inflate(R.layout.sound_effect_bubble, null);
        this.addView(view);

        text = (AppCompatTextView) view.findViewById(R.id.bubble_text);
        replyView = (SoundEffectBubbleReplyView) view.findViewById(R.id.bubble_reply);
        textBox = (RelativeLayout) view.findViewById(R.id.bubble_text_box);
        imageContainer = (RelativeLayout) view.findViewById(R.id.bubble_image_container);
        soundContainer = (RelativeLayout) view.findViewById(R.id.bubble_sound_container);
        image = (AppCompatImageView) view.findViewById(R.id.bubble_image);

        Typeface poppinsRegularTypeFace = FontLoader.loadPoppinsRegular(context);
        // If the font cannot be loaded, the text keeps its default typeface.
        if (poppinsRegularTypeFace != null) {
            text.setTypeface(poppinsRegularTypeFace);
        }
    }

    /**
     * Chooses image mode when the effect type equals SoundEffectParser.mediaType and sound mode
     * otherwise, and hides the other mode's container. Content is aligned to the start edge for
     * LEFT and to the end edge for any other value. Both branches end by making this view visible.
     */
    public void showEffect(AvatarConfig effect, BubbleSide side) {
        if (effect.getEffectType().equals(SoundEffectParser.mediaType)) {
            soundContainer.setVisibility(View.GONE);
            imageContainer.setVisibility(View.VISIBLE);

            RelativeLayout.LayoutParams layoutParams = (RelativeLayout.LayoutParams) imageContainer.getLayoutParams();
            if (side == BubbleSide.LEFT) {
                // The opposite rule is removed first, because a RelativeLayout child aligned to
                // both START and END is stretched between the two edges.
                layoutParams.removeRule(RelativeLayout.ALIGN_PARENT_END);
                layoutParams.addRule(RelativeLayout.ALIGN_PARENT_START);
            } else {
                layoutParams.removeRule(RelativeLayout.ALIGN_PARENT_START);
                layoutParams.addRule(RelativeLayout.ALIGN_PARENT_END);
            }

            // Assigning the params back requests a layout, so the changed rules take effect.
            imageContainer.setLayoutParams(layoutParams);
            Log.e("SoundEffectBubbleView", "TYPE_EFFECT_IMAGE url:" + effect.getUrl());
            // The same transformation is applied to static images and animated WebP drawables
            CircleCrop transformation = new CircleCrop();
            Glide.with(context)
                    .load(effect.getUrl())
                    .optionalTransform(transformation)
                    .optionalTransform(WebpDrawable.class, new WebpDrawableTransformation(transformation))
                    .into(image);
        } else {
            Log.e("SoundEffectBubbleView", "TYPE_EFFECT_SOUND url:" + effect.getUrl());
            soundContainer.setVisibility(View.VISIBLE);
            imageContainer.setVisibility(View.GONE);
            if (side == BubbleSide.LEFT) {
                text.setBackgroundResource(ImageDefaults.bubbleLeft);
                // The padding mirrors the RIGHT branch: 19dp on the left, 12dp on the right, 1dp
                // at the top and 0 at the bottom.
                text.setPadding(DensityUtil.dpToPx(context, 19), DensityUtil.dpToPx(context, 1), DensityUtil.dpToPx(context, 12), 0);

                RelativeLayout.LayoutParams layoutParams = (RelativeLayout.LayoutParams) text.getLayoutParams();
                layoutParams.removeRule(RelativeLayout.ALIGN_PARENT_END);
                layoutParams.addRule(RelativeLayout.ALIGN_PARENT_START);

                text.setLayoutParams(layoutParams);

                // The reply view gets the same side rule as the text, so both line up on one edge.
                layoutParams = (RelativeLayout.LayoutParams) replyView.getLayoutParams();
                layoutParams.removeRule(RelativeLayout.ALIGN_PARENT_END);
                layoutParams.addRule(RelativeLayout.ALIGN_PARENT_START);
                replyView.setLayoutParams(layoutParams);
            } else {
                text.setBackgroundResource(ImageDefaults.bubbleRight);
                text.setPadding(DensityUtil.dpToPx(context, 12), DensityUtil.dpToPx(context, 1), DensityUtil.dpToPx(context, 19), 0);

                RelativeLayout.LayoutParams layoutParams = (RelativeLayout.LayoutParams) text.getLayoutParams();
                layoutParams.removeRule(RelativeLayout.ALIGN_PARENT_START);
                layoutParams.addRule(RelativeLayout.ALIGN_PARENT_END);

                text.setLayoutParams(layoutParams);

                layoutParams = (RelativeLayout.LayoutParams) replyView.getLayoutParams();
                layoutParams.removeRule(RelativeLayout.ALIGN_PARENT_START);
                layoutParams.addRule(RelativeLayout.ALIGN_PARENT_END);
                replyView.setLayoutParams(layoutParams);
            }

            // The reply view is bound before the text is set; the text comes from
            // getSoundEffectContent rather than from any value passed in.
            replyView.bind(effect, side);
            text.setText(effect.getSoundEffectContent());
        }

        setVisibility(View.VISIBLE);
    }

    /**
     * Caps only the text view's width; the width of the surrounding box is set separately by
     * measureWidth.
     */
    public void setMaxWidth(int maxWidth) {
        text.setMaxWidth(maxWidth);
    }

    /**
     * Context used for inflation, dp conversion and Glide; the view fields below are assigned in
     * initViews.
     */
    public final Context context;
    public RelativeLayout imageContainer;
    public RelativeLayout soundContainer;
    public AppCompatImageView image;
    public RelativeLayout textBox;
    public SoundEffectBubbleReplyView replyView;
    public AppCompatTextView text;
}
