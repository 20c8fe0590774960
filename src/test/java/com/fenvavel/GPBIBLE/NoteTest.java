package com.fenvavel.GPBIBLE;

import static com.fenvavel.GPBIBLE.Launcher.atobArg;
import static com.fenvavel.GPBIBLE.Launcher.idle;
import static com.fenvavel.GPBIBLE.Launcher.one;
import static com.fenvavel.GPBIBLE.Launcher.runUntil;
import static com.fenvavel.GPBIBLE.Launcher.title;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Looper;
import android.os.SystemClock;
import android.view.inputmethod.EditorInfo;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.EditText;
import android.widget.LinearLayout;

import com.fenvavel.GPBIBLE.MODAL.ModalNoteEdit;
import com.fenvavel.GPBIBLE.MODAL.ModalNoteList;

import io.reactivex.plugins.RxJavaPlugins;
import io.reactivex.schedulers.Schedulers;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;

/** J16, J17: my notes, written on a verse from the reading screen, and the notes list. */
@RunWith(RobolectricTestRunner.class)
public class NoteTest {

    Activity main;
    final List<ActivityController<? extends Activity>> screens = new ArrayList<>();
    /** The page calls (javascript:…) the notes list made, in order. */
    final List<String> calls = new ArrayList<>();
    WebViewClient listClient;

    @Before
    public void start() throws Exception {
        Launcher.install(1024);
        main = Launcher.follow(Launcher.startLauncher());
        idle(0);
        while (shadowOf(main).getNextStartedActivity() != null) ; // the permission screen
    }

    @After
    public void destroyScreens() {
        for (ActivityController<?> c : screens) c.pause().stop().destroy();
    }

    /** The screen that `from` started, as Launcher.follow starts it, kept to be destroyed after the test. */
    Activity next(Activity from) {
        idle(0);
        return Launcher.next(from, screens);
    }

    /** "노트 쓰기" in the long-press menu of verse jeol. */
    ModalNoteEdit newNoteOn(int jeol) {
        ((LinearLayout) main.findViewById(R.id.verseListVw)).findViewWithTag(jeol).performLongClick();
        shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(1);
        return (ModalNoteEdit) next(main);
    }

    /** "마이노트" in the menu; the page reports that it has loaded, and its calls are recorded. */
    ModalNoteList openList() {
        main.findViewById(R.id.menuBt).performClick();
        shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(0);
        ModalNoteList list = (ModalNoteList) next(main);
        WebView web = list.findViewById(R.id.noteListWebVw);
        listClient = shadowOf(web).getWebViewClient();
        shadowOf(web).performSuccessfulPageLoadClientCallbacks();
        web.setWebViewClient(new WebViewClient() {
            @Override public void onPageStarted(WebView view, String url, Bitmap favicon) { calls.add(url); }
        });
        page(list, "{func:'loaded_ThisPage'}");
        return list;
    }

    /** A message the page posts to GPBIBLE_NoteList_interface. */
    void page(ModalNoteList list, String json) {
        Launcher.post((WebView) list.findViewById(R.id.noteListWebVw), "GPBIBLE_NoteList_interface", json);
    }

    /** The list's search: its button, then the word sent from the keyboard. */
    void search(ModalNoteList list, String word) {
        list.findViewById(R.id.btn_find).performClick();
        EditText keyword = list.findViewById(R.id.findKeyword_ET);
        keyword.setText(word);
        keyword.onEditorAction(EditorInfo.IME_ACTION_SEARCH);
    }

    /** The last page call to fn, with its decoded HTML argument, waiting for background loads. */
    String lastCall(String fn) throws InterruptedException {
        idle(50);
        runUntil(() -> lastCallTo(fn) != null);
        String call = lastCallTo(fn), html = atobArg(call);
        return html == null ? call : call + "\n" + html;
    }

    /** The last page call to fn so far, or null. */
    String lastCallTo(String fn) {
        for (int k = calls.size() - 1; k >= 0; k--) if (calls.get(k).startsWith("javascript:" + fn + "(")) return calls.get(k);
        return null;
    }

