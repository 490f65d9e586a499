package com.dorratro.core.plugin.push_message_analytic.hw;

import android.content.Context;

import com.huawei.hms.push.BaseException;
import com.huawei.hms.push.HmsMessageService;
import com.huawei.hms.push.RemoteMessage;
import com.huawei.hms.push.SendException;

import app.push.analytic.xm.AppUtils;
import app.push.analytic.xm.ContextHolder;
import app.push.analytic.xm.XmPushAnalyticPlugin;
import app.push.bridge.PushMessageMapper;
import push.analytic.core.data.PushData;
import push.analytic.core.data.WorkerProxy;
import app.log.Logger;

import java.util.HashMap;
import java.util.Map;

/**
 * Huawei push service
 */
public class HWPushService extends HmsMessageService {

    @Override
    public void onCreate() {
        super.onCreate();
        Logger.INSTANCE.info("PMA-HW-HWPushService", "onCreate");
        // Sets the application context only while ContextHolder has none, so repeated service
        // creation does not set it again.
        if (ContextHolder.getAppContext() == null){
            ContextHolder.setAppContext(getApplicationContext());
        }
    }

    /**
     * Called when a downlink message is received.
     *
     * @param message {@link RemoteMessage} Details of the delivered data.
     */
    @Override
    public void onMessageReceived(RemoteMessage message) {
        // super runs first, even for a null message.
        super.onMessageReceived(message);
        Logger.INSTANCE.info("PMA-HW-HWPushService", "onMessageReceived is called");
        // Check whether a message is received.
        if (message == null) {
            Logger.INSTANCE.error("PMA-HW-HWPushService", "Received message entity is null!");
            return;
        }
        // The detailed log and the "hw_message_received" report happen only when the app is in the
        // foreground. The handling below runs either way.
        if (AppUtils.isAppInForeground(this)) {
            Logger.INSTANCE.info("PMA-HW-HWPushService", "getCollapseKey: " + message.getCollapseKey() +
                    "\n getData: " + message.getData()
                    + "\n getDataOfMap: " + message.getDataOfMap()
                    + "\n getFrom: " + message.getFrom()
                    + "\n getTo: " + message.getTo()
                    + "\n getMessageId: " + message.getMessageId()
                    + "\n getOriginalUrgency: " + message.getOriginalUrgency()
                    + "\n getUrgency: " + message.getUrgency()
                    + "\n getSendTime: " + message.getSentTime()
                    + "\n getMessageType: " + message.getMessageType()
                    + "\n getTtl: " + message.getTtl());
            // report the received message
            Map<String, Object> map = PushMessageMapper.hmsMessageToMap(message);
            XmPushAnalyticPlugin.Companion.notifyXmChannel("hw_message_received", map);
        }
        //判断是否有MainActivity
        Context context = this.getApplicationContext();
        String appPackage = context.getPackageName();
        // lifeStatus is 1 when MainActivity is found, 2 otherwise. foregroundStatus stays 0 without
        // it, otherwise 1 or 2 depending on AppUtils.isAppInForeground(context).
        boolean activityExists = AppUtils.isPackageForeground(context, appPackage, "MainActivity");
        int lifeStatus = activityExists ? 1 : 2;
        int foregroundStatus = 0;
        if (activityExists) {
            boolean isForeground = AppUtils.isAppInForeground(context);
            foregroundStatus = isForeground ? 1 : 2;
        }
        // The data map is built again from the message instead of reusing the one above, which
        // exists only in the reporting branch.
        PushData pushMessage = new PushData(PushMessageMapper.hmsMessageToMap(message), 2, 2, lifeStatus, foregroundStatus);
        WorkerProxy workerProxy =  WorkerProxy.INSTANCE;
        // The handler gets this service before the message, so that order is kept.
        workerProxy.initWorkManager(this);
        workerProxy.enqueueWork(pushMessage);
    }

    /**
     * Called when an error occurs during message sending.
     *
     * @param msgId Message ID.
     * @param e     ex Exception information.
     */
    @Override
    public void onSendError(String msgId, Exception e) {
        super.onSendError(msgId, e);
        // e is cast to SendException here and to BaseException below, so any other exception type
        // fails the cast before reporting.
        Logger.INSTANCE.info("PMA-HW-HWPushService", "onSendError called, message id:" + msgId + ", ErrCode:" +
                ((SendException) e).getErrorCode() + ", description:" + e.getMessage());
        BaseException be = (BaseException) e;
        // Capacity 2 with load factor 1.0 holds both entries without resizing.
        Map<String, Object> errInfo = new HashMap<String, Object>(2, 1.0F);
        errInfo.put("code", be.getErrorCode());
        errInfo.put("message", be.getMessage());
        Map<String, Object> sendMsgError = new HashMap<String, Object>(2, 1.0F);
        sendMsgError.put("id", msgId);
        sendMsgError.put("err", errInfo);
        XmPushAnalyticPlugin.Companion.notifyXmChannel("hw_message_send_error", sendMsgError);
    }

    /**
     * Called when a new push token is received.
     *
     * @param token token
     */
    @Override
    public void onNewToken(String token) {
        super.onNewToken(token);
        Logger.INSTANCE.info("PMA-HW-HWPushService", "received refresh token");
        XmPushAnalyticPlugin.Companion.notifyXmChannel("hw_new_token", token);
    }

    /**
     * TokenError.
     *
     * @param e exception
     */
    @Override
    public void onTokenError(Exception e) {
        super.onTokenError(e);
        Logger.INSTANCE.info("PMA-HW-HWPushService", "onTokenError called, ErrCode:" +
                ((BaseException) e).getErrorCode() + ", description:" + e.getMessage());
        //use tracker to track token error with code and message
        BaseException be = (BaseException) e;
        // Sized for exactly the two entries, code and message.
        Map<String, Object> map = new HashMap<>(2, 1.0F);
        map.put("code", be.getErrorCode());
        map.put("message", be.getMessage());
        XmPushAnalyticPlugin.Companion.notifyXmChannel("hw_token_error", map);
    }

    /**
     * This callback is triggered if a message has been successfully sent to the push server.
     *
     * @param msgId Message ID.
     */
    @Override
    public void onMessageSent(String msgId) {
        super.onMessageSent(msgId);
        Logger.INSTANCE.info("PMA-HW-HWPushService", "onMessageSent called, Message id:" + msgId);
        //use tracker to track the success message's id
        XmPushAnalyticPlugin.Companion.notifyXmChannel("hw_message_sent", msgId);
    }

    /**
     * Reports the delivery result of a message together with its error.
     *
     * @param msgId Message ID.
     * @param e     Exception information.
     */
    @Override
    public void onMessageDelivered(String msgId, Exception e) {
        super.onMessageDelivered(msgId, e);
        Logger.INSTANCE.info("PMA-HW-HWPushService", "onSendError called, message id:" + msgId + ", ErrCode:" +
                ((BaseException)e).getErrorCode() + ", description:" + e.getMessage());
        // e must be a BaseException. Its code and message are nested under "err" next to the
        // message id.
        BaseException be = (BaseException) e;
        Map<String, Object> errInfo = new HashMap<String, Object>(2, 1.0F);
        errInfo.put("code", be.getErrorCode());
        errInfo.put("message", be.getMessage());
        Map<String, Object> sendMsgError = new HashMap<String, Object>(2, 1.0F);
        sendMsgError.put("id", msgId);
        sendMsgError.put("err", errInfo);
        XmPushAnalyticPlugin.Companion.notifyXmChannel("hw_message_delivered", sendMsgError);
    }
}
