/*
 * Refreshes the list of installed Bible versions in CC.config_setting from a server value held in
 * iv_server. It snapshots the stored list at construction so onPostExecute can tell whether the
 * list changed. A toast appears when it changed. Two local broadcasts then follow, 200 ms apart:
 * one reinitializes and reloads, and the next remakes the version array.
 */
package com.fenvavel.GPBIBLE.ETC;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.AsyncTask;
import android.os.Handler;
import android.util.Log;
import android.widget.Toast;

import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import com.fenvavel.GPBIBLE.CC;

public class x_AsyncTranslationCheck2014 extends AsyncTask<Integer, Integer, Integer> {

	Context mContext;
	
	String now_install_versions = "";
	String iv_server = "";
	String purchased_ver;

	public x_AsyncTranslationCheck2014(Context _context, String _purchased_ver) {
		mContext = _context;
		purchased_ver = _purchased_ver;
		// The snapshot is taken before the task runs, so the comparison below is against the list
		// as it was before this run's write.
		now_install_versions = CC.DFTStr("installed versions", "");
		
		Log.i("Const", String.format("%s : %s : %s", now_install_versions, iv_server, purchased_ver));
	}
	
	@Override
	protected Integer doInBackground(Integer... _params) {
		
		return 0;
	}

	@Override
	protected void onPostExecute(Integer result) {
		
		if (isCancelled()) {
			return;
		}
		
		SharedPreferences.Editor editor = CC.config_setting.edit();
		// iv_server overwrites the stored value only when it is non-empty.
		if (!iv_server.equals("")) {
			editor.putString("installed versions", iv_server);
		}
		// When iv_server is empty the editor holds no change, and this commit leaves the stored
		// list as it was.
		editor.commit();
		
		Log.i("onPostExecute", "1");
		// For example, a stored "A,B" and a server value of "A,B,C" show the toast, while
		// identical text or an empty server value shows nothing.
		if (!iv_server.equals("") && !now_install_versions.equals(iv_server))  {
			Log.i("onPostExecute", "2");
			Toast.makeText(mContext, "서버에 저장된 역본을 추가하였습니다.", Toast.LENGTH_LONG).show();
		}
		
		Intent intent = new Intent("custom-event-plusbible");
		intent.putExtra("message", "array_init_and_reload");
		LocalBroadcastManager.getInstance(mContext).sendBroadcast(intent);
		
		// The delay sends the remake request 200 ms after the reload request, so receivers handle
		// them in that order.
		new Handler().postDelayed(new Runnable() {// 딜레이 후 시작
	    	@Override
	        public void run() {
				Intent intent1 = new Intent("custom-event-plusbible");
				intent1.putExtra("message", "remake_array");
				LocalBroadcastManager.getInstance(mContext).sendBroadcast(intent1);
	    	}
		}, 200);

		Log.i("onPostExecute", "3");
	}

	@Override
	protected void onPreExecute() {

	}

	@Override
	protected void onProgressUpdate(Integer... values) {

	}

}
