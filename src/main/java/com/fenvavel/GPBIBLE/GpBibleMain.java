/*
 * The reading screen and hub of the app. onCreate wires the buttons, registers three local
 * receivers and one context receiver, then draws the stored chapter and applies the launching
 * intent's extras. Every move goes through gotoPage, which checks the position, stores it in prefs
 * and in ApplicationClass, rebuilds the verse views with loadPage, scrolls to the verse, and
 * writes a history row when the move has a kind. Messages from other screens, the setup screens
 * and the player service trigger moves, redraws and the holder notice, and onDestroy unregisters
 * all four receivers. The bookmark and dictionary panels are fragments shown in fragmentVw, and
 * audio commands go to the player service as in-package broadcasts.
 */
package com.fenvavel.GPBIBLE;

import android.app.AlertDialog;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.PackageManager;
import android.os.Build;
import android.database.Cursor;
import android.graphics.Color;
import android.graphics.Typeface;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.text.Html;
import android.util.TypedValue;
import android.view.ContextThemeWrapper;
import android.view.View;
import android.view.WindowManager;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import com.fenvavel.GPBIBLE.ETC.AppColorClass;
import com.fenvavel.GPBIBLE.ETC.ApplicationClass;
import com.fenvavel.GPBIBLE.ETC.FileMigrationManager;
import com.fenvavel.GPBIBLE.ETC.GpAppPermission;
import com.fenvavel.GPBIBLE.ETC.NoticeView;
import com.fenvavel.GPBIBLE.GPBRT.List;
import com.fenvavel.GPBIBLE.GPBRT.Password;
import com.fenvavel.GPBIBLE.MODAL.CreedViewCtrl;
import com.fenvavel.GPBIBLE.MODAL.ModalHistory;
import com.fenvavel.GPBIBLE.MODAL.ModalMultiRef;
import com.fenvavel.GPBIBLE.MODAL.ModalNews;
import com.fenvavel.GPBIBLE.MODAL.ModalNoteEdit;
import com.fenvavel.GPBIBLE.MODAL.ModalNoteList;
import com.fenvavel.GPBIBLE.MODAL.ModalNotificationDialog;
import com.fenvavel.GPBIBLE.MODAL.ModalReader;
import com.fenvavel.GPBIBLE.MODAL.ModalSetup2021;
import com.fenvavel.GPBIBLE.MODAL.NewBookmarkFrag;
import com.fenvavel.GPBIBLE.MODAL.NewDictionary;
import com.fenvavel.GPBIBLE.MODAL.StoreWeb;

import org.json.JSONObject;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.HashMap;

/**
 * The reading screen and the hub of the app: it shows the current chapter (prefs "this bible indx"
 * and "this bible jang") in the selected versions with the display settings of the setup screens,
 * moves between chapters and to the verses other screens send it to, keeps the reading history,
 * adds bookmarks, and opens the other screens.
 */
public class GpBibleMain extends BaseActivity {

    /** The player services clear it when they stop. */
    public static boolean TFLAG = false;

    /**
     * The current book (1 to 66), chapter and verse. Only gotoPage assigns them, after its range
     * check, and moveJang, the menus, loadPage and writeHistory all read them.
     */
    int _iBindx = 1;
    int _iBjang = 1;
    int _iBjeol = 1;

    TextView titleLbl;
    LinearLayout verseListVw;
    ScrollView scrollVw;
    AppColorClass appColorClass;