    /** J17, J16: a note with a pen, title and hash tag is saved on its verse, listed under its pen and found by a keyword. */
    @Test
    public void noteIsSavedListedUnderItsPenAndFoundByKeyword() throws Exception {
        ModalNoteEdit edit = newNoteOn(3);
        edit.findViewById(R.id.pen_img_4).performClick();
        ((EditText) edit.findViewById(R.id.titleTxt)).setText("새벽 묵상");
        ((EditText) edit.findViewById(R.id.editTxtVw)).setText("주의 말씀은 내 발에 #등불 입니다 시119:105");
        edit.findViewById(R.id.closeBt).performClick();
        idle(100);

        String mntNo = one(CC.dbHelper_MyBIBLE, "SELECT `mnt_no` FROM `mynote` WHERE `mnt_unit_code`=19001 AND `mnt_unit_jeol_s`=3 AND `mnt_pen_no`=4 AND `mnt_title`='새벽 묵상' AND `mnt_kind`='mynote'");
        assertNotNull(mntNo);
        assertEquals("#등불", one(CC.dbHelper_MyBIBLE, "SELECT `hsh_tag` FROM `myhash` WHERE `mnt_no`=?", mntNo));
        assertEquals("19119:105", one(CC.dbHelper_MyBIBLE, "SELECT `tgt_unit_code` || ':' || `tgt_unit_jeol_s` FROM `mylink` WHERE `mnt_no`=?", mntNo));
        assertTrue(edit.isFinishing());

        ModalNoteList list = openList();
        list.findViewById(R.id.pen_img_2).performClick();
        assertTrue(lastCall("update_warning").contains("노트,형광펜을 기록하면"));
        list.findViewById(R.id.pen_img_2).performClick();
        list.findViewById(R.id.pen_img_4).performClick();
        assertTrue(lastCall("update_group_list").contains("<span>1</span>"));
        page(list, "{func:'loaded_ThisGroup'}");
        String notes = lastCall("update_note_list");
        assertTrue(notes, notes.contains("주의 말씀은 내 발에") && notes.contains("'" + mntNo + "'") && notes.contains("highlight_p4"));

        calls.clear();
        search(list, "등불");
        assertTrue(lastCall("update_note_list").contains("'" + mntNo + "'"));

        // the search sorted by last change shows when the note was last changed
        CC.dbHelper_MyBIBLE.getWritableDatabase().execSQL("UPDATE `mynote` SET `mnt_create_time`='2020-01-01 00:00:00'");
        calls.clear();
        list.findViewById(R.id.align_btn_1).performClick();
        String found = lastCall("update_note_list");
        assertTrue(found, found.contains("'" + mntNo + "'") && !found.contains("2020년"));
    }

    /** J16: a note found by a keyword is copied as it was written; one deleted from the results leaves the search's list. */
    @Test
    public void foundNoteIsCopiedAndDeletedWithinTheSearch() throws Exception {
        HashMap<String, Object> argu = new HashMap<>();
        argu.put("mnt_unit_indx", 1); argu.put("mnt_unit_jang", 1); argu.put("mnt_unit_jeol_s", 1); argu.put("mnt_unit_jeol_e", 1);
        argu.put("mnt_pen_no", 2); argu.put("mnt_title", "");
        argu.put("mnt_memo", CC.htmlspecialchars_encode("믿음 & \"소망\""));  // as the editor stores it
        String kept = CC.insertMnt_dictMnt(argu, main);
        argu.put("mnt_memo", "믿음 둘");
        String gone = CC.insertMnt_dictMnt(argu, main);
        argu.put("mnt_memo", "사랑");
        CC.insertMnt_dictMnt(argu, main);
        CC.insertMnt_dictMnt(argu, main);

        ModalNoteList list = openList();
        search(list, "믿음");
        assertTrue(lastCall("update_group_list").contains("<span>2</span>"));

        page(list, new JSONObject().put("func", "click_memo_more").put("mnt_no", kept).toString());
        shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(1);
        idle(0);
        String copied = ((ClipboardManager) list.getSystemService(Context.CLIPBOARD_SERVICE)).getPrimaryClip().getItemAt(0).getText().toString();
        assertTrue(copied, copied.endsWith("\n------\n믿음 & \"소망\""));

        page(list, new JSONObject().put("func", "click_memo_more").put("mnt_no", gone).toString());
        shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(3);
        idle(0);
        ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        idle(0);
        calls.clear();
        page(list, "{func:'loaded_ThisPage'}");  // the page loaded again
        String groups = lastCall("update_group_list");
        assertTrue(groups, groups.contains("<span>1</span>"));
    }

