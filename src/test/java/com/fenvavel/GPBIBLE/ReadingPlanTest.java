/*
 * Robolectric tests that drive the reading-plan screens from the main reading screen and check
 * both the views and the rows the app writes to the GPBRT_13 database. Each screen a test reaches
 * is found in the application's shared started-activity queue, built through Launcher.build and
 * kept in opened, so closeScreens can tear down whatever is still alive. Results between screens
 * are handed over by hand with receiveResult, because every activity is built on its own
 * controller. Read state in the list is checked by which drawable resource a chapter button's
 * background was created from.
 */
package com.fenvavel.GPBIBLE;

import static com.fenvavel.GPBIBLE.Launcher.idle;
import static com.fenvavel.GPBIBLE.Launcher.one;
import static com.fenvavel.GPBIBLE.Launcher.otherDeviceSync;
import static com.fenvavel.GPBIBLE.Launcher.runUntil;
import static com.fenvavel.GPBIBLE.Launcher.title;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlarmManager;
import android.app.AlertDialog;
import android.app.DatePickerDialog;
import android.content.Context;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.TimePicker;

import com.fenvavel.GPBIBLE.ETC.ObjectSerializer;
import com.fenvavel.GPBIBLE.GPBRT.List;
import com.fenvavel.GPBIBLE.GPBRT.Password;
import com.fenvavel.GPBIBLE.GPBRT.SetConfig;
import com.fenvavel.GPBIBLE.GPBRT.Update;
import com.fenvavel.GPBIBLE.MODAL.ModalOverAlarm;
import com.fenvavel.GPBIBLE.MODAL.ModalOverTong;
import com.fenvavel.GPBIBLE.MODAL.ModalOverTongEdit;
import com.fenvavel.GPBIBLE.MODAL.ModalReader;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.HashMap;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlarmManager;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;

/** J21-J24, J32: the reading plan (읽기표), its settings and pass code, the weekly chart and the reading reminders. */
@RunWith(RobolectricTestRunner.class)
public class ReadingPlanTest {

    /**
     * The reading screen from start; menu() clicks its menu button, and title(main) shows where a
     * jump landed.
     */
    GpBibleMain main;
    /**
     * Keyed by activity so markRead can pause and resume the list's own controller; values are the
     * controllers that closeScreens destroys.
     */
    final HashMap<Activity, ActivityController<? extends Activity>> opened = new HashMap<>();

    @Before
    public void start() throws Exception {
        Launcher.install(1024);
        main = (GpBibleMain) Launcher.follow(Launcher.startLauncher());
        // Empties the started-activity queue of whatever the launch left in it, so that each later
        // started() returns only screens a test caused.
        started();
    }

    @After
    public void closeScreens() {
        // Only controllers whose activity is not yet destroyed go through pause, stop and destroy;
        // idle(0) then runs what their teardown posted.
        for (ActivityController<? extends Activity> c : opened.values()) if (!c.get().isDestroyed()) c.pause().stop().destroy();
        idle(0);
    }

    <T extends Activity> T open(Intent intent) {
        // setup() brings the activity through create, start and resume, and visible() attaches its
        // window so clicks on its views are handled.
        ActivityController<? extends Activity> c = Launcher.build(intent).setup().visible();
        opened.put(c.get(), c);
        // Unchecked cast: the caller's T must match the intent's component, or the
        // ClassCastException surfaces at the call site.
        return (T) c.get();
    }

    /** The last screen started (the started-activity queue is shared by all activities). */
    static Intent started() {
        Intent last = null;
        // Drains the whole queue and keeps only the last intent; it returns null when nothing was
        // started, which passCodeGuardsTheList relies on after a wrong code.
        for (Intent i; (i = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity()) != null; ) last = i;
        return last;
    }

    void menu(String item) {
        main.findViewById(R.id.menuBt).performClick();
        AlertDialog d = ShadowAlertDialog.getLatestAlertDialog();
        ListView items = d.getListView();
        for (int i = 0; i < items.getCount(); i++) {
            // The label must match an adapter item's toString exactly; otherwise the loop ends and
            // the AssertionError below names the missing item.
            if (item.equals(items.getItemAtPosition(i).toString())) {
                shadowOf(d).clickOnItem(i);
                idle(0);
                return;
            }
        }
        throw new AssertionError("no menu item " + item);
    }

