/*
 * Shows the permission-agreement screen: tapping agree records the agreement with the server when
 * none is stored, then requests whichever phone, notification and storage permissions the device's
 * API level needs and are still missing. Request code 1 ties check_count_agree_permission to
 * onRequestPermissionsResult, and arrDenyPerm carries the refused permissions from there to
 * set_second_layout, which swaps in a second panel listing them. From that panel the user can
 * exit, which kills the process, or open the system settings page for the app, after which the
 * process is killed one second later. The back key does nothing on this screen.
 */
package com.fenvavel.GPBIBLE.ETC;

import android.Manifest;
import android.app.Activity;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.provider.Settings;
import android.view.View;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.core.app.ActivityCompat;
import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import com.fenvavel.GPBIBLE.BaseActivity;
import com.fenvavel.GPBIBLE.CC;
import com.fenvavel.GPBIBLE.R;

import io.reactivex.Observable;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.schedulers.Schedulers;

import java.io.InputStream;
import java.io.OutputStreamWriter;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.ArrayList;

import org.json.JSONObject;

public class GpAppPermission extends BaseActivity {
    int grant_count = 0;
    ArrayList<String> arrDenyPerm = new ArrayList<>();
    AppColorClass appColorClass = null;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_gp_app_permission);

        // The storage row is shown up to API 32, the same range in which
        // check_count_agree_permission requests a storage permission; the notification row and its
        // optional header appear from API 33, where POST_NOTIFICATIONS exists.
        if (Build.VERSION.SDK_INT <= Build.VERSION_CODES.S_V2) { // API 32 S_V2
            findViewById(R.id.layout_storage_perm).setVisibility(View.VISIBLE);
        } else {
            findViewById(R.id.layout_storage_perm).setVisibility(View.GONE);
        }

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) { // API 33
            findViewById(R.id.tv_optional_header).setVisibility(View.VISIBLE);
            findViewById(R.id.layout_noti_perm).setVisibility(View.VISIBLE);
        } else {
            findViewById(R.id.tv_optional_header).setVisibility(View.GONE);
            findViewById(R.id.layout_noti_perm).setVisibility(View.GONE);
        }

        // Assigned here when null because actClick_AppsPermit and the server reply handler read
        // and write these preferences.
        if (CC.config_setting == null) {
            CC.config_setting = getSharedPreferences("config_setting", Activity.MODE_PRIVATE);
        }

        if (appColorClass == null) {
            appColorClass = new AppColorClass();
        }

        getWindow().setStatusBarColor(appColorClass.getColorOfTarget(-2));
        setStatusBarColor(appColorClass.getColorOfTarget(-2));
    }

    public void actClick_AppsPermit(View view) {
        // The stored-agreement key embeds 201901, the same permitversion sent to the server; only
        // a missing entry triggers the send, whatever date is stored.
        String s = CC.config_setting.getString(String.format("apps permit version(%s)", "201901"), null);
        if (s == null) {
            send_agree_info_to_server();
        }

        // The permission check starts at once and does not wait for the asynchronous send.
        check_count_agree_permission();
    }


    private void send_agree_info_to_server() {

        // The HTTP exchange runs on the io scheduler and its reply is handled on the main thread,
        // where finish and the preference write happen.
        Observable.fromCallable(() -> {
            String token = CC.getRegistratedToken();
            String requestURL = "https://api.sample-host.example/apps/forApp_api.xxx";
            String result1;
            HttpURLConnection connection = null;
            OutputStreamWriter os_writer = null;
            InputStream inputStream = null;
            try {
                // POSTs a JSON body with appid, task, token and permitversion using 5-second
                // connect and read timeouts; any exception is printed and the callable falls
                // through to return null.
                connection = (HttpURLConnection) new URL(requestURL).openConnection();
                if (connection != null) {
                    JSONObject dic = new JSONObject();
                    dic.put("appid", "BIBLE");
                    dic.put("task", "set_apps_permit");
                    dic.put("token", token);
                    dic.put("permitversion", "201901");

                    connection.setDoOutput(true);
                    connection.setRequestMethod("POST");
                    connection.setConnectTimeout(5000);
                    connection.setReadTimeout(5000);
                    connection.setRequestProperty("Content-Type", "application/json");
                    connection.setRequestProperty("charset", "utf-8");
                    os_writer = new OutputStreamWriter(connection.getOutputStream());
                    os_writer.write(dic.toString());
                    os_writer.flush();
                    inputStream = connection.getInputStream();
                    // The reply is read one byte at a time, each byte appended as a char.
                    StringBuffer buffer = new StringBuffer();
                    int value = 0;
                    while ((value = inputStream.read()) != -1) {
                        buffer.append((char) value);
                    }
                    result1 = buffer.toString();
                } else {
                    result1 = null;
                }
                return result1;
            } catch (Exception e) {
                e.printStackTrace();
            } finally {
                // The stream, writer and connection are released in finally on both success and
                // failure, each close guarded so one failing close does not skip the rest.
                try {
                    if (inputStream != null) inputStream.close();
                } catch (Exception ignored) {
                }
                try {
                    if (os_writer != null) os_writer.close();
                } catch (Exception ignored) {
                }
                if (connection != null) connection.disconnect();
            }

            return null;
        }).subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread())
                .doOnSubscribe(d -> {
                })
                .subscribe(res -> {
                    // An empty reply closes the screen; otherwise permittedDate is saved under a
                    // key built from permittedVersion, so a reply with permittedVersion 201901
                    // fills the exact key actClick_AppsPermit checks and later taps skip the send.
                    if (res == null || res.isEmpty()){
                        finish();
                    } else {
                        try {
                            JSONObject jo = new JSONObject(res);
                            String permittedVersion = jo.optString("permittedVersion");
                            String permittedDate = jo.optString("permittedDate");
                            SharedPreferences.Editor editor = CC.config_setting.edit();
                            editor.putString(String.format("apps permit version(%s)", permittedVersion), permittedDate);
                            editor.commit();
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }
                }, error -> {
                    // The error handler only prints the message and does not close the screen
                    // itself.
                    System.err.println("send_agree_info_to_server Error: " + error.getMessage());
                });
    }

    /**
     * Collects the permissions not yet granted and requests them with code 1. When nothing is
     * missing, it closes the screen; the caller has already sent the agreement if none is stored.
     */
    private void check_count_agree_permission() {
        // Cleared so each check starts from an empty refused list.
        arrDenyPerm.clear();

        ArrayList<String> arrNeedPermission = new ArrayList<>();
        // READ_PHONE_STATE is checked on every API level.
        if (checkSelfPermission(Manifest.permission.READ_PHONE_STATE) != PackageManager.PERMISSION_GRANTED) {
            //권한이 없음
            arrNeedPermission.add(Manifest.permission.READ_PHONE_STATE);
        }

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) { // API 33
            if (checkSelfPermission(Manifest.permission.POST_NOTIFICATIONS) != PackageManager.PERMISSION_GRANTED) {
                arrNeedPermission.add(Manifest.permission.POST_NOTIFICATIONS);
            }
        }

        // The storage permission depends on API level: WRITE_EXTERNAL_STORAGE up to API 28,
        // READ_EXTERNAL_STORAGE from 29 to 32, and none from 33.
        if (Build.VERSION.SDK_INT <= Build.VERSION_CODES.P) {
            if (checkSelfPermission(Manifest.permission.WRITE_EXTERNAL_STORAGE) != PackageManager.PERMISSION_GRANTED) {//권한이 없음
                arrNeedPermission.add(Manifest.permission.WRITE_EXTERNAL_STORAGE);
            }
        } else if (Build.VERSION.SDK_INT <= Build.VERSION_CODES.S_V2) { // API Code 32
            if (checkSelfPermission(Manifest.permission.READ_EXTERNAL_STORAGE) != PackageManager.PERMISSION_GRANTED) {//권한이 없음
                arrNeedPermission.add(Manifest.permission.READ_EXTERNAL_STORAGE);
            }
        }

        if (arrNeedPermission.size() > 0) {
            String[] needPerms = new String[arrNeedPermission.size()];
            arrNeedPermission.toArray(needPerms);
            ActivityCompat.requestPermissions(this, needPerms, 1);
        } else {
            //필요한 권한이 모두 허용되어 있음.
            // The caller's send is asynchronous, and finish() does not wait for it.
            finish();
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);

        switch (requestCode) {
            case 1: {
                //1은 권한 요청
                arrDenyPerm.clear();
                //거부되어진..

                int denyCount = 0;
                // Only phone and storage refusals count; a refused POST_NOTIFICATIONS is ignored,
                // so granting phone but refusing notifications gives denyCount 0 and the screen
                // closes as if all were allowed. If the request is interrupted and the arrays come
                // back empty, the loop does nothing and the same success path runs.
                for (int i = 0; i < permissions.length; i++) {
                    int grant_result = grantResults[i];
                    if (grant_result != PackageManager.PERMISSION_GRANTED) {
                        String perm = permissions[i];
                        if (perm.equals(Manifest.permission.READ_PHONE_STATE)) {
                            //폰 권한
                            denyCount += 1;
                            arrDenyPerm.add(perm);
                        } else if (perm.equals(Manifest.permission.WRITE_EXTERNAL_STORAGE)) {
                            //스토리지 권한
                            denyCount += 1;
                            arrDenyPerm.add(perm);
                        } else if (perm.equals(Manifest.permission.READ_EXTERNAL_STORAGE)) {
                            //스토리지 권한
                            denyCount += 1;
                            arrDenyPerm.add(perm);
                        }
                    }
                }

                // On success a local broadcast with action custom-event-name and message
                // permission_notification reaches receivers registered in this process before the
                // screen closes.
                if (denyCount == 0) {
                    //모두 허용됨

                    LocalBroadcastManager.getInstance(this).sendBroadcast(new Intent("custom-event-name").putExtra("message", "permission_notification"));

                    // The agreement is sent when none is stored; the screen closes without waiting
                    // for the send, as in check_count_agree_permission.
                    String s = CC.config_setting.getString(String.format("apps permit version(%s)", "201901"), null);
                    if (s == null) {
                        send_agree_info_to_server();
                    }
                    this.finish();

                } else {
                    //하나 이상 거부된 상황으로 거부된 권한 안내 화면 표시

                    set_second_layout();
                }
                break;
            }
        }
    }

    /**
     * With an empty body and no super call, the back key does nothing here.
     */
    @Override
    public void onBackPressed() {

    }

    /**
     * Hides the first panel while keeping its space and shows the second, listing one line per
     * entry in arrDenyPerm; both storage permissions print the same line, and only one of them is
     * ever requested on a given API level.
     */
    private void set_second_layout() {
        findViewById(R.id._permitVw).setVisibility(View.INVISIBLE);
        findViewById(R.id._permitVw_2).setVisibility(View.VISIBLE);


        StringBuilder sbAlert = new StringBuilder();
        sbAlert.append("권한 설정 안내\n\n");
        for (String permItem : arrDenyPerm) {
            if (permItem.equals(Manifest.permission.READ_PHONE_STATE)) {
                sbAlert.append("- 전화 (성경 듣기 중 전화 수신 확인)\n");
            } else if (permItem.equals(Manifest.permission.WRITE_EXTERNAL_STORAGE)) {
                sbAlert.append("- 저장공간 (구형 단말기 필수)\n");
            } else if (permItem.equals(Manifest.permission.READ_EXTERNAL_STORAGE)) {
                sbAlert.append("- 저장공간 (구형 단말기 필수)\n");
            }
        }
        sbAlert.append("\n위 권한이 거부되었습니다.\n앱 사용을 위해 권한 허용이 필요합니다.");

        ((TextView) findViewById(R.id.tv)).setText(sbAlert.toString());
    }

    /**
     * Sends the task to the back, finishes and kills the process, so the app exits instead of
     * returning to an earlier activity.
     */
    public void actClick_exit(View view) {
        moveTaskToBack(true);
        finish();
        android.os.Process.killProcess(android.os.Process.myPid());
    }

    public void actClick_set_permission(View view) {

        // Opens the system settings page for this app; the delayed runnable then finishes this
        // screen and kills the process one second later, while settings is in front.
        startActivity(new Intent().setAction(Settings.ACTION_APPLICATION_DETAILS_SETTINGS).setData(Uri.parse("package:" + getPackageName())));

        Handler handler = new Handler();
        handler.postDelayed(new Runnable() {
            @Override
            public void run() {
                finish();
                android.os.Process.killProcess(android.os.Process.myPid());
            }
        }, 1000); //1000ms 이후
    }
}