    /** J16: a hash tag clicked in a listed note opens that tag's group. */
    @Test
    public void hashTagInListOpensItsGroup() throws Exception {
        HashMap<String, Object> argu = new HashMap<>();
        argu.put("mnt_unit_indx", 1); argu.put("mnt_unit_jang", 1); argu.put("mnt_unit_jeol_s", 1); argu.put("mnt_unit_jeol_e", 1);
        argu.put("mnt_pen_no", 2); argu.put("mnt_title", ""); argu.put("mnt_memo", "태초에 #가나");
        CC.insertMnt_dictMnt(argu, main);
        argu.put("mnt_memo", "빛이 있으라 #빛");
        String mntNo = CC.insertMnt_dictMnt(argu, main);

        ModalNoteList list = openList();
        page(list, "{func:'loaded_ThisGroup'}");
        Matcher onclick = Pattern.compile("postMessage\\(JSON.stringify\\((\\{func:'OpenMntHash',hash:'[^']*'\\})\\)\\)").matcher(lastCall("update_note_list"));
        String click = null;
        while (onclick.find()) if (onclick.group(1).contains("빛")) click = onclick.group(1);
        calls.clear();
        page(list, click);
        assertTrue(lastCall("update_group_list").contains("#가나"));
        page(list, "{func:'loaded_ThisGroup'}");
        String notes = lastCall("update_note_list");
        assertTrue(notes, notes.startsWith("javascript:update_note_list( 1, 1,") && notes.contains("'" + mntNo + "'"));
    }

    /** J17: a note with nothing written and the transparent pen is not saved; the editor says why. */
    @Test
    public void emptyNoteIsNotSaved() throws Exception {
        ModalNoteEdit edit = newNoteOn(5);
        edit.findViewById(R.id.pen_img_0).performClick();
        edit.findViewById(R.id.closeBt).performClick();
        idle(0);

        assertEquals("투명펜은 작성글이 있을 때만 사용할 수 합니다.", shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString());
        assertEquals("0", one(CC.dbHelper_MyBIBLE, "SELECT COUNT(*) FROM `mynote`"));
    }

    /** J16, J17: from the list's menu a note is copied, edited in the editor and deleted. */
    @Test
    public void editCopyAndDeleteReachTheDatabase() throws Exception {
        ModalNoteEdit edit = newNoteOn(1);
        ((EditText) edit.findViewById(R.id.editTxtVw)).setText("처음 메모 #하나");
        idle(16_000);
        String mntNo = one(CC.dbHelper_MyBIBLE, "SELECT `mnt_no` FROM `mynote` WHERE `mnt_memo`='처음 메모 #하나'");
        assertNotNull(mntNo); // auto-saved
        edit.findViewById(R.id.closeBt).performClick();
        idle(0);
        assertEquals("1", one(CC.dbHelper_MyBIBLE, "SELECT COUNT(*) FROM `mynote`"));
        screens.remove(0).pause().stop().destroy();
        idle(20_000);  // closed and gone: no autosave tick is left to come
        assertTrue(shadowOf(Looper.getMainLooper()).getNextScheduledTaskTime().toMillis() > SystemClock.uptimeMillis() + 15_000);

        ModalNoteList list = openList();
        String more = new JSONObject().put("func", "click_memo_more").put("mnt_no", mntNo).toString();
        page(list, more);
        shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(1);
        idle(0);
        String copied = ((ClipboardManager) list.getSystemService(Context.CLIPBOARD_SERVICE)).getPrimaryClip().getItemAt(0).getText().toString();
        assertTrue(copied, copied.endsWith("\n------\n처음 메모 #하나"));

        page(list, more);
        shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(0);
        ModalNoteEdit again = (ModalNoteEdit) next(list);
        EditText memo = again.findViewById(R.id.editTxtVw);
        assertEquals("처음 메모 #하나", memo.getText().toString());
        memo.setText("고친 메모 #둘");
        again.findViewById(R.id.closeBt).performClick();
        idle(0);
        assertEquals("고친 메모 #둘", one(CC.dbHelper_MyBIBLE, "SELECT `mnt_memo` FROM `mynote` WHERE `mnt_no`=?", mntNo));
        assertEquals("#둘", one(CC.dbHelper_MyBIBLE, "SELECT GROUP_CONCAT(`hsh_tag`) FROM `myhash` WHERE `mnt_no`=?", mntNo));

        page(list, more);
        shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(3);
        idle(0);
        ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        idle(0);
        assertEquals("YES", one(CC.dbHelper_MyBIBLE, "SELECT `mnt_flag_deleted` FROM `mynote` WHERE `mnt_no`=?", mntNo));
        assertEquals("0", one(CC.dbHelper_MyBIBLE, "SELECT COUNT(*) FROM `myhash` WHERE `mnt_no`=?", mntNo));
    }

