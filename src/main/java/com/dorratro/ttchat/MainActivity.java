/*
 * Flutter host activity that logs its creation. When a new intent arrives, it stores that intent
 * with setIntent before passing it on, so later getIntent calls see the latest launch data.
 */
package com.dorratro.ttchat;

import android.content.Intent;
import android.os.Bundle;

import app.log.Logger;
import io.flutter.embedding.android.FlutterActivity;

import kotlin.jvm.internal.Intrinsics;

/**
 * <br/>Description: 项目主容器
 */
public final class MainActivity extends FlutterActivity {

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Logger.INSTANCE.info("MainActivity", "onCreate: " + savedInstanceState);
    }

    @Override
    public void onNewIntent(Intent intent) {
        Intrinsics.checkNotNullParameter(intent, "intent");
        // Storing the intent first means code reading getIntent sees this intent, not the one that
        // first started the activity.
        setIntent(intent);
        super.onNewIntent(intent);
        Logger.INSTANCE.info("MainActivity", "onNewIntent: " + intent.getAction() + ", " + intent.getData());
    }
}
