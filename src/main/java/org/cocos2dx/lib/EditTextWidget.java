/*
 * Platform-neutral text input contract: show it with initial text, a length limit and multiline
 * and confirm options, read or observe its text, and hide it.
 */
package org.cocos2dx.lib;

import kotlin.Unit;
import kotlin.jvm.functions.Function1;

public interface EditTextWidget {

    String getText();

    void hide();

    void setImeOptions(int imeOptions);

    void setTextChangeListener(Function1<? super String, Unit> listener);

    void show(String text, int maxLength, boolean multiline, boolean confirmHold, String confirmType);
}
