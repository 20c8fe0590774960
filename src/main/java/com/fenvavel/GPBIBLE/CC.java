package com.fenvavel.GPBIBLE;

import android.app.Activity;
import android.app.ActivityManager;
import android.app.AlarmManager;
import android.app.AlertDialog;
import android.app.PendingIntent;
import android.content.ContentResolver;
import android.content.ContentValues;
import android.content.Context;
import android.content.ContextWrapper;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.media.MediaScannerConnection;
import android.net.ConnectivityManager;
import android.net.NetworkCapabilities;
import android.net.NetworkInfo;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.Looper;
import android.os.StatFs;
import android.provider.MediaStore;
import android.provider.Settings;
import android.text.Spannable;
import android.text.SpannableStringBuilder;
import android.text.style.ForegroundColorSpan;
import android.util.Base64;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.ContextThemeWrapper;
import android.view.Gravity;
import android.webkit.CookieManager;
import android.webkit.MimeTypeMap;
import android.webkit.WebView;
import android.widget.Button;
import android.widget.CompoundButton;
import android.widget.Toast;

import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import com.fenvavel.GPBIBLE.DBHelper.HelperGPBIBLE;
import com.fenvavel.GPBIBLE.DBHelper.HelperGPBRT;
import com.fenvavel.GPBIBLE.DBHelper.HelperGPBRT_13;
import com.fenvavel.GPBIBLE.DBHelper.HelperMyBIBLE;
import com.fenvavel.GPBIBLE.ETC.AppColorClass;
import com.fenvavel.GPBIBLE.ETC.ObjectSerializer;
import com.fenvavel.GPBIBLE.ETC.RxSync2025;
import com.fenvavel.GPBIBLE.ETC.SecureUrlGenerator;
import com.fenvavel.GPBIBLE.GPBRT.Login;
import com.google.android.gms.tasks.Tasks;
import com.google.firebase.FirebaseApp;
import com.google.firebase.analytics.FirebaseAnalytics;
import com.google.firebase.messaging.FirebaseMessaging;

import io.reactivex.schedulers.Schedulers;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Calendar;
import java.util.Collection;
import java.util.Date;
import java.util.HashMap;
import java.util.LinkedHashSet;
import java.util.Locale;
import java.util.Map;
import java.util.TreeMap;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Shared state and helpers of the whole app: the prefs store, the database helpers, the Bible book
 * tables and unit codes, verse text, dates, the reading-plan tables and small UI helpers. Every
 * member is a plain static so that Java (also through import static) and Kotlin reach it alike.
 *
 * Unit codes: iUcode = book*1000 + chapter (1001 = Genesis 1), iUcodeL = iUcode*1000 + verse,
 * iUcodeLL = iUcode*1000000 + verseS*1000 + verseE. Book indexes are 1-based (19 = Psalms).
 */
public class CC {

    // ---------------------------------------------------------------------------------------
    // Prefs and database helpers

    public static SharedPreferences config_setting;
    public static HelperGPBIBLE dbHelper_GPBIBLE;
    public static HelperGPBRT dbHelper_GPBRT;
    public static HelperGPBRT_13 dbHelper_GPBRT_13;
    public static HelperGPBRT_13 dbHelper_GPBRT_13_forSync;
    public static HelperMyBIBLE dbHelper_MyBIBLE;

    public static boolean flag_for_appFinish = false;

    /** The app's databases folder, where DefaultSetup copies the shipped databases. */
    public static String get_databases_path(Context ctx) {
        return String.format("%s/data/%s/databases/", Environment.getDataDirectory().getAbsolutePath(), ctx.getPackageName());
    }

    /** Opens the Bible text database helper once, on the copy that DefaultSetup makes. */
    public static void bibleDBHelperSetting(Context ctx) {
        if (dbHelper_GPBIBLE == null) dbHelper_GPBIBLE = new HelperGPBIBLE(ctx.getApplicationContext(), get_databases_path(ctx) + "gpbible_1_10.sqlite");
        if (config_setting == null) config_setting = ctx.getApplicationContext().getSharedPreferences("config_setting", Context.MODE_PRIVATE);
        if (dbHelper_MyBIBLE == null) dbHelper_MyBIBLE = new HelperMyBIBLE(ctx.getApplicationContext());
        if (dbHelper_GPBRT_13 == null) dbHelper_GPBRT_13 = new HelperGPBRT_13(ctx.getApplicationContext());
    }

    public static boolean DFTBis(String key, boolean def) {
        return config_setting == null ? def : config_setting.getBoolean(key, def);
    }

    public static int DFTInt(String key, int def) {
        return config_setting == null ? def : config_setting.getInt(key, def);
    }

    public static String DFTStr(String key, String def) {
        return config_setting == null ? def : config_setting.getString(key, def);
    }

    // ---------------------------------------------------------------------------------------
    // Bible books, versions and unit codes

    public static final String[] _arrBcode = {"",
            "창", "출", "레", "민", "신", "수", "삿", "룻", "삼상", "삼하", "왕상", "왕하", "대상", "대하",
            "스", "느", "에", "욥", "시", "잠", "전", "아", "사", "렘", "애", "겔", "단", "호",
            "욜", "암", "옵", "욘", "미", "나", "합", "습", "학", "슥", "말", "마", "막", "눅",
            "요", "행", "롬", "고전", "고후", "갈", "엡", "빌", "골", "살전", "살후", "딤전", "딤후", "딛",
            "몬", "히", "약", "벧전", "벧후", "요일", "요이", "요삼", "유", "계"};
    public static final String[] _arrBname = {"",
            "창세기", "출애굽기", "레위기", "민수기", "신명기", "여호수아", "사사기", "룻기",
            "사무엘상", "사무엘하", "열왕기상", "열왕기하", "역대상", "역대하", "에스라", "느헤미야",
            "에스더", "욥기", "시편", "잠언", "전도서", "아가", "이사야", "예레미야",
            "예레미야애가", "에스겔", "다니엘", "호세아", "요엘", "아모스", "오바댜", "요나",
            "미가", "나훔", "하박국", "스바냐", "학개", "스가랴", "말라기", "마태복음",
            "마가복음", "누가복음", "요한복음", "사도행전", "로마서", "고린도전서", "고린도후서", "갈라디아서",
            "에베소서", "빌립보서", "골로새서", "데살로니가전서", "데살로니가후서", "디모데전서", "디모데후서", "디도서",
            "빌레몬서", "히브리서", "야고보서", "베드로전서", "베드로후서", "요한1서", "요한2서", "요한3서",
            "유다서", "요한계시록"};
    static final int[] _arrJangSu = {0,
            50, 40, 27, 36, 34, 24, 21, 4, 31, 24, 22, 25, 29, 36, 10, 13, 10, 42, 150, 31, 12, 8,
            66, 52, 5, 48, 12, 14, 3, 9, 1, 4, 7, 3, 3, 3, 2, 14, 4, 28, 16, 24, 21, 28,
            16, 16, 13, 6, 6, 4, 4, 5, 3, 6, 4, 3, 1, 13, 5, 5, 3, 5, 1, 1, 1, 22};

    public static final String[] _arrEname = {"",
            "Genesis", "Exodus", "Leviticus", "Numbers", "Deuteronomy", "Joshua", "Judges", "Ruth",
            "1 Samuel", "2 Samuel", "1 Kings", "2 Kings", "1 Chronicles", "2 Chronicles", "Ezra", "Nehemiah",
            "Esther", "Job", "Psalms", "Proverbs", "Ecclesiastes", "Song of Songs", "Isaiah", "Jeremiah",
            "Lamentations", "Ezekiel", "Daniel", "Hosea", "Joel", "Amos", "Obadiah", "Jonah",
            "Micah", "Nahum", "Habakkuk", "Zephaniah", "Haggai", "Zechariah", "Malachi", "Matthew",
            "Mark", "Luke", "John", "Acts", "Romans", "1 Corinthians", "2 Corinthians", "Galatians",
            "Ephesians", "Philippians", "Colossians", "1 Thessalonians", "2 Thessalonians", "1 Timothy", "2 Timothy", "Titus",
            "Philemon", "Hebrews", "James", "1 Peter", "2 Peter", "1 John", "2 John", "3 John",
            "Jude", "Revelation"};

    /** Every version the text database holds, in display order; the column of each is phrase_<ver>. */
    public static final String[] _arrVerCodes = {"rv", "ko", "kj", "nt"};
    public static final HashMap<String, String> _dicBibleVers = new HashMap<String, String>() {{
        put("rv", "개역한글"); put("ko", "개역개정"); put("kj", "KJV"); put("nt", "WEB");
    }};

    public static int get_iBjangSu_iBindx(int bindx) {
        return (bindx >= 1 && bindx < _arrJangSu.length) ? _arrJangSu[bindx] : 0;
    }

    public static int get_iUcode_iBindx(int bindx, int bjang) { return bindx * 1000 + bjang; }

    public static int get_iUcode_iBindx_iBjang(int bindx, int bjang) { return get_iUcode_iBindx(bindx, bjang); }

    public static long get_iUcodeL_iBindx(int bindx, int bjang, int bjeol) { return bindx * 1000000L + bjang * 1000L + bjeol; }

    public static long get_iUcodeLL_iUcode(int iUcode, int jeolS, int jeolE) { return iUcode * 1000000L + jeolS * 1000L + jeolE; }

    public static HashMap<String, Integer> get_dictBindxAndBjang_iUcode(int iUcode) {
        HashMap<String, Integer> d = new HashMap<>();
        d.put("iBindx", iUcode / 1000); d.put("iBjang", iUcode % 1000);
        return d;
    }

    public static HashMap<String, Integer> get_dictBindxAndBjangAndBjeol_iUcode(int iUcodeL) {
        HashMap<String, Integer> d = new HashMap<>();
        d.put("iBindx", iUcodeL / 1000000); d.put("iBjang", iUcodeL / 1000 % 1000); d.put("iBjeol", iUcodeL % 1000);
        return d;
    }

    /** Number of verses of chapter iUcode in the text database; 0 when the chapter is not there. */
    public static int get_iJeolSu(int iUcode) {
        Cursor c = dbHelper_GPBIBLE.getReadableDatabase().rawQuery("SELECT MAX(`unit_jeol`) FROM `bible7_phrase` WHERE `unit_code`=?", new String[]{"" + iUcode});
        int n = c.moveToFirst() ? c.getInt(0) : 0;
        c.close();
        return n;
    }

    // ---------------------------------------------------------------------------------------
    // Versions and verse text

    /** The selected versions (pref "selected versions 2022"); the second is "" when only one is chosen. */
    public static ArrayList<String> get_selectedVersions_fromSelectedVers() {
        ArrayList<String> vers = new ArrayList<>(Arrays.asList(DFTStr("selected versions 2022", "ko").split(",")));
        if (vers.size() < 2) vers.add("");
        return vers;
    }

    public static String get_sFB() { return get_selectedVersions_fromSelectedVers().get(0); }

    public static ArrayList<HashMap<String, String>> getArrayPhrase(String ver, int bindx, int bjang, int jeolS, int jeolE) {
        ArrayList<HashMap<String, String>> rows = new ArrayList<>();
        for (HashMap<String, String> r : getArrayPhrase(ver, "", bindx, bjang, jeolS, jeolE)) {
            r.remove("stitle_s"); r.remove("phrase_s");
            rows.add(r);
        }
        return rows;
    }

    /** Verses jeolS..jeolE of one chapter in verF and, when verS is not empty, side by side in verS. */
    public static ArrayList<HashMap<String, String>> getArrayPhrase(String verF, String verS, int bindx, int bjang, int jeolS, int jeolE) {
        ArrayList<HashMap<String, String>> rows = new ArrayList<>();
        boolean two = verS != null && Arrays.asList(_arrVerCodes).contains(verS);
        if (!Arrays.asList(_arrVerCodes).contains(verF)) return rows;
        String cols = "`unit_jeol`, `stitle_" + verF + "` AS sf, `phrase_" + verF + "` AS pf" + (two ? ", `stitle_" + verS + "` AS ss, `phrase_" + verS + "` AS ps" : "");
        Cursor c = dbHelper_GPBIBLE.getReadableDatabase().rawQuery("SELECT " + cols + " FROM `bible7_phrase` WHERE `unit_code`=? AND `unit_jeol` BETWEEN ? AND ? ORDER BY `unit_jeol`",
                new String[]{"" + get_iUcode_iBindx(bindx, bjang), "" + jeolS, "" + jeolE});
        while (c.moveToNext()) {
            HashMap<String, String> r = new HashMap<>();
            r.put("unit_jeol", "" + c.getInt(0));
            r.put("stitle_f", c.getString(1)); r.put("phrase_f", c.getString(2));
            r.put("stitle_s", two ? c.getString(3) : ""); r.put("phrase_s", two ? c.getString(4) : "");
            rows.add(r);
        }
        c.close();
        return rows;
    }

    // ---------------------------------------------------------------------------------------
    // Dates and keys

    private static String strNow(String pattern) { return new SimpleDateFormat(pattern, Locale.US).format(new Date()); }

    public static String strTodayDate() { return strNow("yyyy-MM-dd"); }

    public static String strTodayDateTime() { return strNow("yyyy-MM-dd HH:mm:ss"); }

    public static String strTodayTime() { return strNow("HH:mm:ss"); }

    /** The default end of a new reading plan: one year after today. */
    public static String strLastDate() {
        Calendar cal = Calendar.getInstance();
        cal.add(Calendar.YEAR, 1);
        return new SimpleDateFormat("yyyy-MM-dd", Locale.US).format(cal.getTime());
    }

    private static String lastSeqTime = "";
    private static int lastSeq = 0;

    /** A 24-character key "yyyy-MM-dd HH:mm:ss NNNN"; keys made in the same second count up. */
    public static synchronized String getSEQwithKey(String dateTime) {
        lastSeq = dateTime.equals(lastSeqTime) ? lastSeq + 1 : 0;
        lastSeqTime = dateTime;
        return String.format(Locale.US, "%s %04d", dateTime, lastSeq);
    }

    // ---------------------------------------------------------------------------------------
    // Reading plan (BRT13 read_tables, read_record, read_unique)

    /** The current reading table (pref "now reading table"), or the newest one left when that is gone. */
    public static String getNowReadTable(Context ctx) {
        bibleDBHelperSetting(ctx);
        String rdtNo = DFTStr("now reading table", "");
        SQLiteDatabase db = dbHelper_GPBRT_13.getReadableDatabase();
        Cursor c = db.rawQuery("SELECT `rdt_no` FROM `read_tables` WHERE `flag_deleted`='NO' ORDER BY (`rdt_no`=?) DESC, `rdt_no` DESC LIMIT 1", new String[]{rdtNo});
        String found = c.moveToFirst() ? c.getString(0) : "";
        c.close();
        if (!found.equals(rdtNo)) config_setting.edit().putString("now reading table", found).commit();
        return found;
    }

    public static void turningReadTable(Context ctx, String rdt_no) {
        bibleDBHelperSetting(ctx);
        config_setting.edit().putString("now reading table", rdt_no).commit();
        reset_readingContinueButton(ctx);
    }

    /** Adds one read to each chapter fromJang..toJang of book unitR1 in read_unique. */
    public static void calculateUniqueFromRecord(String rdtNo, String unitR1, int fromJang, int toJang) {
        SQLiteDatabase db = dbHelper_GPBRT_13.getWritableDatabase();
        int bindx = Arrays.asList(_arrBcode).indexOf(unitR1);
        for (int k = fromJang; k <= toJang; k++) {
            String[] args = {rdtNo, unitR1, "" + k};
            Cursor c = db.rawQuery("SELECT `rdu_no` FROM `read_unique` WHERE `rdt_no`=? AND `unit_r1`=? AND `unit_r2`=?", args);
            boolean exists = c.moveToFirst();
            c.close();
            if (exists) {
                db.execSQL("UPDATE `read_unique` SET `read_su`=`read_su`+1 WHERE `rdt_no`=? AND `unit_r1`=? AND `unit_r2`=?", args);
            } else {
                int jeolSu = dbHelper_GPBIBLE == null ? 0 : get_iJeolSu(get_iUcode_iBindx(bindx, k));
                db.execSQL("INSERT INTO `read_unique` (`rdt_no`, `unit_r1`, `unit_r2`, `read_su`, `jeol_su_per_one`) VALUES (?, ?, ?, 1, ?)",
                        new Object[]{rdtNo, unitR1, k, jeolSu});
            }
        }
    }

    /** Recomputes the summary columns of read_tables from its read_unique and read_record rows, and marks the table for sync. */
    public static void updateReadTable(String rdt_no) {
        updateReadTable(rdt_no, true);
    }

    /** As updateReadTable(rdt_no); without markForSync the table's sync flag stays (a sync's own recount). */
    public static void updateReadTable(String rdt_no, boolean markForSync) {
        SQLiteDatabase db = dbHelper_GPBRT_13.getWritableDatabase();
        String[] arg = {rdt_no};
        // hope_read_su holds the goal as OT reads * 100 + NT reads; reads past the goal are not valid
        String goal = "(CASE WHEN `unit_r1` IN ('" + String.join("','", Arrays.copyOfRange(_arrBcode, 1, 40))
                + "') THEN `read_tables`.`hope_read_su`/100 ELSE `read_tables`.`hope_read_su`%100 END)";
        db.execSQL("UPDATE `read_tables` SET "
                + "`start_rd_date`=IFNULL((SELECT MIN(`rd_date`) FROM `read_record` WHERE `rdt_no`=?1 AND `flag_deleted`='NO'), ''), "
                + "`last_rd_date`=IFNULL((SELECT MAX(`rd_date`) FROM `read_record` WHERE `rdt_no`=?1 AND `flag_deleted`='NO'), ''), "
                + "`one_read_su`=(SELECT COUNT(*) FROM `read_unique` WHERE `rdt_no`=?1), "
                + "`total_read_su`=IFNULL((SELECT SUM(`read_su`) FROM `read_unique` WHERE `rdt_no`=?1), 0), "
                + "`one_reaj_su`=IFNULL((SELECT SUM(`jeol_su_per_one`) FROM `read_unique` WHERE `rdt_no`=?1), 0), "
                + "`total_reaj_su`=IFNULL((SELECT SUM(`read_su`*`jeol_su_per_one`) FROM `read_unique` WHERE `rdt_no`=?1), 0), "
                + "`valid_sum_read_su`=IFNULL((SELECT SUM(MIN(`read_su`, " + goal + ")) FROM `read_unique` WHERE `rdt_no`=?1), 0), "
                + "`valid_sum_reaj_su`=IFNULL((SELECT SUM(MIN(`read_su`, " + goal + ")*`jeol_su_per_one`) FROM `read_unique` WHERE `rdt_no`=?1), 0), "
                + "`flag_sync_server`=" + (markForSync ? "'NO'" : "`flag_sync_server`") + " WHERE `rdt_no`=?1", arg);
    }

    /** The last reading record of a table: unit_r1 (book key, "" when none), unit_r2 and plus_r2. */
    public static HashMap<String, Object> getDictLastRecordCode(String rdtNo) {
        HashMap<String, Object> d = new HashMap<>();
        d.put("unit_r1", ""); d.put("unit_r2", 0); d.put("plus_r2", 0);
        Cursor c = dbHelper_GPBRT_13.getReadableDatabase().rawQuery("SELECT `unit_r1`, `unit_r2`, `plus_r2` FROM `read_record` WHERE `rdt_no`=? AND `flag_deleted`='NO' ORDER BY `rdr_no` DESC LIMIT 1", new String[]{rdtNo});
        if (c.moveToFirst()) { d.put("unit_r1", c.getString(0)); d.put("unit_r2", c.getInt(1)); d.put("plus_r2", c.getInt(2)); }
        c.close();
        return d;
    }

    /** The chapter after the last one read in the current table (1001 when nothing is read yet). */
    public static int getTodayReadingUnitCode(Context ctx) {
        HashMap<String, Object> last = getDictLastRecordCode(getNowReadTable(ctx));
        int bindx = Arrays.asList(_arrBcode).indexOf((String) last.get("unit_r1"));
        if (bindx < 1) return 1001;
        int bjang = (Integer) last.get("plus_r2") + 1;
        if (bjang > get_iBjangSu_iBindx(bindx)) { bindx = bindx % 66 + 1; bjang = 1; }
        return get_iUcode_iBindx(bindx, bjang);
    }

    public static void reset_readingContinueButton(Context ctx) {
        Intent intent = new Intent("ACTION_set_readingContinueButton");
        intent.putExtra("iUcode_toReadingContinue", getTodayReadingUnitCode(ctx));
        ctx.sendBroadcast(intent);
    }

    // ---------------------------------------------------------------------------------------
    // Text, markup, names, dates, verse text and settings helpers
    // Null-safe tests

    /** Null-safe equality: false when either side is null. Object, since Kotlin passes JSON values. */
    public static boolean bEqual(Object a, Object b) {
        return a != null && b != null && a.equals(b);
    }

    public static boolean bNotNil(String s) {
        return s != null && !s.isEmpty();
    }

    public static boolean bNotZero(Collection<?> c) { return c != null && !c.isEmpty(); }

    public static boolean bNotZero(Map<?, ?> m) { return m != null && !m.isEmpty(); }

    public static boolean bNotZero(JSONObject o) { return o != null && o.length() > 0; }

    public static boolean bNotZero(JSONArray a) { return a != null && a.length() > 0; }

    public static boolean bNotZero(Object[] a) { return a != null && a.length > 0; }

    /** Blank: null, empty or only whitespace. */
    public static boolean bSpace(String s) {
        return s == null || s.trim().isEmpty();
    }

    // ---------------------------------------------------------------------------------------
    // Prefs: serialized objects, switches, versions and developer modes

    /** A map stored with ObjectSerializer under key (the store's id tables), or def. */
    public static Object DFTDic(String key, Object def) {
        Object o = DFTObj(key, def);
        return (o instanceof Map) ? o : def;
    }

    /** Any object stored with ObjectSerializer under key (the "using … list 2022" maps), or def. */
    public static Object DFTObj(String key, Object def) {
        String s = DFTStr(key, null);
        if (!bNotNil(s)) return def;
        try {
            Object o = ObjectSerializer.deserialize(s);
            return o == null ? def : o;
        } catch (Exception e) {
            return def;
        }
    }

