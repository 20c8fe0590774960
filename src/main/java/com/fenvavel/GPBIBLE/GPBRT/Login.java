/*
 * Login screen for the sync account. On creation it makes sure the shared settings and the
 * database helpers held in `CC` exist, fills in the stored user id and opens the keypad. The login
 * button checks the network, id and password, then posts the credentials over HTTPS on an io
 * thread and reads the JSON reply on the main thread. A zero `err_code` stores the login through
 * `CC.setLogin` and, one second later, starts a full sync. Sync progress arrives as local
 * "sync_progress" broadcasts and is shown in one reused spinner dialog; `onDestroy` unregisters
 * the receiver, disposes the request and dismisses the dialog.
 */
package com.fenvavel.GPBIBLE.GPBRT;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.text.Editable;
import android.text.Html;
import android.util.Log;
import android.view.ContextThemeWrapper;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import com.fenvavel.GPBIBLE.BaseActivity;
import com.fenvavel.GPBIBLE.CC;
import com.fenvavel.GPBIBLE.R;
import com.fenvavel.GPBIBLE.DBHelper.HelperGPBRT;
import com.fenvavel.GPBIBLE.DBHelper.HelperGPBRT_13;
import com.fenvavel.GPBIBLE.DBHelper.HelperMyBIBLE;

import io.reactivex.Observable;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.disposables.Disposable;
import io.reactivex.schedulers.Schedulers;

import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStreamWriter;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;

import org.json.JSONException;
import org.json.JSONObject;

