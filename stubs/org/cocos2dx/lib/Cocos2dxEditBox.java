// Stand-in for the Cocos2d-x engine's Cocos2dxEditBox (org.cocos2dx.lib, not served): holds the input delegate; complete() does nothing.
package org.cocos2dx.lib;

import android.app.Activity;

public class Cocos2dxEditBox {
    public Cocos2dxEditBox(Activity activity, InputActionDelegate delegate) {
        delegate.init();
    }

    public static void complete() {
    }
}
