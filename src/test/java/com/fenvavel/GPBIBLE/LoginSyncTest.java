/*
 * Checks login, logout and staff temporary login against the test server, which holds member demo,
 * after the app has been followed from its launcher to the main screen. One receiver on both the
 * custom-event-name and sync_progress actions records each broadcast as action:message, so tests
 * can check which steps login and sync announced. Data for the far side goes to the server through
 * otherDeviceLogin and otherDeviceSync, while local rows are written straight into the MyBIBLE
 * database. The checks then read that database, the settings and the login state kept in CC.
 */
package com.fenvavel.GPBIBLE;

import static com.fenvavel.GPBIBLE.Launcher.fillLogin;
import static com.fenvavel.GPBIBLE.Launcher.idle;
import static com.fenvavel.GPBIBLE.Launcher.logIn;
import static com.fenvavel.GPBIBLE.Launcher.one;
import static com.fenvavel.GPBIBLE.Launcher.otherDeviceLogin;
import static com.fenvavel.GPBIBLE.Launcher.otherDeviceSync;
import static com.fenvavel.GPBIBLE.Launcher.runUntil;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Looper;
import android.widget.EditText;

import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import com.fenvavel.GPBIBLE.ETC.RxSync2025;
import com.fenvavel.GPBIBLE.GPBRT.Login;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

/** J37, J39, J44: login and sync against the app's server stand-in (stubs/server), which holds the member demo. */
@RunWith(RobolectricTestRunner.class)
public class LoginSyncTest {
    /**
     * Prefixed with the action, since both actions share one receiver and the same message text
     * could come from either.
     */
    private final List<String> messages = new ArrayList<>();
    private final BroadcastReceiver listener = new BroadcastReceiver() {
        @Override public void onReceive(Context c, Intent i) { messages.add(i.getAction() + ":" + i.getStringExtra("message")); }
    };

    @Before
    public void installAndListen() throws Exception {
        Launcher.install(1024);
        Launcher.follow(Launcher.startLauncher());
        // Registered on the application's manager, the one app-wide instance that the app's
        // broadcasts also go through.
        LocalBroadcastManager.getInstance(RuntimeEnvironment.getApplication()).registerReceiver(listener, new IntentFilter("custom-event-name"));
        LocalBroadcastManager.getInstance(RuntimeEnvironment.getApplication()).registerReceiver(listener, new IntentFilter("sync_progress"));
    }

    @After
    public void stopListening() {
        LocalBroadcastManager.getInstance(RuntimeEnvironment.getApplication()).unregisterReceiver(listener);
    }

    /** What another device put on the server arrives here; a bookmark made here before the login reaches the server. */
    @Test
    public void loginSyncsBothWays() throws Exception {
        JSONObject other = otherDeviceLogin("demo", "demo1234");
        // Three row keys made from the current time: bmkNo and mntNo go to the server, while
        // myBmkNo stays local until login.
        String bmkNo = CC.getSEQwithKey(CC.strTodayDateTime()), mntNo = CC.getSEQwithKey(CC.strTodayDateTime()), myBmkNo = CC.getSEQwithKey(CC.strTodayDateTime());
        // The other device puts a bookmark (book 19, chapter 23, verse 1) on the server before
        // this app logs in.
        otherDeviceSync(other, "bmk", new JSONObject().put("bmk_no", bmkNo).put("bmk_unit_code", 19023).put("bmk_unit_jeol_s", 1)
                .put("bmk_unit_jeol_e", 1).put("bmk_create_time", CC.strTodayDateTime()).put("bmk_flag_deleted", "NO"));
        // A note on 43003 verse 16 with one hash tag; the sync should store it in mynote and the
        // tag in myhash.
        otherDeviceSync(other, "mnt", new JSONObject().put("mnt_no", mntNo).put("mnt_kind", "mynote").put("mnt_unit_code", 43003)
                .put("mnt_unit_jeol_s", 16).put("mnt_unit_jeol_e", 16).put("mnt_title", "요한복음 3장 16절").put("mnt_memo", "하나님이 세상을 이처럼 사랑하사")
                .put("mnt_flag_deleted", "NO").put("hashes", new JSONArray().put("사랑")));
        // A local bookmark with sync flag NO, as if made before login; the login's sync should
        // upload it.
        CC.dbHelper_MyBIBLE.getWritableDatabase().execSQL("INSERT INTO `bookmark` (`bmk_no`, `bmk_unit_code`, `bmk_create_time`, `bmk_flag_sync_server`, `bmk_flag_deleted`) VALUES (?, 1001, ?, 'NO', 'NO')",
                new Object[]{myBmkNo, CC.strTodayDateTime()});

        // logIn waits for the login screen to finish, then for the sync-in-progress setting to
        // turn false.
        logIn("demo", "demo1234");

        assertTrue(CC.isLogan());
        assertEquals("demo", CC.getLoganUserId());
        // A row pulled from the server is marked YES, as already synced.
        assertEquals("YES", one(CC.dbHelper_MyBIBLE, "SELECT `bmk_flag_sync_server` FROM `bookmark` WHERE `bmk_no`=? AND `bmk_unit_code`=19023", bmkNo));
        assertEquals("하나님이 세상을 이처럼 사랑하사", one(CC.dbHelper_MyBIBLE, "SELECT `mnt_memo` FROM `mynote` WHERE `mnt_no`=?", mntNo));
        assertEquals("사랑", one(CC.dbHelper_MyBIBLE, "SELECT `hsh_tag` FROM `myhash` WHERE `mnt_no`=?", mntNo));
        // The uploaded local bookmark is now flagged YES as well.
        assertEquals("YES", one(CC.dbHelper_MyBIBLE, "SELECT `bmk_flag_sync_server` FROM `bookmark` WHERE `bmk_no`=?", myBmkNo));
        // The other device's next sync returns the bookmark uploaded from here.
        assertTrue(otherDeviceSync(other, "bmk", null).getJSONArray("rows").toString().contains(myBmkNo));
        // Sync announces start, counting and finish on sync_progress, followed by the main
        // screen's reload and after-login messages.
        assertTrue(messages.containsAll(List.of("sync_progress:start", "sync_progress:counting", "sync_progress:finish",
                "custom-event-name:reloadMNT_and_reloadBMK", "custom-event-name:postNotificationAfterLogin")));
    }

