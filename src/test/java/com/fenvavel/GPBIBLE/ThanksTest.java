package com.fenvavel.GPBIBLE;

import static com.fenvavel.GPBIBLE.Launcher.atobArg;
import static com.fenvavel.GPBIBLE.Launcher.fillLogin;
import static com.fenvavel.GPBIBLE.Launcher.idle;
import static com.fenvavel.GPBIBLE.Launcher.runUntil;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlarmManager;
import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.os.Looper;
import android.view.View;
import android.webkit.WebView;
import android.widget.EditText;
import android.widget.TimePicker;

import androidx.recyclerview.widget.RecyclerView;

import com.fenvavel.GPBIBLE.GPBRT.Login;
import com.fenvavel.GPBIBLE.ETC.ObjectSerializer;
import com.fenvavel.GPBIBLE.MODAL.ModalOverGTS;
import com.fenvavel.GPBIBLE.MODAL.ModalOverGTSEdit;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.HashMap;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;

/** J18-J20, J31: the one-line thanks journal, opened from the reading screen's thanks button. */
@RunWith(RobolectricTestRunner.class)
public class ThanksTest {
    Activity main;
    ActivityController<GT_BaseActivity> screen;
    GT_BaseActivity gt;

    @Before
    public void start() throws Exception {
        Launcher.install(1024);
        main = Launcher.follow(Launcher.startLauncher());
        openThanks();
    }

    void openThanks() {
        main.findViewById(R.id.thanksBt).performClick();
        screen = Robolectric.buildActivity(GT_BaseActivity.class, shadowOf(main).getNextStartedActivity()).setup().visible();
        gt = screen.get();
        post("{\"func\":\"loaded_ThisPage\"}");
    }

    @After
    public void closeThanks() {
        screen.pause().stop().destroy();
    }

    WebView page() { return gt.findViewById(R.id.webVw); }

    /** The template page's bridge, called as the page calls it. */
    void post(String json) {
        Launcher.post(page(), "GPBIBLE_MTS_interface", json);
    }

    /** The list html of the page's last call (change_thanks_list( n, decodeURIComponent(escape(atob('…'))) ) and the like). */
    String shownList() {
        String html = atobArg(shadowOf(page()).getLastLoadedUrl());
        return html == null ? "" : html;
    }

    static int liveThanks(String memoLike) {
        Cursor c = CC.dbHelper_MyBIBLE.getReadableDatabase().rawQuery(
                "SELECT COUNT(*) FROM `mynote` WHERE `mnt_kind`='thanks' AND `mnt_flag_deleted`='NO' AND `mnt_memo` LIKE ?", new String[]{memoLike});
        c.moveToFirst();
        int n = c.getInt(0);
        c.close();
        return n;
    }

    /** Taps the view that shows text (a header button without an id). */
    static void clickText(Activity activity, String text) {
        ArrayList<View> found = new ArrayList<>();
        activity.getWindow().getDecorView().findViewsWithText(found, text, View.FIND_VIEWS_WITH_TEXT);
        found.get(0).performClick();
        shadowOf(Looper.getMainLooper()).idle();
    }

