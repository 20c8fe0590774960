/*
 * Shows the chapters of one reading-plan day one at a time and has ServiceTongPlayer play the
 * audio of the chapter on screen. setPage builds the shared page record in
 * applicationClass._dThisPageInfo from the row count of tong_read and the chapter count of each
 * book, and showPage draws that record. The buttons and the notification's chapter buttons move
 * the page or the day, then resume, stop or freshly prepare the player. Player state returns
 * through two receivers that switch the play button, the 500 ms progress tick and the warnings. A
 * finished chapter moves on to the next page of the day and plays it.
 */
package com.fenvavel.GPBIBLE;

import android.app.ActivityManager;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.database.Cursor;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;
import android.view.View;
import android.widget.ImageView;
import android.widget.ScrollView;
import android.widget.SeekBar;
import android.widget.TextView;

import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import com.fenvavel.GPBIBLE.ETC.ApplicationClass;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Locale;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * The reading-plan (통독) screen: the chapters of one plan day, read and heard one at a time
 * through ServiceTongPlayer. The plan spreads the Bible's chapters over the days of the tong_read
 * table as that table's texts do; the day shown first is the one the reading alarm announced last
 * (prefs "tongread days").
 *
 * The page is kept in applicationClass._dThisPageInfo, which the service reads:
 * info {bible_ver_1}, table {tong_day, day_title, array_ucode, array_range_name},
 * this {this_page (1-based), unit_code}, audio {file_name, file_path, next_file_name,
 * next_file_path}. Commands go to the service as in-package broadcasts (ACTION_init_audio_tong,
 * ACTION_playOnPause_tong, ACTION_stopOnPlay_tong) and its state comes back the same way.
 */
public class TongRead extends BaseActivity {

    /** The audio file the player was last prepared with from this screen. */
    static String sPreparedFile = "";

