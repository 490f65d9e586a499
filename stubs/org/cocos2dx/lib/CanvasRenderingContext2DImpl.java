// Stand-in for the Cocos2d-x engine's CanvasRenderingContext2DImpl (org.cocos2dx.lib, not served): 2D canvas of the engine; nothing to set up here.
package org.cocos2dx.lib;

import android.content.Context;

public class CanvasRenderingContext2DImpl {
    public static void init(Context context) {
    }

    public static void destroy() {
    }
}
