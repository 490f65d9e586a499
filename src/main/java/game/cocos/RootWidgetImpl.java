/*
 * Maps the engine's root input widget show and hide onto showing and hiding the Flutter input
 * container.
 */
package game.cocos;

import game.flutter.AndroidToFlutter;

import org.cocos2dx.lib.RootWidget;

public final class RootWidgetImpl implements RootWidget {
    @Override
    public void hide() {
        AndroidToFlutter.INSTANCE.hideInputContainer();
    }

    @Override
    public void show() {
        AndroidToFlutter.INSTANCE.showInputContainer();
    }
}
