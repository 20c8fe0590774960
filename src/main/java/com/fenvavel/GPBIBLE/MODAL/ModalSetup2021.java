/*
 * Runs the settings screen. On creation it can first forward to a sub-screen named by the "go_sub"
 * extra. It then shows its layout, lazily creates the shared preferences and database helpers held
 * in CC, applies colours and fills controls from stored settings and the login state. Two local
 * broadcast receivers are registered in onCreate and unregistered in onDestroy. One reacts to
 * close, logout and login messages; the other drives a progress dialog through "start", "counting"
 * and "finish" messages during a full restore. The sync button's opacity, enabled state and colour
 * are recomputed from CC.isLogan() on create, on resume, after login and after logout.
 */
package com.fenvavel.GPBIBLE.MODAL;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.graphics.Paint;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.ContextThemeWrapper;
import android.view.View;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import com.fenvavel.GPBIBLE.BaseActivity;
import com.fenvavel.GPBIBLE.CC;
import com.fenvavel.GPBIBLE.DBHelper.HelperGPBRT_13;
import com.fenvavel.GPBIBLE.DBHelper.HelperMyBIBLE;
import com.fenvavel.GPBIBLE.ETC.AppColorClass;
import com.fenvavel.GPBIBLE.GPBRT.Login;
import com.fenvavel.GPBIBLE.R;
import com.fenvavel.GPBIBLE.TempLogin;
import com.google.android.material.switchmaterial.SwitchMaterial;
import com.google.firebase.analytics.FirebaseAnalytics;

public class ModalSetup2021 extends BaseActivity {
    /**
     * Created in onCreate before the sync progress receiver is registered, so the receiver and
     * onDestroy can use it without a null check.
     */
    private ProgressDialog mDlg;
    private FirebaseAnalytics mFirebaseAnalytics;
    /**
     * Built lazily in onCreate before initColor and the status-bar calls read colours from it.
     */
    AppColorClass appColorClass = null;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // go_sub runs before setContentView, so the requested sub-screen is started on top while
        // this activity still finishes its own setup underneath. A throwaway View carries the
        // target because go_sub reads it from the view's tag.
        String goto_act = getIntent().getStringExtra("go_sub");
        if (goto_act != null){
            View v = new View(this);
            v.setTag(goto_act);
            go_sub(v);
        }

        setContentView(R.layout.modal_setup_2021);

        // Stored in the static CC field so other code shares one instance; it must exist before
        // initControlsWithSettedValues reads "present_version" from it.
        if (CC.config_setting == null) {
            CC.config_setting = getSharedPreferences("config_setting", 0); // 0 - for private mode
        }
        CC.bibleDBHelperSetting(this);
        if (CC.dbHelper_MyBIBLE == null) {
            CC.dbHelper_MyBIBLE = new HelperMyBIBLE(this);
        }
        if (CC.dbHelper_GPBRT_13 == null) {
            CC.dbHelper_GPBRT_13 = new HelperGPBRT_13(this);
        }

        if ( appColorClass == null){
            appColorClass = new AppColorClass();
        }


        // This colour is overwritten moments later by initColor, which sets target -32 on the
        // status bar and uses -3 for the header instead.
        getWindow().setStatusBarColor(appColorClass.getColorOfTarget(-3));
        setStatusBarColor(appColorClass.getColorOfTarget(-3));

        enableOrientationLayoutAdjustment();

        initControlsWithSettedValues();
        initColor();

        // Sync state is shown on a Button through CC.btn_setChecked rather than a switch widget,
        // checked exactly when a user is logged in.
        Button switchOnSync = (Button) findViewById(R.id.switchOnSync);
        CC.btn_setChecked(switchOnSync, CC.isLogan());

        // BaupDlg 인스턴스 생성
        mDlg = new ProgressDialog(new ContextThemeWrapper(this, R.style.AlertDialogTheme));

        // mMessageReceiver를 receiver로 등록한다.
        LocalBroadcastManager.getInstance(this).registerReceiver(mMessageReceiver,
                new IntentFilter("custom-event-name"));

        // Registered after mDlg is constructed, because the "start" and "finish" messages act on
        // that dialog.
        LocalBroadcastManager.getInstance(this).registerReceiver(mSyncProgressReceiver,
                new IntentFilter("sync_progress"));

        // The button is always shown; go_to_temp_login decides whether a tap does anything.
        Button btn_temp_login = (Button) findViewById(R.id.btn_temp_Login);
        btn_temp_login.setVisibility(View.VISIBLE);

        mFirebaseAnalytics = FirebaseAnalytics.getInstance(this);

