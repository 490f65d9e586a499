/*
 * Relays text shared into the app. onCreate reads EXTRA_TEXT, logs it with the extras count, and
 * starts MainActivity with an ACTION_SEND text/plain intent carrying the text. It then finishes.
 */
package com.dorratro.ttchat.share;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;

import com.norviza.ttchat.MainActivity;

import app.log.Logger;

/**
 * <br/>Description: 其他app通过sharely跳转到 tt app
 */
public final class ShareDelegateActivity extends Activity {
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        handleShare();
        // Runs after MainActivity has been started, so this activity closes once the text is
        // handed over.
        finish();
    }

    public final void handleShare() {
        final String shareText = getIntent().getStringExtra(Intent.EXTRA_TEXT);
        Bundle extras = getIntent().getExtras();
        // The size is logged as null when the intent carries no extras.
        Logger.INSTANCE.info("ShareDelegateActivity", "shareContent:" + shareText + ",extras size:"
                + (extras != null ? Integer.valueOf(extras.size()) : null));
        Intent openAction = new Intent(this, MainActivity.class);
        openAction.setAction(Intent.ACTION_SEND);
        openAction.setType("text/plain");
        openAction.putExtra(Intent.EXTRA_TEXT, shareText);
        startActivity(openAction);
    }
}
