/*
 * Checks the social-login screen that a staff member reaches through the settings hub and its labs
 * list, and the labs' store host switch. Setup follows the launcher to the main screen, listens
 * for local broadcasts, and logs in a staff user added to the test server. It then opens settings,
 * the labs row and the social-login entry in turn, keeping each built screen so that closeScreens
 * can destroy them newest first. Tests post JSON to the login page's script bridge and check what
 * follows: script run on the page, toasts, the logged-in member and the sync broadcasts.
 */
package com.fenvavel.GPBIBLE;

import static com.fenvavel.GPBIBLE.Launcher.fillLogin;
import static com.fenvavel.GPBIBLE.Launcher.otherDeviceLogin;
import static com.fenvavel.GPBIBLE.Launcher.runUntil;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;

import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import com.fenvavel.GPBIBLE.ETC.RxSync2025;
import com.fenvavel.GPBIBLE.GPBRT.Login;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowToast;

/** J38: social login, reached by staff from the settings hub's labs (J43). */
@RunWith(RobolectricTestRunner.class)
public class LoginSocialTest {
    /**
     * Screens built by next, in the order they started; destroyed in reverse after each test.
     */
    private final List<ActivityController<? extends Activity>> screens = new ArrayList<>();
    /**
     * The message extra of every broadcast on both actions, in arrival order.
     */
    private final List<String> messages = new ArrayList<>();
    private final BroadcastReceiver listener = new BroadcastReceiver() {
        @Override public void onReceive(Context c, Intent i) { messages.add(i.getStringExtra("message")); }
    };
    private Activity social;
    private Activity labs;
    private WebView page;

    /** A staff member logs in, opens 설정 › 실험실 › 카카오 로그인. */
    @Before
    public void openSocialLogin() throws Exception {
        Launcher.install(1024);
        Activity main = Launcher.follow(Launcher.startLauncher());
        LocalBroadcastManager.getInstance(main).registerReceiver(listener, new IntentFilter("sync_progress"));
        LocalBroadcastManager.getInstance(main).registerReceiver(listener, new IntentFilter("custom-event-name"));
        // The last argument makes the user staff, which the labs row's visibility below depends
        // on.
        standin.AppServer.addUser("staffuser", "staff1234", "스태프", true);
        ActivityController<Login> login = Robolectric.buildActivity(Login.class).setup();
        fillLogin(login.get(), "staffuser", "staff1234");
        // The login screen finishing is not enough: the sync it starts must also announce finish
        // before settings are opened.
        runUntil(() -> login.get().isFinishing() && messages.contains("finish"));
        login.pause().stop().destroy();
        while (shadowOf(main).getNextStartedActivity() != null) ; // the screens opened so far

        main.findViewById(R.id.setupBt).performClick();
        // Builds the screen main just started and records it in screens.
        Activity setup = next(main);
        ViewGroup labRow = setup.findViewById(R.id.layout_lab);
        assertEquals(View.VISIBLE, labRow.getVisibility());
        labRow.getChildAt(0).performClick();
        labs = next(setup);
        ArrayList<View> found = new ArrayList<>();
        // The labs entry is found by its visible text.
        labs.getWindow().getDecorView().findViewsWithText(found, "카카오 로그인", View.FIND_VIEWS_WITH_TEXT);
        found.get(0).performClick();
        social = next(labs);
        page = social.findViewById(R.id.webview);
        // The social screen's web view starts on its login page.
        assertEquals("https://user-dev.company.example:8085/login", shadowOf(page).getLastLoadedUrl());
        // Drops the staff login's broadcasts so that each test sees only its own.
        messages.clear();
    }

    @After
    public void closeScreens() {
        // getInstance returns one app-wide manager, so unregistering through social removes the
        // receiver registered through main.
        LocalBroadcastManager.getInstance(social).unregisterReceiver(listener);
        // Newest first, so each screen is destroyed before the one that opened it.
        for (int i = screens.size() - 1; i >= 0; i--) screens.get(i).pause().stop().destroy();
    }

    /** Kakao and Naver have no sign-in to give; Google's own sign-in screen, with no Play services here, answers a failure that ends in the code's error path. */
    @Test
    public void snsSignInsGiveNoToken() throws Exception {
        post("{\"func\":\"kakaoLogin\"}");
        post("{\"func\":\"naverLogin\"}");
        // Neither message leads to any script being run on the page.
        assertNull(shadowOf(page).getLastEvaluatedJavascript());

        post("{\"func\":\"googleLogin\"}");
        // This sign-in starts a screen for a result; building that screen lets it finish with a
        // result code and intent, which are then handed back to social as the system would.
        Intent google = shadowOf(social).getNextStartedActivityForResult().intent;
        ActivityController<? extends Activity> signIn = Launcher.build(google).setup();
        screens.add(signIn);
        shadowOf(social).receiveResult(google, shadowOf(signIn.get()).getResultCode(), shadowOf(signIn.get()).getResultIntent());
        shadowOf(Looper.getMainLooper()).idle();
        // The failure toast carries the code that the sign-in returned.
        assertEquals("구글 로그인 실패 (코드: 12500)", ShadowToast.getTextOfLatestToast());
        assertNull(shadowOf(page).getLastEvaluatedJavascript());
    }

    /** J43: a developer mode chosen in the labs points the store at its development host. */
    @Test
    public void labsDeveloperModePointsStoreAtDevHost() {
        assertTrue(CC.StorePath("/store").startsWith("https://store.company.example"));
        // The segment button tagged 1 selects developer mode for the store.
        labs.findViewById(R.id.layout_segment_store).findViewWithTag("1").performClick();
        assertTrue(CC.StorePath("/store").startsWith("https://store-dev.company.example:8083"));
    }

    /** The page's SuccessLogin with the member the sign-in found logs in as that member and syncs. */
    @Test
    public void successLoginFromPageLogsInAndSyncs() throws Exception {
        // Logs in as demo over HTTP for a reply with user_n and auth_key, then marks it
        // SuccessLogin, as the page would send the member it found.
        JSONObject member = otherDeviceLogin("demo", "demo1234").put("func", "SuccessLogin");

        post(member.toString());
        // Login ends with postNotificationAfterLogin; waiting for it lets the checks below see the
        // stored user and the sync broadcasts.
        runUntil(() -> messages.contains("postNotificationAfterLogin"));

        assertEquals("demo", CC.getLoganUserId());
        assertTrue(messages.toString(), messages.containsAll(List.of("loginSuccess", "start", "finish")));
        // The bookmark sync's last-checked time moving off START_TIME shows that a sync ran.
        assertNotEquals(RxSync2025.START_TIME, CC.DFTStr("last checked time(bmk)", ""));
    }

    /** What the page's bridge gets: postMessage(json) as the page calls it. */
    private void post(String json) {
        // Every message in these tests goes to this one bridge name.
        Launcher.post(page, "BIBLE_Android_interface", json);
    }

    private Activity next(Activity from) {
        return Launcher.next(from, screens);
    }

}
