/*
 * Receives Firebase Cloud Messaging callbacks: a refreshed token is passed to
 * CC.insert_push_devices_table, and each data message is copied into a HashMap and routed by its
 * keys. Messages whose task is one of four control values go to ready_for_sendNotification, which
 * calls a CC routine for that task and, for usingsync only, posts a notification that opens
 * GpBibleMain. Messages with title, body and param are deferred instead: a random delay drawn from
 * param's delay is used by set_FCM_Alarm to enqueue a one-time WorkerShowPushNotification job
 * carrying the serialized map. Before routing, onMessageReceived fills CC's shared preference and
 * database helper fields when they are null, so they are set even when this service is the first
 * code to run in the process.
 */
package com.fenvavel.GPBIBLE.ETC;

import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.graphics.BitmapFactory;
import android.media.RingtoneManager;
import android.os.Build;
import android.util.Log;

import androidx.core.app.NotificationCompat;
import androidx.work.Data;
import androidx.work.OneTimeWorkRequest;
import androidx.work.WorkManager;

import com.fenvavel.GPBIBLE.CC;
import com.fenvavel.GPBIBLE.DBHelper.HelperGPBRT_13;
import com.fenvavel.GPBIBLE.DBHelper.HelperMyBIBLE;
import com.fenvavel.GPBIBLE.GpBibleMain;
import com.fenvavel.GPBIBLE.R;
import com.google.firebase.messaging.FirebaseMessagingService;
import com.google.firebase.messaging.RemoteMessage;

import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;
import java.util.concurrent.TimeUnit;

import org.json.JSONException;
import org.json.JSONObject;

public class GPBIBLE_FirebaseMessagingService extends FirebaseMessagingService {

    private static final String TAG = "MyFirebase";

    @Override
    public void onNewToken(String refreshedToken) {
        super.onNewToken(refreshedToken);

        Log.d(TAG, "Refreshed token received");
        CC.insert_push_devices_table(refreshedToken, this);
    }

    @Override
    public void onMessageReceived(final RemoteMessage remoteMessage) {

        // Each static CC field is assigned only while still null, so instances created earlier are
        // kept; the preference file name is the same one the activities in this package open.
        if (CC.config_setting == null) {
            CC.config_setting = getSharedPreferences("config_setting", Context.MODE_PRIVATE);
        }

        CC.bibleDBHelperSetting(this);

        if (CC.dbHelper_MyBIBLE == null) {
            CC.dbHelper_MyBIBLE = new HelperMyBIBLE(this);
        }
        if (CC.dbHelper_GPBRT_13 == null) {
            CC.dbHelper_GPBRT_13 = new HelperGPBRT_13(this);
        }

        Log.d(TAG, "onMessageReceived: " + remoteMessage.getData());

        // Messages without a data payload stop here, since every branch below reads only the data
        // map.
        if (remoteMessage.getData().size() > 0) {
            Log.d(TAG, "Message data payload: " + remoteMessage.getData());
        } else {
            return;
        }


        Map<String, String> mapData1 = remoteMessage.getData();


        Iterator<String> key = mapData1.keySet().iterator();
        String value;
        String k;


        // The payload is copied into a HashMap because set_FCM_Alarm takes that concrete type;
        // each value goes through toString and is logged as it is copied.
        HashMap<String, String> mapData = new HashMap<>();
        // Map 돌면서..
        while (key.hasNext()) {
            k = key.next();
            value = mapData1.get(k).toString();
            Log.d(TAG, "onMessage :: key = ^" + k + "^, value = ^" + value + "^");
            mapData.put(k, value);
        }


        // Control tasks take priority: a message with task usingsync that also has title, body and
        // param goes to ready_for_sendNotification, not the delayed path. Any other task value
        // falls through to the title/body/param check.
        if (CC.bNotNil(mapData.get("task")) && (mapData.get("task").equals("needlogout") || mapData.get("task").equals("needsync") || mapData.get("task").equals("usingsync") || mapData.get("task").equals("needrecookie"))) {
            ready_for_sendNotification(mapData);
        } else if (CC.bNotNil(mapData.get("title")) && CC.bNotNil(mapData.get("body")) && CC.bNotNil(mapData.get("param"))) {
            try {
                JSONObject param_dic = new JSONObject(mapData.get("param"));
                int iDelay = 0;
                // When param has no delay, iDelay stays 0; a delay that is not an integer throws
                // NumberFormatException, which the catch below absorbs so nothing is scheduled.
                if (CC.bNotNil(param_dic.optString("delay"))) {
                    iDelay = Integer.parseInt(param_dic.optString("delay"));
                }
                // Picks a delay in seconds from 1 to iDelay: Math.random() is below 1, so with
                // iDelay 60 the product truncates to 0..59 and the +1 gives 1..60; with iDelay 0
                // the delay is always 1.
                int random_int = (int) (Math.random() * iDelay) + 1;

                set_FCM_Alarm(this, random_int, mapData);
                Log.d("iDelay", iDelay + " :: " + random_int);
            } catch (JSONException | NumberFormatException e) {
                e.printStackTrace();
            }
        } else {
            return;
        }

    }

