/*
 * A FrameLayout that inflates the danmaku layout as its only child and exposes the DanMuView found
 * in it, which DanmakuWindow prepares and registers.
 */
package app.floating.danmu;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.FrameLayout;

import app.floatball.Layouts;
import app.floatball.ViewIds;

import com.example.ttchat_floating_ball.view.danmu.danmu_lib.DanMuView;

public class DanmakuView extends FrameLayout {

    public Context context;

    public DanMuView danmuView;

    public DanmakuView(Context context) {
        super(context);
        this.context = context;

        LayoutInflater inflater = LayoutInflater.from(context);
        // The layout is inflated without a parent, so its root LayoutParams are ignored and
        // addView gives it default FrameLayout params.
        View view = inflater.inflate(Layouts.danmakuLayout, null);
        addView(view);

        danmuView = view.findViewById(ViewIds.danmuView);
    }
}
