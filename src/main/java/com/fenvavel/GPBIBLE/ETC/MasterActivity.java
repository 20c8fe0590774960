/*
 * Acts as a routing activity: depending on its intent it forwards an alarm launch to GpBibleMain,
 * turns a URI with one of two accepted schemes into a GpBibleMain launch or a stored
 * openNoticeInfo entry, or returns a fixed result to its caller and exits. The shared static
 * CC.flag_for_appFinish decides whether the activity closes itself at the end of onCreate and in
 * onResume; each check resets it to false before calling finish, so one set causes one finish.
 * CC.config_setting is filled when null because the URI branch writes openNoticeInfo into it.
 */
package com.fenvavel.GPBIBLE.ETC;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Process;
import android.util.Log;

import com.fenvavel.GPBIBLE.CC;
import com.fenvavel.GPBIBLE.GpBibleMain;
import com.fenvavel.GPBIBLE.R;

import java.util.HashMap;

public class MasterActivity extends Activity {

    /**
     * Called when the activity is first created.
     */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);


        if (CC.config_setting == null) {
            CC.config_setting = getSharedPreferences("config_setting", Activity.MODE_PRIVATE);
        }

        Log.e("MasterActivity", "onCreate");
        // An alarm launch clears the finish flag, so unless a later branch sets it again the
        // activity stays open after starting GpBibleMain with alarmInfo and alarmSeq, which is 0
        // when absent.
        if (this.getIntent().getStringExtra("alarm_go") != null && this.getIntent().getStringExtra("alarm_go").equals("YES")) {
            CC.flag_for_appFinish = false;
            try {
                Intent intGpBibleMain = new Intent(getApplicationContext(), GpBibleMain.class);
                intGpBibleMain.putExtra("alarm_go", "YES");
                intGpBibleMain.putExtra("alarmInfo", this.getIntent().getStringExtra("alarmInfo"));
                intGpBibleMain.putExtra("alarmSeq", this.getIntent().getLongExtra("alarmSeq", 0L));
                startActivity(intGpBibleMain);
                overridePendingTransition(R.anim.fade_in, R.anim.hold);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }

        //Intent형태로 넘어오는 데이터가 있으면
        Uri intentResultUri = getIntent().getData();
        if (intentResultUri != null) {
            // The query is checked in a fixed order, cno, then visit, then moim, then ujj, and
            // only the first one present is used.
            if (intentResultUri.getScheme().equals("godpeoplebibleapps") || intentResultUri.getScheme().equals("gpbible")) {
                CC.flag_for_appFinish = false;
                Intent intFromUri = new Intent(getApplicationContext(), GpBibleMain.class);


                String sCno = intentResultUri.getQueryParameter("cno");
                if (CC.bNotNil(sCno)) {
                    //알림쿠폰의 유니크번호..
                    String sPrefix = intentResultUri.getQueryParameter("state");
                    // Coupon links store kind and coupon_no in openNoticeInfo, plus state when it
                    // is groupon: cno 123 with state groupon saves three entries, any other state
                    // saves two.
                    if (CC.bNotNil(sPrefix) && CC.bEqual(sPrefix, "groupon")) {
                        HashMap<String, String> dic_openNoticeInfo = new HashMap<>();
                        dic_openNoticeInfo.put("kind", CC.kNoticeCoupon);
                        dic_openNoticeInfo.put("coupon_no", sCno);
                        dic_openNoticeInfo.put("state", "groupon");
                        CC.config_setting.edit().putString("openNoticeInfo", ObjectSerializer.serialize(dic_openNoticeInfo)).commit();
                    } else {
                        HashMap<String, String> dic_openNoticeInfo = new HashMap<>();
                        dic_openNoticeInfo.put("kind", CC.kNoticeCoupon);
                        dic_openNoticeInfo.put("coupon_no", sCno);
                        CC.config_setting.edit().putString("openNoticeInfo", ObjectSerializer.serialize(dic_openNoticeInfo)).commit();
                    }
                } else {
                    // A visit parameter is stored as openNoticeInfo with kind CC.kNoticeVisit and
                    // the invite_code.
                    String visit_param = intentResultUri.getQueryParameter("visit");
                    if (CC.bNotNil(visit_param)) {
                        Log.d("invite_code - ", visit_param);
                        HashMap<String, String> dic_openNoticeInfo = new HashMap<>();
                        dic_openNoticeInfo.put("kind", CC.kNoticeVisit);
                        dic_openNoticeInfo.put("invite_code", visit_param);
                        CC.config_setting.edit().putString("openNoticeInfo", ObjectSerializer.serialize(dic_openNoticeInfo)).commit();
                    } else {

                        // moim and ujj travel as extras on the launch intent instead of through
                        // preferences.
                        String sMoim = intentResultUri.getQueryParameter("moim");
                        if (CC.bNotNil(sMoim)) {
                            intFromUri.putExtra("GOMOIM", sMoim);
                        } else {
                            String ujj = intentResultUri.getQueryParameter("ujj");
                            if (CC.bNotNil(ujj)) {
                                intFromUri.putExtra("query_parameter", ujj);
                            }
                        }
                    }
                }

                // Setting the flag before startActivity makes the check at the end of onCreate
                // finish this activity at once; the delayed finish posted below also runs 100 ms
                // later.
                CC.flag_for_appFinish = true;
                startActivity(intFromUri);
                Handler handler = new Handler();

                handler.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        finish();
                    }
                }, 100); //100ms 이후
            }
        }

        // With is_get_data the flag is cleared so the activity stays open; one second later it
        // returns RESULT_OK with Success true and a bundle of three fixed key/value pairs, then
        // finishes and kills the process.
        boolean gpb_get_data = getIntent().getBooleanExtra("is_get_data", false);

        if (gpb_get_data) {
            CC.flag_for_appFinish = false;
            Handler handler = new Handler();
            handler.postDelayed(new Runnable() {
                @Override
                public void run() {
                    Intent resultIntent = new Intent();
                    Bundle resultData = new Bundle();
                    resultData.putString("key1", "value1");
                    resultData.putString("key2", "value2");
                    resultData.putString("key3", "value3");
                    resultIntent.putExtra("Success", true);
                    resultIntent.putExtra("bundles", resultData);
                    setResult(Activity.RESULT_OK, resultIntent);

                    finish();

                    Process.killProcess(Process.myPid());
                }
            }, 1000); //1000ms 이후
        }

        // Finishes now when a branch above left the flag set, resetting it first.
        if (CC.flag_for_appFinish) {
            CC.flag_for_appFinish = false;
            finish();
        }
    }

    @Override
    protected void onResume() {

        // The same check on resume closes the activity if the flag is set by the time it comes to
        // the front.
        Log.e("MasterActivity", "onResume");
        if (CC.flag_for_appFinish) {
            CC.flag_for_appFinish = false;
            finish();
        }
        super.onResume();
    }
}