    /** 읽기표 from the menu: the list, once its layout is in and its rows are bound. */
    List openList() throws InterruptedException {
        menu("읽기표");
        List list = open(started());
        // Waits until the Genesis left-hand row exists and has a click listener, which shows the
        // rows are bound; idle(3000) then lets delayed work on the list pass before a test uses
        // it.
        runUntil(() -> {
            View left = list.findViewById(R.id.LEFT_layout_gen);
            return left != null && left.hasOnClickListeners();
        });
        idle(3000);
        return list;
    }

    View row(Activity a, String name) {
        // Resolves ids built from names such as "chkBtn_gen_4" or "RIGHT_layout_mattew" at run
        // time.
        return a.findViewById(a.getResources().getIdentifier(name, "id", a.getPackageName()));
    }

    boolean shows(View v, int drawable) {
        // A view with no background counts as not showing the drawable.
        return v.getBackground() != null && shadowOf(v.getBackground()).getCreatedFromResId() == drawable;
    }

    /** Marks chapters of a book read from the list's right-hand row (Update, request 50). */
    void markRead(List list, String ecode, int... chapters) throws InterruptedException {
        row(list, "RIGHT_layout_" + ecode).performClick();
        Intent toUpdate = started();
        // The list is paused while Update is in front and resumed once Update's result has been
        // handed back.
        opened.get(list).pause();
        Update update = open(toUpdate);
        LinearLayout rows = update.findViewById(R.id.out_layout);
        for (int ch : chapters) {
            // Update lays chapters out five to a row, so chapter 7 sits in row (7-1)/5 = 1, column
            // (7-1)%5 = 1; the first child of that cell is what gets clicked.
            ViewGroup cell = (ViewGroup) ((ViewGroup) rows.getChildAt((ch - 1) / 5)).getChildAt((ch - 1) % 5);
            cell.getChildAt(0).performClick();
        }
        update.findViewById(R.id.selectSave).performClick();
        idle(10);
        // Update must finish before its result code and intent are read.
        runUntil(update::isFinishing);
        shadowOf(list).receiveResult(toUpdate, shadowOf(update).getResultCode(), shadowOf(update).getResultIntent());
        opened.get(list).resume();
        // chapters must not be empty. Waits until the first marked chapter no longer shows the
        // unread circle, which means the list has reloaded.
        runUntil(() -> shows(row(list, "chkBtn_" + ecode + "_" + chapters[0]), R.drawable.cicle_0) == false);
        idle(2000);
    }

    SetConfig openConfig(List list) {
        list.findViewById(R.id.gpbrt_head_setting).performClick();
        idle(10);
        return open(started());
    }

    void setDate(SetConfig config, int field, Calendar day) {
        config.findViewById(field).performClick();
        // Month is zero-based both in Calendar and in updateDate, so the fields pass straight
        // through.
        DatePickerDialog picker = (DatePickerDialog) ShadowDialog.getLatestDialog();
        picker.updateDate(day.get(Calendar.YEAR), day.get(Calendar.MONTH), day.get(Calendar.DAY_OF_MONTH));
        picker.getButton(DatePickerDialog.BUTTON_POSITIVE).performClick();
        idle(0);
    }

    void type(Password p, String digits) {
        // Each character is the tag of a key under layout_outer, so digits must be a string of key
        // tags.
        for (char d : digits.toCharArray()) p.findViewById(R.id.layout_outer).findViewWithTag(String.valueOf(d)).performClick();
        idle(0);
    }

    /** The goal's old-testament part, from the goal field's first choice (구약), as its item-th reading. */
    void chooseOldGoal(SetConfig config, int item) {
        config.findViewById(R.id.txt_count).performClick();
        // Confirms the first dialog; the list dialog that follows then takes the item-th choice.
        ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        idle(0);
        shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(item);
        idle(0);
    }

    static String text(Activity a, int id) {
        return ((TextView) a.findViewById(id)).getText().toString();
    }

    String nowTable() {
        // The rdt_no of the current plan, which the tests use to select that plan's rows.
        return CC.getNowReadTable(main);
    }

