/*
 * Takes a broadcast that carries a Firebase message in its extras and decides whether the message
 * belongs to this app. If it does, it classifies the message and queues it for background
 * processing. A message is accepted only when the app's package name maps to a sender id in
 * SENDER_IDS, and either the message's sender equals that id or its collapse key equals the
 * package name. Accepted messages are wrapped in a PushData with source 1, a message type, a life
 * status and a foreground status. WorkerProxy's WorkManager is initialised before each enqueue.
 */
package com.dorratro.core.plugin.push_message_analytic.firebase;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.google.firebase.messaging.RemoteMessage;

import app.log.Logger;
import app.push.analytic.xm.AppUtils;
import app.push.analytic.xm.ContextHolder;
import com.app.core.plugin.pushanalytic.firebase.RemoteMessageMapper;
import push.analytic.core.data.PushData;
import push.analytic.core.data.WorkerProxy;

import java.util.HashMap;
import java.util.Map;

public class TTFirebaseMessagingReceiver extends BroadcastReceiver {

  /**
   * Maps an application package name to the sender id expected from Firebase. A package with no
   * entry, or with an empty id, makes onReceive return before anything is queued.
   */
  public static final Map<String, String> SENDER_IDS = new HashMap<>();

  static {
    SENDER_IDS.put("com.norviza.ttchat", "FIREBASE_SENDER_ID_1");
    SENDER_IDS.put("com.dorratro.ttchat", "FIREBASE_SENDER_ID_2");
  }

  @Override
  public void onReceive(Context context, Intent intent) {
    Logger.INSTANCE.info("PMA-FirebaseMessagingReceiver", "broadcast received for message");
    // The application context is stored only when none is held yet, so an earlier value is never
    // replaced.
    if (ContextHolder.getAppContext() == null) {
      ContextHolder.setAppContext(context.getApplicationContext());
    }
    RemoteMessage message = new RemoteMessage(intent.getExtras());
    String packageName = context.getApplicationContext().getPackageName();
    String senderId = SENDER_IDS.get(packageName);
    if (senderId == null || senderId.isEmpty()) {
      Logger.INSTANCE.info("PMA-FirebaseMessagingReceiver", "not my ttChat prj");
      return;
    }
    if (!senderId.equals(message.getFrom())) {
      // A message from another sender is only handled when its collapse key is this app's package name
      Logger.INSTANCE.info("PMA-FirebaseMessagingReceiver", "from : " + message.getFrom());
      String collapseKey = message.getCollapseKey();
      if (collapseKey == null || collapseKey.isEmpty()) {
        Logger.INSTANCE.info("PMA-FirebaseMessagingReceiver", "not my ttChat prj, collapseKey is Empty.");
        return;
      }
      if (!packageName.equals(collapseKey)) {
        Logger.INSTANCE.info("PMA-FirebaseMessagingReceiver", "not my ttChat prj, collapseKey is " + collapseKey);
        return;
      }
    }
    int lifeStatus;
    // The type defaults to 2 for a message with no notification payload and becomes 1 when
    // getNotification returns one.
    int msgType = 2;

    RemoteMessage.Notification notification = message.getNotification();
    if (notification != null) {
      msgType = 1;
    }

    boolean onForeground = AppUtils.isPackageForeground(context.getApplicationContext(), packageName, "MainActivity");
    if (onForeground) {
      lifeStatus = 1;
    } else {
      lifeStatus = 2;
    }
    // Foreground status is 0 when MainActivity of this package is not in the foreground. It is 1
    // when it is and the app also counts as foreground, and 2 when only the package check passes.
    int foregroundStatus = 2;
    if (onForeground) {
      if (AppUtils.isAppInForeground(context.getApplicationContext())) {
        foregroundStatus = 1;
      }
    } else {
      foregroundStatus = 0;
    }

    PushData pushData = new PushData(
      RemoteMessageMapper.toMap(message),
      1,
      msgType,
      lifeStatus,
      foregroundStatus
    );
    // The WorkManager setup is repeated on every broadcast because enqueueWork relies on it and
    // the receiver keeps no state of its own.
    WorkerProxy.INSTANCE.initWorkManager(context);
    WorkerProxy.INSTANCE.enqueueWork(pushData);
  }
}
