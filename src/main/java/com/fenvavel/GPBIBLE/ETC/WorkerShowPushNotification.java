package com.fenvavel.GPBIBLE.ETC;

import android.content.Context;
import android.content.Intent;

import androidx.annotation.NonNull;
import androidx.work.Worker;
import androidx.work.WorkerParameters;

import java.util.HashMap;

/**
 * Shows a push message after the random delay that GPBIBLE_FirebaseMessagingService.set_FCM_Alarm
 * gives it. Input "remote_message" is the message data as an ObjectSerializer HashMap with title,
 * body and param; BReceiverAlarm's "com.fenvavel.GPBIBLE.ALARM.FCM" branch makes its card and
 * shows it, in the app when it is in front, otherwise as a notification.
 */
public class WorkerShowPushNotification extends Worker {

    public WorkerShowPushNotification(@NonNull Context context, @NonNull WorkerParameters workerParams) {
        super(context, workerParams);
    }

    @NonNull
    @Override
    public Result doWork() {
        HashMap<String, String> message = (HashMap<String, String>) ObjectSerializer.deserialize(getInputData().getString("remote_message"));
        if (message == null) return Result.failure();
        Context ctx = getApplicationContext();
        ctx.sendBroadcast(new Intent("com.fenvavel.GPBIBLE.ALARM.FCM").setClass(ctx, BReceiverAlarm.class).putExtra("remote_message", message));
        return Result.success();
    }
}
