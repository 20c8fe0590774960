/*
 * Runs under WorkManager after FileMigrationManager enqueues it. doWork reports success unless an
 * exception escapes the migration, in which case it logs the exception and reports failure.
 */
package com.fenvavel.GPBIBLE.ETC;

import android.content.Context;
import android.util.Log;

import androidx.annotation.NonNull;
import androidx.work.ListenableWorker;
import androidx.work.Worker;
import androidx.work.WorkerParameters;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;

/**
 * Moves every .fenvavel file from the app's external files directory into its internal files
 * directory.
 */
public class FileMigrationWorker extends Worker {

    public FileMigrationWorker(@NonNull Context context, @NonNull WorkerParameters workerParams) {
        super(context, workerParams);
    }

    @NonNull
    @Override
    public ListenableWorker.Result doWork() {
        try {
            migrateFenvavelFilesToInternalStorage(getApplicationContext());
            Log.v("FileMigrationWorker", "doWork() called");
            return ListenableWorker.Result.success();
        } catch (Exception e) {
            e.printStackTrace();
            return ListenableWorker.Result.failure();
        }
    }

    private void migrateFenvavelFilesToInternalStorage(Context context) throws IOException {
        File externalDir = context.getExternalFilesDir(null);
        // A missing external directory, or one with no matching files, counts as success because
        // doWork returns normally.
        if (externalDir == null)
            return;

        File internalDir = context.getFilesDir();
        File[] files = externalDir.listFiles((dir, name) -> name.endsWith(".fenvavel"));
        if (files == null || files.length == 0)
            return;

        // Each file is copied first and then deleted, and a same-named internal file is
        // overwritten. An IOException stops the loop: files already handled stay in internal
        // storage, and the rest remain untouched in external storage.
        for (File file : files) {
            File internalFile = new File(internalDir, file.getName());
            moveFile(file, internalFile);
            Log.i("file.getName()", file.getName());
            file.delete();
        }
    }

    private void moveFile(@NonNull File sourceFile, @NonNull File destinationFile) throws IOException {
        try (FileInputStream in = new FileInputStream(sourceFile);
             FileOutputStream out = new FileOutputStream(destinationFile)) {
            byte[] buffer = new byte[1024];
            int length;
            // read returns -1 at the end of the file, which ends the loop; try-with-resources
            // closes both streams even when an error occurs.
            while ((length = in.read(buffer)) > 0) {
                out.write(buffer, 0, length);
            }
        }
    }
}
