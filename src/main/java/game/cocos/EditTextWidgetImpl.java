/*
 * Text-field widget for the engine that keeps the current text locally and forwards show and hide
 * to the Flutter input method. Text typed on the Flutter side arrives through updateText, which
 * stores it and notifies the engine's registered listener. getText returns that stored value, not
 * the text passed to show.
 */
package game.cocos;

import game.flutter.AndroidToFlutter;

import kotlin.Unit;
import kotlin.jvm.functions.Function1;

import org.cocos2dx.lib.EditTextWidget;

public final class EditTextWidgetImpl implements EditTextWidget {
    public Function1<? super String, Unit> textChangeListener;
    public String text = "";

    public void updateText(String value) {
        this.text = value;
        Function1<? super String, Unit> listener = this.textChangeListener;
        if (listener != null) {
            listener.invoke(value);
        }
    }

    @Override
    public String getText() {
        return this.text;
    }

    @Override
    public void hide() {
        AndroidToFlutter.INSTANCE.hideInputMethod();
    }

    /**
     * The requested IME options are ignored.
     */
    @Override
    public void setImeOptions(int imeOptions) {
    }

    @Override
    public void setTextChangeListener(Function1<? super String, Unit> listener) {
        this.textChangeListener = listener;
    }

    @Override
    public void show(String text, int maxLength, boolean multiline, boolean confirmHold, String confirmType) {
        AndroidToFlutter instance = AndroidToFlutter.INSTANCE;
        // A null text or confirm type is replaced with an empty string before both are sent, and
        // the input method is shown afterwards.
        if (text == null) {
            text = "";
        }
        if (confirmType == null) {
            confirmType = "";
        }
        instance.setInputContent(text, maxLength, multiline, confirmHold, confirmType);
        instance.showInputMethod();
    }
}
