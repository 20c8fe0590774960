/*
 * Startup activity that prepares local data before opening GpBibleMain. onCreate fills the shared
 * static CC state (preferences and database helpers) and writes the default settings once. It then
 * picks a path from three preference flags: copy the bundled Bible database when its version flag
 * is missing; otherwise copy the mp3-size database; otherwise rebuild the mynote table; otherwise
 * launch directly. Background steps run on an RxJava io thread while a spinner shows on the main
 * thread, and each step hands off to the next: the Bible copy may call the mynote rebuild, which
 * rebuilds the note order list and then opens GpBibleMain. Failures show an alert whose button
 * ends the app through the shared finish flag.
 */
package com.fenvavel.GPBIBLE.ETC;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.res.AssetManager;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.util.Log;
import android.view.ContextThemeWrapper;

import com.fenvavel.GPBIBLE.CC;
import com.fenvavel.GPBIBLE.DBHelper.HelperGPBRT;
import com.fenvavel.GPBIBLE.DBHelper.HelperGPBRT_13;
import com.fenvavel.GPBIBLE.DBHelper.HelperMyBIBLE;
import com.fenvavel.GPBIBLE.GpBibleMain;
import com.fenvavel.GPBIBLE.R;

import io.reactivex.Observable;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.schedulers.Schedulers;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;

public class DefaultSetup extends Activity {

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

            getWindow().setStatusBarColor(Color.parseColor("#4A6CC3"));

        setContentView(R.layout.splash);

        // The preferences handle lives in static CC state and is reused when it is already set;
        // every flag read below depends on it.
        if (CC.config_setting == null) {
            CC.config_setting = getSharedPreferences("config_setting", Context.MODE_PRIVATE);
        }

        CC.bibleDBHelperSetting(DefaultSetup.this);

        // The GPBRT helper is opened inside a try, so a failure there is only logged; the _13
        // helper below has no try, so an exception from it propagates out of onCreate.
        if (CC.dbHelper_GPBRT == null) {
            CC.dbHelper_GPBRT = new HelperGPBRT(DefaultSetup.this);
            try {
                CC.dbHelper_GPBRT.getWritableDatabase();
            } catch (Exception e) { e.printStackTrace(); }
        }
        if (CC.dbHelper_GPBRT_13 == null) {
            CC.dbHelper_GPBRT_13 = new HelperGPBRT_13(DefaultSetup.this);
            CC.dbHelper_GPBRT_13.getWritableDatabase();
        }

        // This is read before the block below writes it, so isConfigInit is false only on a launch
        // with an empty store. It later tells DB_file_copy_and_setting whether to create the first
        // reading table.
        boolean isConfigInit = CC.DFTBis("myConfig_init", false);
        if (!isConfigInit) {
            // All defaults are written in one commit. The mynote rename flag is set to true here,
            // so a fresh install never runs upgrade_mynote_for_rename; only stores where
            // myConfig_init is already true but the rename flag is absent do.
            SharedPreferences.Editor editor = CC.config_setting.edit();
            editor.putInt("this bible indx", 19); editor.putInt("this bible jang", 1);
            editor.putString("default versions 2022", "ko,kj");
            editor.putString("first using version 2022", "ko");
            editor.putString("installed versions 2022", "ko,kj");
            editor.putString("selected versions 2022", "ko");
            editor.putString("selected versions", "ko");
            editor.putString("[past] installed versions", "rv,ko,kj");
            editor.putString("[past] selected versions", "rv");
            editor.putBoolean("is second bible", false);
            editor.putInt("setted font-size", 20); editor.putFloat("setted line-height", 1.5f); editor.putFloat("setted jeol-height", 0.30f); editor.putBoolean("setted night-mode", false); editor.putBoolean("setted jesus-red-word", true); editor.putInt("setted font-family", 0);
            editor.putBoolean("setted open-box", true); editor.putBoolean("setted with-bookmark", false); editor.putBoolean("setted bookmark-too", false);
            editor.putBoolean("setted auto-upsize", false); editor.putBoolean("setted turn-gesture", true); editor.putBoolean("setted show-stitle", true); editor.putBoolean("setted right-allbmk", false); editor.putBoolean("setted right-allmnt", false); editor.putBoolean("setted opened-search", true);
            editor.putInt("setted use-fingerclip-su", 2); editor.putInt("setted copy-type", 3);
            editor.putString("Device Hardware", ""); editor.putString("identify of banner", "");
            editor.putInt("now reading table no", 0); editor.putInt("now reading bible index", 0);
            editor.putBoolean("enter pass lock", false); editor.putBoolean("setup pass lock", true); editor.putString("pass code", "");
            editor.putString("user id for gpbrt", "");
            editor.putInt("last bmk pin no", 0); editor.putInt("notice version", 120730);
            editor.putString("last checked time", "2012-01-01 00:00:00");
            editor.putBoolean("is updated brtable", false);
            editor.putBoolean("db version for mybible 4.0", true); editor.putBoolean("myConfig_init", true);
            editor.putBoolean("mynote table upgrade for rename_mnt_title", true);
            editor.commit();
        }

