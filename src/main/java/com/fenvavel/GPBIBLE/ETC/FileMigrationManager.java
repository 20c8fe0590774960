/*
 * Schedules the one-time move of .fenvavel files from external to internal storage through
 * WorkManager. The preference flag is set as soon as the work is enqueued, not when
 * FileMigrationWorker finishes, so later calls never enqueue it again, even if that work failed.
 */
package com.fenvavel.GPBIBLE.ETC;

import android.content.Context;

import androidx.work.OneTimeWorkRequest;
import androidx.work.WorkManager;

import com.fenvavel.GPBIBLE.CC;

public class FileMigrationManager {

    public static void checkAndMigrateFilesAsync(Context mContext) {

        if (CC.config_setting == null) {
            CC.config_setting = mContext.getSharedPreferences("config_setting", Context.MODE_PRIVATE);
        }

        boolean isMigrated = CC.config_setting.getBoolean("isMigrated mp3 saveDir change", false);

        if (!isMigrated) {
            OneTimeWorkRequest migrationWork =
                    new OneTimeWorkRequest.Builder(FileMigrationWorker.class).build();
            WorkManager.getInstance(mContext).enqueue(migrationWork);

            CC.config_setting.edit().putBoolean("isMigrated mp3 saveDir change", true).apply();
        }
    }
}
