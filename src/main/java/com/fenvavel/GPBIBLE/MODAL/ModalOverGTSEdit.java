/*
 * Shows a modal screen for adding or editing one alarm entry (a time plus a weekday bitmask) and
 * hands the edited entry back to the calling activity as a result. onCreate reads a list index and
 * a serialized map from the launching intent, then fills the header, the seven weekday check boxes
 * and the time picker from it. The picker's listener keeps the iTime field current, and
 * actSaveSetting packs iTime, the check box mask and the old "On" value into a new serialized map
 * with mode 1. deleteConfirm returns mode 0 with only the index. Both finish the screen after a
 * short delay, and a local broadcast with a matching message also closes it.
 */
package com.fenvavel.GPBIBLE.MODAL;

import android.app.AlertDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.os.Handler;
import android.util.Log;
import android.view.ContextThemeWrapper;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.TimePicker;

import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import com.fenvavel.GPBIBLE.BaseActivity;
import com.fenvavel.GPBIBLE.CC;
import com.fenvavel.GPBIBLE.DBHelper.HelperGPBRT_13;
import com.fenvavel.GPBIBLE.DBHelper.HelperMyBIBLE;
import com.fenvavel.GPBIBLE.ETC.AppColorClass;
import com.fenvavel.GPBIBLE.ETC.ObjectSerializer;
import com.fenvavel.GPBIBLE.R;

import java.util.HashMap;

public class ModalOverGTSEdit extends BaseActivity {

    /**
     * Position of the entry in the caller's list; -1 means a new entry, which switches the title
     * and hides the delete button.
     */
    int iIndex;
    TimePicker mTimePicker;
    /**
     * Time to be saved, written as the hour followed by two-digit minutes, so 7:05 is "705" and
     * 0:30 is "030".
     */
    String iTime;

