/*
 * Runs the notification settings screen: switches that subscribe to or unsubscribe from push
 * topics, counts of enabled reminder times for three schedules, and a warning when notification
 * permission is missing. onCreate builds the layout, gives all five switches one shared listener,
 * registers a local receiver and, on Android 12 and later, calls
 * CC.showRequestAlarmPermissionDialog. onResume reads the stored settings again on every return,
 * so counts and switches reflect changes made in the sub-screens it opens. The receiver closes the
 * screen on a page-jump broadcast and is unregistered in onDestroy, and onActivityResult handles
 * the exact-alarm permission result.
 */
package com.fenvavel.GPBIBLE.MODAL;

import android.Manifest;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.provider.Settings;
import android.util.Log;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.CompoundButton;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import com.fenvavel.GPBIBLE.BaseActivity;
import com.fenvavel.GPBIBLE.CC;
import com.fenvavel.GPBIBLE.DBHelper.HelperGPBRT_13;
import com.fenvavel.GPBIBLE.DBHelper.HelperMyBIBLE;
import com.fenvavel.GPBIBLE.ETC.AppColorClass;
import com.fenvavel.GPBIBLE.ETC.ObjectSerializer;
import com.fenvavel.GPBIBLE.R;
import com.google.android.material.switchmaterial.SwitchMaterial;

import java.util.ArrayList;
import java.util.HashMap;

public class ModalOverAlarm extends BaseActivity {

    /**
     * Created lazily in onCreate and read by the colour calls here and in initColor.
     */
    AppColorClass appColorClass = null;

