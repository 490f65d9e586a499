/*
 * Requests one storage permission through EasyPermissions as soon as it is created and finishes on
 * either outcome. On a grant it posts two events on EventBus: a permission-enabled event typed
 * with the permission name, then a FileExtra.
 */
package com.example.ttchat_floating_ball.util.screen_shot;

import android.Manifest;
import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.os.Bundle;

import androidx.annotation.NonNull;
import android.app.Activity;

import org.greenrobot.eventbus.EventBus;

import java.util.List;

import app.report.extra.FileExtra;
import app.report.voiceball.BallScreenshotPermissionEnableEvent;
import pub.devrel.easypermissions.EasyPermissions;

/**
 * Asks for the storage permission a screenshot needs (READ_MEDIA_IMAGES from API 33,
 * WRITE_EXTERNAL_STORAGE below); a grant starts the screenshot, a refusal ends here.
 */
public class StoragePermissionActivity extends Activity implements EasyPermissions.PermissionCallbacks {
    public static final int requestCode = 1002;

    public static Intent createIntent(Context context) {
        return new Intent(context, StoragePermissionActivity.class).addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
    }

    public static String permission() {
        // Decided at run time: API 33 and up asks for READ_MEDIA_IMAGES, lower levels ask for
        // WRITE_EXTERNAL_STORAGE. The grant event carries the same string.
        return Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU
                ? Manifest.permission.READ_MEDIA_IMAGES : Manifest.permission.WRITE_EXTERNAL_STORAGE;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // If the permission is already held, EasyPermissions reports a grant through
        // onPermissionsGranted without showing a dialog; the rationale text is empty.
        EasyPermissions.requestPermissions(this, "", requestCode, permission());
    }

    @Override
    public void onRequestPermissionsResult(int request, @NonNull String[] permissions, @NonNull int[] grantResults) {
        super.onRequestPermissionsResult(request, permissions, grantResults);
        // Hands the system result to EasyPermissions, which turns it into a call to
        // onPermissionsGranted or onPermissionsDenied on this activity.
        EasyPermissions.onRequestPermissionsResult(request, permissions, grantResults, this);
    }

    @Override
    public void onPermissionsGranted(int request, @NonNull List<String> perms) {
        finish();
        EventBus.getDefault().post(new BallScreenshotPermissionEnableEvent().setType(permission()));
        EventBus.getDefault().post(new FileExtra());
    }

    @Override
    public void onPermissionsDenied(int request, @NonNull List<String> perms) {
        // A refusal only closes the activity; no event is posted.
        finish();
    }
}
