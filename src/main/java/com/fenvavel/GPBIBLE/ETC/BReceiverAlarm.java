package com.fenvavel.GPBIBLE.ETC;

import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.graphics.BitmapFactory;
import android.media.RingtoneManager;
import android.os.Build;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;

import androidx.core.app.NotificationCompat;
import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import com.fenvavel.GPBIBLE.CC;
import com.fenvavel.GPBIBLE.GpBibleMain;
import com.fenvavel.GPBIBLE.R;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.HashMap;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class BReceiverAlarm extends BroadcastReceiver {
	Calendar cal;
	/**
	 * The alarm entry currently being handled, taken from one of the three deserialized lists.
	 * onReceive assigns it before calling generateNotification365, which reads its "Name" and
	 * "Message" keys.
	 */
	HashMap<String, String> hashAinfo;
	/**
	 * The context from the latest onReceive call. The database and preference helpers use it
	 * because they take no context parameter.
	 */
	Context mContext;

	@Override
	public void onReceive(Context arg0, Intent arg1) {
		// Stored first because get_info_from_DB, getThanksWord, getTongReadWord, the order getters
		// and setters, and sendNotification all read this field.
		mContext = arg0;
		// CC.config_setting is a shared static that may still be null in a fresh process, such as
		// one started only to deliver this broadcast. Every branch below reads it, so it is opened
		// here once.
		if (CC.config_setting == null) {
			CC.config_setting = mContext.getSharedPreferences("config_setting",
					Context.MODE_PRIVATE);
		}
		Log.d("onReceive", arg1.getAction());
		// Local alarm branch. The index and kind come from the intent that scheduled this alarm.
		if (arg1.getAction().equals("com.fenvavel.GPBIBLE.ALARM")) {
			Log.i("qq", "on alarm");
			// 데이터 읽기
			try {

				// The index counts across all three lists in this order: the "alarm time list"
				// entries, then the thanks entries, then the tong read entries. aKind says which
				// list the index falls in (1, 2 or 3).
				int alarmArrayIndex = arg1.getIntExtra("alarmArrayIndex", 0);
				int aKind = arg1.getIntExtra("aKind", 1);
				ArrayList<HashMap<String, String>> alist;
				ArrayList<HashMap<String, String>> thanks_list;
				int tong_read_start_num = 0;
				alist = (ArrayList<HashMap<String, String>>) ObjectSerializer
						.deserialize(CC.config_setting.getString(
								"alarm time list", null));
				// An absent list is replaced by an empty one, so the size calls below and the
				// offset used in case 2 do not fail on null.
				if (alist == null) alist = new ArrayList<>();
				// tong_read_start_num becomes the combined size of the first two lists, which is
				// where the tong read entries start in the global numbering.
				tong_read_start_num = alist.size();
				thanks_list = (ArrayList<HashMap<String, String>>) ObjectSerializer
						.deserialize(CC.config_setting.getString(
								"mythanks time list", null));
				if (thanks_list != null) tong_read_start_num += thanks_list.size();
				// Each case shows a notification only when the entry is on and today's bit is set.
				// It then always calls CC.pre_setAlarm with the same index and kind, and returns.
				switch (aKind) {
					case 1 :

						if (alist != null) {
							if (alist.size() > 0) {
								hashAinfo = new HashMap<>();
								hashAinfo = alist.get(alarmArrayIndex);
								String sOn = hashAinfo.get("On");
								// If the entry has no "On" key, sOn is null and the
								// NullPointerException lands in the outer catch, which skips
								// CC.pre_setAlarm as well.
								if (sOn.equals("YES")) {
									if (isTodayAlarm(hashAinfo.get("Week"))) {
										try {
											generateNotification365(arg0);
										} catch (Exception e) {
											e.printStackTrace();
										}
									}
								}
								// Runs whether or not a notification was shown, so an entry that
								// is off or not due today still reaches CC.pre_setAlarm.
								CC.pre_setAlarm(hashAinfo,
										alarmArrayIndex, aKind, mContext);
							}
						}
						return;
					case 2 :
						thanks_list = new ArrayList<>();
						thanks_list = (ArrayList<HashMap<String, String>>) ObjectSerializer
								.deserialize(CC.config_setting
										.getString("mythanks time list", null));
						if (thanks_list != null) {
							if (thanks_list.size() > 0) {
								hashAinfo = new HashMap<>();
								// The thanks list starts after the alist entries. For example,
								// with 2 alist entries a global index of 3 selects thanks_list[1].
								hashAinfo = thanks_list.get(alarmArrayIndex
										- alist.size());
								String sOn = hashAinfo.get("On");
								if (sOn.equals("YES")) {
									if (isTodayAlarm(hashAinfo.get("Week"))) {
										try {
											generateNotificationMTS(arg0);
										} catch (Exception e) {
											e.printStackTrace();
										}
									}
								}
								CC.pre_setAlarm(hashAinfo,
										alarmArrayIndex, aKind, mContext);
							}
						}
						return;
					case 3 :
						ArrayList<HashMap<String, String>> tong_read_list;
						tong_read_list = (ArrayList<HashMap<String, String>>) ObjectSerializer
								.deserialize(CC.config_setting
												.getString("tong read time list",
														null));
						if (tong_read_list != null) {
							if (tong_read_list.size() > 0) {
								hashAinfo = new HashMap<>();
								// The tong read list starts after both earlier lists. For example,
								// with 2 alarm and 3 thanks entries, global index 6 selects
								// tong_read_list[1].
								hashAinfo = tong_read_list.get(alarmArrayIndex
										- tong_read_start_num);
								String sOn = hashAinfo.get("On");
								if (sOn.equals("YES")) {
									if (isTodayAlarm(hashAinfo.get("Week"))) {
										try {
											generateNotificationTong(arg0);
										} catch (Exception e) {
											e.printStackTrace();
										}
									}
								}
								CC.pre_setAlarm(hashAinfo,
										alarmArrayIndex, aKind, mContext);
							}
						}
						return;
					// An unknown aKind does nothing, and CC.pre_setAlarm is not called.
					default :
						break;
				}

			} catch (Exception e) {
				// A failed deserialize, an index out of range or a bad "Week" string all end here.
				// No notification is shown and CC.pre_setAlarm is not called.
				e.printStackTrace();
			}
		} else if (arg1.getAction().equals("com.fenvavel.GPBIBLE.ALARM.FCM")) {
			// Push branch. The intent carries a serializable HashMap of the message fields under
			// "remote_message".
			Log.i("kk", "on fcm alarm");
			HashMap message = (HashMap) arg1.getSerializableExtra("remote_message");
			String title = (String) message.get("title");
			String body = (String) message.get("body");
			String data_of_notification = (String) message.get("param");
			// The message is used only when title, body and param all pass CC.bNotNil. Otherwise
			// the broadcast is silently ignored.
			if (CC.bNotNil(title) && CC.bNotNil(body)
					&& CC.bNotNil(data_of_notification)) {
				try {

					if (CC.config_setting == null)
						CC.config_setting = mContext.getSharedPreferences("config_setting",
								Context.MODE_PRIVATE);
					// "param" holds a JSON string whose "topic" decides how the payload below is
					// built. Invalid JSON throws JSONException, which is caught below.
					JSONObject jsonObject = new JSONObject(data_of_notification);
					String topic = jsonObject.optString("topic");
					final JSONObject jsonObject_data = new JSONObject();
					// A "todaybible" topic carries a numeric "ucode", which is decoded into four
					// parts and enriched with text, a unit code and a card image name.
					if (topic.equals("todaybible")) {
						long iUcodeLL = jsonObject.optLong("ucode");
						String link = jsonObject.optString("link");
						JSONObject jsonObject2 = new JSONObject();
						// Returns null only if putting the fields throws a JSONException, in which
						// case the optInt calls below throw a NullPointerException that is caught.
						jsonObject2 = get_dictBindxAndBjangAndBjeolSE_iUcodeLL(iUcodeLL);
						int iBindx = jsonObject2.optInt("iBindx");
						int iBjang = jsonObject2.optInt("iBjang");
						int iBjeolS = jsonObject2.optInt("iBjeolS");
						int iBjeolE = jsonObject2.optInt("iBjeolE");
						String bname = CC.get_sBibleCodeJJ(iBindx, iBjang, iBjeolS,
								iBjeolE);
						int unit_code = CC.get_iUcode_iBindx(iBindx, iBjang);
						jsonObject_data.put("title", title);
						jsonObject_data.put("body", body);
						jsonObject_data.put("bname", bname);
						jsonObject_data.put("topic", topic);
						jsonObject_data.put("unit_code", unit_code);
						jsonObject_data.put("jeol_s", iBjeolS);
						jsonObject_data.put("jeol_e", iBjeolE);
						jsonObject_data.put("imgname",
								CC.getCardImgName_iUcodeLL(iUcodeLL));
						// A missing link comes back from optString as "", and is stored as ""
						// again if CC.bNotNil rejects it.
						jsonObject_data.put("link", CC.bNotNil(link) ? link : "");
					} else {
						// Other topics forward only title, body, topic and link, without any card
						// fields.
						String link = jsonObject.optString("link");
						jsonObject_data.put("title", title);
						jsonObject_data.put("body", body);
						jsonObject_data.put("topic", topic);
						jsonObject_data.put("link", link);
					}
					// The payload is saved with the synchronous commit before it is displayed,
					// under a single key, so each new push overwrites the previous one.
					SharedPreferences.Editor editor = CC.config_setting.edit();
					editor.putString("json of remote notification", jsonObject_data.toString());
					editor.commit();
					// Display is delayed by one second on the main looper. sendNotification then
					// decides between the in-app relay and a system notification.
					new Handler(Looper.getMainLooper()).postDelayed(new Runnable() {
						@Override
						public void run() {
							sendNotification(jsonObject_data);
						}
					}, 1000);
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
		} else if (arg1.getAction().equals(Intent.ACTION_BOOT_COMPLETED)) {
			// Boot branch. CC.config_setting was opened at the top of onReceive, so it is not null
			// here.
			Log.i("ttt", "rebooted");
			// If none of the three alarm lists was ever saved, there is nothing to re-register.
			if (CC.config_setting.getString("alarm time list", null) == null
					&& CC.config_setting.getString("mythanks time list", null) == null
					&& CC.config_setting.getString("tong read time list", null) == null)
				return;
			CC.settingAlarmNotifications(mContext);
		}
	}

	/**
	 * "Week" is a decimal string holding a 7-bit mask, with bit 0 for Sunday through bit 6 for
	 * Saturday. For example, "65" (64+1) is true on Saturday and Sunday only. A non-numeric string
	 * throws NumberFormatException to the caller.
	 */
	private boolean isTodayAlarm(String week_day) {
		int today_alarm = 0;
		int intExample = Integer.parseInt(week_day);

		Calendar cal = Calendar.getInstance();
		// Calendar.DAY_OF_WEEK runs from SUNDAY=1 to SATURDAY=7, so subtracting 1 gives an index
		// from 0 to 6 into bit_day_values.
		int nDayOfWeek = cal.get(Calendar.DAY_OF_WEEK) - 1;
		int[] bit_day_values = {1, 2, 4, 8, 16, 32, 64};
		int nValue = bit_day_values[nDayOfWeek];
		today_alarm = intExample & nValue;
		// nValue has exactly one bit set, so this equality holds exactly when that day's bit is
		// set in the mask.
		if (today_alarm == nValue)
			return true;
		return false;
	}

	private String[] get_info_from_DB() {
		String txt_phrase = "";
		String sInfo = "";
		int itw_kind, itw_jeol_s, itw_jeo_e;
		try {
			CC.bibleDBHelperSetting(mContext);

			if (CC.config_setting == null)
				CC.config_setting = mContext.getSharedPreferences("config_setting",
						Context.MODE_PRIVATE);

			SQLiteDatabase mDB;
			mDB = CC.dbHelper_GPBIBLE.getReadableDatabase();

			int iBible365Su = get_iBible365Su(mDB);
			// Math.random() is below 1, so the cast yields 0 to 1676 and the +1 gives a tw_no from
			// 1 to 1677.
			int iRandomOrder = (int) (Math.random() * iBible365Su) + 1;
			Log.d("tw_no", iRandomOrder + "");
			String sql = "SELECT `tw_id`,`tw_code`,`tw_jeol_s`,`tw_jeol_e` FROM `today_words` WHERE `tw_no`=%d";
			sql = String.format(sql, iRandomOrder);

			Cursor rs = mDB.rawQuery(sql, null);
			if (rs.getCount() > 0) {
				rs.moveToFirst();
				// The loop runs over every matching row, but only the last row's values survive
				// into the returned strings.
				while (!rs.isAfterLast()) {
					itw_kind = rs.getInt(rs.getColumnIndex("tw_code"));
					itw_jeol_s = rs.getInt(rs.getColumnIndex("tw_jeol_s"));
					itw_jeo_e = rs.getInt(rs.getColumnIndex("tw_jeol_e"));
					txt_phrase = CC.getPhrase250_iUcode(itw_kind, itw_jeol_s,
							itw_jeo_e);
					String sID = rs.getString(rs.getColumnIndex("tw_id"));
					sInfo = String.format("%d@@%d@@%d@@%s", itw_kind, itw_jeol_s, itw_jeo_e,
							sID);
					rs.moveToNext();
				}

			}
			rs.close();
			mDB.close();


		} catch (Exception e) {
			e.printStackTrace();

		}
		return new String[]{txt_phrase, sInfo};
	}

	/**
	 * Returns the ot_txt of the last row with ot_no equal to OtNo, or null if there is none. It
	 * shares the database helper that CC.bibleDBHelperSetting prepares.
	 */
	private String getThanksWord(int OtNo) {

		CC.bibleDBHelperSetting(mContext);

		if (CC.config_setting == null)
			CC.config_setting = mContext.getSharedPreferences("config_setting",
					Context.MODE_PRIVATE);

		SQLiteDatabase mDB;
		mDB = CC.dbHelper_GPBIBLE.getReadableDatabase();

		String sResult = null;
		String sql = "SELECT `ot_txt` FROM `one_line_thanks` WHERE `ot_no`=%d";
		sql = String.format(sql, OtNo);

		Cursor rs = mDB.rawQuery(sql, null);
		if (rs.getCount() > 0) {
			rs.moveToFirst();
			while (!rs.isAfterLast()) {
				sResult = rs.getString(rs.getColumnIndex("ot_txt"));
				rs.moveToNext();
			}

		}
		rs.close();
		return sResult;
	}

	/**
	 * Same as getThanksWord, but against tong_read by tr_no. It returns null when no row has that
	 * number.
	 */
	private String getTongReadWord(int OtNo) {

		CC.bibleDBHelperSetting(mContext);

		if (CC.config_setting == null)
			CC.config_setting = mContext.getSharedPreferences("config_setting",
					Context.MODE_PRIVATE);

		SQLiteDatabase mDB;
		mDB = CC.dbHelper_GPBIBLE.getReadableDatabase();

		String sResult = null;
		String sql = "SELECT `tr_txt` FROM `tong_read` WHERE `tr_no`=%d";
		sql = String.format(sql, OtNo);

		Cursor rs = mDB.rawQuery(sql, null);
		if (rs.getCount() > 0) {
			rs.moveToFirst();
			while (!rs.isAfterLast()) {
				sResult = rs.getString(rs.getColumnIndex("tr_txt"));
				rs.moveToNext();
			}

		}
		rs.close();
		return sResult;
	}

	/**
	 * Advances the persisted tong read counter, loads that entry's text, records it, and displays
	 * it one second later.
	 */
	private void generateNotificationTong(Context mContext) {
		if (CC.config_setting == null)
			CC.config_setting = mContext.getSharedPreferences("config_setting",
					Context.MODE_PRIVATE);
		try {
			int tong_read_word_su = get_iTongReadWordSu();
			int iOrderTongRead = get_iOrderTongRead();
			// The counter cycles from 1 to 150. For example, a stored 0 (the first run) gives 1,
			// 149 gives 150, and 150 wraps back to 1.
			iOrderTongRead = (iOrderTongRead % tong_read_word_su) + 1;
			// The next position is saved before the lookup, so a failed lookup or display still
			// advances the cycle.
			set_iOrderTongRead(iOrderTongRead);
			String word_tong_read = getTongReadWord(iOrderTongRead);
			Log.i("sTongReadWord", "::" + word_tong_read);
			final JSONObject jsonObject = new JSONObject();
			jsonObject.put("subject", "성경통독 시간입니다");
			jsonObject.put("explain", word_tong_read);
			jsonObject.put("title", "성경통독 시간입니다");
			jsonObject.put("body", word_tong_read);

			// insert_NewsList_dicTongRead adds news-list fields to this same object, so the JSON
			// stored and sent below carries them too.
			insert_NewsList_dicTongRead(jsonObject, mContext);
			SharedPreferences.Editor editor = CC.config_setting.edit();
			editor.putString("json of alarm notification - tong", jsonObject.toString());
			editor.commit();
			// A Handler built without a looper binds to the calling thread's looper. Here that is
			// the thread running onReceive.
			new Handler().postDelayed(new Runnable() {
				@Override
				public void run() {
					// When the app is in the foreground, no system notification is posted. The
					// payload goes to in-app listeners of "rcv_FCM_on_Foreground", tagged with its
					// source in "_from_".
					if(CC.isAppOnForeground(mContext)) {
						Intent intent = new Intent("rcv_FCM_on_Foreground");
						intent.putExtra("jsonObject", jsonObject.toString());
						intent.putExtra("_from_", "tongread");
						LocalBroadcastManager.getInstance(mContext).sendBroadcast(intent);


						return;
					}
					NotificationManager notificationManager = (NotificationManager) mContext
							.getSystemService(Context.NOTIFICATION_SERVICE);

					// From Android O, a notification needs a channel. Creating a channel that
					// already exists with the same id does not add a second one.
					if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
						notificationManager.createNotificationChannel(new NotificationChannel(
								"channel", "Channel Name",
								NotificationManager.IMPORTANCE_HIGH));
					}
					NotificationCompat.Builder mBuilder = new NotificationCompat.Builder(mContext,
							"channel");

					// intent which is triggered if the
					// notification is selected
					Intent intent = new Intent(mContext, GpBibleMain.class);
					intent.putExtra("from_push", "yes");
					intent.putExtra("from_tongread", "yes");
					intent.putExtra("jsonObject", jsonObject.toString());
					intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
					// use System.currentTimeMillis() to have a unique ID for
					// the pending intent
					int requestID = (int) System.currentTimeMillis();
					int flags;
					// Android 12 and later require an explicit mutability flag on a PendingIntent,
					// so FLAG_IMMUTABLE is added there.
					if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.S) {
						// Flag for 31
						flags = PendingIntent.FLAG_IMMUTABLE |
								PendingIntent.FLAG_UPDATE_CURRENT;
					} else {
						flags = PendingIntent.FLAG_UPDATE_CURRENT;
					}
					PendingIntent pIntent = PendingIntent.getActivity(mContext, requestID, intent,
							flags);
					// build notification
					mBuilder.setContentTitle("성경통독 시간입니다")
							.setContentText(word_tong_read).setDefaults(Notification.DEFAULT_ALL)
							.setAutoCancel(true)
							.setSound(RingtoneManager.getDefaultUri(RingtoneManager.TYPE_NOTIFICATION))
							.setTicker("샘플앱" + "성경통독 시간입니다").setWhen(System.currentTimeMillis())
							.setLargeIcon(
									BitmapFactory.decodeResource(mContext.getResources(),
											R.drawable.ic_launcher))
							.setContentIntent(pIntent);
					mBuilder.setSmallIcon(R.drawable.ic_stat_bible);

					// Attaching the style to the builder lets the expanded notification show the
					// full text, which the collapsed content text may truncate.
					NotificationCompat.BigTextStyle bigTextStyle = new NotificationCompat.BigTextStyle(
							mBuilder);
					bigTextStyle.setBigContentTitle("성경통독 시간입니다");
					bigTextStyle.bigText(word_tong_read);

					// A random id from 1 to 1000 usually keeps this notification from replacing an
					// earlier one. Notifications posted with id 0 elsewhere in this class do
					// replace each other.
					notificationManager.notify((int) (Math.random() * 1000) + 1, mBuilder.build());
				}
			}, 1000);

		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * Same flow as generateNotificationTong, but for the thanks text. The title embeds the date
	 * string returned by CC.getDateForMTS_alarm.
	 */
	private void generateNotificationMTS(Context mContext) {
		if (CC.config_setting == null)
			CC.config_setting = mContext.getSharedPreferences("config_setting",
					Context.MODE_PRIVATE);
		try {
			int thanks_day_su = get_iThanksWordSu();
			int iOrderThanks = get_iOrderThanks();
			// Cycles from 1 to 270 the same way. For example, a stored 270 wraps to 1.
			iOrderThanks = (iOrderThanks % thanks_day_su) + 1;
			set_iOrderThanks(iOrderThanks);
			String word_thanks = getThanksWord(iOrderThanks);
			Log.i("sThanksWord", "::" + word_thanks);
			String title = String.format("✍︎ 한줄감사 기록하기(%s)",
					CC.getDateForMTS_alarm());
			final JSONObject jsonObject = new JSONObject();
			jsonObject.put("subject", title);
			jsonObject.put("explain", word_thanks);
			jsonObject.put("title", title);
			jsonObject.put("body", word_thanks);

			// Adds the news-list fields to jsonObject before it is committed under "json of alarm
			// notification - thanks", so the stored copy includes them.
			insert_NewsList_dicThanks(jsonObject, mContext);
			SharedPreferences.Editor editor = CC.config_setting.edit();
			editor.putString("json of alarm notification - thanks", jsonObject.toString());
			editor.commit();
			new Handler().postDelayed(new Runnable() {
				@Override
				public void run() {
					// Foreground case: relayed with "_from_" set to "mts" and no system
					// notification.
					if(CC.isAppOnForeground(mContext)) {
						Log.d("forground", "call");
						Intent intent = new Intent("rcv_FCM_on_Foreground");
						intent.putExtra("jsonObject", jsonObject.toString());
						intent.putExtra("_from_", "mts");
						LocalBroadcastManager.getInstance(mContext).sendBroadcast(intent);

						return;
					}
					NotificationManager notificationManager = (NotificationManager) mContext
							.getSystemService(Context.NOTIFICATION_SERVICE);

					if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
						notificationManager.createNotificationChannel(new NotificationChannel(
								"channel", "Channel Name",
								NotificationManager.IMPORTANCE_HIGH));
					}
					NotificationCompat.Builder mBuilder = new NotificationCompat.Builder(mContext,
							"channel");

					// intent which is triggered if the
					// notification is selected
					Intent intent = new Intent(mContext, GpBibleMain.class);
					intent.putExtra("from_push", "yes");
					intent.putExtra("from_mts", "yes");
					intent.putExtra("jsonObject", jsonObject.toString());
					intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
					// use System.currentTimeMillis() to have a unique ID for
					// the pending intent
					int requestID = (int) System.currentTimeMillis();
					int flags;
					if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.S) {
						// Flag for 31
						flags = PendingIntent.FLAG_IMMUTABLE |
								PendingIntent.FLAG_UPDATE_CURRENT;
					} else {
						flags = PendingIntent.FLAG_UPDATE_CURRENT;
					}
					PendingIntent pIntent = PendingIntent.getActivity(mContext, requestID, intent,
							flags);
					// build notification
					mBuilder.setContentTitle(title)
							.setContentText(word_thanks).setDefaults(Notification.DEFAULT_ALL)
							.setAutoCancel(true)
							.setSound(RingtoneManager.getDefaultUri(RingtoneManager.TYPE_NOTIFICATION))
							.setTicker("샘플앱" + title).setWhen(System.currentTimeMillis())
							.setLargeIcon(
									BitmapFactory.decodeResource(mContext.getResources(),
											R.drawable.ic_launcher))
							.setContentIntent(pIntent);
					mBuilder.setSmallIcon(R.drawable.ic_stat_bible);
					NotificationCompat.BigTextStyle bigTextStyle = new NotificationCompat.BigTextStyle(
							mBuilder);
					bigTextStyle.setBigContentTitle(title);
					bigTextStyle.bigText(word_thanks);

					notificationManager.notify((int) (Math.random() * 1000) + 1, mBuilder.build());
				}
			}, 1000);

		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * Must run after onReceive sets hashAinfo. An empty "Message" selects a random verse from the
	 * database, and any other message is shown as written.
	 */
	private void generateNotification365(Context mContext) {
		if (CC.config_setting == null)
			CC.config_setting = mContext.getSharedPreferences("config_setting",
					Context.MODE_PRIVATE);
		try {
			// A missing "Message" key makes this throw a NullPointerException, which the catch at
			// the end of this method absorbs.
			final boolean isGPAlarm = hashAinfo.get("Message").equals("");
			if (isGPAlarm) {
				String[] data = get_info_from_DB();
				String word_phrase = data[0];
				String info = data[1];
				// When get_info_from_DB found no row, info is "" and split gives a single element.
				// count[1] then throws, and nothing is shown.
				String[] count = info.split("@@");
				String unit_code = count[0];
				String jeol_s = count[1];
				String jeol_e = count[2];
				// The fourth field is the tw_id column value. It is placed under "bname" and
				// appended to the titles below.
				String bname = count[3];
				long iUcodeLL = CC.get_iUcodeLL_iUcode(Integer.parseInt(unit_code),
						Integer.parseInt(jeol_s), Integer.parseInt(jeol_e));

				final JSONObject jsonObject = new JSONObject();
				jsonObject.put("title", hashAinfo.get("Name"));
				jsonObject.put("body", word_phrase);
				jsonObject.put("bname", bname);
				jsonObject.put("topic", "bible365");
				jsonObject.put("unit_code", Integer.parseInt(unit_code));
				jsonObject.put("jeol_s", Integer.parseInt(jeol_s));
				jsonObject.put("jeol_e", Integer.parseInt(jeol_e));
				jsonObject.put("imgname", CC.getCardImgName_iUcodeLL(
						iUcodeLL));
				jsonObject.put("link", "");

				// The subject and explain fields are the form that CC.insert_NewsList_dicCard
				// records for the news list.
				String dictionaryTitle = String.format("%s - %s", "말씀365", bname);
				String dictionaryBody = CC
						.getPhrase250_iUcode(Integer.parseInt(unit_code),
								Integer.parseInt(jsonObject.optString("jeol_s")),
								Integer.parseInt(jsonObject.optString("jeol_e")));
				jsonObject.put("subject", dictionaryTitle);
				jsonObject.put("explain", dictionaryBody);

				CC.insert_NewsList_dicCard(jsonObject, mContext);
				if (CC.config_setting == null) {
					CC.config_setting = mContext.getSharedPreferences("config_setting",
							Context.MODE_PRIVATE);
				}
				// One timestamp serves both as part of the preference key and as the
				// "localAlarmTime" extra sent to the widget, the in-app relay and the notification
				// intent, which ties all of them to the same stored entry.
				final long alarmTime = System.currentTimeMillis();
				SharedPreferences.Editor editor = CC.config_setting.edit();
				editor.putString(String.format("json of alarm 365(%d)", alarmTime),
						jsonObject.toString());
				editor.commit();

				// An explicit component makes this broadcast reach ExampleAppWidgetProviderBig
				// directly, along with the decoded code and the full payload.
				Intent intent_update_widget = new Intent("com.fenvavel.APPWIDGET_UPDATE_bCARD");
				intent_update_widget.setComponent(new
						ComponentName(mContext, ExampleAppWidgetProviderBig.class));
				intent_update_widget.putExtra("iUcodeLL", iUcodeLL);
				intent_update_widget.putExtra("jsonObject", jsonObject.toString());
				intent_update_widget.putExtra("localAlarmTime", alarmTime);
				mContext.sendBroadcast(intent_update_widget);

				new Handler().postDelayed(new Runnable() {
					@Override
					public void run() {
						if(CC.isAppOnForeground(mContext)) {
							Intent intent = new Intent("rcv_FCM_on_Foreground");
							intent.putExtra("jsonObject", jsonObject.toString());
							intent.putExtra("_from_", "365");
							intent.putExtra("localAlarmTime", alarmTime);

							LocalBroadcastManager.getInstance(mContext).sendBroadcast(intent);


							return;
						}
						NotificationManager notificationManager = (NotificationManager) mContext
								.getSystemService(Context.NOTIFICATION_SERVICE);

						if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
							notificationManager.createNotificationChannel(new NotificationChannel(
									"channel", "Channel Name",
									NotificationManager.IMPORTANCE_HIGH));
						}
						NotificationCompat.Builder mBuilder = new NotificationCompat.Builder(
								mContext, "channel");

						// intent which is triggered if the
						// notification is selected
						Intent intent = new Intent(mContext, GpBibleMain.class);
						intent.putExtra("from_push", "yes");
						intent.putExtra("jsonObject", jsonObject.toString());
						intent.putExtra("localAlarmTime", alarmTime);
						intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
						// use System.currentTimeMillis() to have a unique ID for
						// the pending intent
						int requestID = (int) System.currentTimeMillis();
						int flags;
						if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.S) {
							// Flag for 31
							flags = PendingIntent.FLAG_IMMUTABLE |
									PendingIntent.FLAG_UPDATE_CURRENT;
						} else {
							flags = PendingIntent.FLAG_UPDATE_CURRENT;
						}
						PendingIntent pIntent = PendingIntent.getActivity(mContext, requestID, intent,
								flags);
						// build notification
						String title = jsonObject.optString("title") + " - " + bname;
						String body = jsonObject.optString("body");
						mBuilder.setContentTitle(title)
								.setContentText(body).setDefaults(Notification.DEFAULT_ALL)
								.setAutoCancel(true)
								.setSound(RingtoneManager.getDefaultUri(RingtoneManager.TYPE_NOTIFICATION))
								.setTicker("샘플앱" + title).setWhen(System.currentTimeMillis())
								.setLargeIcon(
										BitmapFactory.decodeResource(mContext.getResources(),
												R.drawable.ic_launcher))
								.setContentIntent(pIntent);
						mBuilder.setSmallIcon(R.drawable.ic_stat_bible);
						NotificationCompat.BigTextStyle bigTextStyle = new NotificationCompat.BigTextStyle(
								mBuilder);
						bigTextStyle.setBigContentTitle(title);
						bigTextStyle.bigText(body);

						notificationManager.notify((int) (Math.random() * 1000) + 1, mBuilder.build());
					}
				}, 1000);
			} else {
				// Custom-message alarms are shown only in the background, and without the
				// one-second delay. In the foreground nothing is shown or relayed.
				if (!CC.isAppOnForeground(mContext)) {

					NotificationManager notificationManager = (NotificationManager) mContext
							.getSystemService(Context.NOTIFICATION_SERVICE);

					if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
						notificationManager.createNotificationChannel(new NotificationChannel(
								"channel", "Channel Name",
								NotificationManager.IMPORTANCE_HIGH));
					}
					NotificationCompat.Builder mBuilder = new NotificationCompat.Builder(mContext,
							"channel");

					// intent which is triggered if the
					// notification is selected
					Intent intent = new Intent(mContext, GpBibleMain.class);
					// This intent carries no payload extras, so opening it only brings GpBibleMain
					// forward.
					intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP
							| Intent.FLAG_ACTIVITY_SINGLE_TOP);

					// use System.currentTimeMillis() to have a unique ID for
					// the pending intent
					int requestID = (int) System.currentTimeMillis();
					int flags;
					if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.S) {
						// Flag for 31
						flags = PendingIntent.FLAG_IMMUTABLE |
								PendingIntent.FLAG_UPDATE_CURRENT;
					} else {
						flags = PendingIntent.FLAG_UPDATE_CURRENT;
					}
					PendingIntent pIntent = PendingIntent.getActivity(mContext, requestID, intent,
							flags);
					// build notification
					String sTitle = hashAinfo.get("Name");
					String sMessage = hashAinfo.get("Message");
					mBuilder.setContentTitle(sTitle)
							.setContentText(sMessage).setDefaults(Notification.DEFAULT_ALL)
							.setAutoCancel(true)
							.setSound(RingtoneManager.getDefaultUri(RingtoneManager.TYPE_NOTIFICATION))
							.setTicker("샘플앱" + sTitle).setWhen(System.currentTimeMillis())
							.setLargeIcon(
									BitmapFactory.decodeResource(mContext.getResources(),
											R.drawable.ic_launcher))
							.setContentIntent(pIntent);
					mBuilder.setSmallIcon(R.drawable.ic_stat_bible);
					NotificationCompat.BigTextStyle bigTextStyle = new NotificationCompat.BigTextStyle(
							mBuilder);
					bigTextStyle.setBigContentTitle(sTitle);
					bigTextStyle.bigText(sMessage);

					// The fixed id 0 means a newer custom-message notification replaces an older
					// one still on screen.
					notificationManager.notify(0, mBuilder.build());
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * Reads the thanks counter from the "thanks days" key that set_iOrderThanks writes, passing 0
	 * as the fallback for the first run.
	 */
	private int get_iOrderThanks() {
		if (CC.config_setting == null)
			CC.config_setting = mContext.getSharedPreferences(
					"config_setting", Context.MODE_PRIVATE);
		int default_value = CC.DFTInt("thanks days", 0);
		return default_value;
	}

	/**
	 * commit() writes synchronously, so the advanced counter is stored before the word lookup that
	 * follows.
	 */
	private void set_iOrderThanks(int iOrderThanks) {
		if (CC.config_setting == null)
			CC.config_setting = mContext.getSharedPreferences(
					"config_setting", Context.MODE_PRIVATE);
		SharedPreferences.Editor editor = CC.config_setting.edit();
		editor.putInt("thanks days", iOrderThanks).commit();
	}

	/**
	 * Same pattern as get_iOrderThanks, using the "tongread days" key.
	 */
	private int get_iOrderTongRead() {
		if (CC.config_setting == null)
			CC.config_setting = mContext.getSharedPreferences(
					"config_setting", Context.MODE_PRIVATE);
		int default_value = CC.DFTInt("tongread days", 0);
		return default_value;
	}

	private void set_iOrderTongRead(int iOrderTongRead) {
		if (CC.config_setting == null)
			CC.config_setting = mContext.getSharedPreferences(
					"config_setting", Context.MODE_PRIVATE);
		SharedPreferences.Editor editor = CC.config_setting.edit();
		editor.putInt("tongread days", iOrderTongRead).commit();
	}

	/**
	 * Adds the news-list fields to the given object in place, then hands it to CC.update_NewsList
	 * as a one-element array with the flag true.
	 */
	private void insert_NewsList_dicThanks(JSONObject dicThanks, Context mContext) {
		JSONObject ddd = new JSONObject();
		String sToday = CC.strTodayDateTime();
		// close_time comes from CC.strPreDateTime with an offset of -4*60. "no" is the current
		// date-time string with spaces replaced by underscores.
		String sThreeClose = CC.strPreDateTime(-4 * 60);
		try {
			dicThanks.put("no", sToday.replace(" ", "_"));
			dicThanks.put("topic", "thanks");
			dicThanks.put("url", "");
			dicThanks.put("create_time", sToday);
			dicThanks.put("open_time", sToday);
			dicThanks.put("close_time", sThreeClose);
			dicThanks.put("modify_time", sToday);
			dicThanks.put("circle_kind", "<em>한줄</em><br>감사");
			JSONArray ret = new JSONArray();
			ret.put(dicThanks);
			if (CC.config_setting == null)
				CC.config_setting = mContext.getSharedPreferences(
						"config_setting", Context.MODE_PRIVATE);
			CC.update_NewsList(ret, mContext, true);
		} catch (JSONException e) {
			e.printStackTrace();
		}
	}

	/**
	 * Same as insert_NewsList_dicThanks, with topic "gptong" and its own circle_kind label.
	 */
	private void insert_NewsList_dicTongRead(JSONObject dicTongRead, Context mContext) {
		JSONObject ddd = new JSONObject();
		String sToday = CC.strTodayDateTime();
		String sThreeClose = CC.strPreDateTime(-4 * 60);
		try {
			dicTongRead.put("no", sToday.replace(" ", "_"));
			dicTongRead.put("topic", "gptong");
			dicTongRead.put("url", "");
			dicTongRead.put("create_time", sToday);
			dicTongRead.put("open_time", sToday);
			dicTongRead.put("close_time", sThreeClose);
			dicTongRead.put("modify_time", sToday);
			dicTongRead.put("circle_kind", "<em>성경</em><br>통독");
			JSONArray ret = new JSONArray();
			ret.put(dicTongRead);
			if (CC.config_setting == null)
				CC.config_setting = mContext.getSharedPreferences(
						"config_setting", Context.MODE_PRIVATE);
			CC.update_NewsList(ret, mContext, true);
		} catch (JSONException e) {
			e.printStackTrace();
		}
	}

	/**
	 * Returns a fixed count and does not query db. get_info_from_DB uses it as the upper bound of
	 * the random tw_no.
	 */
	private int get_iBible365Su(SQLiteDatabase db) {
		int iMaxCount = 1677;
		return iMaxCount;
	}

	/**
	 * Cycle length for the thanks counter in generateNotificationMTS.
	 */
	private int get_iThanksWordSu() {
		return 270;
	}

	/**
	 * Cycle length for the tong read counter in generateNotificationTong.
	 */
	private int get_iTongReadWordSu() {
		return 150;
	}

	/**
	 * Splits a packed decimal code into iBindx, iBjang, iBjeolS and iBjeolE. Two layouts are
	 * chosen by magnitude, and iBjeolE equals iBjeolS in the short layout.
	 */
	private JSONObject get_dictBindxAndBjangAndBjeolSE_iUcodeLL(long iUcodeLL) {
		int iBindx;
		int iBjang = 0;
		int iBjeolS = 0, iBjeolE = 0;
		JSONObject jsonObject = null;
		int iBjangTemp;
		if ((iUcodeLL > 100000000)) { // 1000014056
			// iUcodeLL is a long, so this division already truncates and Math.floor changes
			// nothing. For example, 1003001005 gives iBindx 1, remainder 3001005, iBjang 3, then
			// 1005 splits into iBjeolS 1 and iBjeolE 5.
			iBindx = (int) Math.floor(iUcodeLL / 1000000000);
			iBjangTemp = (int) (iUcodeLL % 1000000000);
			iBjang = (int) Math.floor(iBjangTemp / 1000000);
			iBjeolE = (iBjangTemp % 1000000);
			iBjeolS = (int) Math.floor(iBjeolE / 1000);
			iBjeolE = (iBjeolE % 1000);
			try {
				jsonObject = new JSONObject();
				jsonObject.put("iBindx", iBindx);
				jsonObject.put("iBjang", iBjang);
				jsonObject.put("iBjeolS", iBjeolS);
				jsonObject.put("iBjeolE", iBjeolE);
			} catch (JSONException e) {
				e.printStackTrace();
			}
		} else {
			// Short layout, used for values of 100000000 or less. For example, 1003005 gives
			// iBindx 1, iBjang 3 and iBjeolS 5.
			iBindx = (int) Math.floor(iUcodeLL / 1000000);
			iBjangTemp = (int) (iUcodeLL % 1000000);
			iBjang = (int) Math.floor(iBjangTemp / 1000);
			iBjeolS = (iBjangTemp % 1000);
			try {
				jsonObject = new JSONObject();
				jsonObject.put("iBindx", iBindx);
				jsonObject.put("iBjang", iBjang);
				jsonObject.put("iBjeolS", iBjeolS);
				// The short layout carries one number after iBjang, so it fills both iBjeolS and
				// iBjeolE.
				jsonObject.put("iBjeolE", iBjeolS);
			} catch (JSONException e) {
				e.printStackTrace();
			}
		}
		return jsonObject;
	}

	/**
	 * Displays a push payload: it is relayed in-app with "_from_" set to "FCM" when the app is in
	 * the foreground, and otherwise posted as a notification with the payload attached.
	 */
	private void sendNotification(JSONObject jsonObject) {
		try {
			if (CC.config_setting == null)
				CC.config_setting = mContext.getSharedPreferences("config_setting",
						Context.MODE_PRIVATE);

			// In the foreground no system notification is posted. Listeners of
			// "rcv_FCM_on_Foreground" receive the full JSON instead.
			if (CC.isAppOnForeground(mContext)) {
				Intent intent = new Intent("rcv_FCM_on_Foreground");
				intent.putExtra("jsonObject", jsonObject.toString());
				intent.putExtra("_from_", "FCM");
				LocalBroadcastManager.getInstance(mContext).sendBroadcast(intent);

			} else {
				NotificationManager notificationManager = (NotificationManager) mContext
						.getSystemService(Context.NOTIFICATION_SERVICE);

				if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
					notificationManager.createNotificationChannel(new NotificationChannel(
							"channel", "Channel Name",
							NotificationManager.IMPORTANCE_HIGH));
				}
				NotificationCompat.Builder mBuilder = new NotificationCompat.Builder(mContext,
						"channel");

				// intent which is triggered if the
				// notification is selected
				Intent intent = new Intent(mContext, GpBibleMain.class);
				intent.putExtra("from_push", "yes");
				intent.putExtra("jsonObject", jsonObject.toString());
				intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
				// use System.currentTimeMillis() to have a unique ID for
				// the pending intent
				int requestID = (int) System.currentTimeMillis();
				int flags;
				if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.S) {
					// Flag for 31
					flags = PendingIntent.FLAG_IMMUTABLE |
							PendingIntent.FLAG_UPDATE_CURRENT;
				} else {
					flags = PendingIntent.FLAG_UPDATE_CURRENT;
				}
				PendingIntent pIntent = PendingIntent.getActivity(mContext, requestID, intent,
						flags);
				// build notification
				String title = jsonObject.optString("title");
				String body = jsonObject.optString("body");
				mBuilder.setContentTitle(title)
						.setContentText(body).setDefaults(Notification.DEFAULT_ALL)
						.setAutoCancel(true)
						.setSound(RingtoneManager.getDefaultUri(RingtoneManager.TYPE_NOTIFICATION))
						.setTicker("샘플앱" + title).setWhen(System.currentTimeMillis())
						.setLargeIcon(
								BitmapFactory.decodeResource(mContext.getResources(),
										R.drawable.ic_launcher))
						.setContentIntent(pIntent);
				mBuilder.setSmallIcon(R.drawable.ic_stat_bible);
				NotificationCompat.BigTextStyle bigTextStyle = new NotificationCompat.BigTextStyle(
						mBuilder);
				bigTextStyle.setBigContentTitle(title);
				bigTextStyle.bigText(body);

				// The fixed id 0 makes each push notification replace the previous push
				// notification or custom-message alarm.
				notificationManager.notify(0, mBuilder.build());
			}
		} catch (Exception e) {
			e.printStackTrace();
		}

	}
}