    /** The prefs store, opened from ctx when nobody has opened it yet. */
    private static SharedPreferences prefs(Context ctx) {
        if (config_setting == null && ctx != null)
            config_setting = ctx.getApplicationContext().getSharedPreferences("config_setting", Context.MODE_PRIVATE);
        return config_setting;
    }

    /** "본문만 보기": the page shows the Bible text only, without notes and bookmarks. */
    public static boolean get_isCleanPage(Context ctx) {
        SharedPreferences p = prefs(ctx);
        return p != null && p.getBoolean("setted clean-page", false);
    }

    /** Stores the "본문만 보기" switch and tells the open reading screens to redraw. */
    public static void set_isCleanPage(boolean on, Context ctx) {
        SharedPreferences p = prefs(ctx);
        if (p == null || ctx == null) return;
        p.edit().putBoolean("setted clean-page", on).commit();
        LocalBroadcastManager.getInstance(ctx).sendBroadcast(
                new Intent("custom-event-setup").putExtra("message", "postNotificationChangeCleanPage"));
    }

    /** Copy/share and list previews use the standard version instead of the current one. */
    public static boolean get_isFixedVersion() { return DFTBis("setted fixed-version", false); }

    /** The note editor shows the standard version instead of the current one. */
    public static boolean get_isFixedEditVer() { return DFTBis("setted fixed-edit-ver", false); }

    /** The note list keeps its filter (pen, sort, kind) between openings. */
    public static boolean get_isSaveFilter() { return DFTBis("setted save-filter", false); }

    /** The installed versions as a comma list, e.g. "ko,kj". */
    public static String get_sInstalledVers() { return DFTStr("installed versions 2022", "ko,kj"); }

    /** The version whose verse text is stored in mnt_phrase250 / bmk_phrase250. */
    private static final String STD_VERSION = "rv";

    public static String getVersion_forCopyShare() {
        return get_isFixedVersion() ? STD_VERSION : get_sFB();
    }

    public static String getVersion_forNoteEdit() {
        return get_isFixedEditVer() ? STD_VERSION : get_sFB();
    }

    /** Korean-language versions (Korean fonts, 장/편 titles). */
    public static boolean is_korean(String ver) {
        return "rv".equals(ver) || "ko".equals(ver);
    }

    /**
     * Whether verses of ver are shown as one flowing paragraph ("하나로 읽기") rather than one
     * line per verse: "setted phrase_continue" 0 = off (lines), 1 = with verse numbers,
     * 2 = continuous.
     */
    public static boolean is_std_one_phrase(String ver) {
        return ver != null && Arrays.asList(_arrVerCodes).contains(ver) && DFTInt("setted phrase_continue", 2) != 0;
    }

    /** CSS font settings of a version's text: ff family, fw weight, ff_b fallback, ls letter-spacing, ta align. */
    public static HashMap<String, String> set_font_face(String ver) {
        String ff = "-apple-system", fw = "normal", ls = "0", ta = "left", ffB;
        if (is_korean(ver)) {
            int iFontList = DFTInt("setted font-family", 0);
            int iFontWeight = DFTInt("setted font-weight", 1);
            fw = iFontWeight == 0 ? "300" : iFontWeight == 1 ? "400" : "500";
            ls = "-.025em";
            ta = "justify";
            if (iFontList == 0) { ff = "NotoSerif"; ffB = "NotoSans"; }
            else if (iFontList == 1) { ff = "NotoSerif"; ffB = ff; }
            else if (iFontList == 2) { ff = "NotoSans"; ffB = ff; }
            else { ls = "0"; ffB = ff; }
        } else {
            int iFontList = DFTInt("setted font-english", 3);
            if (iFontList == 0) ff = "Georgia";
            else if (iFontList == 1) ff = "GurmukhiMN";
            else if (iFontList == 2) ff = "HelveticaNeue";
            ffB = ff;
        }
        HashMap<String, String> d = new HashMap<>();
        d.put("ff", ff); d.put("fw", fw); d.put("ff_b", ffB); d.put("ls", ls); d.put("ta", ta);
        return d;
    }

    /** Development server choice of the store, dictionary and Tong web apps (segment "운영"/"개발"). */
    public enum DevelopeMode { OnDistribute, OnDevelope }

    /** Accounts that see the developer switch and the labs screen. */
    private static final String[] DEVELOPER_IDS = {"staffuser", "sample_user", "sampleuser", "eeeeee"};

    public static boolean isDeveloper4React() {
        String id = getLoganUserId();
        return bNotNil(id) && Arrays.asList(DEVELOPER_IDS).contains(id);
    }

    public static boolean isDevelopeMode() {
        return DFTBis("is develope mode for React", false);
    }

    public static void setDevelopeMode(boolean on) {
        putDevelopeFlag(null, "is develope mode for React", on);
    }

    private static void putDevelopeMode(Context ctx, String key, DevelopeMode mode) {
        SharedPreferences p = prefs(ctx);
        if (p != null) p.edit().putInt(key, (mode == null ? DevelopeMode.OnDistribute : mode).ordinal()).commit();
    }

    public static void setDevelopeModeForStore(Context ctx, DevelopeMode mode) { putDevelopeMode(ctx, "is develope mode for Store", mode); }

    public static void setDevelopeModeForOridic(Context ctx, DevelopeMode mode) { putDevelopeMode(ctx, "is develope mode for Oridic", mode); }

    public static void setDevelopeModeForTong(Context ctx, DevelopeMode mode) { putDevelopeMode(ctx, "is develope mode for Tong", mode); }

    private static void putDevelopeFlag(Context ctx, String key, boolean on) {
        SharedPreferences p = prefs(ctx);
        if (p != null) p.edit().putBoolean(key, on).commit();
    }

    public static void setDevelopeModeForRecite(Context ctx, boolean on) { putDevelopeFlag(ctx, "is develope mode for Recite", on); }

    public static void setDevelopeModeForWebbook(Context ctx, boolean on) { putDevelopeFlag(ctx, "is develope mode for Webbook", on); }

    public static void setDevelopeModeForPrayer(Context ctx, boolean on) { putDevelopeFlag(ctx, "is develope mode for Prayer", on); }

    /** Page size of the thanks ("한줄감사") list. */
    public static final int mtsNumberPerPage = 20;

    /** Verse to scroll to after a go-to from the dictionary; -1 when none. */
    public static int savedJeolForOridic = -1;

    /** The app version sent to the servers as app_ver; a plain decimal such as "26.02". */
    public static String sAppVer() { return BuildConfig.VERSION_NAME; }

    // ---------------------------------------------------------------------------------------
    // Dates

    private static Date parseDateTime(String s) {
        if (!bNotNil(s)) return null;
        String t = s.trim();
        String[] patterns = {"yyyy-MM-dd HH:mm:ss", "yyyy-MM-dd HH:mm", "yyyy-MM-dd"};
        for (String p : patterns) {
            if (t.length() < p.length()) continue;
            try {
                SimpleDateFormat f = new SimpleDateFormat(p, Locale.US);
                f.setLenient(false);
                return f.parse(t.substring(0, p.length()));
            } catch (Exception ignored) {
            }
        }
        return null;
    }

    /** True when the free period that ends at period ("yyyy-MM-dd HH:mm:ss") is over; true for null or bad input. */
    public static boolean compareToNowBy(String period) {
        Date d = parseDateTime(period);
        return d == null || !d.after(new Date());
    }

    /** Whole days left until period, rounded up; 0 when it is past or unreadable. */
    public static int geDaysPeriod(String period) {
        Date d = parseDateTime(period);
        if (d == null) return 0;
        long ms = d.getTime() - System.currentTimeMillis();
        return ms <= 0 ? 0 : (int) ((ms + 86400000L - 1) / 86400000L);
    }

    /** Today for the daily thanks alarm title, e.g. "3월 5일 (화)". */
    public static String getDateForMTS_alarm() {
        return new SimpleDateFormat("M월 d일 (E)", Locale.KOREAN).format(new Date());
    }

    /** Today plus days, "yyyy-MM-dd". */
    public static String strDateWithDaysIntervalSince(int days) {
        Calendar cal = Calendar.getInstance();
        cal.add(Calendar.DAY_OF_YEAR, days);
        return new SimpleDateFormat("yyyy-MM-dd", Locale.US).format(cal.getTime());
    }

