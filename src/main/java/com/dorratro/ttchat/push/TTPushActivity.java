/*
 * Pass-through activity that reads push extras from the intent that launches it or a later one. It
 * copies url, title, body and push_type into an intent for MainActivity, starts it in a new task
 * with a fixed action, and then finishes itself. Both onCreate and onNewIntent lead into
 * handlePushIntent.
 */
package com.dorratro.ttchat.push;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;

import com.norviza.ttchat.MainActivity;

import app.log.Logger;

import kotlin.jvm.internal.Intrinsics;

/**
 * <br/>Description:本地跳转中转middle page
 */
public final class TTPushActivity extends Activity {
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Intent intent = getIntent();
        Intrinsics.checkNotNullExpressionValue(intent, "intent");
        handlePushIntent(intent);
    }

    @Override
    public void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        // A null new intent is ignored, and the activity then stays open because finish is not
        // reached.
        if (intent != null) {
            handlePushIntent(intent);
        }
    }

    public final void handlePushIntent(Intent intent) {
        // Missing extras read as null and are forwarded as null.
        String link = intent.getStringExtra("url");
        String title = intent.getStringExtra("title");
        String body = intent.getStringExtra("body");
        String pushType = intent.getStringExtra("push_type");
        Logger.INSTANCE.info("HWPushActivity", "ttLink:" + link + ",title:" + title + ",body:" + body + ",pushType:" + pushType);
        Intent mainIntent = new Intent(this, MainActivity.class);
        mainIntent.putExtra("url", link);
        mainIntent.putExtra("title", title);
        mainIntent.putExtra("body", body);
        mainIntent.putExtra("push_type", pushType);
        mainIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        mainIntent.setAction("com.dorratro.ttchat.push");
        startActivity(mainIntent);
        // Finishing right after the launch keeps this activity out of the back stack.
        finish();
    }
}