    /** The text of an HTML template kept in assets/; callers fill its format arguments. */
    public static String getTemplateHtml(Context ctx, String name) {
        // try-with-resources closes the asset stream on every path. The loop copies 4096-byte
        // chunks until read returns -1, so a template of any size is collected in full.
        try (InputStream is = ctx.getAssets().open(name)) {
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            byte[] buff = new byte[4096];
            int read;
            while ((read = is.read(buff)) != -1) out.write(buff, 0, read);
            // Decoding happens once, after all bytes are in. A multi-byte UTF-8 character split
            // across two chunks therefore stays whole. On an IOException the caller gets "" and
            // formats an empty template.
            return out.toString("UTF-8");
        } catch (IOException e) {
            e.printStackTrace();
            return "";
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.gp_bible_main);
        // This runs before the gotoPage call at the end of onCreate, because drawing a page and
        // writing history both go through CC.dbHelper_MyBIBLE.
        CC.bibleDBHelperSetting(this);

        titleLbl = findViewById(R.id.titleLbl);
        verseListVw = findViewById(R.id.verseListVw);
        scrollVw = findViewById(R.id.scrollVw);
        // Both arrows step one chapter through moveJang, which wraps across book boundaries.
        findViewById(R.id.prevJangBt).setOnClickListener(v -> moveJang(-1));
        findViewById(R.id.nextJangBt).setOnClickListener(v -> moveJang(1));
        titleLbl.setOnClickListener(v -> chooseBook());
        findViewById(R.id.menuBt).setOnClickListener(v -> showMenu());
        findViewById(R.id.bmkBt).setOnClickListener(v -> openBookmarks());
        findViewById(R.id.historyBt).setOnClickListener(v -> startActivity(new Intent(this, ModalHistory.class)));
        findViewById(R.id.thanksBt).setOnClickListener(v -> startActivity(new Intent(this, GT_BaseActivity.class)));
        findViewById(R.id.setupBt).setOnClickListener(v -> startActivity(new Intent(this, ModalSetup2021.class)));
        findViewById(R.id.playBt).setOnClickListener(v -> startPlayer());
        // The pause, stop and 15-second buttons only broadcast an action name. The player service
        // does the actual work.
        findViewById(R.id.pauseBt).setOnClickListener(v -> sendToPlayer("ACTION_playOnPause"));
        findViewById(R.id.stopBt).setOnClickListener(v -> sendToPlayer("ACTION_stopOnPlay"));
        findViewById(R.id.prev15Bt).setOnClickListener(v -> sendToPlayer("ACTION_NOTIBAR_PREV_15sec"));
        findViewById(R.id.next15Bt).setOnClickListener(v -> sendToPlayer("ACTION_NOTIBAR_NEXT_15sec"));

        // In-app messages come through LocalBroadcastManager. The player's actions use a
        // context-registered receiver instead, which only hears broadcasts sent with
        // Context.sendBroadcast. onDestroy unregisters all four receivers.
        LocalBroadcastManager lbm = LocalBroadcastManager.getInstance(this);
        lbm.registerReceiver(mMessageReceiver, new IntentFilter("custom-event-name"));
        lbm.registerReceiver(mSetupReceiver, new IntentFilter("custom-event-setup"));
        lbm.registerReceiver(mForegroundPushReceiver, new IntentFilter("rcv_FCM_on_Foreground"));
        IntentFilter playerFilter = new IntentFilter();
        for (String action : new String[]{"ACTION_doShowHolderVw_1st", "ACTION_doHideHolder_WaningVw", "ACTION_mp3_download_ing_indicator",
                "ACTION_mp3_download_fail_message", "ACTION_NOTIBAR_GPBIBLE_CLOSE"}) {
            playerFilter.addAction(action);
        }
        // From API 33 the flag is passed explicitly. RECEIVER_NOT_EXPORTED keeps broadcasts from
        // other apps with these action names out.
        if (Build.VERSION.SDK_INT >= 33) registerReceiver(mPlayerReceiver, playerFilter, Context.RECEIVER_NOT_EXPORTED);
        else registerReceiver(mPlayerReceiver, playerFilter);

        FileMigrationManager.checkAndMigrateFilesAsync(this);
        // needsPermission looks at a single permission: notifications on API 33 and above, phone
        // state below it.
        if (needsPermission()) startActivity(new Intent(this, GpAppPermission.class));

        // The screen opens at the stored position, defaulting to book 1, chapter 1. The empty kind
        // means opening the app adds no history row. handleIntent may then move the page again.
        gotoPage(CC.DFTInt("this bible indx", 1), CC.DFTInt("this bible jang", 1), 1, "");
        handleIntent(getIntent());
    }

    @Override
    protected void onResume() {
        super.onResume();
        // a deep link (MasterActivity) leaves its coupon or invitation here for NoticeView
        if (CC.config_setting.getString("openNoticeInfo", null) != null) startActivity(new Intent(this, NoticeView.class));
        // the audio widget redraws its chapter and its login/licence layers (a login or the store may have changed them)
        sendBroadcast(new Intent("ACTION_FOR_WIDGET_CHECK").setPackage(getPackageName()));
    }

    /** A permission that GpAppPermission asks for is missing and its consent was not given yet. */
    boolean needsPermission() {
        // Any stored consent value skips the check completely, even if the permission was later
        // revoked.
        if (CC.config_setting.getString("apps permit version(201901)", null) != null) return false;
        String permission = Build.VERSION.SDK_INT >= 33 ? "android.permission.POST_NOTIFICATIONS" : "android.permission.READ_PHONE_STATE";
        return checkSelfPermission(permission) != PackageManager.PERMISSION_GRANTED;
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        // setIntent makes later getIntent calls return this newest intent rather than the one that
        // first created the activity.
        setIntent(intent);
        handleIntent(intent);
    }

    @Override
    protected void onDestroy() {
        LocalBroadcastManager lbm = LocalBroadcastManager.getInstance(this);
        lbm.unregisterReceiver(mMessageReceiver);
        lbm.unregisterReceiver(mSetupReceiver);
        lbm.unregisterReceiver(mForegroundPushReceiver);
        unregisterReceiver(mPlayerReceiver);
        // Pending keep-screen-on timeouts are removed so idleTimerEnd never runs against a
        // destroyed window.
        idleHandler.removeCallbacks(idleTimerEnd);
        super.onDestroy();
    }

    /** The extras that the notes list and the other screens open this screen with. */
    void handleIntent(Intent intent) {
        if (intent == null) return;
        // Only one of the three push or alarm branches runs, the first one that matches. The verse
        // link, GOMOIM and note-list checks below run regardless.
        if ("yes".equals(intent.getStringExtra("from_push")) && "usingsync".equals(intent.getStringExtra("from_another"))) {
            CC.syncQuicklyOnlyUsingList(this);
            CC.callAlertDialog(this, intent.getStringExtra("sTitle"), intent.getStringExtra("sBody"));
        } else if ("yes".equals(intent.getStringExtra("from_push")) && intent.getStringExtra("jsonObject") != null) {
            startActivity(new Intent(this, ModalNotificationDialog.class).putExtra("jsonObject", intent.getStringExtra("jsonObject")));
        } else if ("YES".equals(intent.getStringExtra("alarm_go")) && intent.getStringExtra("alarmInfo") != null) {
            startActivity(new Intent(this, ModalNotificationDialog.class).putExtra("jsonObject", intent.getStringExtra("alarmInfo")));
        }
        // a deep link's "ujj": a verse as its unit code (book*1000000 + chapter*1000 + verse)
        String ujj = intent.getStringExtra("query_parameter");
        // The code must be 7 or 8 digits. For example, "43003016" gives 43003016/1000000 = 43
        // (book), 43003016/1000%1000 = 3 (chapter) and 43003016%1000 = 16 (verse). "1001001" gives
        // book 1, chapter 1, verse 1. A book or chapter out of range is dropped by gotoPage.
        if (ujj != null && ujj.matches("\\d{7,8}")) {
            int iUcodeL = Integer.parseInt(ujj);
            gotoPage(iUcodeL / 1000000, iUcodeL / 1000 % 1000, iUcodeL % 1000, "link");
        }
        if (intent.getStringExtra("GOMOIM") != null) {
            startActivity(new Intent(this, GT_BaseActivity.class).putExtra("moim_idx", intent.getStringExtra("GOMOIM")));
        }
        // With iBindx present this moves to that chapter. Without it, and with _jeolGotoRight
        // above 0, it only scrolls within the chapter already shown.
        if ("yes".equals(intent.getStringExtra("from_mynotelist"))) {
            if (intent.hasExtra("iBindx")) {
                gotoPage(intent.getIntExtra("iBindx", _iBindx), intent.getIntExtra("iBjang", _iBjang), intent.getIntExtra("iBjeol", 1), "notelist");
            } else if (intent.getIntExtra("_jeolGotoRight", 0) > 0) {
                scrollToJeol(intent.getIntExtra("_jeolGotoRight", 1));
            }
        }
    }

