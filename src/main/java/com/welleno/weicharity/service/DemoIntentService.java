/*
 * Receives push SDK callbacks on a GTIntentService and turns pass-through payloads into system
 * notifications that open MainActivity. onReceiveMessageData acknowledges each message. Then, when
 * push is not switched off and the app is in the background, it parses the payload as JSON and
 * passes it to showNotification. showNotification reads title, content, type and id and builds the
 * tap intent through getDefaultIntent, which shares the count field with the notification ids.
 * onReceiveClientId stores the client id in Constants.pushToken, and the other callbacks only log
 * or do nothing.
 */
package com.welleno.weicharity.service;

import android.app.ActivityManager;
import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.support.v4.app.NotificationCompat;
import android.util.Log;

import com.alibaba.fastjson.JSONObject;
import com.igexin.sdk.GTIntentService;
import com.igexin.sdk.PushManager;
import com.igexin.sdk.message.GTCmdMessage;
import com.igexin.sdk.message.GTNotificationMessage;
import com.igexin.sdk.message.GTTransmitMessage;
import com.welleno.weicharity.R;
import com.welleno.weicharity.application.MyApplication;
import com.welleno.weicharity.bean.UserInfo;
import com.welleno.weicharity.constant.Constants;

import java.util.List;

/**
 * 继承 GTIntentService 接收来⾃个推的消息，所有消息在线程中回调，如果注册了该服务，则务必要在 AndroidManifest 中声明，否则⽆⽆法接受消息<br>
 * onReceiveMessageData 处理透传消息<br>
 * onReceiveClientId 接收 cid <br>
 * onReceiveOnlineState cid 离线上线通知 <br>
 * onReceiveCommandResult 各种事件处理回执 <br>
 */
public class DemoIntentService extends GTIntentService {

    /**
     * Serves as the next notification id before Android 8.0 and as the PendingIntent request code;
     * it grows by one per notification on that path only and is never incremented from 8.0 on.
     */
    private int count = 0;


    public DemoIntentService() {

    }

    @Override
    public void onReceiveServicePid(Context context, int pid) {

    }

    @Override
    public void onReceiveMessageData(Context context, GTTransmitMessage msg) {
        String appid = msg.getAppid();
        String taskid = msg.getTaskId();
        String messageid = msg.getMessageId();
        byte[] payload = msg.getPayload();
        String pkg = msg.getPkgName();

        String cid = msg.getClientId();

        // Reports receipt with the action code 90001 before any filtering, so payloads that show
        // no notification are still acknowledged.
        boolean result = PushManager.getInstance().sendFeedbackMessage(context, taskid, messageid, 90001);
        Log.d("GTIntentService", "call sendFeedbackMessage = " + (result ? "success" : "failed"));


        Log.d("GTIntentService", "onReceiveMessageData -> " + "appid = " + appid + "\ntaskid = " + taskid + "\nmessageid = " + messageid + "\npkg = " + pkg + "\ncid = " + cid);

        //若程序处于后台，才需要发通知栏（"接收推送消息"开关 isPush 为 "0" 时不发）
        UserInfo user = MyApplication.getInstance().readLoginUser();
        // A missing saved user counts as push enabled; only isPush equal to "0" suppresses the
        // notification, and a foreground app never gets one.
        if ((user == null || !"0".equals(user.getIsPush())) && isApplicationBroughtToBackground(this)) {
            if (payload == null) {
                Log.i("test", "receiver payload = null");
            } else {
                // Decodes with the platform default charset, which on Android is UTF-8.
                String data = new String(payload);
                Log.i("test", "receiver payload = " + data);
                // A payload equal to this fixed text is dropped after logging, since it is not a
                // JSON object that showNotification can read.
                if (data.equals("收到一条透传测试消息")) {
                    return;
                }
                // Any other payload must be a JSON object; text that fails to parse throws out of
                // this callback.
                com.alibaba.fastjson.JSONObject jsonObject = com.alibaba.fastjson.JSONObject.parseObject(data);
                showNotification(jsonObject);
            }
        }

    }

