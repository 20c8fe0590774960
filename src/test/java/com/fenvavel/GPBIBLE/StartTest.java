/*
 * Robolectric tests that start the app from a fresh install through the Launcher helper and check
 * the outcome in the views, the config read through CC and the SQLite databases behind CC's
 * helpers. Each test first calls Launcher.install with a figure, 1024 in most and 100 in the
 * low-space case, then starts the launcher; Launcher.follow gives back the screen the launch ends
 * on. The tests share no state of their own.
 */
package com.fenvavel.GPBIBLE;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.os.Looper;
import android.widget.LinearLayout;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;

@RunWith(RobolectricTestRunner.class)
public class StartTest {

    /** J1 and J6: the launcher installs the Bible database and opens the reading screen on Psalms 1. */
    @Test
    public void launcherShowsCurrentChapterFromDatabase() throws Exception {
        Launcher.install(1024);
        Activity main = Launcher.follow(Launcher.startLauncher());

        assertTrue(main instanceof GpBibleMain);
        assertEquals("시편 1편", ((TextView) main.findViewById(R.id.titleLbl)).getText().toString());
        LinearLayout verses = main.findViewById(R.id.verseListVw);
        // Psalms 1 has six verses, so tag 6 present and tag 7 absent show the list holds just that
        // chapter.
        assertNotNull(verses.findViewWithTag(6));
        assertNull(verses.findViewWithTag(7));
        // The first verse's view must contain the text read straight from the Bible database,
        // which shows the screen is filled from the installed copy.
        Cursor c = CC.dbHelper_GPBIBLE.getReadableDatabase().rawQuery("SELECT `phrase_ko` FROM `bible7_phrase` WHERE `unit_id`=19001001", null);
        c.moveToFirst();
        assertTrue(((TextView) verses.findViewWithTag(1)).getText().toString().contains(c.getString(0)));
        c.close();
    }

    /** J1: the defaults are written once and the first reading table is made. */
    @Test
    public void firstRunWritesDefaultsOnceAndMakesReadingTable() throws Exception {
        Launcher.install(1024);
        Launcher.follow(Launcher.startLauncher());
        // Changing the stored index between two launches shows whether the second launch writes
        // its defaults over it.
        CC.config_setting.edit().putInt("this bible indx", 1).commit();

        Activity main = Launcher.follow(Launcher.startLauncher());

        // The value set above survives the relaunch, and the title then follows that index rather
        // than the first run's chapter.
        assertEquals(1, CC.DFTInt("this bible indx", 0));
        assertEquals("창세기 1장", ((TextView) main.findViewById(R.id.titleLbl)).getText().toString());
        assertTrue(CC.DFTBis("bible sqlite(ver 20251318)", false));
        Cursor c = CC.dbHelper_GPBRT_13.getReadableDatabase().rawQuery("SELECT `hope_read_su` FROM `read_tables`", null);
        // Two launches leave exactly one reading-table row, so the table is made only on the first
        // run.
        assertEquals(1, c.getCount());
        c.close();
        assertFalse(CC.getNowReadTable(main).isEmpty());
    }

    /** J1: with less than 200 MB free the install is refused with the code's alert. */
    @Test
    public void installRefusedWhenFreeSpaceIsShort() throws Exception {
        Launcher.install(100);
        Activity setup = Launcher.startLauncher();

        AlertDialog alert = ShadowAlertDialog.getLatestAlertDialog();
        assertTrue(alert.isShowing());
        assertEquals("디스크 잔여공간 부족", shadowOf(alert).getTitle().toString());
        // The sleep and idle give any delayed work time to run, so the check below would catch a
        // copy or screen started behind the alert.
        Thread.sleep(1000);
        shadowOf(Looper.getMainLooper()).idle();
        assertNull(shadowOf(setup).getNextStartedActivity());  // nothing is copied or opened behind the alert
        assertFalse(CC.DFTBis("bible sqlite(ver 20251318)", false));
        alert.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(setup.isFinishing());
    }

    /** J1: a notes-table rebuild that fails partway (an old table without the 250-letter excerpt) leaves the old table whole and no half-made one. */
    @Test
    public void failedNoteRebuildLeavesOldTable() throws Exception {
        Launcher.install(1024);
        Launcher.follow(Launcher.startLauncher());
        SQLiteDatabase db = CC.dbHelper_MyBIBLE.getWritableDatabase();
        // The table is rebuilt in the old layout with one row, and the upgrade flag is cleared so
        // the next launch tries the rebuild again.
        db.execSQL("DROP TABLE `mynote`");
        db.execSQL("CREATE TABLE `mynote` (`mnt_no` PRIMARY KEY, `mnt_unit_code`, `mnt_unit_jeol_s`, `mnt_unit_jeol_e`, `mnt_create_time`, `mnt_modify_time`, "
                + "`mnt_pen_no`, `mnt_flag_open_box`, `mnt_flag_share_note`, `mnt_flag_sync_server`, `mnt_flag_deleted`, `mnt_ref_links`, `mnt_memo`, `mnt_ref_tags`)");
        db.execSQL("INSERT INTO `mynote` VALUES ('2019-01-01 00:00:00 0001', 1001, 1, 1, '', '', 2, 'NO', 'NO', 'NO', 'NO', '', '옛 메모', '')");
        CC.config_setting.edit().putBoolean("mynote table upgrade for rename_mnt_title", false).commit();

        // With earlier dialogs cleared, the wait below can only be met by an alert from this
        // launch.
        ShadowAlertDialog.reset();
        Launcher.startLauncher();
        Launcher.runUntil(() -> ShadowAlertDialog.getLatestAlertDialog() != null
                && "장애안내".equals(String.valueOf(shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getTitle())));
        assertEquals("옛 메모", Launcher.one(CC.dbHelper_MyBIBLE, "SELECT `mnt_memo` FROM `mynote`"));
        // No leftover temp table means the failed rebuild was undone.
        assertEquals("0", Launcher.one(CC.dbHelper_MyBIBLE, "SELECT COUNT(*) FROM `sqlite_master` WHERE `name`='mynote_tmp'"));
    }
}
