package com.fenvavel.GPBIBLE;

import android.app.AlertDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.database.Cursor;
import android.graphics.Color;
import android.graphics.Typeface;
import android.os.Bundle;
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
import com.fenvavel.GPBIBLE.ETC.FileMigrationManager;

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

    int _iBindx = 1;
    int _iBjang = 1;
    int _iBjeol = 1;

    TextView titleLbl;
    LinearLayout verseListVw;
    ScrollView scrollVw;
    AppColorClass appColorClass;

    /** The text of an HTML template kept in assets/; callers fill its format arguments. */
    public static String getTemplateHtml(Context ctx, String name) {
        try (InputStream is = ctx.getAssets().open(name)) {
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            byte[] buff = new byte[4096];
            int read;
            while ((read = is.read(buff)) != -1) out.write(buff, 0, read);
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
        CC.bibleDBHelperSetting(this);

        titleLbl = findViewById(R.id.titleLbl);
        verseListVw = findViewById(R.id.verseListVw);
        scrollVw = findViewById(R.id.scrollVw);
        findViewById(R.id.prevJangBt).setOnClickListener(v -> moveJang(-1));
        findViewById(R.id.nextJangBt).setOnClickListener(v -> moveJang(1));
        titleLbl.setOnClickListener(v -> chooseBook());

        LocalBroadcastManager lbm = LocalBroadcastManager.getInstance(this);
        lbm.registerReceiver(mMessageReceiver, new IntentFilter("custom-event-name"));
        lbm.registerReceiver(mSetupReceiver, new IntentFilter("custom-event-setup"));
        lbm.registerReceiver(mForegroundPushReceiver, new IntentFilter("rcv_FCM_on_Foreground"));

        FileMigrationManager.checkAndMigrateFilesAsync(this);

        gotoPage(CC.DFTInt("this bible indx", 1), CC.DFTInt("this bible jang", 1), 1, "");
        handleIntent(getIntent());
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        setIntent(intent);
        handleIntent(intent);
    }

    @Override
    protected void onDestroy() {
        LocalBroadcastManager lbm = LocalBroadcastManager.getInstance(this);
        lbm.unregisterReceiver(mMessageReceiver);
        lbm.unregisterReceiver(mSetupReceiver);
        lbm.unregisterReceiver(mForegroundPushReceiver);
        super.onDestroy();
    }

    /** The extras that the notes list and the other screens open this screen with. */
    void handleIntent(Intent intent) {
        if (intent == null) return;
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
            if (message == null) return;
            switch (message) {
                case "gotoPage_fromOverHistoryCtrl":
                    gotoPage(intent.getIntExtra("iBindx", _iBindx), intent.getIntExtra("iBjang", _iBjang), intent.getIntExtra("iBjeol", 1), historyKindOf(intent));
                    break;
                case "doActClick_GotoBtn": {
                    int iUcode = intent.getIntExtra("iUcode", CC.getTodayReadingUnitCode(GpBibleMain.this));
                    gotoPage(iUcode / 1000, iUcode % 1000, 1, "gpbrt");
                    break;
                }
                case "goto_n_load_OverNoteEditCtrl":
                    gotoPage(intent.getIntExtra("mnt_iBindx", _iBindx), intent.getIntExtra("mnt_iBjang", _iBjang), intent.getIntExtra("mnt_iBjeol", 1), "mynote");
                    break;
                case "reloadMNT_and_reloadBMK":
                case "reload_OverNoteEditCtrl":
                    loadPage();
                    break;
            }
        }
    };

    /** The history kind of a move, from the tag its sender puts on it. */
    static String historyKindOf(Intent intent) {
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
            if (!CC.DFTBis("setted foreground-alarm-popup", true)) return;
            try {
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
        if (bindx < 1 || bindx > 66 || bjang < 1 || bjang > CC.get_iBjangSu_iBindx(bindx)) return;
        _iBindx = bindx;
        _iBjang = bjang;
        _iBjeol = Math.max(bjeol, 1);
        CC.config_setting.edit().putInt("this bible indx", bindx).putInt("this bible jang", bjang).commit();
        loadPage();
        scrollToJeol(_iBjeol);
        if (!historyKind.isEmpty()) writeHistory(historyKind);
    }

    void moveJang(int step) {
        int bindx = _iBindx, bjang = _iBjang + step;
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
        System.arraycopy(CC._arrBname, 1, books, 0, 66);
        new AlertDialog.Builder(new ContextThemeWrapper(this, R.style.AlertDialogTheme))
                .setTitle("성경 선택")
                .setItems(books, (d, which) -> chooseJang(which + 1))
                .show();
    }

    void chooseJang(int bindx) {
        String[] jangs = new String[CC.get_iBjangSu_iBindx(bindx)];
        for (int i = 0; i < jangs.length; i++) jangs[i] = (i + 1) + (bindx == 19 ? "편" : "장");
        new AlertDialog.Builder(new ContextThemeWrapper(this, R.style.AlertDialogTheme))
                .setTitle(CC._arrBname[bindx])
                .setItems(jangs, (d, which) -> gotoPage(bindx, which + 1, 1, "index"))
                .show();
    }

    void scrollToJeol(int bjeol) {
        View target = verseListVw.findViewWithTag(bjeol);
        if (target != null) scrollVw.post(() -> scrollVw.scrollTo(0, target.getTop()));
    }

    // ---------------------------------------------------------------------------------------
    // The page

    /** Draws the current chapter with the stored display settings. */
    void loadPage() {
        appColorClass = new AppColorClass();
        ArrayList<String> vers = CC.get_selectedVersions_fromSelectedVers();
        String verS = CC.DFTBis("is second bible", false) ? vers.get(1) : "";
        titleLbl.setText(CC._arrBname[_iBindx] + " " + _iBjang + (_iBindx == 19 ? "편" : "장"));

        int fontSize = CC.DFTInt("setted font-size", 20);
        float lineHeight = CC.config_setting.getFloat("setted line-height", 1.5f);
        float jeolHeight = CC.config_setting.getFloat("setted jeol-height", 0.30f);
        boolean redWord = CC.DFTBis("setted jesus-red-word", true);
        boolean showStitle = CC.DFTBis("setted show-stitle", true);
        boolean showBookmark = CC.DFTBis("setted show-bookmark", false);
        int textColor = appColorClass.isNightTheme() ? Color.parseColor("#E0E0E0") : Color.parseColor("#222222");
        findViewById(R.id.layout_outer).setBackgroundColor(appColorClass.getColorOfPageGround(CC.DFTInt("setted back-color", 0)));
        if (CC.DFTInt("setted not-auto-lock", 1) == 0) getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
        else getWindow().clearFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
        ArrayList<Integer> bookmarked = showBookmark ? getBookmarkedJeols() : new ArrayList<>();

        verseListVw.removeAllViews();
        for (HashMap<String, String> row : CC.getArrayPhrase(vers.get(0), verS, _iBindx, _iBjang, 1, 999)) {
            int jeol = Integer.parseInt(row.get("unit_jeol"));
            if (showStitle && !row.get("stitle_f").isEmpty()) {
                TextView st = new TextView(this);
                st.setText(row.get("stitle_f"));
                st.setTypeface(Typeface.DEFAULT_BOLD);
                st.setTextColor(textColor);
                st.setTextSize(TypedValue.COMPLEX_UNIT_SP, fontSize + 2);
                verseListVw.addView(st);
            }
            TextView tv = new TextView(this);
            tv.setTag(jeol);
            tv.setTextColor(textColor);
            tv.setTextSize(TypedValue.COMPLEX_UNIT_SP, fontSize);
            tv.setLineSpacing(0, lineHeight);
            tv.setPadding(0, 0, 0, (int) (fontSize * jeolHeight * getResources().getDisplayMetrics().scaledDensity));
            String html = "<b>" + jeol + (bookmarked.contains(jeol) ? "🔖" : "") + "</b> " + redLetters(row.get("phrase_f"), redWord);
            if (!row.get("phrase_s").isEmpty()) html += "<br>" + redLetters(row.get("phrase_s"), redWord);
            tv.setText(Html.fromHtml(html, Html.FROM_HTML_MODE_LEGACY));
            tv.setOnLongClickListener(v -> {
                showJeolMenu(jeol);
                return true;
            });
            verseListVw.addView(tv);
        }
        if (verseListVw.getChildCount() == 0) {
            TextView tv = new TextView(this);
            tv.setTextColor(textColor);
            tv.setText("이 장의 본문이 없습니다.");
            verseListVw.addView(tv);
        }
    }

    /** The words of Jesus, marked <r> in the text, in red when the setting is on. */
    static String redLetters(String phrase, boolean redWord) {
        return phrase.replace("<r>", redWord ? "<font color='#C62828'>" : "").replace("</r>", redWord ? "</font>" : "");
    }

    ArrayList<Integer> getBookmarkedJeols() {
        ArrayList<Integer> jeols = new ArrayList<>();
        Cursor c = CC.dbHelper_MyBIBLE.getReadableDatabase().rawQuery("SELECT `bmk_unit_jeol_s`, `bmk_unit_jeol_e` FROM `bookmark` WHERE `bmk_unit_code`=? AND `bmk_flag_deleted`='NO'",
                new String[]{"" + CC.get_iUcode_iBindx(_iBindx, _iBjang)});
        while (c.moveToNext()) for (int j = c.getInt(0); j <= c.getInt(1); j++) jeols.add(j);
        c.close();
        return jeols;
    }

    // ---------------------------------------------------------------------------------------
    // A verse's menu

    void showJeolMenu(int jeol) {
        new AlertDialog.Builder(new ContextThemeWrapper(this, R.style.AlertDialogTheme))
                .setTitle(CC._arrBname[_iBindx] + " " + _iBjang + ":" + jeol)
                .setItems(new String[]{"책갈피 추가"}, (d, which) -> {
                    if (which == 0) addBookmark(jeol);
                })
                .show();
    }

    /** Adds a bookmark on one verse of the current chapter. */
    void addBookmark(int jeol) {
        int iUcode = CC.get_iUcode_iBindx(_iBindx, _iBjang);
        String phrase = "";
        ArrayList<HashMap<String, String>> rows = CC.getArrayPhrase(CC.get_sFB(), _iBindx, _iBjang, jeol, jeol);
        if (!rows.isEmpty()) phrase = Html.fromHtml(rows.get(0).get("phrase_f"), Html.FROM_HTML_MODE_LEGACY).toString();
        if (phrase.length() > 250) phrase = phrase.substring(0, 250);
        String now = CC.strTodayDateTime();
        CC.dbHelper_MyBIBLE.getWritableDatabase().execSQL("INSERT INTO `bookmark` (`bmk_no`, `bmk_unit_code`, `bmk_unit_jeol_s`, `bmk_unit_jeol_e`, `bmk_create_time`, `bmk_pin_no`, `bmk_flag_sync_server`, `bmk_flag_deleted`, `bmk_phrase250`) VALUES (?, ?, ?, ?, ?, 1, 'NO', 'NO', ?)",
                new Object[]{CC.getSEQwithKey(now), iUcode, jeol, jeol, now, phrase});
        CC.toastCenter(this, "책갈피를 추가했습니다.");
        loadPage();
    }

    // ---------------------------------------------------------------------------------------
    // The bookmark and dictionary panels (fragments over the page, in fragmentVw)

    void closeFragment(String tag) {
        Fragment frag = getSupportFragmentManager().findFragmentByTag(tag);
        if (frag != null) getSupportFragmentManager().beginTransaction().remove(frag).commitNow();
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
        chooseJang(Integer.parseInt(unit_code) / 1000);
    }

    /** The dictionary's "go to the Bible": closes it and shows that verse. */
    public void oridic_GoToBible(String unit_code, String unit_jeol) {
        int iUcode = Integer.parseInt(unit_code);
        closeDictFrag();
        gotoPage(iUcode / 1000, iUcode % 1000, Integer.parseInt(unit_jeol), "link");
    }

    // ---------------------------------------------------------------------------------------
    // Reading history (MyBIBLE myhistory)

    /** Writes the current chapter to the history and drops the rows older than the kept period. */
    void writeHistory(String kind) {
        CC.dbHelper_MyBIBLE.getWritableDatabase().execSQL("INSERT INTO `myhistory` (`hst_flag_sync_server`, `hst_flag_deleted`, `hst_unit_code`, `hst_unit_jeol_s`, `hst_unit_jeol_e`, `hst_time`, `hst_kind`) VALUES ('NO', 'NO', ?, ?, ?, ?, ?)",
                new Object[]{CC.get_iUcode_iBindx(_iBindx, _iBjang), _iBjeol, _iBjeol, CC.strTodayDateTime(), kind});
        int[] keepDays = {0, 7, 30, 365};
        int iKeep = keepDays[Math.min(Math.max(CC.DFTInt("setted history-auto-delete", 1), 0), 3)];
        if (iKeep > 0) {
            CC.dbHelper_MyBIBLE.getWritableDatabase().execSQL("DELETE FROM `myhistory` WHERE `hst_time` < datetime('now', 'localtime', ?)", new Object[]{"-" + iKeep + " days"});
        }
    }
}