    void write(String text) {
        EditText et = gt.findViewById(R.id.editTxtVw);
        et.requestFocus();
        et.setText(text);
        gt.findViewById(R.id.uploadBt).performClick();
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Writes a note and waits until the save is done: the editor empties for the next one. */
    void save(String text) throws InterruptedException {
        write(text);
        runUntil(() -> ((EditText) gt.findViewById(R.id.editTxtVw)).getText().length() == 0);
    }

    /** J18: a note of five characters or more is saved as a thanks row and listed on the page; four are refused. */
    @Test
    public void noteOfFiveIsSavedAndListedFourIsRefused() throws Exception {
        write("감사해요");
        AlertDialog refused = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals("5자 이상 적어주세요.", shadowOf(refused).getMessage().toString());
        assertEquals(0, liveThanks("%"));

        save("오늘도 감사합니다");
        assertEquals(1, liveThanks("오늘도 감사합니다"));
        assertTrue(shadowOf(page()).getLastLoadedUrl().startsWith("javascript:change_thanks_list( \"1\""));
        assertTrue(shownList().contains("오늘도 감사합니다"));
    }

    /** J18: a tag tapped in a note is marked in the hash box, and a tag of the box lists only its notes. */
    @Test
    public void hashTagFiltersTheList() throws Exception {
        save("가족과 함께한 저녁 #가족");
        save("맑은 날씨를 주셔서 #날씨");

        // the note's tag posts itself, with its "#", as myhash keeps it
        assertTrue(shownList().contains("{func:'click_memo_hash',hash:'#가족'}"));
        post("{\"func\":\"click_memo_hash\",\"hash\":\"#가족\"}");
        // the box lists the tags in order: #가족 is 1, #날씨 is 2
        assertTrue(shadowOf(page()).getLastLoadedUrl().startsWith("javascript:update_hashs_list"));
        assertTrue(shownList().contains("<a href='clickHash.spc?1' class='alink on' id='_alink_1'>"));

        shadowOf(page()).getWebViewClient().shouldOverrideUrlLoading(page(), "file:///android_res/drawable/clickHash.spc?2");
        runUntil(() -> shadowOf(page()).getLastLoadedUrl().startsWith("javascript:change_thanks_list_with_hash"));
        assertTrue(shownList().contains("맑은 날씨를 주셔서"));
        assertFalse(shownList().contains("가족과 함께한"));
    }

    /** J18: what is being written is still there when the screen is opened again. */
    @Test
    public void draftIsKeptAcrossRestarts() throws Exception {
        EditText et = gt.findViewById(R.id.editTxtVw);
        et.requestFocus();
        et.setText("쓰다 만 감사");
        closeThanks();
        openThanks();
        assertEquals("쓰다 만 감사", ((EditText) gt.findViewById(R.id.editTxtVw)).getText().toString());
    }

    /** J18: delete, from a note's ⋮ menu, removes the note from the database and the page. */
    @Test
    public void deleteRemovesTheNote() throws Exception {
        save("첫 번째 감사 노트");
        Thread.sleep(1000); // the list is in order of the creation time, kept to the second
        save("두 번째 감사 노트");

        post("{\"func\":\"click_more\",\"no\":\"1\"}");
        shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(3);
        shadowOf(Looper.getMainLooper()).idle();
        ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        runUntil(() -> liveThanks("첫 번째%") == 0 && !shownList().contains("첫 번째"));
        assertTrue(shownList().contains("두 번째"));
        Cursor c = CC.dbHelper_MyBIBLE.getReadableDatabase().rawQuery("SELECT `mnt_title` FROM `mynote` WHERE `mnt_memo` LIKE '두 번째%'", null);
        c.moveToFirst();
        assertEquals("1", c.getString(0));
        c.close();
    }

    /** J31: a reminder added from the thanks screen's alarm button is kept in prefs and armed. */
    @Test
    public void reminderIsStoredAndArmed() throws Exception {
        clickText(gt, "알림");
        ActivityController<ModalOverGTS> listScreen = Robolectric.buildActivity(ModalOverGTS.class, shadowOf(gt).getNextStartedActivity()).setup().visible();
        ModalOverGTS list = listScreen.get();
        clickText(list, "+ 알람 추가");
        ActivityController<ModalOverGTSEdit> editScreen = Robolectric.buildActivity(ModalOverGTSEdit.class, shadowOf(list).getNextStartedActivity()).setup().visible();
        ModalOverGTSEdit edit = editScreen.get();
        TimePicker picker = edit.findViewById(R.id.mTimePicker);
        picker.setHour(6);
        picker.setMinute(30);
        clickText(edit, "저장");
        shadowOf(Looper.getMainLooper()).idle();
        shadowOf(list).receiveResult(shadowOf(list).getNextStartedActivityForResult().intent, Activity.RESULT_OK, shadowOf(edit).getResultIntent());

        @SuppressWarnings("unchecked")
        ArrayList<HashMap<String, String>> kept = (ArrayList<HashMap<String, String>>) ObjectSerializer.deserialize(CC.config_setting.getString("mythanks time list", null));
        assertEquals(1, kept.size());
        assertEquals("630", kept.get(0).get("Time"));
        assertEquals("YES", kept.get(0).get("On"));
        AlarmManager am = (AlarmManager) gt.getSystemService(Context.ALARM_SERVICE);
        assertEquals(1, shadowOf(am).getScheduledAlarms().size());
        Calendar at = Calendar.getInstance();
        at.setTimeInMillis(shadowOf(am).getScheduledAlarms().get(0).getTriggerAtMs());
        assertEquals(6, at.get(Calendar.HOUR_OF_DAY));
        assertEquals(30, at.get(Calendar.MINUTE));
        editScreen.pause().stop().destroy();
        listScreen.pause().stop().destroy();
    }

    /** J19: sharing a note needs a login; then the moims from the server can be chosen, and the note goes to the chosen one. */
    @Test
    public void sharingNeedsLoginThenGoesToChosenMoim() throws Exception {
        gt.findViewById(R.id.publicBt).performClick();
        AlertDialog ask = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals("공개감사는 로그인이 필요합니다.", shadowOf(ask).getMessage().toString());
        ask.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        Intent next;
        do next = shadowOf(gt).getNextStartedActivity(); while (!next.getComponent().getClassName().equals(Login.class.getName()));
        screen.pause().stop();
        ActivityController<Login> loginScreen = Robolectric.buildActivity(Login.class, next).setup();
        Login login = loginScreen.get();
        fillLogin(login, "demo", "demo1234");
        runUntil(login::isFinishing);
        loginScreen.pause().stop().destroy();
        screen.restart().start().resume();
        runUntil(() -> "새벽 말씀 모임".equals(CC.getMoimName("501")));

        gt.findViewById(R.id.publicBt).performClick();
        RecyclerView picker = gt.findViewById(R.id.list_share_range);
        idle(100);
        // 전체공개, 새벽 말씀 모임, 비공개
        assertEquals(3, picker.getChildCount());
        picker.getChildAt(1).performClick();
        clickText(gt, "확인");
        save("모임과 나누는 감사");

        Cursor c = CC.dbHelper_MyBIBLE.getReadableDatabase().rawQuery("SELECT `mnt_flag_share_note`, `mnt_share_ids` FROM `mynote` WHERE `mnt_kind`='thanks'", null);
        c.moveToFirst();
        assertEquals("YES", c.getString(0));
        assertEquals("501", c.getString(1));
        c.close();
    }

    /** J20: the challenge tab shows the server's page, which gets the count and start of the notes and signed file links. */
    @Test
    public void challengeTabAnswersItsPage() throws Exception {
        WebView challenge = gt.findViewById(R.id.webVw_chlng);
        assertEquals(CC.RoutePath("thanks_challenge"), shadowOf(challenge).getLastLoadedUrl());
        save("챌린지 첫 감사입니다");
        clickText(gt, "챌린지");
        assertEquals(View.VISIBLE, gt.findViewById(R.id._plusVw).getVisibility());
        assertEquals("javascript:Thanks.updateDraw(1)", shadowOf(challenge).getLastLoadedUrl());
        GT_BaseActivity.JavascriptInterfaceMTS bridge = (GT_BaseActivity.JavascriptInterfaceMTS) shadowOf(challenge).getJavascriptInterface("GPBIBLE_Challenge_interface");

        bridge.SPgetTotalNStart();
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(shadowOf(challenge).getLastLoadedUrl().startsWith("javascript:forApp_getTotalNStart( 1, '" + CC.strTodayDate()));
        bridge.postMessage("{\"func\":\"CDNurl\",\"target_path\":\"https://cdn.company.example/card/1.png\",\"strseperate\":\"?\",\"return_func\":\"javascript:set_card\"}");
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(shadowOf(challenge).getLastLoadedUrl().matches("javascript:set_card\\( \"https://cdn\\.company\\.example/card/1\\.png\\?expires=\\d+&signature=[0-9a-f]{64}\" \\)"));
    }
}