        // The version number is part of the key itself, so a different number reads as false and
        // forces the Bible database copy again on the next start.
        String is_updated_now_sqlite_DB_ver="bible sqlite(ver "+"20251318"+")";
        boolean is_updated_now_sqlite_DB_version = CC.config_setting.getBoolean(is_updated_now_sqlite_DB_ver, false);
        Log.d("is_updated_now_sqlite_DB_version", is_updated_now_sqlite_DB_version+"");
        boolean is_copy_mp3_size_info_sqlite = CC.config_setting.getBoolean("copy_mp3_size_info_sqlite(ver "+"2407"+")", false);
        boolean is_updated_for_mynote_rename = CC.DFTBis("mynote table upgrade for rename_mnt_title", false);

        // Branch order: the Bible copy takes priority and handles the mp3 copy and the mynote
        // rebuild itself. Otherwise the mp3 copy runs synchronously on the main thread and
        // GpBibleMain opens after a fixed 4 s delay without checking the rename flag. Failing
        // both, the rename runs or the app opens directly.
        if (!is_updated_now_sqlite_DB_version) {
            DB_file_copy_and_setting(isConfigInit);
        } else {
            if (!is_copy_mp3_size_info_sqlite) {
                copy_mp3_size_info_sqlite();
                new Handler().postDelayed(() -> {
                    Intent i = new Intent(DefaultSetup.this, GpBibleMain.class);
                    startActivity(i);
                }, 4000); // 4000ms = 4초 지연
            } else if (!is_updated_for_mynote_rename) {
                upgrade_mynote_for_rename();
            } else {
                Intent i = new Intent(DefaultSetup.this, GpBibleMain.class);
                startActivity(i);
            }
        }
    }


    @Override
    protected void onResume() {
        // CC.flag_for_appFinish is static and is set by appFinish and by a back press, so once any
        // path has asked the app to end, this activity finishes again whenever it resumes.
        if (CC.flag_for_appFinish == true) {
            appFinish();
        }
        super.onResume();
    }

    public void appFinish() {
        CC.flag_for_appFinish = true;
        finish();
    }

    @Override
    public void onBackPressed() {
        CC.flag_for_appFinish = true;
        finish();
    }

    /**
     * Copies the bundled Bible database from raw resource phrase_7_2 to
     * databases/gpbible_1_10.sqlite on an io thread, then checks the copied length against the
     * source length on the main thread. isUpdate receives onCreate's isConfigInit; when it is
     * false, a first reading table is also created. A size match saves the version flag and moves
     * on to the mynote rebuild or GpBibleMain; a mismatch shows an alert that ends the app.
     */
    private void DB_file_copy_and_setting(boolean isUpdate) {

        // One-element arrays let the background callable hand the target file and source size to
        // the main-thread handler, since lambdas may only capture effectively final locals.
        final File[] outfile = new File[1];
        long assetFileSize[]=new long[]{0};

        ProgressDialog mProgressDialog = new ProgressDialog(new ContextThemeWrapper(DefaultSetup.this, R.style.AlertDialogTheme));

        Observable.fromCallable(() -> {
                // Builds the app's databases directory under the system data directory, for
                // example /data/data/<package>/databases/ when the data directory is /data.
                String myPath = String.format("%s/data/%s/databases/", Environment.getDataDirectory().getAbsolutePath(), getPackageName());
                outfile[0] = new File(myPath, "gpbible_1_10.sqlite");

                try {
                    // The resource is looked up by name at run time rather than through a
                    // generated R field.
                    int file_rawId = getResources().getIdentifier("phrase_7_2", "raw", getPackageName());

                    InputStream is = getResources().openRawResource(file_rawId);
                    // This is the expected size: the main-thread handler accepts the copy only if
                    // the written file has exactly this length.
                    assetFileSize[0] = is.available();
                    byte[] buff = new byte[1024];
                    int read = 0;

                    FileOutputStream os = new FileOutputStream(outfile[0]);
                    // Copies in 1 KB chunks; read returns -1 only at the end of the stream.
                    while ((read = is.read(buff)) != -1) { os.write(buff, 0, read); }
                    is.close(); os.close();

                } catch (IOException e) { e.printStackTrace(); }

                // The mp3-size database is copied in this same background job, so a run that
                // copies the Bible database also satisfies the separate mp3 flag that onCreate
                // checks.
                boolean is_copy_mp3_size_info_sqlite = CC.config_setting.getBoolean("copy_mp3_size_info_sqlite(ver "+"2407"+")", false);
                if (!is_copy_mp3_size_info_sqlite) copy_mp3_size_info_sqlite();

                return "";
            })
            .subscribeOn(Schedulers.io())
            .observeOn(AndroidSchedulers.mainThread())
            .doOnSubscribe(disposable -> {

                mProgressDialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
                mProgressDialog.setMessage("샬롬 ^^\n성경 본문 DB를 새로운 버전으로 업데이트하고 있습니다.");
                mProgressDialog.setCancelable(false);

                // The limit is 200 * 1024 * 1024 = 209,715,200 bytes. Below that the copy does not
                // run, an alert replaces the progress dialog, and confirming the alert ends the app.
                long internalMemorySize = CC.getInternalMemorySize(DefaultSetup.this, null);
                if (internalMemorySize < 200 * 1024 * 1024L) {
                    disposable.dispose();
                    CC.callAlertDialog(DefaultSetup.this, "디스크 잔여공간 부족", "정상적인 설치를 위해서는 내장메모리의 프로그램 설치 가능 공간이 200MB 이상 남아있어야 합니다. 현재 남아있는 공간이 200MB 미만이기 때문에 설치를 진행할 수 없습니다. 디스크 공간을 확보하신 후에 다시 시도 부탁드립니다. 감사합니다.", (dialogInterface, i) -> {
                        appFinish();
                    });
                } else {
                    mProgressDialog.show();
                }
            })
            .subscribe(result -> {
                // The spinner is closed first, whatever the outcome of the checks below.
                try {
                    if (mProgressDialog.isShowing()) {
                        mProgressDialog.cancel();
                    }
                } catch (Exception e) { e.printStackTrace(); }

                try {
                    if (outfile[0].exists()) {
                        long outfiileSiz = outfile[0].length();
                        Log.v("outfile", outfiileSiz+"");

                        // Worked case: a 5,000,000-byte resource must yield a 5,000,000-byte file;
                        // any other length is treated as a failed copy.
                        if (outfiileSiz==assetFileSize[0]) {

                            // First launch only: inserts a reading-table row keyed from the
                            // current time, with today as the start date, CC.strLastDate() as the
                            // end date and 101 as hope_read_su. The new key is then passed to
                            // CC.turningReadTable.
                            if (!isUpdate) {
                                SQLiteDatabase dba = CC.dbHelper_GPBRT_13.getReadableDatabase();
                                String table_no = CC.getSEQwithKey(CC.strTodayDateTime());
                                String sql="INSERT INTO `read_tables` (`rdt_no`, `flag_sync_server`, `flag_deleted`, `hope_start_date`, `hope_last_date`, `hope_read_su`) VALUES ('"+table_no+"', 'NO', 'NO', '"+CC.strTodayDate()+"', '"+ CC.strLastDate()+"', 101)";
                                dba.execSQL(sql);
                                dba.close();

                                CC.turningReadTable(DefaultSetup.this, table_no);
                            }

                            // The flag is saved only after a size match, so a failed or partial
                            // copy is retried on the next start.
                            SharedPreferences.Editor editor = CC.config_setting.edit();
                            editor.putBoolean("bible sqlite(ver "+"20251318"+")", true); editor.commit();

                            if (!CC.DFTBis("mynote table upgrade for rename_mnt_title", false)) {
                                upgrade_mynote_for_rename();
                            } else {
                                Intent i = new Intent(DefaultSetup.this, GpBibleMain.class);
                                startActivity(i);
                            }

                        } else {
                            CC.callAlertDialog(DefaultSetup.this, "설치 실패", "정상적으로 DB파일이 복사되지 않았습니다. 앱을 완전히 삭제 후 구글 플레이스토어에서 다시 설치해주시기 바랍니다. 감사합니다.", new DialogInterface.OnClickListener() {
                                @Override
                                public void onClick(DialogInterface dialog, int which) {
                                    appFinish();
                                }
                            });
                            // Thrown only to leave the try after the alert is shown. The catch
                            // below just logs it, so the error callback is not reached, and the
                            // alert's button is what ends the app.
                            throw new Exception("GO_CANCEL_DB_file_copy_and_setting");
                        }
                    }

                } catch (Exception e) { e.printStackTrace(); }
                System.out.println("GO_CANCEL_DB_file_copy_and_setting Result: " + result);
            }, error -> {
                // This callback only prints the error and closes the spinner; no next screen is
                // opened from here.
                System.err.println("GO_CANCEL_DB_file_copy_and_setting Error: " + error.getMessage());
                try {
                    if (mProgressDialog.isShowing()) {
                        mProgressDialog.cancel();
                    }
                } catch (Exception e) { e.printStackTrace(); }
    	});
    }

    /**
     * Counts non-deleted mynote rows whose tags or memo are non-empty. COUNT(*) yields exactly one
     * row, so the loop reads that single value, which is 0 when nothing matches.
     */
    private int countForUpdateTagsToHashs() {
        int tot = 0;

        if (CC.dbHelper_MyBIBLE == null) CC.dbHelper_MyBIBLE = new HelperMyBIBLE(DefaultSetup.this);
        SQLiteDatabase dba = CC.dbHelper_MyBIBLE.getReadableDatabase();

        // Only fixed constants are formatted into the SQL text: 'NO' for the deleted flag, and
        // empty strings for the two inequality tests.
        String SQL = String.format("SELECT COUNT(*) AS `total` FROM `mynote` WHERE `mnt_flag_deleted`='%s' AND (`mnt_ref_tags`!='%s' OR `mnt_memo`!='%s')", new Object[] {"NO", "", ""});
        Cursor cursor = dba.rawQuery(SQL, null);
        if (cursor.getCount() > 0) {
            cursor.moveToFirst();
            while (cursor.isAfterLast() == false) {
                tot = cursor.getInt(cursor.getColumnIndex("total"));
                cursor.moveToNext();
            }
        }
        cursor.close();
        dba.close();

        Log.v("countForUpdateTagsToHashs", tot+"");
        return tot;
    }

    /**
     * Copies asset mp3_filesize_2407.sqlite into the databases directory on the calling thread.
     * That is the main thread when called from onCreate and the io thread when called from the
     * Bible copy.
     */
    private void copy_mp3_size_info_sqlite() {

        long assetFileSize;

        String myPath = String.format("%s/data/%s/databases/", Environment.getDataDirectory().getAbsolutePath(), getPackageName());
        File outfile = new File(myPath, "mp3_filesize_2407.sqlite");

        try {
            AssetManager assetManager = getAssets();
            InputStream is = assetManager.open("mp3_filesize_2407.sqlite");
            assetFileSize = is.available();
            byte[] buff = new byte[1024];
            int read = 0;

            FileOutputStream os = new FileOutputStream(outfile);
            while ((read = is.read(buff)) != -1) {
                os.write(buff, 0, read);
            }
            is.close();
            os.close();

            // The flag is written only if the copy and both closes finish without an IOException,
            // so a failed copy is tried again on the next start.
            SharedPreferences.Editor editor = CC.config_setting.edit();
            editor.putBoolean("copy_mp3_size_info_sqlite(ver "+"2407"+")", true); editor.commit();

        } catch (IOException e) { e.printStackTrace(); }
    }


    /**
     * Rebuilds mynote through a temporary copy table with the new column layout. On success it
     * saves the rename flag and continues to asyncWriteOrderWholeMtsList, which opens GpBibleMain;
     * on failure an alert ends the app.
     */
    void upgrade_mynote_for_rename() {
        ProgressDialog progressDialog = new ProgressDialog(new ContextThemeWrapper(this, R.style.AlertDialogTheme));

        Observable.fromCallable(() -> {

                Log.v("upgrade_mynote_for_rename", "doInBackground");

                if (CC.dbHelper_MyBIBLE == null) { CC.dbHelper_MyBIBLE = new HelperMyBIBLE(DefaultSetup.this); }
                SQLiteDatabase dba = CC.dbHelper_MyBIBLE.getWritableDatabase();

                // One transaction: a failed or cut-off rebuild leaves the old mynote and no mynote_tmp.
                dba.beginTransaction();
                try {

                    String sql = "CREATE TABLE `mynote_tmp` (" +
                            " `mnt_no` CHAR(24,0) NOT NULL DEFAULT `2000-01-01 00:00:00 0000` PRIMARY KEY, " +
                            " `mnt_kind` CHAR(10,0) NOT NULL DEFAULT `mynote`, " +
                            " `mnt_from` CHAR(31,0) NOT NULL DEFAULT ``, " +
                            " `mnt_unit_code` INTEGER NOT NULL DEFAULT (1001), " +
                            " `mnt_unit_jeol_s` INTEGER NOT NULL DEFAULT (1), " +
                            " `mnt_unit_jeol_e` INTEGER NOT NULL DEFAULT (1), " +
                            " `mnt_create_time` CHAR(19,0) NOT NULL DEFAULT `0000-00-00 00:00:00`, " +
                            " `mnt_modify_time` CHAR(19,0) NOT NULL DEFAULT `0000-00-00 00:00:00`, " +
                            " `mnt_pen_no` INTEGER NOT NULL DEFAULT (1), " +
                            " `mnt_flag_open_box` BOOL NOT NULL DEFAULT NO, " +
                            " `mnt_flag_share_note` BOOL NOT NULL DEFAULT NO, " +
                            " `mnt_flag_sync_server` BOOL NOT NULL DEFAULT NO, " +
                            " `mnt_flag_deleted` BOOL NOT NULL DEFAULT NO, " +
                            " `mnt_title` TEXT NOT NULL DEFAULT ``, " +
							" `mnt_memo` TEXT NOT NULL DEFAULT ``, " +
                            " `mnt_ref_tags` TEXT NOT NULL DEFAULT ``, " +
                            " `mnt_share_ids` TEXT NOT NULL DEFAULT ``, " +
                            " `mnt_etc` TEXT NOT NULL DEFAULT ``, " +
                            " `mnt_phrase250` VARCHAR(250,0) NOT NULL DEFAULT ``)";

                    dba.execSQL(sql);
                    Thread.sleep(100);

                    // Columns pair by position, so the old mnt_ref_links values fill mnt_title.
                    // mnt_kind, mnt_from, mnt_share_ids and mnt_etc are not listed, so they take
                    // their defaults.
                    sql = "INSERT INTO mynote_tmp (mnt_no, mnt_unit_code, mnt_unit_jeol_s, mnt_unit_jeol_e, mnt_create_time, mnt_modify_time, mnt_pen_no, mnt_flag_open_box, mnt_flag_share_note, mnt_flag_sync_server, mnt_flag_deleted, mnt_title, mnt_memo, mnt_ref_tags, mnt_phrase250) " +
                            " SELECT mnt_no, mnt_unit_code, mnt_unit_jeol_s, mnt_unit_jeol_e, mnt_create_time, mnt_modify_time, mnt_pen_no, mnt_flag_open_box, mnt_flag_share_note, mnt_flag_sync_server, mnt_flag_deleted, mnt_ref_links, mnt_memo, mnt_ref_tags, mnt_phrase250 FROM mynote";

                    dba.execSQL(sql);
                    Thread.sleep(100);

                    // Dropping the old table also drops its indexes, which is why four indexes are
                    // created again on the renamed table below.
                    sql = "DROP TABLE mynote";
                    dba.execSQL(sql);

                    sql = "ALTER TABLE mynote_tmp RENAME TO mynote";
                    dba.execSQL(sql);

                    sql = "CREATE INDEX IF NOT EXISTS `idx_mnt_kind` ON `mynote` (`mnt_kind` ASC)";
                    dba.execSQL(sql);
                    sql = "CREATE INDEX IF NOT EXISTS `idx_mnt_unit_code` ON `mynote` (`mnt_unit_code` ASC)";
                    dba.execSQL(sql);
                    sql = "CREATE INDEX IF NOT EXISTS `idx_mnt_create_time` ON `mynote` (`mnt_create_time` ASC)";
                    dba.execSQL(sql);
                    sql = "CREATE INDEX IF NOT EXISTS `idx_mnt_flag_sync_server` ON `mynote` (`mnt_flag_sync_server` ASC)";
                    dba.execSQL(sql);
                    dba.setTransactionSuccessful();

                } catch (Exception e) {
                    // Returning false skips setTransactionSuccessful, so endTransaction in finally
                    // rolls everything back and the subscriber shows the failure alert.
                    return false;
                } finally {
                    dba.endTransaction();
                }

                return true;
            })
            .subscribeOn(Schedulers.io())
            .observeOn(AndroidSchedulers.mainThread())
            .doOnSubscribe(disposable -> {

                progressDialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
                progressDialog.setMessage("샬롬 ^^\n마이노트 최적화 중입니다.");
                progressDialog.setCancelable(false);
                progressDialog.show();

            })
            .subscribe(result -> {

                // The flag is saved only after a committed rebuild, so the rebuild is attempted
                // again on a later start until it succeeds.
                if (result) {

                    SharedPreferences.Editor editor = CC.config_setting.edit();
                    editor.putBoolean("mynote table upgrade for rename_mnt_title", true); editor.commit();

                    if (progressDialog.isShowing()) {
                        progressDialog.cancel();
                    }

                    asyncWriteOrderWholeMtsList();

                } else {

                    if (progressDialog.isShowing()) {
                        progressDialog.cancel();
                    }

                    CC.callAlertDialog(DefaultSetup.this, "장애안내", "데이터베이스를 최적화 하는 과정에서 문제가 발생하여 앱을 종료합니다.\n\n이 안내창이 반복해서 보여진다면 앱을 완전히 삭제 후에 구글 플레이스토어에서 다시 설치하시기를 부탁드립니다.\n\n이용에 불편을 대단히 죄송합니다.",
                            (dia, which) -> appFinish());
                }

            }, error -> {
                System.err.println("Error: " + error.getMessage());

            });
    }

    /**
     * Runs CC.writeOrderWholeMtsList on an io thread, then opens GpBibleMain on the main thread;
     * GpBibleMain opens only if that call returns normally.
     */
    void asyncWriteOrderWholeMtsList() {
        Observable.fromCallable(() -> {
                // 백그라운드 작업
                CC.writeOrderWholeMtsList(DefaultSetup.this);
                return "Task Complete";
            }).subscribeOn(Schedulers.io())
            .observeOn(AndroidSchedulers.mainThread())
            .subscribe(result -> {
                // 완료 후 작업
                Intent i = new Intent(DefaultSetup.this, GpBibleMain.class);
                startActivity(i);

            }, error -> {
                System.err.println("Error: " + error.getMessage());
            });
    }


    /**
     * Reports whether mynote has the mnt_kind column, first creating the preferences handle and
     * the MyBIBLE helper in CC if they are not set.
     */
    private boolean check_mynote_table() {
        boolean mnt_kind_exist = false;
        if (CC.config_setting == null) {
            CC.config_setting = getSharedPreferences("config_setting", Context.MODE_PRIVATE);
        }
        if (CC.dbHelper_MyBIBLE == null) { CC.dbHelper_MyBIBLE = new HelperMyBIBLE(this); }
        SQLiteDatabase dba = CC.dbHelper_MyBIBLE.getWritableDatabase();
        mnt_kind_exist = HelperMyBIBLE.isColumnExists(dba, "mynote" , "mnt_kind");
        Log.d("check_mynote_table()", mnt_kind_exist+"");

        return mnt_kind_exist;
    }

}
