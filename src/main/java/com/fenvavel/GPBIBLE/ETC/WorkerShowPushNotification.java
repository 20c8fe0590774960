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

import androidx.annotation.NonNull;
import androidx.core.app.NotificationCompat;
import androidx.localbroadcastmanager.content.LocalBroadcastManager;
import androidx.work.Worker;
import androidx.work.WorkerParameters;

import com.fenvavel.GPBIBLE.CC;
import com.fenvavel.GPBIBLE.GpBibleMain;
import com.fenvavel.GPBIBLE.R;

import java.util.HashMap;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Shows a push message after the random delay that GPBIBLE_FirebaseMessagingService.set_FCM_Alarm
 * gives it. Input "remote_message" is the message data as an ObjectSerializer HashMap with title,
 * body and param (JSON with topic, link, and ucode for "todaybible"). The card data is kept under
 * prefs "json of remote notification"; the app gets it as the local broadcast
 * "rcv_FCM_on_Foreground" when it is in front, otherwise a notification opens GpBibleMain with
 * from_push=yes and jsonObject.
 */
public class WorkerShowPushNotification extends Worker {

    public WorkerShowPushNotification(@NonNull Context context, @NonNull WorkerParameters workerParams) {
        super(context, workerParams);
    }

    @NonNull
    @Override
    public Result doWork() {
        Context ctx = getApplicationContext();
        CC.bibleDBHelperSetting(ctx);

        HashMap<String, String> message = (HashMap<String, String>) ObjectSerializer.deserialize(getInputData().getString("remote_message"));
        if (message == null) return Result.failure();
        String title = message.get("title");
        String body = message.get("body");
        String param = message.get("param");
        if (isEmpty(title) || isEmpty(body) || isEmpty(param)) return Result.failure();

        try {
            JSONObject jsonObject = cardOfMessage(title, body, new JSONObject(param));
            CC.config_setting.edit().putString("json of remote notification", jsonObject.toString()).commit();
            if (CC.isAppOnForeground(ctx)) {
                Intent intent = new Intent("rcv_FCM_on_Foreground");
                intent.putExtra("jsonObject", jsonObject.toString());
                intent.putExtra("_from_", "FCM");
                LocalBroadcastManager.getInstance(ctx).sendBroadcast(intent);
            } else {
                postNotification(ctx, jsonObject);
            }
            return Result.success();
        } catch (JSONException e) {
            Log.e("WorkerShowPush", "param is not JSON: " + param, e);
            return Result.failure();
        }
    }

    private static boolean isEmpty(String s) {
        return s == null || s.isEmpty();
    }

    /** The card the app shows for a message; "todaybible" carries the passage of its ucode. */
    private JSONObject cardOfMessage(String title, String body, JSONObject param) throws JSONException {
        JSONObject card = new JSONObject();
        String topic = param.optString("topic");
        card.put("title", title);
        card.put("body", body);
        card.put("topic", topic);
        card.put("link", param.optString("link"));
        if (topic.equals("todaybible")) {
            long iUcodeLL = param.optLong("ucode");
            int iBindx, iBjang, iBjeolS, iBjeolE;
            if (iUcodeLL > 100000000) {     // book*1e9 + chapter*1e6 + verse start*1e3 + verse end
                iBindx = (int) (iUcodeLL / 1000000000);
                iBjang = (int) (iUcodeLL % 1000000000 / 1000000);
                iBjeolS = (int) (iUcodeLL % 1000000 / 1000);
                iBjeolE = (int) (iUcodeLL % 1000);
            } else {                        // older codes: book*1e6 + chapter*1e3 + verse
                iBindx = (int) (iUcodeLL / 1000000);
                iBjang = (int) (iUcodeLL % 1000000 / 1000);
                iBjeolS = (int) (iUcodeLL % 1000);
                iBjeolE = iBjeolS;
            }
            int unitCode = CC.get_iUcode_iBindx(iBindx, iBjang);
            card.put("bname", CC.get_sBibleCodeJJ(iBindx, iBjang, iBjeolS, iBjeolE));
            card.put("unit_code", unitCode);
            card.put("jeol_s", iBjeolS);
            card.put("jeol_e", iBjeolE);
            card.put("imgname", CC.getCardImgName_iUcodeLL(CC.get_iUcodeLL_iUcode(unitCode, iBjeolS, iBjeolE)));
        }
        return card;
    }

    private void postNotification(Context ctx, JSONObject jsonObject) {
        NotificationManager notificationManager = (NotificationManager) ctx.getSystemService(Context.NOTIFICATION_SERVICE);
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            notificationManager.createNotificationChannel(new NotificationChannel("channel", "Channel Name", NotificationManager.IMPORTANCE_HIGH));
        }

        Intent intent = new Intent(ctx, GpBibleMain.class);
        intent.putExtra("from_push", "yes");
        intent.putExtra("jsonObject", jsonObject.toString());
        intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        int flags = PendingIntent.FLAG_UPDATE_CURRENT;
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.S) flags |= PendingIntent.FLAG_IMMUTABLE;
        // a request code of its own, so an earlier notification keeps its extras
        PendingIntent pIntent = PendingIntent.getActivity(ctx, (int) System.currentTimeMillis(), intent, flags);

        String title = jsonObject.optString("title");
        String body = jsonObject.optString("body");
        NotificationCompat.Builder builder = new NotificationCompat.Builder(ctx, "channel")
                .setContentTitle(title)
                .setContentText(body)
                .setDefaults(Notification.DEFAULT_ALL)
                .setAutoCancel(true)
                .setSound(RingtoneManager.getDefaultUri(RingtoneManager.TYPE_NOTIFICATION))
                .setTicker(title)
                .setWhen(System.currentTimeMillis())
                .setLargeIcon(BitmapFactory.decodeResource(ctx.getResources(), R.drawable.ic_launcher))
                .setSmallIcon(R.drawable.ic_stat_bible)
                .setContentIntent(pIntent);
        new NotificationCompat.BigTextStyle(builder).setBigContentTitle(title).bigText(body);

        notificationManager.notify(0, builder.build());
    }
}