    /**
     * Each branch re-checks task, and only usingsync can post a notification. needsync runs
     * CC.SyncCheckAll_andPostName only while CC.isAppOnForeground reports true, so a message with
     * that task arriving in the background does nothing.
     */
    private void ready_for_sendNotification(Map<String, String> mapData) {

        if (CC.bNotNil(mapData.get("task")) && CC.bEqual(mapData.get("task"), "needlogout")) {
            CC.setLogout(this);
        } else if (CC.bNotNil(mapData.get("task")) && mapData.get("task").equals("needsync")) {
            if (CC.isAppOnForeground(this)) {
                CC.SyncCheckAll_andPostName(false, this);
            }
        } else if (CC.bNotNil(mapData.get("task")) && mapData.get("task").equals("usingsync")) {
            // The sync call runs first; the notification follows only when both title and body
            // pass CC.bNotNil.
            CC.syncQuicklyOnlyUsingList(this);
            String data_title = mapData.get("title");
            String data_message = mapData.get("body");
            if (CC.bNotNil(data_title) && CC.bNotNil(data_message)) {
                HashMap<String, String> push_hashMap_extra_datas = new HashMap<>();
                // The extras always hold order_no, friend, sYes and sNo: order_no is blank when
                // missing, friend becomes YES only for the exact value yes and NO otherwise, and
                // sYes and sNo fall back to the built-in Korean button labels.
                String sOrder_no = "";
                if (CC.bNotNil(mapData.get("order_no"))) {
                    sOrder_no = mapData.get("order_no");
                }
                push_hashMap_extra_datas.put("order_no", sOrder_no);
                String sFriend = "NO";
                if (CC.bEqual(mapData.get("friend"), "yes")) {
                    sFriend = "YES";
                }
                push_hashMap_extra_datas.put("friend", sFriend);
                String sYes = "지금 확인";
                if (CC.bNotNil(mapData.get("sYes"))) {
                    sYes = mapData.get("sYes");
                }
                String sNo = "나중에 확인";
                if (CC.bNotNil(mapData.get("sNo"))) {
                    sNo = mapData.get("sNo");
                }
                push_hashMap_extra_datas.put("sYes", sYes);
                push_hashMap_extra_datas.put("sNo", sNo);
                sendNotification_another(data_title, data_message, "usingsync", push_hashMap_extra_datas);
            }
        } else if (CC.bNotNil(mapData.get("task")) && CC.bEqual(mapData.get("task"), "needrecookie")) {
            Log.v("ready_for_sendNotification", "**************---needrecookie---**************");
            CC.reCookie(this);
        }
    }

    /**
     * Builds and posts one notification whose tap opens GpBibleMain with from_push yes, the mode
     * in from_another, the title and body, and the extras map serialized under more_infos when
     * CC.bNotZero accepts it.
     */
    private void sendNotification_another(String title, String messageBody, String mode, HashMap<String, String> push_hashMap_extra_datas) {
        //메세지받으면 notification 만들기
        NotificationManager notificationmanager = (NotificationManager) getSystemService(NOTIFICATION_SERVICE);
        // Notification channels exist only from API 26; the builder below passes the same channel
        // id on every version.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            int importance = NotificationManager.IMPORTANCE_HIGH;
            NotificationChannel channel = new NotificationChannel("channel", "Channel Name", importance);
            notificationmanager.createNotificationChannel(channel);
        }
        NotificationCompat.Builder notification = new NotificationCompat.Builder(getApplicationContext(), "channel");

        Intent intent = new Intent(getApplicationContext(), GpBibleMain.class);
        intent.putExtra("from_push", "yes");
        intent.putExtra("from_another", mode);
        intent.putExtra("sTitle", title);
        intent.putExtra("sBody", messageBody);
        if (CC.bNotZero(push_hashMap_extra_datas)) {
            intent.putExtra("more_infos", ObjectSerializer.serialize(push_hashMap_extra_datas));
        }
        // FLAG_ACTIVITY_CLEAR_TOP brings an existing GpBibleMain in the task to the top, closing
        // activities above it, instead of stacking another copy.
        intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        // The millisecond clock truncated to int gives a request code that differs between calls,
        // so with FLAG_UPDATE_CURRENT each notification keeps its own extras instead of
        // overwriting those of an earlier PendingIntent.
        int requestID = (int) System.currentTimeMillis();