    /** Now minus minutes, "yyyy-MM-dd HH:mm:ss" (a negative count gives a later time). */
    public static String strPreDateTime(int minutes) {
        Calendar cal = Calendar.getInstance();
        cal.add(Calendar.MINUTE, -minutes);
        return new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.US).format(cal.getTime());
    }

    /**
     * SNS-style time of "yyyy-MM-dd HH:mm:ss": "방금 전", "N분 전", "N시간 전" today, then "어제 …",
     * "M월 d일" this year and "yyyy년 M월 d일" before. With withTime the older forms carry the time
     * after one space ("어제 14:05", "3월5일 14:05", "2023.3.5 14:05"), which callers may break.
     */
    public static String snsCalculateDateTimeFromString(String dateTime, boolean withTime) {
        Date d = parseDateTime(dateTime);
        if (d == null) return dateTime == null ? "" : dateTime;
        Calendar now = Calendar.getInstance();
        Calendar when = Calendar.getInstance();
        when.setTime(d);
        Calendar yesterday = Calendar.getInstance();
        yesterday.add(Calendar.DAY_OF_YEAR, -1);
        String hm = new SimpleDateFormat("HH:mm", Locale.US).format(d);
        if (sameDay(now, when)) {
            long sec = (now.getTimeInMillis() - when.getTimeInMillis()) / 1000;
            if (sec < 60) return "방금 전";
            if (sec < 3600) return String.format(Locale.US, "%d분 전", sec / 60);
            return String.format(Locale.US, "%d시간 전", sec / 3600);
        }
        if (sameDay(yesterday, when)) {
            if (withTime) return "어제 " + hm;
            int h = when.get(Calendar.HOUR_OF_DAY);
            return h < 12 ? String.format(Locale.US, "어제 오전 %d시", h) : h == 12 ? "어제 정오" : String.format(Locale.US, "어제 오후 %d시", h - 12);
        }
        if (now.get(Calendar.YEAR) == when.get(Calendar.YEAR))
            return new SimpleDateFormat(withTime ? "M월d일 HH:mm" : "M월 d일", Locale.KOREAN).format(d);
        return new SimpleDateFormat(withTime ? "yyyy.M.d HH:mm" : "yyyy년 M월 d일", Locale.KOREAN).format(d);
    }

    private static boolean sameDay(Calendar a, Calendar b) {
        return a.get(Calendar.YEAR) == b.get(Calendar.YEAR) && a.get(Calendar.DAY_OF_YEAR) == b.get(Calendar.DAY_OF_YEAR);
    }

    // ---------------------------------------------------------------------------------------
    // Strings for HTML, JavaScript and the editors

    /** Base64 (NO_WRAP) of the UTF-8 bytes; pages read it with decodeURIComponent(escape(atob('…'))). */
    public static String getJsSafeStr(String s) {
        if (s == null) return "";
        return Base64.encodeToString(s.getBytes(StandardCharsets.UTF_8), Base64.NO_WRAP);
    }

    /** PHP-style escaping of user text before it is stored (the server and other clients share it). */
    public static String htmlspecialchars_encode(String s) {
        if (s == null) return "";
        return s.replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;")
                .replace("\"", "&quot;").replace("'", "&#039;");
    }

    public static String htmlspecialchars_decode(String s) {
        if (s == null) return "";
        return s.replace("&lt;", "<").replace("&gt;", ">").replace("&quot;", "\"")
                .replace("&#039;", "'").replace("&#39;", "'").replace("&apos;", "'").replace("&amp;", "&");
    }

    /** A decoded memo for the editor: HTML line breaks left by other clients become newlines. */
    public static String strReplaceForEditMemo(String memo) {
        if (memo == null) return "";
        return memo.replace("\r\n", "\n").replace("\r", "\n")
                .replaceAll("(?i)<br\\s*/?>", "\n").replace("&nbsp;", " ");
    }

    /** Text for a double-quoted JS literal in loadUrl("javascript:f(\"%s\")"); % is escaped since loadUrl decodes it. */
    public static String strReplaceForJsonParam(String s) {
        if (s == null) return "";
        StringBuilder sb = new StringBuilder(s.length() + 16);
        for (int i = 0; i < s.length(); i++) {
            char c = s.charAt(i);
            switch (c) {
                case '\\': sb.append("\\\\"); break;
                case '"': sb.append("\\\""); break;
                case '\'': sb.append("\\'"); break;
                case '\n': sb.append("\\n"); break;
                case '\r': sb.append("\\r"); break;
                case '\t': sb.append("\\t"); break;
                case '\u2028': sb.append("\\u2028"); break;
                case '\u2029': sb.append("\\u2029"); break;
                case '%': sb.append("%25"); break;
                default: sb.append(c);
            }
        }
        return sb.toString();
    }

    /**
     * Last pass on memo HTML before it is inlined in a page: carriage returns go, the line and
     * paragraph separators and stray newlines (which end a JS string) become <br>, and other
     * control characters are dropped. Tags made by getMemoHtml_* stay as they are.
     */
    public static String escape_hella_str(String html) {
        if (html == null) return "";
        StringBuilder sb = new StringBuilder(html.length());
        for (int i = 0; i < html.length(); i++) {
            char c = html.charAt(i);
            if (c == '\r') continue;
            if (c == '\n' || c == '\u2028' || c == '\u2029') sb.append("<br>");
            else if (c < 0x20 && c != '\t') continue;
            else sb.append(c);
        }
        return sb.toString();
    }

    // ---------------------------------------------------------------------------------------
    // Verse markup. The text database marks red letters (words of Jesus) with <r>…</r>; the
    // helpers below also handle the other verse markup: <i> emphasis, <h…> in-verse headings,
    // <o> original-text notes and <p>/<br> paragraph and line breaks.

    private static final Pattern H_BLOCK = Pattern.compile("(?is)<h[1-6]?(\\s[^>]*)?>.*?</h[1-6]?\\s*>");
    private static final Pattern H_TAG = Pattern.compile("(?i)</?h[1-6]?(\\s[^>]*)?/?>");
    private static final Pattern O_BLOCK = Pattern.compile("(?is)<o(\\s[^>]*)?>.*?</o\\s*>");
    private static final Pattern O_TAG = Pattern.compile("(?i)</?o(\\s[^>]*)?/?>");
    private static final Pattern I_TAG = Pattern.compile("(?i)</?[ir](\\s[^>]*)?>");
    private static final Pattern P_TAG = Pattern.compile("(?i)</?p(\\s[^>]*)?>");
    private static final Pattern BR_TAG = Pattern.compile("(?i)<br\\s*/?>");
    private static final Pattern ANY_TAG = Pattern.compile("<[^>]*>");

    /** Removes in-verse headings with their text (the section title has its own column). */
    public static String flattenHtags(String s) {
        if (s == null) return "";
        return H_TAG.matcher(H_BLOCK.matcher(s).replaceAll("")).replaceAll("");
    }

    /** Removes the red-letter and emphasis tags, keeping their text (used when red letters are off). */
    public static String flattenItags(String s) {
        if (s == null) return "";
        return I_TAG.matcher(s).replaceAll("");
    }

    /** Removes original-text notes with their text. */
    public static String flattenOtext(String s) {
        if (s == null) return "";
        return O_TAG.matcher(O_BLOCK.matcher(s).replaceAll("")).replaceAll("");
    }

    /** Joins a verse split over several lines into one line ("setted the_the_continue"). */
    public static String stripTagForTheOne(String s) {
        if (s == null) return "";
        String t = BR_TAG.matcher(s).replaceAll(" ");
        t = P_TAG.matcher(t).replaceAll(" ");
        return t.replaceAll("[ \\t\\n]{2,}", " ").trim();
    }

    /** A verse for its own row (line mode): block tags go; line breaks and inline tags stay. */
    public static String stripTagsForLineMode(String s) {
        if (s == null) return "";
        String t = P_TAG.matcher(s).replaceAll("");
        t = t.replace("<em></em>", "");
        return t.replaceAll("\\n", " ").trim();
    }

    /**
     * A verse as the inner HTML of its <ul class='ul_line'> in paragraph mode: an empty <em></em>
     * (the verse break the page styles) and the verse in <li><cite>…</cite></li>, where pages put
     * highlights on <li> and bookmark colours on <cite>.
     */
    public static String stringForOnePhraseMode(String s) {
        String t = stripTagsForLineMode(s);
        return "<em></em><li><cite>" + t + "</cite></li>";
    }

    /** Plain text of verse markup: tags removed (text kept), entities decoded, spaces collapsed. */
    public static String flattenAllHTML(String html) {
        return flattenAllHTML(html, false, 0);
    }

    /** As flattenAllHTML(html); keepLineBreaks turns <br>, </p> and </li> into newlines, maxLen > 0 cuts the result. */
    public static String flattenAllHTML(String html, boolean keepLineBreaks, int maxLen) {
        if (html == null) return "";
        String br = keepLineBreaks ? "\n" : " ";
        String t = BR_TAG.matcher(html).replaceAll(br);
        t = t.replaceAll("(?i)</(p|li|ul|div)\\s*>", br);
        t = ANY_TAG.matcher(t).replaceAll("");
        t = decodeEntities(t);
        t = keepLineBreaks ? t.replaceAll("[ \\t\\u00a0]+", " ").replaceAll(" *\\n *", "\n") : t.replaceAll("\\s+", " ");
        t = t.trim();
        if (maxLen > 0 && t.length() > maxLen) t = t.substring(0, maxLen);
        return t;
    }

    private static final Pattern ENTITY = Pattern.compile("&(#[0-9]{1,7}|#[xX][0-9a-fA-F]{1,6}|[a-zA-Z]{2,6});");

    private static String decodeEntities(String s) {
        if (s.indexOf('&') < 0) return s;
        Matcher m = ENTITY.matcher(s);
        StringBuffer sb = new StringBuffer();
        while (m.find()) {
            String e = m.group(1), r = null;
            try {
                if (e.startsWith("#x") || e.startsWith("#X")) r = new String(Character.toChars(Integer.parseInt(e.substring(2), 16)));
                else if (e.startsWith("#")) r = new String(Character.toChars(Integer.parseInt(e.substring(1))));
            } catch (Exception ignored) {
            }
            if (r == null) {
                switch (e) {
                    case "nbsp": r = " "; break;
                    case "amp": r = "&"; break;
                    case "lt": r = "<"; break;
                    case "gt": r = ">"; break;
                    case "quot": r = "\""; break;
                    case "apos": r = "'"; break;
                    default: r = m.group();
                }
            }
            m.appendReplacement(sb, Matcher.quoteReplacement(r));
        }
        m.appendTail(sb);
        return sb.toString();
    }

    /** A verse as plain text: headings and notes dropped, then every tag flattened. */
    public static String plainVerse(String raw) {
        return flattenAllHTML(flattenOtext(flattenHtags(raw)));
    }

    // ---------------------------------------------------------------------------------------
    // Book names and references

    /** Short English book names for the "Gen1:1" reference style. */
    private static final String[] _arrEabbr = {"",
            "Gen", "Exod", "Lev", "Num", "Deut", "Josh", "Judg", "Ruth", "1Sam", "2Sam", "1Kgs", "2Kgs",
            "1Chr", "2Chr", "Ezra", "Neh", "Esth", "Job", "Ps", "Prov", "Eccl", "Song", "Isa", "Jer",
            "Lam", "Ezek", "Dan", "Hos", "Joel", "Amos", "Obad", "Jonah", "Mic", "Nah", "Hab", "Zeph",
            "Hag", "Zech", "Mal", "Matt", "Mark", "Luke", "John", "Acts", "Rom", "1Cor", "2Cor", "Gal",
            "Eph", "Phil", "Col", "1Thess", "2Thess", "1Tim", "2Tim", "Titus", "Phlm", "Heb", "Jas", "1Pet",
            "2Pet", "1John", "2John", "3John", "Jude", "Rev"};

    private static boolean isBindx(int b) { return b >= 1 && b < _arrBcode.length; }

    private static String jeolRange(int jeolS, int jeolE) {
        return jeolE > jeolS ? jeolS + "-" + jeolE : "" + jeolS;
    }

    private static String jangUnit(int bindx) { return bindx == 19 ? "편" : "장"; }

    /** "창1:2" or "창1:2-5". */
    public static String get_sBibleCodeJJ(int iBindx, int iBjang, int jeolS, int jeolE) {
        if (!isBindx(iBindx)) return "";
        return _arrBcode[iBindx] + iBjang + ":" + jeolRange(jeolS, jeolE);
    }

    /** "창 1장" ("시 23편"). */
    public static String get_sBibleCodeJ_iUcode(int iUcode) {
        int b = iUcode / 1000, j = iUcode % 1000;
        if (!isBindx(b)) return "";
        return _arrBcode[b] + " " + j + jangUnit(b);
    }

    /** "창세기 1장", or "창세기 1~3장" for a range; bookKey is a short key such as "창" (read_record.unit_r1). */
    public static String get_sBibleNameJ(String bookKey, int jang, int plusJang) {
        int b = bookKey == null ? -1 : Arrays.asList(_arrBcode).indexOf(bookKey);
        String name = isBindx(b) ? _arrBname[b] : (bookKey == null ? "" : bookKey);
        String unit = jangUnit(b);
        return jang < plusJang ? String.format(Locale.US, "%s %d~%d%s", name, jang, plusJang, unit)
                : String.format(Locale.US, "%s %d%s", name, jang, unit);
    }

    /** "창세기 1:2" or "창세기 1:2-5". */
    public static String get_sBibleNameJJ(int iBindx, int iBjang, int jeolS, int jeolE) {
        if (!isBindx(iBindx)) return "";
        return _arrBname[iBindx] + " " + iBjang + ":" + jeolRange(jeolS, jeolE);
    }

    /** "창세기 1장" ("시편 23편"). */
    public static String get_sBibleNameJ_iUcode(int iUcode) {
        int b = iUcode / 1000, j = iUcode % 1000;
        if (!isBindx(b)) return "";
        return _arrBname[b] + " " + j + jangUnit(b);
    }

    /** "창 1:2-5": the short code with a space before the chapter. */
    public static String get_sBibleSpaceJJ(int iBindx, int iBjang, int jeolS, int jeolE) {
        if (!isBindx(iBindx)) return "";
        return _arrBcode[iBindx] + " " + iBjang + ":" + jeolRange(jeolS, jeolE);
    }

    public static String get_sEname_iBindx(int iBindx) {
        return isBindx(iBindx) ? _arrEname[iBindx] : "";
    }

    /** "Genesis 1:2-5". */
    public static String get_sEngBibleNameJJ(int iBindx, int iBjang, int jeolS, int jeolE) {
        if (!isBindx(iBindx)) return "";
        return _arrEname[iBindx] + " " + iBjang + ":" + jeolRange(jeolS, jeolE);
    }

    /** True when bookKey is a New Testament book of bookKeys (39 Old Testament keys come first). */
    public static boolean isNewTestament(String[] bookKeys, String bookKey) {
        if (bookKeys == null || bookKey == null) return false;
        return Arrays.asList(bookKeys).indexOf(bookKey) >= 39;
    }

    /** Book name or abbreviation → book index, for the reference parsers. */
    private static final HashMap<String, Integer> BOOK_INDEX = new HashMap<>();
    private static final String BOOK_ALTERNATION;
    static {
        for (int b = 1; b < _arrBcode.length; b++) { BOOK_INDEX.put(_arrBname[b], b); BOOK_INDEX.put(_arrBcode[b], b); }
        BOOK_INDEX.put("요한일서", 62); BOOK_INDEX.put("요한이서", 63); BOOK_INDEX.put("요한삼서", 64);
        ArrayList<String> names = new ArrayList<>(BOOK_INDEX.keySet());
        names.sort((x, y) -> y.length() != x.length() ? y.length() - x.length() : x.compareTo(y));
        StringBuilder sb = new StringBuilder();
        for (String n : names) { if (sb.length() > 0) sb.append('|'); sb.append(Pattern.quote(n)); }
        BOOK_ALTERNATION = sb.toString();
    }

    /** A whole link: "창1:1", "창세기 1:1-5", "시 23편 1절", "[요3:16]", "@창1:1", or a chapter ("창1", "시23편"). */
    private static final Pattern LINK_WHOLE = Pattern.compile("^\\s*[@\\[(]?\\s*(" + BOOK_ALTERNATION + ")\\s?([0-9]{1,3})\\s?"
            + "(?:(?:편|장|:)\\s?([0-9]{1,3})\\s?(?:절)?(?:\\s?[-~]\\s?([0-9]{1,3})\\s?(?:절)?)?|편|장)?\\s*[\\])]?\\s*$");

    /**
     * A reference inside free text (same syntax as the editors' colouring): optional @, a book,
     * chapter and verse, optional end verse. It may not follow a letter or digit, so that words
     * such as "오전 10:30" are not taken for a book abbreviation.
     */
    private static final String LINK_IN_TEXT = "(?<![가-힣A-Za-z0-9])@?(?:" + BOOK_ALTERNATION + ")(?: )?[0-9]{1,3}(?:편|장|:)(?: )?[0-9]{1,3}(?:절)?(?:[-~][0-9]{1,3}(?:절)?)?";

    /**
     * One reference of a ';'-separated link as decimal strings "iBindx", "iBjang", "iBjeolS",
     * "iBjeolE"; an empty map when it is not a valid reference. A chapter alone covers its verses.
     */
    public static HashMap<String, String> get_iBcodes_from_sLink(String ref) {
        HashMap<String, String> d = new HashMap<>();
        if (ref == null) return d;
        Matcher m = LINK_WHOLE.matcher(ref);
        if (!m.matches()) return d;
        Integer b = BOOK_INDEX.get(m.group(1));
        if (b == null) return d;
        int jang = Integer.parseInt(m.group(2));
        if (jang < 1 || jang > get_iBjangSu_iBindx(b)) return d;
        int jeolS, jeolE;
        if (m.group(3) != null) {
            jeolS = Integer.parseInt(m.group(3));
            jeolE = m.group(4) != null ? Integer.parseInt(m.group(4)) : jeolS;
        } else {
            jeolS = 1;
            jeolE = dbHelper_GPBIBLE != null ? get_iJeolSu(get_iUcode_iBindx(b, jang)) : 1;
        }
        if (jeolS < 1) return d;
        if (jeolE < jeolS) jeolE = jeolS;
        d.put("iBindx", "" + b); d.put("iBjang", "" + jang); d.put("iBjeolS", "" + jeolS); d.put("iBjeolE", "" + jeolE);
        return d;
    }

    /** The short code ("창1:1-3") of a reference typed in text, or null when it is not one. */
    private static String normalizedLink(String typed) {
        HashMap<String, String> d = get_iBcodes_from_sLink(typed);
        if (d.isEmpty()) return null;
        return get_sBibleCodeJJ(Integer.parseInt(d.get("iBindx")), Integer.parseInt(d.get("iBjang")),
                Integer.parseInt(d.get("iBjeolS")), Integer.parseInt(d.get("iBjeolE")));
    }

    // ---------------------------------------------------------------------------------------
    // Memo text: #hashtags and Bible references

    /** Hash tags in raw text (as the editors colour them) and in stored, HTML-encoded memo text. */
    private static final Pattern HASH_TAG = Pattern.compile("#[^#@ \\n\\t`'\".,;]+");
    private static final Pattern LINK_TEXT = Pattern.compile(LINK_IN_TEXT);
    private static final Pattern HASH_AND_LINK_TEXT = Pattern.compile("(" + HASH_TAG.pattern() + ")|(" + LINK_IN_TEXT + ")");
    private static final Pattern HASH_AND_LINK_HTML = Pattern.compile("(?<!&)#([^#@\\s`'\".,;&<>\\\\]+)|(" + LINK_IN_TEXT + ")");

    /** Raw memo text with #hashtags in hashColor and Bible references in linkColor, for an EditText. */
    public static SpannableStringBuilder appendAttrStyleHashAndLink_InAttrText(String text, int hashColor, int linkColor) {
        SpannableStringBuilder ssb = new SpannableStringBuilder(text == null ? "" : text);
        if (text == null) return ssb;
        Matcher m = HASH_AND_LINK_TEXT.matcher(text);
        while (m.find()) {
            if (m.group(1) != null) {
                ssb.setSpan(new ForegroundColorSpan(hashColor), m.start(), m.end(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
            } else if (normalizedLink(m.group(2)) != null) {
                ssb.setSpan(new ForegroundColorSpan(linkColor), m.start(), m.end(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
            }
        }
        return ssb;
    }

    /**
     * Stored memo HTML for a page: newlines become <br>, each #hashtag and Bible reference of the
     * text (not of tags) becomes a span whose onclick runs hashJs / linkJs with the tag ("#word",
     * as myhash keeps it) or the short code ("창1:1-3", the form get_iBcodes_from_sLink reads) put in for %s.
     */
    private static String memoHtml(String memo, String hashJs, String linkJs) {
        if (memo == null) return "";
        String s = memo.replace("\r\n", "\n").replace("\r", "\n");
        StringBuilder out = new StringBuilder(s.length() + 64);
        Matcher tag = ANY_TAG.matcher(s);
        int pos = 0;
        while (true) {
            boolean found = tag.find();
            int end = found ? tag.start() : s.length();
            String text = s.substring(pos, end);
            Matcher m = HASH_AND_LINK_HTML.matcher(text);
            int last = 0;
            while (m.find()) {
                String repl = null;
                if (m.group(1) != null) {
                    String h = m.group(1);
                    repl = String.format("<span class='a_hash' data-hash='%s' onclick=\"%s\">#%s</span>", h, String.format(hashJs, "#" + h), h);
                } else {
                    String code = normalizedLink(m.group(2));
                    if (code != null)
                        repl = String.format("<span class='a_link' data-link='%s' onclick=\"%s\">%s</span>", code, String.format(linkJs, code), m.group(2));
                }
                if (repl == null) continue;
                out.append(text.substring(last, m.start()).replace("\n", "<br>")).append(repl);
                last = m.end();
            }
            out.append(text.substring(last).replace("\n", "<br>"));
            if (!found) break;
            out.append(tag.group());
            pos = tag.end();
        }
        return out.toString();
    }

    /** A note memo (ModalNoteList, the setup preview): clicks go to GPBIBLE_NoteList_interface. */
    public static String getMemoHtml_HashAndLink_forMntApp(String memo) {
        return memoHtml(memo,
                "if(window.GPBIBLE_NoteList_interface)GPBIBLE_NoteList_interface.postMessage(JSON.stringify({func:'OpenMntHash',hash:'%s'}));",
                "if(window.GPBIBLE_NoteList_interface)GPBIBLE_NoteList_interface.postMessage(JSON.stringify({func:'OpenLink',link:'%s'}));");
    }

    /** A thanks memo (MyThanksTemplate): clicks post click_memo_hash (the tag with its "#", as myhash keeps it) / click_memo_link to GPBIBLE_MTS_interface. */
    public static String getMemoHtml_HashAndLink_forMtsApp(String memo) {
        return memoHtml(memo,
                "if(window.GPBIBLE_MTS_interface)GPBIBLE_MTS_interface.postMessage(JSON.stringify({func:'click_memo_hash',hash:'%s'}));",
                "if(window.GPBIBLE_MTS_interface)GPBIBLE_MTS_interface.postMessage(JSON.stringify({func:'click_memo_link',link:'%s'}));");
    }

    // ---------------------------------------------------------------------------------------
    // Pasting verse text for "@reference" + Enter in the memo editors. transLink_InAttrText
    // fills these four fields; the editor's dialog shows matchedBcode and changingPhrase and, on
    // "실행", replaces matchString with changingPhrase and puts the caret at
    // matchedRange + changingPhrase.length() - matchedBcode.length(). The editors reset all four
    // to ""/0 when they open.

    /** Text that changingPhrase replaces: the typed "@창1:1". */
    public static String matchString = "";
    /** The typed reference shown in the dialog title; the same text as matchString. */
    public static String matchedBcode = "";
    /** "[창1:1] verse text" that replaces matchString. */
    public static String changingPhrase = "";
    /** Caret position just after the Enter that followed the reference. */
    public static int matchedRange = 0;

    private static final Pattern AT_LINK_BEFORE_ENTER = Pattern.compile("@(?:" + BOOK_ALTERNATION + ")(?: )?[0-9]{1,3}(?:편|장|:)(?: )?[0-9]{1,3}(?:절)?(?:[-~][0-9]{1,3}(?:절)?)?(?=\\n)");

    /** Text of the previous call and how often each "@reference\n" was in it (already offered). */
    private static String _sTransPrevText = null;
    private static final HashMap<String, Integer> _dicTransOffered = new HashMap<>();

    private static int countOf(String text, String part) {
        if (text == null || part == null || part.isEmpty()) return 0;
        int n = 0;
        for (int i = text.indexOf(part); i >= 0; i = text.indexOf(part, i + part.length())) n++;
        return n;
    }

    /**
     * Looks for an "@reference" that was ended with Enter and not offered yet; when the passage
     * has text, fills matchString, matchedBcode, changingPhrase and matchedRange and returns true.
     */
    public static boolean transLink_InAttrText(String wholeText) {
        if (wholeText == null) return false;
        boolean fresh = matchString.isEmpty() && matchedBcode.isEmpty() && changingPhrase.isEmpty() && matchedRange == 0;
        if (fresh) {
            _dicTransOffered.clear();
        } else if (_sTransPrevText != null && !changingPhrase.isEmpty()
                && countOf(wholeText, changingPhrase) > countOf(_sTransPrevText, changingPhrase)) {
            // the last offer was taken: its "@reference" was replaced everywhere
            _dicTransOffered.remove(matchString);
        }
        _sTransPrevText = wholeText;

        Matcher m = AT_LINK_BEFORE_ENTER.matcher(wholeText);
        HashMap<String, Integer> counts = new HashMap<>();
        String found = null;
        int foundEnd = -1;
        while (m.find()) {
            String typed = m.group();
            int cnt = counts.containsKey(typed) ? counts.get(typed) + 1 : 1;
            counts.put(typed, cnt);
            Integer offered = _dicTransOffered.get(typed);
            if (cnt > (offered == null ? 0 : offered)) { found = typed; foundEnd = m.end(); }
        }
        _dicTransOffered.clear();
        _dicTransOffered.putAll(counts);
        if (found == null) return false;

        HashMap<String, String> d = get_iBcodes_from_sLink(found);
        if (d.isEmpty()) return false;
        int b = Integer.parseInt(d.get("iBindx")), j = Integer.parseInt(d.get("iBjang"));
        int s = Integer.parseInt(d.get("iBjeolS")), e = Integer.parseInt(d.get("iBjeolE"));
        String text = joinPlainVerses(getVersion_forNoteEdit(), get_iUcode_iBindx(b, j), s, e);
        if (bSpace(text)) return false;

        matchString = found;
        matchedBcode = found;
        changingPhrase = "[" + get_sBibleCodeJJ(b, j, s, e) + "] " + text;
        matchedRange = foundEnd + 1;
        return true;
    }

    // ---------------------------------------------------------------------------------------
    // Verse text (bible7_phrase of CC.dbHelper_GPBIBLE)

    /**
     * Raw verse markup of verses jeolS..jeolE of chapter iUcode in each version of vers that the
     * database holds (_arrVerCodes): verse → {ver → text}, in verse order.
     */
    private static TreeMap<Integer, HashMap<String, String>> readPhraseRows(Collection<String> vers, int iUcode, int jeolS, int jeolE) {
        TreeMap<Integer, HashMap<String, String>> rows = new TreeMap<>();
        if (dbHelper_GPBIBLE == null || vers == null) return rows;
        ArrayList<String> cols = new ArrayList<>();
        for (String v : vers) if (v != null && Arrays.asList(_arrVerCodes).contains(v) && !cols.contains(v)) cols.add(v);
        if (cols.isEmpty()) return rows;
        StringBuilder sel = new StringBuilder("SELECT `unit_jeol`");
        for (String v : cols) sel.append(", `phrase_").append(v).append('`');
        sel.append(" FROM `bible7_phrase` WHERE `unit_code`=? AND `unit_jeol` BETWEEN ? AND ? ORDER BY `unit_jeol`");
        Cursor c = dbHelper_GPBIBLE.getReadableDatabase().rawQuery(sel.toString(),
                new String[]{"" + iUcode, "" + jeolS, "" + Math.max(jeolS, jeolE)});
        while (c.moveToNext()) {
            HashMap<String, String> r = new HashMap<>();
            for (int k = 0; k < cols.size(); k++) r.put(cols.get(k), c.isNull(k + 1) ? "" : c.getString(k + 1));
            rows.put(c.getInt(0), r);
        }
        c.close();
        return rows;
    }

    /** Plain text of a passage in ver, verses joined by a space. */
    private static String joinPlainVerses(String ver, int iUcode, int jeolS, int jeolE) {
        StringBuilder sb = new StringBuilder();
        for (HashMap<String, String> r : readPhraseRows(Arrays.asList(ver), iUcode, jeolS, jeolE).values()) {
            String t = plainVerse(r.get(ver));
            if (t.isEmpty()) continue;
            if (sb.length() > 0) sb.append(' ');
            sb.append(t);
        }
        return sb.toString();
    }

    /** Plain text of a passage in ver, at most maxLen characters (list previews). */
    public static String getSubPhrase(String ver, int iUcode, int jeolS, int jeolE, int maxLen) {
        String t = joinPlainVerses(ver, iUcode, jeolS, jeolE);
        return (maxLen > 0 && t.length() > maxLen) ? t.substring(0, maxLen) : t;
    }

    /** The stored excerpt of a passage (mnt_phrase250, bmk_phrase250, notification bodies): 250 characters of the standard version. */
    public static String getPhrase250_iUcode(int iUcode, int jeolS, int jeolE) {
        return getSubPhrase(STD_VERSION, iUcode, jeolS, jeolE, 250);
    }

    /**
     * One element per verse jeolS..jeolE: {"unit_jeol": Integer, "phrases": {"phrase_<ver>": plain
     * text}} for every ver of verIds ("" where a version or verse has no text).
     */
    public static ArrayList<Object> getArrayMultiTr(ArrayList<String> verIds, int bindx, int bjang, int jeolS, int jeolE) {
        ArrayList<Object> list = new ArrayList<>();
        if (jeolS < 1 || jeolE < jeolS || verIds == null) return list;
        TreeMap<Integer, HashMap<String, String>> rows = readPhraseRows(verIds, get_iUcode_iBindx(bindx, bjang), jeolS, jeolE);
        for (int jeol = jeolS; jeol <= jeolE; jeol++) {
            HashMap<String, String> r = rows.get(jeol);
            HashMap<String, String> phrases = new HashMap<>();
            for (String v : verIds) phrases.put("phrase_" + v, (r == null || r.get(v) == null) ? "" : plainVerse(r.get(v)));
            HashMap<String, Object> item = new HashMap<>();
            item.put("unit_jeol", jeol);
            item.put("phrases", phrases);
            list.add(item);
        }
        return list;
    }

    /**
     * Verses of a passage for the dictionary link view: {"Jeol": Integer, "Phrase": html} with the
     * words that bible_code_phrase tags with strongCode in <span class='used'>.
     */
    public static ArrayList<HashMap<String, Object>> getArrayBibleCodePhrase(String strongCode, int bindx, int bjang, int jeolS, int jeolE) {
        ArrayList<HashMap<String, Object>> list = new ArrayList<>();
        if (dbHelper_GPBIBLE == null) return list;
        SQLiteDatabase db = dbHelper_GPBIBLE.getReadableDatabase();
        int iUcode = get_iUcode_iBindx(bindx, bjang);
        Cursor c = db.rawQuery("SELECT `unit_id`, `unit_jeol`, `phrase_rv` FROM `bible7_phrase` WHERE `unit_code`=? AND `unit_jeol` BETWEEN ? AND ? ORDER BY `unit_jeol`",
                new String[]{"" + iUcode, "" + jeolS, "" + Math.max(jeolS, jeolE)});
        while (c.moveToNext()) {
            String phrase = plainVerse(c.getString(2));
            Cursor w = db.rawQuery("SELECT DISTINCT `phrase` FROM `bible_code_phrase` WHERE `unit_id`=? AND `strong_code`=?",
                    new String[]{"" + c.getLong(0), strongCode == null ? "" : strongCode});
            while (w.moveToNext()) {
                String word = w.getString(0);
                if (bNotNil(word)) phrase = phrase.replace(word, "<span class='used'>" + word + "</span>");
            }
            w.close();
            HashMap<String, Object> r = new HashMap<>();
            r.put("Jeol", c.getInt(1));
            r.put("Phrase", phrase);
            list.add(r);
        }
        c.close();
        return list;
    }

    /** Clipboard or share text of a passage in ver, laid out by the copy prefs (makePhraseForCopy). */
    public static String getPhrase_forCopyShare(String ver, int bindx, int bjang, int jeolS, int jeolE) {
        ArrayList<String> verses = new ArrayList<>();
        for (HashMap<String, String> r : getArrayPhrase(ver, bindx, bjang, jeolS, jeolE)) verses.add(plainVerse(r.get("phrase_f")));
        return makePhraseForCopy(verses, bindx, bjang, jeolS, jeolE, ver);
    }

    /**
     * Copy text of plain verses jeolS.. (one string per verse) by the prefs of the copy settings:
     * - "setted copy-paste-type": verse numbers 0 기본 "1 ", 1 절번호 "1절 ", 2 괄호 "(1)", 3 없음 "1"
     *   (2 and 3 followed by "setted copy-paste-char-after-num": 0 none, 1 space, 2 ".", 3 ")");
     *   a single verse gets no number;
     * - "setted copy-code-locate": the reference 0 none, 1 before, 2 after, 3 on the line below;
     * - "setted copy-code-type": 0 "창1:1", 1 "창 1:1", 2 "창세기1:1", 3 "창세기 1:1", 4 "Gen1:1".
     */
    public static String makePhraseForCopy(ArrayList<String> plainVerses, int iBindx, int iBjang, int jeolS, int jeolE, String ver) {
        if (plainVerses == null) plainVerses = new ArrayList<>();
        int type = DFTInt("setted copy-paste-type", 3);
        int after = DFTInt("setted copy-paste-char-after-num", 0);
        int locate = DFTInt("setted copy-code-locate", 1);
        int codeType = DFTInt("setted copy-code-type", 0);
        String[] afterChars = {"", " ", ".", ")"};
        String afterChar = (after >= 0 && after < afterChars.length) ? afterChars[after] : "";
        boolean numbered = plainVerses.size() > 1;

        StringBuilder body = new StringBuilder();
        for (int i = 0; i < plainVerses.size(); i++) {
            String v = plainVerses.get(i) == null ? "" : plainVerses.get(i).trim();
            if (body.length() > 0) body.append(' ');
            if (numbered) {
                int n = jeolS + i;
                if (type == 0) body.append(n).append(' ');
                else if (type == 1) body.append(n).append("절 ");
                else if (type == 2) body.append('(').append(n).append(')').append(afterChar);
                else body.append(n).append(afterChar);
            }
            body.append(v);
        }

        String code;
        if (!isBindx(iBindx)) code = "";
        else if (codeType == 1) code = get_sBibleSpaceJJ(iBindx, iBjang, jeolS, jeolE);
        else if (codeType == 2) code = _arrBname[iBindx] + iBjang + ":" + jeolRange(jeolS, jeolE);
        else if (codeType == 3) code = get_sBibleNameJJ(iBindx, iBjang, jeolS, jeolE);
        else if (codeType == 4) code = _arrEabbr[iBindx] + iBjang + ":" + jeolRange(jeolS, jeolE);
        else code = get_sBibleCodeJJ(iBindx, iBjang, jeolS, jeolE);

        if (code.isEmpty() || locate == 0) return body.toString();
        if (locate == 2) return body + " " + code;
        if (locate == 3) return body + "\n" + code;
        return code + " " + body;
    }

    /**
     * Copy text of one version in the multi-version view: "[창1:1] text (version name)". The
     * bracketed short code is the link form the memo editors turn into a verse link. When phrase
     * is blank the text is read from the database.
     */
    public static String addBibleLinkAtPhrases(String phrase, int bindx, int bjang, int jeolS, int jeolE, String ver) {
        String text = bSpace(phrase) ? joinPlainVerses(ver, get_iUcode_iBindx(bindx, bjang), jeolS, jeolE) : flattenAllHTML(phrase);
        String name = ver == null ? null : _dicBibleVers.get(ver);
        return "[" + get_sBibleCodeJJ(bindx, bjang, jeolS, jeolE) + "] " + text + (bNotNil(name) ? " (" + name + ")" : "");
    }

    // ---------------------------------------------------------------------------------------
    // UI and system helpers

    public enum WindowSizeClass { COMPACT, MEDIUM, EXPANDED }

    /** Phone or tablet, from the short side of the window in dp (600 and 840 dp breakpoints). */
    public static WindowSizeClass computeWindowSizeClasses(Activity activity) {
        DisplayMetrics dm = activity.getResources().getDisplayMetrics();
        float shortDp = Math.min(dm.widthPixels, dm.heightPixels) / dm.density;
        return shortDp < 600 ? WindowSizeClass.COMPACT : shortDp < 840 ? WindowSizeClass.MEDIUM : WindowSizeClass.EXPANDED;
    }

    /** Free bytes on the internal storage that holds the app's data. */
    public static long getInternalMemorySize(Context ctx, String path) {
        StatFs stat = new StatFs(path != null ? path : Environment.getDataDirectory().getPath());
        return stat.getAvailableBlocksLong() * stat.getBlockSizeLong();
    }

    public static void callAlertDialog(Context ctx, String title, String msg) {
        callAlertDialog(ctx, title, msg, null);
    }

    public static void callAlertDialog(Context ctx, String title, String msg, DialogInterface.OnClickListener onOk) {
        if (ctx instanceof Activity && ((Activity) ctx).isFinishing()) return;
        new AlertDialog.Builder(new ContextThemeWrapper(ctx, R.style.AlertDialogTheme))
                .setTitle(title).setMessage(msg).setCancelable(onOk == null)
                .setPositiveButton("확인", onOk).show();
    }

    public static void toastCenter(Context ctx, String msg) {
        new Handler(Looper.getMainLooper()).post(() -> {
            Toast toast = Toast.makeText(ctx.getApplicationContext(), msg, Toast.LENGTH_SHORT);
            toast.setGravity(Gravity.CENTER, 0, 0);
            toast.show();
        });
    }

    public static int getPX(int dp, Context ctx) {
        return (int) (dp * ctx.getResources().getDisplayMetrics().density);
    }

    /** The on/off state of a toggle kept on a plain Button (its selected state) or a CompoundButton. */
    public static boolean btn_isChecked(Context ctx, Button btn) {
        if (btn == null) return false;
        if (btn instanceof CompoundButton) return ((CompoundButton) btn).isChecked();
        return btn.isSelected();
    }

    /** Sets a toggle kept on a Button: selected state, and a dimmed look when off. */
    public static void btn_setChecked(Button btn, boolean on) {
        if (btn == null) return;
        if (btn instanceof CompoundButton) { ((CompoundButton) btn).setChecked(on); return; }
        btn.setSelected(on);
        btn.setActivated(on);
        btn.setAlpha(on ? 1.0f : 0.5f);
    }

    /** Whether a network with internet access is up. */
    public static boolean isNetStateOn(Context ctx) {
        return getNetworkType(ctx) != 0;
    }

    /** 0 = no connection, 1 = Wi-Fi (or Ethernet), 2 = mobile data or another network. */
    @SuppressWarnings("deprecation")
    public static int getNetworkType(Context ctx) {
        if (ctx == null) return 0;
        ConnectivityManager cm = (ConnectivityManager) ctx.getSystemService(Context.CONNECTIVITY_SERVICE);
        if (cm == null) return 0;
        android.net.Network n = cm.getActiveNetwork();
        NetworkCapabilities caps = n == null ? null : cm.getNetworkCapabilities(n);
        if (caps != null && caps.hasCapability(NetworkCapabilities.NET_CAPABILITY_INTERNET)) {
            if (caps.hasTransport(NetworkCapabilities.TRANSPORT_WIFI) || caps.hasTransport(NetworkCapabilities.TRANSPORT_ETHERNET)) return 1;
            return 2;
        }
        // no capabilities to go by (or an older report): the active network's info
        NetworkInfo info = cm.getActiveNetworkInfo();
        if (info == null || !info.isConnected()) return 0;
        return (info.getType() == ConnectivityManager.TYPE_WIFI || info.getType() == ConnectivityManager.TYPE_ETHERNET) ? 1 : 2;
    }

    /** Whether this app's process is in the foreground. */
    public static boolean isAppOnForeground(Context ctx) {
        if (ctx == null) return false;
        ActivityManager am = (ActivityManager) ctx.getSystemService(Context.ACTIVITY_SERVICE);
        if (am == null || am.getRunningAppProcesses() == null) return false;
        for (ActivityManager.RunningAppProcessInfo p : am.getRunningAppProcesses()) {
            if (p.importance == ActivityManager.RunningAppProcessInfo.IMPORTANCE_FOREGROUND && ctx.getPackageName().equals(p.processName))
                return true;
        }
        return false;
    }

    /** Logs a select_content event, e.g. ("ClickStoreBtn", "역본스토어뷰_열기", "Setup"). */
    public static void loggingEventID_withEventName(String itemId, String itemName, String contentType, FirebaseAnalytics fa) {
        if (fa == null) return;
        Bundle bundle = new Bundle();
        bundle.putString(FirebaseAnalytics.Param.ITEM_ID, itemId);
        bundle.putString(FirebaseAnalytics.Param.ITEM_NAME, itemName);
        bundle.putString(FirebaseAnalytics.Param.CONTENT_TYPE, contentType);
        fa.logEvent(FirebaseAnalytics.Event.SELECT_CONTENT, bundle);
    }

    /**
     * Answers a page's "GetTheme": calls forApp_GetTheme({color_set, theme, is_night,
     * jesus_red_word, font_size}) on it. Colour sets: 1 default, 7 mono, 8 black, 9 night.
     */
    public static void forApp_GetTheme(WebView webView) {
        if (webView == null) return;
        int set = DFTInt("setted color-set", 1);
        JSONObject jo = new JSONObject();
        try {
            jo.put("color_set", set);
            jo.put("theme", set == AppColorClass.ColorSet.kCS_MONO ? "mono" : set == AppColorClass.ColorSet.kCS_BLACK ? "black"
                    : set == AppColorClass.ColorSet.kCS_NIGHT ? "night" : "default");
            jo.put("is_night", set == AppColorClass.ColorSet.kCS_BLACK || set == AppColorClass.ColorSet.kCS_NIGHT);
            jo.put("jesus_red_word", DFTBis("setted jesus-red-word", true));
            jo.put("font_size", DFTInt("setted font-size", 20));
        } catch (Exception ignored) {
        }
        final String js = "javascript:forApp_GetTheme(" + jo + ")";
        webView.post(() -> webView.loadUrl(js));
    }

    /** Whether packageName is installed. */
    public static boolean getPackageDownloadInstallState(String packageName, Context ctx) {
        if (!bNotNil(packageName) || ctx == null) return false;
        try {
            ctx.getPackageManager().getPackageInfo(packageName, 0);
            return true;
        } catch (PackageManager.NameNotFoundException e) {
            return false;
        }
    }


    // ---------------------------------------------------------------------------------------
    // Bookmarks, notes, thanks notes, moims, news and reading-plan records (MyBIBLE, BRT13)
    // Bookmarks (MyBIBLE bookmark). Group lists are {"key", "echo", "cnt"}; get_listBmk_key takes
    // a "key" of get_groupBmk_iSort with the same sort. Sorts: 0 = by month of creation (newest
    // first), 1 = by book in name order, 2 = by book in Bible order.

    /** Soft-deletes a bookmark so that sync carries the deletion; true when a row changed. */
    public static boolean deleteBmk_sBmkNo(String bmkNo, Context ctx) {
        if (bmkNo == null || bmkNo.isEmpty()) return false;
        if (dbHelper_MyBIBLE == null) dbHelper_MyBIBLE = new HelperMyBIBLE(ctx.getApplicationContext());
        ContentValues cv = new ContentValues();
        cv.put("bmk_flag_deleted", "YES");
        cv.put("bmk_flag_sync_server", "NO");
        try {
            return dbHelper_MyBIBLE.getWritableDatabase().update("bookmark", cv, "`bmk_no`=? AND `bmk_flag_deleted`='NO'", new String[]{bmkNo}) > 0;
        } catch (Exception e) {
            e.printStackTrace();
            return false;
        }
    }

    public static ArrayList<HashMap<String, String>> get_groupBmk_iSort(int sort) {
        ArrayList<HashMap<String, String>> groups = new ArrayList<>();
        if (dbHelper_MyBIBLE == null) return groups;
        ArrayList<String> args = new ArrayList<>();
        String where = bmkWhere(args);
        String sql = sort == 1 || sort == 2
                ? "SELECT CAST(`bmk_unit_code`/1000 AS INTEGER) AS `gkey`, COUNT(*) AS `cnt` FROM `bookmark` WHERE " + where + " GROUP BY `gkey` ORDER BY `gkey` ASC"
                : "SELECT substr(`bmk_create_time`,1,7) AS `gkey`, COUNT(*) AS `cnt` FROM `bookmark` WHERE " + where + " GROUP BY `gkey` ORDER BY `gkey` DESC";
        Cursor c = dbHelper_MyBIBLE.getReadableDatabase().rawQuery(sql, args.toArray(new String[0]));
        while (c.moveToNext()) {
            String key = c.getString(0);
            groups.add(bmkMntGroupRow(key, sort == 1 || sort == 2 ? bmkMntEchoOfBook(key) : bmkMntEchoOfMonth(key), c.getInt(1)));
        }
        c.close();
        // 이름순: book groups ordered by the Korean book name
        if (sort == 1) groups.sort((a, b) -> a.get("echo").compareTo(b.get("echo")));
        return groups;
    }

    /**
     * The bookmarks of one group: bmk_no, lucode (verse code of the first verse), title ("창1:2-5"),
     * contents (bmk_phrase250), date (relative time; other than "N분 전"-like values the spaces
     * become <br>) and icon_kind ("bookmark", a CSS suffix of the list template).
     */
    public static ArrayList<HashMap<String, String>> get_listBmk_key(String groupKey, int iSort) {
        ArrayList<HashMap<String, String>> rows = new ArrayList<>();
        if (dbHelper_MyBIBLE == null || groupKey == null || groupKey.isEmpty()) return rows;
        ArrayList<String> args = new ArrayList<>();
        String where = bmkWhere(args);
        String order;
        if (iSort == 1 || iSort == 2) {
            int bindx;
            try { bindx = Integer.parseInt(groupKey); } catch (NumberFormatException e) { return rows; }
            where += " AND `bmk_unit_code` BETWEEN ? AND ?";
            args.add("" + bindx * 1000); args.add("" + (bindx * 1000 + 999));
            order = "`bmk_unit_code` ASC, `bmk_unit_jeol_s` ASC, `bmk_create_time` ASC";
        } else {
            where += " AND substr(`bmk_create_time`,1,7)=?";
            args.add(groupKey);
            order = "`bmk_create_time` DESC, `bmk_no` DESC";
        }
        Cursor c = dbHelper_MyBIBLE.getReadableDatabase().rawQuery("SELECT `bmk_no`, `bmk_unit_code`, `bmk_unit_jeol_s`, `bmk_unit_jeol_e`, `bmk_create_time`, `bmk_phrase250` FROM `bookmark` WHERE "
                + where + " ORDER BY " + order, args.toArray(new String[0]));
        while (c.moveToNext()) {
            int iUcode = c.getInt(1), jeolS = c.getInt(2), jeolE = c.getInt(3);
            int bindx = iUcode / 1000, bjang = iUcode % 1000;
            String sTime = snsCalculateDateTimeFromString(c.getString(4), true);
            if (!(sTime.contains("방금 전") || sTime.contains("분 전") || sTime.contains("시간 전"))) sTime = sTime.replace(" ", "<br>").replace("\n", "<br>");
            HashMap<String, String> r = new HashMap<>();
            r.put("bmk_no", c.getString(0));
            r.put("lucode", "" + get_iUcodeL_iBindx(bindx, bjang, jeolS));
            r.put("title", get_sBibleCodeJJ(bindx, bjang, jeolS, jeolE));
            r.put("contents", c.getString(5));
            r.put("date", sTime);
            r.put("icon_kind", "bookmark");
            rows.add(r);
        }
        c.close();
        return rows;
    }

    /** Live bookmarks, and when the cut-off is on only those made on or after its date. */
    private static String bmkWhere(ArrayList<String> args) {
        String where = "`bmk_flag_deleted`='NO'";
        if (DFTBis("setted cutoff-on", false)) {
            where += " AND `bmk_create_time`>=?";
            args.add(DFTStr("setted cutoff-date", "2000-01-01"));
        }
        return where;
    }

    // ---------------------------------------------------------------------------------------
    // Notes and highlights (MyBIBLE mynote rows other than 'thanks', with myhash and mylink)
    //
    // Filters: penNo 100 = every pen; where 0 = all, 1 = notes (a title or a memo), 2 = highlights
    // (neither). Sorts, for groups and lists alike: 0 = 등록순 (groups by month of creation, newest
    // first), 1 = 수정순 (by month of the last change), 2 = 성경순 (by book), 3 = by hash tag
    // (key "#word", items newest first; key "#" holds the notes without a tag).

    /** The live note row, already on its first row, or null when it is missing or deleted. */
    public static Cursor get_dictMnt_sMntNo(String mntNo) {
        if (dbHelper_MyBIBLE == null || mntNo == null) return null;
        Cursor c = dbHelper_MyBIBLE.getReadableDatabase().rawQuery("SELECT * FROM `mynote` WHERE `mnt_no`=? AND `mnt_flag_deleted`='NO'", new String[]{mntNo});
        if (c.moveToFirst()) return c;
        c.close();
        return null;
    }

    public static ArrayList<HashMap<String, String>> get_groupMnt_iPenNo(int penNo, int sort, int where) {
        return mntGroupsOf(penNo, sort, where, null);
    }

    /** The same groups, over the notes whose title, memo or verse text holds keyword. */
    public static ArrayList<HashMap<String, String>> get_groupMnt_sKeyword(String keyword, int sort, int where) {
        return mntGroupsOf(100, sort, where, keyword == null ? "" : keyword);
    }

    /** One page of a group: mnt_no, mnt_kind, mnt_title, mnt_memo, mnt_unit_code, mnt_unit_jeol_s/e, mnt_phrase250, mnt_pen_no, mnt_create_time, mnt_modify_time (all text). */
    public static ArrayList<HashMap<String, String>> get_listMnt_key(String groupKey, int penNo, int iSort, int iWhere, int limit, int offset) {
        return mntListOf(groupKey, penNo, iSort, iWhere, null, limit, offset);
    }

    public static ArrayList<HashMap<String, String>> get_listMnt_key_sKeyword(String groupKey, String keyword, int iSort, int iWhere, int limit, int offset) {
        return mntListOf(groupKey, 100, iSort, iWhere, keyword == null ? "" : keyword, limit, offset);
    }

    private static final String kMntUntaggedKey = "#";

    private static ArrayList<HashMap<String, String>> mntGroupsOf(int penNo, int sort, int where, String keyword) {
        ArrayList<HashMap<String, String>> groups = new ArrayList<>();
        if (dbHelper_MyBIBLE == null) return groups;
        SQLiteDatabase db = dbHelper_MyBIBLE.getReadableDatabase();
        ArrayList<String> args = new ArrayList<>();
        String filter = mntWhere(penNo, where, keyword, args);
        String[] a = args.toArray(new String[0]);
        if (sort == 3) {
            Cursor c = db.rawQuery("SELECT H.`hsh_tag`, COUNT(DISTINCT N.`mnt_no`) FROM `myhash` AS H INNER JOIN `mynote` AS N USING (`mnt_no`) WHERE "
                    + filter + " GROUP BY H.`hsh_tag` ORDER BY H.`hsh_tag` ASC", a);
            while (c.moveToNext()) groups.add(bmkMntGroupRow(c.getString(0), c.getString(0), c.getInt(1)));
            c.close();
            c = db.rawQuery("SELECT COUNT(*) FROM `mynote` AS N WHERE " + filter + " AND NOT EXISTS (SELECT 1 FROM `myhash` AS H WHERE H.`mnt_no`=N.`mnt_no`)", a);
            int untagged = c.moveToFirst() ? c.getInt(0) : 0;
            c.close();
            if (untagged > 0) groups.add(bmkMntGroupRow(kMntUntaggedKey, "태그 없음", untagged));
            return groups;
        }
        String keyExpr = sort == 2 ? "CAST(N.`mnt_unit_code`/1000 AS INTEGER)" : sort == 1 ? "substr(N.`mnt_modify_time`,1,7)" : "substr(N.`mnt_create_time`,1,7)";
        Cursor c = db.rawQuery("SELECT " + keyExpr + " AS `gkey`, COUNT(*) FROM `mynote` AS N WHERE " + filter
                + " GROUP BY `gkey` ORDER BY `gkey` " + (sort == 2 ? "ASC" : "DESC"), a);
        while (c.moveToNext()) {
            String key = c.getString(0);
            groups.add(bmkMntGroupRow(key, sort == 2 ? bmkMntEchoOfBook(key) : bmkMntEchoOfMonth(key), c.getInt(1)));
        }
        c.close();
        return groups;
    }

    private static ArrayList<HashMap<String, String>> mntListOf(String groupKey, int penNo, int sort, int where, String keyword, int limit, int offset) {
        ArrayList<HashMap<String, String>> rows = new ArrayList<>();
        if (dbHelper_MyBIBLE == null || groupKey == null || groupKey.isEmpty()) return rows;
        ArrayList<String> args = new ArrayList<>();
        String filter = mntWhere(penNo, where, keyword, args);
        String order;
        if (sort == 3) {
            if (groupKey.equals(kMntUntaggedKey)) {
                filter += " AND NOT EXISTS (SELECT 1 FROM `myhash` AS H WHERE H.`mnt_no`=N.`mnt_no`)";
            } else {
                filter += " AND N.`mnt_no` IN (SELECT `mnt_no` FROM `myhash` WHERE `hsh_tag`=?)";
                args.add(groupKey.startsWith("#") ? groupKey : "#" + groupKey);
            }
            order = "N.`mnt_create_time` DESC, N.`mnt_no` DESC";
        } else if (sort == 2) {
            int bindx;
            try { bindx = Integer.parseInt(groupKey); } catch (NumberFormatException e) { return rows; }
            filter += " AND N.`mnt_unit_code` BETWEEN ? AND ?";
            args.add("" + bindx * 1000); args.add("" + (bindx * 1000 + 999));
            order = "N.`mnt_unit_code` ASC, N.`mnt_unit_jeol_s` ASC, N.`mnt_create_time` ASC";
        } else if (sort == 1) {
            filter += " AND substr(N.`mnt_modify_time`,1,7)=?";
            args.add(groupKey);
            order = "N.`mnt_modify_time` DESC, N.`mnt_no` DESC";
        } else {
            filter += " AND substr(N.`mnt_create_time`,1,7)=?";
            args.add(groupKey);
            order = "N.`mnt_create_time` DESC, N.`mnt_no` DESC";
        }
        args.add("" + Math.max(limit, 0)); args.add("" + Math.max(offset, 0));
        String[] cols = {"mnt_no", "mnt_kind", "mnt_title", "mnt_memo", "mnt_unit_code", "mnt_unit_jeol_s", "mnt_unit_jeol_e", "mnt_phrase250", "mnt_pen_no", "mnt_create_time", "mnt_modify_time"};
        Cursor c = dbHelper_MyBIBLE.getReadableDatabase().rawQuery("SELECT N.`" + String.join("`, N.`", cols) + "` FROM `mynote` AS N WHERE " + filter
                + " ORDER BY " + order + " LIMIT ? OFFSET ?", args.toArray(new String[0]));
        while (c.moveToNext()) {
            HashMap<String, String> r = new HashMap<>();
            for (int i = 0; i < cols.length; i++) r.put(cols[i], c.getString(i));
            rows.add(r);
        }
        c.close();
        return rows;
    }

    /** The note filter on mynote AS N; keyword null means no keyword search. */
    private static String mntWhere(int penNo, int where, String keyword, ArrayList<String> args) {
        String filter = "N.`mnt_flag_deleted`='NO' AND N.`mnt_kind`<>'thanks'";
        if (penNo != 100) { filter += " AND N.`mnt_pen_no`=?"; args.add("" + penNo); }
        if (where == 1) filter += " AND (N.`mnt_title`<>'' OR N.`mnt_memo`<>'')";
        else if (where == 2) filter += " AND N.`mnt_title`='' AND N.`mnt_memo`=''";
        if (DFTBis("setted cutoff-on", false)) {
            filter += " AND N.`mnt_create_time`>=?";
            args.add(DFTStr("setted cutoff-date", "2000-01-01"));
        }
        if (keyword != null) {
            // title and memo are stored html-encoded, so the keyword is compared in that form too
            String like = "%" + htmlspecialchars_encode(keyword).replace("\\", "\\\\").replace("%", "\\%").replace("_", "\\_") + "%";
            String plain = "%" + keyword.replace("\\", "\\\\").replace("%", "\\%").replace("_", "\\_") + "%";
            filter += " AND (N.`mnt_title` LIKE ? ESCAPE '\\' OR N.`mnt_memo` LIKE ? ESCAPE '\\' OR N.`mnt_phrase250` LIKE ? ESCAPE '\\')";
            args.add(like); args.add(like); args.add(plain);
        }
        return filter;
    }

    private static HashMap<String, String> bmkMntGroupRow(String key, String echo, int cnt) {
        HashMap<String, String> g = new HashMap<>();
        g.put("key", key == null ? "" : key);
        g.put("echo", echo == null ? "" : echo);
        g.put("cnt", "" + cnt);
        return g;
    }

    /** "2024-03" → "2024년 3월". */
    private static String bmkMntEchoOfMonth(String yyyyMM) {
        try {
            return String.format(Locale.US, "%s년 %d월", yyyyMM.substring(0, 4), Integer.parseInt(yyyyMM.substring(5, 7)));
        } catch (Exception e) {
            return yyyyMM;
        }
    }

    private static String bmkMntEchoOfBook(String sBindx) {
        try {
            int bindx = Integer.parseInt(sBindx);
            return bindx >= 1 && bindx < _arrBname.length ? _arrBname[bindx] : sBindx;
        } catch (Exception e) {
            return sBindx;
        }
    }

    /**
     * Adds a note. argu: mnt_kind (default "mynote"), mnt_unit_indx, mnt_unit_jang, mnt_unit_jeol_s,
     * mnt_unit_jeol_e, mnt_pen_no (Integer), mnt_create_time (default now), mnt_title and mnt_memo
     * (html-encoded). Returns the new mnt_no, or null on failure.
     */
    public static String insertMnt_dictMnt(HashMap<String, Object> argu, Context ctx) {
        bibleDBHelperSetting(ctx);
        String now = strTodayDateTime();
        String mntNo = getSEQwithKey(now);
        int iUcode = get_iUcode_iBindx_iBjang(argIntOf(argu.get("mnt_unit_indx"), 1), argIntOf(argu.get("mnt_unit_jang"), 1));
        int jeolS = argIntOf(argu.get("mnt_unit_jeol_s"), 1), jeolE = Math.max(jeolS, argIntOf(argu.get("mnt_unit_jeol_e"), jeolS));
        String kind = argStrOf(argu.get("mnt_kind"));
        String createTime = argStrOf(argu.get("mnt_create_time"));
        String title = argStrOf(argu.get("mnt_title")), memo = argStrOf(argu.get("mnt_memo"));
        ContentValues cv = new ContentValues();
        cv.put("mnt_no", mntNo);
        cv.put("mnt_kind", kind.isEmpty() ? "mynote" : kind);
        cv.put("mnt_unit_code", iUcode);
        cv.put("mnt_unit_jeol_s", jeolS);
        cv.put("mnt_unit_jeol_e", jeolE);
        cv.put("mnt_create_time", createTime.isEmpty() ? now : createTime);
        cv.put("mnt_modify_time", now);
        cv.put("mnt_pen_no", argIntOf(argu.get("mnt_pen_no"), 1));
        cv.put("mnt_flag_open_box", "NO");
        cv.put("mnt_flag_share_note", "NO");
        cv.put("mnt_flag_sync_server", "NO");
        cv.put("mnt_flag_deleted", "NO");
        cv.put("mnt_title", title);
        cv.put("mnt_memo", memo);
        cv.put("mnt_phrase250", mntPhrase250Of(iUcode, jeolS, jeolE));
        SQLiteDatabase db = dbHelper_MyBIBLE.getWritableDatabase();
        db.beginTransaction();
        try {
            if (db.insert("mynote", null, cv) == -1) return null;
            mntWriteHashAndLinkRows(db, mntNo, title + "\n" + memo, iUcode, jeolS, jeolE, true);
            db.setTransactionSuccessful();
            return mntNo;
        } catch (Exception e) {
            e.printStackTrace();
            return null;
        } finally {
            db.endTransaction();
        }
    }

    /** Changes a note (argu as insertMnt_dictMnt plus mnt_no) and rebuilds its hash and link rows. */
    public static boolean updateMnt_dictMnt(HashMap<String, Object> argu, Context ctx) {
        bibleDBHelperSetting(ctx);
        String mntNo = argStrOf(argu.get("mnt_no"));
        if (mntNo.isEmpty()) return false;
        int iUcode = get_iUcode_iBindx_iBjang(argIntOf(argu.get("mnt_unit_indx"), 1), argIntOf(argu.get("mnt_unit_jang"), 1));
        int jeolS = argIntOf(argu.get("mnt_unit_jeol_s"), 1), jeolE = Math.max(jeolS, argIntOf(argu.get("mnt_unit_jeol_e"), jeolS));
        String title = argStrOf(argu.get("mnt_title")), memo = argStrOf(argu.get("mnt_memo"));
        ContentValues cv = new ContentValues();
        cv.put("mnt_unit_code", iUcode);
        cv.put("mnt_unit_jeol_s", jeolS);
        cv.put("mnt_unit_jeol_e", jeolE);
        cv.put("mnt_pen_no", argIntOf(argu.get("mnt_pen_no"), 1));
        cv.put("mnt_title", title);
        cv.put("mnt_memo", memo);
        cv.put("mnt_phrase250", mntPhrase250Of(iUcode, jeolS, jeolE));
        cv.put("mnt_modify_time", strTodayDateTime());
        cv.put("mnt_flag_sync_server", "NO");
        SQLiteDatabase db = dbHelper_MyBIBLE.getWritableDatabase();
        db.beginTransaction();
        try {
            if (db.update("mynote", cv, "`mnt_no`=? AND `mnt_flag_deleted`='NO'", new String[]{mntNo}) < 1) return false;
            mntWriteHashAndLinkRows(db, mntNo, title + "\n" + memo, iUcode, jeolS, jeolE, true);
            db.setTransactionSuccessful();
            return true;
        } catch (Exception e) {
            e.printStackTrace();
            return false;
        } finally {
            db.endTransaction();
        }
    }

    /**
     * Soft-deletes a note, highlight or thanks entry so that sync carries the deletion, and drops
     * its hash, link and share rows. True when a live row was deleted.
     */
    public static boolean deleteMnt_sMntNo(String mntNo, Context ctx) {
        if (mntNo == null || mntNo.isEmpty()) return false;
        if (dbHelper_MyBIBLE == null) dbHelper_MyBIBLE = new HelperMyBIBLE(ctx.getApplicationContext());
        ContentValues cv = new ContentValues();
        cv.put("mnt_flag_deleted", "YES");
        cv.put("mnt_flag_sync_server", "NO");
        cv.put("mnt_modify_time", strTodayDateTime());
        SQLiteDatabase db = dbHelper_MyBIBLE.getWritableDatabase();
        String[] arg = {mntNo};
        db.beginTransaction();
        try {
            if (db.update("mynote", cv, "`mnt_no`=? AND `mnt_flag_deleted`='NO'", arg) < 1) return false;
            db.delete("myhash", "`mnt_no`=?", arg);
            db.delete("mylink", "`mnt_no`=?", arg);
            db.delete("myshare", "`mnt_no`=?", arg);
            db.setTransactionSuccessful();
            return true;
        } catch (Exception e) {
            e.printStackTrace();
            return false;
        } finally {
            db.endTransaction();
        }
    }

    /**
     * Rewrites the myhash rows (tags as "#word", html-encoded like the memo) and, with withLinks,
     * the mylink rows of a note from its text: lnk_* is the note's own verses, tgt_* the verses a
     * reference in the text points to.
     */
    private static void mntWriteHashAndLinkRows(SQLiteDatabase db, String mntNo, String textEncoded, int iUcode, int jeolS, int jeolE, boolean withLinks) {
        String text = htmlspecialchars_decode(textEncoded);
        String[] arg = {mntNo};
        db.delete("myhash", "`mnt_no`=?", arg);
        LinkedHashSet<String> tags = new LinkedHashSet<>();
        Matcher m = HASH_TAG.matcher(text);
        while (m.find()) tags.add(htmlspecialchars_encode(m.group()));
        for (String tag : tags) db.execSQL("INSERT INTO `myhash` (`mnt_no`, `hsh_tag`) VALUES (?, ?)", new Object[]{mntNo, tag});
        if (!withLinks) return;
        db.delete("mylink", "`mnt_no`=?", arg);
        LinkedHashSet<String> targets = new LinkedHashSet<>();
        m = LINK_TEXT.matcher(text);
        while (m.find()) {
            HashMap<String, String> d = get_iBcodes_from_sLink(m.group());
            if (d.isEmpty()) continue;
            int tgtUcode = get_iUcode_iBindx_iBjang(Integer.parseInt(d.get("iBindx")), Integer.parseInt(d.get("iBjang")));
            int tgtS = Integer.parseInt(d.get("iBjeolS")), tgtE = Integer.parseInt(d.get("iBjeolE"));
            if (!targets.add(tgtUcode + ":" + tgtS + "-" + tgtE)) continue;
            db.execSQL("INSERT INTO `mylink` (`mnt_no`, `lnk_unit_code`, `lnk_unit_jeol_s`, `lnk_unit_jeol_e`, `tgt_unit_code`, `tgt_unit_jeol_s`, `tgt_unit_jeol_e`) VALUES (?, ?, ?, ?, ?, ?, ?)",
                    new Object[]{mntNo, iUcode, jeolS, jeolE, tgtUcode, tgtS, tgtE});
        }
    }

    /** Rewrites the myshare rows of a thanks entry: one per id it is shared with. */
    private static void mntWriteShareRows(SQLiteDatabase db, String mntNo, boolean share, String shareIds) {
        db.delete("myshare", "`mnt_no`=?", new String[]{mntNo});
        if (!share) return;
        for (String id : get_sShareIds(shareIds)) db.execSQL("INSERT INTO `myshare` (`mnt_no`, `share_id`) VALUES (?, ?)", new Object[]{mntNo, id});
    }

    private static String mntPhrase250Of(int iUcode, int jeolS, int jeolE) {
        try {
            String s = dbHelper_GPBIBLE == null ? "" : getPhrase250_iUcode(iUcode, jeolS, jeolE);
            return s == null ? "" : s;
        } catch (Exception e) {
            e.printStackTrace();
            return "";
        }
    }

    private static int argIntOf(Object o, int def) {
        if (o instanceof Number) return ((Number) o).intValue();
        try { return o == null ? def : Integer.parseInt(o.toString().trim()); } catch (NumberFormatException e) { return def; }
    }

    private static String argStrOf(Object o) { return o == null ? "" : o.toString(); }

    // ---------------------------------------------------------------------------------------
    // Thanks (MyBIBLE mynote rows of kind 'thanks'; mnt_title holds the display number 1, 2, …
    // in creation order, mnt_share_ids "" / "#ALL#" / space-separated moim ids)

    /** Adds a thanks entry from mts_memo (html-encoded), flag_share and share_ids; returns its mnt_no, or null. */
    public static String insertMts_dictMts(HashMap<String, Object> dict, Context ctx) {
        if (dbHelper_MyBIBLE == null) dbHelper_MyBIBLE = new HelperMyBIBLE(ctx.getApplicationContext());
        String now = strTodayDateTime();
        String mntNo = getSEQwithKey(now);
        String memo = argStrOf(dict.get("mts_memo"));
        boolean share = Boolean.TRUE.equals(dict.get("flag_share"));
        String shareIds = share ? argStrOf(dict.get("share_ids")).trim() : "";
        SQLiteDatabase db = dbHelper_MyBIBLE.getWritableDatabase();
        db.beginTransaction();
        try {
            Cursor c = db.rawQuery("SELECT COUNT(*) FROM `mynote` WHERE `mnt_kind`='thanks' AND `mnt_flag_deleted`='NO'", null);
            int count = c.moveToFirst() ? c.getInt(0) : 0;
            c.close();
            ContentValues cv = new ContentValues();
            cv.put("mnt_no", mntNo);
            cv.put("mnt_kind", "thanks");
            cv.put("mnt_create_time", now);
            cv.put("mnt_modify_time", now);
            cv.put("mnt_flag_open_box", "NO");
            cv.put("mnt_flag_share_note", share ? "YES" : "NO");
            cv.put("mnt_flag_sync_server", "NO");
            cv.put("mnt_flag_deleted", "NO");
            cv.put("mnt_title", "" + (count + 1));
            cv.put("mnt_memo", memo);
            cv.put("mnt_share_ids", shareIds);
            if (db.insert("mynote", null, cv) == -1) return null;
            mntWriteHashAndLinkRows(db, mntNo, memo, 0, 0, 0, false);
            mntWriteShareRows(db, mntNo, share, shareIds);
            db.setTransactionSuccessful();
            return mntNo;
        } catch (Exception e) {
            e.printStackTrace();
            return null;
        } finally {
            db.endTransaction();
        }
    }

    /** Changes the memo and sharing of thanks entry mts_no; true when it changed. */
    public static boolean updateMts_dictMts(HashMap<String, Object> dict) {
        if (dbHelper_MyBIBLE == null) return false;
        String mntNo = argStrOf(dict.get("mts_no"));
        if (mntNo.isEmpty()) return false;
        String memo = argStrOf(dict.get("mts_memo"));
        boolean share = Boolean.TRUE.equals(dict.get("flag_share"));
        String shareIds = share ? argStrOf(dict.get("share_ids")).trim() : "";
        ContentValues cv = new ContentValues();
        cv.put("mnt_memo", memo);
        cv.put("mnt_flag_share_note", share ? "YES" : "NO");
        cv.put("mnt_share_ids", shareIds);
        cv.put("mnt_modify_time", strTodayDateTime());
        cv.put("mnt_flag_sync_server", "NO");
        SQLiteDatabase db = dbHelper_MyBIBLE.getWritableDatabase();
        db.beginTransaction();
        try {
            if (db.update("mynote", cv, "`mnt_no`=? AND `mnt_kind`='thanks' AND `mnt_flag_deleted`='NO'", new String[]{mntNo}) < 1) return false;
            mntWriteHashAndLinkRows(db, mntNo, memo, 0, 0, 0, false);
            mntWriteShareRows(db, mntNo, share, shareIds);
            db.setTransactionSuccessful();
            return true;
        } catch (Exception e) {
            e.printStackTrace();
            return false;
        } finally {
            db.endTransaction();
        }
    }

    /** Numbers the thanks notes 1, 2, … in mnt_title by creation time. */
    public static void writeOrderWholeMtsList(Context ctx) {
        if (dbHelper_MyBIBLE == null) dbHelper_MyBIBLE = new HelperMyBIBLE(ctx.getApplicationContext());
        SQLiteDatabase db = dbHelper_MyBIBLE.getWritableDatabase();
        Cursor c = db.rawQuery("SELECT `mnt_no` FROM `mynote` WHERE `mnt_kind`='thanks' AND `mnt_flag_deleted`='NO' ORDER BY `mnt_create_time` ASC", null);
        int order = 0;
        while (c.moveToNext()) {
            db.execSQL("UPDATE `mynote` SET `mnt_title`=? WHERE `mnt_no`=?", new Object[]{"" + (++order), c.getString(0)});
        }
        c.close();
    }

    /**
     * After thanks entry mtsNo is deleted, numbers the live entries from its place on again, so
     * that mnt_title stays 1, 2, … in creation order. Rows whose number changes are marked for sync.
     */
    public static void writeOrderMtsList_afterMtsNo(String mtsNo, Context ctx) {
        if (dbHelper_MyBIBLE == null) dbHelper_MyBIBLE = new HelperMyBIBLE(ctx.getApplicationContext());
        SQLiteDatabase db = dbHelper_MyBIBLE.getWritableDatabase();
        Cursor c = db.rawQuery("SELECT `mnt_create_time` FROM `mynote` WHERE `mnt_no`=?", new String[]{mtsNo == null ? "" : mtsNo});
        String from = c.moveToFirst() ? c.getString(0) : "";
        c.close();
        c = db.rawQuery("SELECT COUNT(*) FROM `mynote` WHERE `mnt_kind`='thanks' AND `mnt_flag_deleted`='NO' AND `mnt_create_time`<?", new String[]{from});
        int order = c.moveToFirst() ? c.getInt(0) : 0;
        c.close();
        c = db.rawQuery("SELECT `mnt_no`, `mnt_title` FROM `mynote` WHERE `mnt_kind`='thanks' AND `mnt_flag_deleted`='NO' AND `mnt_create_time`>=? ORDER BY `mnt_create_time` ASC, `mnt_no` ASC", new String[]{from});
        db.beginTransaction();
        try {
            while (c.moveToNext()) {
                String title = "" + (++order);
                if (!title.equals(c.getString(1))) {
                    db.execSQL("UPDATE `mynote` SET `mnt_title`=?, `mnt_flag_sync_server`='NO' WHERE `mnt_no`=?", new Object[]{title, c.getString(0)});
                }
            }
            db.setTransactionSuccessful();
        } finally {
            c.close();
            db.endTransaction();
        }
    }

    /** The ids of a mnt_share_ids value ("3 7", "#ALL#", or the older "user1/user2"); empty for none. */
    public static ArrayList<String> get_sShareIds(String mntShareIds) {
        ArrayList<String> ids = new ArrayList<>();
        if (mntShareIds == null) return ids;
        for (String id : mntShareIds.trim().split("[\\s/,]+")) {
            if (!id.isEmpty() && !ids.contains(id)) ids.add(id);
        }
        return ids;
    }

    // ---------------------------------------------------------------------------------------
    // Sharing range of new thanks entries, and the moim (group) list that sync keeps in pref
    // "my moim list 2022" (ArrayList of {"moim_idx", "moim_name"})

    /** Remembers the last sharing choice: "", "#ALL#" or space-separated moim ids. */
    public static void save_isCheckedOpenIds(String shareIds) {
        if (config_setting == null) return;
        String ids = shareIds == null ? "" : shareIds.trim();
        config_setting.edit().putString("was checked open ids", ids).putBoolean("was checked open bool", !ids.isEmpty()).commit();
    }

    /**
     * The sharing a new thanks entry starts with, by pref "was checking open mode": 0 = the last
     * choice, 1 = shared (the last choice, or everyone), other = private. Keys "flag_share"
     * (Boolean) and "share_ids" (String).
     */
    public static HashMap<String, Object> getList_isCheckingOpenIds() {
        String last = DFTStr("was checked open ids", DFTBis("was checked open bool", false) ? "#ALL#" : "");
        if (last == null) last = "";
        String ids;
        switch (DFTInt("was checking open mode", 0)) {
            case 0: ids = last; break;
            case 1: ids = last.isEmpty() ? "#ALL#" : last; break;
            default: ids = ""; break;
        }
        HashMap<String, Object> d = new HashMap<>();
        d.put("flag_share", !ids.isEmpty());
        d.put("share_ids", ids);
        return d;
    }

    /**
     * Rows of the sharing picker: first {"id": "#ALL#", "title": "전체공개"}, then one per moim
     * {"id": moim_idx, "title": moim_name}; "checked" (Boolean) from shareIds.
     */
    public static ArrayList<HashMap<String, Object>> getList_withChecked(String shareIds) {
        ArrayList<String> ids = get_sShareIds(shareIds);
        boolean all = ids.contains("#ALL#");
        ArrayList<HashMap<String, Object>> rows = new ArrayList<>();
        HashMap<String, Object> first = new HashMap<>();
        first.put("id", "#ALL#"); first.put("title", "전체공개"); first.put("checked", all);
        rows.add(first);
        for (HashMap<String, String> moim : moimListFromPref()) {
            String idx = moim.get("moim_idx");
            if (idx == null || idx.isEmpty()) continue;
            HashMap<String, Object> r = new HashMap<>();
            r.put("id", idx);
            r.put("title", moim.get("moim_name") == null ? "" : moim.get("moim_name"));
            r.put("checked", all || ids.contains(idx));
            rows.add(r);
        }
        return rows;
    }

    /** The name of a moim of the cached list, "" when unknown. */
    public static String getMoimName(String moimIdx) {
        if (moimIdx == null || moimIdx.isEmpty()) return "";
        for (HashMap<String, String> moim : moimListFromPref()) {
            if (moimIdx.equals(moim.get("moim_idx"))) return moim.get("moim_name") == null ? "" : moim.get("moim_name");
        }
        return "";
    }

    public static boolean isNotNilMyMoimList() { return !moimListFromPref().isEmpty(); }

    @SuppressWarnings("unchecked")
    private static ArrayList<HashMap<String, String>> moimListFromPref() {
        Object o = DFTObj("my moim list 2022", null);
        return o instanceof ArrayList ? (ArrayList<HashMap<String, String>>) o : new ArrayList<>();
    }

    public interface Callback_Move2Moim_for {
        void onActionSelected(String callback, int selectedAppIdx, String moimCode);
    }

    /**
     * The thanks-challenge page asks to move to a moim: shows the moims to choose from and hands
     * the choice to cb with jsCallback. data is the page's JSON: a list (or an object with the list
     * under "list", "moims", "moim_list" or "items") of {"moim_idx"|"idx"|"code", "moim_name"|
     * "name"|"title", optional "app_idx"}, and optional "title" and "app_idx". Without a list the
     * cached moim list is offered. selectedAppIdx is the row's app_idx, else the page's, else the
     * row's position.
     */
    public static void alert_moveToMoim_for(Context ctx, String data, String jsCallback, Callback_Move2Moim_for cb) {
        ArrayList<String> codes = new ArrayList<>(), names = new ArrayList<>();
        ArrayList<Integer> appIdxs = new ArrayList<>();
        String title = "이동할 모임을 선택해 주세요";
        JSONArray list = null;
        int pageAppIdx = -1;
        try {
            String s = data == null ? "" : data.trim();
            if (s.startsWith("[")) list = new JSONArray(s);
            else if (s.startsWith("{")) {
                JSONObject jo = new JSONObject(s);
                for (String k : new String[]{"list", "moims", "moim_list", "items"}) if (list == null) list = jo.optJSONArray(k);
                if (!jo.optString("title").isEmpty()) title = jo.optString("title");
                pageAppIdx = jo.optInt("app_idx", -1);
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
        for (int i = 0; list != null && i < list.length(); i++) {
            JSONObject row = list.optJSONObject(i);
            if (row == null) continue;
            String code = row.optString("moim_idx", row.optString("idx", row.optString("code")));
            if (code.isEmpty()) continue;
            String name = row.optString("moim_name", row.optString("name", row.optString("title")));
            codes.add(code);
            names.add(name.isEmpty() ? getMoimName(code) : name);
            appIdxs.add(row.optInt("app_idx", pageAppIdx >= 0 ? pageAppIdx : codes.size() - 1));
        }
        if (codes.isEmpty()) {
            for (HashMap<String, String> moim : moimListFromPref()) {
                if (moim.get("moim_idx") == null || moim.get("moim_idx").isEmpty()) continue;
                codes.add(moim.get("moim_idx"));
                names.add(moim.get("moim_name") == null ? "" : moim.get("moim_name"));
                appIdxs.add(pageAppIdx >= 0 ? pageAppIdx : codes.size() - 1);
            }
        }
        if (codes.isEmpty()) {
            toastCenter(ctx, "이동할 모임이 없습니다.");
            return;
        }
        // a dialog needs an activity window; the receivers of local broadcasts get the app context
        Context host = ctx;
        while (host instanceof ContextWrapper && !(host instanceof Activity)) host = ((ContextWrapper) host).getBaseContext();
        if (!(host instanceof Activity) || ((Activity) host).isFinishing()) {
            toastCenter(ctx, "모임을 선택할 수 없는 화면입니다.");
            return;
        }
        final Context dialogHost = host;
        final String dialogTitle = title;
        Runnable show = () -> new AlertDialog.Builder(new ContextThemeWrapper(dialogHost, R.style.AlertDialogTheme))
                .setTitle(dialogTitle)
                .setItems(names.toArray(new CharSequence[0]), (dialog, which) -> {
                    if (cb != null) cb.onActionSelected(jsCallback, appIdxs.get(which), codes.get(which));
                })
                .setNegativeButton("취소", null)
                .show();
        if (Looper.myLooper() == Looper.getMainLooper()) show.run();
        else new Handler(Looper.getMainLooper()).post(show);
    }

    // ---------------------------------------------------------------------------------------
    // Reading plan (BRT13)

    /**
     * Makes sure a live reading table exists and is the current one: adds one (as the first run
     * does) when none is left, and turns to the newest when the current one is gone. db is the
     * caller's writable brtable handle; it stays open.
     */
    public static void read_tables_setting_check(Context ctx, SQLiteDatabase db) {
        bibleDBHelperSetting(ctx);
        ArrayList<String> live = new ArrayList<>();
        Cursor c = db.rawQuery("SELECT `rdt_no` FROM `read_tables` WHERE `flag_deleted`='NO' ORDER BY `rdt_no` DESC", null);
        while (c.moveToNext()) live.add(c.getString(0));
        c.close();
        if (live.isEmpty()) {
            String rdtNo = getSEQwithKey(strTodayDateTime());
            db.execSQL("INSERT INTO `read_tables` (`rdt_no`, `flag_sync_server`, `flag_deleted`, `hope_start_date`, `hope_last_date`, `hope_read_su`) VALUES (?, 'NO', 'NO', ?, ?, 101)",
                    new Object[]{rdtNo, strTodayDate(), strLastDate()});
            turningReadTable(ctx, rdtNo);
        } else if (!live.contains(DFTStr("now reading table", ""))) {
            turningReadTable(ctx, live.get(0));
        }
    }

    /** The last chapter read of book bookKey (a _arrBcode entry) in table rdtNo, 0 when none. */
    public static int getLastRecordJang(String rdtNo, String bookKey) {
        if (dbHelper_GPBRT_13 == null) return 0;
        Cursor c = dbHelper_GPBRT_13.getReadableDatabase().rawQuery("SELECT `plus_r2` FROM `read_record` WHERE `rdt_no`=? AND `unit_r1`=? AND `flag_deleted`='NO' ORDER BY `rdr_no` DESC LIMIT 1",
                new String[]{rdtNo == null ? "" : rdtNo, bookKey == null ? "" : bookKey});
        int jang = c.moveToFirst() ? c.getInt(0) : 0;
        c.close();
        return jang;
    }

    /**
     * Chapters read per day in the current reading table over the last 7 days, for the reader
     * chart: "sLabels" ('MM/dd' literals, comma-joined, oldest first), "sValues" (counts,
     * comma-joined) and "iSum" (their total).
     */
    public static JSONObject getArrayReadRecordInLastWeek() {
        SimpleDateFormat dayFmt = new SimpleDateFormat("yyyy-MM-dd", Locale.US), labelFmt = new SimpleDateFormat("MM/dd", Locale.US);
        Calendar cal = Calendar.getInstance();
        cal.add(Calendar.DAY_OF_MONTH, -6);
        ArrayList<String> days = new ArrayList<>(), labels = new ArrayList<>();
        for (int i = 0; i < 7; i++) {
            days.add(dayFmt.format(cal.getTime()));
            labels.add("'" + labelFmt.format(cal.getTime()) + "'");
            cal.add(Calendar.DAY_OF_MONTH, 1);
        }
        HashMap<String, Integer> perDay = new HashMap<>();
        if (dbHelper_GPBRT_13 != null) {
            String rdtNo = DFTStr("now reading table", "");
            Cursor c = dbHelper_GPBRT_13.getReadableDatabase().rawQuery("SELECT `rd_date`, SUM(`jang_su`) FROM `read_record` WHERE `flag_deleted`='NO' AND `rd_date` BETWEEN ? AND ?"
                    + " AND (?='' OR `rdt_no`=?) GROUP BY `rd_date`", new String[]{days.get(0), days.get(6), rdtNo, rdtNo});
            while (c.moveToNext()) perDay.put(c.getString(0), c.getInt(1));
            c.close();
        }
        ArrayList<String> values = new ArrayList<>();
        int sum = 0;
        for (String day : days) {
            int n = perDay.containsKey(day) ? perDay.get(day) : 0;
            values.add("" + n);
            sum += n;
        }
        JSONObject jo = new JSONObject();
        try {
            jo.put("sLabels", String.join(",", labels));
            jo.put("sValues", String.join(",", values));
            jo.put("iSum", sum);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return jo;
    }

    // ---------------------------------------------------------------------------------------
    // Dictionary history and news (MyBIBLE dict_history, mynews)

    /** Records a dictionary look-up (kind "phrase" with its verse, others with a Strong code); a repeat moves to the top. */
    public static void insertHstDict(int unitCode, int unitJeol, String strongCode, String kind) {
        if (dbHelper_MyBIBLE == null) return;
        String strong = strongCode == null ? "" : strongCode, sKind = kind == null ? "" : kind;
        String headword = "";
        if (!strong.isEmpty() && dbHelper_GPBIBLE != null) {
            try {
                Cursor c = dbHelper_GPBIBLE.getReadableDatabase().rawQuery("SELECT `headword` FROM `bible_dictionary` WHERE `strong_code`=? LIMIT 1", new String[]{strong});
                if (c.moveToFirst() && c.getString(0) != null) headword = c.getString(0);
                c.close();
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        SQLiteDatabase db = dbHelper_MyBIBLE.getWritableDatabase();
        db.beginTransaction();
        try {
            db.execSQL("DELETE FROM `dict_history` WHERE `dhst_kind`=? AND `dhst_unit_code`=? AND `dhst_unit_jeol`=? AND `dhst_strong_code`=?", new Object[]{sKind, unitCode, unitJeol, strong});
            db.execSQL("INSERT INTO `dict_history` (`dhst_unit_code`, `dhst_unit_jeol`, `dhst_strong_code`, `dhst_headword`, `dhst_time`, `dhst_kind`) VALUES (?, ?, ?, ?, ?, ?)",
                    new Object[]{unitCode, unitJeol, strong, headword, strTodayDateTime(), sKind});
            db.setTransactionSuccessful();
        } finally {
            db.endTransaction();
        }
    }

    /** Puts a 말씀365 card (title, body, bname, topic, unit_code, jeol_s/e, link, subject, explain) in the news for the next 4 hours. */
    public static void insert_NewsList_dicCard(JSONObject card, Context ctx) {
        String now = strTodayDateTime();
        try {
            card.put("no", now.replace(" ", "_"));
            if (card.optString("topic").isEmpty()) card.put("topic", "bible365");
            card.put("url", card.optString("link"));
            card.put("create_time", now);
            card.put("open_time", now);
            card.put("close_time", strPreDateTime(-4 * 60));
            card.put("modify_time", now);
            card.put("circle_kind", "<em>말씀</em><br>365");
        } catch (JSONException e) {
            e.printStackTrace();
            return;
        }
        update_NewsList(new JSONArray().put(card), ctx, true);
    }

    /**
     * Stores news rows in mynews by their "no" (subject/explain/url fall back to title/body/link).
     * bReplace true replaces a stored row of the same no; false keeps it unless the incoming
     * modify_time is newer.
     */
    public static void update_NewsList(JSONArray rows, Context ctx, boolean bReplace) {
        if (rows == null) return;
        if (dbHelper_MyBIBLE == null) dbHelper_MyBIBLE = new HelperMyBIBLE(ctx.getApplicationContext());
        SQLiteDatabase db = dbHelper_MyBIBLE.getWritableDatabase();
        String now = strTodayDateTime();
        db.beginTransaction();
        try {
            for (int i = 0; i < rows.length(); i++) {
                JSONObject r = rows.optJSONObject(i);
                if (r == null || r.optString("no").isEmpty()) continue;
                String no = r.optString("no"), modify = r.optString("modify_time", now);
                if (!bReplace) {
                    Cursor c = db.rawQuery("SELECT `modify_time` FROM `mynews` WHERE `no`=?", new String[]{no});
                    boolean keep = c.moveToFirst() && c.getString(0) != null && c.getString(0).compareTo(modify) >= 0;
                    c.close();
                    if (keep) continue;
                }
                db.execSQL("INSERT OR REPLACE INTO `mynews` (`no`, `topic`, `subject`, `explain`, `url`, `bname`, `unit_code`, `jeol_s`, `jeol_e`, `create_time`, `open_time`, `close_time`, `modify_time`, `circle_kind`)"
                        + " VALUES (?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?)", new Object[]{
                        no, r.optString("topic"),
                        r.optString("subject", r.optString("title")), r.optString("explain", r.optString("body")),
                        r.optString("url", r.optString("link")), r.optString("bname"),
                        r.optInt("unit_code", 1001), r.optInt("jeol_s", 1), r.optInt("jeol_e", 1),
                        r.optString("create_time", now), r.optString("open_time", now), r.optString("close_time", now), modify,
                        r.optString("circle_kind")});
            }
            db.setTransactionSuccessful();
        } finally {
            db.endTransaction();
        }
    }


    // ---------------------------------------------------------------------------------------
    // The app's server: paths, login and sync

    // Server paths (every host is under .example). Store and Oridic follow their developer modes (prefs
    // "is develope mode for Store|Oridic", set in Labs); the route pages and the moim API follow the
    // developer switch of the settings (isDevelopeMode).

    private static final String sPushApiURL = "https://push.bibleapp.example/etc/push/push_devices.html";
    private static final String sNewsApiURL = "https://push.bibleapp.example/etc/news/news_for_app.html";

    /** The original-language dictionary web app with path, e.g. OridicPath("/1001/1"). */
    public static String OridicPath(String path) {
        return (DFTInt("is develope mode for Oridic", 0) != 0 ? "https://dict-dev.biblesite.example" : "https://dict.biblesite.example")
                + (path == null ? "" : path);
    }

    /** A page of the app's route web, e.g. RoutePath("thanks_challenge"); RoutePath("") is its base, ending in "/". */
    public static String RoutePath(String route) {
        return (isDevelopeMode() ? "https://user-dev.company.example:8085/" : "https://user.company.example/") + (route == null ? "" : route);
    }

    /** A store page: a path ("/store") on the store host; a full URL (e.g. the link of a news row) stays as it is. */
    public static String StorePath(String pathOrUrl) {
        String path = pathOrUrl == null ? "" : pathOrUrl;
        if (path.startsWith("https://") || path.startsWith("http://")) return path;
        return (DFTInt("is develope mode for Store", 0) != 0 ? "https://store-dev.company.example:8083" : "https://store.company.example") + path;
    }

    /** The store API that StoreWeb posts its tasks to. */
    public static String StoreApiPath() {
        return StorePath("/api/store_api.html");
    }

    /** The store API version sent as "version"; in Store developer mode the one set in Labs. */
    public static String StoreApiVer() {
        return DFTInt("is develope mode for Store", 0) != 0 ? DFTStr("store version for develop", "4.0") : "4.0";
    }

    /** The moim (group) API: JSON tasks get_invite_info, enter_moim, get_my_moim_list. */
    public static String sMoimApiURL() {
        return RoutePath("api/moim");
    }

    /** targetPath + separator + an expiring, signed access query (ETC.SecureUrlGenerator), for the pages' "CDNurl". */
    public static String SecurePath_withPath_withSeperate(String targetPath, String separator) {
        return SecureUrlGenerator.SecurePath(targetPath, "?".equals(separator) ? "?" : "&", null);
    }

    /** Folder of the cached card images (callers add "/card_<name>"). */
    public static String get_cache_path(Context ctx) {
        return ctx.getCacheDir().getAbsolutePath();
    }

    // Kinds of the notice a link opened the app with (prefs "openNoticeInfo"; NoticeView shows it)
    public static final String kNoticeCoupon = "coupon";
    public static final String kNoticeVisit = "visit";
    public static final String kNoticeVerUp8_0 = "version_up_8_0";

    /** Forgets the notice, so that NoticeView does not show it again. */
    public static void clearNoticeInfo() {
        if (config_setting != null) config_setting.edit().remove("openNoticeInfo").commit();
    }

    // Login. The member fields of the login reply (user_n, user_id, user_name, auth_key) are kept as
    // JSON in prefs "login member info"; "saved user identifier" fills the id box of the login screen;
    // "user id for sync" is the member whose rows the local databases sync with.

    /**
     * Keeps a login reply (member login, temp login, or the SuccessLogin object of the login page);
     * one with an err_code other than 0 or without user_n keeps nothing.
     */
    public static void setLogin(String loginJson, Context ctx) {
        JSONObject member;
        try {
            member = new JSONObject(loginJson == null ? "" : loginJson.trim());
        } catch (JSONException e) {
            Log.e("setLogin", "not a login reply: " + loginJson);
            return;
        }
        if (member.optInt("err_code", 0) != 0 || member.optString("user_n").isEmpty()) return;
        member.remove("err_code");
        member.remove("err_msg");
        member.remove("func");
        bibleDBHelperSetting(ctx);
        String userId = member.optString("user_id");
        SharedPreferences.Editor editor = config_setting.edit();
        editor.putString("login member info", member.toString());
        editor.putString("saved user identifier", userId);
        // another member than the one the local rows synced with: the next sync takes all the server holds
        if (!userId.equals(DFTStr("user id for sync", ""))) {
            for (String kind : RxSync2025.KINDS) editor.putString("last checked time(" + kind + ")", RxSync2025.START_TIME);
        }
        editor.putString("user id for sync", userId);
        editor.commit();
        reCookie(ctx);
        String token = DFTStr("fcm registered token", "");
        if (!token.isEmpty()) insert_push_devices_table(token, ctx);
        LocalBroadcastManager.getInstance(ctx).sendBroadcast(new Intent("custom-event-name").putExtra("message", "loginSuccess"));
    }

    /**
     * "로그아웃과 동시에 모든 내역을 초기화합니다": forgets the login and clears what it synced here
     * (bookmarks, notes, thanks, reading tables, the goods and moim lists; the server keeps them for a
     * later restore), then tells the screens. Also runs from a push, off the main thread.
     */
    public static void setLogout(Context ctx) {
        Context app = ctx.getApplicationContext();
        bibleDBHelperSetting(app);
        SharedPreferences.Editor editor = config_setting.edit();
        for (String key : new String[]{"login member info", "user id for sync", "using bible list 2022", "using audio list 2022",
                "using ebook list 2022", "using premium info 2022", "my moim list 2022", "now reading table"}) {
            editor.remove(key);
        }
        for (String kind : RxSync2025.KINDS) editor.putString("last checked time(" + kind + ")", RxSync2025.START_TIME);
        editor.commit();
        SQLiteDatabase my = dbHelper_MyBIBLE.getWritableDatabase();
        for (String table : new String[]{"bookmark", "mynote", "myhash", "mylink", "myshare"}) my.delete(table, null, null);
        SQLiteDatabase brt = dbHelper_GPBRT_13.getWritableDatabase();
        for (String table : new String[]{"read_tables", "read_record", "read_unique"}) brt.delete(table, null, null);
        reCookie(app);
        LocalBroadcastManager lbm = LocalBroadcastManager.getInstance(app);
        lbm.sendBroadcast(new Intent("custom-event-name").putExtra("message", "postNotificationAfterLogout"));
        lbm.sendBroadcast(new Intent("custom-event-name").putExtra("message", "reloadMNT_and_reloadBMK"));
    }

    public static boolean isLogan() {
        return !getLoganUserN().isEmpty();
    }

    /** The member's login id, "" when logged out. */
    public static String getLoganUserId() {
        return loganMember().optString("user_id");
    }

    /** The member's number, "" when logged out. */
    public static String getLoganUserN() {
        return loganMember().optString("user_n");
    }

    public static String getLoganUserName() {
        return loganMember().optString("user_name");
    }

    private static JSONObject loganMember() {
        try {
            return new JSONObject(DFTStr("login member info", "{}"));
        } catch (JSONException e) {
            return new JSONObject();
        }
    }

    /**
     * The login as the app's web pages and servers take it, for a service ("Store", "Oridic" (the
     * default), "Sync", ...): the member fields, the app version (the one set in Labs in that
     * service's developer mode), os_kind and apps_id. Empty member fields when logged out.
     */
    public static String getLoganJSONForAuthApps(String service) {
        JSONObject m = loganMember();
        String svc = service == null || service.isEmpty() ? "Oridic" : service;
        try {
            JSONObject o = new JSONObject();
            o.put("service", svc);
            for (String f : new String[]{"user_n", "user_id", "user_name", "auth_key"}) o.put(f, m.optString(f));
            o.put("app_ver", DFTInt("is develope mode for " + svc, 0) != 0 ? DFTStr("app version for " + svc + " develop", "11.0") : sAppVer());
            o.put("os_kind", "Android");
            o.put("apps_id", "BIBLE");
            return o.toString();
        } catch (JSONException e) {
            return "{}";
        }
    }

    /** Puts the login into the cookies of the member, store, dictionary and route pages (clears them when logged out); open pages reload. */
    public static void reCookie(Context ctx) {
        Context app = ctx.getApplicationContext();
        JSONObject m = loganMember();
        new Handler(Looper.getMainLooper()).post(() -> {
            setLoginCookies(m);
            LocalBroadcastManager.getInstance(app).sendBroadcast(new Intent("reload"));
        });
    }

    /** The member's user_n, user_id and auth_key as cookies of the app's sites (removed when they are empty). */
    private static void setLoginCookies(JSONObject m) {
        CookieManager cookies = CookieManager.getInstance();
        for (String site : new String[]{"https://member.biblesync.example", StorePath(""), OridicPath(""), RoutePath("")}) {
            for (String f : new String[]{"user_n", "user_id", "auth_key"}) {
                String v = m.optString(f);
                try {
                    cookies.setCookie(site, f + "=" + URLEncoder.encode(v, "UTF-8") + "; Path=/; Secure" + (v.isEmpty() ? "; Max-Age=0" : ""));
                } catch (java.io.UnsupportedEncodingException e) {
                    throw new IllegalStateException(e);
                }
            }
        }
        cookies.flush();
    }

    /** Opens the login screen. */
    public static void _LOGIN_(Context ctx) {
        startScreen(ctx, new Intent(ctx, Login.class), R.anim.fade_in);
    }

    /** Does afterAction now when logged in; else keeps it (prefs "action after login") for after the login's sync and opens the login screen. */
    public static void _LOGIN_GOTO_(Context ctx, String afterAction) {
        if (isLogan()) {
            goto_afterLoginSync(ctx, afterAction);
            return;
        }
        bibleDBHelperSetting(ctx);
        config_setting.edit().putString("action after login", afterAction == null ? "" : afterAction).commit();
        _LOGIN_(ctx);
    }

    /** An action kept for after the login's sync: "GoStore" opens the store. */
    public static void goto_afterLoginSync(Context ctx, String action) {
        if ("GoStore".equals(action)) {
            openWebStorePageToPath(ctx, StorePath("/store"));
        } else {
            Log.w("goto_afterLoginSync", "no such action: " + action);
        }
    }

    // Sync (ETC.RxSync2025 moves the rows)

    /** Set when a sync brought reading tables or records (GPBRT List logs it). */
    public static boolean BRT_syncResumeFlag = false;
    /** Rows the running full sync moves: the denominator of the progress the screens show. */
    public static int _iCountAllForSync = 0;
    /** Rows moved so far, added up by the login screens from the "counting" broadcasts. */
    public static int _iCountingForSyncLogin = 0;
    /** The same for the settings screen. */
    public static int _iCountingForSyncSetup = 0;
    /** order_name of the event whose gift the next SyncUsingList_plusCodes asks for, or null. */
    public static HashMap<String, String> _dicEventOrderInfo = null;

    /** Logged in, with the member the local rows sync with. */
    public static boolean isSyncReady() {
        return isLogan() && !DFTStr("user id for sync", "").isEmpty();
    }

    /** "sync_progress" with message start, counting or finish. */
    public static void send_broadcast_sync_progress(String msg, Context ctx) {
        LocalBroadcastManager.getInstance(ctx).sendBroadcast(new Intent("sync_progress").putExtra("message", msg));
    }

    /** "sync_progress" counting with the rows just moved (cnt). */
    public static void send_broadcast_sync_progress(String msg, int cnt, Context ctx) {
        LocalBroadcastManager.getInstance(ctx).sendBroadcast(new Intent("sync_progress").putExtra("message", msg).putExtra("cnt", cnt));
    }

    /** The full sync with progress; fromLogin: then the after-login steps (the login screen closes). */
    public static void SyncCountAll(Context ctx, boolean fromLogin) {
        new RxSync2025(fromLogin ? RxSync2025.MODE_ALL_AFTER_LOGIN : RxSync2025.MODE_ALL_WITH_PROGRESS, ctx);
    }

    /** The full sync (a push "needsync"), with progress or quiet; ends with "reloadMNT_and_reloadBMK". */
    public static void SyncCheckAll_andPostName(boolean withProgress, Context ctx) {
        new RxSync2025(withProgress ? RxSync2025.MODE_ALL_WITH_PROGRESS : RxSync2025.MODE_ALL_QUIET, ctx);
    }

    public static void syncQuicklyOnlyBookmark(Context ctx) {
        new RxSync2025(RxSync2025.MODE_BOOKMARK, ctx);
    }

    public static void syncQuicklyOnlyMyNote(Context ctx) {
        new RxSync2025(RxSync2025.MODE_MYNOTE, ctx);
    }

    public static void syncQuicklyOnlyMyThanks(Context ctx) {
        new RxSync2025(RxSync2025.MODE_MYTHANKS, ctx);
    }

    public static void syncQuicklyOnlyReadTable(Context ctx) {
        new RxSync2025(RxSync2025.MODE_READ_TABLE, ctx);
    }

    /** The goods list again (a push "usingsync"); an open store reloads. */
    public static void syncQuicklyOnlyUsingList(Context ctx) {
        SyncUsingList_plusCodes(null, null, ctx, "PostNotification_inStore_CallUsingList");
    }

    /**
     * The goods the member holds, from the sync server (kind "using"), after asking for codes (comma
     * separated) as free trials (flag "1") or as the gift of the event in _dicEventOrderInfo (flag
     * "0"); kept in prefs "using bible|audio|ebook list 2022" and "using premium info 2022". Then
     * postName goes out on "custom-event-store".
     */
    public static void SyncUsingList_plusCodes(String codes, String flag, Context ctx, String postName) {
        Context app = ctx.getApplicationContext();
        HashMap<String, String> order = _dicEventOrderInfo;
        Schedulers.io().scheduleDirect(() -> {
            try {
                if (isLogan()) {
                    JSONObject q = new JSONObject(getLoganJSONForAuthApps("Store")).put("kind", "using");
                    if (codes != null && !codes.isEmpty()) {
                        @SuppressWarnings("unchecked")
                        HashMap<String, HashMap<String, String>> code2KindVer = (HashMap<String, HashMap<String, String>>) DFTObj("Code to KindVer", null);
                        JSONArray arr = new JSONArray();
                        for (String code : codes.split(",")) {
                            // bible and audio goods are in "Code to KindVer"; the others are e-books, kept by code
                            HashMap<String, String> kv = code2KindVer == null ? null : code2KindVer.get(code);
                            arr.put(new JSONObject().put("code", code).put("kind", kv == null ? "ebook" : kv.get("kind")).put("ver", kv == null ? code : kv.get("ver")));
                        }
                        q.put("codes", arr).put("flag", flag == null ? "" : flag);
                        if (order != null && order.get("order_name") != null) q.put("order_name", order.get("order_name"));
                    }
                    JSONObject r = RxSync2025.post(RxSync2025.SYNC_URL, q);
                    if (r.optBoolean("success")) keepUsingList(r.getJSONArray("list"));
                }
            } catch (Exception e) {
                Log.e("SyncUsingList_plusCodes", "" + e);
            }
            if (postName != null) LocalBroadcastManager.getInstance(app).sendBroadcast(new Intent("custom-event-store").putExtra("message", postName));
        });
    }

    private static void keepUsingList(JSONArray list) throws JSONException {
        HashMap<String, HashMap<String, String>> bibles = new HashMap<>(), audios = new HashMap<>(), ebooks = new HashMap<>();
        HashMap<String, String> premium = new HashMap<>();
        for (int i = 0; i < list.length(); i++) {
            JSONObject o = list.getJSONObject(i);
            HashMap<String, String> entry = new HashMap<>();
            for (String f : new String[]{"code", "kind", "ver", "free", "period"}) entry.put(f, o.optString(f));
            switch (o.optString("kind")) {
                case "bible": bibles.put(o.optString("ver"), entry); break;
                case "audio": audios.put(o.optString("ver"), entry); break;
                case "ebook": ebooks.put(o.optString("code"), entry); break;
                default: premium = entry;
            }
        }
        config_setting.edit()
                .putString("using bible list 2022", ObjectSerializer.serialize(bibles))
                .putString("using audio list 2022", ObjectSerializer.serialize(audios))
                .putString("using ebook list 2022", ObjectSerializer.serialize(ebooks))
                .putString("using premium info 2022", ObjectSerializer.serialize(premium))
                .commit();
    }

    /** Asks the server to push "usingsync" to the member's other devices (after a purchase, trial or gift). */
    public static void requestNoticeToUsingSync_self(Context ctx) {
        requestNoticeToUsingSync(getLoganUserN(), new JSONObject());
    }

    /** Asks the server to push "usingsync" to the devices of the member a gift (orderNo) was bought for. */
    public static void requestNoticeToUsingSync_withUserN(Context ctx, String receiverUserN, String orderNo) {
        try {
            requestNoticeToUsingSync(receiverUserN, new JSONObject().put("order_no", orderNo == null ? "" : orderNo).put("friend", "yes")
                    .put("title", "선물이 도착했습니다").put("body", getLoganUserName() + "님이 보낸 선물이 도착했습니다.")
                    .put("sYes", "지금 확인").put("sNo", "나중에 확인"));
        } catch (JSONException e) {
            Log.e("requestNoticeToUsingSync", "" + e);
        }
    }

    private static void requestNoticeToUsingSync(String targetUserN, JSONObject message) {
        if (!isLogan() || targetUserN == null || targetUserN.isEmpty()) return;
        Schedulers.io().scheduleDirect(() -> {
            try {
                JSONObject q = new JSONObject(getLoganJSONForAuthApps("Store")).put("task", "request_notice").put("target_user_n", targetUserN)
                        .put("token", DFTStr("fcm registered token", "")).put("message", message.put("task", "usingsync"));
                RxSync2025.post(sPushApiURL, q);
            } catch (Exception e) {
                Log.e("requestNoticeToUsingSync", "" + e);
            }
        });
    }

    /** Registers the device's push token on the server (with the member when logged in) and keeps it (getRegistratedToken). */
    public static void insert_push_devices_table(String fcmToken, Context ctx) {
        if (fcmToken == null || fcmToken.isEmpty()) return;
        bibleDBHelperSetting(ctx);
        config_setting.edit().putString("fcm registered token", fcmToken).commit();
        String userN = getLoganUserN();
        Schedulers.io().scheduleDirect(() -> {
            try {
                RxSync2025.post(sPushApiURL, new JSONObject().put("task", "insert_device").put("token", fcmToken).put("user_n", userN)
                        .put("apps_id", "BIBLE").put("os_kind", "Android").put("os_ver", Build.VERSION.RELEASE).put("model", Build.MODEL)
                        .put("app_ver", sAppVer()));
            } catch (Exception e) {
                Log.e("insert_push_devices_table", "" + e);
            }
        });
    }

    /** The push token: the one registered, else Firebase's (waits for it: call off the main thread), "" when none. */
    public static String getRegistratedToken() {
        String token = DFTStr("fcm registered token", "");
        if (token.isEmpty()) {
            try {
                token = Tasks.await(FirebaseMessaging.getInstance().getToken());
            } catch (Exception e) {
                Log.e("getRegistratedToken", "" + e);
            }
        }
        return token == null ? "" : token;
    }

    /**
     * The member's moims from the moim API, kept in prefs "my moim list 2022" (ArrayList of HashMap
     * moim_idx, moim_name); without force a kept list is used. cb then runs on the main thread.
     * Nothing when logged out.
     */
    public static void sync_Moim_action(Context ctx, boolean force, Runnable cb) {
        if (!isLogan()) return;
        if (!force && config_setting.contains("my moim list 2022")) {
            if (cb != null) cb.run();
            return;
        }
        Schedulers.io().scheduleDirect(() -> {
            try {
                JSONObject r = RxSync2025.post(sMoimApiURL(), new JSONObject(getLoganJSONForAuthApps("Moim")).put("task", "get_my_moim_list"));
                if (r.optBoolean("success")) {
                    ArrayList<HashMap<String, String>> moims = new ArrayList<>();
                    JSONArray list = r.getJSONArray("list");
                    for (int i = 0; i < list.length(); i++) {
                        HashMap<String, String> moim = new HashMap<>();
                        moim.put("moim_idx", list.getJSONObject(i).optString("moim_idx"));
                        moim.put("moim_name", list.getJSONObject(i).optString("moim_name"));
                        moims.add(moim);
                    }
                    config_setting.edit().putString("my moim list 2022", ObjectSerializer.serialize(moims)).commit();
                }
            } catch (Exception e) {
                Log.e("sync_Moim_action", "" + e);
            }
            if (cb != null) new Handler(Looper.getMainLooper()).post(cb);
        });
    }

    /** The news the server published after latestTime (ms) into MyBIBLE mynews; keeps the newest time in prefs "news_latest_time". */
    public static void sync_News_action(Context ctx, long latestTime) {
        Context app = ctx.getApplicationContext();
        Schedulers.io().scheduleDirect(() -> {
            try {
                JSONObject r = RxSync2025.post(sNewsApiURL, new JSONObject().put("since", latestTime).put("apps_id", "BIBLE").put("user_n", getLoganUserN()));
                if (!r.optBoolean("success")) return;
                JSONArray list = r.getJSONArray("list");
                if (list.length() > 0) update_NewsList(list, app, false);
                config_setting.edit().putLong("news_latest_time", r.optLong("latest_time", latestTime)).commit();
            } catch (Exception e) {
                Log.e("sync_News_action", "" + e);
            }
        });
    }


    // ---------------------------------------------------------------------------------------
    // Store entitlements, chapter audio files, alarms and push topics

    // Store entitlements. Status codes of isAvailable_withKind and the checks built on it:
    //   1 = no such item (unknown version, a version without audio, a bundle),
    //   2 = not owned, the free trial can still be taken, 3 = the free trial is over,
    //   4 = owned (bought or given, or a free version that needs no purchase), 5 = free trial running.
    // Ownership comes only from the lists the store flow keeps in prefs (ObjectSerializer strings):
    //   "using bible list 2022" / "using audio list 2022": HashMap<ver, HashMap<String,String>>,
    //   "using ebook list 2022": HashMap<code, HashMap<String,String>>,
    //   "using premium info 2022": HashMap<String,String>,
    // each entry {"free": "YES" (trial) | "NO" (owned), "period": end of the trial "yyyy-MM-dd HH:mm:ss"}.

    /** Length of a free trial, as the install notice says ("무료 이용 기간은 30일"). */
    static final int FREE_TRIAL_DAYS = 30;

    private static String usingListKey(String kind) {
        if ("bible".equals(kind)) return "using bible list 2022";
        if ("audio".equals(kind)) return "using audio list 2022";
        if ("ebook".equals(kind)) return "using ebook list 2022";
        return null;
    }

    @SuppressWarnings("unchecked")
    private static HashMap<String, HashMap<String, String>> getUsingList(String kind) {
        Object o = DFTObj(usingListKey(kind), null);
        return (o instanceof HashMap) ? (HashMap<String, HashMap<String, String>>) o : new HashMap<>();
    }

    @SuppressWarnings("unchecked")
    private static HashMap<String, String> getPremiumInfo() {
        Object o = DFTObj("using premium info 2022", null);
        return (o instanceof HashMap) ? (HashMap<String, String>) o : new HashMap<>();
    }

    /** Status of one using-list entry, read the way StoreWeb reads it for use_state. */
    private static int usingEntryStatus(HashMap<String, String> entry) {
        if (entry == null || entry.isEmpty()) return 2;               // none: trial possible
        if (!"YES".equals(entry.get("free"))) return 4;               // using (bought or given)
        return compareToNowBy(entry.get("period")) ? 3 : 5;           // free_end : free_ing
    }

    /** Bible versions that come with the app and need no purchase (DefaultSetup's "default versions 2022"). */
    private static ArrayList<String> getFreeBibleVers() {
        ArrayList<String> vers = new ArrayList<>();
        for (String v : DFTStr("default versions 2022", "ko,kj").split(",")) {
            if (!v.trim().isEmpty()) vers.add(v.trim());
        }
        return vers;
    }

    /** Licence status (codes above) of a store item: kind "bible"/"audio" with a version id, "ebook" with its code. */
    public static int isAvailable_withKind(String kind, String ver) {
        if (kind == null || ver == null || ver.isEmpty()) return 1;
        switch (kind) {
            case "bible":
                if (!_dicBibleVers.containsKey(ver)) return 1;
                if (getFreeBibleVers().contains(ver)) return 4;
                return usingEntryStatus(getUsingList(kind).get(ver));
            case "audio":
                if (!_dicAudioVers.containsKey(ver)) return 1;
                return usingEntryStatus(getUsingList(kind).get(ver));
            case "ebook":
                return usingEntryStatus(getUsingList(kind).get(ver));
            case "bundle":
                return 1;
            default:
                // any other goods kind is the premium membership, one entry for the whole account
                return usingEntryStatus(getPremiumInfo());
        }
    }

    /** Licence status of an e-book by its store code (e.g. "E1"); 4 or 5 = may be opened. */
    public static int isEbookAvailable(String ebookCode) {
        return isAvailable_withKind("ebook", ebookCode);
    }

    /** True when the Bible version may be used and copied: free, owned, or in its free trial. */
    public static boolean is_usable_version(String ver) {
        int status = isAvailable_withKind("bible", ver);
        return status == 4 || status == 5;
    }

    /** Every installed version ("installed versions 2022") mapped to whether it is usable. */
    public static HashMap<String, Boolean> get_dicUsableVerIds_fromInstalledVers() {
        HashMap<String, Boolean> dic = new HashMap<>();
        for (String v : DFTStr("installed versions 2022", "ko,kj").split(",")) {
            v = v.trim();
            if (!v.isEmpty()) dic.put(v, is_usable_version(v));
        }
        return dic;
    }

    /** Licence status of the chapter audio of a version (4/5 play, 2 trial possible, 3 trial over, else no audio). */
    public static int isAudioAvailable(String ver) {
        return isAvailable_withKind("audio", ver);
    }

    /** The reading plan plays the same chapter audio of that version, so the same audio licence applies. */
    public static int isAudioAvailable_forTong(String ver) {
        return isAudioAvailable(ver);
    }

    /**
     * Records an item the store has just granted (free trial, event gift or bundle) in its using
     * list, ahead of the server sync (SyncUsingList_plusCodes) that then writes the server's list.
     * A trial is added only when the item was never held: an owned item is not turned into a
     * trial and a trial that was used is not started again. A Bible version also gets installed.
     */
    public static void addToUsingList(String kind, String ver, boolean isFree, Context ctx) {
        if (kind == null || ver == null || ver.isEmpty() || "bundle".equals(kind)) return;
        prefs(ctx);

        HashMap<String, String> entry = new HashMap<>();
        if (isFree) {
            Calendar cal = Calendar.getInstance();
            cal.add(Calendar.DAY_OF_MONTH, FREE_TRIAL_DAYS);
            entry.put("free", "YES");
            entry.put("period", new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.US).format(cal.getTime()));
        } else {
            entry.put("free", "NO");
            entry.put("period", "");
        }

        SharedPreferences.Editor editor = config_setting.edit();
        String key = usingListKey(kind);
        if (key != null) {
            HashMap<String, HashMap<String, String>> list = getUsingList(kind);
            HashMap<String, String> old = list.get(ver);
            if (isFree && old != null && !old.isEmpty()) return;
            list.put(ver, entry);
            editor.putString(key, ObjectSerializer.serialize(list));
        } else {
            HashMap<String, String> old = getPremiumInfo();
            if (isFree && !old.isEmpty()) return;
            editor.putString("using premium info 2022", ObjectSerializer.serialize(entry));
        }

        if ("bible".equals(kind) && _dicBibleVers.containsKey(ver)) {
            String installed = DFTStr("installed versions 2022", "ko,kj");
            if (!Arrays.asList(installed.split(",")).contains(ver)) {
                editor.putString("installed versions 2022", installed.isEmpty() ? ver : installed + "," + ver);
            }
        }
        editor.commit();
    }

    /**
     * Seeds the store's id maps (StoreWeb calls it when one is missing): the talent (consumable gift) products
     * "TalentID to Code" {product id → T1..T10}, its inverse "Code to TalentID", and an empty
     * "ProductID to Code" that the next goods list from the server fills.
     */
    public static void newVarsSetting() {
        if (config_setting == null) return;
        String[] talentIds = {"one_talent", "two_talents", "three_talents", "four_talents", "five_talents",
                "six_talents", "seven_talents", "eight_talents", "nine_talents", "ten_talents"};
        HashMap<String, String> talent2Code = new HashMap<>();
        HashMap<String, String> code2Talent = new HashMap<>();
        for (int i = 0; i < talentIds.length; i++) {
            String productId = "com.fenvavel.gpbible." + talentIds[i];
            talent2Code.put(productId, "T" + (i + 1));
            code2Talent.put("T" + (i + 1), productId);
        }
        SharedPreferences.Editor editor = config_setting.edit();
        editor.putString("TalentID to Code", ObjectSerializer.serialize(talent2Code));
        editor.putString("Code to TalentID", ObjectSerializer.serialize(code2Talent));
        if (config_setting.getString("ProductID to Code", null) == null) {
            editor.putString("ProductID to Code", ObjectSerializer.serialize(new HashMap<String, String>()));
        }
        editor.commit();
    }

    // ---------------------------------------------------------------------------------------
    // Chapter audio: files "<ver>_<iUcode>.fenvavel" in the app's files dir, expected sizes in
    // databases/mp3_filesize_2407.sqlite, table mp3_filesize(ver, f_name, f_size).

    /** Versions that have chapter audio, with the label ModalDownAudio shows after the version name. */
    public static final HashMap<String, String> _dicAudioVers = new HashMap<String, String>() {{
        put("rv", "성경음원"); put("ko", "성경음원");
    }};

    /** ModalDownAudio sets it before each file and reads it when its downloads end; nothing here clears it. */
    public static boolean network_connection_flag = true;

    private static final String AUDIO_EXT = ".fenvavel";
    private static final String MP3_SIZE_DB = "mp3_filesize_2407.sqlite";
    private static final Object mp3SizeDbLock = new Object();

    /** Audio file name of chapter iUcode in version ver, or "" when that version or chapter has no audio. */
    public static String get_audio_file_name_iUcode(int iUcode, String ver) {
        if (ver == null || !_dicAudioVers.containsKey(ver)) return "";
        int bindx = iUcode / 1000, bjang = iUcode % 1000;
        if (bjang < 1 || bjang > get_iBjangSu_iBindx(bindx)) return "";
        return ver + "_" + iUcode + AUDIO_EXT;
    }

    public static String get_audio_file_name_iUcode(String iUcode, String ver) {
        try {
            return get_audio_file_name_iUcode(Integer.parseInt(iUcode.trim()), ver);
        } catch (Exception e) {
            return "";
        }
    }

    /** Where a downloaded audio file lives: the app's internal files dir (FileMigrationWorker moved them there). */
    public static String get_mp3_local_file_path(String fileName, Context ctx) {
        return new File(ctx.getFilesDir(), fileName == null ? "" : fileName).getAbsolutePath();
    }

    public static String get_mp3_server_path_audio_ver(String ver, String fileName) {
        return "https://mp3.bibleapp.example/audio/" + ver + "/" + fileName;
    }

    /** Playback speed for a version (pref "setted play-level(<ver>)"), 1.0 by default, kept within 0.5..2.0. */
    public static float get_play_level(String ver) {
        float level = 1.0f;
        try {
            if (config_setting != null) level = config_setting.getFloat("setted play-level(" + ver + ")", 1.0f);
        } catch (ClassCastException e) {
            e.printStackTrace();
        }
        return Math.max(0.5f, Math.min(2.0f, level));
    }

    /** True when size is the expected size of that file; a file whose size is not known is not accepted. */
    public static boolean is_filesize_correct(Context ctx, String ver, String fileName, long size) {
        if (size <= 0 || ver == null || fileName == null || fileName.isEmpty()) return false;
        File dbFile = new File(get_databases_path(ctx), MP3_SIZE_DB);
        if (!dbFile.exists()) return false;
        synchronized (mp3SizeDbLock) {
            SQLiteDatabase db = null;
            Cursor c = null;
            try {
                db = SQLiteDatabase.openDatabase(dbFile.getPath(), null, SQLiteDatabase.OPEN_READONLY);
                c = db.rawQuery("SELECT `f_size` FROM `mp3_filesize` WHERE `ver`=? AND `f_name`=?", new String[]{ver, fileName});
                return c.moveToFirst() && c.getLong(0) == size;
            } catch (Exception e) {
                e.printStackTrace();
                return false;
            } finally {
                if (c != null) c.close();
                if (db != null) db.close();
            }
        }
    }

    /** Stores size as the expected size of that file (after a complete download); true on success. */
    public static boolean audio_filesize_db_update(Context ctx, String ver, String audioFileName, long size) {
        if (size <= 0 || ver == null || audioFileName == null || audioFileName.isEmpty()) return false;
        File dbFile = new File(get_databases_path(ctx), MP3_SIZE_DB);
        synchronized (mp3SizeDbLock) {
            SQLiteDatabase db = null;
            try {
                File dir = dbFile.getParentFile();
                if (dir != null && !dir.exists()) dir.mkdirs();
                db = SQLiteDatabase.openDatabase(dbFile.getPath(), null, SQLiteDatabase.OPEN_READWRITE | SQLiteDatabase.CREATE_IF_NECESSARY);
                db.execSQL("CREATE TABLE IF NOT EXISTS `mp3_filesize` (`ver` TEXT NOT NULL, `f_name` TEXT NOT NULL, `f_size` INTEGER NOT NULL, PRIMARY KEY (`ver`, `f_name`))");
                db.execSQL("INSERT OR REPLACE INTO `mp3_filesize` (`ver`, `f_name`, `f_size`) VALUES (?, ?, ?)", new Object[]{ver, audioFileName, size});
                return true;
            } catch (Exception e) {
                e.printStackTrace();
                return false;
            } finally {
                if (db != null) db.close();
            }
        }
    }

    /** The downloaded audio files: the files dir, and the external files dir they are migrated from. */
    private static ArrayList<File> getDownloadedAudioFiles(Context ctx) {
        ArrayList<File> found = new ArrayList<>();
        for (File dir : new File[]{ctx.getFilesDir(), ctx.getExternalFilesDir(null)}) {
            if (dir == null) continue;
            File[] files = dir.listFiles((d, name) -> name.endsWith(AUDIO_EXT));
            if (files != null) found.addAll(Arrays.asList(files));
        }
        return found;
    }

    private static String strFileSize(long bytes) {
        if (bytes < 1024) return bytes + "B";
        String[] units = {"KB", "MB", "GB", "TB"};
        double v = bytes;
        int u = -1;
        do { v /= 1024; u++; } while (v >= 1024 && u < units.length - 1);
        return (v < 10 ? String.format(Locale.US, "%.1f", v) : String.format(Locale.US, "%.0f", v)) + units[u];
    }

    /** Count ("totalsu", a number as text) and total size ("totalsize", e.g. "1.2GB") of the downloaded audio. */
    public static HashMap<String, String> getDeleteFileSize(Context ctx) {
        long total = 0;
        ArrayList<File> files = getDownloadedAudioFiles(ctx);
        for (File f : files) total += f.length();
        HashMap<String, String> d = new HashMap<>();
        d.put("totalsu", "" + files.size());
        d.put("totalsize", strFileSize(total));
        return d;
    }

    /** Deletes downloaded audio; kind 0 = every chapter file. True when all of them are gone. */
    public static boolean actDeleteFileAll(Context ctx, int kind) {
        if (kind != 0) return false;
        boolean all = true;
        for (File f : getDownloadedAudioFiles(ctx)) {
            if (!f.delete() && f.exists()) all = false;
        }
        return all;
    }

    /** Keeps the audio widget's play/pause state (pref "widget play state") for the next redraw. */
    public static void saveWidgetPlayState(Context ctx, boolean isPlaying) {
        prefs(ctx);
        config_setting.edit().putBoolean("widget play state", isPlaying).apply();
    }

    /** Card image of a passage B·1e9+J·1e6+S·1e3+E on the card host: "<iUcodeLL>.jpg"; "" for no passage. */
    public static String getCardImgName_iUcodeLL(long iUcodeLL) {
        int bindx = (int) (iUcodeLL / 1000000000L);
        if (bindx < 1 || bindx > 66) return "";
        return String.format(Locale.US, "%d.jpg", iUcodeLL);
    }

    // ---------------------------------------------------------------------------------------
    // Alarms: prefs "alarm time list" (aKind 1, 말씀365), "mythanks time list" (aKind 2) and
    // "tong read time list" (aKind 3), each an ArrayList<HashMap<String,String>> with "Time" (HHmm
    // without leading zeros), "Week" (bitmask Sun=1..Sat=64) and "On" ("YES"/"NO"). The alarm
    // index counts across the three lists laid end to end, as BReceiverAlarm reads it.

    private static final String ALARM_ACTION = "com.fenvavel.GPBIBLE.ALARM";
    private static final String[] ALARM_LIST_KEYS = {"alarm time list", "mythanks time list", "tong read time list"};

    /** "905" → "오전 9시 5분", "1400" → "오후 2시", the label of the Edit screens' time picker. */
    public static String get_sAlarmTime(String hhmm) {
        int t;
        try {
            t = Integer.parseInt(hhmm.trim());
        } catch (Exception e) {
            return "";
        }
        int hh = t / 100, mm = t % 100;
        return String.format(Locale.KOREA, "%s%s",
                (hh < 12) ? String.format(Locale.KOREA, "오전 %d시", (hh != 0) ? hh : 12) : String.format(Locale.KOREA, "오후 %d시", (hh > 12) ? hh - 12 : 12),
                (mm == 0) ? "" : String.format(Locale.KOREA, " %d분", mm));
    }

    private static PendingIntent alarmPendingIntent(Context ctx, int alarmArrayIndex, int aKind, int flags) {
        Intent intent = new Intent(ALARM_ACTION)
                .setClass(ctx, com.fenvavel.GPBIBLE.ETC.BReceiverAlarm.class)
                .putExtra("alarmArrayIndex", alarmArrayIndex)
                .putExtra("aKind", aKind);
        return PendingIntent.getBroadcast(ctx, alarmArrayIndex, intent, flags | PendingIntent.FLAG_IMMUTABLE);
    }

    /**
     * Arms the next firing of one alarm entry: its time today if still ahead, else on the next
     * day its Week mask allows. An entry that is off or has no day set is disarmed instead.
     */
    public static void pre_setAlarm(HashMap<String, String> entry, int alarmArrayIndex, int aKind, Context ctx) {
        AlarmManager am = (AlarmManager) ctx.getSystemService(Context.ALARM_SERVICE);
        if (am == null || entry == null) return;
        PendingIntent pi = alarmPendingIntent(ctx, alarmArrayIndex, aKind, PendingIntent.FLAG_UPDATE_CURRENT);

        int time, week;
        try {
            time = Integer.parseInt(entry.get("Time").trim());
            week = Integer.parseInt(entry.get("Week").trim());
        } catch (Exception e) {
            time = -1; week = 0;
        }
        if (!"YES".equals(entry.get("On")) || time < 0 || (week & 127) == 0) {
            am.cancel(pi);
            return;
        }

        Calendar now = Calendar.getInstance();
        Calendar at = (Calendar) now.clone();
        at.set(Calendar.HOUR_OF_DAY, time / 100);
        at.set(Calendar.MINUTE, time % 100);
        at.set(Calendar.SECOND, 0);
        at.set(Calendar.MILLISECOND, 0);
        if (!at.after(now)) at.add(Calendar.DAY_OF_MONTH, 1);
        for (int i = 0; i < 7 && (week & (1 << (at.get(Calendar.DAY_OF_WEEK) - 1))) == 0; i++) {
            at.add(Calendar.DAY_OF_MONTH, 1);
        }

        long when = at.getTimeInMillis();
        try {
            if (hasAlarmPermission(ctx)) am.setExactAndAllowWhileIdle(AlarmManager.RTC_WAKEUP, when, pi);
            else am.setAndAllowWhileIdle(AlarmManager.RTC_WAKEUP, when, pi);
        } catch (SecurityException e) {
            am.setAndAllowWhileIdle(AlarmManager.RTC_WAKEUP, when, pi);
        }
    }

    /** Re-arms every alarm of the three lists and disarms indexes left over from a longer earlier set. */
    @SuppressWarnings("unchecked")
    public static void settingAlarmNotifications(Context ctx) {
        prefs(ctx);
        AlarmManager am = (AlarmManager) ctx.getSystemService(Context.ALARM_SERVICE);
        if (am == null) return;

        int index = 0;
        for (int k = 0; k < ALARM_LIST_KEYS.length; k++) {
            ArrayList<HashMap<String, String>> list = (ArrayList<HashMap<String, String>>) DFTObj(ALARM_LIST_KEYS[k], null);
            if (list == null) continue;
            for (HashMap<String, String> entry : list) {
                pre_setAlarm(entry, index++, k + 1, ctx);
            }
        }

        int armedBefore = config_setting.getInt("armed alarm count", 0);
        for (int i = index; i < armedBefore; i++) {
            PendingIntent stale = alarmPendingIntent(ctx, i, 1, PendingIntent.FLAG_NO_CREATE);
            if (stale != null) {
                am.cancel(stale);
                stale.cancel();
            }
        }
        config_setting.edit().putInt("armed alarm count", index).apply();
    }

    /** Whether exact alarms may be set (Android 12+ asks the user; earlier versions always may). */
    public static boolean hasAlarmPermission(Context ctx) {
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.S) return true;
        AlarmManager am = (AlarmManager) ctx.getSystemService(Context.ALARM_SERVICE);
        return am != null && am.canScheduleExactAlarms();
    }

    /**
     * Without the exact-alarm permission, explains why and opens the system page that grants it,
     * for result with request code 3 (the caller's onActivityResult then re-arms the alarms).
     */
    public static void showRequestAlarmPermissionDialog(Activity activity) {
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.S || hasAlarmPermission(activity) || activity.isFinishing()) return;
        new AlertDialog.Builder(new ContextThemeWrapper(activity, R.style.AlertDialogTheme))
                .setTitle("알람 권한")
                .setMessage("정해진 시간에 말씀·감사·통독 알림을 받으려면 '알람 및 리마인더' 권한이 필요합니다.\n설정 화면으로 이동할까요?")
                .setPositiveButton("설정", (dialog, which) -> {
                    try {
                        activity.startActivityForResult(new Intent(Settings.ACTION_REQUEST_SCHEDULE_EXACT_ALARM,
                                Uri.parse("package:" + activity.getPackageName())), 3);
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                })
                .setNegativeButton("나중에", null)
                .show();
    }

    // Push topics (todaybible, todaytheme, booknews, a_event, a_update): the list in prefs
    // "subscribe topics" (ObjectSerializer ArrayList<String>) is what the settings switches show.

    /** The push topics the user has switched on; empty when none. */
    @SuppressWarnings("unchecked")
    public static ArrayList<String> get_subscribe_topics() {
        ArrayList<String> topics = (ArrayList<String>) DFTObj("subscribe topics", null);
        return topics != null ? topics : new ArrayList<>();
    }

    /** Switches one push topic on or off: keeps it in prefs and (un)subscribes it at FCM when Firebase is set up. */
    public static void set_subscribe_topics(String topic, boolean on, Context ctx) {
        if (topic == null || topic.isEmpty()) return;
        prefs(ctx);

        ArrayList<String> topics = get_subscribe_topics();
        topics.remove(topic);
        if (on) topics.add(topic);
        config_setting.edit().putString("subscribe topics", ObjectSerializer.serialize(topics)).apply();

        try {
            if (FirebaseApp.getApps(ctx).isEmpty()) {
                Log.i("set_subscribe_topics", "no Firebase app; kept in prefs only: " + topic);
                return;
            }
            if (on) FirebaseMessaging.getInstance().subscribeToTopic(topic);
            else FirebaseMessaging.getInstance().unsubscribeFromTopic(topic);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }


    // ---------------------------------------------------------------------------------------
    // Links and web pages, and the screens they open

    // Links tapped in the app's web pages and push messages open one of three places: the in-app
    // viewer ETC.OverWebViewCtrl (extra "toPath", and "direct_go" to load it as is), the store
    // MODAL.StoreWeb (extra "sPath") or the system browser.

    /** The company's web domains as the app's pages name them; the store and route hosts count too. */
    private static final String[] kOwnWebDomains = {"company.example", "vendor.example", "biblesite.example",
            "bibleapp.example", "bible-app.example", "bible-portal.example", "biblesync.example",
            "site.example", "shop.example", "app.example"};

    /** True for an intent: URL that names the app to open, e.g.
     *  "intent://open#Intent;scheme=gpbible;package=com.fenvavel.GPtong;end". The callers launch
     *  that package, or its market page when it is not installed. */
    public static boolean isFenvaVelURLScheme(String url) {
        if (url == null || !url.startsWith("intent:")) return false;
        try {
            String pkg = Intent.parseUri(url, Intent.URI_INTENT_SCHEME).getPackage();
            return pkg != null && !pkg.isEmpty();
        } catch (Exception e) {
            return false;
        }
    }

    /** True when a link is a page of the app's own route web (the host of RoutePath), which the
     *  WebView then loads itself; ".spc" links are app commands, not pages. */
    public static boolean isRoute_scheme(String scheme, String host, String lastPathSegment, String query) {
        if (host == null || !("http".equalsIgnoreCase(scheme) || "https".equalsIgnoreCase(scheme))) return false;
        if (lastPathSegment != null && lastPathSegment.endsWith(".spc")) return false;
        return host.equalsIgnoreCase(hostOfUrl(RoutePath("")));
    }

    /** True when the in-app viewer may load the URL itself; store pages go to StoreWeb instead. */
    public static boolean judgeAllowWebPage4ViewToPath(String url) {
        return !isStoreUrl(url);
    }

    /** Opens a link tapped in an in-app page: app links launch the app, store pages open StoreWeb,
     *  the company's pages (or "?GO=" links) the in-app viewer, and other links the browser. */
    public static void judgeOpenWebPage4ViewToPath(String url, Context ctx) {
        if (url == null || url.trim().isEmpty() || ctx == null) return;
        url = url.trim();
        if (url.startsWith("market://")) openInBrowser(url, ctx);
        else if (isFenvaVelURLScheme(url)) openAppOfIntentUrl(url, ctx);
        else if (isStoreUrl(url)) openWebStorePageToPath(ctx, StorePath(url));
        else if (isOwnWebUrl(url) || url.contains("?GO=")) openWebPageToPath(url, ctx);
        else openInBrowser(url, ctx);
    }

    /** Opens the link of a push message: a bare page key ("NoteInfo") is a page of the route web,
     *  anything else is routed like a tapped link. */
    public static void judgeOpenWebPage4PushToPath(String link, Context ctx) {
        if (link == null || link.trim().isEmpty() || ctx == null) return;
        link = link.trim();
        if (Uri.parse(link).getScheme() == null) openWebPageToPath(link, ctx);
        else judgeOpenWebPage4ViewToPath(link, ctx);
    }

    /** Opens a web page in the in-app viewer, which loads it with the login applied
     *  (loadPageToPath). A key that is not a URL ("NoteInfo", "version_up_8_0") is a route page. */
    public static void openWebPageToPath(String urlOrKey, Context ctx) {
        if (urlOrKey == null || urlOrKey.trim().isEmpty() || ctx == null) return;
        String url = urlOrKey.trim();
        if (!isWebUrl(url)) url = RoutePath(url.startsWith("/") ? url.substring(1) : url);
        openOverWebView(url, false, ctx);
    }

    /** Opens a route page (the server backup pages) in the in-app viewer with the login applied;
     *  a link that is not a web page goes to the system. */
    public static void openToPath(String url, Context ctx) {
        if (url == null || url.trim().isEmpty() || ctx == null) return;
        if (isWebUrl(url.trim())) openOverWebView(url.trim(), false, ctx);
        else openInBrowser(url.trim(), ctx);
    }

    /** Opens the store screen on a store page (StorePath result); StoreWeb shows its front page
     *  when the path is null. */
    public static void openWebStorePageToPath(Context ctx, String storePath) {
        if (ctx == null) return;
        Intent intent = new Intent(ctx, com.fenvavel.GPBIBLE.MODAL.StoreWeb.class);
        if (storePath != null) intent.putExtra("sPath", storePath);
        startScreen(ctx, intent, R.anim.bible_scale_up);
    }

    /** Loads a page of the app's web with the current login: the session cookies are set again
     *  before the load, so the page sees who is logged in. */
    public static void loadPageToPath(String url, WebView webView) {
        if (webView == null || url == null || url.trim().isEmpty()) return;
        CookieManager cookieManager = CookieManager.getInstance();
        cookieManager.setAcceptCookie(true);
        cookieManager.setAcceptThirdPartyCookies(webView, true);
        if (isLogan()) setLoginCookies(loganMember());
        webView.loadUrl(url.trim());
    }

    /** Opens a member page (account settings) in the in-app viewer, loaded as given. */
    public static void doOpen_WebPageToPath(String url, Context ctx) {
        if (url == null || url.trim().isEmpty() || ctx == null) return;
        openOverWebView(url.trim(), true, ctx);
    }

    /** Shows the verses of a link ("창1:1-5", several joined by ';') in the ModalLinkView popup. */
    public static void doShow_PhraseLink(String link, String ver, Context ctx) {
        doShow_PhraseLink(link, ver, "", ctx, false);
    }

    /** The same, opened from the original-language dictionary with the Strong code to mark. */
    public static void doShow_PhraseLink(String link, String ver, String strongCode, Context ctx, boolean fromDict) {
        if (link == null || link.trim().isEmpty() || ctx == null) return;
        Intent intent = new Intent(ctx, com.fenvavel.GPBIBLE.MODAL.ModalLinkView.class);
        intent.putExtra("sLink", link);
        intent.putExtra("sVersion", ver);
        intent.putExtra("fromDict", fromDict);
        if (fromDict) intent.putExtra("strong_code", strongCode == null ? "" : strongCode);
        startScreen(ctx, intent, 0);
    }

    /** Gate of "go to the original-language dictionary": true when ebook E1 is owned or in use
     *  (state 4 or 5); otherwise it offers the store and returns false. */
    public static boolean dgt_doShow_OridicRef(Context ctx) {
        int state = isEbookAvailable("E1");
        if (state == 4 || state == 5) return true;
        if (ctx == null || (ctx instanceof Activity && ((Activity) ctx).isFinishing())) return false;
        String msg = state == 3 ? "원어사전의 무료 이용 기간이 끝났습니다.\n스토어에서 이용권을 확인해 주세요."
                : "원어사전은 이용권이 있어야 볼 수 있습니다.\n스토어에서 확인해 주세요.";
        new AlertDialog.Builder(new ContextThemeWrapper(ctx, R.style.AlertDialogTheme))
                .setTitle("원어사전").setMessage(msg)
                .setPositiveButton("스토어로 이동", (dialog, which) -> openWebStorePageToPath(ctx, StorePath("/store")))
                .setNegativeButton("취소", null).show();
        return false;
    }

    /** Downloads an image of a web page on a background thread into the public Pictures folder
     *  (Pictures/<app name>) and tells the result in a toast. */
    public static void asyncSavingImageWithURL(Context ctx, String imageUrl) {
        if (ctx == null || imageUrl == null || imageUrl.trim().isEmpty()) return;
        final Context app = ctx.getApplicationContext();
        final String url = imageUrl.trim();
        new Thread(() -> {
            boolean saved = false;
            HttpURLConnection conn = null;
            try {
                conn = (HttpURLConnection) new URL(url).openConnection();
                conn.setConnectTimeout(5000);
                conn.setReadTimeout(10000);
                if (conn.getResponseCode() != HttpURLConnection.HTTP_OK) throw new java.io.IOException("HTTP " + conn.getResponseCode());
                String mime = conn.getContentType();
                String name = imageFileName(url, mime);
                if (mime == null || !mime.startsWith("image/")) mime = MimeTypeMap.getSingleton().getMimeTypeFromExtension(name.substring(name.lastIndexOf('.') + 1));
                String folder = String.valueOf(app.getApplicationInfo().loadLabel(app.getPackageManager()));
                try (InputStream in = conn.getInputStream()) {
                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
                        ContentResolver resolver = app.getContentResolver();
                        ContentValues values = new ContentValues();
                        values.put(MediaStore.Images.Media.DISPLAY_NAME, name);
                        values.put(MediaStore.Images.Media.MIME_TYPE, mime);
                        values.put(MediaStore.Images.Media.RELATIVE_PATH, Environment.DIRECTORY_PICTURES + "/" + folder);
                        values.put(MediaStore.Images.Media.IS_PENDING, 1);
                        Uri item = resolver.insert(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, values);
                        if (item == null) throw new java.io.IOException("no media item");
                        try (OutputStream out = resolver.openOutputStream(item)) {
                            copyStream(in, out);
                        } catch (Exception e) {
                            resolver.delete(item, null, null);
                            throw e;
                        }
                        values.clear();
                        values.put(MediaStore.Images.Media.IS_PENDING, 0);
                        resolver.update(item, values, null, null);
                    } else {
                        File dir = new File(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES), folder);
                        if (!dir.isDirectory() && !dir.mkdirs()) throw new java.io.IOException("no folder " + dir);
                        File file = new File(dir, name);
                        if (file.exists()) file = new File(dir, System.currentTimeMillis() + "_" + name);
                        try (OutputStream out = new FileOutputStream(file)) {
                            copyStream(in, out);
                        }
                        MediaScannerConnection.scanFile(app, new String[]{file.getAbsolutePath()}, new String[]{mime}, null);
                    }
                }
                saved = true;
            } catch (Exception e) {
                e.printStackTrace();
            } finally {
                if (conn != null) conn.disconnect();
            }
            toastCenter(app, saved ? "이미지를 사진 앨범에 저장했습니다." : "이미지를 저장하지 못했습니다.");
        }).start();
    }

    /** The file name of an image URL's last path segment, with an extension from the MIME type when it has none. */
    private static String imageFileName(String url, String mime) {
        String name = Uri.parse(url).getLastPathSegment();
        if (name == null || name.trim().isEmpty()) name = "image_" + System.currentTimeMillis();
        name = name.replaceAll("[\\\\/:*?\"<>|]", "_");
        if (name.lastIndexOf('.') <= 0) {
            String ext = mime == null ? null : MimeTypeMap.getSingleton().getExtensionFromMimeType(mime.split(";")[0].trim());
            name += "." + (ext != null ? ext : "jpg");
        }
        return name;
    }

    private static void copyStream(InputStream in, OutputStream out) throws java.io.IOException {
        byte[] buff = new byte[8192];
        int read;
        while ((read = in.read(buff)) != -1) out.write(buff, 0, read);
    }

    private static boolean isWebUrl(String url) {
        return url.startsWith("http://") || url.startsWith("https://");
    }

    private static String hostOfUrl(String url) {
        String host = url == null ? null : Uri.parse(url.trim()).getHost();
        return host == null ? "" : host.toLowerCase(Locale.US);
    }

    /** The host without its first label ("store.shop.example" → "shop.example"). */
    private static String domainOfHost(String host) {
        int dot = host.indexOf('.');
        return dot > 0 && host.indexOf('.', dot + 1) > 0 ? host.substring(dot + 1) : host;
    }

    private static boolean isOwnWebUrl(String url) {
        String host = hostOfUrl(url);
        if (host.isEmpty()) return false;
        ArrayList<String> domains = new ArrayList<>(Arrays.asList(kOwnWebDomains));
        for (String own : new String[]{hostOfUrl(StorePath("/")), hostOfUrl(RoutePath(""))}) {
            if (!own.isEmpty()) domains.add(domainOfHost(own));
        }
        for (String d : domains) {
            if (host.equals(d) || host.endsWith("." + d)) return true;
        }
        return false;
    }

    /** A page of the store: the StorePath host, or a "store." host of the company. */
    private static boolean isStoreUrl(String url) {
        String host = hostOfUrl(url);
        if (host.isEmpty()) return false;
        return host.equals(hostOfUrl(StorePath("/"))) || (host.startsWith("store.") && isOwnWebUrl(url));
    }

    private static void openOverWebView(String url, boolean directGo, Context ctx) {
        Intent intent = new Intent(ctx, com.fenvavel.GPBIBLE.ETC.OverWebViewCtrl.class);
        intent.putExtra("toPath", url);
        if (directGo) intent.putExtra("direct_go", true);
        startScreen(ctx, intent, R.anim.bible_scale_up);
    }

    /** Launches the app an intent: URL names, or its market page when it is not installed. */
    private static void openAppOfIntentUrl(String url, Context ctx) {
        try {
            Intent intent = Intent.parseUri(url, Intent.URI_INTENT_SCHEME);
            intent.addCategory(Intent.CATEGORY_BROWSABLE);
            intent.setComponent(null);
            intent.setSelector(null);
            if (ctx.getPackageManager().getLaunchIntentForPackage(intent.getPackage()) == null) {
                intent = new Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id=" + intent.getPackage()));
            }
            startScreen(ctx, intent, 0);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    private static void openInBrowser(String url, Context ctx) {
        try {
            startScreen(ctx, new Intent(Intent.ACTION_VIEW, Uri.parse(url)).addCategory(Intent.CATEGORY_BROWSABLE), 0);
        } catch (Exception e) {
            e.printStackTrace();
            toastCenter(ctx, "페이지를 열 수 있는 앱이 없습니다.");
        }
    }

    /** Starts a screen; from a non-activity context (a service, a widget, the app) as a new task. */
    private static void startScreen(Context ctx, Intent intent, int enterAnim) {
        if (!(ctx instanceof Activity)) intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        ctx.startActivity(intent);
        if (ctx instanceof Activity && enterAnim != 0) ((Activity) ctx).overridePendingTransition(enterAnim, R.anim.hold);
    }

}
