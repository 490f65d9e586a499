// Stand-in for the Cocos2d-x engine's RootWidget interface (org.cocos2dx.lib, not served).
package org.cocos2dx.lib;

public interface RootWidget {
    void hide();

    void show();
}
