package com.fenvavel.GPBIBLE.ETC;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.pm.Signature;
import android.content.res.Configuration;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.media.MediaPlayer;
import android.os.Build;
import android.os.Bundle;
import android.util.Base64;
import android.util.Log;
import android.webkit.WebView;

import androidx.multidex.MultiDexApplication;
import androidx.work.WorkManager;

import com.fenvavel.GPBIBLE.CC;
import com.fenvavel.GPBIBLE.DBHelper.HelperGPBRT_13;
import com.fenvavel.GPBIBLE.R;
import com.kakao.sdk.common.KakaoSdk;
import com.kakao.sdk.common.util.Utility;

import java.security.MessageDigest;

import org.json.JSONObject;

public class ApplicationClass extends MultiDexApplication {

    public MediaPlayer mMediaPlayer;
    /**
     * mp3가 MediaPlayer에 준비되었는지에 대한 flag
     */
    public boolean isPrepared = false;
    /**
     * 재생할 mp3의 다운로드 여부를 판단할 플래그
     * true 일 경우 현재 다운로드 진행 중이라는 의미
     */
    public boolean now_on_downloading = false;
    /**
     * MP3 재생중일 경우 true. 재생이 종료되거나 중지된 상태면 false
     */
    public boolean isOnListen = false;
    /**
     * 이전에 MP3를 재생하고 있었는지에 대한 플래그
     */
    public boolean wasListening = false;
    /**
     * 음원 재생 완료 처리에서 비롯된 동작인지에 대한 플래그
     */
    public boolean is_from_mp3_onCompleteAction = false;

    /**
     * 현재 플레이 중인 바이블 책 코드
     */
    public int preparedBindx;
    /**
     * 현재 플레이 중인 bible 장 코드
     */
    public int preparedBjang;

    /**
     * 지금 보고 있는 성경 책 목차 bindx 플래그
     */
    public int _iThisBindx;
    /**
     * 지금 보고 있는 성경 장 목차 bjang 플래그
     */
    public int _iThisBjang;

    /**
     * 지금 보고 있는 성경 책 목차 bindx 플래그 (_TR)
     */
    public int _iThisBindx_TR;
    /**
     * 지금 보고 있는 성경 장 목차 bjang 플래그 (_TR)
     */
    public int _iThisBjang_TR;

    /**
     * 연이어 다음장을 재생하기 위해 다음 장이 setting 되었는지에 대한 플래그
     */
    public boolean next_jang_setted_in_several_seconds = false;

    public boolean isExpandView, isContinueScroll, isStreamMode;
    /**
     * 현재 페이지 정보
     */
    public JSONObject _dThisPageInfo;

    @Override
    public void onCreate() {
        super.onCreate();

        //API 생명주기 Callbacks 등록
        registerActivityLifecycleCallbacks(new MyActivityLifecycleCallbacks());

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.P) {
            try {
                // On API 28 and above, each process gets its own WebView data directory, keyed by
                // process name. This must run before any WebView is created in the process. A
                // failure here is only logged.
                WebView.setDataDirectorySuffix(Application.getProcessName());
            }catch (Exception e){
                e.printStackTrace();
            }
        }

        // 카카오톡 초기화
        KakaoSdk.init(this, getResources().getString(R.string.kakao_login_app_key));

        Utility.INSTANCE.getKeyHash(this);

        getAppKeyHash();

