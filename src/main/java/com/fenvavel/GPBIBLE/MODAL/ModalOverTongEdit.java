/*
 * Shows an edit screen for one alarm entry and returns the edited entry to the calling activity as
 * its result. The caller passes "iIndex" and a serialized map "dAlarmTime" whose "Time" is an HHMM
 * integer string, whose "Week" is a weekday bitmask, and whose "On" is passed through. onCreate
 * fills the time label, the TimePicker and seven weekday checkboxes from that map. The picker
 * listener keeps iTime current, and the save or delete handlers build a result intent with mode 1
 * or 0. A local broadcast receiver, registered in onCreate and unregistered in onDestroy, can
 * close the screen from outside.
 */
package com.fenvavel.GPBIBLE.MODAL;

import android.app.Activity;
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
import com.fenvavel.GPBIBLE.R;
import com.fenvavel.GPBIBLE.DBHelper.HelperGPBRT_13;
import com.fenvavel.GPBIBLE.DBHelper.HelperMyBIBLE;
import com.fenvavel.GPBIBLE.ETC.AppColorClass;
import com.fenvavel.GPBIBLE.ETC.ObjectSerializer;

import java.util.HashMap;

public class ModalOverTongEdit extends BaseActivity {

  /**
   * -1 means a new entry (title "추가", delete button hidden); any other value is sent back
   * unchanged so the caller knows which entry to replace or remove.
   */
  int iIndex;
  /**
   * Time in HHMM form without a padded hour, e.g. "730" for 07:30 or "1430" for 14:30; set from
   * the incoming map and then rewritten by the picker listener.
   */
  String iTime;
  
  AppColorClass appColorClass = null;

  TimePicker mTimePicker;
  /**
   * Replaced in onCreate by the deserialized intent extra, which must hold "Time", "Week" and "On"
   * keys for the parsing below to work.
   */
  HashMap<String, String> dAlarmTime = new HashMap<String, String>();
  @Override
  public void onCreate(Bundle savedInstanceState)
  {
    super.onCreate(savedInstanceState);
    setContentView(R.layout.modal_over_gts_edit);

    // Shared static preferences and DB helpers are created once and reused by later screens.
    if(CC.config_setting == null) {
      CC.config_setting = getSharedPreferences( "config_setting", Activity.MODE_PRIVATE );
    }
    
    CC.bibleDBHelperSetting(this);  // 성경 DB Access Helper 초기화

    //---- 개인 DB 접속을 위한 초기화
    if(CC.dbHelper_MyBIBLE == null) {
      CC.dbHelper_MyBIBLE = new HelperMyBIBLE(this);
    }
    if(CC.dbHelper_GPBRT_13 == null) {
      CC.dbHelper_GPBRT_13 = new HelperGPBRT_13(this);
    }

    if(appColorClass == null) {
      appColorClass = new AppColorClass();
    }

    getWindow().setStatusBarColor(appColorClass.getColorOfTarget(-3));
    setStatusBarColor(appColorClass.getColorOfTarget(-3));  // <- 상태바 배경색 설정

    // Without the extra, the default -1 puts the screen in add mode.
    iIndex = getIntent().getIntExtra("iIndex", -1);
    dAlarmTime = (HashMap<String, String>) ObjectSerializer.deserialize(getIntent().getStringExtra("dAlarmTime"));
    
    // Title
    ((TextView) findViewById(R.id.left_title)).setText("성경통독");
    ((TextView) this.findViewById(R.id.tvTitle)).setText(iIndex == -1 ? "추가" : "편집");
    ((Button) findViewById(R.id.btnDelete)).setVisibility(iIndex == -1 ? View.INVISIBLE : View.VISIBLE);


    String alarmTimeText = CC.get_sAlarmTime(dAlarmTime.get("Time"));
    ((TextView) findViewById(R.id.lblAlarmTime)).setText(alarmTimeText);

    // Round-tripping through parseInt drops leading zeros, e.g. "0730" becomes "730", so iTime
    // matches the format the listener writes.
    iTime = Integer.toString(Integer.parseInt(dAlarmTime.get("Time")));

    Log.d("iTime", iTime + ":" );
    
    // 요일 체크박스
    int iWeek = Integer.parseInt(dAlarmTime.get("Week"));
    ((CheckBox) findViewById(R.id.cellAlarmWeek0)).setChecked((iWeek & 1) == 1);
    ((CheckBox) findViewById(R.id.cellAlarmWeek1)).setChecked((iWeek & 2) == 2);
    ((CheckBox) findViewById(R.id.cellAlarmWeek2)).setChecked((iWeek & 4) == 4);
    ((CheckBox) findViewById(R.id.cellAlarmWeek3)).setChecked((iWeek & 8) == 8);
    ((CheckBox) findViewById(R.id.cellAlarmWeek4)).setChecked((iWeek & 16) == 16);
    ((CheckBox) findViewById(R.id.cellAlarmWeek5)).setChecked((iWeek & 32) == 32);
    ((CheckBox) findViewById(R.id.cellAlarmWeek6)).setChecked((iWeek & 64) == 64);

    mTimePicker = (TimePicker) findViewById(R.id.mTimePicker);
    // The listener is attached before the picker is set to the stored time further down.
    mTimePicker.setOnTimeChangedListener(new TimePicker.OnTimeChangedListener() {
      @Override
      public void onTimeChanged(TimePicker timePicker, int iHH, int iMM) {

        String newTime = "";
        // Converts 24-hour to a 12-hour label: hour 0 shows as "오전 12시", 12 as "오후 12시", 13 as "오후
        // 1시".
        if(iHH < 12) {
          newTime = String.format("오전 %d시", iHH == 0 ? 12 : iHH);
        } else {
          newTime = String.format("오후 %d시", iHH > 12 ? iHH - 12 : 12);
        }
        // A zero minute adds nothing, so 13:00 reads "오후 1시" while 13:05 reads "오후 1시 5분".
        newTime = String.format("%s%s"
                , newTime
                , iMM == 0 ? "" : String.format(" %d분", iMM)
        );
        Log.d("newTime", newTime);
        // Only the minute is padded: 9:05 gives "905" and 14:30 gives "1430", which is the same
        // HHMM shape the Time value has.
        iTime = String.format("%d%s"
                , iHH
                , iMM < 10 ? "0" + iMM : iMM + "" );

        Log.i("iTime", iTime);

        ((TextView) findViewById(R.id.lblAlarmTime)).setText(newTime);
      }
    });

    // Splits HHMM into 24-hour parts, e.g. "1430" into hour 14 and minute 30.
    int[] iMMArr = get_sAlarmTimeArr2019(dAlarmTime.get("Time"));

    mTimePicker.setHour(iMMArr[0]);
    mTimePicker.setMinute(iMMArr[1]);

    enableOrientationLayoutAdjustment();
    initColor();


    // ================================= SUBSCRIBE =============================
    LocalBroadcastManager.getInstance(this).registerReceiver(mMessageReceiver, new IntentFilter("custom-event-name"));

  }

