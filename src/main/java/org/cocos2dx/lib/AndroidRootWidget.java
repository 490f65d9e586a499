/*
 * Adapts a ViewGroup to RootWidget, so that hiding or showing the root switches the whole layout,
 * with its children, between GONE and VISIBLE.
 */
package org.cocos2dx.lib;

import android.view.View;
import android.view.ViewGroup;

import kotlin.jvm.internal.Intrinsics;

public final class AndroidRootWidget implements RootWidget {
    private final ViewGroup mBoxLayout;

    public AndroidRootWidget(ViewGroup mBoxLayout) {
        Intrinsics.checkNotNullParameter(mBoxLayout, "mBoxLayout");
        this.mBoxLayout = mBoxLayout;
    }

    @Override
    public void hide() {
        this.mBoxLayout.setVisibility(View.GONE);
    }

    @Override
    public void show() {
        this.mBoxLayout.setVisibility(View.VISIBLE);
    }
}
