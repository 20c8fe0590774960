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
import android.os.Build;
import android.util.Log;
import android.webkit.CookieManager;
import androidx.localbroadcastmanager.content.LocalBroadcastManager;
import com.fenvavel.GPBIBLE.ETC.ObjectSerializer;
import com.fenvavel.GPBIBLE.ETC.RxSync2025;
import com.fenvavel.GPBIBLE.ETC.SecureUrlGenerator;
import com.fenvavel.GPBIBLE.GPBRT.Login;
import com.google.android.gms.tasks.Tasks;
import com.google.firebase.messaging.FirebaseMessaging;
import io.reactivex.schedulers.Schedulers;
import java.net.URLEncoder;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;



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
    // (end of P2 data)



    // ---------------------------------------------------------------------------------------
    // members: P3a server

    // Server paths. Every host is under .example: the build points them at the server stand-in
    // (stubs/server) through a JVM hosts file. Store and Oridic follow their developer modes (prefs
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
        return (DFTInt("is develope mode for Store", 0) != 0 ? "https://store-dev.company.example:8083" : "https://store.company.example")
                + "/api/store_api.html";
    }

    /** The store API version sent as "version"; in Store developer mode the one set in Labs. */
    public static String StoreApiVer() {
        return DFTInt("is develope mode for Store", 0) != 0 ? DFTStr("store version for develop", "4.0") : "4.0";
    }

    /** The moim (group) API: JSON tasks get_invite_info, enter_moim, get_my_moim_list. */
    public static String sMoimApiURL() {
        return (isDevelopeMode() ? "https://user-dev.company.example:8085" : "https://user.company.example") + "/api/moim";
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
            LocalBroadcastManager.getInstance(app).sendBroadcast(new Intent("reload"));
        });
    }

    /** Opens the login screen. */
    public static void _LOGIN_(Context ctx) {
        Intent intent = new Intent(ctx, Login.class);
        if (!(ctx instanceof Activity)) intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        ctx.startActivity(intent);
        if (ctx instanceof Activity) ((Activity) ctx).overridePendingTransition(R.anim.fade_in, R.anim.hold);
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
    /** order_name of the event whose gift the next XyncUsingList_plusCodes asks for, or null. */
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
    public static void XyncCountAll(Context ctx, boolean fromLogin) {
        new RxSync2025(fromLogin ? RxSync2025.MODE_ALL_AFTER_LOGIN : RxSync2025.MODE_ALL_WITH_PROGRESS, ctx);
    }

    /** The full sync (a push "needsync"), with progress or quiet; ends with "reloadMNT_and_reloadBMK". */
    public static void XyncCheckAll_andPostName(boolean withProgress, Context ctx) {
        new RxSync2025(withProgress ? RxSync2025.MODE_ALL_WITH_PROGRESS : RxSync2025.MODE_ALL_QUIET, ctx);
    }

    public static void xyncQuicklyOnlyBookmark(Context ctx) {
        new RxSync2025(RxSync2025.MODE_BOOKMARK, ctx);
    }

    public static void xyncQuicklyOnlyMyNote(Context ctx) {
        new RxSync2025(RxSync2025.MODE_MYNOTE, ctx);
    }

    public static void xyncQuicklyOnlyMyThanks(Context ctx) {
        new RxSync2025(RxSync2025.MODE_MYTHANKS, ctx);
    }

    public static void xyncQuicklyOnlyReadTable(Context ctx) {
        new RxSync2025(RxSync2025.MODE_READ_TABLE, ctx);
    }

    /** The goods list again (a push "usingsync"); an open store reloads. */
    public static void xyncQuicklyOnlyUsingList(Context ctx) {
        XyncUsingList_plusCodes(null, null, ctx, "PostNotification_inStore_CallUsingList");
    }

    /**
     * The goods the member holds, from the sync server (kind "using"), after asking for codes (comma
     * separated) as free trials (flag "1") or as the gift of the event in _dicEventOrderInfo (flag
     * "0"); kept in prefs "using bible|audio|ebook list 2022" and "using premium info 2022". Then
     * postName goes out on "custom-event-store".
     */
    public static void XyncUsingList_plusCodes(String codes, String flag, Context ctx, String postName) {
        Context app = ctx.getApplicationContext();
        HashMap<String, String> order = _dicEventOrderInfo;
        Schedulers.io().scheduleDirect(() -> {
            try {
                if (isLogan()) {
                    JSONObject q = new JSONObject(getLoganJSONForAuthApps("Store")).put("kind", "using");
                    if (codes != null && !codes.isEmpty()) {
                        @SuppressWarnings("unchecked")
                        HashMap<String, HashMap<String, String>> code2KindVer = (HashMap<String, HashMap<String, String>>) ObjectSerializer.deserialize(DFTStr("Code to KindVer", null));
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
                Log.e("XyncUsingList_plusCodes", "" + e);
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

    // TEMP P3a server begin
    public static boolean bNotNil(String s) {
        return s != null && !s.isEmpty();
    }

    public static int getNetworkType(Context ctx) {
        android.net.ConnectivityManager cm = (android.net.ConnectivityManager) ctx.getSystemService(Context.CONNECTIVITY_SERVICE);
        android.net.NetworkInfo ni = cm == null ? null : cm.getActiveNetworkInfo();
        if (ni == null || !ni.isConnected()) return 0;
        return ni.getType() == android.net.ConnectivityManager.TYPE_WIFI ? 1 : 2;
    }

    public static boolean isNetStateOn(Context ctx) {
        return getNetworkType(ctx) != 0;
    }

    public static boolean isDevelopeMode() {
        return DFTBis("is develope mode", false);
    }

    public static String sAppVer() {
        return BuildConfig.VERSION_NAME;
    }

    public static void update_NewsList(JSONArray rows, Context ctx, boolean flag) {
        bibleDBHelperSetting(ctx);
        SQLiteDatabase db = dbHelper_MyBIBLE.getWritableDatabase();
        for (int i = 0; i < rows.length(); i++) {
            JSONObject o = rows.optJSONObject(i);
            android.content.ContentValues cv = new android.content.ContentValues();
            for (String f : new String[]{"no", "topic", "subject", "explain", "url", "bname", "create_time", "open_time", "close_time", "modify_time", "circle_kind"}) {
                if (o.has(f)) cv.put(f, o.optString(f));
            }
            for (String f : new String[]{"unit_code", "jeol_s", "jeol_e"}) if (o.has(f)) cv.put(f, o.optInt(f));
            db.insertWithOnConflict("mynews", null, cv, SQLiteDatabase.CONFLICT_REPLACE);
        }
    }

    public static void openWebStorePageToPath(Context ctx, String storePath) {
        Intent intent = new Intent().setClassName(ctx, "com.fenvavel.GPBIBLE.MODAL.StoreWeb").putExtra("sPath", storePath);
        if (!(ctx instanceof Activity)) intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        ctx.startActivity(intent);
    }
    // TEMP P3a server end
    // (end of P3a server)



    // ---------------------------------------------------------------------------------------
    // members: P3b store audio alarm
    // (end of P3b store audio alarm)



    // ---------------------------------------------------------------------------------------
    // members: P4 nav
    // (end of P4 nav)
}
