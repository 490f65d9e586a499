// Stand-in for the Cocos2d-x engine's InputActionDelegate (org.cocos2dx.lib, not served): the engine's side of the host's input widgets; it logs the text and button clicks it receives.
package org.cocos2dx.lib;

import android.app.Activity;
import android.util.Log;

import kotlin.Unit;

public class InputActionDelegate implements InputDelegate {
    private static final String TAG = "InputActionDelegate";
    private final RootWidget rootWidget;
    private final EditTextWidget editTextWidget;
    private final ActionButtonWidget actionButtonWidget;

    public InputActionDelegate(Activity activity, RootWidget rootWidget, EditTextWidget editTextWidget, ActionButtonWidget actionButtonWidget) {
        this.rootWidget = rootWidget;
        this.editTextWidget = editTextWidget;
        this.actionButtonWidget = actionButtonWidget;
    }

    @Override
    public void init() {
        editTextWidget.setTextChangeListener(text -> {
            Log.i(TAG, "engine: text " + text);
            return Unit.INSTANCE;
        });
        actionButtonWidget.setOnClickListener(() -> {
            Log.i(TAG, "engine: action button clicked");
            return Unit.INSTANCE;
        });
    }

    @Override
    public void show(String title, int maxLength, boolean confirmHold, boolean multiline, String content, String confirmType) {
        rootWidget.show();
        editTextWidget.show(content, maxLength, multiline, confirmHold, confirmType);
    }

    @Override
    public void hide() {
        editTextWidget.hide();
        rootWidget.hide();
    }
}
