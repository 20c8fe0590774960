/*
 * Refreshes the stored list of installed Bible versions in CC.config_setting from iv_server. It
 * compares the new value with a snapshot taken at construction and shows a toast only when the
 * non-empty server value differs. It then sends a single "bible_init_and_reload" broadcast on
 * "custom-event-plus_store", whether or not anything changed.
 */
package com.fenvavel.GPBIBLE.ETC;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.AsyncTask;
import android.util.Log;
import android.widget.Toast;

import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import com.fenvavel.GPBIBLE.CC;

public class x_AsyncTranslationCheck2019 extends AsyncTask<Integer, Integer, Integer> {

	Context mContext;
	
	String now_install_versions = "";
	String iv_server = "";
	String purchased_ver;

	public x_AsyncTranslationCheck2019(Context _context, String _purchased_ver) {
		mContext = _context;
		purchased_ver = _purchased_ver;
		// The snapshot is read in the constructor, before the task runs, so onPostExecute compares
		// against the list as it was before this run's write.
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
		// The value is replaced only when the server list is non-empty.
		if (!iv_server.equals("")) {
			editor.putString("installed versions", iv_server);
			editor.commit();
		}
		
		Log.i("onPostExecute", "1");
		// An empty server value never shows the toast, even when the stored list is non-empty.
		if (!iv_server.equals("") && !now_install_versions.equals(iv_server))  {
			Log.i("onPostExecute", "2");
			Toast.makeText(mContext, "서버에 저장된 역본을 추가하였습니다.", Toast.LENGTH_LONG).show();
		}
		
		Intent intent = new Intent("custom-event-plus_store");
		// One broadcast covers both reinitializing and reloading, with no delayed follow-up
		// message.
		intent.putExtra("message", "bible_init_and_reload");
		LocalBroadcastManager.getInstance(mContext).sendBroadcast(intent);
		
		Log.i("onPostExecute", "3");
	}

	@Override
	protected void onPreExecute() {

	}

	@Override
	protected void onProgressUpdate(Integer... values) {

	}

}