    /** J16: a group shows its first 20 notes; the next page comes from where the first ended, and the group then ends; also when found by a keyword beside another group. */
    @Test
    public void notesArePagedFromWhereTheLastPageEnded() throws Exception {
        HashMap<String, Object> argu = new HashMap<>();
        argu.put("mnt_unit_indx", 1); argu.put("mnt_unit_jang", 1); argu.put("mnt_pen_no", 3);
        for (int i = 1; i <= 25; i++) {
            argu.put("mnt_unit_jeol_s", i); argu.put("mnt_unit_jeol_e", i); argu.put("mnt_memo", "메모 " + i);
            CC.insertMnt_dictMnt(argu, main);
        }
        ModalNoteList list = openList();
        page(list, "{func:'loaded_ThisGroup'}");
        assertTrue(lastCall("update_note_list").startsWith("javascript:update_note_list( 20, 0,"));

        ModalNoteList.JavascriptInterfaceGPBIBLE bridge = (ModalNoteList.JavascriptInterfaceGPBIBLE) shadowOf((WebView) list.findViewById(R.id.noteListWebVw)).getJavascriptInterface("GPBIBLE_NoteList_interface");
        calls.clear();
        bridge.loadMoreNotes(0, 0);
        assertEquals("javascript:hideLoadingIndicator(0)", lastCall("hideLoadingIndicator"));
        bridge.loadMoreNotes(0, 20);
        String more = lastCall("appendNotes");
        assertTrue(more, more.contains(", 5, 20)") && more.contains("id='m_box_24_0'") && !more.contains("메모 25<"));
        assertEquals("javascript:setNoMoreNotes(0)", lastCall("setNoMoreNotes"));

        argu.put("mnt_unit_indx", 19); argu.put("mnt_unit_jeol_s", 1); argu.put("mnt_unit_jeol_e", 1); argu.put("mnt_memo", "메모 시편");
        CC.insertMnt_dictMnt(argu, main);
        RxJavaPlugins.setIoSchedulerHandler(io -> Schedulers.trampoline());  // the groups' loads end in their order
        try {
            list.findViewById(R.id.btn_find).performClick();
            ((EditText) list.findViewById(R.id.findKeyword_ET)).setText("메모");
            list.findViewById(R.id.align_btn_2).performClick();  // by book: Genesis (25), then Psalms (1), both loaded
            page(list, "{func:'loaded_ThisGroup'}");
            idle(200);
            calls.clear();
            bridge.loadMoreNotes(0, 20);
            more = lastCall("appendNotes");
            assertTrue(more, more.contains(", 5, 20)") && more.contains("id='m_box_24_0'"));
        } finally {
            RxJavaPlugins.reset();
        }
    }

    /** J16: a listed note's verse takes the reading screen (one task, so the same one) there. */
    @Test
    public void listedNoteGoesToItsVerse() throws Exception {
        ModalNoteList list = openList();
        assertTrue(listClient.shouldOverrideUrlLoading(list.findViewById(R.id.noteListWebVw), "file:///android_res/drawable/gotoPhrase.spc?43003016"));
        Intent back = shadowOf(list).getNextStartedActivity();
        assertEquals(GpBibleMain.class.getName(), back.getComponent().getClassName());
        ((GpBibleMain) main).onNewIntent(back);
        idle(0);
        assertEquals("요한복음 3장", title(main));
        assertEquals(16, ((GpBibleMain) main)._iBjeol);
    }
}