    /** J23: a new plan from the settings becomes the current one; the old one can be selected again. */
    @Test
    public void newPlanIsAddedAndSelected() throws Exception {
        String first = nowTable();
        SetConfig config = openConfig(openList());
        config.findViewById(R.id.btn_newAdd).performClick();
        // Confirms the add dialog; the new plan then becomes the current one.
        ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        idle(0);
        String added = nowTable();
        assertNotEquals(first, added);
        ListView tables = config.findViewById(R.id.list_table);
        assertEquals(2, tables.getAdapter().getCount());

        // the older plan is the second row (newest first): make it the current one again
        shadowOf(tables).performItemClick(1);
        // Item 0 of the row's dialog makes that plan current again.
        shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(0);
        idle(0);
        assertEquals(first, nowTable());
    }

    /** J22, J21: Genesis 1-3 marked read are checked in the list, and the book's row jumps to Genesis 4. */
    @Test
    public void markedChaptersShowAndNextChapterFollows() throws Exception {
        List list = openList();
        markRead(list, "gen", 1, 2, 3);

        // Joins four columns of the plan's record so that a single assertion checks them all.
        assertEquals("창 1 3 3", one(CC.dbHelper_GPBRT_13, "SELECT `unit_r1`||' '||`unit_r2`||' '||`plus_r2`||' '||`jang_su` FROM `read_record` WHERE `rdt_no`=?", nowTable()));

        for (int ch = 1; ch <= 3; ch++) assertTrue("창 " + ch, shows(row(list, "chkBtn_gen_" + ch), R.drawable.cicle_o1));
        assertTrue(shows(row(list, "chkBtn_gen_4"), R.drawable.cicle_0));
        assertEquals("3 / 1189", text(list, R.id.lblReadInfo));
        assertEquals("80 / 31105 ", text(list, R.id.jeol_cnt));
        assertEquals("최근에 읽은 성경은 창세기 1~3장입니다.", text(list, R.id.lblMessage));

        // The left-hand row jumps to the next unread chapter on the reading screen and finishes
        // the list.
        row(list, "LEFT_layout_gen").performClick();
        idle(100);
        assertEquals("창세기 4장", title(main));
        assertTrue(list.isFinishing());
    }

    /** J23: with a pass code set, the menu asks for it before the list; a wrong code is refused. */
    @Test
    public void passCodeGuardsTheList() throws Exception {
        SetConfig config = openConfig(openList());
        config.findViewById(R.id.ll_modify_passwd).performClick();
        Password modify = open(started());
        type(modify, "2468");
        // The code is typed a second time to confirm it; the Password screen finishes only after
        // that.
        type(modify, "2468");
        assertTrue(modify.isFinishing());

        menu("읽기표");
        Intent next = started();
        assertEquals(Password.class.getName(), next.getComponent().getClassName());
        Password enter = open(next);
        type(enter, "1111");
        // After a wrong code, 1.5 seconds pass without any screen starting and the subtitle asks
        // again.
        idle(1500);
        assertNull(started());
        assertEquals("암호가 다릅니다.\n다시 입력해 주세요.", text(enter, R.id.lblSubtitle));

        type(enter, "2468");
        idle(1500);
        Intent toList = started();
        assertEquals(List.class.getName(), toList.getComponent().getClassName());
    }

    /** J24: the weekly chart counts today's chapters, and "continue reading" goes on from the last one. */
    @Test
    public void weeklyChartCountsRecords() throws Exception {
        List list = openList();
        markRead(list, "gen", 1, 2, 3);
        markRead(list, "mattew", 5);
        // Finishing the list lets the menu on the main screen be used again for the next screen.
        list.finish();

        menu("읽기 현황");
        ModalReader reader = open(started());
        idle(600);
        // Four chapters were marked today (three in Genesis and one in Matthew), so today's count
        // is 4 and the chart's last value is 4.
        assertEquals("4", text(reader, R.id.rcgLbl));
        String html = shadowOf((android.webkit.WebView) reader.findViewById(R.id.graphWebVw)).getLastLoadDataWithBaseURL().data;
        assertTrue(html, html.contains("var values = [0,0,0,0,0,0,4];"));
        // Matthew 5 was the last chapter read, so the next label points to Matthew 6.
        assertEquals("마 6장", text(reader, R.id.nextLbl));

        // Calls the button's handler directly with a null view.
        reader.actClick_GotoBtn(null);
        idle(100);
        assertEquals("마태복음 6장", title(main));
    }