  private void initColor() {
    Window window = this.getWindow();
    window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
    // Runs after the colour set in onCreate and replaces it with the -32 target colour.
    window.setStatusBarColor(appColorClass.getColorOfTarget(-32));
    setStatusBarColor(appColorClass.getColorOfTarget(-32));  // <- 상태바 배경색 설정

    // 헤더 배경
    ((RelativeLayout) findViewById(R.id._headVw)).setBackgroundColor(appColorClass.getColorOfTarget(-3));
    ((RelativeLayout) findViewById(R.id._footVw)).setBackgroundColor(appColorClass.getColorOfTarget(-3));
    ((TextView) findViewById(R.id.black_alpha_background)).setBackgroundColor(appColorClass.getAlphaOfBackground());

  }

  /**
   * TimePicker
   **/
  public void timeset_cancel(View v) {
    ((RelativeLayout) findViewById(R.id.layout_timePicker)).setVisibility(View.INVISIBLE);
  }
  /**
   * Shows the picker overlay; onBackPressed hides it first instead of closing the screen.
   */
  public void timeset_setVisible(View v) {
    ((RelativeLayout) findViewById(R.id.layout_timePicker)).setVisibility(View.VISIBLE);
  }
  /**
   * Linear search that returns the first matching position; a string that is not found also gives
   * 0, the same as a match at the first slot.
   */
  private int getArrIndex(String arr[] , String str){
    int i=0; for(String temp : arr){
      if(temp.equals(str)) return i;
      else i++;
    }
    return 0;
  }

