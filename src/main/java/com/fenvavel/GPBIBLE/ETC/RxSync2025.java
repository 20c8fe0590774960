/*
 * Sync work runs off the caller's thread: the constructor queues sync() on one shared daemon
 * thread, and finish_sync gets the result on the main thread. sync() optionally asks the server
 * for a total count, then calls syncKind once per kind of the mode. syncKind reads unsent rows
 * with localRows, posts them, and marks and applies the reply in one transaction. iDownloaded and
 * readTablesChanged are written on the sync thread and read by finish_sync only after the
 * hand-over. Prefs, database helpers and broadcasts all go through the static CC.
 */
package com.fenvavel.GPBIBLE.ETC;

import android.app.Activity;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;

import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import com.fenvavel.GPBIBLE.CC;

import io.reactivex.Observable;
import io.reactivex.Scheduler;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.schedulers.Schedulers;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.Executors;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * The sync engine: moves the MyBIBLE bookmark and mynote rows (notes, and thanks as their own kind,
 * each with its myhash tags) and the BRT13 read_tables / read_record rows both ways with the sync
 * server. Per kind (bmk, mnt, mts, rdt, rdr) one request uploads the rows whose flag_sync_server is
 * not YES (soft-deleted ones too) and brings back the rows the server got from other syncs since
 * prefs "last checked time(kind)"; both are then marked YES (a row changed here meanwhile stays
 * unsent and keeps its change) and the server's time is kept for the next round. Syncs run one
 * after another on their own background thread; the constructor starts one.
 */
public class RxSync2025 {

    /** Everything, quietly (a push asking for sync). */
    public static final int MODE_ALL_QUIET = 0;
    /** Everything with the "sync_progress" broadcasts start, counting (cnt) and finish (full restore). */
    public static final int MODE_ALL_WITH_PROGRESS = 1;
    /** As 1, then "postNotificationAfterLogin", the login screen closed with loginSuccess and the action kept for after login. */
    public static final int MODE_ALL_AFTER_LOGIN = 2;
    /**
     * Modes 3 to 6 sync only their own kinds, as chosen by kinds(), and finish_sync broadcasts a
     * reload for them only when at least one row came down.
     */
    public static final int MODE_READ_TABLE = 3;
    public static final int MODE_BOOKMARK = 4;
    public static final int MODE_MYNOTE = 5;
    public static final int MODE_MYTHANKS = 6;

    /**
     * Both the count request and every per-kind request are posted here; the "kind" field of the
     * body tells them apart.
     */
    public static final String SYNC_URL = "https://member.biblesync.example/etc/sync/sync_for_app_2025.html";
    /** "last checked time(kind)" that takes everything the server holds. */
    public static final String START_TIME = "2012-01-01 00:00:00";
    /**
     * sync() counts over all five of these for progress, whatever the mode.
     */
    public static final String[] KINDS = {"bmk", "mnt", "mts", "rdt", "rdr"};

    /**
     * Static, so every instance shares this one thread: a sync started while another runs waits
     * for it, and two never write the same tables at once. Being a daemon, the thread does not
     * keep the process alive.
     */
    private static final Scheduler ONE_BY_ONE = Schedulers.from(Executors.newSingleThreadExecutor(r -> {
        Thread t = new Thread(r, "RxSync2025");
        t.setDaemon(true);
        return t;
    }));

    private final int mode;
    private final boolean withProgress;
    private final Context mContext;
    private final Activity activity;
    /**
     * Rows received over all kinds of this run; finish_sync uses it to decide whether narrow modes
     * broadcast a reload.
     */
    private int iDownloaded = 0;
    private boolean readTablesChanged = false;

