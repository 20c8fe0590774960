/*
 * Runs a sync as a chain of small AsyncTasks: bookmarks, then notes, then thanks, then book clips,
 * then the reading table, then finish_sync. Each link's onPostExecute starts the next one. The
 * outer task's argument picks the entry point: 1 or 2 start at bookmarks, and 3 jumps to the
 * reading table. The outer task returns as soon as the first link is started, so its own
 * onPostExecute does not wait for the chain. finish_sync tells receivers to reload notes and
 * bookmarks, clears the sync-in-progress flag, may close the given Activity, and runs any one-shot
 * action saved for after login.
 */
package com.fenvavel.GPBIBLE.ETC;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.AsyncTask;
import android.os.Handler;
import android.util.Log;

import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import com.fenvavel.GPBIBLE.CC;

public class x_AsyncSync2019 extends AsyncTask<Integer, Integer, Integer> {
	Context mContext;
	Activity activity;
	/**
	 * This flag is stored by the constructors, but none of the methods here read it.
	 */
	boolean isShow_progress = false;


	public x_AsyncSync2019(Context _context) {
		this.mContext = _context;
	}

	public x_AsyncSync2019(Context _context, Activity _activity) {
		this.mContext = _context;
		this.activity = _activity;
	}

	public x_AsyncSync2019(Context _context, Activity _activity, boolean _isShow_progress) {
		this.mContext = _context;
		this.activity = _activity;
		this.isShow_progress = _isShow_progress;
	}

	/**
	 * The count goes into the static CC._iCountAllForSync rather than this instance, so every sync
	 * in the process sees the latest value set.
	 */
	public x_AsyncSync2019(Context _context, Activity _activity, int _iCountAll) {
		this.mContext = _context;
		this.activity = _activity;
		CC._iCountAllForSync = _iCountAll;
	}

	public x_AsyncSync2019(Context _context, boolean _isShow_progress) {
		this.mContext = _context;
		this.isShow_progress = _isShow_progress;
	}

	@Override
	protected Integer doInBackground(Integer... params) {
		
		// Values other than 1, 2 or 3 start no chain and are simply returned.
		switch (params[0]) {
		case 1: {
			try {
				this.bookmark_sync(false);
			} catch (Exception _e) {
				// Only entry 1 turns a failure while starting the chain into a cancellation. The
				// cancelled task then skips onPostExecute and goes through onCancelled.
				this.cancel(true);
				_e.printStackTrace();
			}
			break;
		}
		case 2: {
			this.bookmark_sync(false);
			break;
		}
		case 3: {
			// Passing true here only changes the flag handed along. The chain still ends in
			// finish_sync.
			this.readtable_sync(true);
			break;
		}
		}
		
		return params[0];
	}
	
	@Override
	protected void onProgressUpdate(Integer... values) {
	}

	@Override
	protected void onPostExecute(Integer result) {
		// 여기서는 UI 조작을 해도 된다
		
		Log.i("result", String.format("%d ", result));
		
		if (isCancelled()) {
		}
	}

	@Override
	protected void onCancelled() {
		super.onCancelled();
	}
	
	@Override
	protected void onPreExecute() {
	}
    
	// bookmark_sync
	private void bookmark_sync(final boolean isOnlySend) {
		Log.v("bookmark_sync()", "called");
    	
		// The link's work is empty, so its onPostExecute starts the next link as soon as the task
		// completes.
		new AsyncTask<Void, Void, String>() {
			
			@Override
			protected String doInBackground(Void... params) {
			
				return null;
			}

			@Override
			protected void onPostExecute(String result) {
				// Chaining from onPostExecute keeps the steps strictly in order, because the next
				// link starts only after this one completes.
				mynote_sync(isOnlySend);
			}
		}.execute(null, null, null);
	}
    
