package com.fenvavel.GPBIBLE;

import static com.fenvavel.GPBIBLE.Launcher.logIn;
import static com.fenvavel.GPBIBLE.Launcher.runUntil;
import static com.fenvavel.GPBIBLE.Launcher.started;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.AlertDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Looper;
import android.webkit.WebView;
import android.widget.TextView;

import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import com.fenvavel.GPBIBLE.ETC.GpAppPermission;
import com.fenvavel.GPBIBLE.ETC.MasterActivity;
import com.fenvavel.GPBIBLE.ETC.NoticeView;
import com.fenvavel.GPBIBLE.ETC.ObjectSerializer;
import com.fenvavel.GPBIBLE.ETC.OverWebViewCtrl;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;

import java.io.File;
import java.io.FileOutputStream;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

/** J2, J3, J4, J5, J41: deep links, notices, permissions, file migration and the in-app web viewer. */
@RunWith(RobolectricTestRunner.class)
public class WaysInTest {
    /**
     * The activity the launcher leads to; tests open screens from it and register broadcast
     * listeners on its context.
     */
    Activity main;

    @Before
    public void start() throws Exception {
        // Runs before every test, so each one repeats the install and launcher start before
        // acting.
        Launcher.install(1024);
        main = Launcher.follow(Launcher.startLauncher());
    }

    /** A deep link opens GpBibleMain through MasterActivity; a link's notice goes to NoticeView. */
    NoticeView openLink(String link) {
        // setup() runs create, start and resume, so MasterActivity has handled the VIEW intent
        // before started looks for the activity it launched.
        Activity master = Robolectric.buildActivity(MasterActivity.class, new Intent(Intent.ACTION_VIEW, Uri.parse(link))).setup().get();
        GpBibleMain opened = started(master, GpBibleMain.class);
        return started(opened, NoticeView.class);
    }

    /** J3, J4: a coupon link keeps the notice, and the reading screen opens NoticeView with it. */
    @Test
    @SuppressWarnings("unchecked")
    public void couponLinkStoresNoticeForNoticeView() {
        NoticeView notice = openLink("gpbible://open?cno=777&state=groupon");

        // The link's notice is kept in prefs as a serialized HashMap under openNoticeInfo; for
        // cno=777 and state=groupon the map holds the coupon kind and coupon_no 777.
        HashMap<String, String> info = (HashMap<String, String>) ObjectSerializer.deserialize(CC.DFTStr("openNoticeInfo", null));
        assertEquals(CC.kNoticeCoupon, info.get("kind"));
        assertEquals("777", info.get("coupon_no"));
        // After cancel the key is expected gone, so DFTStr falls back to its null default.
        notice.kVerUp6_actClick_CancelBtn(notice.findViewById(R.id._kVisitVw));
        assertEquals(null, CC.DFTStr("openNoticeInfo", null));
    }

    /** J4: an invitation is looked up on the server; joining is refused while logged out and done once logged in. */
    @Test
    public void invitationLookedUpAndJoined() throws Exception {
        List<String> messages = new ArrayList<>();
        // Records the message extra of each local broadcast on custom-event-name, so the test can
        // later check that a successful join announced the move to the moim.
        BroadcastReceiver listener = new BroadcastReceiver() {
            @Override public void onReceive(Context c, Intent i) { messages.add(i.getStringExtra("message")); }
        };
        LocalBroadcastManager.getInstance(main).registerReceiver(listener, new IntentFilter("custom-event-name"));

        NoticeView notice = openLink("gpbible://open?visit=DEMO501");
        TextView label = notice.findViewById(R.id._kVisitNoticeLbl);
        // The code DEMO501 is looked up on the server in the background; the label shows the
        // moim's name only when that answer arrives, so the test polls instead of asserting at
        // once.
        runUntil(() -> label.getText().toString().contains("새벽 말씀 모임"));
        notice.kVisit_actClick_ConfirmBtn(label);
        assertEquals("모임활동은 로그인이 필요합니다.", shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString());

        standin.AppServer.addUser("joiner", "joiner1234", "가입자", false);
        logIn("joiner", "joiner1234");
        // The dialog shown before the second confirm is kept so runUntil waits for a new one
        // instead of matching the earlier login message.
        AlertDialog before = ShadowAlertDialog.getLatestAlertDialog();
        notice.kVisit_actClick_ConfirmBtn(label);
        runUntil(() -> ShadowAlertDialog.getLatestAlertDialog() != before);
        assertEquals("가입 성공", shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getTitle().toString());
        assertTrue(messages.contains("postNotificationMoveToMoimWithIdx"));
        LocalBroadcastManager.getInstance(main).unregisterReceiver(listener);
    }

