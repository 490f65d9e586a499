package com.dorratro.ttchat;

import android.content.Intent;
import android.os.Bundle;

import app.log.Logger;
import f.r.o.a_2;

import l.u.d.i_2;

/**
 * <br/>Description: 项目主容器
 */
public final class MainActivity extends a_2 {

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Logger.INSTANCE.info("MainActivity", "onCreate: " + savedInstanceState);
    }

    @Override
    public void onNewIntent(Intent intent) {
        i_2.f(intent, "intent");
        // setIntent comes before super, so later getIntent calls see this intent instead of the
        // launching one.
        setIntent(intent);
        super.onNewIntent(intent);
        Logger.INSTANCE.info("MainActivity", "onNewIntent: " + intent.getAction() + ", " + intent.getData());
    }
}