    /**
     * Uses the switch's tag as the topic name, so every switch's tag must hold its topic.
     * setChecked calls in initControlsWithSettedValues also fire this listener whenever they
     * change a switch's state.
     */
    CompoundButton.OnCheckedChangeListener myToggleSwitchChangeListener = (buttonView, isChecked) -> {
        String targetName = (String) buttonView.getTag();
        CC.set_subscribe_topics(targetName, isChecked, ModalOverAlarm.this);
    };

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.modal_over_alarm);


        // Creates the shared CC preferences and database helpers only when they are still null.
        if (CC.config_setting == null) {
            CC.config_setting = getSharedPreferences("config_setting", 0);
        }
        CC.bibleDBHelperSetting(this);
        if (CC.dbHelper_MyBIBLE == null) {
            CC.dbHelper_MyBIBLE = new HelperMyBIBLE(this);
        }
        if (CC.dbHelper_GPBRT_13== null) {
            CC.dbHelper_GPBRT_13= new HelperGPBRT_13(this);
        }
        if (appColorClass == null) {
            appColorClass = new AppColorClass();
        }

        Window window = getWindow();
        // Sets the same colour target on the window and through BaseActivity; initColor overrides
        // the status bar colour shortly after.
        window.setStatusBarColor(appColorClass.getColorOfTarget(-3));
        setStatusBarColor(appColorClass.getColorOfTarget(-3));


        ((SwitchMaterial) findViewById(R.id.switch_todaybible)).setOnCheckedChangeListener(myToggleSwitchChangeListener);
        ((SwitchMaterial) findViewById(R.id.switch_todaytheme)).setOnCheckedChangeListener(myToggleSwitchChangeListener);
        ((SwitchMaterial) findViewById(R.id.switch_booknews)).setOnCheckedChangeListener(myToggleSwitchChangeListener);
        ((SwitchMaterial) findViewById(R.id.switch_event)).setOnCheckedChangeListener(myToggleSwitchChangeListener);
        ((SwitchMaterial) findViewById(R.id.switch_update)).setOnCheckedChangeListener(myToggleSwitchChangeListener);


        // This setup order runs before any onResume, so onResume can rely on the switches already
        // having their listener.
        enableOrientationLayoutAdjustment();


        initColor();


        // This registration pairs with unregisterReceiver in onDestroy; the receiver only reacts
        // to the page-jump message.
        LocalBroadcastManager.getInstance(ModalOverAlarm.this).registerReceiver(
                mMessageReceiver, new IntentFilter("custom-event-name"));

        // Build.VERSION_CODES.S is API 31, so the permission dialog is only requested on those
        // releases and later.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.S) {

            CC.showRequestAlarmPermissionDialog(this);

        }

    }

    private void initColor() {
        Window window = getWindow();
        // 상태바 색상 변경
        window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
        // Status bar and header get different colour targets, and the backdrop view gets the
        // shared alpha colour.
        window.setStatusBarColor(appColorClass.getColorOfTarget(-32));
        setStatusBarColor(appColorClass.getColorOfTarget(-32));

        RelativeLayout rl = findViewById(R.id._headVw);
        rl.setBackgroundColor(appColorClass.getColorOfTarget(-3));

        TextView tv = (TextView)findViewById(R.id.black_alpha_background);
        tv.setBackgroundColor(appColorClass.getAlphaOfBackground());
    }



    @Override
    protected void onResume() {

        // Repeats onCreate's setup before reading settings; only null members are created, while
        // bibleDBHelperSetting is called every time.
        if (CC.config_setting == null) {
            CC.config_setting = getSharedPreferences("config_setting", 0);
        }
        CC.bibleDBHelperSetting(this);
        if (CC.dbHelper_MyBIBLE == null) {
            CC.dbHelper_MyBIBLE = new HelperMyBIBLE(this);
        }
        if (CC.dbHelper_GPBRT_13== null) {
            CC.dbHelper_GPBRT_13= new HelperGPBRT_13(this);
        }

        // Refreshes counts and switches on every resume, so they update after returning from
        // ModalOverBible365, ModalOverGTS or ModalOverTong.
        initControlsWithSettedValues();
        // POST_NOTIFICATIONS is a runtime permission only from API 33 (TIRAMISU); on older
        // releases the warning stays hidden.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {

            if (checkSelfPermission(Manifest.permission.POST_NOTIFICATIONS) != PackageManager.PERMISSION_GRANTED) {
                ((RelativeLayout)findViewById(R.id.permission_warningView)).setVisibility(View.VISIBLE);
            }
            else {
                ((RelativeLayout)findViewById(R.id.permission_warningView)).setVisibility(View.GONE);
            }

        }
        else {
            ((RelativeLayout)findViewById(R.id.permission_warningView)).setVisibility(View.GONE);
        }

        // super.onResume runs only after the screen has been refreshed.
        super.onResume();


    }
    private void initControlsWithSettedValues() {

        write_iAlarmTimeSu();

        ArrayList<String> aTopics = new ArrayList<>();
        // When CC.bNotZero rejects the list, the switches keep their current state instead of
        // being unchecked.
        aTopics = CC.get_subscribe_topics();

        if (CC.bNotZero(aTopics)) {
            ((SwitchMaterial) findViewById(R.id.switch_todaybible)).setChecked(aTopics.contains("todaybible"));
            ((SwitchMaterial) findViewById(R.id.switch_todaytheme)).setChecked(aTopics.contains("todaytheme"));
            ((SwitchMaterial) findViewById(R.id.switch_booknews)).setChecked(aTopics.contains("booknews"));
            ((SwitchMaterial) findViewById(R.id.switch_event)).setChecked(aTopics.contains("a_event"));
            ((SwitchMaterial) findViewById(R.id.switch_update)).setChecked(aTopics.contains("a_update"));
        }
    }

    /**
     * Deserialises three stored lists of maps and counts the entries whose "On" value is "YES". A
     * count above zero is shown with a suffix, otherwise "Off"; for example, three entries with
     * two "YES" give "2건". A null list counts as zero.
     */
    private void write_iAlarmTimeSu() {
        ArrayList<HashMap> aAlarmTime = new ArrayList<>();

        aAlarmTime = (ArrayList<HashMap>) ObjectSerializer.deserialize(CC.config_setting.getString("alarm time list", null));

        int iOnSu = 0;
        if (aAlarmTime != null) {
            for (HashMap map : aAlarmTime) {
                if (((String) map.get("On")).equals("YES")) iOnSu++;
            }
        }

        TextView _tv = findViewById(R.id.tvAlarmSu);
        if (iOnSu > 0) {
            _tv.setText(String.format("%d건", iOnSu));
        } else {
            _tv.setText("Off");
        }

        ArrayList<HashMap> aAlarmTimeMTS = new ArrayList<>();

        // Same count for the list stored under "mythanks time list", shown in tvAlarmSuMTS.
        aAlarmTimeMTS = (ArrayList<HashMap>) ObjectSerializer.deserialize(CC.config_setting.getString("mythanks time list", null));

        int iOnSuMTS = 0;
        if (aAlarmTimeMTS != null) {
            for (HashMap map : aAlarmTimeMTS) {
                if (((String) map.get("On")).equals("YES")) iOnSuMTS++;
            }
        }
        _tv = findViewById(R.id.tvAlarmSuMTS);
        if (iOnSuMTS > 0) {
            _tv.setText(String.format("%d건", iOnSuMTS));
        } else {
            _tv.setText("Off");
        }

        ArrayList<HashMap> aAlarmTimeTong = new ArrayList<>();

        // Same count for the list stored under "tong read time list", shown in tvAlarmSuTong.
        aAlarmTimeTong = (ArrayList<HashMap>) ObjectSerializer.deserialize(CC.config_setting.getString("tong read time list", null));

        int iOnSuTong = 0;
        if (aAlarmTimeTong != null) {
            for (HashMap map : aAlarmTimeTong) {
                if (((String) map.get("On")).equals("YES")) iOnSuTong++;
            }
        }
        _tv = findViewById(R.id.tvAlarmSuTong);
        if (iOnSuTong > 0) {
            _tv.setText(String.format("%d건", iOnSuTong));
        } else {
            _tv.setText("Off");
        }

    }

    /**
     * The sub-screen opens on top of this one with a scale-up animation while this screen holds;
     * onResume then updates the counts when it closes.
     */
    public void doActOpen_OverBible365Ctrl(View v) {

        Intent aIntent = new Intent(this, ModalOverBible365.class);
        startActivity(aIntent);
        overridePendingTransition(R.anim.bible_scale_up, R.anim.hold);

    }

    public void doActOpen_OverMTSCtrl(View v) {
        Intent aIntent = new Intent(this, ModalOverGTS.class);
        startActivity(aIntent);
        overridePendingTransition(R.anim.bible_scale_up, R.anim.hold);
    }


    public void doActOpen_OverTongCtrl(View v) {
        Intent aIntent = new Intent(this, ModalOverTong.class);
        startActivity(aIntent);
        overridePendingTransition(R.anim.bible_scale_up, R.anim.hold);
    }

    /**
     * Switches to full screen and sets layout_outer's width in pixels to the given height plus
     * 300, so 200 gives 500.
     */
    private void set_LANDSCAPE_mode(int actionbarHeight) {

        Window window = getWindow();
        window.setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
                WindowManager.LayoutParams.FLAG_FULLSCREEN);

        RelativeLayout layout = findViewById(R.id.layout_outer);
        RelativeLayout.LayoutParams layoutParams = (RelativeLayout.LayoutParams) layout.getLayoutParams();
        layoutParams.width = actionbarHeight + 300;
        layout.setLayoutParams(layoutParams);

    }

    // set BroadcastReceiver
    private BroadcastReceiver mMessageReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            // Get extra data included in the Intent
            String message = intent.getStringExtra("message");
            Log.d("receiver", "Got message: " + message);

            // Other messages on the same action are only logged; this one, which go_to_jeol in
            // ModalNotificationDialog also sends, closes the settings screen.
            if (message.equals("gotoPage_fromOverHistoryCtrl")) {
                finish();
            }
        }
    };

    @Override
    protected void onDestroy() {
        // unregister receiver
        LocalBroadcastManager.getInstance(this).unregisterReceiver(mMessageReceiver);
        super.onDestroy();
    }

    public void goSetupHome(View v) {

        finish();
    }

    public void actClick_setup(View v) {

        // Other screens listening on "custom-event-name" get "BR_SetupCloseAll"; this screen's
        // receiver ignores it and simply finishes itself.
        Intent goIntent = new Intent("custom-event-name").putExtra("message", "BR_SetupCloseAll");
        LocalBroadcastManager.getInstance(this).sendBroadcast(goIntent);

        finish();
    }

    public void goto_setup_alarm(View view) {

        // Opens the system's details page for this app, where the user can change its notification
        // permission.
        Intent goIntent = new Intent(Settings.ACTION_APPLICATION_DETAILS_SETTINGS)
                .setData(Uri.parse("package:" + getPackageName()));
            startActivity(goIntent);


    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {

        // request code 3: exact alarm schedule permission
        if (requestCode == 3) {
            Log.i("result", "REQUEST_CODE_SCHEDULE_EXACT_ALARM!");
            // The alarms are scheduled only when the permission check now passes; results with
            // other request codes are ignored.
            if (CC.hasAlarmPermission(this)) {
                Log.i("result", "true");
                CC.settingAlarmNotifications(this);
            }
            else {
                Log.i("result", "false");
            }
        }

    }

}