    /** J2: granting the permissions after agreeing posts the consent to the server once and keeps its answer. */
    @Test
    public void grantingPermissionsPostsConsentOnce() throws Exception {
        CC.config_setting.edit().putString("fcm registered token", "token-consent").commit();
        GpAppPermission permission = started(main, GpAppPermission.class);

        // Agreeing stores the consent version key in the background; the grant is then simulated
        // twice over: the shadow application is told the permissions are held, and the callback is
        // called directly with request code 1.
        permission.actClick_AppsPermit(null);
        runUntil(() -> CC.DFTStr("apps permit version(201901)", null) != null);
        String[] asked = {Manifest.permission.READ_PHONE_STATE, Manifest.permission.POST_NOTIFICATIONS};
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(asked);
        permission.onRequestPermissionsResult(1, asked, new int[]{PackageManager.PERMISSION_GRANTED, PackageManager.PERMISSION_GRANTED});
        shadowOf(Looper.getMainLooper()).idle();

        assertTrue(permission.isFinishing());
        // One post after agree and grant together shows the grant did not send the consent a
        // second time.
        assertEquals(1, standin.AppServer.permitCount("token-consent"));

        // granted while no agreement is stored: it is sent, and the screen closes as well
        CC.config_setting.edit().remove("apps permit version(201901)").commit();
        // Built without an intent, this screen only receives the grant; the count rising from 1 to
        // 2 shows that grant made its own post.
        GpAppPermission again = Robolectric.buildActivity(GpAppPermission.class).setup().get();
        again.onRequestPermissionsResult(1, asked, new int[]{PackageManager.PERMISSION_GRANTED, PackageManager.PERMISSION_GRANTED});
        runUntil(() -> CC.DFTStr("apps permit version(201901)", null) != null);
        assertTrue(again.isFinishing());
        assertEquals(2, standin.AppServer.permitCount("token-consent"));
    }

    /** J5: downloaded audio in the old folder moves into the app's own files once. */
    @Test
    public void downloadedAudioMovesOnce() throws Exception {
        Context app = RuntimeEnvironment.getApplication();
        File old = new File(app.getExternalFilesDir(null), "rv_1001.fenvavel");
        // A 2001-byte file in the old external folder, with the migration flag set false, gives
        // GpBibleMain something to move.
        try (FileOutputStream out = new FileOutputStream(old)) { out.write(new byte[2001]); }
        CC.config_setting.edit().putBoolean("isMigrated mp3 saveDir change", false).commit();

        // Creating GpBibleMain starts the move, which finishes in the background, so the new file
        // is polled for.
        Robolectric.buildActivity(GpBibleMain.class).setup();
        File moved = new File(app.getFilesDir(), "rv_1001.fenvavel");
        runUntil(moved::exists);
        // The size shows the content arrived whole; the old copy is gone and the flag now reads
        // true.
        assertEquals(2001, moved.length());
        assertTrue(!old.exists());
        assertTrue(CC.DFTBis("isMigrated mp3 saveDir change", false));
    }

    /** J41: a web page opens in the in-app viewer, and its verse link moves the reading screen. */
    @Test
    public void webViewerLoadsPageAndGoesToVerse() {
        // openWebPageToPath starts OverWebViewCtrl from main, and started picks that launched
        // activity.
        CC.openWebPageToPath("https://user.company.example/notice/1", main);
        OverWebViewCtrl viewer = started(main, OverWebViewCtrl.class);
        WebView web = viewer.findViewById(R.id.webVw);
        assertNotNull(shadowOf(web).getLastLoadedUrl());
        assertTrue(shadowOf(web).getLastLoadedUrl().startsWith("https://user.company.example/notice/1"));

        // A gotoPhrase.spc link is handed to the viewer's WebViewClient as the page would load it;
        // the reading screen's title is expected to change to the passage it names.
        shadowOf(web).getWebViewClient().shouldOverrideUrlLoading(web, "https://user.company.example/gotoPhrase.spc?43003016");
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("요한복음 3장", ((TextView) main.findViewById(R.id.titleLbl)).getText().toString());
    }
}