    /** A wrong password is refused with the login screen's own message. */
    @Test
    public void wrongPasswordIsRefused() throws Exception {
        // Keeps the dialog shown before the attempt, so the wait ends only on a new dialog.
        AlertDialog before = ShadowAlertDialog.getLatestAlertDialog();
        ActivityController<Login> screen = Robolectric.buildActivity(Login.class).setup();
        Login login = screen.get();
        fillLogin(login, "demo", "not-the-password");
        // The refusal arrives from network work and is shown on the main looper, so runUntil
        // drives both.
        runUntil(() -> ShadowAlertDialog.getLatestAlertDialog() != before);

        AlertDialog alert = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals("인증실패", shadowOf(alert).getTitle().toString());
        assertEquals("인증정보가 일치하지 않습니다.\n확인 후 다시 시도해 주세요.", shadowOf(alert).getMessage().toString());
        assertFalse(CC.isLogan());
        screen.pause().stop().destroy();
    }

    /** Logout forgets the login and the rows it synced, and tells the screens. */
    @Test
    public void logoutClearsLogin() throws Exception {
        logIn("demo", "demo1234");
        assertTrue(CC.isLogan());

        // Called directly with the application as context, not through a screen.
        CC.setLogout(RuntimeEnvironment.getApplication());
        shadowOf(Looper.getMainLooper()).idle();

        assertFalse(CC.isLogan());
        assertEquals("", CC.getLoganUserN());
        // Logout deletes the bookmarks, including those the login synced.
        assertEquals("0", one(CC.dbHelper_MyBIBLE, "SELECT COUNT(*) FROM `bookmark`"));
        // The last-checked time returns to START_TIME, so the next login syncs everything again.
        assertEquals(RxSync2025.START_TIME, CC.DFTStr("last checked time(bmk)", ""));
        assertTrue(messages.contains("custom-event-name:postNotificationAfterLogout"));
    }

    /** J44: staff log in as another member (TempLogin through Retrofit), and back (through Volley). */
    @Test
    public void staffTempLogin() throws Exception {
        // The last argument makes this user staff, who may use the temporary login.
        standin.AppServer.addUser("staffuser", "staff1234", "스태프", true);
        logIn("staffuser", "staff1234");
        TempLogin temp = Robolectric.buildActivity(TempLogin.class).setup().get();
        ((EditText) temp.findViewById(R.id.et_1)).setText("demo");
        messages.clear();

        // Sends the member typed in et_1 through Retrofit; the wait covers both the switch of user
        // and the sync it starts.
        temp.go_tmp_login(temp.findViewById(R.id.et_1));
        runUntil(() -> CC.getLoganUserId().equals("demo") && messages.contains("sync_progress:finish"));
        // Switches back by user id, this time through Volley.
        temp.processTempLoginVolley("staffuser");
        runUntil(() -> CC.getLoganUserId().equals("staffuser"));

        // Clears earlier toasts, so the count below counts only the next attempt's.
        ShadowToast.reset();
        // An id the server does not hold ends in a toast.
        temp.processTempLoginVolley("nobody");
        runUntil(() -> ShadowToast.shownToastCount() > 0);
        // After 2000 ms more of looper time, nothing has moved the login away from staffuser.
        idle(2000);
        assertEquals("staffuser", CC.getLoganUserId());
    }
}
