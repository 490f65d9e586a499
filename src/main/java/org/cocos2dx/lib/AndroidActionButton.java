/*
 * Adapts an Android Button to ActionButtonWidget. show and hide become visibility changes, setText
 * sets the button label, and the Kotlin click callback is wrapped in a View.OnClickListener.
 */
package org.cocos2dx.lib;

import android.view.View;
import android.widget.Button;

import kotlin.Unit;
import kotlin.jvm.functions.Function0;
import kotlin.jvm.internal.Intrinsics;

public final class AndroidActionButton implements ActionButtonWidget {
    private final Button mButton;

    public AndroidActionButton(Button mButton) {
        Intrinsics.checkNotNullParameter(mButton, "mButton");
        this.mButton = mButton;
    }

    @Override
    public void hide() {
        // GONE also gives up the button's layout space, unlike INVISIBLE.
        this.mButton.setVisibility(View.GONE);
    }

    @Override
    public void setOnClickListener(final Function0<Unit> listener) {
        Intrinsics.checkNotNullParameter(listener, "listener");
        // Each call replaces the button's previous listener; the clicked view is ignored and only
        // the callback runs.
        this.mButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public final void onClick(View view) {
                listener.invoke();
            }
        });
    }

    @Override
    public void setText(String text) {
        Intrinsics.checkNotNullParameter(text, "text");
        this.mButton.setText(text);
    }

    @Override
    public void show() {
        this.mButton.setVisibility(View.VISIBLE);
    }
}
