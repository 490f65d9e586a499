/*
 * Starts the system screen-capture consent dialog as soon as it is created and finishes on the
 * answer. Only a granted result that carries data is stored in CaptureResult. That stored result
 * is followed by two EventBus posts: a permission-enabled event typed media_projection, then a
 * TextExtra.
 */
package com.example.ttchat_floating_ball.util.screen_shot;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.media.projection.MediaProjectionManager;
import android.os.Bundle;

import org.greenrobot.eventbus.EventBus;

import app.capture.permission.CaptureResult;
import app.report.extra.TextExtra;
import app.report.voiceball.BallScreenshotPermissionEnableEvent;

/**
 * Asks the user for screen-capture consent; a grant is stored in CaptureResult and starts the
 * screenshot, a refusal ends here.
 */
public class ScreenShotPermissionActivity extends Activity {
    public static final int requestCode = 1001;

    public static Intent createIntent(Context context) {
        return new Intent(context, ScreenShotPermissionActivity.class).addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        MediaProjectionManager manager = (MediaProjectionManager) getSystemService(Context.MEDIA_PROJECTION_SERVICE);
        // requestCode ties the answer back to onActivityResult, which ignores any other code.
        startActivityForResult(manager.createScreenCaptureIntent(), requestCode);
    }

    @Override
    protected void onActivityResult(int request, int resultCode, Intent data) {
        super.onActivityResult(request, resultCode, data);
        // Finishes before checking the result, so the activity closes on every answer, including a
        // refusal or a foreign request code.
        finish();
        if (request != requestCode || resultCode != RESULT_OK || data == null) return;
        CaptureResult.storeResult(data, resultCode);
        EventBus.getDefault().post(new BallScreenshotPermissionEnableEvent().setType("media_projection"));
        EventBus.getDefault().post(new TextExtra());
    }
}
