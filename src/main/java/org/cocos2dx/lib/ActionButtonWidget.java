/*
 * Platform-neutral action button contract: show or hide it, set its label and register a click
 * callback.
 */
package org.cocos2dx.lib;

import kotlin.Unit;
import kotlin.jvm.functions.Function0;

public interface ActionButtonWidget {

    void hide();

    void setOnClickListener(Function0<Unit> listener);

    void setText(String text);

    void show();
}