        // The listener is attached after initControlsWithSettedValues has already set the switch
        // from the stored mode, so that initial setChecked does not write the value back.
        SwitchMaterial dev_mode = (SwitchMaterial)findViewById(R.id.switchOnDevMode);
        // Toggling is persisted only for users passing CC.isDeveloper4React(); onResume also hides
        // the switch unless the user is both logged in and such a developer.
        dev_mode.setOnCheckedChangeListener((buttonView, isChecked) -> {
            if (CC.isDeveloper4React()) {
                CC.setDevelopeMode(isChecked);
            }
        });

    } // end oncreate

    /**
     * Goes fullscreen and widens the outer layout beyond the screen, e.g. a screenWidth of 1080
     * gives a layout width of 1380 px.
     */
    private void set_LANDSCAPE_mode(int screenWidth){
        getWindow().setFlags(
                WindowManager.LayoutParams.FLAG_FULLSCREEN,
                WindowManager.LayoutParams.FLAG_FULLSCREEN);

        // 보여질 뷰의 넓이를 정한다.
        RelativeLayout.LayoutParams layoutParams = (RelativeLayout.LayoutParams)((RelativeLayout) findViewById(R.id.layout_outer)).getLayoutParams();
        layoutParams.width = screenWidth + 300;
        ((RelativeLayout) findViewById(R.id.layout_outer)).setLayoutParams(layoutParams);
    } // end func ()

    /**
     * Applies the status-bar, header and palette background colours, then greys or highlights the
     * member-modify label by login state.
     */
    private void initColor(){
        // status bar color change.
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
        getWindow().setStatusBarColor(appColorClass.getColorOfTarget(-32));
        setStatusBarColor(appColorClass.getColorOfTarget(-32));

        (findViewById(R.id._headVw)).setBackgroundColor(appColorClass.getColorOfTarget(-3));


        Log.d("initColor", appColorClass.getColorOfTarget(-3) + "");

        // 팔레트 배경색 적용
        ((TextView) findViewById(R.id.black_alpha_background)).setBackgroundColor(appColorClass.getAlphaOfBackground());


        // 회색처리가 필요한 버튼들 회색처리 하기. 로그인상태안에서는 회색으로 보여지지 않음
        member_info_set_btn_color();
    } //  end func ()



    @Override
    protected void onResume() {
        // Refreshed on every resume because the login state may have changed while another screen,
        // such as Login, was on top.
        setup_BaupAndSyncBtn();

        SwitchMaterial btn = (SwitchMaterial)findViewById(R.id.switchOnDevMode);
        // The developer switch is visible only when both conditions hold; the lab section below
        // depends on the developer check alone.
        btn.setVisibility((CC.isLogan() && CC.isDeveloper4React()) ? View.VISIBLE : View.GONE);


        if (CC.isDeveloper4React()) {
            ((LinearLayout) findViewById(R.id.layout_lab)).setVisibility(View.VISIBLE);
        } else {
            ((LinearLayout) findViewById(R.id.layout_lab)).setVisibility(View.GONE);
        }

        super.onResume();
    } // end func ()

    // receiver to get differernt actions result by variable "message"
    private BroadcastReceiver mMessageReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            // Get extra data included in the Intent
            String message = intent.getStringExtra("message");

            Log.d("receiver", "Got message: " + message);

            // Three messages are handled; any other message is logged and ignored.
            if (message.equals("BR_SetupCloseAll")) {
                ModalSetup2021.this.finish();
            } else if (message.equals( "postNotificationAfterLogout")) {
                member_info_set_btn_color();
            } else if (message.equals( "loginSuccess")) {
                Button switchOnSync = (Button) findViewById(R.id.switchOnSync);
                CC.btn_setChecked(switchOnSync,true);
                ((TextView) findViewById(R.id.lbFenvavelUserID)).setText(CC.getLoganUserId());
                setup_BaupAndSyncBtn();
                member_info_set_btn_color();
            }

        }
    }; // end variable

    // sync from scratch receiver to control the progress of download
    private BroadcastReceiver mSyncProgressReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            // Get extra data included in the Intent
            String message = intent.getStringExtra("message");

            Log.v("mSyncProgressReceiver", message);

            // Intents without a non-empty "message" extra are ignored by the switch below.
            if (CC.bNotNil(message)) {
                String sPeriod = "";
                switch (message) {
                    case "start":
                        // The spinner cannot be dismissed with the back button, so it stays until
                        // a "finish" message or onDestroy closes it.
                        mDlg.setProgressStyle(ProgressDialog.STYLE_SPINNER);
                        mDlg.setMessage("동기화 서버에 접속 중입니다...");
                        mDlg.setCancelable(false); // 백버튼으로 닫기 방지
                        mDlg.show();
                        break;

                    case "counting":
                        // Each message adds its batch size to the static running total, which is
                        // compared with CC._iCountAllForSync, the expected total.
                        int cnt = intent.getIntExtra("cnt", 0);
                        CC._iCountingForSyncSetup += cnt;
                        Log.e("_iCountingForSyncSetup",CC._iCountingForSyncSetup + "::" + CC._iCountAllForSync);
                        try {
                            // Shows a completion text once the ratio reaches 100 percent,
                            // otherwise a two-decimal percentage; e.g. 25 counted of 200 gives
                            // "[12.50% 완료]". Any exception while computing or setting the message
                            // is printed and the previous message stays.
                            sPeriod = ((CC._iCountingForSyncSetup / CC._iCountAllForSync * 100 >= 100) ? "동기화 100% 완료" : String.format("[%1.2f%% 완료]\n\n동기화 중입니다..", (float) CC._iCountingForSyncSetup / CC._iCountAllForSync * 100));
                            mDlg.setMessage(sPeriod);
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                        break;

                    case "finish":
                        // loading 중 화면 닫기
                        if (mDlg.isShowing()) {
                            mDlg.dismiss();
                        }
                        break;
                }
            }
        }
    }; // end decleare variable

    @Override
    protected void onDestroy() {
        // Unregister since the activity is about to be closed.
        LocalBroadcastManager.getInstance(this).unregisterReceiver(mMessageReceiver);
        LocalBroadcastManager.getInstance(this).unregisterReceiver(mSyncProgressReceiver);
        // The dialog is dismissed before the activity goes away so its window is not left attached
        // to a destroyed activity.
        if (mDlg.isShowing()) {
            mDlg.dismiss();
        }
        super.onDestroy();
    }

    /**
     * Called from initColor, after a logout notification and after login, so the label colour
     * follows the login state.
     */
    private void member_info_set_btn_color() {
        /** 로그인되어 있으면 붉은색으로 표기하기 */
        if (CC.isLogan()){
            ((TextView) findViewById(R.id.lbUserModify)).setTextColor(Color.RED);
        } else {
            ((TextView) findViewById(R.id.lbUserModify)).setTextColor(Color.LTGRAY);
        }

    }

    private void initControlsWithSettedValues() {
        ((TextView) findViewById(R.id.lbFenvavelUserID)).setText(CC.getLoganUserId());

        // The installed version string is parsed as a float and compared with the stored
        // "present_version", which defaults to 4.5 when unset; e.g. 4.3 installed against 4.5
        // stored shows the red update prompt.
        float app_ver = Float.parseFloat(CC.sAppVer());
        float app_present_ver = CC.config_setting.getFloat("present_version", 4.5f);


        ((TextView) findViewById(R.id.appVer)).setText(String.format("ver %1.2f", app_ver));

        // The update branch makes the label a clickable, underlined link; the else branch removes
        // the listener and resets paint flags to 0 so a previous underline does not remain.
        if (app_present_ver > app_ver) {
            ((TextView) findViewById(R.id._lblAppUpdate)).setText(String.format("새로운 버전(v%1.2f)으로 ▶업데이트 해주세요.", app_present_ver));

            ((TextView) findViewById(R.id._lblAppUpdate)).setTextColor(Color.RED);
            ((TextView) findViewById(R.id._lblAppUpdate)).setClickable(true);
            ((TextView) findViewById(R.id._lblAppUpdate)).setOnClickListener(view -> {
                Intent intent = new Intent(Intent.ACTION_VIEW);
                // The market: scheme asks the device to open this package's store listing.
                intent.setData(Uri.parse("market://details?id=com.fenvavel.GPBIBLE"));
                startActivity(intent);
            });


            ((TextView) findViewById(R.id._lblAppUpdate)).setPaintFlags(((TextView) findViewById(R.id._lblAppUpdate)).getPaintFlags() | Paint.UNDERLINE_TEXT_FLAG);
        } else {
            ((TextView) findViewById(R.id._lblAppUpdate)).setText("최신버전입니다");
            ((TextView) findViewById(R.id._lblAppUpdate)).setTextColor(Color.parseColor("#5E5E5E"));
            ((TextView) findViewById(R.id._lblAppUpdate)).setClickable(false);
            ((TextView) findViewById(R.id._lblAppUpdate)).setOnClickListener(null);

            ((TextView) findViewById(R.id._lblAppUpdate)).setPaintFlags(0);
        }

        // 단말정보 표시
        ((TextView) findViewById(R.id.modelOS)).setText(String.format("%s (%s)", Build.MODEL, Build.VERSION.RELEASE));


        setup_BaupAndSyncBtn();

        // 개발자모드 체크 - 리엑트 전용 버전
        if (CC.isDeveloper4React()) {
            // Only developers get the switch preset from the stored mode; for others it keeps its
            // layout default.
            boolean developeMode = CC.isDevelopeMode();
            ((SwitchMaterial) findViewById(R.id.switchOnDevMode)).setChecked(developeMode);
        }

    }


    /**
     * Logged in gives full opacity, enabled and red text; logged out gives 0.4 opacity, disabled
     * and grey text.
     */
    private void setup_BaupAndSyncBtn() {
        // 동기화버튼 활성화 처리
        boolean logan = (CC.isLogan());
        float f = (logan == true) ? 1.0f : 0.4f;
        ((TextView) findViewById(R.id.btnSyncToGetAll)).setAlpha(f);
        ((TextView) findViewById(R.id.btnSyncToGetAll)).setEnabled(logan);
        ((TextView) findViewById(R.id.btnSyncToGetAll)).setTextColor(Color.parseColor((logan == true) ? "#FF2600" : "#919191"));
    }


    public void actOpen_AlarmSetup(View view) {
        // An analytics event is logged before the alarm settings screen opens.
        CC.loggingEventID_withEventName("ClickAlarmSetupBtn", "알림설정뷰_열기", "Setup", mFirebaseAnalytics);

        Intent intent = new Intent(this, ModalOverAlarm.class);
        startActivity(intent);
    } // end fuunc

    public void actChangeLoginForSync(View view) {
        // The switch's current checked state decides the action: unchecked starts login, checked
        // asks to confirm logout.
        if (!CC.btn_isChecked(this, (Button) findViewById(R.id.switchOnSync))) {
            // 체크가 안되어 있으므로 로그인 모달창 보여주기
            CC.btn_setChecked((Button) findViewById(R.id.switchOnSync), false);
            Intent i = new Intent(getApplicationContext(), Login.class);

            // Login is started for a result with request code 77 and entered with a fade-in
            // animation.
            startActivityForResult(i, 77);
            overridePendingTransition(R.anim.fade_in, R.anim.hold);

        } else {
            AlertDialog.Builder alerts = new AlertDialog.Builder(new ContextThemeWrapper(this, R.style.AlertDialogTheme));
            alerts.setTitle("주 의");
            alerts.setMessage("로그아웃과 동시에 모든 내역을 초기화합니다.\n\n하지만 지금까지 서버에 백업된 데이터는 나중에 복원할 수 있습니다.");
            // Confirming logs out through CC.setLogout, then unchecks the switch, clears the user
            // id and disables the sync button.
            alerts.setPositiveButton("로그아웃", (DialogInterface.OnClickListener) (dialog, which) -> {
                    CC.setLogout(ModalSetup2021.this);
                    CC.btn_setChecked((Button) findViewById(R.id.switchOnSync), false);
                    ((TextView) findViewById(R.id.lbFenvavelUserID)).setText("");
                    setup_BaupAndSyncBtn();
            });
            alerts.setNegativeButton("취소", new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface arg0, int arg1) {
                    // Cancelling restores the checked switch and user id only if the user is still
                    // logged in.
                    if (CC.isLogan()){
                        CC.btn_setChecked((Button)findViewById(R.id.switchOnSync), true);
                        ((TextView) findViewById(R.id.lbFenvavelUserID)).setText(CC.getLoganUserId());
                    }
                }
            }).show();

        }
    } // end func

    public void actClickSyncToGetAll(View view) {
        // The analytics event is logged on every tap, even when the user is not logged in and
        // nothing else happens.
        CC.loggingEventID_withEventName("ClickSyncToGetAll", "전체복원 시행", "Setup", mFirebaseAnalytics);

        if (CC.isLogan()) {
            // 동기화전 안내창 확인 받기
            AlertDialog.Builder dlg = new AlertDialog.Builder(new ContextThemeWrapper(this, R.style.AlertDialogTheme));
            dlg.setTitle("안내");
            dlg.setMessage("데이터 양 또는 네트워크의 속도에 따라\n1분이상 걸릴 수 있습니다.");
            dlg.setPositiveButton("확인", (new DialogInterface.OnClickListener() {
                public void onClick(DialogInterface arg0, int arg1) {
                    // 동기화 진행
                    syncToGetAll();
                }
            }));
            dlg.setNegativeButton("취소", null).show();
        }
    } // end func ()

    // 특정 날짜를 초기날짜로 역산하기
    private void syncToGetAll() {
        // 동기화컬럼을 모두 리셋하기
        SharedPreferences.Editor editor = CC.config_setting.edit();
        // Each of the five last-checked timestamps is rewound to the same fixed early value before
        // the sync runs.
        editor.putString("last checked time(bmk)", "2012-01-01 00:00:00");
        editor.putString("last checked time(mnt)", "2012-01-01 00:00:00");
        editor.putString("last checked time(mts)", "2012-01-01 00:00:00");
        editor.putString("last checked time(rdt)", "2012-01-01 00:00:00");
        editor.putString("last checked time(rdr)", "2012-01-01 00:00:00");
        // commit writes synchronously, so the rewound timestamps are stored before the delayed
        // sync starts.
        editor.commit();


        // 작업 지연 : 위에서 초기날짜 설정 후 sync 함수를 태움
        Handler mEventHandler = new Handler();
        // CC.SyncCountAll is called with false on the main looper 100 ms after the timestamps are
        // written.
        Runnable mEvent = new Runnable() {
            public void run() {
                CC.SyncCountAll(ModalSetup2021.this, false);
            } // end func ()
        }; // end var ()
        // 위 익명함수를 0.1초 뒤에 시행하게 함.
        mEventHandler.postDelayed(mEvent, 100); // 0.1초 지연

    } // end func


    public void go_store(View view) {
        CC.loggingEventID_withEventName("ClickStoreBtn", "역본스토어뷰_열기", "Setup", mFirebaseAnalytics);

        // The store opens as a web page at the path built by CC.StorePath.
        CC.openWebStorePageToPath(this, CC.StorePath("/store"));
    }

    public void go_lab(View view) {
        Intent intent = new Intent(this, ModalLabs.class);
        startActivity(intent);
    }

    /**
     * Converts dp to pixels by multiplying by display density and truncating, e.g. 10 dp at
     * density 2.75 gives 27 px.
     */
    private int getPX(int dp) {
        DisplayMetrics dm = new DisplayMetrics();
        getWindowManager().getDefaultDisplay().getMetrics(dm);

        int returnPx = (int) (dp * dm.density);
        return returnPx;
    }

    

    // touch to close setup
    public void actClick_setup(View view) {
        ModalSetup2021.this.finish();
    }



    public void go_to_temp_login(View view) {
        // Only the two listed user ids open TempLogin; for any other user the tap does nothing.
        if (CC.getLoganUserId().equals("sample_user") || CC.getLoganUserId().equals("eeeeee")) {
            Intent intent = new Intent(this, TempLogin.class);
            startActivity(intent);
        }
    }

    public void go_alarm_set(View view) {
        Intent intent = new Intent(this, ModalOverAlarm.class);
        startActivity(intent);
        // The alarm screen opens with a scale-up animation while this screen holds.
        overridePendingTransition(R.anim.bible_scale_up, R.anim.hold);
    }

    public void go_sub(View view) {
        // The target is read from the view's tag, which is how both layout taps and the "go_sub"
        // extra in onCreate select a screen. "store" and "store_2022" open the same screen;
        // unknown tags do nothing.
        String back = (String) view.getTag();
        switch (back) {
            case "1":  startActivity(new Intent(this, ModalSetup2021_sub1.class)); break;
            case "2":  startActivity(new Intent(this, ModalSetup2021_sub2.class)); break;
            case "3":  startActivity(new Intent(this, ModalSetup2021_sub3.class)); break;
            case "4":  startActivity(new Intent(this, ModalSetup2021_sub4.class)); break;
            case "alarm":  startActivity(new Intent(this, ModalOverAlarm.class)); break;

            case "store":
            case "store_2022":
                startActivity(new Intent(this, StoreWeb.class));
                break;

            default:
                break;
        }
    }


    public void modify_n_close(View view) {
        // 예외처리
        if (!CC.isLogan()){
            return;
        }

        String source = "https://user.bibleapp.example/modify";
        // The modify page is opened first, and this screen closes half a second later through the
        // posted finish.
        CC.doOpen_WebPageToPath(source, this);
        Handler mEventHandler = new Handler();
        Runnable mEvent = this::finish;
        // 위 익명함수를 0.5초 뒤에 시행하게 함.
        mEventHandler.postDelayed(mEvent, 500); // 0.5초 지연
    }


} // end class
