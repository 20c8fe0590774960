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
import android.content.ContentValues;
import android.content.ContextWrapper;
import com.fenvavel.GPBIBLE.ETC.ObjectSerializer;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;
import java.util.LinkedHashSet;
import java.util.regex.Matcher;
import java.util.regex.Pattern;



// imports: P3a server



// imports: P3b store audio alarm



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

    // The tokens the editors mark (GT_BaseActivity.4 appendAttrStyleHash_InAttrText): a hash tag,
    // and a verse reference "book chapter:verse[-verse]" with the book by name or abbreviation.
    private static final Pattern kMntHashTagPattern = Pattern.compile("#[^#@ \n\t`'\".,;]+");
    private static Pattern kMntVerseLinkPattern;
    private static HashMap<String, Integer> kMntBindxOfBookName;

    private static synchronized Pattern mntVerseLinkPattern() {
        if (kMntVerseLinkPattern == null) {
            kMntBindxOfBookName = new HashMap<>();
            for (int i = 1; i < _arrBname.length; i++) kMntBindxOfBookName.put(_arrBname[i], i);
            kMntBindxOfBookName.put("요한일서", 62); kMntBindxOfBookName.put("요한이서", 63); kMntBindxOfBookName.put("요한삼서", 64);
            ArrayList<String> names = new ArrayList<>(kMntBindxOfBookName.keySet());
            ArrayList<String> codes = new ArrayList<>(Arrays.asList(_arrBcode).subList(1, _arrBcode.length));
            // longest first, so that "요삼" is not read as "요" and "요한복음" not as "요"
            names.sort((a, b) -> b.length() - a.length());
            codes.sort((a, b) -> b.length() - a.length());
            kMntVerseLinkPattern = Pattern.compile("@?(?:(" + String.join("|", names) + ")|(" + String.join("|", codes) + "))"
                    + " ?([0-9]{1,3})(?:편|장|:) ?([0-9]{1,3})(?:[-~]([0-9]{1,3}))?(?:절)?");
        }
        return kMntVerseLinkPattern;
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
        Matcher m = kMntHashTagPattern.matcher(text);
        while (m.find()) tags.add(htmlspecialchars_encode(m.group()));
        for (String tag : tags) db.execSQL("INSERT INTO `myhash` (`mnt_no`, `hsh_tag`) VALUES (?, ?)", new Object[]{mntNo, tag});
        if (!withLinks) return;
        db.delete("mylink", "`mnt_no`=?", arg);
        LinkedHashSet<String> targets = new LinkedHashSet<>();
        m = mntVerseLinkPattern().matcher(text);
        while (m.find()) {
            Integer bindx = m.group(1) != null ? kMntBindxOfBookName.get(m.group(1)) : Integer.valueOf(Arrays.asList(_arrBcode).indexOf(m.group(2)));
            int bjang = Integer.parseInt(m.group(3)), tgtS = Integer.parseInt(m.group(4));
            int tgtE = m.group(5) != null ? Integer.parseInt(m.group(5)) : tgtS;
            if (bindx == null || bindx < 1 || bjang < 1 || bjang > get_iBjangSu_iBindx(bindx) || tgtS < 1) continue;
            if (tgtE < tgtS) tgtE = tgtS;
            int tgtUcode = get_iUcode_iBindx_iBjang(bindx, bjang);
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
        try {
            Object o = ObjectSerializer.deserialize(DFTStr("my moim list 2022", ""));
            if (o instanceof ArrayList) return (ArrayList<HashMap<String, String>>) o;
        } catch (Exception e) {
            e.printStackTrace();
        }
        return new ArrayList<>();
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

    // TEMP P2 data begin
    public static String get_sBibleCodeJJ(int iBindx, int iBjang, int jeolS, int jeolE) {
        return _arrBcode[iBindx] + iBjang + ":" + jeolS + (jeolE > jeolS ? "-" + jeolE : "");
    }

    public static String snsCalculateDateTimeFromString(String yyyyMMddHHmmss, boolean withTime) {
        if (yyyyMMddHHmmss == null) return "";
        return withTime || yyyyMMddHHmmss.length() < 10 ? yyyyMMddHHmmss : yyyyMMddHHmmss.substring(0, 10);
    }

    public static String getPhrase250_iUcode(int iUcode, int jeolS, int jeolE) {
        StringBuilder sb = new StringBuilder();
        for (HashMap<String, String> r : getArrayPhrase(get_sFB(), iUcode / 1000, iUcode % 1000, jeolS, jeolE)) sb.append(r.get("phrase_f").replaceAll("<[^>]*>", "")).append(' ');
        String s = sb.toString().trim();
        return s.length() > 250 ? s.substring(0, 250) : s;
    }

    public static String htmlspecialchars_encode(String s) {
        return s == null ? "" : s.replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;").replace("\"", "&quot;").replace("'", "&#039;");
    }

    public static String htmlspecialchars_decode(String s) {
        return s == null ? "" : s.replace("&lt;", "<").replace("&gt;", ">").replace("&quot;", "\"").replace("&#039;", "'").replace("&amp;", "&");
    }

    public static String strPreDateTime(int minutes) {
        Calendar cal = Calendar.getInstance();
        cal.add(Calendar.MINUTE, -minutes);
        return new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.US).format(cal.getTime());
    }
    // TEMP P2 data end
    // (end of P2 data)



    // ---------------------------------------------------------------------------------------
    // members: P3a server
    // (end of P3a server)



    // ---------------------------------------------------------------------------------------
    // members: P3b store audio alarm
    // (end of P3b store audio alarm)



    // ---------------------------------------------------------------------------------------
    // members: P4 nav
    // (end of P4 nav)
}
