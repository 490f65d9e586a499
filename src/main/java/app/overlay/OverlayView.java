/*
 * A frame that inflates the overlay layout into itself and keeps its message text and content
 * container. getRect reports the container's size at this frame's screen position for overlap
 * checks. show and hide switch between visible and gone, so a hidden frame takes no layout space.
 */
package app.overlay;

import android.content.Context;
import android.graphics.Rect;
import android.graphics.Typeface;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import androidx.appcompat.widget.AppCompatTextView;

import app.floatball.Layouts;
import app.floatball.ViewIds;
import app.support.device.FontLoader;

public class OverlayView extends FrameLayout {

    public final Context context;
    public AppCompatTextView messageText;
    public ViewGroup contentContainer;

    public OverlayView(Context context) {
        super(context);
        this.context = context;
        inflateViews();
    }

    public final void inflateViews() {
        // With a null parent the layout root's own size attributes are not applied; addView then
        // gives it this frame's default layout parameters.
        View root = LayoutInflater.from(context).inflate(Layouts.overlay, null);
        addView(root);

        messageText = root.findViewById(ViewIds.messageText);
        contentContainer = root.findViewById(ViewIds.contentContainer);

        Typeface base = FontLoader.loadPoppinsSemiBold(context);
        if (base != null) {
            messageText.setTypeface(base);
        }
    }

    public void show() {
        setVisibility(View.VISIBLE);
    }

    public void hide() {
        setVisibility(View.GONE);
    }

    public Rect getRect() {
        try {
            // Measured sizes are 0 until the container has been measured, which gives an empty
            // rect at the frame's position. The top-left corner comes from this frame, not from
            // the container. Any exception yields an empty Rect at 0,0.
            int w = contentContainer.getMeasuredWidth();
            int h = contentContainer.getMeasuredHeight();
            int x = 0;
            int y = 0;

            int[] location = new int[2];
            getLocationOnScreen(location);

            x += location[0];
            y += location[1];

            return new Rect(x, y, x + w, y + h);
        } catch (Exception e) {
            e.printStackTrace();
            return new Rect();
        }
    }
}
