/*
 * Fetches an audio entitlement payload in the background when started with 0, then parses it on
 * the UI thread with Gson as a map of maps keyed by entry. Each inner entry is rebuilt with
 * exactly the three keys "audio use period", "audio use free" and "pa_goods_no". The rebuilt map
 * is serialized into the shared CC.config_setting preferences under "using audio list". A local
 * broadcast then asks receivers to rebuild their audio list, and the product number given to the
 * constructor decides which install-complete dialog, if any, appears.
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

public class x_AsyncAudioCheck2014 extends AsyncTask<Integer, Integer, String> {

	Context mContext;
	String returnData = "";
	String new_pa_goods_no = "";
	
	public x_AsyncAudioCheck2014(Context _context, String _new_pa_goods_no) {
		mContext = _context;
		new_pa_goods_no = _new_pa_goods_no;
	}



	@Override
	protected String doInBackground(Integer... params) {
		
		// execute must be given at least one Integer, or params[0] throws. Any value other than 0
		// leaves returnData as "", so onPostExecute returns at its first check.
		if (0 == params[0]) {
			returnData = this.connectServerBible();
		}
		
		return returnData;
	}

	@Override
	protected void onPostExecute(String results) {
		
		// An empty result skips everything below: the stored list, the reload broadcast and the
		// dialog.
		if (isCancelled() || results.equals("")) {
			return;
		}
		
		try {
			Gson gson = new Gson();
			Type mapType = new TypeToken<HashMap<String, HashMap<String,String>>>(){}.getType();
			// The cast is unchecked. JSON that is not an object of string-to-string objects throws
			// inside the try, so the stored list stays as it was.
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
					// A period of "0" is replaced by a fixed timestamp string, so the stored
					// period is always a date-time text rather than a bare zero.
					if (aud_per.equals("0"))  aud_per="2014-10-01 00:00:00";
					resultMap1.put("audio use period", aud_per);
					// Only "0" maps to "NO"; any other text maps to "YES". If the key is absent,
					// aud_use is null, the call throws, and the catch below abandons the whole
					// update before anything is saved.
					resultMap1.put("audio use free", aud_use.equals("0") ? "NO" : "YES");
					resultMap1.put("pa_goods_no", pa_goods_no);
					resultMap.put(key2, resultMap1);
				}
				// commit writes synchronously, so the new list is stored before receivers are told
				// to rebuild from it.
				SharedPreferences.Editor config_editer = CC.config_setting.edit();
				config_editer.putString("using audio list", ObjectSerializer.serialize(resultMap));
				config_editer.commit();
			}
			
			// Audio reload 브로드캐스트 보내기.
			Intent intent = new Intent("custom-event-plusaudio");
			// The broadcast also goes out when the parsed map is empty, so receivers rebuild from
			// whatever list is already stored.
			intent.putExtra("message", "call_makeAudioList");
			LocalBroadcastManager.getInstance(mContext).sendBroadcast(intent);
		
			// "1" gets the message that also mentions a 30-day free period, and "2" or "3" get the
			// plain one. Any other value, for example "", shows no dialog.
			if (new_pa_goods_no.equals("1")) {
				CC.callAlertDialog(mContext, "설치완료", "정상적으로 설치되었습니다.\n(무료 이용 기간은 30일입니다.)");
			} else if (new_pa_goods_no.equals("2")  || new_pa_goods_no.equals("3")) {
				CC.callAlertDialog(mContext, "설치완료", "정상적으로 설치되었습니다.");
			}
			
		} catch (Exception _e) {
			_e.printStackTrace();
		}
	}

	
	
	private String connectServerBible(){

		return "";
	}
	
	@Override
	protected void onPreExecute() {
	}

	@Override
	protected void onProgressUpdate(Integer... values) {
	}

}