    /** J23: a record un-checked in the settings is taken off the chapters and the plan's sums. */
    @Test
    public void recordIsUnchecked() throws Exception {
        List list = openList();
        markRead(list, "gen", 1, 2, 3);
        SetConfig config = openConfig(list);
        ListView records = config.findViewById(R.id.list_table_chk_cancel);
        assertEquals(1, records.getAdapter().getCount());

        // Clicking the single record and confirming takes it back; the assertions below check that
        // it is flagged YES, removed from read_unique and no longer counted in the plan's sum.
        shadowOf(records).performItemClick(0);
        ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        idle(0);
        assertEquals("0", one(CC.dbHelper_GPBRT_13, "SELECT COUNT(*) FROM `read_unique` WHERE `rdt_no`=?", nowTable()));
        assertEquals("0", one(CC.dbHelper_GPBRT_13, "SELECT `valid_sum_read_su` FROM `read_tables` WHERE `rdt_no`=?", nowTable()));
        assertEquals("YES", one(CC.dbHelper_GPBRT_13, "SELECT `flag_deleted` FROM `read_record` WHERE `rdt_no`=?", nowTable()));
        assertEquals(0, records.getAdapter().getCount());
    }

    /** J32: a reading reminder added from the alarm hub is kept in its list and armed. */
    @Test
    public void readingReminderIsAddedAndArmed() throws Exception {
        // Path to the reminder editor: setup button, the "alarm" tag in the setup screen, the hub,
        // the reading list, then its add action.
        main.findViewById(R.id.setupBt).performClick();
        Activity setup = open(started());
        setup.getWindow().getDecorView().findViewWithTag("alarm").performClick();
        ModalOverAlarm hub = open(started());
        hub.doActOpen_OverTongCtrl(null);
        ModalOverTong tong = open(started());
        tong.actAdd(null);
        Intent toEdit = started();
        ModalOverTongEdit edit = open(toEdit);
        ((TimePicker) edit.findViewById(R.id.mTimePicker)).setHour(6);
        ((TimePicker) edit.findViewById(R.id.mTimePicker)).setMinute(30);
        ((CheckBox) edit.findViewById(R.id.cellAlarmWeek0)).setChecked(false);
        edit.actSaveSetting(null);
        idle(20);
        // The editor's result is handed to the reading list by hand, as markRead does for Update.
        shadowOf(tong).receiveResult(toEdit, shadowOf(edit).getResultCode(), shadowOf(edit).getResultIntent());

        // Reminders are stored as a serialized list of maps under one config key; the new one is
        // the first entry.
        HashMap<String, String> saved = ((ArrayList<HashMap<String, String>>) ObjectSerializer.deserialize(CC.config_setting.getString("tong read time list", null))).get(0);
        assertEquals("630", saved.get("Time"));
        assertEquals("126", saved.get("Week"));
        assertEquals("YES", saved.get("On"));
        ShadowAlarmManager alarms = shadowOf((AlarmManager) main.getSystemService(Context.ALARM_SERVICE));
        ShadowAlarmManager.ScheduledAlarm armed = alarms.getNextScheduledAlarm();
        // Only the next alarm is inspected: its intent carries aKind 3, and it is due at 6:30.
        assertEquals(3, shadowOf(armed.operation).getSavedIntent().getIntExtra("aKind", 0));
        Calendar at = Calendar.getInstance();
        at.setTimeInMillis(armed.triggerAtTime);
        assertEquals(6, at.get(Calendar.HOUR_OF_DAY));
        assertEquals(30, at.get(Calendar.MINUTE));
        assertNotEquals(Calendar.SUNDAY, at.get(Calendar.DAY_OF_WEEK));
    }

