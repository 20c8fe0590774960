package com.fenvavel.GPBIBLE;

import static com.fenvavel.GPBIBLE.Launcher.fillLogin;
import static com.fenvavel.GPBIBLE.Launcher.post;
import static com.fenvavel.GPBIBLE.Launcher.runUntil;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.database.Cursor;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Looper;
import android.os.SystemClock;
import android.util.TypedValue;
import android.view.MotionEvent;
import android.view.View;
import android.view.WindowManager;
import android.webkit.WebView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import com.fenvavel.GPBIBLE.GPBRT.Login;

import java.io.File;
import java.io.FileOutputStream;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;

/** J42 the settings hub, J39 logout and full restore from it, and its sub-screens J7, J8, J9. */
@RunWith(RobolectricTestRunner.class)
public class SettingsTest {
    private final List<ActivityController<? extends Activity>> screens = new ArrayList<>();
    private final List<String> progress = new ArrayList<>();
    private final BroadcastReceiver listener = new BroadcastReceiver() {
        @Override public void onReceive(Context c, Intent i) { progress.add(i.getStringExtra("message")); }
    };
    private Activity main;
    private Activity setup;

    /** The reading screen, and the settings hub opened from its 설정 button. */
    @Before
    public void openSettings() throws Exception {
        Launcher.install(1024);
        main = Launcher.follow(Launcher.startLauncher());
        main.findViewById(R.id.setupBt).performClick();
        setup = next(main);
        while (shadowOf(main).getNextStartedActivity() != null) ; // the permission screen the reading screen opened first
        LocalBroadcastManager.getInstance(main).registerReceiver(listener, new IntentFilter("sync_progress"));
    }

    @After
    public void closeScreens() {
        LocalBroadcastManager.getInstance(main).unregisterReceiver(listener);
        for (int i = screens.size() - 1; i >= 0; i--) screens.get(i).pause().stop().destroy();
    }

    /** J42/J39: the switch logs in through the login screen; a member who is no staff gets no temp login; logout clears the login. */
    @Test
    public void hubLogsInAndOut() throws Exception {
        logInFromHub("demo", "demo1234");
        assertEquals("demo", ((TextView) setup.findViewById(R.id.lbFenvavelUserID)).getText().toString());
        assertTrue(setup.findViewById(R.id.switchOnSync).isSelected());
        assertTrue(setup.findViewById(R.id.btnSyncToGetAll).isEnabled());

        setup.findViewById(R.id.btn_temp_Login).performClick();
        assertNull(shadowOf(setup).getNextStartedActivity());

        setup.findViewById(R.id.switchOnSync).performClick();
        AlertDialog ask = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals("주 의", shadowOf(ask).getTitle().toString());
        ask.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();

        assertFalse(CC.isLogan());
        assertEquals("", ((TextView) setup.findViewById(R.id.lbFenvavelUserID)).getText().toString());
        assertFalse(setup.findViewById(R.id.switchOnSync).isSelected());
        assertFalse(setup.findViewById(R.id.btnSyncToGetAll).isEnabled());
    }

    /** J39: restore asks nothing while logged out; logged in, it takes back from the server what was lost here. */
    @Test
    public void fullRestoreTakesBackWhatTheServerKeeps() throws Exception {
        AlertDialog before = ShadowAlertDialog.getLatestAlertDialog();
        setup.findViewById(R.id.btnSyncToGetAll).performClick();
        assertEquals(before, ShadowAlertDialog.getLatestAlertDialog());

        String bmkNo = CC.getSEQwithKey(CC.strTodayDateTime());
        CC.dbHelper_MyBIBLE.getWritableDatabase().execSQL("INSERT INTO `bookmark` (`bmk_no`, `bmk_unit_code`, `bmk_unit_jeol_s`, `bmk_unit_jeol_e`, `bmk_create_time`, `bmk_flag_sync_server`, `bmk_flag_deleted`) VALUES (?, 19001, 2, 2, ?, 'NO', 'NO')",
                new Object[]{bmkNo, CC.strTodayDateTime()});
        logInFromHub("demo", "demo1234");
        // a later sync (the server counts seconds) moves the last checked time past the bookmark's upload
        String uploaded = CC.DFTStr("last checked time(bmk)", "");
        Thread.sleep(1100);
        CC.syncQuicklyOnlyBookmark(main);
        runUntil(() -> !CC.DFTStr("last checked time(bmk)", "").equals(uploaded));
        CC.dbHelper_MyBIBLE.getWritableDatabase().execSQL("DELETE FROM `bookmark`");
        progress.clear();

        setup.findViewById(R.id.btnSyncToGetAll).performClick();
        AlertDialog ask = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals("안내", shadowOf(ask).getTitle().toString());
        ask.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        runUntil(() -> progress.contains("finish"));

        assertEquals(List.of("start", "counting", "finish"), progress.stream().distinct().toList());
        AlertDialog shown = ShadowAlertDialog.getLatestAlertDialog();
        assertTrue(shown instanceof ProgressDialog && !shown.isShowing());
        Cursor c = CC.dbHelper_MyBIBLE.getReadableDatabase().rawQuery("SELECT `bmk_unit_jeol_s` FROM `bookmark` WHERE `bmk_no`=?", new String[]{bmkNo});
        assertTrue(c.moveToFirst());
        assertEquals(2, c.getInt(0));
        c.close();
    }

