/*
 * Parses, on the UI thread, whatever string the background step hands back as a Gson map of maps
 * keyed by entry. Each entry is normalized into period, free flag and product number, and the
 * result is serialized into CC.config_setting under "using audio list 2021". A local broadcast on
 * "custom-event-plus_store" then asks receivers to rebuild the audio list. The constructor's
 * product number picks the install-complete dialog. The background step only logs and returns the
 * returnData field, so this path depends entirely on what that field holds.
 */
package com.fenvavel.GPBIBLE.ETC;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.AsyncTask;
import android.util.Log;

import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import com.fenvavel.GPBIBLE.CC;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;

import java.lang.reflect.Type;
import java.util.HashMap;

public class x_AsyncAudioCheck2019 extends AsyncTask<Integer, Integer, String> {

	Context mContext;
	String returnData = "";
	String new_pa_goods_no = "";
	
	public x_AsyncAudioCheck2019(Context _context, String _new_pa_goods_no) {
		this.mContext = _context;
		this.new_pa_goods_no = _new_pa_goods_no;
	}



	@Override
	protected String doInBackground(Integer... params) {
		
		// The argument only controls the log line. returnData is returned for every argument, and
		// params[0] requires at least one Integer.
		if (0 == params[0]) {
			Log.v("dd", "call x_AsyncAudioCheck2019");
		}
		
		return this.returnData;
	}

	@Override
	protected void onPostExecute(String results) {
		
		// An empty string stops here, so nothing is stored, broadcast or shown.
		if (this.isCancelled() || results.equals("")) {
			return;
		}
		
		try {
			Gson gson = new Gson();
			Type mapType = new TypeToken<HashMap<String, HashMap<String,String>>>(){}.getType();
			// The cast is unchecked. A payload of any other JSON shape throws inside the try and
			// leaves the stored list untouched.
			HashMap<String, HashMap<String,String>> mapFromJson = (HashMap<String, HashMap<String,String>>) gson.fromJson(results, mapType);
			Log.i("d", mapFromJson.size()+"::");
			if (mapFromJson.size() > 0) {
				HashMap<String, HashMap<String, String>> resultMap = new HashMap<String, HashMap<String,String>>();
				for (String key2:mapFromJson.keySet()) {
					Log.i("dd", key2+"::");				
					HashMap<String, String> inmap = new HashMap<String, String>();
					inmap = mapFromJson.get(key2);
					String aud_per = inmap.get("audio use period");
					String aud_use = inmap.get("audio use free");
					String pa_goods_no = inmap.get("pa_goods_no");
					Log.i("dd", aud_per+"::"+aud_use+"::::"+pa_goods_no);
					HashMap<String, String> resultMap1 = new HashMap<String, String>();
					// A "0" period becomes a fixed timestamp string, so later readers always get a
					// date-time text.
					if (aud_per.equals("0"))  aud_per="2014-10-01 00:00:00";
					resultMap1.put("audio use period", aud_per);
					// Only "0" becomes "NO"; any other text becomes "YES". A missing key yields
					// null, and the resulting exception is caught below before anything is saved.
					resultMap1.put("audio use free", aud_use.equals("0") ? "NO" : "YES");
					resultMap1.put("pa_goods_no", pa_goods_no);
					resultMap.put(key2, resultMap1);
				}
				SharedPreferences.Editor config_editer = CC.config_setting.edit();
				// This key differs from the one the 2014 task uses, so both lists can sit side by
				// side in the same preferences.
				config_editer.putString("using audio list 2021", ObjectSerializer.serialize(resultMap));
				config_editer.commit();
			}
			
	        // Audio reload 브로드캐스트 보내기.
	        Intent intent = new Intent("custom-event-plus_store");
	        // The reload request is sent even when the parsed map was empty, so receivers rebuild
	        // from the previously stored list.
	        intent.putExtra("message", "call_makeAudioList");
	        LocalBroadcastManager.getInstance(mContext).sendBroadcast(intent);
		
			// Products 12, 13, 16 and 17 get the message that also mentions a 30-day free period,
			// and 2, 3, 6 and 7 get the plain one. Any other number shows no dialog.
			if (new_pa_goods_no.equals("12") || new_pa_goods_no.equals("13") 
					|| new_pa_goods_no.equals("16") || new_pa_goods_no.equals("17")
			) {
				CC.callAlertDialog(mContext, "설치완료", "정상적으로 설치되었습니다.\n(무료 이용 기간은 30일입니다.)");
			} else if (new_pa_goods_no.equals("2")  || new_pa_goods_no.equals("3")
					|| new_pa_goods_no.equals("6")  || new_pa_goods_no.equals("7")
			) {
				CC.callAlertDialog(mContext, "설치완료", "정상적으로 설치되었습니다.");
			}
			
		} catch (Exception _e) {
			_e.printStackTrace();
		}
	}


	
	@Override
	protected void onPreExecute() {
	}

	@Override
	protected void onProgressUpdate(Integer... values) {
	}

}