    /**
     * Holds the shared player state (mMediaPlayer, isPrepared, isNowPlaying) and the page record;
     * it is set in onCreate before any other use.
     */
    ApplicationClass applicationClass;
    /**
     * Runs on the main looper and carries both the progress tick and the delayed init broadcast;
     * onDestroy drops everything still queued on it.
     */
    private final Handler timerHandler = new Handler(Looper.getMainLooper());
    /**
     * True while a finger is on the seek bar, so progressTick stops moving the thumb out from
     * under the user.
     */
    private boolean isUserSeeking = false;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.tong_read);

        // Runs before setPage and showPage, which query through CC's database helpers.
        CC.bibleDBHelperSetting(this);
        applicationClass = (ApplicationClass) getApplicationContext();

        // A record that already has the table/array_ucode, this, audio and info parts is kept, so
        // a page the player still holds comes back. Any other record, or none, is replaced by page
        // 1 of the current plan day.
        if (!isPlanPageInfo(applicationClass._dThisPageInfo)) setPage(currentPlanDay(), 1);
        showPage();

        ((SeekBar) findViewById(R.id.audioSeekBar)).setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            @Override
            public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
                // Only drags by the user update the label here; progressTick sets the label itself
                // when it moves the bar.
                if (fromUser) ((TextView) findViewById(R.id.audioTimeTxt)).setText(sTime(progress));
            }

            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {
                isUserSeeking = true;
            }

            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {
                isUserSeeking = false;
                // Seeks only when the prepared player holds this page's file. Otherwise the drag
                // only moves the thumb, and the next tick or reset overwrites it.
                if (applicationClass.isPrepared && !applicationClass.isNullMediaPlayInstance() && sPreparedFile.equals(thisAudio().optString("file_name"))) {
                    try {
                        applicationClass.mMediaPlayer.seekTo(seekBar.getProgress());
                    } catch (IllegalStateException e) {
                        e.printStackTrace();
                    }
                }
            }
        });

        IntentFilter filter = new IntentFilter();
        // The service's state broadcasts plus the previous/next chapter buttons of its
        // notification.
        for (String action : new String[]{"ACTION_seekBarTimerStart_tong", "ACTION_pauseOnPlay_ACTIVITY_tong",
                "ACTION_onCompleteAction_ACTIVITY_tong", "ACTION_check_N_Next_Or_Finish", "ACTION_doShowHolderVw_1st",
                "ACTION_doHideHolder_WaningVw", "ACTION_mp3_download_fail_message_Tong", "ACTION_mp3_download_ing_indicator",
                "ACTION_NOTIBAR_NEXT_jang", "ACTION_NOTIBAR_PREV_jang"}) {
            filter.addAction(action);
        }
        // From API 33 a receiver must state whether it is exported; not exported matches
        // sendToPlayer, which addresses broadcasts to this package.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) registerReceiver(mPlayerReceiver, filter, Context.RECEIVER_NOT_EXPORTED);
        else registerReceiver(mPlayerReceiver, filter);
        // The local broadcast carries the "audio prepared" notice that mLocalReceiver turns into
        // the seek bar's length and start position.
        LocalBroadcastManager.getInstance(this).registerReceiver(mLocalReceiver, new IntentFilter("custom-event-name"));

        enableOrientationLayoutAdjustment();
        // The player may already be playing from an earlier visit, so the button and the tick are
        // synced at once.
        setPlaying(applicationClass.isNowPlaying());
    }

    /** Opened again from the player notification (SINGLE_TOP). */
    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        // The page record may have changed while the screen was in the background, so the page is
        // drawn again and the button resynced.
        showPage();
        setPlaying(applicationClass.isNowPlaying());
    }

    // ---------------------------------------------------------------------------------------
    // The plan and its pages

    private int planDays() {
        // The number of rows in tong_read is the number of plan days.
        Cursor c = CC.dbHelper_GPBIBLE.getReadableDatabase().rawQuery("SELECT COUNT(*) FROM `tong_read`", null);
        int n = c.moveToFirst() ? c.getInt(0) : 0;
        c.close();
        // An empty table falls back to 150 days, so the divisions and modulos that use this count
        // never divide by zero.
        return n > 0 ? n : 150;
    }

    private String dayTitle(int day) {
        Cursor c = CC.dbHelper_GPBIBLE.getReadableDatabase().rawQuery("SELECT `tr_txt` FROM `tong_read` WHERE `tr_no`=?", new String[]{"" + day});
        String title = c.moveToFirst() ? c.getString(0) : null;
        c.close();
        // A day without a row, or with a null text, gets the generated title "통독 N일째".
        return title != null ? title : String.format(Locale.US, "통독 %d일째", day);
    }

    /** The day the reading alarm announced last, 1 when there was none. */
    private int currentPlanDay() {
        int day = CC.DFTInt("tongread days", 0);
        // A stored day past the plan's end wraps around. With 150 days, 151 gives (150 % 150) + 1
        // = 1 and 300 gives 150. A day of 0 or less gives day 1.
        return day < 1 ? 1 : (day - 1) % planDays() + 1;
    }

    /** Book and chapter of the g-th chapter of the Bible (1-based). */
    private static int[] chapterOfGlobal(int g) {
        // Subtracts each book's chapter count from g until g fits inside a book. With a first book
        // of 50 chapters, g = 52 gives book 2, chapter 2.
        for (int bindx = 1; bindx <= 66; bindx++) {
            int su = CC.get_iBjangSu_iBindx(bindx);
            if (g <= su) return new int[]{bindx, g};
            g -= su;
        }
        // A g beyond the last chapter is clamped to the final chapter of book 66.
        return new int[]{66, CC.get_iBjangSu_iBindx(66)};
    }

    private static String chapterName(int bindx, int bjang) {
        // Book 19 counts its units with "편", every other book with "장".
        return String.format(Locale.US, "%s %d%s", CC._arrBname[bindx], bjang, bindx == 19 ? "편" : "장");
    }

    /** Fills _dThisPageInfo with page `page` of plan day `day`, in the version chosen before. */
    private void setPage(int day, int page) {
        try {
            JSONObject old = applicationClass._dThisPageInfo;
            // Keeps the version of the current record when it has one; otherwise it uses
            // CC.get_sFB().
            String ver = old != null && old.optJSONObject("info") != null ? old.optJSONObject("info").optString("bible_ver_1", CC.get_sFB()) : CC.get_sFB();

            int total = 0;
            for (int bindx = 1; bindx <= 66; bindx++) total += CC.get_iBjangSu_iBindx(bindx);
            int days = planDays();
            // Clamps out-of-range days to the plan, so callers may pass 0 or a day past the end.
            day = Math.max(1, Math.min(day, days));
            // day d reads the chapters (d-1)*total/days+1 .. d*total/days of the Bible
            JSONArray ucodes = new JSONArray(), names = new JSONArray();
            // The integer division splits the chapters so that days never overlap and skip
            // nothing. If the counts sum to 1189 over 150 days, day 1 reads chapters 1..7
            // (1189/150 = 7) and day 2 reads 8..15 (2378/150 = 15).
            for (int g = (day - 1) * total / days + 1; g <= day * total / days; g++) {
                int[] bj = chapterOfGlobal(g);
                ucodes.put(CC.get_iUcode_iBindx(bj[0], bj[1]));
                names.put(chapterName(bj[0], bj[1]));
            }
            // The page is clamped to the day's chapters, so moveDay and onCreate can always ask
            // for page 1.
            page = Math.max(1, Math.min(page, ucodes.length()));

            // The unit code packs book*1000 + chapter, which showPage and playThisPage split again
            // with /1000 and %1000.
            int iUcode = ucodes.getInt(page - 1);
            String file = CC.get_audio_file_name_iUcode(iUcode, ver);
            // The last page of a day has no next file, so the record gives the service empty
            // next_file fields.
            String nextFile = page < ucodes.length() ? CC.get_audio_file_name_iUcode(ucodes.getInt(page), ver) : "";

            JSONObject info = new JSONObject().put("bible_ver_1", ver);
            JSONObject table = new JSONObject().put("tong_day", day).put("day_title", dayTitle(day))
                    .put("array_ucode", ucodes).put("array_range_name", names);
            JSONObject thisPage = new JSONObject().put("this_page", page).put("unit_code", iUcode);
            JSONObject audio = new JSONObject()
                    .put("file_name", file)
                    .put("file_path", file.isEmpty() ? "" : CC.get_mp3_server_path_audio_ver(ver, file))
                    .put("next_file_name", nextFile)
                    .put("next_file_path", nextFile.isEmpty() ? "" : CC.get_mp3_server_path_audio_ver(ver, nextFile));
            // The whole record is replaced at once. Apart from the version, nothing from the old
            // record carries over.
            applicationClass._dThisPageInfo = new JSONObject().put("info", info).put("table", table).put("this", thisPage).put("audio", audio);
        } catch (JSONException e) {
            // If building fails, the previous record stays in place untouched.
            e.printStackTrace();
        }
    }

    /**
     * Checks every part that showPage and the accessors below read without null checks.
     */
    private static boolean isPlanPageInfo(JSONObject info) {
        return info != null && info.optJSONObject("table") != null && info.optJSONObject("table").optJSONArray("array_ucode") != null
                && info.optJSONObject("this") != null && info.optJSONObject("audio") != null && info.optJSONObject("info") != null;
    }

    private int thisDay() {
        // These accessors assume isPlanPageInfo holds, which onCreate ensures before the first
        // call.
        return applicationClass._dThisPageInfo.optJSONObject("table").optInt("tong_day", 1);
    }

    private int thisPage() {
        return applicationClass._dThisPageInfo.optJSONObject("this").optInt("this_page", 1);
    }

    private int pageCount() {
        return applicationClass._dThisPageInfo.optJSONObject("table").optJSONArray("array_ucode").length();
    }

    private JSONObject thisAudio() {
        return applicationClass._dThisPageInfo.optJSONObject("audio");
    }

    private void showPage() {
        JSONObject pageInfo = applicationClass._dThisPageInfo;
        JSONObject table = pageInfo.optJSONObject("table");
        int page = thisPage();
        int iUcode = pageInfo.optJSONObject("this").optInt("unit_code");
        String ver = pageInfo.optJSONObject("info").optString("bible_ver_1");

        ((TextView) findViewById(R.id.dayTitleTxt)).setText(table.optString("day_title"));
        ((TextView) findViewById(R.id.pageTitleTxt)).setText(String.format(Locale.US, "%s (%d/%d)",
                table.optJSONArray("array_range_name").optString(page - 1), page, pageCount()));

        StringBuilder sb = new StringBuilder();
        // Verses 1..999 of the chapter taken from the unit code; 43003 gives book 43, chapter 3.
        ArrayList<HashMap<String, String>> rows = CC.getArrayPhrase(ver, iUcode / 1000, iUcode % 1000, 1, 999);
        for (HashMap<String, String> r : rows) {
            String stitle = r.get("stitle_f");
            // Section titles appear in brackets on their own line before the verse they head.
            if (stitle != null && !stitle.isEmpty()) sb.append("[").append(CC.plainVerse(stitle)).append("]\n");
            // Each verse is its number, two spaces and its text, with a blank line after it; trim
            // later removes the final blank line.
            sb.append(r.get("unit_jeol")).append("  ").append(CC.plainVerse(r.get("phrase_f"))).append("\n\n");
        }
        ((TextView) findViewById(R.id.passageTxt)).setText(sb.length() > 0 ? sb.toString().trim() : "이 장의 본문이 없습니다.");
        ((ScrollView) findViewById(R.id.passageScrollVw)).scrollTo(0, 0);
    }

    // ---------------------------------------------------------------------------------------
    // Buttons

    public void actClick_PlayPause(View v) {
        // Playing means stop. A running service already prepared with this page's file resumes.
        // Anything else prepares this page from scratch.
        if (applicationClass.isNowPlaying()) {
            sendToPlayer(new Intent("ACTION_stopOnPlay_tong"));
        } else if (isTongServiceRunning() && applicationClass.isPrepared && !applicationClass.isNullMediaPlayInstance()
                && sPreparedFile.equals(thisAudio().optString("file_name"))) {
            sendToPlayer(new Intent("ACTION_playOnPause_tong"));
        } else {
            playThisPage();
        }
    }

    public void actClick_PrevPage(View v) {
        movePage(-1, false);
    }

    public void actClick_NextPage(View v) {
        movePage(1, false);
    }

    public void actClick_PrevDay(View v) {
        moveDay(-1);
    }

    public void actClick_NextDay(View v) {
        moveDay(1);
    }

    /** Moves within the day; what was playing goes on with the new chapter. */
    private void movePage(int step, boolean play) {
        int page = thisPage() + step;
        // Paging never crosses into another day; moving between days is left to the day buttons.
        if (page < 1 || page > pageCount()) {
            CC.toastCenter(this, step < 0 ? "이 날의 첫 장입니다." : "이 날의 마지막 장입니다.");
            return;
        }
        // Read before the page changes: a chapter that was playing is restarted on the new page,
        // and an idle bar is reset to 0:00.
        boolean wasPlaying = applicationClass.isNowPlaying();
        setPage(thisDay(), page);
        showPage();
        if (wasPlaying || play) playThisPage();
        else resetProgress();
    }

    private void moveDay(int step) {
        int days = planDays();
        // Moves the day and wraps at both ends. With 150 days, day 1 and step -1 give (0 - 1 +
        // 150) % 150 + 1 = 150, and day 150 and step +1 give 1.
        int day = (thisDay() - 1 + step + days) % days + 1;
        // A new day starts at page 1 without playing, so any playback is stopped first.
        if (applicationClass.isNowPlaying()) sendToPlayer(new Intent("ACTION_stopOnPlay_tong"));
        setPage(day, 1);
        showPage();
        resetProgress();
    }

    /** Starts the player service when it is not running and has it prepare and play this page. */
    private void playThisPage() {
        String file = thisAudio().optString("file_name");
        // Nothing is sent to the service for a chapter without audio.
        if (file.isEmpty()) {
            CC.toastCenter(this, "이 장은 음원이 없습니다.");
            return;
        }
        long delay = 0;
        if (!isTongServiceRunning()) {
            Intent service = new Intent(this, ServiceTongPlayer.class).setAction("Action1");
            // From API 26 a background start must be a foreground service start.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) startForegroundService(service);
            else startService(service);
            delay = 500;    // the service registers its receiver when it is created
        }
        int iUcode = applicationClass._dThisPageInfo.optJSONObject("this").optInt("unit_code");
        // The chapter is also published on the application object as book and chapter numbers.
        applicationClass._iThisBindx = iUcode / 1000;
        applicationClass._iThisBjang = iUcode % 1000;
        // Recorded before the init broadcast goes out, so resume and seek treat this file as the
        // prepared one.
        sPreparedFile = file;
        // Waits 500 ms only when the service was just started; a running service gets the init at
        // once.
        timerHandler.postDelayed(() -> sendToPlayer(new Intent("ACTION_init_audio_tong").putExtra("isRightAfter", true)), delay);
    }

    private void sendToPlayer(Intent intent) {
        // Setting the package limits delivery to receivers inside this app.
        sendBroadcast(intent.setPackage(getPackageName()));
    }

    private boolean isTongServiceRunning() {
        ActivityManager am = (ActivityManager) getSystemService(ACTIVITY_SERVICE);
        // Matches by class name among the running services the system reports.
        for (ActivityManager.RunningServiceInfo s : am.getRunningServices(Integer.MAX_VALUE)) {
            if (ServiceTongPlayer.class.getName().equals(s.service.getClassName())) return true;
        }
        return false;
    }

    // ---------------------------------------------------------------------------------------
    // Player state

    private void setPlaying(boolean playing) {
        ((ImageView) findViewById(R.id.playPauseBt)).setImageResource(playing ? R.drawable.btn_bible_pause : R.drawable.btn_bible_play);
        // Removing the old tick first keeps repeated setPlaying(true) calls from chaining two
        // ticks.
        timerHandler.removeCallbacks(progressTick);
        if (playing) timerHandler.post(progressTick);
    }

    private void resetProgress() {
        ((SeekBar) findViewById(R.id.audioSeekBar)).setProgress(0);
        ((TextView) findViewById(R.id.audioTimeTxt)).setText(sTime(0));
    }

    private final Runnable progressTick = new Runnable() {
        @Override
        public void run() {
            // The tick stops rescheduling itself once playback stops; setPlaying(true) starts it
            // again.
            if (!applicationClass.isNowPlaying()) return;
            try {
                SeekBar seekBar = findViewById(R.id.audioSeekBar);
                // The maximum is set on every tick because the duration is known only after the
                // player is prepared.
                seekBar.setMax(applicationClass.mMediaPlayer.getDuration());
                if (!isUserSeeking) {
                    int pos = applicationClass.mMediaPlayer.getCurrentPosition();
                    seekBar.setProgress(pos);
                    ((TextView) findViewById(R.id.audioTimeTxt)).setText(sTime(pos));
                }
            } catch (IllegalStateException e) {
                e.printStackTrace();
            }
            timerHandler.postDelayed(this, 500);
        }
    };

    private static String sTime(int ms) {
        // Whole seconds as m:ss; 125000 ms gives 125 s, shown as "2:05".
        int sec = ms / 1000;
        return String.format(Locale.US, "%d:%02d", sec / 60, sec % 60);
    }

    private void showWarning(int wKind) {
        String msg;
        // Kinds 1, 2, 4 and 5 have their own message; any other value, including the default 3
        // from the broadcast, says that this version has no audio.
        switch (wKind) {
            case 1: msg = "네트워크에 연결할 수 없어 음원을 준비하지 못했습니다."; break;
            case 2: msg = "듣기 설정에서 모바일 데이터 사용이 꺼져 있습니다. Wi-Fi에서 들어 주세요."; break;
            case 4: msg = "음원 이용권을 확인해 주세요. 무료로 이용할 수 있습니다."; break;
            case 5: msg = "음원 무료 이용 기간이 끝났습니다."; break;
            default: msg = "이 역본은 음원을 들을 수 없습니다."; break;
        }
        TextView tv = findViewById(R.id.warningTxt);
        tv.setText(msg);
        tv.setVisibility(View.VISIBLE);
    }

    /** Broadcasts of ServiceTongPlayer, and the chapter buttons of its notification. */
    private final BroadcastReceiver mPlayerReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            String action = intent.getAction();
            // Broadcasts without an action are ignored.
            if (action == null) return;
            Log.v("TongRead", action);
            switch (action) {
                case "ACTION_seekBarTimerStart_tong":
                    findViewById(R.id.warningTxt).setVisibility(View.GONE);
                    setPlaying(true);
                    break;
                case "ACTION_pauseOnPlay_ACTIVITY_tong":
                    setPlaying(false);
                    break;
                case "ACTION_onCompleteAction_ACTIVITY_tong":
                    setPlaying(false);
                    resetProgress();
                    break;
                case "ACTION_check_N_Next_Or_Finish":
                    // a finished chapter goes on with the next one of the day
                    if (thisPage() < pageCount()) movePage(1, true);
                    else CC.toastCenter(TongRead.this, "오늘의 통독을 마쳤습니다.");
                    break;
                case "ACTION_doShowHolderVw_1st":
                    // Without a wKind extra, the default 3 gives the "no audio for this version"
                    // message.
                    showWarning(intent.getIntExtra("wKind", 3));
                    setPlaying(false);
                    break;
                case "ACTION_doHideHolder_WaningVw":
                    findViewById(R.id.warningTxt).setVisibility(View.GONE);
                    break;
                case "ACTION_mp3_download_fail_message_Tong":
                    CC.toastCenter(TongRead.this, "음원을 내려받지 못했습니다. 잠시 후 다시 시도해 주세요.");
                    break;
                case "ACTION_mp3_download_ing_indicator":
                    // Kind 0 shows the download indicator; any other kind, or a missing extra
                    // (read as 1), hides it.
                    findViewById(R.id.downloadingVw).setVisibility(intent.getIntExtra("kind", 1) == 0 ? View.VISIBLE : View.GONE);
                    break;
                case "ACTION_NOTIBAR_NEXT_jang":
                    // Like the screen's buttons, these keep playing only if a chapter was playing
                    // when they were pressed.
                    movePage(1, false);
                    break;
                case "ACTION_NOTIBAR_PREV_jang":
                    movePage(-1, false);
                    break;
            }
        }
    };

    /** The service tells through the local broadcast when the chapter's audio is prepared. */
    private final BroadcastReceiver mLocalReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            // Only the prepared notice is handled; other messages on this action are ignored.
            if (!"postNotificationInitPlayerPreparedTong".equals(intent.getStringExtra("message"))) return;
            try {
                SeekBar seekBar = findViewById(R.id.audioSeekBar);
                // Any exception, such as a player that is already gone, only leaves the bar as it
                // was.
                seekBar.setMax(applicationClass.mMediaPlayer.getDuration());
                int seekTo = intent.getIntExtra("seekTimeTo", 0);
                seekBar.setProgress(seekTo);
                ((TextView) findViewById(R.id.audioTimeTxt)).setText(sTime(seekTo));
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    };

    @Override
    public void onBackPressed() {
        // Back leaves the same way as the close button, with the scale-down animation.
        closeThisActivity(null);
    }

    public void closeThisActivity(View v) {
        finish();
        overridePendingTransition(0, R.anim.bible_scale_down);
    }

    @Override
    protected void onDestroy() {
        // Drops the progress tick and any pending init broadcast, then unregisters both receivers
        // registered in onCreate.
        timerHandler.removeCallbacksAndMessages(null);
        unregisterReceiver(mPlayerReceiver);
        LocalBroadcastManager.getInstance(this).unregisterReceiver(mLocalReceiver);
        super.onDestroy();
    }
}