    /** J7: the font size stepper stores the size, shows it in the preview page and on the reading screen. */
    @Test
    public void fontSizeFromSub1ShowsOnReadingScreen() throws Exception {
        Activity sub1 = openSub("1");
        WebView preview = sub1.findViewById(R.id._bodyVw);
        String page = shadowOf(preview).getLastLoadDataWithBaseURL().data;
        assertTrue(page.contains("function set_load_this_page(") && !page.contains("%s"));
        post(preview, "GPBIBLE_Setup_interface", "{\"func\":\"loaded_ThisPage\"}");
        assertTrue(shadowOf(preview).getLastLoadedUrl().matches("javascript:set_load_this_page\\( [1-9][0-9]*, 1, 'dv_continue', .*"));

        sub1.findViewById(R.id.btnFontSizePlus).performClick();
        shadowOf(Looper.getMainLooper()).idle();

        assertEquals(21, CC.DFTInt("setted font-size", 0));
        assertEquals("javascript:set_font_size( 21 )", shadowOf(preview).getLastLoadedUrl());
        TextView verse = ((LinearLayout) main.findViewById(R.id.verseListVw)).findViewWithTag(1);
        assertEquals(TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_SP, 21, main.getResources().getDisplayMetrics()), verse.getTextSize(), 0.01);
    }

    /** J7: the plus step at the largest size keeps that size. */
    @Test
    public void fontSizeStaysAtItsLargest() throws Exception {
        CC.config_setting.edit().putInt("setted font-size", 32).commit();
        openSub("1").findViewById(R.id.btnFontSizePlus).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(32, CC.DFTInt("setted font-size", 0));
    }

    /** J7: the night colour theme gives the reading screen its dark page and head under the light text. */
    @Test
    public void nightThemeFromSub1ShowsOnReadingScreen() throws Exception {
        Activity sub1 = openSub("1");
        sub1.findViewById(R.id.color_theme_btn_3).performClick();
        shadowOf(Looper.getMainLooper()).idle();

        assertEquals(Color.BLACK, ((ColorDrawable) main.findViewById(R.id.layout_outer).getBackground()).getColor());
        assertEquals(Color.parseColor("#121212"), ((ColorDrawable) main.findViewById(R.id._headVw).getBackground()).getColor());
        TextView verse = ((LinearLayout) main.findViewById(R.id.verseListVw)).findViewWithTag(1);
        assertEquals(Color.parseColor("#E0E0E0"), verse.getCurrentTextColor());
    }

    /** J8: the bookmark button switch shows and hides the reading screen's bookmark button. */
    @Test
    public void bookmarkButtonSwitchInSub2() throws Exception {
        Activity sub2 = openSub("2");
        View button = main.findViewById(R.id.bmkBt);
        sub2.findViewById(R.id.switchShowBookmarkBtn).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(View.VISIBLE, button.getVisibility());

        sub2.findViewById(R.id.switchShowBookmarkBtn).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertFalse(CC.DFTBis("setted show-bookmark-button", true));
        assertEquals(View.GONE, button.getVisibility());
    }

    /** J9: logged out, a tap on a backup button opens no backup page. */
    @Test
    public void backupButtonDoesNothingWhileLoggedOut() throws Exception {
        Activity sub4 = openSub("4");
        tap(sub4.findViewById(R.id.btnBackUpAll));
        tap(sub4.findViewById(R.id.btnBackUpAll2));
        assertNull(shadowOf(sub4).getNextStartedActivity());
    }

    /** J9: the downloaded audio files are counted, and deleting them removes them. */
    @Test
    public void deletingDownloadedFilesRemovesThem() throws Exception {
        File[] files = {new File(main.getFilesDir(), "rv_19001.fenvavel"), new File(main.getFilesDir(), "rv_19002.fenvavel")};
        for (File f : files) try (FileOutputStream out = new FileOutputStream(f)) { out.write(new byte[2048]); }
        Activity sub4 = openSub("4");
        assertEquals("2개 4.0KB", ((TextView) sub4.findViewById(R.id._lblOneShotDelete)).getText().toString());

        tap(sub4.findViewById(R.id._btnOneShotDelete));
        AlertDialog ask = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals("주의", shadowOf(ask).getTitle().toString());
        ask.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();

        assertFalse(files[0].exists() || files[1].exists());
        assertEquals("없음", ((TextView) sub4.findViewById(R.id._lblOneShotDelete)).getText().toString());
        assertFalse(sub4.findViewById(R.id._btnOneShotDelete).isEnabled());
    }

    /** J9: 화면 잠금 0 keeps the reading screen from nothing; 1, 2, 3 keep it on for 15, 30, 60 minutes, then let it go. */
    @Test
    public void screenLockRuleOnReadingScreen() {
        Activity sub4 = openSub("4");
        int[] buttons = {R.id.auto_lock_btn_0, R.id.auto_lock_btn_1, R.id.auto_lock_btn_2, R.id.auto_lock_btn_3}, minutes = {0, 15, 30, 60};
        for (int idx = 0; idx <= 3; idx++) {
            sub4.findViewById(buttons[idx]).performClick();
            shadowOf(Looper.getMainLooper()).idle();
            assertEquals("setting " + idx, idx != 0, keepsScreenOn());
            if (idx == 0) continue;
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMinutes(minutes[idx]).minusSeconds(1));
            assertTrue("setting " + idx, keepsScreenOn());
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
            assertFalse("setting " + idx, keepsScreenOn());
        }
    }

    private boolean keepsScreenOn() {
        return (main.getWindow().getAttributes().flags & WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON) != 0;
    }

    /** J28: the loop kind is stored, and the sleep time that stops playback turns the loop off again. */
    @Test
    public void loopAndSleepTimeInSub3() {
        Activity sub3 = openSub("3");
        sub3.findViewById(R.id.repeat_set_btn_1).performClick();
        assertEquals(1, CC.DFTInt("setted bg-play-loop-kind", 0));

        sub3.findViewById(R.id.playtime_set_btn_4).performClick();
        assertEquals(4, CC.DFTInt("setted bg-play-sleep-time", 0));
        assertEquals(0, CC.DFTInt("setted bg-play-loop-kind", 1));
    }

    /** A sub-screen opened from the hub's row with that tag. */
    private Activity openSub(String tag) {
        setup.getWindow().getDecorView().findViewWithTag(tag).performClick();
        return next(setup);
    }

    /** The hub's login switch opens the login screen; logs in there and waits until its sync closes it. */
    private void logInFromHub(String id, String pwd) throws InterruptedException {
        setup.findViewById(R.id.switchOnSync).performClick();
        Login login = (Login) next(setup);
        fillLogin(login, id, pwd);
        runUntil(() -> login.isFinishing() && progress.contains("finish"));
    }

    private Activity next(Activity from) {
        return Launcher.next(from, screens);
    }

    /** A finger's tap: unlike performClick, it does nothing on a disabled view. */
    private static void tap(View v) {
        long t = SystemClock.uptimeMillis();
        v.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 1, 1, 0));
        v.dispatchTouchEvent(MotionEvent.obtain(t, t + 50, MotionEvent.ACTION_UP, 1, 1, 0));
        shadowOf(Looper.getMainLooper()).idle();
    }

}
