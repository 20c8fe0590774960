/*
 * Holds a calling Context and Activity for a task whose background step returns its first argument
 * unchanged and whose completion only logs it. alertNotice_fromSetUp2 shows one of two notices,
 * chosen by return_cnt. Each notice's confirm button closes the screen: a positive count asks the
 * user to pick a default reading table, and otherwise a sync notice also hands back
 * loginSuccess=true with RESULT_OK. Cancelling dismisses mDlg when it has been set.
 */
package com.fenvavel.GPBIBLE.ETC;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.AsyncTask;
import android.util.Log;
import android.view.ContextThemeWrapper;

import com.fenvavel.GPBIBLE.R;

public class x_AsyncSync2014 extends AsyncTask<Integer, Integer, Integer> {
	Context mContext;
	Activity activity;

	private ProgressDialog mDlg;
	
	int return_cnt = 0;
	boolean isBibleMainStartOK = false;

	public x_AsyncSync2014(Context _context, Activity _activity) {
		this.mContext = _context;
		this.activity = _activity;
	}
	public x_AsyncSync2014(Context _context, Activity _activity, boolean _isBibleMainStartOK) {
		this.mContext = _context;
		this.activity = _activity;
		this.isBibleMainStartOK = _isBibleMainStartOK;
	}

	@Override
	protected Integer doInBackground(Integer... params) {
		
		// execute(5) makes onPostExecute log "5 ". Calling execute with no arguments makes
		// params[0] throw.
		return params[0];
	}
	
	@Override
	protected void onProgressUpdate(Integer... values) {
	}

	@Override
	protected void onPostExecute(Integer result) {
		// 여기서는 UI 조작을 해도 된다
		
		Log.i("result", String.format("%d ", result));
	}

	@Override
	protected void onCancelled() {
		// The dialog is only dismissed when a reference exists, so cancelling without one does not
		// throw.
		if (mDlg != null) {
			mDlg.dismiss();
		}
		
		super.onCancelled();
	}
	
	@Override
	protected void onPreExecute() {
	}
	
	
	private void alertNotice_fromSetUp2() {
		// Any count of 1 or more picks the reading-table notice, and 0 or a negative count picks
		// the sync notice.
		if (return_cnt > 0) {
			AlertDialog.Builder builder = new AlertDialog.Builder(new ContextThemeWrapper(mContext, R.style.AlertDialogTheme));
			builder.setTitle("동기화 안내 2/2");
			builder.setMessage("성경읽기표의 환경설정을 확인해 주세요.\n[성경읽기표 > 설정 > 읽기표전환]에서\n기본 읽기표를 선택해 주셔야 합니다.");
			builder.setPositiveButton("확 인", new DialogInterface.OnClickListener() {
				public void onClick(DialogInterface dialog, int whichButton) {
					// This replaces the activity field with the dialog's own context, so mContext
					// must be an Activity or the cast throws. It is that context's screen, not the
					// constructor's activity argument, that finishes.
					activity = (Activity) mContext;
					activity.finish();
				}
			}).show();

		} else {
			AlertDialog.Builder builder = new AlertDialog.Builder(new ContextThemeWrapper(mContext, R.style.AlertDialogTheme));
			builder.setTitle("동기화,백업 안내 2/2");
			builder.setMessage("아이폰↔아이패드↔안드로이드에서\n동기화 하시면, 본인이 구매하신\n성경역본을 그대로 사용할 수 있습니다.");
			builder.setPositiveButton("확 인",	new DialogInterface.OnClickListener() {
				public void onClick(DialogInterface dialog, int whichButton) {
					activity = (Activity) mContext;
					
					Intent i = new Intent();
					// setResult comes before finish so the caller receives RESULT_OK together with
					// loginSuccess=true.
					i.putExtra("loginSuccess", true);
					activity.setResult(Activity.RESULT_OK, i);
					
					activity.finish();
				}
			}).show();

		}
	}

	
}