	// mynote_sync
	private void mynote_sync(final boolean isOnlySend) {
		Log.v("mynote_sync()", "called");
    	
		new AsyncTask<Void, Void, String>() {
			
			@Override
			protected String doInBackground(Void... params) {
			
				return null;
			}

			@Override
			protected void onPostExecute(String result) {
				mythanks_sync(isOnlySend);
			}
		}.execute(null, null, null);
	}

	// mythanks_sync
	private void mythanks_sync(final boolean isOnlySend) {
		Log.v("mythanks_sync()", "called");
    	
		new AsyncTask<Void, Void, String>() {
			
			@Override
			protected String doInBackground(Void... params) {
			
				return null;
			}

			@Override
			protected void onPostExecute(String result) {
				bookclip_sync(isOnlySend);
			}
		}.execute(null, null, null);
	}

	// bookclip_sync
	private void bookclip_sync(final boolean isOnlySend) {
		Log.v("bookclip_sync()", "called");
    	
		new AsyncTask<Void, Void, String>() {
			
			@Override
			protected String doInBackground(Void... params) {
			
				return null;
			}

			@Override
			protected void onPostExecute(String result) {
				readtable_sync(isOnlySend);
			}
		}.execute(null, null, null);
	}

	// readtable_sync
	private void readtable_sync(final boolean isOnlySend) {
		Log.v("readtable_sync()", "called");
    	
		new AsyncTask<Void, Void, String>() {
			
			@Override
			protected String doInBackground(Void... params) {
			
				return null;
			}

			@Override
			protected void onPostExecute(String result) {
				// Every entry point ends here, so the steps below run once per completed chain.
				finish_sync();
			}
		}.execute(null, null, null);
	}

	// finish_sync - called
	private void finish_sync() {
		Log.v("finish_sync()", "called");
    	// Receivers reload notes and bookmarks. The "finish_sync" extra tells them the reload
    	// comes from a completed sync.
    	Intent intent0 = new Intent("custom-event-name");
    	intent0.putExtra("message", "reloadMNT_and_reloadBMK");
    	intent0.putExtra("finish_sync", "yes");
    	LocalBroadcastManager.getInstance(mContext).sendBroadcast(intent0);

    	SharedPreferences.Editor config_editer = CC.config_setting.edit();
		// Clearing this flag marks the sync as no longer in progress for code that reads
		// CC.config_setting.
		config_editer.putBoolean("doing sync to get all", false);
		config_editer.commit();
		
		CC.send_broadcast_sync_progress("finish", mContext);
				
		// Without an Activity the task only broadcasts and updates settings; nothing is closed.
		if (activity != null) {
	    	// new Handler() binds to the calling thread's looper. finish_sync is reached from an
	    	// onPostExecute on the main thread. The 50 ms post sends the login notification before
	    	// the 100 ms post finishes the activity.
	    	new Handler().postDelayed(new Runnable() {
	            @Override
	            public void run() {
			        Intent intent = new Intent("custom-event-name");
			        intent.putExtra("message", "postNotificationAfterLogin");
			        LocalBroadcastManager.getInstance(mContext).sendBroadcast(intent);
	            } 
	        }, 50);
	    	new Handler().postDelayed(new Runnable() {
	            @Override
	            public void run() {
	            	Intent i = new Intent();
	            	i.putExtra("loginSuccess", true);
	            	// The result carries loginSuccess=true, so the screen that started this one
	            	// learns the login and sync completed.
	            	activity.setResult(Activity.RESULT_OK, i);
	            	activity.finish();            			
	            } 
	        }, 100);
		}
				
		// 로그인 후 예약된 동작을 한 번만 실행
    	String _action_after_login = CC.DFTStr("action after login", "");
    	// The stored action is cleared before it is dispatched, so it runs at most once even if
    	// dispatching it starts another sync.
    	CC.config_setting.edit().putString("action after login", "").apply();
    	if (CC.bNotNil(_action_after_login)) {
    		CC.goto_afterLoginSync(mContext, _action_after_login);
    	}

	}
}
