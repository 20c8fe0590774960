/*
 * Checks the main reading screen of a freshly installed app: moves sent as local broadcasts,
 * chapter and book navigation from its buttons and chooser dialogs, bookmarking from a verse's
 * menu, display settings reapplied on a message, and the versions chosen from the menu. Each test
 * drives the screen through views and dialog items and runs the main looper so that posted work
 * and broadcasts land. It then reads the title, the verse views (tagged by verse number) or the
 * MyBIBLE database.
 */
package com.fenvavel.GPBIBLE;

import static com.fenvavel.GPBIBLE.Launcher.title;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.database.Cursor;
import android.os.Looper;
import android.util.TypedValue;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class GpBibleMainTest {

    Activity main;

    @Before
    public void start() throws Exception {
        Launcher.install(1024);
        main = Launcher.follow(Launcher.startLauncher());
    }

    /**
     * Local broadcasts are delivered through the main looper, so idling it makes the receivers run
     * before send returns; the action selects which of the screen's receivers gets the message.
     */
    static void send(Activity activity, String action, Intent intent) {
        LocalBroadcastManager.getInstance(activity).sendBroadcast(intent.setAction(action));
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** J6: another screen's "go to this verse" moves the page there and writes the reading history. */
    @Test
    public void gotoVerseMessageMovesPageAndWritesHistory() {
        // message names the command; iBindx, iBjang and iBjeol give book 43, chapter 3, verse 16,
        // and from_phrase_link becomes the history row's kind.
        send(main, "custom-event-name", new Intent().putExtra("message", "gotoPage_fromOverHistoryCtrl")
                .putExtra("iBindx", 43).putExtra("iBjang", 3).putExtra("iBjeol", 16).putExtra("from_phrase_link", "link"));

        assertEquals("요한복음 3장", title(main));
        // The book shown is also kept in the settings, read back here with 0 as the default.
        assertEquals(43, CC.DFTInt("this bible indx", 0));
        Cursor c = CC.dbHelper_MyBIBLE.getReadableDatabase().rawQuery("SELECT `hst_unit_code`, `hst_unit_jeol_s`, `hst_kind` FROM `myhistory`", null);
        assertTrue(c.moveToLast());
        // The history unit code joins book and chapter as book×1000+chapter, so 43×1000+3 = 43003;
        // the verse is stored apart.
        assertEquals(43003, c.getInt(0));
        assertEquals(16, c.getInt(1));
        assertEquals("link", c.getString(2));
        c.close();
    }

    /** J6: the next-chapter button crosses into the next book, and the chooser picks a book and chapter. */
    @Test
    public void navigationMovesBetweenChaptersAndBooks() {
        // The title opens the book chooser: item 0 is the first book, then item 49 of the chapter
        // list is chapter 50.
        main.findViewById(R.id.titleLbl).performClick();
        shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(0);
        shadowOf(Looper.getMainLooper()).idle();
        shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(49);
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("창세기 50장", title(main));

        // Next past the first book's last chapter goes to chapter 1 of the next book, and previous
        // crosses back the same way.
        main.findViewById(R.id.nextJangBt).performClick();
        assertEquals("출애굽기 1장", title(main));
        main.findViewById(R.id.prevJangBt).performClick();
        main.findViewById(R.id.prevJangBt).performClick();
        assertEquals("창세기 49장", title(main));
    }

    /** J6/J15: a bookmark added on a verse from its menu lands in MyBIBLE bookmark. */
    @Test
    public void bookmarkAddedOnVerse() {
        LinearLayout verses = main.findViewById(R.id.verseListVw);
        // Verse 3 of the chapter shown at launch (unit 19001); item 0 of its menu adds a bookmark.
        verses.findViewWithTag(3).performLongClick();
        AlertDialog menu = ShadowAlertDialog.getLatestAlertDialog();
        shadowOf(menu).clickOnItem(0);
        shadowOf(Looper.getMainLooper()).idle();

        Cursor c = CC.dbHelper_MyBIBLE.getReadableDatabase().rawQuery("SELECT `bmk_unit_code`, `bmk_unit_jeol_s`, `bmk_flag_sync_server`, `bmk_phrase250` FROM `bookmark`", null);
        assertEquals(1, c.getCount());
        c.moveToFirst();
        assertEquals(19001, c.getInt(0));
        assertEquals(3, c.getInt(1));
        // A new bookmark is not yet on the server, so its sync flag starts as NO.
        assertEquals("NO", c.getString(2));
        // The bookmark also stores text of the verse, so this column is not empty.
        assertTrue(c.getString(3).length() > 0);
        c.close();
    }

    /** J7: a display-setting message makes the page show the stored setting. */
    @Test
    public void displaySettingMessageReappliesSettings() {
        // Written straight into the preferences; only the message below makes the screen read them
        // again.
        CC.config_setting.edit().putInt("setted font-size", 30).putBoolean("setted show-stitle", false).commit();
        send(main, "custom-event-setup", new Intent().putExtra("message", "postNotificationChangeFontSize"));

        LinearLayout verses = main.findViewById(R.id.verseListVw);
        TextView first = (TextView) verses.getChildAt(0);
        assertEquals(1, first.getTag());
        // Verse text is sized in sp, so 30 sp is converted with the display metrics before
        // comparing.
        assertEquals(TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_SP, 30, main.getResources().getDisplayMetrics()), first.getTextSize(), 0.01);
    }

    /** J6: versions chosen in the menu show on the page, the second beside the first; an installed version not held is refused. */
    @Test
    public void versionsChosenInMenuShowOnPage() {
        // With this order, item 1 of the first list is kj and item 2 is rv; in the second list,
        // item 0 means no second version and item 1 gives ko, saved as kj,ko.
        CC.config_setting.edit().putString("installed versions 2022", "ko,kj,rv").commit();
        chooseVersions(1, 0);  // KJV, none beside it
        String verse = ((TextView) ((LinearLayout) main.findViewById(R.id.verseListVw)).findViewWithTag(1)).getText().toString();
        assertTrue(verse, verse.contains("Blessed is the man") && !verse.contains("본문"));

        chooseVersions(1, 1);  // KJV, 개역개정 beside it
        verse = ((TextView) ((LinearLayout) main.findViewById(R.id.verseListVw)).findViewWithTag(1)).getText().toString();
        assertTrue(verse, verse.contains("Blessed is the man") && verse.contains("시편 1:1 본문"));

        main.findViewById(R.id.menuBt).performClick();
        // Item 13 of the main menu opens the version chooser.
        shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(13);
        shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(2);  // 개역한글: installed, not held
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("사용할 수 없는 역본입니다. 스토어에서 받아 주세요.", ShadowToast.getTextOfLatestToast());
        // The refused pick leaves the saved selection unchanged.
        assertEquals("kj,ko", CC.DFTStr("selected versions 2022", ""));
    }

    /**
     * Opens the version chooser from the menu and picks the first and then the second version by
     * dialog item.
     */
    void chooseVersions(int first, int second) {
        main.findViewById(R.id.menuBt).performClick();
        shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(13);
        shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(first);
        shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(second);
        shadowOf(Looper.getMainLooper()).idle();
    }
}