    AppColorClass appColorClass = null;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.modal_over_gts_edit);

        // The shared helpers in CC are only created when still null, so later screens reuse the
        // same preferences and database helpers.
        if (CC.config_setting == null) {
            CC.config_setting = getSharedPreferences("config_setting", MODE_PRIVATE);
        }

        CC.bibleDBHelperSetting(this);

        if (CC.dbHelper_MyBIBLE == null) {
            CC.dbHelper_MyBIBLE = new HelperMyBIBLE(this);
        }

        if (CC.dbHelper_GPBRT_13 == null) {
            CC.dbHelper_GPBRT_13 = new HelperGPBRT_13(this);
        }

        if (appColorClass == null) {
            appColorClass = new AppColorClass();
        }

        getWindow().setStatusBarColor(appColorClass.getColorOfTarget(-0X3));
        setStatusBarColor(appColorClass.getColorOfTarget(-0X3));

        Intent intent = getIntent();

        // Without an "iIndex" extra the screen behaves as "add".
        iIndex = intent.getIntExtra("iIndex", -1);

        // Any missing key or non-numeric value in the map throws inside this block; the exception
        // is only printed and the screen stays partly filled.
        try {
            dAlarmTime = (HashMap<String, String>) ObjectSerializer.deserialize(intent.getStringExtra("dAlarmTime"));

            TextView lblTitle = (TextView) findViewById(R.id.left_title);
            lblTitle.setText("한줄감사");

            TextView tvTitle = (TextView) findViewById(R.id.tvTitle);
            tvTitle.setText((iIndex == -1) ? "추가" : "편집");

            Button btnDelete = (Button) findViewById(R.id.btnDelete);
            btnDelete.setVisibility((iIndex == -1) ? Button.INVISIBLE : Button.VISIBLE);

            String sAlarmTime = CC.get_sAlarmTime(dAlarmTime.get("Time"));
            TextView lblAlarmTime = (TextView) findViewById(R.id.lblAlarmTime);
            lblAlarmTime.setText(sAlarmTime);

            // Parsing and reprinting drops leading zeros, so "0730" becomes "730", the same form
            // the picker listener produces.
            iTime = Integer.toString(Integer.parseInt(dAlarmTime.get("Time")));
            Log.d("iTime", iTime+":");

            // Bit n of Week drives check box cellAlarmWeekn; for example Week "5" (binary 101)
            // checks boxes 0 and 2 only.
            int iWeek = Integer.parseInt(dAlarmTime.get("Week"));

            CheckBox cellAlarmWeek0 = (CheckBox) findViewById(R.id.cellAlarmWeek0);
            cellAlarmWeek0.setChecked((iWeek & 1) == 1);

            CheckBox cellAlarmWeek1 = (CheckBox) findViewById(R.id.cellAlarmWeek1);
            cellAlarmWeek1.setChecked((iWeek & 2) == 2);

            CheckBox cellAlarmWeek2 = (CheckBox) findViewById(R.id.cellAlarmWeek2);
            cellAlarmWeek2.setChecked((iWeek & 4) == 4);

            CheckBox cellAlarmWeek3 = (CheckBox) findViewById(R.id.cellAlarmWeek3);
            cellAlarmWeek3.setChecked((iWeek & 8) == 8);

            CheckBox cellAlarmWeek4 = (CheckBox) findViewById(R.id.cellAlarmWeek4);
            cellAlarmWeek4.setChecked((iWeek & 16) == 16);

            CheckBox cellAlarmWeek5 = (CheckBox) findViewById(R.id.cellAlarmWeek5);
            cellAlarmWeek5.setChecked((iWeek & 32) == 32);

            CheckBox cellAlarmWeek6 = (CheckBox) findViewById(R.id.cellAlarmWeek6);
            cellAlarmWeek6.setChecked((iWeek & 64) == 64);

            mTimePicker = (TimePicker) findViewById(R.id.mTimePicker);
            mTimePicker.setOnTimeChangedListener(new TimePicker.OnTimeChangedListener() {

                @Override
                public void onTimeChanged(TimePicker view, int iHH, int iMM) {

                    // Builds the morning/afternoon label from the 24-hour picker values: 13:05
                    // gives the afternoon prefix with "1시 5분", 0:00 gives the morning prefix with
                    // "12시", and zero minutes are left out.
                    String newTime = String.format("%s%s",
                            (iHH < 12) ? String.format("오전 %d시", (iHH == 0 ? 12 : iHH)) : String.format("오후 %d시", (iHH > 12) ? iHH - 12 : 12),
                            (iMM == 0) ? "" : String.format(" %d분", iMM)
                    );

                    Log.d("newTime", newTime);

                    // Minutes are padded to two digits so that dividing by 100 later splits hour
                    // and minutes correctly, e.g. 9:07 gives "907".
                    iTime = String.format("%d%s", iHH, iMM < 10 ? "0"+iMM : iMM +"");

                    Log.i("iTime", iTime);

                    TextView lblAlarmTime = (TextView) findViewById(R.id.lblAlarmTime);
                    lblAlarmTime.setText(newTime);
                }
            });

            // The picker is set after its listener is registered, so a change made here goes
            // through the listener and rewrites iTime and the label in the listener's format.
            int[] aryTime = this.get_sAlarmTimeArr2019(dAlarmTime.get("Time"));
            mTimePicker.setHour(aryTime[0]);
            mTimePicker.setMinute(aryTime[1]);

            enableOrientationLayoutAdjustment();
        } catch (Exception e) {
            e.printStackTrace();
        }


        initColor();

        // Registered outside the try block so it is always paired with the unregister call in
        // onDestroy.
        LocalBroadcastManager.getInstance(this).registerReceiver(mMessageReceiver, new IntentFilter("custom-event-name"));
    }

    /**
     * Replaces the status bar color set at the start of onCreate and colors the header, footer and
     * dimmed backdrop from the same color helper.
     */
    private void initColor()
    {
        /* Status Bar Color */
        Window window = this.getWindow();
        window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
        window.setStatusBarColor(appColorClass.getColorOfTarget(-0X20));
        this.setStatusBarColor(appColorClass.getColorOfTarget(-0X20));

        ((RelativeLayout) findViewById(R.id._headVw)).setBackgroundColor(appColorClass.getColorOfTarget(-0X3));
        ((RelativeLayout) findViewById(R.id._footVw)).setBackgroundColor(appColorClass.getColorOfTarget(-0X3));

        ((TextView) findViewById(R.id.black_alpha_background)).setBackgroundColor(appColorClass.getAlphaOfBackground());
    }

    /**
     * The view argument is not used, so onBackPressed can call this with null.
     */
    public void timeset_cancel(View v) {
        ((RelativeLayout) findViewById(R.id.layout_timePicker)).setVisibility(View.INVISIBLE);
    }

    public void timeset_setVisible(View v) {
        ((RelativeLayout) findViewById(R.id.layout_timePicker)).setVisibility(View.VISIBLE);
    }

    /**
     * Replaced in onCreate by the map deserialized from the intent; the keys read are "Time",
     * "Week" and "On".
     */
    HashMap<String, String> dAlarmTime = new HashMap<String, String>();

    /**
     * Returns the index of the first element equal to sValue, and 0 when nothing matches, so a
     * miss looks the same as a match at index 0.
     */
    private int getArrIndex(String[] aryTmp, String sValue) {

        int iIndex = 0;

        for (int i = 0; i < aryTmp.length; i++) {
            if (aryTmp[i].equals(sValue)) {
                iIndex = i;
                break;
            }
        }

        return iIndex;
    }

    /**
     * Splits an hour-minute number into 12-hour parts: "1305" gives {"1", "1", "05"} (1 =
     * afternoon) and "0" gives {"0", "12", "00"}.
     */
    private String[] get_sAlarmTimeArr(String _iAlarmTime) {

        int iTime = Integer.parseInt(_iAlarmTime);
        int iH, iM, iAMPM;

        iH = (int) Math.floor(iTime / 100);
        iM = iTime % 100;

        iAMPM = (iH < 12) ? 0 : 1;
        iH = (iH < 12) ? ((iH == 0) ? 12 : iH) : (iH > 12) ? iH - 12 : 12;
        iM = iM == 0 ? 0 : iM;

        String[] aryResult = new String[3];
        aryResult[0] = Integer.toString(iAMPM); /* 오전 오후 정보 */
        aryResult[1] = Integer.toString(iH);
        aryResult[2] = String.format("%02d", iM);

        return aryResult;
    }

    /**
     * Splits an hour-minute number into 24-hour parts for the picker: "730" gives {7, 30}, "5"
     * gives {0, 5}.
     */
    private int[] get_sAlarmTimeArr2019(String _iAlarmTime) {

        int iTime = Integer.parseInt(_iAlarmTime);
        int iH, iM;

        iH = (int) Math.floor(iTime / 100);
        iM = iTime % 100;

        int[] aryResult = {iH, iM};

        return aryResult;
    }

    /**
     * Rebuilds the weekday mask from the check boxes using the same bit order onCreate used to set
     * them.
     */
    public void actSaveSetting(View v) {
        int iWeek = 0;

        if (((CheckBox) findViewById(R.id.cellAlarmWeek0)).isChecked()) { iWeek += 1; }
        if (((CheckBox) findViewById(R.id.cellAlarmWeek1)).isChecked()) { iWeek += 2; }
        if (((CheckBox) findViewById(R.id.cellAlarmWeek2)).isChecked()) { iWeek += 4; }
        if (((CheckBox) findViewById(R.id.cellAlarmWeek3)).isChecked()) { iWeek += 8; }
        if (((CheckBox) findViewById(R.id.cellAlarmWeek4)).isChecked()) { iWeek += 16; }
        if (((CheckBox) findViewById(R.id.cellAlarmWeek5)).isChecked()) { iWeek += 32; }
        if (((CheckBox) findViewById(R.id.cellAlarmWeek6)).isChecked()) { iWeek += 64; }

        // With no day chosen only a toast is shown, and the screen stays open with no result set.
        if (iWeek == 0) {

            CC.toastCenter(getApplicationContext(), "알람 요일을 선택해 주세요.");
        } else {
            // The "On" flag is copied unchanged from the incoming map; if that key was absent,
            // null is stored.
            final String sOn = dAlarmTime.get("On");

            HashMap<String, String> hashMap = new HashMap<String, String>();
            hashMap.put("Time", iTime);
            hashMap.put("Week", Integer.toString(iWeek));

            hashMap.put("On", sOn);

            Intent intent = new Intent();
            intent.putExtra("dAlarmTime", ObjectSerializer.serialize(hashMap));
            intent.putExtra("iIndex", iIndex);
            // Mode 1 tells the caller to save the entry at iIndex, while deleteConfirm sends mode
            // 0.
            intent.putExtra("mode", 1);

            setResult(RESULT_OK, intent);

            // Finishing is posted 10 ms later rather than called at once; the result set above is
            // what the caller receives.
            new Handler().postDelayed(new Runnable() {
                @Override
                public void run() {
                    closeThisActivity(null);
                }
            }, 10);
        }
    }

    /**
     * "예" (yes) returns mode 0 with the index and no map, and "아니오" (no) has no listener, so it
     * only dismisses the dialog.
     */
    public void deleteConfirm(View v) {

        AlertDialog.Builder alert = new AlertDialog.Builder(new ContextThemeWrapper(ModalOverGTSEdit.this, R.style.AlertDialogTheme));
        alert.setTitle("경 고");
        alert.setMessage("이 알람을 삭제하겠습니까?");

        alert.setPositiveButton("예", new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int whichButton) {
                Intent intent = new Intent();
                intent.putExtra("mode", 0);
                intent.putExtra("iIndex", iIndex);

                setResult(RESULT_OK, intent);

                new Handler().postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        closeThisActivity(null);
                    }
                }, 10);
            }
        });
        alert.setNegativeButton("아니오", null).show();
    }

    /**
     * The tapped view's tag must be a numeric string from 0 to 6; it picks the check box named
     * cellAlarmWeek plus that digit and flips it, so tapping a whole row toggles its box.
     */
    public void check_layout(View v) {
        int iTag = Integer.parseInt((String)v.getTag());
        String strID = String.format("cellAlarmWeek%d", iTag);
        int resID = getResources().getIdentifier(strID, "id", getPackageName());

        ((CheckBox) findViewById(resID)).setChecked(!((CheckBox) findViewById(resID)).isChecked());
    }

    /*
        메시지
     */
    String strTmpMessage;

    /**
     * After toggling the tapped button, the branch reads the state of swtAMessage rather than the
     * tapped button, and then either stores and clears the message text or restores it.
     */
    public void updateAlarmMessage(View v) {
        Button btn = (Button) v;

        CC.btn_setChecked(btn, !CC.btn_isChecked(this, btn));

        if (CC.btn_isChecked(this, ((Button) findViewById(R.id.swtAMessage)))) {
            /* 메시지가 비어있지 않았음에도 불구하고 ON(비활성화 시킬 경우) 임시로 저장해두자. */
            strTmpMessage = ((EditText) findViewById(R.id.txtAMessage)).getText().toString();
            ((EditText) findViewById(R.id.txtAMessage)).setText("");
            ((EditText) findViewById(R.id.txtAMessage)).setEnabled(false);
        } else {
            /* 임시저장해둔 메시지를 넣어주자. */
            ((EditText) findViewById(R.id.txtAMessage)).setEnabled(true);
            ((EditText) findViewById(R.id.txtAMessage)).setText(strTmpMessage);

            setOpenKeypad();
        }
    }

    /**
     * Both calls ask for the soft keyboard with SHOW_FORCED so it appears after the field is
     * re-enabled.
     */
    public void setOpenKeypad() {
        InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
        imm.showSoftInput(((EditText) findViewById(R.id.txtAMessage)), InputMethodManager.SHOW_FORCED);
        imm.showSoftInputFromInputMethod(((EditText) findViewById(R.id.txtAMessage)).getApplicationWindowToken(), InputMethodManager.SHOW_FORCED);
    }

    public void setCloseKeypad() {
        InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
        imm.hideSoftInputFromWindow(((EditText) findViewById(R.id.txtAMessage)).getWindowToken(), 0);
    }

    @Override
    public void onBackPressed() {
        /* 시간 선택창이 열려 있으면 창은 닫지 않고 선택창만 숨긴다 */
        if (((RelativeLayout) findViewById(R.id.layout_timePicker)).getVisibility() == View.VISIBLE) {
            timeset_cancel(null);
            return;
        }

        // Finishing here without setResult gives the caller RESULT_CANCELED, so back never saves
        // or deletes.
        closeThisActivity(null);
    }

    public void closeThisActivity(View v) {
        this.finish();
    }


    /**
     * Switches the window to fullscreen and widens the outer layout to the given width plus 300
     * pixels.
     */
    private void set_LANDSCAPE_mode(int __WIDTH) {
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
                WindowManager.LayoutParams.FLAG_FULLSCREEN);

        RelativeLayout.LayoutParams lp = (RelativeLayout.LayoutParams) ((RelativeLayout) this.findViewById(R.id.layout_outer)).getLayoutParams();
        lp.width = (__WIDTH + 300);

        ((RelativeLayout) findViewById(R.id.layout_outer)).setLayoutParams(lp);
    }

    @Override
    protected void onDestroy() {
        LocalBroadcastManager.getInstance(this).unregisterReceiver(mMessageReceiver);
        super.onDestroy();
    }

    /**
     * Any other message is only logged; "gotoPage_fromOverHistoryCtrl" closes the screen without
     * setting a result.
     */
    private BroadcastReceiver mMessageReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            // Extract data included in the Intent
            String message = intent.getStringExtra("message");
            Log.d("receiver", "Got message: " + message);

            if (message.equals("gotoPage_fromOverHistoryCtrl")) {
                finish();
            }
        }
    };
}
