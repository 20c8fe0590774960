package com.fenvavel.GPBIBLE;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.os.Environment;
import android.os.Handler;
import android.os.Looper;
import android.os.StatFs;
import android.util.DisplayMetrics;
import android.view.ContextThemeWrapper;
import android.view.Gravity;
import android.widget.Toast;

// imports: P1 text



// imports: P2 data



// imports: P3a server



// imports: P3b store audio alarm
import android.app.AlarmManager;
import android.app.PendingIntent;
import android.net.Uri;
import android.os.Build;
import android.provider.Settings;
import android.util.Log;

import com.fenvavel.GPBIBLE.ETC.ObjectSerializer;
import com.google.firebase.FirebaseApp;
import com.google.firebase.messaging.FirebaseMessaging;

import java.io.File;
import java.text.ParseException;



// imports: P4 nav



import com.fenvavel.GPBIBLE.DBHelper.HelperGPBIBLE;
import com.fenvavel.GPBIBLE.DBHelper.HelperGPBRT;
import com.fenvavel.GPBIBLE.DBHelper.HelperGPBRT_13;
import com.fenvavel.GPBIBLE.DBHelper.HelperMyBIBLE;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;
import java.util.Locale;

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

    public static int get_iUcode_iBindx_iBjang(int bindx, int bjang) { return bindx * 1000 + bjang; }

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

    /** Recomputes the summary columns of read_tables from its read_unique and read_record rows. */
    public static void updateReadTable(String rdt_no) {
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
                + "`flag_sync_server`='NO' WHERE `rdt_no`=?1", arg);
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
    // Thanks notes (MyBIBLE mynote rows of kind 'thanks')

    /** Numbers the thanks notes 1, 2, … in mnt_title by creation time. */
    public static void writeOrderWholeMtsList(Context ctx) {
        if (dbHelper_MyBIBLE == null) dbHelper_MyBIBLE = new HelperMyBIBLE(ctx);
        SQLiteDatabase db = dbHelper_MyBIBLE.getWritableDatabase();
        Cursor c = db.rawQuery("SELECT `mnt_no` FROM `mynote` WHERE `mnt_kind`='thanks' AND `mnt_flag_deleted`='NO' ORDER BY `mnt_create_time` ASC", null);
        int order = 0;
        while (c.moveToNext()) {
            db.execSQL("UPDATE `mynote` SET `mnt_title`=? WHERE `mnt_no`=?", new Object[]{"" + (++order), c.getString(0)});
        }
        c.close();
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

    // ---------------------------------------------------------------------------------------
    // members: P1 text
    // (end of P1 text)



    // ---------------------------------------------------------------------------------------
    // members: P2 data
    // (end of P2 data)



    // ---------------------------------------------------------------------------------------
    // members: P3a server
    // (end of P3a server)



    // ---------------------------------------------------------------------------------------
    // members: P3b store audio alarm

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
        Object o = null;
        try { o = DFTObj(usingListKey(kind), null); } catch (Exception e) { e.printStackTrace(); }
        return (o instanceof HashMap) ? (HashMap<String, HashMap<String, String>>) o : new HashMap<>();
    }

    @SuppressWarnings("unchecked")
    private static HashMap<String, String> getPremiumInfo() {
        Object o = null;
        try { o = DFTObj("using premium info 2022", null); } catch (Exception e) { e.printStackTrace(); }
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
     * list, ahead of the server sync (XyncUsingList_plusCodes) that then writes the server's list.
     * A trial is added only when the item was never held: an owned item is not turned into a
     * trial and a trial that was used is not started again. A Bible version also gets installed.
     */
    public static void addToUsingList(String kind, String ver, boolean isFree, Context ctx) {
        if (kind == null || ver == null || ver.isEmpty() || "bundle".equals(kind)) return;
        if (config_setting == null) config_setting = ctx.getApplicationContext().getSharedPreferences("config_setting", Context.MODE_PRIVATE);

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
     * Seeds the store's id maps when they are missing: the talent (consumable gift) products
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

    /** Cleared by a download that fails on the network; ModalDownAudio sets it before each file. */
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
        if (config_setting == null) config_setting = ctx.getApplicationContext().getSharedPreferences("config_setting", Context.MODE_PRIVATE);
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
        // BReceiverAlarm is named, not referenced, so that CC does not depend on the receiver class
        Intent intent = new Intent(ALARM_ACTION)
                .setClassName(ctx.getPackageName(), "com.fenvavel.GPBIBLE.ETC.BReceiverAlarm")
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
        if (config_setting == null) config_setting = ctx.getApplicationContext().getSharedPreferences("config_setting", Context.MODE_PRIVATE);
        AlarmManager am = (AlarmManager) ctx.getSystemService(Context.ALARM_SERVICE);
        if (am == null) return;

        int index = 0;
        for (int k = 0; k < ALARM_LIST_KEYS.length; k++) {
            ArrayList<HashMap<String, String>> list = null;
            try {
                list = (ArrayList<HashMap<String, String>>) ObjectSerializer.deserialize(config_setting.getString(ALARM_LIST_KEYS[k], null));
            } catch (Exception e) {
                e.printStackTrace();
            }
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
        ArrayList<String> topics = null;
        try {
            if (config_setting != null) topics = (ArrayList<String>) ObjectSerializer.deserialize(config_setting.getString("subscribe topics", null));
        } catch (Exception e) {
            e.printStackTrace();
        }
        return topics != null ? topics : new ArrayList<>();
    }

    /** Switches one push topic on or off: keeps it in prefs and (un)subscribes it at FCM when Firebase is set up. */
    public static void set_subscribe_topics(String topic, boolean on, Context ctx) {
        if (topic == null || topic.isEmpty()) return;
        if (config_setting == null) config_setting = ctx.getApplicationContext().getSharedPreferences("config_setting", Context.MODE_PRIVATE);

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

    // TEMP P3b store audio alarm begin
    /** Stand-in of P1's compareToNowBy: true when period ("yyyy-MM-dd HH:mm:ss") is past, or null/unreadable. */
    public static boolean compareToNowBy(String period) {
        if (period == null || period.trim().isEmpty()) return true;
        try {
            return !new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.US).parse(period.trim()).after(new Date());
        } catch (ParseException e) {
            return true;
        }
    }

    /** Stand-in of P1's DFTObj: the ObjectSerializer value under key, or def. */
    public static Object DFTObj(String key, Object def) {
        if (config_setting == null || key == null) return def;
        String s = config_setting.getString(key, null);
        if (s == null) return def;
        try {
            Object o = ObjectSerializer.deserialize(s);
            return o == null ? def : o;
        } catch (Exception e) {
            return def;
        }
    }
    // TEMP P3b store audio alarm end
    // (end of P3b store audio alarm)



    // ---------------------------------------------------------------------------------------
    // members: P4 nav
    // (end of P4 nav)
}
