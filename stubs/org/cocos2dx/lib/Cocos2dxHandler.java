// Stand-in for the Cocos2d-x engine's Cocos2dxHandler (org.cocos2dx.lib, not served): logs the engine's dialog messages.
package org.cocos2dx.lib;

import android.app.Activity;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.util.Log;

public class Cocos2dxHandler extends Handler {
    public Cocos2dxHandler(Activity activity) {
        super(Looper.getMainLooper());
    }

    @Override
    public void handleMessage(Message msg) {
        // Only logs the message, where Cocos2d-x's handler shows an alert dialog.
        if (msg.obj instanceof DialogMessage) {
            Log.i("Cocos2dxHandler", "engine: dialog " + ((DialogMessage) msg.obj).title + ": " + ((DialogMessage) msg.obj).message);
        }
    }

    public static class DialogMessage {
        public String title;
        public String message;

        public DialogMessage(String title, String message) {
            this.title = title;
            this.message = message;
        }
    }
}