        // WorkManager (FileMigrationWorker, WorkerShowPushNotification) starts here: with no
        // manifest merger, its library's own initializer is not in the manifest.
        if (!WorkManager.isInitialized()) WorkManager.initialize(this, new androidx.work.Configuration.Builder().build());
    }

    /* 해시 값 추출 */
    private void getAppKeyHash() {
        // A failure to read signatures or get the digest is only logged, so app startup continues
        // either way.
        try {
            PackageInfo info = getPackageManager().getPackageInfo(getPackageName(), PackageManager.GET_SIGNATURES);
            for (Signature signature : info.signatures) {
                MessageDigest md;
                md = MessageDigest.getInstance("SHA");
                md.update(signature.toByteArray());
                Base64.encodeToString(md.digest(), Base64.NO_WRAP);
            }
        } catch (Exception e) {
            Log.e("KakaoCheck", "해시 추출 실패", e);
        }

    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
    }

    @Override
    public void onTerminate() {
        super.onTerminate();

    }

    /**
     * This stays null until the first activity start, so isReturnedForground must not be called
     * before then.
     */
    AppStatus mAppStatus;
    public AppStatus getAppStatus() {
        return mAppStatus;
    }
    /**
     * 액티비티 생명주기 콜백 인터페이스 구현
     * 시작된 액티비티 수로 앱이 Foreground, Background 인지 판단.
     */
    public class MyActivityLifecycleCallbacks implements Application.ActivityLifecycleCallbacks {
        /**
         * Counts started activities minus stopped ones. Zero means no activity is visible.
         */
        private int running = 0;

        @Override
        public void onActivityCreated(Activity activity, Bundle bundle) {}

        @Override
        public void onActivityStarted(Activity activity) {
            // Moving between screens starts the new activity before the old one stops, so the
            // count goes 1→2→1. The status then stays FOREGROUND, and only a start from 0 gives
            // RETURNED_TO_FOREGROUND (this includes the first launch).
            running++;
            if (running == 1)
                mAppStatus = AppStatus.RETURNED_TO_FOREGROUND;
            else if (running > 1)
                mAppStatus = AppStatus.FOREGROUND;
        }

        @Override
        public void onActivityResumed(Activity activity) {
        }

        @Override
        public void onActivityPaused(Activity activity) {
        }

        @Override
        public void onActivityStopped(Activity activity) {
            running--;
            if (running == 0)
                mAppStatus = AppStatus.BACKGROUND;
        }

        @Override
        public void onActivitySaveInstanceState(Activity activity, Bundle bundle) {
        }

        @Override
        public void onActivityDestroyed(Activity activity) {

        }
    }

    public boolean isReturnedForground(){
        Log.v("isReturnedForground", ""+ mAppStatus);
        // Comparing ordinals gives the same result as comparing the enum values.
        return mAppStatus.ordinal() == AppStatus.RETURNED_TO_FOREGROUND.ordinal();
    }

    public enum AppStatus {
        BACKGROUND,           // app is background
        RETURNED_TO_FOREGROUND,    // app returned to foreground(or first launch)
        FOREGROUND
    }

    public boolean isNullMediaPlayInstance(){
        try {
            return mMediaPlayer == null;
        }catch (Exception e){
            e.printStackTrace();
            return true;
        }
    }

    public boolean isNowPlaying(){
        if (isNullMediaPlayInstance()) return false;
        // Returns false if isPlaying throws, for example when the player is in an invalid state.
        try {
            return mMediaPlayer.isPlaying();
        }catch (Exception e){
            e.printStackTrace();
            return false;
        }
    }

    /**
     * DB에 읽기 기록 1장 추가.
     * @param unit_r1  일차
     * @param iJang  읽는 장
     *
     * 같은 날 같은 일차에서 바로 이전 장까지 읽은 기록이 있으면 DB 레코드를 새로 만드는 대신 수정함.
     * 읽은 장 수(jang_su)가 증가하는 방식
     */
    public void plusRecordOneJang_bCode(String unit_r1, int iJang){
        String now_rdt_no = CC.getNowReadTable(ApplicationClass.this);
        // Both shared helpers are created lazily here. Only the first is used below.
        if(CC.dbHelper_GPBRT_13 == null)        CC.dbHelper_GPBRT_13 = new HelperGPBRT_13(ApplicationClass.this);
        if(CC.dbHelper_GPBRT_13_forSync == null)        CC.dbHelper_GPBRT_13_forSync = new HelperGPBRT_13(ApplicationClass.this);
        SQLiteDatabase readRecordDB_GPBRT_13 = CC.dbHelper_GPBRT_13.getWritableDatabase();
        //bCode 현재 읽은 장이 이전 기록이랑 일치 여부를 판단하여 같으면 update, 아니면 insert로 기록
        String Qry;
        boolean is_xxx_record_was20170620 = false;
        Log.i("now_rdt_no", ""+now_rdt_no);
        // Chapter 1 never continues an earlier record, so it always gets a new one.
        if(iJang > 1){
            // Only the newest non-deleted record of the current read table can be extended.
            Qry = "SELECT rdr_no, unit_r1, plus_r2, jang_su, rd_date FROM read_record WHERE rdt_no=? AND `flag_deleted` = 'NO' ORDER BY rdr_no DESC LIMIT 1";
            Cursor cursor = readRecordDB_GPBRT_13.rawQuery(Qry, new String[]{now_rdt_no});
            Log.i("Qry", ""+Qry);
            if (cursor.getCount() > 0) {
                cursor.moveToFirst();
                Log.i("aa", "1");
                while (!cursor.isAfterLast()) {
                    Log.i("aa", "2");
                    if(cursor.getString(cursor.getColumnIndex("rd_date")).equals(CC.strTodayDate())) {
                        if(cursor.getString(cursor.getColumnIndex("unit_r1")).equals(unit_r1)) {
                            // The record is extended only if it is from today, has the same
                            // unit_r1 and ended at the chapter just before this one. Example:
                            // plus_r2=3 and jang_su=3, then reading chapter 4 gives plus_r2=4 and
                            // jang_su=4.
                            if(cursor.getInt(cursor.getColumnIndex("plus_r2")) == iJang-1) {
                                Log.i("aa", "3");
                                String rdr_no = cursor.getString(cursor.getColumnIndex("rdr_no"));
                                // Despite its name, this holds the new jang_su, not plus_r2.
                                int plus_r2 = cursor.getInt(cursor.getColumnIndex("jang_su")) + 1;
                                Log.i("ㅌㅌ", "ㅌㄴㄴㄴㄴㄴㅌ");
                                // Setting flag_sync_server to 'NO' marks the changed row to be
                                // sent again.
                                readRecordDB_GPBRT_13.execSQL("UPDATE read_record SET " + " `flag_sync_server` = 'NO'," + " plus_r2=?" + ", jang_su=?" + " WHERE rdr_no=?", new Object[]{iJang, plus_r2, rdr_no});
                                is_xxx_record_was20170620 = true;
                            }
                        }
                    }
                    cursor.moveToNext();
                }
            }
            cursor.close();
        }

        Log.i("aa", "4");
        if(is_xxx_record_was20170620){
            // After an update, only the newly added chapter is passed on for the unique count.
            CC.calculateUniqueFromRecord(now_rdt_no, unit_r1, iJang, iJang);
        }else{
            // A new record covers just this chapter, so unit_r2 = plus_r2 = iJang and jang_su = 1.
            plusRecordJang_bCode_iJang_iPlus(now_rdt_no, unit_r1, iJang, iJang);
        }

        //읽기 위젯에 읽을 장 변경받은 사실 브로드캐스트
        Intent itemIntent = new Intent("ACTION_set_readingContinueButton");
        itemIntent.putExtra("iUcode_toReadingContinue", CC.getTodayReadingUnitCode(ApplicationClass.this));
        ApplicationClass.this.sendBroadcast(itemIntent);

        CC.updateReadTable(""+ now_rdt_no);
        // The database is closed before the widget reset, and a failure in that reset is only
        // logged.
        readRecordDB_GPBRT_13.close();

        try{
            CC.reset_readingContinueButton(ApplicationClass.this);
        }catch (Exception e){e.printStackTrace();}
    }

    // 읽기 기록을 새 레코드로 추가
    public void plusRecordJang_bCode_iJang_iPlus(String rdt_no, String unit_r1, int unit_r2, int plus_r2){
        SQLiteDatabase readRecordDB_GPBRT_13 = CC.dbHelper_GPBRT_13.getWritableDatabase();
        String rdr_no = CC.getSEQwithKey(CC.strTodayDateTime());
        // This is an inclusive range. For example, unit_r2=3 and plus_r2=5 give jang_su=3.
        int jang_su =  plus_r2 - unit_r2 + 1;
        readRecordDB_GPBRT_13.execSQL("INSERT INTO read_record (rdr_no, rdt_no, unit_r1, unit_r2, plus_r2, jang_su, rd_date, rd_time) VALUES (?, ?, ?, ?, ?, ?, ?, ?)"
                , new Object[]{rdr_no, rdt_no, unit_r1, unit_r2, plus_r2, jang_su, CC.strTodayDate(), CC.strTodayTime()});
        Log.i("읽기표에서 ", String.format("INSERT INTO read_record (rdr_no, rdt_no, unit_r1, unit_r2, plus_r2, jang_su, rd_date, rd_time) VALUES ('%s', '%s', '%s', %d, %d, %d, '%s', '%s')"
                , rdr_no, rdt_no, unit_r1, unit_r2, plus_r2, jang_su, CC.strTodayDate(), CC.strTodayTime()));

        CC.calculateUniqueFromRecord(rdt_no, unit_r1, unit_r2, plus_r2);
    }
}
