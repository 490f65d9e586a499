/*
 * Service that moves itself to the foreground whenever it is started, showing a minimal
 * notification on a fixed channel id, and leaves the foreground on destroy. It offers no binding,
 * so onBind returns null.
 */
package com.example.ttchat_floating_ball.service;

import android.app.Notification;
import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.os.IBinder;
import android.util.Log;

import androidx.core.app.NotificationCompat;

import app.foreground.IconResIds;

public class ScreenShotService extends Service {
    public final String logTag = getClass().getName();

    public static Intent newIntent(Context context) {
        return new Intent(context, ScreenShotService.class);
    }

    @Override
    public void onCreate() {
        super.onCreate();
        Log.i("ScreenShotService", "onCreateonCreate");
    }

    @Override
    public void onDestroy() {
        // Leaves the foreground and removes the notification before the base class tears the
        // service down.
        stopForeground(true);
        super.onDestroy();
        Log.i("ScreenShotService", "onDestroyonDestroy");
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        Log.i("ScreenShotService", "onStartCommand");
        final String channelId = "Screen Capture ID";
        NotificationCompat.Builder builder = new NotificationCompat.Builder(this, channelId);
        builder.setSmallIcon(IconResIds.iconResId);
        Notification notification = builder.build();
        // Uses notification id 1, so repeated start commands replace the same notification instead
        // of adding new ones.
        startForeground(1, notification);
        return super.onStartCommand(intent, flags, startId);
    }

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }
}