    public RxSync2025(int mode, Context ctx) {
        this.mode = mode;
        this.withProgress = mode == MODE_ALL_WITH_PROGRESS || mode == MODE_ALL_AFTER_LOGIN;
        // The application context is used for prefs, broadcasts and toasts; the Activity is kept
        // only for closing the login screen in MODE_ALL_AFTER_LOGIN.
        this.mContext = ctx.getApplicationContext();
        this.activity = ctx instanceof Activity ? (Activity) ctx : null;
        if (withProgress) {
            // the screens only add to these
            CC._iCountingForSyncLogin = 0;
            CC._iCountingForSyncSetup = 0;
            CC._iCountAllForSync = 0;
            // Sent on the caller's thread, before the sync is even scheduled, so screens see
            // "start" before any "counting".
            CC.send_broadcast_sync_progress("start", mContext);
        }
        // Any exception from sync() reaches the error handler, which logs it, toasts only when
        // progress is shown, and still calls finish_sync(false), so the "finish" broadcast and the
        // reset of "doing sync to get all" happen on failure too.
        Observable.fromCallable(this::sync)
                .subscribeOn(ONE_BY_ONE)
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(this::finish_sync, e -> {
                    Log.e("RxSync2025", "sync stopped: " + e);
                    if (withProgress) CC.toastCenter(mContext, "동기화하지 못했습니다. 네트워크를 확인하거나 잠시 후 다시 시도해 주세요.");
                    finish_sync(false);
                });
    }

    /** The kinds of a mode, in sync order (reading tables before their records). */
    private String[] kinds() {
        switch (mode) {
            case MODE_READ_TABLE: return new String[]{"rdt", "rdr"};
            case MODE_BOOKMARK: return new String[]{"bmk"};
            case MODE_MYNOTE: return new String[]{"mnt"};
            case MODE_MYTHANKS: return new String[]{"mts"};
            default: return KINDS;
        }
    }

    private Boolean sync() throws IOException, JSONException {
        CC.bibleDBHelperSetting(mContext);
        // With no login ready, the sync returns false without any network call, and finish_sync
        // then sends no reload broadcast.
        if (!CC.isSyncReady()) return false;
        if (withProgress) {
            // commit rather than apply: this runs on the sync thread and the flag is written
            // before any request.
            CC.config_setting.edit().putBoolean("doing sync to get all", true).commit();
            JSONObject since = new JSONObject();
            int iLocal = 0;
            for (String kind : KINDS) {
                since.put(kind, lastChecked(kind));
                iLocal += localRows(Kind.of(kind)).length();
            }
            // The total is the server's pending count since each kind's last time plus the unsent
            // local rows; a reply without "count" counts as 0.
            JSONObject r = post(SYNC_URL, request("count").put("since", since));
            // Kept at least 1: with count 0 and no local rows the total is 1, not 0.
            CC._iCountAllForSync = Math.max(1, r.optInt("count") + iLocal);
        }
        for (String kind : kinds()) {
            int cnt = syncKind(Kind.of(kind));
            // cnt is the kind's sent plus received rows, which the screens add up against
            // _iCountAllForSync.
            if (withProgress) CC.send_broadcast_sync_progress("counting", cnt, mContext);
        }
        return true;
    }

