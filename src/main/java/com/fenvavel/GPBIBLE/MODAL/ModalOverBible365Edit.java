/*
 * An Android screen for adding or editing one alarm, which it receives and returns as a serialized
 * string map with the keys Name, Time, Week, Message and On. onCreate reads the alarm and its list
 * index from the launching intent and fills the name, message, weekday boxes and time picker.
 * Edits happen in the views and in the fields iTime and strTmpMessage. actSaveSetting (mode 1) or
 * the delete dialog (mode 0) then hands the result back and finishes. A local broadcast can also
 * close the screen.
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
import com.fenvavel.GPBIBLE.R;
import com.fenvavel.GPBIBLE.DBHelper.HelperGPBRT_13;
import com.fenvavel.GPBIBLE.DBHelper.HelperMyBIBLE;
import com.fenvavel.GPBIBLE.ETC.AppColorClass;
import com.fenvavel.GPBIBLE.ETC.ObjectSerializer;

import java.util.HashMap;

public class ModalOverBible365Edit extends BaseActivity {
	// 앱색상표
	AppColorClass appColorClass = null;
	
	/**
	 * Replaced in onCreate by the map sent by the caller. actSaveSetting later reads only its "On"
	 * entry.
	 */
	HashMap<String, String> dAlarmTime = (HashMap<String, String>) new HashMap<String, String>();
	/**
	 * Alarm time as 24-hour hour digits followed by two minute digits, with no leading zero on the
	 * hour (14:05 is "1405", 7:05 is "705"). It is set in onCreate and rewritten by the time
	 * picker listener.
	 */
	String iTime;
	/**
	 * -1 means a new alarm. The title then reads "추가" and the delete button is hidden.
	 */
	int iIndex;
	TimePicker mTimePicker;
	/**
	 * Holds the message text while the "no message" switch has the field cleared, so that
	 * switching back can restore it.
	 */
	String strTmpMessage;

	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.modal_over_bible365_edit);
		
		
		if(CC.config_setting == null) CC.config_setting = getSharedPreferences("config_setting",0);
		// 성경 DB 접속
		CC.bibleDBHelperSetting(this);
		// 개인설정DB
		if(CC.dbHelper_MyBIBLE == null) CC.dbHelper_MyBIBLE = new HelperMyBIBLE(this);
		// 어플리케이션 설정 DB
		if(CC.dbHelper_GPBRT_13 == null) CC.dbHelper_GPBRT_13 = new HelperGPBRT_13(this);



		// 앱색상표(생성)
		if(appColorClass == null) appColorClass = new AppColorClass();

		// 앱색상 변경
		{
			Window window = getWindow();
			// 상단 notification 부분의 정보 보여주는 텍스트바 색 설정
			window.setStatusBarColor(appColorClass.getColorOfTarget(-3));

			setStatusBarColor(appColorClass.getColorOfTarget(-3));
		}
		

		// A missing extra falls back to -1, which puts the screen in add mode.
		iIndex = getIntent().getIntExtra("iIndex", -1);
		dAlarmTime = (HashMap<String, String>) ObjectSerializer.deserialize(getIntent().getStringExtra("dAlarmTime"));
		
		((TextView)findViewById(R.id.tvTitle)).setText((iIndex == -1) ? "추가" : "편집");
		((Button)findViewById(R.id.btnDelete)).setVisibility((iIndex == -1) ? View.INVISIBLE : View.VISIBLE);
		((EditText)findViewById(R.id.txtAlarmName)).setText(dAlarmTime.get("Name"));

		// The passed map must contain Message, Time and Week, because these are dereferenced or
		// parsed without checks.
		strTmpMessage = dAlarmTime.get("Message");
		((EditText)findViewById(R.id.txtAMessage)).setText(strTmpMessage);
		// The switch is checked when the stored message is empty, so a checked switch means "no
		// message" and the field is disabled to match.
		CC.btn_setChecked((Button)findViewById(R.id.swtAMessage), strTmpMessage.equals(""));
		((EditText)findViewById(R.id.txtAMessage)).setEnabled(!strTmpMessage.equals(""));
		String sAlarmTime = CC.get_sAlarmTime(dAlarmTime.get("Time"));
		((TextView)findViewById(R.id.lblAlarmTime)).setText(sAlarmTime);
		// Parsing and re-printing drops leading zeros, e.g. "0705" becomes "705". This matches the
		// form the picker listener produces.
		iTime = Integer.toString(Integer.parseInt(dAlarmTime.get("Time")));
		Log.d("iTime", iTime+":");
		
		// Weekday bitmask: bit 0 (1) is Sunday up to bit 6 (64) for Saturday, following the day
		// labels in actSaveSetting. For example, 65 checks Sunday and Saturday.
		int iWeek = Integer.parseInt(dAlarmTime.get("Week"));
		((CheckBox)findViewById(R.id.cellAlarmWeek0)).setChecked((iWeek & 1) == 1);
		((CheckBox)findViewById(R.id.cellAlarmWeek1)).setChecked((iWeek & 2) == 2);
		((CheckBox)findViewById(R.id.cellAlarmWeek2)).setChecked((iWeek & 4) == 4);
		((CheckBox)findViewById(R.id.cellAlarmWeek3)).setChecked((iWeek & 8) == 8);
		((CheckBox)findViewById(R.id.cellAlarmWeek4)).setChecked((iWeek & 16) == 16);
		((CheckBox)findViewById(R.id.cellAlarmWeek5)).setChecked((iWeek & 32) == 32);
		((CheckBox)findViewById(R.id.cellAlarmWeek6)).setChecked((iWeek & 64) == 64);















    // -------------------------------------------------------------------------------------------------------------------------------------



		mTimePicker = (TimePicker)findViewById(R.id.mTimePicker);
		// Builds a 12-hour Korean label and leaves out the minutes when they are zero: 0:00 gives
		// "오전 12시", 12:30 gives "오후 12시 30분", 13:00 gives "오후 1시". iTime pads the minutes to two
		// digits, so 0:07 becomes "007", which parses back to hour 0, minute 7.
		mTimePicker.setOnTimeChangedListener(new TimePicker.OnTimeChangedListener() {
			@Override
			public void onTimeChanged(TimePicker view, int iHH, int iMM) {
				String newTime = String.format("%s%s",
						(iHH < 12) ? String.format("오전 %d시", (iHH != 0) ? iHH : 12) : String.format("오후 %d시", (iHH > 12) ? iHH-12 : 12),
						(iMM == 0) ? ""    : String.format(" %d분", iMM));

				Log.d("newTime", newTime);
				iTime = String.format("%d%s", iHH, (iMM < 10) ? "0"+iMM : iMM+"");
				Log.i("iTime", iTime);
				((TextView)findViewById(R.id.lblAlarmTime)).setText(newTime);
				
			}
		});
		// Splits the stored value into 24-hour parts, e.g. "1405" into 14 and 5, to preset the
		// picker.
		int[] arrAlarmTime = get_sAlarmTimeArr2019(dAlarmTime.get("Time"));
		mTimePicker.setHour(arrAlarmTime[0]);
		mTimePicker.setMinute(arrAlarmTime[1]);













    // -------------------------------------------------------------------------------------------------------------------------------------




		
		
		
		
		// layout resizing
		enableOrientationLayoutAdjustment();
		// Runs after the earlier colour block, so its status bar colour is the one left in place.
		initColor();

		/* 백그라운드 메시지 받기-start */
		LocalBroadcastManager.getInstance(this).registerReceiver(mMessageReceiver,
				new IntentFilter("custom-event-name"));
		/* 백그라운드 메시지 받기-end */
	}
	/**
	 * Registered in onCreate and unregistered in onDestroy. It closes the screen only for the
	 * exact message "gotoPage_fromOverHistoryCtrl".
	 */
	private BroadcastReceiver mMessageReceiver = new BroadcastReceiver() {
		@Override
		public void onReceive(Context context, Intent intent) {
			// Get extra data included in the Intent
			String message = intent.getStringExtra("message");
			Log.d("receiver", "Got message: " + message);
			if (message.equals("gotoPage_fromOverHistoryCtrl")) {
				finish();
			}
		}
	};

	/**
	 * Colours the status bar, the header and footer bars, and the translucent backdrop behind the
	 * dialog.
	 */
	private void initColor() {
		{
			Window window = getWindow();
			window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
			window.setStatusBarColor(appColorClass.getColorOfTarget(-32));
			setStatusBarColor(appColorClass.getColorOfTarget(-32));
		}
		((RelativeLayout)findViewById(R.id._headVw)).setBackgroundColor(appColorClass.getColorOfTarget(-3));
		((RelativeLayout)findViewById(R.id._footVw)).setBackgroundColor(appColorClass.getColorOfTarget(-3));
		((TextView)findViewById(R.id.black_alpha_background)).setBackgroundColor(appColorClass.getAlphaOfBackground());
	}

	/**
	 * Hides the time picker overlay. The chosen time stays in iTime because the listener has
	 * already stored it.
	 */
	public void timeset_cancel(View v) {
		((RelativeLayout)findViewById(R.id.layout_timePicker)).setVisibility(View.INVISIBLE);
	}
	public void timeset_setVisible(View view) {
		((RelativeLayout)findViewById(R.id.layout_timePicker)).setVisibility(View.VISIBLE);
	}

	/**
	 * Returns the index of the first element equal to sData, or 0 when none matches, so "not
	 * found" looks the same as a match at index 0.
	 */
	private int getArrIndex(String[] sArr, String sData) {
		int iIndex = 0;
		for(int k = 0; k<sArr.length; k++) {
			if(sArr[k].equals(sData)) {
				iIndex = k;
				break;
			}
		}
		return iIndex;
	}
	/**
	 * Turns an HHMM value into an AM/PM flag (0 or 1), a 12-hour hour and a two-digit minute. For
	 * example, "1305" gives ["1","1","05"] and "0" gives ["0","12","00"].
	 */
	private String[] get_sAlarmTimeArr(String _iAlarmTime) {
		int iAlarmTime = Integer.parseInt(_iAlarmTime);
		int iHH = (int) Math.floor(iAlarmTime/100);
		int iMM = iAlarmTime % 100;
		
		int iAP = (iHH < 12) ? 0 : 1;
		iHH = (iHH < 12) ? ((iHH == 0) ? 12 : iHH) : ((iHH > 12) ? iHH-12 : 12);
		iMM = (iMM == 0) ? 0 : iMM;
		return new String[] {
			Integer.toString(iAP),
			Integer.toString(iHH),
			String.format("%02d", iMM)
		};
	}

	/**
	 * Returns the 24-hour hour and minute without any 12-hour conversion, e.g. "705" gives {7, 5}.
	 */
	private int[] get_sAlarmTimeArr2019(String _iAlarmTime) {
		int iAlarmTime = Integer.parseInt(_iAlarmTime);
		int iHH = (int) Math.floor(iAlarmTime/100);
		int iMM = iAlarmTime % 100;
		int[] timeData = {iHH, iMM};
		return timeData;
	}


	/**
	 * Checks, in order, that there is a name, that there is a message unless the "no message"
	 * switch is checked, and that at least one weekday is set. Each failure shows a toast and
	 * returns without setting a result.
	 */
	public void actSaveSetting(View view) {
		String strAlarmName = ((EditText)findViewById(R.id.txtAlarmName)).getText().toString();
		if(strAlarmName.equals("")) {
			CC.toastCenter(getApplicationContext(), "알람 제목을 입력해 주세요.");
			return ;
		}

		String strAlarmMsg = ((EditText)findViewById(R.id.txtAMessage)).getText().toString();
		if(strAlarmMsg.equals("") && !CC.btn_isChecked(this, (Button)findViewById(R.id.swtAMessage))) {
			CC.toastCenter(getApplicationContext(), "알람에 나타날 문구를 입력해 주세요.");
			return ;
		}

		int iWeek = 0;
		iWeek = (((CheckBox)findViewById(R.id.cellAlarmWeek0)).isChecked()) ? iWeek+1 : iWeek; // 일
		iWeek = (((CheckBox)findViewById(R.id.cellAlarmWeek1)).isChecked()) ? iWeek+2 : iWeek; // 월
		iWeek = (((CheckBox)findViewById(R.id.cellAlarmWeek2)).isChecked()) ? iWeek+4 : iWeek; // 화
		iWeek = (((CheckBox)findViewById(R.id.cellAlarmWeek3)).isChecked()) ? iWeek+8 : iWeek; // 수
		iWeek = (((CheckBox)findViewById(R.id.cellAlarmWeek4)).isChecked()) ? iWeek+16 : iWeek; // 목
		iWeek = (((CheckBox)findViewById(R.id.cellAlarmWeek5)).isChecked()) ? iWeek+32 : iWeek; // 금
		iWeek = (((CheckBox)findViewById(R.id.cellAlarmWeek6)).isChecked()) ? iWeek+64 : iWeek; // 토
		if(iWeek == 0) {
			CC.toastCenter(getApplicationContext(), "알람 요일을 선택해 주세요.");
			return ;
		} 
		
		
		
		// The enabled state is not editable here, so it is copied unchanged from the incoming map.
		String _OnOff = dAlarmTime.get("On");
		
		HashMap<String, String> dReturn = (HashMap<String, String>) new HashMap<String, String>();
		dReturn.put("Name", strAlarmName);
		dReturn.put("Time", iTime);
		dReturn.put("Week", Integer.toString(iWeek));
		dReturn.put("Message", strAlarmMsg);
		dReturn.put("On",   _OnOff);
		
		Intent returnIntent = new Intent();
		returnIntent.putExtra("dAlarmTime", ObjectSerializer.serialize(dReturn));
		returnIntent.putExtra("iIndex", iIndex);
		// Mode 1 tells the caller to store the returned map at iIndex. The delete path sends mode
		// 0 with no map.
		returnIntent.putExtra("mode", 1);
		// The result must be set before finish, which is then posted 10 ms later on this thread's
		// Handler.
		setResult(RESULT_OK, returnIntent);

		/** Duration of wait **/
		int DURATION = 10;
		/* 두번째 인자는 콜백이 실행되기까지의 millis초 */
		new Handler().postDelayed(new Runnable() {
			@Override
			public void run() {
				closeThisActivity(null);
			}
		}, DURATION);

		
	}
	/**
	 * Nothing is returned unless "예" is tapped. "아니오" only dismisses the dialog.
	 */
	public void deleteConfirm(View v) {
		AlertDialog.Builder aDialog=new AlertDialog.Builder(new ContextThemeWrapper((this), R.style.AlertDialogTheme));
		aDialog.setTitle("경 고");
		aDialog.setMessage("이 알람을 삭제하겠습니까?");
		aDialog.setPositiveButton("예", new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {
				Intent returnIntent = new Intent();
				returnIntent.putExtra("mode", 0);
				returnIntent.putExtra("iIndex", iIndex);
				setResult(RESULT_OK, returnIntent);

				/** Duration of wait **/
				int DURATION = 10;
				/* 두번째 인자는 콜백이 실행되기까지의 millis초 */
				new Handler().postDelayed(new Runnable() {
					@Override
					public void run() {
						closeThisActivity(null);
					}
				}, DURATION);
			}
		});
		aDialog.setNegativeButton("아니오", null).show();
	}
	
	/**
	 * The tapped cell's tag must be a digit from 0 to 6. It is used to build the id name
	 * cellAlarmWeekN, whose checkbox is then toggled, so tapping anywhere in the cell flips that
	 * day.
	 */
	public void check_layout(View v) {
		String sWeekID = (String) v.getTag();
		int iWeek = Integer.parseInt(sWeekID);

		String sLayoutID = String.format("cellAlarmWeek%d", iWeek);
		int iLayoutID = getResources().getIdentifier(sLayoutID, "id", getPackageName());
		((CheckBox)findViewById(iLayoutID)).setChecked(!((CheckBox)findViewById(iLayoutID)).isChecked());
	}

    /**
     * Flips the switch, then acts on its new state. When checked, the text is stashed, cleared and
     * locked, so actSaveSetting saves an empty message. When unchecked, the stashed text is
     * restored and the keyboard opened.
     */
    public void updateAlarmMessage(View view) {
        Button btn = (Button) view;
        CC.btn_setChecked(btn, !CC.btn_isChecked(this, btn));

		if(CC.btn_isChecked(this, (Button)findViewById(R.id.swtAMessage))) {
			strTmpMessage = ((EditText)findViewById(R.id.txtAMessage)).getText().toString();
			((EditText)findViewById(R.id.txtAMessage)).setText("");
			((EditText)findViewById(R.id.txtAMessage)).setEnabled(false);
		} else {
            ((EditText)findViewById(R.id.txtAMessage)).setEnabled(true);
            ((EditText)findViewById(R.id.txtAMessage)).setText(strTmpMessage);
            setOpenKeypad();
        }

    }

    //키보드 열기
    public void setOpenKeypad() {
        // SHOW_FORCED asks the IME to show even though the field may not have been tapped.
        InputMethodManager mInputMethodManager = (InputMethodManager) getSystemService(INPUT_METHOD_SERVICE);
        mInputMethodManager.showSoftInput((EditText) findViewById(R.id.txtAMessage), InputMethodManager.SHOW_FORCED);
        mInputMethodManager.showSoftInputFromInputMethod(((EditText)findViewById(R.id.txtAMessage)).getApplicationWindowToken(), InputMethodManager.SHOW_FORCED);
    }
    //키보드 닫기
    public void setCloseKeypad(){
        // Hides the keyboard using the message field's window token.
        InputMethodManager inputManager= (InputMethodManager)getSystemService(Context.INPUT_METHOD_SERVICE);
        inputManager.hideSoftInputFromWindow(((EditText)findViewById(R.id.txtAMessage)).getWindowToken(), 0);
    }

    @Override
	public void onBackPressed() {
		// Back first closes an open time picker overlay. Otherwise it leaves without setting a
		// result.
		if(((RelativeLayout)findViewById(R.id.layout_timePicker)).getVisibility() == View.VISIBLE) {
			timeset_cancel(null);
		} else {
			closeThisActivity(null);
		}
	}
	public void closeThisActivity(View v) {
		finish();
	}
	/**
	 * Switches to full screen and sets the outer layout's width to 300 plus the given padding, in
	 * pixels.
	 */
	private void set_LANDSCAPE_mode(int padding_landscape) {
		getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);
		RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams)((RelativeLayout)findViewById(R.id.layout_outer)).getLayoutParams();
		params.width = 300 + padding_landscape;
		((RelativeLayout)findViewById(R.id.layout_outer)).setLayoutParams(params);
		
	}

	@Override
	protected void onDestroy() {
		// Matches the registration in onCreate so the receiver does not outlive the activity.
		LocalBroadcastManager.getInstance(this).unregisterReceiver(mMessageReceiver);
		super.onDestroy();
	}
}