    private void showNotification(com.alibaba.fastjson.JSONObject jsonObject) {
        String title = jsonObject.getString("title");
        String content = jsonObject.getString("content");
        // Unboxing means a payload without type or id throws NullPointerException before anything
        // is shown.
        int type = jsonObject.getInteger("type");
        int id = jsonObject.getInteger("id");
        NotificationManager mNotificationManager = (NotificationManager)
                getSystemService(Context.NOTIFICATION_SERVICE);
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            NotificationManager manager = (NotificationManager) getSystemService(NOTIFICATION_SERVICE);
            // Calling createNotificationChannel again with the same id does not add a second
            // channel, so repeating it for every message keeps the single channel_id channel.
            NotificationChannel channel = new NotificationChannel("channel_id", "channel_name", android.app.NotificationManager.IMPORTANCE_HIGH);
            if (manager != null) {
                manager.createNotificationChannel(channel);
            }

            android.app.Notification.Builder builder  = new android.app.Notification.Builder(this, "channel_id");
            builder
                    .setContentTitle(title)
                    .setContentText(content)
                    .setContentIntent(getDefaultIntent(type,id))
                    .setWhen(System.currentTimeMillis())
                    .setPriority(Notification.PRIORITY_DEFAULT)
                    .setDefaults(Notification.DEFAULT_ALL)
                    .setSmallIcon(R.mipmap.logo) //小图标
                    .setAutoCancel(true);
            // Fixed id 0 means each new notification on Android 8.0 and later replaces the
            // previous one.
            mNotificationManager.notify(0,
                    builder.build());


        }else {
            // The one-argument builder sets no channel, which suits only releases before 8.0, and
            // only those releases reach this branch.
            NotificationCompat.Builder mBuilder = new NotificationCompat.Builder(this);
            mBuilder
                    .setContentTitle(title)
                    .setContentText(content)
                    .setContentIntent(getDefaultIntent(type,id))
                    .setWhen(System.currentTimeMillis())
                    .setPriority(Notification.PRIORITY_DEFAULT)
                    .setOngoing(false)
                    .setDefaults(Notification.DEFAULT_ALL)
                    .setAutoCancel(true)
                    .setSmallIcon(R.mipmap.logo);
            // count++ uses the current value as the id, then increments. getDefaultIntent was
            // called above with that same value, so the first message gets id 0 and request code
            // 0, and the next gets id 1 and code 1.
            mNotificationManager.notify(count++,
                    mBuilder.build());
        }
    }


    /**
     * Opens MainActivity with the extras isPush, type and id. The request code is count with
     * FLAG_UPDATE_CURRENT. Before Android 8.0 count is the new notification's id, so each shown
     * notification keeps its own extras; from 8.0 on, id 0 shows one notification at a time.
     */
    public PendingIntent getDefaultIntent(int type , int id){
        Intent serviceIntent = new Intent();
        // An explicit component, so the intent targets MainActivity in this package by class name.
        serviceIntent.setComponent(new ComponentName("com.welleno.weicharity",  "com.welleno.weicharity.ui.home.activity.MainActivity"));
        serviceIntent.putExtra("isPush", true);

        serviceIntent.putExtra("type",type);
        serviceIntent.putExtra("id",id);
        PendingIntent pendingIntent = PendingIntent.getActivity(this,count,serviceIntent,PendingIntent.FLAG_UPDATE_CURRENT);
        return pendingIntent;
    }

    /**
     * On Android 5.0 and later, returns true when the app's main process is not in the
     * foreground. Otherwise returns true only when the top activity of the first running task
     * belongs to another package. An empty task list returns false.
     */
    public boolean isApplicationBroughtToBackground(final Context context) {
        ActivityManager am = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            List<ActivityManager.RunningAppProcessInfo> processes = am.getRunningAppProcesses();
            if (processes != null) {
                for (ActivityManager.RunningAppProcessInfo process : processes) {
                    if (context.getPackageName().equals(process.processName)
                            && process.importance != ActivityManager.RunningAppProcessInfo.IMPORTANCE_FOREGROUND) {
                        return true;
                    }
                }
            }
        }
        // Also reached on 5.0 and later whenever the loop above returns nothing, for example when
        // the process is in the foreground or the process list is null.
        List<ActivityManager.RunningTaskInfo> tasks = am.getRunningTasks(1);
        if (!tasks.isEmpty()) {
            ComponentName topActivity = tasks.get(0).topActivity;
            if (!topActivity.getPackageName().equals(context.getPackageName())) {
                return true;
            }
        }
        return false;
    }


    @Override
    public void onReceiveClientId(Context context, String clientid) {
        Log.e("GTIntentService", "onReceiveClientId -> " + "clientid = " + clientid);
        // Each call overwrites the stored value, so the latest client id wins.
        Constants.pushToken = clientid;
    }

    @Override
    public void onReceiveOnlineState(Context context, boolean online) {

    }

    @Override
    public void onReceiveCommandResult(Context context, GTCmdMessage cmdMessage) {

    }

    @Override
    public void onNotificationMessageArrived(Context context, GTNotificationMessage msg) {
        Log.e("GTIntentService", "onNotificationMessageArrived -> " + "clientid = " + "msg = title:" + msg.getTitle() + "  content:" + msg.getContent());
    }

    @Override
    public void onNotificationMessageClicked(Context context, GTNotificationMessage msg) {
        Log.e("GTIntentService", "onNotificationMessageClicked -> " + "clientid = " + "msg = title:" + msg.getTitle() + "  content:" + msg.getContent());
    }
}