    /** One kind both ways; returns the rows moved. */
    private int syncKind(Kind k) throws IOException, JSONException {
        // Read before the request; the same query is run again inside the transaction to see which
        // rows changed while the request was out.
        JSONArray up = localRows(k);
        JSONObject r = post(SYNC_URL, request(k.name).put("since", lastChecked(k.name)).put("rows", up));
        // A failure throws before the transaction and before the time is saved, so this and all
        // later kinds of the run stop and the next round asks again from the same time.
        if (!r.optBoolean("success")) throw new IOException(k.name + ": " + r.optString("error_msg"));
        JSONArray down = r.optJSONArray("rows");
        if (down == null) down = new JSONArray();
        SQLiteDatabase db = k.db();
        Set<String> tables = new HashSet<>();
        // Marking and applying form one transaction: if anything in it throws, endTransaction
        // rolls all of it back and the time stays unsaved.
        db.beginTransaction();
        try {
            // a row changed here since it was read for sending stays unsent, and what came down does not replace it
            Map<String, String> unsent = new HashMap<>();
            JSONArray now = localRows(k);
            for (int i = 0; i < now.length(); i++) unsent.put(now.getJSONObject(i).getString(k.key), now.getJSONObject(i).toString());
            for (int i = 0; i < up.length(); i++) {
                String key = up.getJSONObject(i).getString(k.key);
                // The JSON text sent is compared with the row's text now; if the row is gone from
                // the unsent set or differs (edited during the request, or its tags changed), it
                // keeps its flag and goes out next round.
                if (!up.getJSONObject(i).toString().equals(unsent.get(key))) continue;
                db.execSQL("UPDATE `" + k.table + "` SET `" + k.flag + "`='YES' WHERE `" + k.key + "`=?", new Object[]{key});
                // Once marked, the key leaves the map, so a row for it coming down may replace it.
                unsent.remove(key);
            }
            ArrayList<String> columns = columns(db, k.table);
            for (int i = 0; i < down.length(); i++) {
                JSONObject row = down.getJSONObject(i);
                // A local row still unsent wins over the server's copy; the server gets it next
                // round.
                if (unsent.containsKey(row.getString(k.key))) continue;
                ContentValues cv = new ContentValues();
                for (String col : columns) {
                    // Only columns the local table has are copied, and the server's flag, absent
                    // fields and nulls are left out; since REPLACE inserts a whole new row, a
                    // left-out column takes its default.
                    if (col.equals(k.flag) || !row.has(col) || row.isNull(col)) continue;
                    Object v = row.get(col);
                    // Whole numbers are stored as long and other numbers as double; anything else,
                    // such as text or true, is stored as its string, e.g. 3 gives 3L, 2.5 gives
                    // 2.5, true gives "true".
                    if (v instanceof Integer || v instanceof Long) cv.put(col, ((Number) v).longValue());
                    else if (v instanceof Number) cv.put(col, ((Number) v).doubleValue());
                    else cv.put(col, v.toString());
                }
                cv.put(k.flag, "YES");
                // A row clashing with an existing one on a unique key replaces it whole.
                db.insertWithOnConflict(k.table, null, cv, SQLiteDatabase.CONFLICT_REPLACE);
                if (k.table.equals("mynote")) {
                    String mntNo = row.getString("mnt_no");
                    // A note's tags are rebuilt from its "hashes": all its myhash rows are deleted
                    // first, so a note that came without "hashes" ends up with none.
                    db.delete("myhash", "`mnt_no`=?", new String[]{mntNo});
                    JSONArray tags = row.optJSONArray("hashes");
                    for (int t = 0; tags != null && t < tags.length(); t++) {
                        ContentValues h = new ContentValues();
                        h.put("mnt_no", mntNo);
                        h.put("hsh_tag", tags.getString(t));
                        db.insert("myhash", null, h);
                    }
                }
                // The reading tables whose records came in, to be recounted after the commit.
                if (k.name.equals("rdr")) tables.add(row.optString("rdt_no"));
            }
            db.setTransactionSuccessful();
        } finally {
            db.endTransaction();
        }
        // Runs only after the commit and only when rows came down; for kinds other than rdr the
        // table set is empty and the recount does nothing.
        if (down.length() > 0) {
            if (k.name.equals("mts")) CC.writeOrderWholeMtsList(mContext);
            if (k.name.equals("rdt") || k.name.equals("rdr")) readTablesChanged = true;
            recountReadTables(db, tables);
        }
        // The next round of this kind asks only for server changes after this time.
        CC.config_setting.edit().putString("last checked time(" + k.name + ")", r.getString("server_time")).commit();
        iDownloaded += down.length();
        // E.g. 2 rows sent and 3 received return 5.
        return up.length() + down.length();
    }

    /** read_unique and the sums of each table whose records came in, from its records; the table's own sync flag stays. */
    private void recountReadTables(SQLiteDatabase db, Set<String> rdtNos) {
        for (String rdtNo : rdtNos) {
            db.delete("read_unique", "`rdt_no`=?", new String[]{rdtNo});
            // Soft-deleted records are left out, so they drop out of read_unique.
            Cursor c = db.rawQuery("SELECT `unit_r1`, `unit_r2`, `plus_r2` FROM `read_record` WHERE `rdt_no`=? AND `flag_deleted`='NO'", new String[]{rdtNo});
            while (c.moveToNext()) CC.calculateUniqueFromRecord(rdtNo, c.getString(0), c.getInt(1), c.getInt(2));
            c.close();
            CC.updateReadTable(rdtNo, false);
        }
    }

