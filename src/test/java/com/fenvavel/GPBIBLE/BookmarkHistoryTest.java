package com.fenvavel.GPBIBLE;

import static com.fenvavel.GPBIBLE.Launcher.atobArg;
import static com.fenvavel.GPBIBLE.Launcher.idle;
import static com.fenvavel.GPBIBLE.Launcher.logIn;
import static com.fenvavel.GPBIBLE.Launcher.one;
import static com.fenvavel.GPBIBLE.Launcher.otherDeviceLogin;
import static com.fenvavel.GPBIBLE.Launcher.otherDeviceSync;
import static com.fenvavel.GPBIBLE.Launcher.post;
import static com.fenvavel.GPBIBLE.Launcher.runUntil;
import static com.fenvavel.GPBIBLE.Launcher.title;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.View;
import android.webkit.WebView;
import android.widget.LinearLayout;
import android.widget.ListView;

import com.fenvavel.GPBIBLE.ETC.ObjectSerializer;
import com.fenvavel.GPBIBLE.ETC.RxSync2025;
import com.fenvavel.GPBIBLE.MODAL.ModalHistory;

import java.util.Arrays;
import java.util.HashMap;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.json.JSONArray;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;

/** J15 (the bookmark panel of the reading screen) and J12 (the reading history), through their pages' bridges. */
@RunWith(RobolectricTestRunner.class)
public class BookmarkHistoryTest {

    GpBibleMain main;
    ActivityController<ModalHistory> history;

    @Before
    public void start() throws Exception {
        Launcher.install(1024);
        main = (GpBibleMain) Launcher.follow(Launcher.startLauncher());
    }

    @After
    public void closeHistory() {
        if (history != null) history.destroy();
    }

    static String bookmark(String column, String bmkNo) {
        return one(CC.dbHelper_MyBIBLE, "SELECT `" + column + "` FROM `bookmark` WHERE `bmk_no`=?", bmkNo);
    }

    /** The HTML that the last javascript: call handed to the page function named. */
    static String handed(WebView web, String function) {
        String url = shadowOf(web).getLastLoadedUrl();
        assertTrue(url, url.startsWith("javascript:" + function + "("));
        String html = atobArg(url);
        assertNotNull(html);
        return html;
    }

    static String first(String regex, String in) {
        Matcher m = Pattern.compile(regex).matcher(in);
        assertTrue(in, m.find());
        return m.group(1);
    }

    void menu(int item) {
        main.findViewById(R.id.menuBt).performClick();
        shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(item);
        idle(200);
    }

    /** The bookmark that the verse menu adds on verse of the page shown (시편 1편). */
    String addBookmark(int verse) {
        ((LinearLayout) main.findViewById(R.id.verseListVw)).findViewWithTag(verse).performLongClick();
        shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(0);  // 책갈피 추가
        return one(CC.dbHelper_MyBIBLE, "SELECT `bmk_no` FROM `bookmark` WHERE `bmk_unit_code`=19001 AND `bmk_unit_jeol_s`=?", "" + verse);
    }

    WebView openHistory() {
        shadowOf(main).clearNextStartedActivities();
        main.findViewById(R.id.historyBt).performClick();
        Intent next = shadowOf(main).getNextStartedActivity();
        assertEquals(ModalHistory.class.getName(), next.getComponent().getClassName());
        history = Robolectric.buildActivity(ModalHistory.class, next).setup();
        idle(200);
        WebView web = history.get().findViewById(R.id.historyWebVw);
        assertTrue(shadowOf(web).getLastLoadDataWithBaseURL().data.contains("GPBIBLE_History_interface"));
        return web;
    }

    /**
     * J15: a bookmark added on a verse is listed in the panel, its link goes there and closes the
     * panel, and the page deletes it; both changes go to the server at once.
     */
    @Test
    public void bookmarkIsListedJumpedToAndDeleted() throws Exception {
        logIn("demo", "demo1234");
        addBookmark(3);
        main.findViewById(R.id.nextJangBt).performClick();
        menu(7);  // 책갈피

        WebView web = main.findViewById(R.id.bookmarkWebVw);
        assertTrue(shadowOf(web).getLastLoadDataWithBaseURL().data.contains("-webkit-line-clamp: 5;"));
        post(web, "GPBIBLE_Bookmark_interface", "{\"func\":\"loaded_ThisPage\"}");
        String groups = handed(web, "update_group_list");
        assertTrue(groups.contains("toggle_group_list(0)"));
        assertFalse(groups.contains("toggle_group_list(1)"));
        post(web, "GPBIBLE_Bookmark_interface", "{\"func\":\"loaded_ThisGroup\"}");
        String list = handed(web, "update_bookmark_list");
        assertTrue(list.contains("시1:3"));
        String link = first("href='([^']*)'", list);
        String bmkNo = first("delete_bookmark\\('([^']*)'\\)", list);
        runUntil(() -> "YES".equals(bookmark("bmk_flag_sync_server", bmkNo)));

        CC.config_setting.edit().putBoolean("setted show-bookmark-button", true).commit();
        shadowOf(web).getWebViewClient().shouldOverrideUrlLoading(web, "file:///android_res/drawable/" + link);
        idle(100);
        assertEquals("시편 1편", title(main));
        assertEquals(3, main._iBjeol);
        assertEquals(View.GONE, main.findViewById(R.id.fragmentVw).getVisibility());

        assertEquals(View.VISIBLE, main.findViewById(R.id.bmkBt).getVisibility());
        main.findViewById(R.id.bmkBt).performClick();
        idle(200);
        web = main.findViewById(R.id.bookmarkWebVw);
        post(web, "GPBIBLE_Bookmark_interface", "{\"func\":\"delete_ThisBookmark\",\"bmk_no\":\"" + bmkNo + "\"}");
        handed(web, "update_warning");
        assertEquals("YES", bookmark("bmk_flag_deleted", bmkNo));
        runUntil(() -> "YES".equals(bookmark("bmk_flag_sync_server", bmkNo)));
    }