    /** J22, J21: with a login, chapters marked here reach the server, and another device's reading shows in the open list. */
    @Test
    public void readingSyncsWithTheServer() throws Exception {
        Launcher.logIn("demo", "demo1234");
        // The record's key comes from a sequence keyed by the current date and time, so it does
        // not collide with keys made on this device.
        String rdrNo = CC.getSEQwithKey(CC.strTodayDateTime());
        JSONObject other = new JSONObject(CC.getLoganJSONForAuthApps("Sync"));
        // Another device's session pushes an Exodus record on the current plan before the list is
        // opened, so opening the list must pull it in.
        otherDeviceSync(other, "rdr", new JSONObject().put("rdr_no", rdrNo).put("rdt_no", nowTable()).put("flag_deleted", "NO")
                .put("unit_r1", "출").put("unit_r2", 1).put("plus_r2", 2).put("jang_su", 2).put("rd_date", CC.strTodayDate()).put("rd_time", "07:00:00"));

        List list = openList();
        // Exodus 2 shows as read only once the server's record has reached the list.
        runUntil(() -> shows(row(list, "chkBtn_exo_2"), R.drawable.cicle_o1));

        markRead(list, "gen", 1);
        // Marking Genesis 1 here must end with the record flagged as synced; the other device's
        // pull must then contain its rdr_no.
        runUntil(() -> "YES".equals(one(CC.dbHelper_GPBRT_13, "SELECT `flag_sync_server` FROM `read_record` WHERE `unit_r1`='창'")));
        String mine = one(CC.dbHelper_GPBRT_13, "SELECT `rdr_no` FROM `read_record` WHERE `unit_r1`='창'");
        assertTrue(otherDeviceSync(other, "rdr", null).getJSONArray("rows").toString().contains(mine));
    }

    /** J23: a new goal for one part keeps the current plan's other part, whatever the other plans hold. */
    @Test
    public void goalPartKeepsThePlansOtherPart() throws Exception {
        List list = openList();
        // The current plan gets 200 and a second plan with 203 is inserted, so a result taken from
        // the wrong plan would differ from the expected value.
        CC.dbHelper_GPBRT_13.getWritableDatabase().execSQL("UPDATE `read_tables` SET `hope_read_su`=200 WHERE `rdt_no`=?", new Object[]{nowTable()});
        CC.dbHelper_GPBRT_13.getWritableDatabase().execSQL("INSERT INTO `read_tables` (`rdt_no`, `hope_start_date`, `hope_last_date`, `hope_read_su`) VALUES ('2001-01-01 00:00:00 0000', '2001-01-01', '2001-12-31', 203)");
        SetConfig config = openConfig(list);
        // With item 1 the current plan's 200 becomes 100, whatever the 2001 plan holds.
        chooseOldGoal(config, 1);
        assertEquals("100", one(CC.dbHelper_GPBRT_13, "SELECT `hope_read_su` FROM `read_tables` WHERE `rdt_no`=?", nowTable()));
    }

    /** J23: the goal and the dates of the current plan; an end before the start is refused. */
    @Test
    public void goalAndDatesAreSet() throws Exception {
        SetConfig config = openConfig(openList());
        // Item 2 gives 201, and the field shows the same goal as text.
        chooseOldGoal(config, 2);
        assertEquals("201", one(CC.dbHelper_GPBRT_13, "SELECT `hope_read_su` FROM `read_tables` WHERE `rdt_no`=?", nowTable()));
        assertEquals("구약 2독 + 신약 1독", text(config, R.id.txt_count));

        String end = text(config, R.id.tv_end_date);
        Calendar day = Calendar.getInstance();
        day.add(Calendar.DAY_OF_MONTH, -1);
        // An end of yesterday is before the start and is refused, so both the stored date and the
        // field keep their old value.
        setDate(config, R.id.tv_end_date, day);
        assertEquals(end, one(CC.dbHelper_GPBRT_13, "SELECT `hope_last_date` FROM `read_tables` WHERE `rdt_no`=?", nowTable()));
        // Yesterday plus 100 days is today plus 99, which is accepted, then stored and shown.
        day.add(Calendar.DAY_OF_MONTH, 100);
        setDate(config, R.id.tv_end_date, day);
        assertEquals(CC.strDateWithDaysIntervalSince(99), one(CC.dbHelper_GPBRT_13, "SELECT `hope_last_date` FROM `read_tables` WHERE `rdt_no`=?", nowTable()));
        assertEquals(CC.strDateWithDaysIntervalSince(99), text(config, R.id.tv_end_date));
    }
}
