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



// imports: P4 nav
import android.content.ContentResolver;
import android.content.ContentValues;
import android.media.MediaScannerConnection;
import android.net.Uri;
import android.os.Build;
import android.provider.MediaStore;
import android.webkit.CookieManager;
import android.webkit.MimeTypeMap;
import android.webkit.WebView;
import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;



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
    // (end of P3b store audio alarm)



    // ---------------------------------------------------------------------------------------
    // members: P4 nav

    // Links tapped in the app's web pages and push messages open one of three places: the in-app
    // viewer ETC.OverWebViewCtrl (extra "toPath", and "direct_go" to load it as is), the store
    // MODAL.StoreWeb (extra "sPath") or the system browser. The viewer, the store and the verse
    // link popup MODAL.ModalLinkView are named by class until their sources compile in the build.
    private static final String kOverWebViewCtrl = "com.fenvavel.GPBIBLE.ETC.OverWebViewCtrl";
    private static final String kStoreWeb = "com.fenvavel.GPBIBLE.MODAL.StoreWeb";
    private static final String kModalLinkView = "com.fenvavel.GPBIBLE.MODAL.ModalLinkView";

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
        Intent intent = new Intent().setClassName(ctx, kStoreWeb);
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
        if (isLogan()) reCookie(webView.getContext());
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
        Intent intent = new Intent().setClassName(ctx, kModalLinkView);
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
        Intent intent = new Intent().setClassName(ctx, kOverWebViewCtrl);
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

    // TEMP P4 nav begin
    public static String StorePath(String pathOrUrl) {
        if (pathOrUrl != null && pathOrUrl.startsWith("http")) return pathOrUrl;
        return "https://store.shop.example" + (pathOrUrl == null ? "" : pathOrUrl);
    }

    public static String RoutePath(String route) { return "https://route.bibleapp.example/" + route; }

    public static boolean isLogan() { return false; }

    public static void reCookie(Context ctx) { CookieManager.getInstance().flush(); }

    public static int isEbookAvailable(String ebookCode) { return 0; }

    public static void settingAlarmNotifications(Context ctx) { bibleDBHelperSetting(ctx); }

    public static String get_sAlarmTime(String hhmm) {
        int t = Integer.parseInt(hhmm), hh = t / 100, mm = t % 100;
        return (hh < 12 ? String.format(Locale.US, "오전 %d시", hh != 0 ? hh : 12) : String.format(Locale.US, "오후 %d시", hh > 12 ? hh - 12 : 12))
                + (mm == 0 ? "" : String.format(Locale.US, " %d분", mm));
    }

    public static boolean hasAlarmPermission(Context ctx) {
        return Build.VERSION.SDK_INT < Build.VERSION_CODES.S || ((android.app.AlarmManager) ctx.getSystemService(Context.ALARM_SERVICE)).canScheduleExactAlarms();
    }

    public static void showRequestAlarmPermissionDialog(Activity activity) {
        if (!hasAlarmPermission(activity)) toastCenter(activity, "정확한 알람 권한이 필요합니다.");
    }

    public static String getCardImgName_iUcodeLL(long iUcodeLL) { return String.format(Locale.US, "%d.jpg", iUcodeLL); }

    public static String get_audio_file_name_iUcode(int iUcode, String ver) { return ver + "_" + iUcode + ".fenvavel"; }

    public static String get_mp3_server_path_audio_ver(String ver, String fileName) { return "https://mp3.bibleapp.example/audio/" + ver + "/" + fileName; }

    public static boolean isAppOnForeground(Context ctx) { return false; }

    public static String get_sBibleCodeJJ(int iBindx, int iBjang, int jeolS, int jeolE) {
        return _arrBcode[iBindx] + iBjang + ":" + jeolS + (jeolE > jeolS ? "-" + jeolE : "");
    }
    // TEMP P4 nav end
    // (end of P4 nav)
}