    /** The rows not yet on the server, as JSON (notes with their "hashes"). */
    private static JSONArray localRows(Kind k) throws JSONException {
        SQLiteDatabase db = k.db();
        JSONArray rows = new JSONArray();
        // filter is empty or ends in " AND ", so it joins the flag test; a NULL flag makes the
        // test unknown in SQL, so such a row is not picked.
        Cursor c = db.rawQuery("SELECT * FROM `" + k.table + "` WHERE " + k.filter + "`" + k.flag + "`<>'YES'", null);
        while (c.moveToNext()) {
            JSONObject o = new JSONObject();
            for (int i = 0; i < c.getColumnCount(); i++) {
                String col = c.getColumnName(i);
                // The flag is left out of the JSON, so neither the upload nor the comparison in
                // syncKind includes it.
                if (col.equals(k.flag)) continue;
                switch (c.getType(i)) {
                    case Cursor.FIELD_TYPE_INTEGER: o.put(col, c.getLong(i)); break;
                    case Cursor.FIELD_TYPE_FLOAT: o.put(col, c.getDouble(i)); break;
                    // NULL columns are left out, so the server sees them as absent.
                    case Cursor.FIELD_TYPE_NULL: break;
                    default: o.put(col, c.getString(i));
                }
            }
            if (k.table.equals("mynote")) {
                JSONArray tags = new JSONArray();
                Cursor h = db.rawQuery("SELECT `hsh_tag` FROM `myhash` WHERE `mnt_no`=?", new String[]{o.getString("mnt_no")});
                while (h.moveToNext()) tags.put(h.getString(0));
                h.close();
                // The tags are part of the row's JSON, so a tag edit alone makes the note differ
                // and keep it unsent.
                o.put("hashes", tags);
            }
            rows.put(o);
        }
        c.close();
        return rows;
    }

    private static ArrayList<String> columns(SQLiteDatabase db, String table) {
        ArrayList<String> cols = new ArrayList<>();
        // Column names come from the table itself, so fields the local schema lacks are dropped
        // when applying.
        Cursor c = db.rawQuery("PRAGMA table_info(`" + table + "`)", null);
        while (c.moveToNext()) cols.add(c.getString(c.getColumnIndexOrThrow("name")));
        c.close();
        return cols;
    }

    private static String lastChecked(String kind) {
        // START_TIME is given as the default for a kind never synced.
        return CC.DFTStr("last checked time(" + kind + ")", START_TIME);
    }

    /** The login (user_n, auth_key, ...) and the kind. */
    private static JSONObject request(String kind) throws JSONException {
        return new JSONObject(CC.getLoganJSONForAuthApps("Sync")).put("kind", kind);
    }

    /** Runs on the main thread when the sync ends (ran: it had a login to sync). */
    private void finish_sync(boolean ran) {
        // True for modes 0, 1 and 2; the narrow modes count only when something came down.
        boolean all = mode == MODE_ALL_QUIET || withProgress;
        if (ran && (all || iDownloaded > 0)) {
            Intent intent = new Intent("custom-event-name");
            intent.putExtra("message", "reloadMNT_and_reloadBMK");
            // Only full syncs mark the broadcast with "finish_sync".
            if (all) intent.putExtra("finish_sync", "yes");
            LocalBroadcastManager.getInstance(mContext).sendBroadcast(intent);
        }
        if (readTablesChanged) {
            // Set only when read tables or records came down, before the reading screens are told
            // to repaint.
            CC.BRT_syncResumeFlag = true;
            CC.reset_readingContinueButton(mContext);
            // an open reading table (GPBRT.List) and its settings repaint from what came in
            LocalBroadcastManager.getInstance(mContext).sendBroadcast(new Intent("custom-event-gpbrtList").putExtra("message", "reload_gpbrtList"));
            LocalBroadcastManager.getInstance(mContext).sendBroadcast(new Intent("custom-event-gpbrtSetConfig").putExtra("message", "reload_gpbrtSetConfig"));
        }
        if (withProgress) {
            // Reset on both the success and failure paths, so the flag set in sync() does not stay
            // true.
            if (CC.config_setting != null) CC.config_setting.edit().putBoolean("doing sync to get all", false).commit();
            CC.send_broadcast_sync_progress("finish", mContext);
        }
        if (mode == MODE_ALL_AFTER_LOGIN && CC.isLogan()) {
            // The notification broadcast goes after 50 ms and the login screen closes after 100
            // ms, so the broadcast is posted first.
            Handler handler = new Handler(Looper.getMainLooper());
            handler.postDelayed(() -> LocalBroadcastManager.getInstance(mContext).sendBroadcast(
                    new Intent("custom-event-name").putExtra("message", "postNotificationAfterLogin")), 50);
            if (activity != null) {
                handler.postDelayed(() -> {
                    activity.setResult(Activity.RESULT_OK, new Intent().putExtra("loginSuccess", true));
                    activity.finish();
                }, 100);
            }
            // the action kept by _LOGIN_GOTO_, once
            String action = CC.DFTStr("action after login", "");
            // Cleared before the action runs, so a later sync does not run it again.
            CC.config_setting.edit().putString("action after login", "").apply();
            if (!action.isEmpty()) CC.goto_afterLoginSync(activity != null ? activity : mContext, action);
        }
    }