public class Login extends BaseActivity {
	private EditText etxt_id, etxt_pw = null;
	/**
	 * Set by `checkIdNPw` and read later on the background thread by `asyncLogin`, so the checks
	 * must run before the request; `toString()` reads the field text at request time.
	 */
	Editable user_id, pwd;
	private ProgressDialog mDlg;
	/**
	 * Kept so `onDestroy` can dispose an unfinished login and its result is not delivered to a
	 * destroyed screen.
	 */
	private Disposable mLoginDisposable;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.login);


		if (CC.config_setting == null){ //SharedPreferences config_setting이 null 인 경우에는
			CC.config_setting = getSharedPreferences("config_setting", Activity.MODE_PRIVATE); // 설정값을 불러오는 코드
		}


		// Each helper is created only when its static is still null, so re-creating this screen
		// reuses the existing instances.
		CC.bibleDBHelperSetting(this);

		if (CC.dbHelper_GPBRT == null) {
			CC.dbHelper_GPBRT = new HelperGPBRT(this);
		}
		if (CC.dbHelper_GPBRT_13 == null) {
			CC.dbHelper_GPBRT_13 = new HelperGPBRT_13(this);
		}
		if (CC.dbHelper_MyBIBLE == null) {
			CC.dbHelper_MyBIBLE = new HelperMyBIBLE(this);
		}
		etxt_id = (EditText) findViewById(R.id.userid_ET);
		etxt_pw = (EditText) findViewById(R.id.passwd_ET);
		etxt_id.setText( CC.DFTStr("saved user identifier", "") );

		// The keypad is requested 300 ms later so the field is laid out and attached to a window
		// first.
		Handler handler = new Handler();
		handler.postDelayed(new Runnable(){
			@Override
			public void run() {
				setOpenKeypad((EditText) findViewById(R.id.userid_ET));
			}
		}, 300);

		TextView txt_t3 = ((TextView)findViewById(R.id.txt_t3));
		txt_t3.setText( Html.fromHtml("- 소중한 노트 기록 등을 안전하게 <font color='#FF0000'>백업/복원</font>하고 싶은 경우<br />- iOS 및 안드로이드 등 <font color='#0000FF'>여러 기기</font>에서 동기화하고 싶은 경우") );

		getWindow().setStatusBarColor(Color.parseColor("#49B3EF"));
		this.setStatusBarColor(Color.parseColor("#49B3EF"));

		// Created once and reused by the receiver for every sync run.
		mDlg = new ProgressDialog(new ContextThemeWrapper(this, R.style.AlertDialogTheme));  // 새로운 테마가 적용된 컨텍스트로 생성
		// Registered here and unregistered in `onDestroy`, so progress is shown for the whole life
		// of the screen.
		LocalBroadcastManager.getInstance(this).registerReceiver((mSyncProgressReceiver), new IntentFilter("sync_progress"));
	}

	/**
	 * Checks run in order: network type 0 is treated as offline, then an empty id, then an empty
	 * password. `pwd` is assigned only after the id check passes. The request starts only when all
	 * three pass.
	 */
	public void checkIdNPw(View view){
		if ( CC.getNetworkType( getApplicationContext() ) == 0 ){
			CC.callAlertDialog(this,"확 인", " 네트워크에 연결되어 있지 않습니다.\n 확인 후 다시 시도해주세요^^ ");
		} else if ( (user_id = etxt_id.getText()).toString().length() == 0 ){
			CC.callAlertDialog(this,"확 인", "아이디를 입력해주세요.^^ ");
			etxt_id.requestFocus();
		} else if ( (pwd = etxt_pw.getText()).toString().length() == 0 ){
			CC.callAlertDialog(this,"확 인", "비밀번호를 입력해주세요.^^ ");
			etxt_pw.requestFocus();
		} else {
			asyncLogin();
		}

	}

	public void go_GP_member_join(View view){
		setCloseKeypad((EditText) findViewById(R.id.userid_ET));
		Intent tintent = new Intent(Intent.ACTION_VIEW);
		tintent.setData(Uri.parse("https://user.biblesync.example/enter"));		// 신규 회원가입 페이지 입니다.
		try {
			// Fails when no app handles the view intent, which is reported with a toast instead of
			// a crash.
			startActivity(tintent);
			overridePendingTransition(R.anim.fade_in, R.anim.hold);
		} catch (Exception e) {
			CC.toastCenter(this, "웹브라우저가 설치되어 있지 않습니다. 먼저 브라우저 앱을 설치해주시기 바랍니다.");
			e.printStackTrace();
		}
	}
	public void go_GP_idpw_find(View view){
		setCloseKeypad((EditText) findViewById(R.id.userid_ET));
		Intent tintent = new Intent(Intent.ACTION_VIEW);
		tintent.setData(Uri.parse("https://user.biblesync.example/findId"));		// 아이디/비밀번호 찾기 페이지 입니다.
		try {
			startActivity(tintent);
			overridePendingTransition(R.anim.fade_in, R.anim.hold);
		} catch (Exception e) {
			CC.toastCenter(this, "웹브라우저가 설치되어 있지 않습니다. 먼저 브라우저 앱을 설치해주시기 바랍니다.");
			e.printStackTrace();
		}
	}
	public void clickCancelBt(View v){
		setCloseKeypad((EditText) findViewById(R.id.userid_ET));
		finish();
	}
	public void setOpenKeypad(EditText editText) {
		InputMethodManager imm = (InputMethodManager)getSystemService(INPUT_METHOD_SERVICE);
		// Both calls use `SHOW_FORCED` to raise the keypad for the given field.
		imm.showSoftInput(editText, InputMethodManager.SHOW_FORCED);
		imm.showSoftInputFromInputMethod(editText.getApplicationWindowToken(), InputMethodManager.SHOW_FORCED);
	}
	public void setCloseKeypad(EditText editText) {
		InputMethodManager man = (InputMethodManager)getSystemService(INPUT_METHOD_SERVICE);
		man.hideSoftInputFromWindow(editText.getWindowToken(), 0);
	}

	@Override
	protected void onResume() {
		// Repeats the lazy setup so the shared statics are rebuilt if they were cleared while the
		// screen was in the background.
		if (CC.config_setting == null){ //SharedPreferences config_setting이 null 인 경우에는
			CC.config_setting = getSharedPreferences("config_setting", Activity.MODE_PRIVATE); // 설정값을 불러오는 코드
		}
		CC.bibleDBHelperSetting(this);
		if (CC.dbHelper_MyBIBLE == null) {
			CC.dbHelper_MyBIBLE = new HelperMyBIBLE(this);
		}
		if (CC.dbHelper_GPBRT_13 == null) {
			CC.dbHelper_GPBRT_13 = new HelperGPBRT_13(this);
		}

		super.onResume();
	}



	private void asyncLogin() {
		mLoginDisposable = Observable.fromCallable(() -> {
					HttpURLConnection conn = null;
					try {
						URL url = new URL("https://member.biblesync.example/etc/member/login_for_app_2023.html"); // 신규 회원인증
						conn = (HttpURLConnection) url.openConnection();

						// Form body, e.g. id "a b" and password "x&y" give
						// `user_id=a+b&pwd=x%26y&frm=json`.
						String data = URLEncoder.encode("user_id", "UTF-8") + "=" + URLEncoder.encode(user_id.toString(), "UTF-8");
						data += "&" + URLEncoder.encode("pwd", "UTF-8") + "=" + URLEncoder.encode(pwd.toString(), "UTF-8");
						data += "&frm=json"; // 결과를 json 형태로 요청함.

						conn.setDoOutput(true);
						conn.setRequestMethod("POST");
						conn.setConnectTimeout(3000);
						// The encoded body is ASCII only, so the writer's default charset does not
						// change its bytes.
						OutputStreamWriter wr = new OutputStreamWriter(conn.getOutputStream());
						wr.write(data);
						wr.flush();
						wr.close();

						InputStreamReader is = new InputStreamReader(conn.getInputStream(), "UTF-8");
						StringBuffer b = new StringBuffer();
						int i = 0;
						// Reads one character at a time until end of stream, which gives the whole
						// response as a string.
						while ((i = is.read()) != -1) {
							b.append((char) i);
						}
						is.close();
						String result = b.toString(); // 결과값

						Log.i("Test00", "result = " + result);

						return result;
					} catch (Exception e) {
						Log.e("ERROR", "this is error : " + e.toString());
						e.printStackTrace();
						// Any failure becomes a plain exception, which sends control to the error
						// consumer below; the real cause is only logged.
						throw new Exception("GO_CANCEL");
					} finally {
						// Runs on success and on failure, so the connection is released either
						// way.
						if (conn != null) {
							conn.disconnect();
						}
					}
				})
				.subscribeOn(Schedulers.io()) // Run on a background thread
				.observeOn(AndroidSchedulers.mainThread()) // Run on the main UI thread
				.subscribe(
						result -> {
							System.out.println("Result: " + result);
							try {
								// "err_code" 가 0 이면 로그인 성공
								JSONObject jobj = new JSONObject(result);
								Log.e("resultJSON", result);

								// If the body is not JSON or has no err_code, the JSONException is
								// printed and an authentication failure alert is shown.
								int ierr_code = jobj.getInt("err_code");
								// Any nonzero code means the credentials were rejected.
								if (ierr_code!=0) {
									CC.callAlertDialog(this,"인증실패", "인증정보가 일치하지 않습니다.\n확인 후 다시 시도해 주세요.");
								} else {
									Toast.makeText(getApplicationContext(), "바이블싱크 인증 성공^^", Toast.LENGTH_SHORT).show();
									setCloseKeypad((EditText) findViewById(R.id.userid_ET));

									SharedPreferences.Editor editor = CC.config_setting.edit();
									// The stored sync user id is cleared and committed
									// synchronously before `CC.setLogin` receives the full reply.
									editor.putString("user id for sync", "");	// 동기화용 userid 값을 우선 삭제해 둠
									editor.commit();

									CC.setLogin(result, Login.this);

									// 동기화 수행
									Handler handler = new Handler();
									// Sync starts 1000 ms after a successful login.
									handler.postDelayed(new Runnable(){
										@Override
										public void run() {
											CC.SyncCountAll(Login.this, true);
										}
									}, 1000);
								}
							} catch (JSONException e) {
								e.printStackTrace();
								// A body that is not JSON, or has no `err_code`, is reported as a
								// network problem rather than a credentials mismatch.
								CC.callAlertDialog(this,"인증실패", "안정적인 네트워크 환경에서 다시 시도해 주세요.");
							}
						},
						error -> {
							System.err.println("Error: " + error.getMessage());
							CC.callAlertDialog(this,"인증실패", "안정적인 네트워크 환경에서 다시 시도해 주세요.");
						}
				);

	}

	/** Broadcast Receiver - 전체 동기화 진행중 알림 */
	private BroadcastReceiver mSyncProgressReceiver = new BroadcastReceiver() {

		@Override
		public void onReceive(Context context, Intent intent) {
			//동기화 상태 메시지를 받을 시 동작이 필요한 경우 아래에 코드를 작성하여주세요.
			String msg = intent.getStringExtra("message");
			// Messages that `CC.bNotNil` rejects are ignored, as are any values other than the
			// three below.
			if(CC.bNotNil(msg)){
				switch(msg){
					case "start":
						mDlg.setProgressStyle(ProgressDialog.STYLE_SPINNER);
						mDlg.setMessage("동기화 서버에 접속 중입니다...");
						// Not cancelable, so the user cannot dismiss the dialog while the sync
						// runs; only "finish" or `onDestroy` closes it.
						mDlg.setCancelable(false);
						mDlg.show();
						break;
					case "counting":
						int cnt = intent.getIntExtra("cnt", 0);
						// Counts add up across broadcasts in a shared static field, so the
						// progress is cumulative.
						CC._iCountingForSyncLogin += cnt;

						try{
							// The 100% test divides before the float cast. If both counts are
							// integers, 50 of 200 gives 0*100=0, so the float branch shows 25.00%;
							// 200 of 200 gives 100, so the done text is shown. A zero total
							// throws, the catch keeps the previous message.
							String sFormat = (CC._iCountingForSyncLogin / CC._iCountAllForSync * 100)>=100 ? "동기화 100% 완료" : String.format("[%1.2f%% 완료]\n\n동기화 중입니다..", ((float) CC._iCountingForSyncLogin / CC._iCountAllForSync )* 100);
							mDlg.setMessage(sFormat);
						}catch(Exception e){
							e.printStackTrace();
						}
						break;
					case "finish":
						// Guarded so a "finish" broadcast with no dialog showing does nothing.
						if(mDlg.isShowing()){
							mDlg.dismiss();
						}
						break;
				}
			}
		}
	};

	@Override
	protected void onDestroy() {
		// Unregisters first so no late broadcast reaches the dialog, then stops the pending login
		// and closes the dialog.
		LocalBroadcastManager.getInstance(this).unregisterReceiver(mSyncProgressReceiver);
		if (mLoginDisposable != null) {
			mLoginDisposable.dispose();
		}
		if (mDlg.isShowing()) {
			mDlg.dismiss();
		}

		super.onDestroy();
	}
}