    // ---------------------------------------------------------------------------------------
    // Messages from the other screens

    private final BroadcastReceiver mMessageReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            String message = intent.getStringExtra("message");
            // A broadcast without a "message" extra is ignored.
            if (message == null) return;
            switch (message) {
                case "gotoPage_fromOverHistoryCtrl":
                    gotoPage(intent.getIntExtra("iBindx", _iBindx), intent.getIntExtra("iBjang", _iBjang), intent.getIntExtra("iBjeol", 1), historyKindOf(intent));
                    break;
                case "doActClick_GotoBtn": {
                    // This code has no verse part, only book*1000 + chapter. For example, 43003
                    // gives book 43, chapter 3, verse 1. If the extra is missing, today's reading
                    // unit is used.
                    int iUcode = intent.getIntExtra("iUcode", CC.getTodayReadingUnitCode(GpBibleMain.this));
                    gotoPage(iUcode / 1000, iUcode % 1000, 1, "gpbrt");
                    break;
                }
                case "goto_n_load_OverNoteEditCtrl":
                    gotoPage(intent.getIntExtra("mnt_iBindx", _iBindx), intent.getIntExtra("mnt_iBjang", _iBjang), intent.getIntExtra("mnt_iBjeol", 1), "mynote");
                    break;
                // Both messages only redraw the current chapter, which picks up changed notes or
                // bookmarks.
                case "reloadMNT_and_reloadBMK":
                case "reload_OverNoteEditCtrl":
                    loadPage();
                    break;
                case "GO_TO_TAB":
                    // Only tab 2, the reading plan, is handled. Other tab numbers do nothing.
                    if (intent.getIntExtra("gTab", 0) == 2) openReadingPlan();
                    break;
                case "postNotificationMoveToMoimWithIdx":
                    // String.valueOf accepts the group id whether the sender put it as a number or
                    // as text.
                    startActivity(new Intent(GpBibleMain.this, GT_BaseActivity.class).putExtra("moim_idx", String.valueOf(intent.getExtras().get("moim_idx"))));
                    break;
                case "postNotificationInitPlayerPrepared":
                    // the player prepared a chapter (the next one after a completion, a notification or widget move)
                    ApplicationClass app = (ApplicationClass) getApplication();
                    // The page moves only when the prepared chapter differs from the one shown.
                    // This avoids a needless redraw and a duplicate "navi" history row.
                    if (app.preparedBindx != _iBindx || app.preparedBjang != _iBjang) gotoPage(app.preparedBindx, app.preparedBjang, 1, "navi");
                    break;
                case "PostNotification_inDict_GoTo":
                    // When a dictionary panel is already open it is left alone rather than
                    // replaced.
                    if (getSupportFragmentManager().findFragmentByTag("dictionary") == null) {
                        openDictionary(intent.getIntExtra("unit_code", CC.get_iUcode_iBindx(_iBindx, _iBjang)), intent.getIntExtra("unit_jeol", 1));
                    }
                    break;
            }
        }
    };

    /** The history kind of a move, from the tag its sender puts on it. */
    static String historyKindOf(Intent intent) {
        // The checks run in order, so the first tag present wins. A from_history value other than
        // "gpbrt" returns "", which makes gotoPage write no history. An intent with no tag at all
        // counts as "bookmark".
        if (intent.hasExtra("from_card")) return "bible365";
        if (intent.hasExtra("from_phrase_link")) return "link";
        if (intent.hasExtra("from_channel")) return "webview";
        if (intent.hasExtra("from_history")) return "gpbrt".equals(intent.getStringExtra("from_history")) ? "gpbrt" : "";
        return "bookmark";
    }

    /** Every display-setting message of the setup screens redraws the page with the stored settings. */
    private final BroadcastReceiver mSetupReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            loadPage();
        }
    };

    /** An alarm or push message that arrives while this screen is in front, as a popup when the setting is on. */
    private final BroadcastReceiver mForegroundPushReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            // The popup setting defaults to on.
            if (!CC.DFTBis("setted foreground-alarm-popup", true)) return;
            try {
                // A missing or malformed jsonObject extra throws here. The catch only prints it,
                // so no dialog appears. optString gives "" for a missing title or body.
                JSONObject json = new JSONObject(intent.getStringExtra("jsonObject"));
                new AlertDialog.Builder(new ContextThemeWrapper(GpBibleMain.this, R.style.AlertDialogTheme))
                        .setTitle(json.optString("title"))
                        .setMessage(json.optString("body"))
                        .setPositiveButton("확인", null)
                        .show();
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    };

    // ---------------------------------------------------------------------------------------
    // Moving

    /**
     * Shows chapter bjang of book bindx at verse bjeol, keeps it as the current position and, when
     * the move has a history kind, writes it to the reading history.
     */
    void gotoPage(int bindx, int bjang, int bjeol, String historyKind) {
        // A book outside 1 to 66, or a chapter outside 1 to that book's count, is ignored
        // silently. Nothing is stored, drawn or recorded. The verse is only raised to at least 1,
        // and a verse past the chapter's end simply scrolls nowhere.
        if (bindx < 1 || bindx > 66 || bjang < 1 || bjang > CC.get_iBjangSu_iBindx(bindx)) return;
        _iBindx = bindx;
        _iBjang = bjang;
        _iBjeol = Math.max(bjeol, 1);
        // commit writes synchronously, so the new position is stored before anything later reads
        // prefs.
        CC.config_setting.edit().putInt("this bible indx", bindx).putInt("this bible jang", bjang).commit();
        // the chapter being looked at, which the player service plays on ACTION_init_audio
        ((ApplicationClass) getApplication())._iThisBindx = bindx;
        ((ApplicationClass) getApplication())._iThisBjang = bjang;
        // loadPage must come first, because scrollToJeol looks up the verse views by tag and
        // loadPage creates them.
        loadPage();
        scrollToJeol(_iBjeol);
        // An empty kind means no history row. Startup and the "gpbrt"-less history moves rely on
        // this.
        if (!historyKind.isEmpty()) writeHistory(historyKind);
    }

    void moveJang(int step) {
        int bindx = _iBindx, bjang = _iBjang + step;
        // Steps wrap both ways. Going back from book 2, chapter 1 gives the last chapter of book
        // 1. Going back from book 1, chapter 1 gives the last chapter of book 66. Going forward
        // past the last chapter of book 66 gives book 1, chapter 1.
        if (bjang < 1) {
            bindx = bindx == 1 ? 66 : bindx - 1;
            bjang = CC.get_iBjangSu_iBindx(bindx);
        } else if (bjang > CC.get_iBjangSu_iBindx(bindx)) {
            bindx = bindx == 66 ? 1 : bindx + 1;
            bjang = 1;
        }
        gotoPage(bindx, bjang, 1, "navi");
    }

    /** Choosing a book, then its chapter. */
    void chooseBook() {
        String[] books = new String[66];
        // _arrBname is used from index 1. Copying entries 1 to 66 lets list item "which" map to
        // book which + 1.
        System.arraycopy(CC._arrBname, 1, books, 0, 66);
        new AlertDialog.Builder(new ContextThemeWrapper(this, R.style.AlertDialogTheme))
                .setTitle("성경 선택")
                .setItems(books, (d, which) -> chooseJang(which + 1))
                .show();
    }

    void chooseJang(int bindx) {
        String[] jangs = new String[CC.get_iBjangSu_iBindx(bindx)];
        // Book 19's chapters take the suffix "편" and every other book's take "장", as in the
        // chapter chooser.
        for (int i = 0; i < jangs.length; i++) jangs[i] = (i + 1) + (bindx == 19 ? "편" : "장");
        new AlertDialog.Builder(new ContextThemeWrapper(this, R.style.AlertDialogTheme))
                .setTitle(CC._arrBname[bindx])
                .setItems(jangs, (d, which) -> gotoPage(bindx, which + 1, 1, "index"))
                .show();
    }

    void scrollToJeol(int bjeol) {
        // The tag is an autoboxed Integer, and findViewWithTag compares with equals, so the int
        // matches. The scroll is posted so that getTop is read after layout. A verse with no view
        // does nothing.
        View target = verseListVw.findViewWithTag(bjeol);
        if (target != null) scrollVw.post(() -> scrollVw.scrollTo(0, target.getTop()));
    }

    // ---------------------------------------------------------------------------------------
    // The page

    /** Draws the current chapter with the stored display settings. */
    void loadPage() {
        // Each call rebuilds every verse view and rereads all display settings, so any setting
        // change shows on the next call.
        appColorClass = new AppColorClass();
        ArrayList<String> vers = CC.get_selectedVersions_fromSelectedVers();
        // The second version is shown only when "is second bible" is on. Otherwise verS is "", and
        // phrase_s is expected to be empty below.
        String verS = CC.DFTBis("is second bible", false) ? vers.get(1) : "";
        titleLbl.setText(CC.get_sBibleNameJ_iUcode(CC.get_iUcode_iBindx(_iBindx, _iBjang)));

        int fontSize = CC.DFTInt("setted font-size", 20);
        float lineHeight = CC.config_setting.getFloat("setted line-height", 1.5f);
        float jeolHeight = CC.config_setting.getFloat("setted jeol-height", 0.30f);
        boolean redWord = CC.DFTBis("setted jesus-red-word", true);
        boolean showStitle = CC.DFTBis("setted show-stitle", true);
        boolean showBookmark = !CC.get_isCleanPage(this) && CC.DFTBis("setted show-bookmark", false);
        HashMap<String, String> font = CC.set_font_face(vers.get(0));
        // String.matches tests the whole family name. Only exactly "NotoSerif" or "Georgia" gives
        // serif; anything else gives sans-serif.
        Typeface face = Typeface.create(font.get("ff").matches("NotoSerif|Georgia") ? "serif" : "sans-serif", Typeface.NORMAL);
        // From API 28 the weight comes from "fw" when it is all digits, otherwise 400. Below 28
        // only the family applies.
        if (Build.VERSION.SDK_INT >= 28) face = Typeface.create(face,
                font.get("fw").matches("[0-9]+") ? Integer.parseInt(font.get("fw")) : 400, false);
        int textColor = appColorClass.isNightTheme() ? Color.parseColor("#E0E0E0") : Color.parseColor("#222222");
        // With the night theme, ground index 9 is used and the stored back-color is ignored.
        findViewById(R.id.layout_outer).setBackgroundColor(appColorClass.getColorOfPageGround(appColorClass.isNightTheme() ? 9 : CC.DFTInt("setted back-color", 0)));
        findViewById(R.id._headVw).setBackgroundColor(appColorClass.getColorOfTarget(AppColorClass.ColorTarget.kCT_BG_MAIN_HEAD));
        // Every redraw restarts the keep-screen-on timeout, so reading or moving keeps the screen
        // awake longer.
        setIdleTimerDisabled_init();
        // Bookmarks are queried only when they are to be shown. A clean page turns them off
        // whatever the setting says.
        ArrayList<Integer> bookmarked = showBookmark ? getBookmarkedJeols() : new ArrayList<>();
        findViewById(R.id.bmkBt).setVisibility(CC.DFTBis("setted show-bookmark-button", false) ? View.VISIBLE : View.GONE);
        findViewById(R.id.historyBt).setVisibility(CC.DFTBis("setted show-history-button", true) ? View.VISIBLE : View.GONE);
        findViewById(R.id.thanksBt).setVisibility(CC.DFTBis("setted show-open-mythanks-button", true) ? View.VISIBLE : View.GONE);
        findViewById(R.id.setupBt).setVisibility(CC.DFTBis("setted show-open-minisetup-button", true) ? View.VISIBLE : View.GONE);

        verseListVw.removeAllViews();
        // The range 1 to 999 asks for every verse of the chapter.
        for (HashMap<String, String> row : CC.getArrayPhrase(vers.get(0), verS, _iBindx, _iBjang, 1, 999)) {
            int jeol = Integer.parseInt(row.get("unit_jeol"));
            // A section title goes above its verse, bold and 2 sp larger. It has no tag, so
            // scrolling to a verse lands on the verse, not on its title.
            if (showStitle && !row.get("stitle_f").isEmpty()) {
                TextView st = new TextView(this);
                st.setText(row.get("stitle_f"));
                st.setTypeface(Typeface.DEFAULT_BOLD);
                st.setTextColor(textColor);
                st.setTextSize(TypedValue.COMPLEX_UNIT_SP, fontSize + 2);
                verseListVw.addView(st);
            }
            TextView tv = new TextView(this);
            // This tag is the verse number that scrollToJeol searches for.
            tv.setTag(jeol);
            tv.setTextColor(textColor);
            tv.setTypeface(face);
            tv.setTextSize(TypedValue.COMPLEX_UNIT_SP, fontSize);
            tv.setLineSpacing(0, lineHeight);
            // The gap under a verse is fontSize × jeolHeight in sp, converted to pixels. For
            // example, 20 × 0.30 = 6 sp, and with a scaledDensity of 2.0 that is 12 px.
            tv.setPadding(0, 0, 0, (int) (fontSize * jeolHeight * getResources().getDisplayMetrics().scaledDensity));
            // The verse number is bold, followed by 🔖 when any bookmark covers the verse. The
            // second version's text follows on its own line when it is not empty.
            String html = "<b>" + jeol + (bookmarked.contains(jeol) ? "🔖" : "") + "</b> " + redLetters(row.get("phrase_f"), redWord);
            if (!row.get("phrase_s").isEmpty()) html += "<br>" + redLetters(row.get("phrase_s"), redWord);
            tv.setText(Html.fromHtml(html, Html.FROM_HTML_MODE_LEGACY));
            // The lambda captures this row's verse number, so each long press opens the menu for
            // its own verse.
            tv.setOnLongClickListener(v -> {
                showJeolMenu(jeol);
                return true;
            });
            verseListVw.addView(tv);
        }
        // A chapter with no rows shows a short notice instead of a blank page.
        if (verseListVw.getChildCount() == 0) {
            TextView tv = new TextView(this);
            tv.setTextColor(textColor);
            tv.setText("이 장의 본문이 없습니다.");
            verseListVw.addView(tv);
        }
    }

    final Handler idleHandler = new Handler(Looper.getMainLooper());
    final Runnable idleTimerEnd = () -> getWindow().clearFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);

    /** The screen-on rule of ModalNoteEdit: 0 keeps nothing; 1, 2, 3 keep the screen on for 15, 30, 60 minutes. */
    void setIdleTimerDisabled_init() {
        idleHandler.removeCallbacks(idleTimerEnd);
        // Values: 0 keeps nothing. 1, the default, gives 15 minutes. 2 gives 30 minutes. Any other
        // value gives 60 minutes. For example, 2 gives 30 × 60000 = 1,800,000 ms.
        int iAutoLock = CC.DFTInt("setted not-auto-lock", 1);
        if (iAutoLock == 0) {
            // With 0 the flag is cleared at once, undoing a keep-on left over from an earlier
            // setting.
            idleTimerEnd.run();
            return;
        }
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
        idleHandler.postDelayed(idleTimerEnd, (iAutoLock == 1 ? 15 : iAutoLock == 2 ? 30 : 60) * 60000L);
    }

    /** The words of Jesus, marked <r> in the text, in red when the setting is on. */
    static String redLetters(String phrase, boolean redWord) {
        // This is plain text replacement. With the setting off the tags are removed, so
        // Html.fromHtml never sees an unknown <r> tag.
        return phrase.replace("<r>", redWord ? "<font color='#C62828'>" : "").replace("</r>", redWord ? "</font>" : "");
    }

    ArrayList<Integer> getBookmarkedJeols() {
        ArrayList<Integer> jeols = new ArrayList<>();
        // with the cut-off on, bookmarks made before its date are not shown
        String cutoff = CC.DFTBis("setted cutoff-on", false) ? CC.DFTStr("setted cutoff-date", "2000-01-01") : "";
        Cursor c = CC.dbHelper_MyBIBLE.getReadableDatabase().rawQuery("SELECT `bmk_unit_jeol_s`, `bmk_unit_jeol_e` FROM `bookmark` WHERE `bmk_unit_code`=? AND `bmk_flag_deleted`='NO' AND IFNULL(`bmk_create_time`, '')>=?",
                new String[]{"" + CC.get_iUcode_iBindx(_iBindx, _iBjang), cutoff});
        while (c.moveToNext()) {
            // Each bookmark adds every verse from its start to its end. Overlapping ranges add
            // duplicates, which does no harm because loadPage only calls contains.
            for (int j = c.getInt(0); j <= c.getInt(1); j++) jeols.add(j);
        }
        c.close();
        return jeols;
    }

    // ---------------------------------------------------------------------------------------
    // A verse's menu

    void showJeolMenu(int jeol) {
        new AlertDialog.Builder(new ContextThemeWrapper(this, R.style.AlertDialogTheme))
                .setTitle(CC.get_sBibleNameJJ(_iBindx, _iBjang, jeol, jeol))
                .setItems(new String[]{"책갈피 추가", "노트 쓰기", "역본 비교", "원어 사전"}, (d, which) -> {
                    // The item indices follow the array above: 0 bookmark, 1 note, 2 compare
                    // versions, 3 dictionary.
                    if (which == 0) addBookmark(jeol);
                    else if (which == 1) startActivity(new Intent(this, ModalNoteEdit.class).putExtra("mode", "NewNote")
                            .putExtra("mnt_unit_indx", _iBindx).putExtra("mnt_unit_jang", _iBjang)
                            .putExtra("mnt_unit_jeol_s", jeol).putExtra("mnt_unit_jeol_e", jeol));
                    else if (which == 2) startActivity(new Intent(this, ModalMultiRef.class).putExtra("sSelectedBibles", CC.get_sInstalledVers())
                            .putExtra("iBindx", _iBindx).putExtra("iBjang", _iBjang).putExtra("iBjeolS", jeol).putExtra("iBjeolE", jeol));
                    else openDictionary(CC.get_iUcode_iBindx(_iBindx, _iBjang), jeol);
                })
                .show();
    }

    /** Adds a bookmark on one verse of the current chapter. */
    void addBookmark(int jeol) {
        int iUcode = CC.get_iUcode_iBindx(_iBindx, _iBjang);
        String phrase = CC.getPhrase250_iUcode(iUcode, jeol, jeol);
        String now = CC.strTodayDateTime();
        // The new row covers one verse, has pin 1 and is flagged 'NO' for sync and deletion. Its
        // number comes from getSEQwithKey, applied to the same timestamp that is stored as its
        // create time.
        CC.dbHelper_MyBIBLE.getWritableDatabase().execSQL("INSERT INTO `bookmark` (`bmk_no`, `bmk_unit_code`, `bmk_unit_jeol_s`, `bmk_unit_jeol_e`, `bmk_create_time`, `bmk_pin_no`, `bmk_flag_sync_server`, `bmk_flag_deleted`, `bmk_phrase250`) VALUES (?, ?, ?, ?, ?, 1, 'NO', 'NO', ?)",
                new Object[]{CC.getSEQwithKey(now), iUcode, jeol, jeol, now, phrase});
        CC.syncQuicklyOnlyBookmark(this);
        CC.toastCenter(this, "책갈피를 추가했습니다.");
        // The redraw shows the new 🔖 only when bookmark display is on.
        loadPage();
    }

    // ---------------------------------------------------------------------------------------
    // The other screens

    void showMenu() {
        // The order of these labels must match the case numbers of the switch below.
        String[] items = {"마이노트", "읽은 기록", "소식", "읽기 현황", "통독 듣기", "읽기표", "한줄감사", "책갈피", "원어 사전", "주기도문", "사도신경", "스토어", "설정", "역본 선택"};
        new AlertDialog.Builder(new ContextThemeWrapper(this, R.style.AlertDialogTheme))
                .setItems(items, (d, which) -> {
                    switch (which) {
                        case 0: startActivity(new Intent(this, ModalNoteList.class)); break;
                        case 1: startActivity(new Intent(this, ModalHistory.class)); break;
                        case 2: startActivity(new Intent(this, ModalNews.class)); break;
                        case 3: startActivity(new Intent(this, ModalReader.class)); break;
                        case 4: startActivity(new Intent(this, TongRead.class)); break;
                        case 5: openReadingPlan(); break;
                        case 6: startActivity(new Intent(this, GT_BaseActivity.class)); break;
                        case 7: openBookmarks(); break;
                        case 8: openDictionary(CC.get_iUcode_iBindx(_iBindx, _iBjang), _iBjeol); break;
                        case 9: startActivity(new Intent(this, CreedViewCtrl.class).putExtra("sKind", "JUGI")
                                .putExtra("sVersion", CC.DFTStr("opened Creed JUGI version", "NEW"))); break;
                        case 10: startActivity(new Intent(this, CreedViewCtrl.class).putExtra("sKind", "SADO")
                                .putExtra("sVersion", CC.DFTStr("opened Creed SADO version", "NEW"))); break;
                        case 11: startActivity(new Intent(this, StoreWeb.class)); break;
                        case 12: startActivity(new Intent(this, ModalSetup2021.class)); break;
                        case 13: chooseVersions(); break;
                    }
                })
                .show();
    }

    /** The versions of the page: the first one, then a second one beside it or none, from the installed ones that are usable. */
    void chooseVersions() {
        // Installed versions are a comma-separated id list. A display name comes from
        // _dicBibleVers, or falls back to the id itself.
        String[] vers = CC.get_sInstalledVers().split(",");
        String[] names = new String[vers.length];
        for (int i = 0; i < vers.length; i++) {
            names[i] = CC._dicBibleVers.containsKey(vers[i]) ? CC._dicBibleVers.get(vers[i]) : vers[i];
        }
        HashMap<String, Boolean> usable = CC.get_dicUsableVerIds_fromInstalledVers();
        new AlertDialog.Builder(new ContextThemeWrapper(this, R.style.AlertDialogTheme))
                .setTitle("역본 선택")
                .setItems(names, (d, first) -> {
                    if (!isUsableOrSay(usable, vers[first])) return;
                    String[] seconds = new String[vers.length];
                    seconds[0] = "없음";
                    // The second list is "없음" followed by every version except the first choice,
                    // so it is one entry longer than the others it names.
                    for (int i = 0, j = 1; i < vers.length; i++) {
                        if (i != first) seconds[j++] = names[i];
                    }
                    new AlertDialog.Builder(new ContextThemeWrapper(this, R.style.AlertDialogTheme))
                            .setTitle("함께 볼 역본")
                            .setItems(seconds, (d2, which) -> {
                                // This undoes the skip. With versions A,B,C and first = 1, the
                                // list is 없음, A, C. Picking 1 (≤ first) gives vers[0] = A. Picking
                                // 2 gives vers[2] = C.
                                String second = which == 0 ? "" : vers[which <= first ? which - 1 : which];
                                if (!second.isEmpty() && !isUsableOrSay(usable, second)) return;
                                // The stored list is "first" or "first,second". "is second bible"
                                // is kept in step with it, so loadPage's vers.get(1) is only read
                                // when a second version was chosen.
                                CC.config_setting.edit().putString("selected versions 2022", vers[first] + (second.isEmpty() ? "" : "," + second))
                                        .putBoolean("is second bible", !second.isEmpty()).commit();
                                loadPage();
                            })
                            .show();
                })
                .show();
    }

    /** An installed version that is not held (free, bought or in its trial) is refused with a message. */
    boolean isUsableOrSay(HashMap<String, Boolean> usable, String ver) {
        // A missing entry or a false entry is refused the same way.
        if (Boolean.TRUE.equals(usable.get(ver))) return true;
        CC.toastCenter(this, "사용할 수 없는 역본입니다. 스토어에서 받아 주세요.");
        return false;
    }

    /** The reading plan, behind its pass code when one is set. */
    void openReadingPlan() {
        // The pass code lives in the "user_account" prefs. An empty code opens the reading table
        // directly; otherwise the pass entry screen is shown first.
        if (getSharedPreferences("user_account", Context.MODE_PRIVATE).getString("pass code", "").isEmpty()) {
            startActivity(new Intent(this, List.class));
        } else {
            startActivity(new Intent(this, Password.class).putExtra("param_kindOfPassView", "ENTER_PASS"));
        }
    }

    // ---------------------------------------------------------------------------------------
    // The bookmark and dictionary panels (fragments over the page, in fragmentVw)

    void openFragment(Fragment frag, String tag) {
        findViewById(R.id.fragmentVw).setVisibility(View.VISIBLE);
        // replace leaves at most one panel in fragmentVw. commitNow makes the tag findable at
        // once, which the dictionary check in mMessageReceiver relies on.
        getSupportFragmentManager().beginTransaction().replace(R.id.fragmentVw, frag, tag).commitNow();
    }

    void openBookmarks() {
        openFragment(new NewBookmarkFrag(), "bookmark");
    }

    void openDictionary(int unitCode, int unitJeol) {
        NewDictionary frag = new NewDictionary();
        Bundle args = new Bundle();
        args.putInt("init_unit_code", unitCode);
        args.putInt("init_unit_jeol", unitJeol);
        frag.setArguments(args);
        openFragment(frag, "dictionary");
    }

    void closeFragment(String tag) {
        Fragment frag = getSupportFragmentManager().findFragmentByTag(tag);
        if (frag != null) getSupportFragmentManager().beginTransaction().remove(frag).commitNow();
        // The container is hidden only when the fragment manager holds no fragments at all.
        if (getSupportFragmentManager().getFragments().isEmpty()) findViewById(R.id.fragmentVw).setVisibility(View.GONE);
    }

    public void closeBmkFrag() {
        closeFragment("bookmark");
    }

    public void closeDictFrag() {
        closeFragment("dictionary");
    }

    /** The dictionary's "index": the chapter list of the book of unit_code. */
    public void oridic_index_open(String unit_code, String unit_jeol) {
        // unit_code is book*1000 + chapter, so dividing by 1000 gives the book. For example,
        // "19023" gives book 19. unit_jeol is not used.
        chooseJang(Integer.parseInt(unit_code) / 1000);
    }

    /** The dictionary's "go to the Bible": closes it and shows that verse. */
    public void oridic_GoToBible(String unit_code, String unit_jeol) {
        int iUcode = Integer.parseInt(unit_code);
        // The panel is closed before the move so that the new page is visible, not covered.
        closeDictFrag();
        gotoPage(iUcode / 1000, iUcode % 1000, Integer.parseInt(unit_jeol), "link");
    }

    // ---------------------------------------------------------------------------------------
    // Chapter audio (ServiceBiblePlayer takes its commands as in-package broadcasts)

    void sendToPlayer(String action) {
        sendBroadcast(new Intent(action).setPackage(getPackageName()));
    }

    /**
     * Starts the player service on the current chapter (its notification channel first, as the
     * widget does) and keeps the time of this play for the sleep window of the auto-next.
     */
    void startPlayer() {
        // This is read before the start request. It decides whether the init broadcast waits for a
        // new service to be created.
        boolean running = ServiceBiblePlayer.isRunningServicePlayer;
        Intent service = new Intent(this, ServiceBiblePlayer.class).setAction("Action1");
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            // The channel is created before startForegroundService on API 26 and above.
            getSystemService(NotificationManager.class).createNotificationChannel(new NotificationChannel("channel2", "1번채널", NotificationManager.IMPORTANCE_LOW));
            startForegroundService(service);
        } else startService(service);
        findViewById(R.id.playerVw).setVisibility(View.VISIBLE);
        // This timestamp is the start of the sleep window that the existing doc comment refers to.
        CC.config_setting.edit().putLong("bg-play-to value(date)", System.currentTimeMillis()).apply();
        // a service just started registers its receiver when it is created
        new Handler(Looper.getMainLooper()).postDelayed(() -> sendBroadcast(new Intent("ACTION_init_audio").putExtra("seekTimeTo", 0)
                .putExtra("isRightAfter", true).setPackage(getPackageName())), running ? 0 : 500);
    }

    /**
     * Indexed by the service's wKind. Entry 0 is empty, and 1 to 5 are the warnings: no network,
     * mobile data off, no audio, trial available, trial ended.
     */
    static final String[] HOLDER_MESSAGES = {"",
            "네트워크에 연결되어 있지 않습니다.",
            "모바일 데이터로 듣기가 꺼져 있습니다. 설정에서 바꿀 수 있습니다.",
            "이 역본에는 음원이 없습니다.",
            "이 역본의 음원을 무료 체험으로 들을 수 있습니다. 스토어에서 받아 주세요.",
            "무료 체험 기간이 끝났습니다. 스토어에서 음원을 구입해 주세요."};

    /** What the player service tells the page: warnings, download progress and chapter changes. */
    private final BroadcastReceiver mPlayerReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            TextView holder = findViewById(R.id.holderVw);
            switch (intent.getAction()) {
                case "ACTION_doShowHolderVw_1st":
                    int wKind = intent.getIntExtra("wKind", 0);
                    // A wKind outside 1 to 5 shows an empty but visible holder.
                    holder.setText(wKind > 0 && wKind < HOLDER_MESSAGES.length ? HOLDER_MESSAGES[wKind] : "");
                    holder.setVisibility(View.VISIBLE);
                    // Kinds 4 and 5 (trial and expired trial) open the store when tapped. Other
                    // kinds clear the listener so an earlier store link does not linger.
                    if (wKind >= 4) holder.setOnClickListener(v -> startActivity(new Intent(GpBibleMain.this, StoreWeb.class)));
                    else holder.setOnClickListener(null);
                    break;
                case "ACTION_doHideHolder_WaningVw":
                    holder.setVisibility(View.GONE);
                    break;
                case "ACTION_mp3_download_ing_indicator":
                    // the end of a download (or of the service) takes away the download notice only, not a warning
                    if (intent.getIntExtra("kind", 1) == 0) holder.setText("음원을 내려받고 있습니다…");
                    else if (!"음원을 내려받고 있습니다…".contentEquals(holder.getText())) break;
                    holder.setVisibility(intent.getIntExtra("kind", 1) == 0 ? View.VISIBLE : View.GONE);
                    break;
                case "ACTION_mp3_download_fail_message":
                    holder.setText("음원을 내려받지 못했습니다.");
                    holder.setVisibility(View.VISIBLE);
                    break;
                case "ACTION_NOTIBAR_GPBIBLE_CLOSE":
                    findViewById(R.id.playerVw).setVisibility(View.GONE);
                    break;
            }
        }
    };

    // ---------------------------------------------------------------------------------------
    // Reading history (MyBIBLE myhistory)

    /** Writes the current chapter to the history and drops the rows older than the kept period. */
    void writeHistory(String kind) {
        CC.dbHelper_MyBIBLE.getWritableDatabase().execSQL("INSERT INTO `myhistory` (`hst_flag_sync_server`, `hst_flag_deleted`, `hst_unit_code`, `hst_unit_jeol_s`, `hst_unit_jeol_e`, `hst_time`, `hst_kind`) VALUES ('NO', 'NO', ?, ?, ?, ?, ?)",
                new Object[]{CC.get_iUcode_iBindx(_iBindx, _iBjang), _iBjeol, _iBjeol, CC.strTodayDateTime(), kind});
        // The setting is clamped to 0..3 before indexing. 0 keeps everything. 1, the default,
        // keeps 7 days. A stored 5 becomes 3 and keeps 365 days.
        int[] keepDays = {0, 7, 30, 365};
        int iKeep = keepDays[Math.min(Math.max(CC.DFTInt("setted history-auto-delete", 1), 0), 3)];
        if (iKeep > 0) {
            // Rows whose hst_time sorts before local now minus N days, in SQLite's "YYYY-MM-DD
            // HH:MM:SS" text, are deleted. The row just inserted is never old enough to go.
            CC.dbHelper_MyBIBLE.getWritableDatabase().execSQL("DELETE FROM `myhistory` WHERE `hst_time` < datetime('now', 'localtime', ?)", new Object[]{"-" + iKeep + " days"});
        }
    }
}
