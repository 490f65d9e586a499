/*
 * Holds the single container view for the game, built on first request with the viewport size read
 * at that moment and reused afterwards.
 */
package app.minigame.view;

import android.app.Activity;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import game.config.ViewportTracker;

public final class RootViewFactory {
    public final Activity activity;
    /**
     * Null until getRootView first runs; from then on the same instance is returned.
     */
    public ViewGroup rootView;

    public RootViewFactory(Activity activity) {
        this.activity = activity;
    }

    // Lazily creates the root container sized to the game viewport.
    public final ViewGroup getRootView() {
        ViewGroup viewGroup = this.rootView;
        if (viewGroup == null) {
            FrameLayout frameLayout = new FrameLayout(this.activity);
            viewGroup = frameLayout;
            frameLayout.setLayoutParams(new FrameLayout.LayoutParams(ViewportTracker.getWidth(), ViewportTracker.getHeight()));
            this.rootView = viewGroup;
        }
        return viewGroup;
    }
}