    /** POSTs a JSON body and reads the JSON reply. */
    public static JSONObject post(String url, JSONObject body) throws IOException, JSONException {
        HttpURLConnection conn = (HttpURLConnection) new URL(url).openConnection();
        try {
            conn.setDoOutput(true);
            conn.setRequestMethod("POST");
            // 5 s to connect, 15 s to read; a timeout throws IOException and ends the whole run
            // through the error handler.
            conn.setConnectTimeout(5000);
            conn.setReadTimeout(15000);
            conn.setRequestProperty("Content-Type", "application/json; charset=utf-8");
            conn.setRequestProperty("Accept", "application/json");
            try (OutputStream os = conn.getOutputStream()) {
                os.write(body.toString().getBytes(StandardCharsets.UTF_8));
            }
            // For status 400 and above the error body is read, so the server's JSON error message
            // still comes back as the reply; a body that is not JSON throws JSONException.
            try (InputStream is = conn.getResponseCode() < 400 ? conn.getInputStream() : conn.getErrorStream()) {
                ByteArrayOutputStream bytes = new ByteArrayOutputStream();
                byte[] buf = new byte[8192];
                for (int n; (n = is.read(buf)) != -1; ) bytes.write(buf, 0, n);
                return new JSONObject(new String(bytes.toByteArray(), StandardCharsets.UTF_8));
            }
        } finally {
            conn.disconnect();
        }
    }

    /** Where a kind lives locally. */
    private static final class Kind {
        /**
         * key is the column matching local rows to server rows, flag the column marked YES, and
         * filter a SQL prefix that is empty or ends in " AND ".
         */
        final String name, table, key, flag, filter;
        /**
         * Picks the BRT13 database when true, MyBIBLE when false.
         */
        final boolean brt;

        private Kind(String name, String table, String key, String flag, String filter, boolean brt) {
            this.name = name; this.table = table; this.key = key; this.flag = flag; this.filter = filter; this.brt = brt;
        }

        SQLiteDatabase db() {
            return (brt ? CC.dbHelper_GPBRT_13 : CC.dbHelper_MyBIBLE).getWritableDatabase();
        }

        static Kind of(String name) {
            switch (name) {
                case "bmk": return new Kind(name, "bookmark", "bmk_no", "bmk_flag_sync_server", "", false);
                // mnt and mts share mynote and its flag column and differ only in the filter on
                // mnt_kind.
                case "mnt": return new Kind(name, "mynote", "mnt_no", "mnt_flag_sync_server", "`mnt_kind`<>'thanks' AND ", false);
                case "mts": return new Kind(name, "mynote", "mnt_no", "mnt_flag_sync_server", "`mnt_kind`='thanks' AND ", false);
                case "rdt": return new Kind(name, "read_tables", "rdt_no", "flag_sync_server", "", true);
                case "rdr": return new Kind(name, "read_record", "rdr_no", "flag_sync_server", "", true);
                // Every caller in this class passes a name from KINDS or kinds(), so none of them
                // reaches this.
                default: throw new IllegalArgumentException(name);
            }
        }
    }
}