  /**
   * Returns {AM/PM flag, 12-hour hour, two-digit minute}: "1405" gives {"1","2","05"} and "0"
   * gives {"0","12","00"}.
   */
  private String[] get_sAlarmTimeArr(String _iAlarmTime) {
    int iTmpTime = Integer.parseInt(_iAlarmTime);
    // For non-negative times integer division already truncates, so floor does not change the
    // value.
    int iHH = (int) Math.floor(iTmpTime / 100);
    int iMM = iTmpTime % 100;
    int[] iTmpArr = new int[]{iHH < 12 ? 0 : 1
            , iHH < 12 ? (iHH == 0 ? 12 : iHH) : iHH > 12 ? iHH - 12 : 12
            , iMM == 0 ? 0 : iMM};
    return new String[]{Integer.toString(iTmpArr[0])
            , Integer.toString(iTmpArr[1])
            , String.format("%02d", iTmpArr[2])
    };
  }

  /**
   * Returns {hour, minute} in 24-hour form, e.g. "730" gives {7, 30}.
   */
  private int[] get_sAlarmTimeArr2019(String _iAlarmTime) {
    int iTmpTime = Integer.parseInt(_iAlarmTime);
    return new int[]{(int) Math.floor(iTmpTime / 100)
            , iTmpTime % 100};
  }

  /**
   * 설정 저장 (Save Setting Button)
   **/
  public void actSaveSetting(View v) {

    // Checkbox k adds 2^k, the same bits onCreate tests when it fills the boxes; checking boxes 0
    // and 2 gives 5.
    int iWeekSel = 0;
    iWeekSel = ((CheckBox) findViewById(R.id.cellAlarmWeek0)).isChecked() ? 1 : 0;
    if(((CheckBox) findViewById(R.id.cellAlarmWeek1)).isChecked()) iWeekSel += 2;
    if(((CheckBox) findViewById(R.id.cellAlarmWeek2)).isChecked()) iWeekSel += 4;
    if(((CheckBox) findViewById(R.id.cellAlarmWeek3)).isChecked()) iWeekSel += 8;
    if(((CheckBox) findViewById(R.id.cellAlarmWeek4)).isChecked()) iWeekSel += 16;
    if(((CheckBox) findViewById(R.id.cellAlarmWeek5)).isChecked()) iWeekSel += 32;
    if(((CheckBox) findViewById(R.id.cellAlarmWeek6)).isChecked()) iWeekSel += 64;
    // A zero mask is refused with a toast, no result is set and the screen stays open.
    if(iWeekSel == 0) {
      CC.toastCenter(getApplicationContext(), "알람 요일을 선택해 주세요.");
    } else {

      // The on/off flag is copied unchanged from the incoming map.
      String On = (String) this.dAlarmTime.get("On");
      // HashMap 객체 생성
      HashMap<String, String> map = new HashMap<String, String>();
      // Uses iTime, which holds the picker's last value or, if it was never moved, the normalized
      // original time.
      map.put("Time", this.iTime);
      map.put("Week", Integer.toString(iWeekSel));
      map.put("On", On);

      Intent mainActIntent = new Intent();
      mainActIntent.putExtra("dAlarmTime", ObjectSerializer.serialize(map));
      mainActIntent.putExtra("iIndex",iIndex);
      // Mode 1 tells the caller to store the map at iIndex; the delete path sends mode 0 with no
      // map.
      mainActIntent.putExtra("mode",1);
      setResult(RESULT_OK, mainActIntent);

      Handler handler = new Handler();
      // setResult runs first, so the result is already attached when finish is called 10 ms later
      // on this thread's looper.
      handler.postDelayed(() -> {
        closeThisActivity(null);
      }, 10);
    }

  }

  //--------------- DELETE BUTTON -------------------
  public void deleteConfirm(View v) {
    AlertDialog.Builder alertDlg = new AlertDialog.Builder(new ContextThemeWrapper(this, R.style.AlertDialogTheme));
    alertDlg.setTitle("경 고");
    alertDlg.setMessage("이 알람을 삭제하겠습니까?");
    alertDlg.setPositiveButton("예", new DialogInterface.OnClickListener() {
      public void onClick(DialogInterface dialog, int which) {
        Intent mainActIntent = new Intent();
        // Delete carries only mode and index, so the caller must not read "dAlarmTime" when mode
        // is 0.
        mainActIntent.putExtra("mode",0);
        mainActIntent.putExtra("iIndex",iIndex);
        setResult(RESULT_OK, mainActIntent);

        Handler handler = new Handler();
        handler.postDelayed(new Runnable() {
          @Override   public void run() {
            closeThisActivity(null);
          }
        }, 10);
      }
    });
    // A null listener means "아니오" only dismisses the dialog and leaves the screen open.
    alertDlg.setNegativeButton("아니오", null).show();
  }