    /**
     * J15 with its sync: bookmarks deleted while a bookmark sync is on its way (one among the rows it
     * sends, one that comes down again by the server's ">=" rule) stay deleted here and reach the server
     * with the next sync.
     */
    @Test
    public void bookmarksDeletedDuringSyncStayDeleted() throws Exception {
        logIn("demo", "demo1234");
        String sent = addBookmark(3);
        runUntil(() -> "YES".equals(bookmark("bmk_flag_sync_server", sent)));
        String sending;
        // the server stand-in answers nothing while its lock is held: the next sync waits there, its rows read
        synchronized (Class.forName("standin.AppServer", true, ClassLoader.getSystemClassLoader())) {
            sending = addBookmark(4);
            runUntil(() -> Thread.getAllStackTraces().values().stream().anyMatch(frames -> Arrays.stream(frames).anyMatch(
                    f -> f.getClassName().equals(RxSync2025.class.getName()) && f.getMethodName().equals("post"))));
            menu(7);  // 책갈피
            WebView web = main.findViewById(R.id.bookmarkWebVw);
            for (String bmkNo : new String[]{sent, sending}) {
                post(web, "GPBIBLE_Bookmark_interface", "{\"func\":\"delete_ThisBookmark\",\"bmk_no\":\"" + bmkNo + "\"}");
            }
        }
        runUntil(() -> "YES".equals(bookmark("bmk_flag_sync_server", sent)) && "YES".equals(bookmark("bmk_flag_sync_server", sending)));
        JSONArray onServer = otherDeviceSync(otherDeviceLogin("demo", "demo1234"), "bmk", null).getJSONArray("rows");
        HashMap<String, String> deleted = new HashMap<>();
        for (int i = 0; i < onServer.length(); i++) deleted.put(onServer.getJSONObject(i).getString("bmk_no"), onServer.getJSONObject(i).getString("bmk_flag_deleted"));
        for (String bmkNo : new String[]{sent, sending}) {
            assertEquals("YES", bookmark("bmk_flag_deleted", bmkNo));
            assertEquals("YES", deleted.get(bmkNo));
        }
    }

    /** J12: the chapters read are listed newest first; the page deletes one, and a tap on another takes the reading screen there. */
    @Test
    public void historyIsListedDeletedAndTappedThrough() throws Exception {
        main.findViewById(R.id.nextJangBt).performClick();  // 시편 2편
        main.findViewById(R.id.nextJangBt).performClick();  // 시편 3편
        WebView web = openHistory();

        post(web, "GPBIBLE_History_interface", "{\"func\":\"loaded_ThisPage\"}");
        String list = handed(web, "update_history_list");
        assertTrue(list.contains("시2:1") && list.contains("date _navi"));
        String hstNo = first("gotoPhrase\\.spc\\?19003001.*?delete_history\\((\\d+)\\)", list);
        post(web, "GPBIBLE_History_interface", "{\"func\":\"delete_ThisHistory\",\"hst_no\":" + hstNo + "}");
        list = handed(web, "update_history_list");
        assertFalse(list.contains("gotoPhrase.spc?19003001"));

        shadowOf(web).getWebViewClient().shouldOverrideUrlLoading(web, "file:///android_res/drawable/" + first("href='([^']*)'", list));
        idle(100);
        assertEquals("시편 2편", title(main));
        assertTrue(history.get().isFinishing());
    }

    /** J12: unchecking a kind in the filter hides its rows, keeps the others and is kept for the next opening. */
    @Test
    public void filterHidesUncheckedKind() throws Exception {
        main.findViewById(R.id.nextJangBt).performClick();  // navi: 시편 2편
        main.findViewById(R.id.titleLbl).performClick();
        shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(0);
        idle(10);
        shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(0);  // index: 창세기 1장
        WebView web = openHistory();

        ListView kinds = history.get().findViewById(R.id.h_listView);
        assertEquals(View.VISIBLE, kinds.getVisibility());  // shown at the first opening
        int navi = 13;  // the last kind, 이전/다음장으로 이동
        kinds.performItemClick(kinds.getAdapter().getView(navi, null, kinds), navi, navi);
        idle(50);
        String list = handed(web, "update_history_list");
        assertTrue(list.contains("gotoPhrase.spc?1001001"));
        assertFalse(list.contains("gotoPhrase.spc?19002001"));
        @SuppressWarnings("unchecked")
        HashMap<String, Boolean> saved = (HashMap<String, Boolean>) ObjectSerializer.deserialize(CC.config_setting.getString("setted history-kind-bool", null));
        assertFalse(saved.get("navi"));
        assertTrue(saved.get("index"));
    }
}
