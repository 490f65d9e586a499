/*
 * Adapts the engine's action-button interface to the Flutter side. show, hide and setText are
 * forwarded to AndroidToFlutter, while click, called from CocosGameView.clickActionButton, runs
 * whatever listener the engine last registered.
 */
package game.cocos;

import game.flutter.AndroidToFlutter;

import kotlin.Unit;
import kotlin.jvm.functions.Function0;

import org.cocos2dx.lib.ActionButtonWidget;

public final class ActionButtonImpl implements ActionButtonWidget {
    public Function0<Unit> onClickListener;

    /**
     * Does nothing when no listener has been set; a later setOnClickListener replaces the previous
     * one.
     */
    public final void click() {
        Function0<Unit> listener = this.onClickListener;
        if (listener != null) {
            listener.invoke();
        }
    }

    @Override
    public void hide() {
        AndroidToFlutter.INSTANCE.hideInputActionButton();
    }

    @Override
    public void setOnClickListener(Function0<Unit> listener) {
        this.onClickListener = listener;
    }

    @Override
    public void setText(String text) {
        AndroidToFlutter.INSTANCE.setActionButtonText(text);
    }

    @Override
    public void show() {
        AndroidToFlutter.INSTANCE.showInputActionButton();
    }
}