        int flag = PendingIntent.FLAG_UPDATE_CURRENT;
        // From API 31 a PendingIntent must state its mutability, so FLAG_IMMUTABLE is added there.
        if (android.os.Build.VERSION.SDK_INT >= 31) {
            flag = PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE;
        }
        PendingIntent pendingIntent = PendingIntent.getActivity(getApplicationContext(), requestID, intent, flag);


        notification.setContentTitle(title)
                .setContentText(messageBody)
                .setDefaults(Notification.DEFAULT_ALL)
                .setAutoCancel(true)
                .setSound(RingtoneManager.getDefaultUri(RingtoneManager.TYPE_NOTIFICATION))
                .setTicker("샘플앱" + title)
                .setWhen(System.currentTimeMillis())
                .setLargeIcon(BitmapFactory.decodeResource(this.getResources(), R.drawable.ic_launcher))
                .setContentIntent(pendingIntent);

        notification.setSmallIcon(R.drawable.ic_stat_bible);


        // Building the style from the builder attaches it, so the expanded notification shows the
        // whole body.
        NotificationCompat.BigTextStyle style = new NotificationCompat.BigTextStyle(notification);
        style.setBigContentTitle(title);
        style.bigText(messageBody);

        // The fixed id 0 makes each new notification from this method replace the one it posted
        // before.
        notificationmanager.notify(0, notification.build());

    }

    private void handleNow() {
        Log.d(TAG, "10초이내 처리됨");
    }

    /**
     * Splits a packed code into iBindx, iBjang, iBjeolS and iBjeolE. Above 100000000, the digits
     * before the last nine give iBindx, the next three iBjang, then three each for iBjeolS and
     * iBjeolE: 1001002003 gives 1, 1, 2 and 3.
     */
    private JSONObject get_dictBindxAndBjangAndBjeolSE_iUcodeLL(long iUcodeLL) {
        JSONObject this_dic = null;
        if (iUcodeLL > 100000000) {
            // iUcodeLL / 1000000000 is already long integer division, so Math.floor leaves the
            // quotient unchanged.
            int iBindx = (int) Math.floor(iUcodeLL / 1000000000);
            int nokoriBindx = (int) (iUcodeLL % 1000000000);
            int iBjang = (int) Math.floor(nokoriBindx / 1000000);
            int nokoriBjang = (nokoriBindx % 1000000);
            int iBjeolS = (int) Math.floor(nokoriBjang / 1000);
            int iBjeolE = (nokoriBjang % 1000);


            try {
                this_dic = new JSONObject();
                this_dic.put("iBindx", iBindx);
                this_dic.put("iBjang", iBjang);
                this_dic.put("iBjeolS", iBjeolS);
                this_dic.put("iBjeolE", iBjeolE);
            } catch (JSONException e) {
                e.printStackTrace();
            }
        } else {
            //고전 숫자
            int iBindx = (int) Math.floor(iUcodeLL / 1000000);
            // In the shorter form the last three digits are one verse used as both iBjeolS and
            // iBjeolE, the three before it iBjang, and the rest iBindx: 1002003 gives 1, 2, 3 and
            // 3.
            int nokoriBindx = (int) (iUcodeLL % 1000000);
            int iBjang = (int) Math.floor(nokoriBindx / 1000);
            int nokoriBjang = (nokoriBindx % 1000);
            int iBjeolS = (int) Math.floor(nokoriBjang);
            int iBjeolE = iBjeolS;


            try {
                this_dic = new JSONObject();
                this_dic.put("iBindx", iBindx);
                this_dic.put("iBjang", iBjang);
                this_dic.put("iBjeolS", iBjeolS);
                this_dic.put("iBjeolE", iBjeolE);
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }

        return this_dic;
    }


    //첫 번째 매개변수는 Context 이고, 두 번째 매개변수는 알림까지의 지연 시간(초)이다.
    //세 번째 매개변수는 인자로 넘길 값
    void set_FCM_Alarm(Context context, long aTime, HashMap<String, String> remoteMessage_data) {
        Log.i("qq", "set_FCM_Alarm()");

        // The map is serialized into the remote_message input key, and the job is enqueued without
        // a unique name, so every call adds a separate job that runs after aTime seconds.
        Data inputData = new Data.Builder()
                .putString("remote_message", ObjectSerializer.serialize(remoteMessage_data))
                .build();

        OneTimeWorkRequest notificationWork =
                new OneTimeWorkRequest.Builder(WorkerShowPushNotification.class)
                        .setInputData(inputData)
                        .setInitialDelay(aTime, TimeUnit.SECONDS)
                        .build();
        WorkManager.getInstance(this).enqueue(notificationWork);
    }
}