  // 요일 Tag로 해당 체크박스 토글
  public void check_layout(View v){
    // The tapped view's tag must be a numeric string 0–6; the checkbox is found by name as
    // cellAlarmWeek plus that number.
    int checkTAG = Integer.parseInt((String)v.getTag());
    int id = getResources().getIdentifier(String.format("cellAlarmWeek%d", checkTAG), "id", getPackageName());
    ((CheckBox) findViewById(id)).setChecked(((CheckBox) findViewById(id)).isChecked() == true ? false : true);
  }

  //--------------- Message -------------------
  String strTmpMessage;
  /**
   * Flips the tapped button, then acts on the state of swtAMessage rather than on v. When it is
   * checked, the typed text is stashed, cleared and the field disabled; when unchecked, the
   * stashed text comes back and the keyboard opens.
   */
  public void updateAlarmMessage(View v) {
    Button btn = (Button) v;
    CC.btn_setChecked(btn, !CC.btn_isChecked(this, btn));

    if(CC.btn_isChecked(this, (Button) findViewById(R.id.swtAMessage))) {
      strTmpMessage = ((EditText) findViewById(R.id.txtAMessage)).getText().toString();
      ((EditText) findViewById(R.id.txtAMessage)).setText("");
      ((EditText) findViewById(R.id.txtAMessage)).setEnabled(false);
    } else {
      ((EditText) findViewById(R.id.txtAMessage)).setEnabled(true);
      ((EditText) findViewById(R.id.txtAMessage)).setText(strTmpMessage);

      setOpenKeypad();

    }
  }

  /**
   * Asks the input method service to force the soft keyboard up for the message field.
   */
  public void setOpenKeypad() {
    InputMethodManager mgr = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
    mgr.showSoftInput(((EditText) findViewById(R.id.txtAMessage)), InputMethodManager.SHOW_FORCED);
    mgr.showSoftInputFromInputMethod(((EditText) findViewById(R.id.txtAMessage)).getApplicationWindowToken(), InputMethodManager.SHOW_FORCED);
  }

  /**
   * Hides the keyboard by using the message field's window token.
   */
  public void setCloseKeypad() {
    InputMethodManager imm = (InputMethodManager) getSystemService(getApplicationContext().INPUT_METHOD_SERVICE);
    imm.hideSoftInputFromWindow(((EditText) findViewById(R.id.txtAMessage)).getWindowToken(), 0);
  }

  /**
   * ON-OFF
   **/

  @Override
  public void onBackPressed() {
    // Back first closes an open picker overlay; only a second press finishes the activity, with no
    // result set.
    if(((RelativeLayout) findViewById(R.id.layout_timePicker)).getVisibility() == View.VISIBLE) {
      timeset_cancel(null);
    } else {
      closeThisActivity(null);
    }
  }

  public void closeThisActivity(View v) {

    finish();
  }

  /**
   * Makes the window fullscreen and widens the outer layout to displaysize plus 300 pixels, e.g.
   * 1080 becomes 1380.
   */
  private void set_LANDSCAPE_mode(int displaysize) {
    getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);

    RelativeLayout.LayoutParams myTV = (RelativeLayout.LayoutParams) ((RelativeLayout) findViewById(R.id.layout_outer)).getLayoutParams();
    myTV.width = displaysize + 300;
    ((RelativeLayout) findViewById(R.id.layout_outer)).setLayoutParams(myTV);

  }


  @Override
  protected void onDestroy() {
    // Unregisters the receiver registered in onCreate so it no longer points at this destroyed
    // activity.
    LocalBroadcastManager.getInstance(this).unregisterReceiver(mMessageReceiver);
    super.onDestroy();
  }

  /**
   * Listens on the "custom-event-name" local broadcast.
   */
  private BroadcastReceiver mMessageReceiver = new BroadcastReceiver() {
    @Override
    public void onReceive(Context context, Intent intent) {

      String message = intent.getStringExtra("message");
      Log.d("receiver", "Got message: " + message);

      // Only this exact message closes the screen; any other message is just logged.
      if(message.equals("gotoPage_fromOverHistoryCtrl")) {
        ModalOverTongEdit.this.finish();
      }
    }
  };

}
