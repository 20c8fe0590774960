package com.fenvavel.GPBIBLE;

import static com.fenvavel.GPBIBLE.Launcher.runUntil;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;

import com.fenvavel.GPBIBLE.ETC.ObjectSerializer;
import com.fenvavel.GPBIBLE.ETC.RxSync2025;
import com.fenvavel.GPBIBLE.GPBRT.Login;
import com.fenvavel.GPBIBLE.MODAL.StoreWeb;

import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.util.HashMap;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowWebView;

import standin.AppServer;
import standin.StoreApi;

/**
 * J40: the store screen, opened from GpBibleMain's menu, as its page drives it through the bridge, against the
 * store API and the "using" sync of the server stand-in (goods from stubs/server/store.json). Google Play's
 * billing service is not on the device, so nothing can be paid here but through a test's own call.
 */
@RunWith(RobolectricTestRunner.class)
public class StoreTest {
    private Activity main;
    private ActivityController<StoreWeb> store;

    @Before
    public void start() throws Exception {
        Launcher.install(1024);
        main = Launcher.follow(Launcher.startLauncher());
    }

    @After
    public void closeStore() {
        if (store != null) store.pause().stop().destroy();
    }

    /** A free bundle taken through the bridge: trials of its version and audio, on the server too; a second time is refused. */
    @Test
    public void freeBundleGivesTrials() throws Exception {
        logIn("store-free");
        ShadowWebView web = openStore();
        assertEquals(CC.StorePath("/store"), web.getLastLoadedUrl());
        assertEquals(2, CC.isAudioAvailable("rv"));
        assertFalse(CC.is_usable_version("rv"));

        page(web, "{\"func\":\"GetGoodsInfoMultiple\"}");
        runUntil(() -> ShadowAlertDialog.getLatestAlertDialog() != null);   // the goods came; the prices need the billing service
        assertEquals("네트워크를 확인하거나 잠시 후 다시 시도해 주세요.", shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString());
        page(web, "{\"func\":\"FreeBundleUsingGoods\",\"code\":\"FB_rv\"}");
        runUntil(() -> "javascript:forApp_FinishFreeBundleUsingGoods()".equals(web.getLastLoadedUrl()));

        assertEquals(5, CC.isAudioAvailable("rv"));
        assertEquals(5, CC.isAudioAvailable_forTong("rv"));
        assertEquals(5, CC.isAvailable_withKind("bible", "rv"));
        assertTrue(CC.get_dicUsableVerIds_fromInstalledVers().get("rv"));
        assertEquals(2, CC.isAudioAvailable("ko"));
        String held = serverUsingList("store-free");
        assertTrue(held, held.contains("\"code\":\"A_rv\"") && held.contains("\"code\":\"B_rv\"") && held.contains("\"free\":\"YES\""));

        page(web, "{\"func\":\"FreeBundleUsingGoods\",\"code\":\"FB_rv\"}");
        runUntil(() -> "javascript:forApp_CancelFreeBundleUsingGoods('AlreadyFreeUsed')".equals(web.getLastLoadedUrl()));
    }

    /** Buying a paid good reaches no billing service: the page hears that payments can't be made; nothing is owned. */
    @Test
    public void paidPurchaseEndsUnpaid() throws Exception {
        String userN = logIn("store-paid");
        ShadowWebView web = openStore();
        String orderNo = StoreApi.openOrder(userN, "A_ko", userN);   // the page opens its order on the store's server

        page(web, "{\"func\":\"PurchaseOrder\",\"code\":\"A_ko\",\"order_no\":\"" + orderNo + "\",\"myself\":\"yes\"}");
        runUntil(() -> "javascript:forApp_CancelPurchaseOrder('CanNotPayments')".equals(web.getLastLoadedUrl()));

        assertEquals("open", StoreApi.orderState(orderNo));
        assertEquals(2, CC.isAudioAvailable("ko"));
    }

    /** A paid order whose commit did not reach the server is sent again when the store opens; the server takes it only once paid. */
    @Test
    public void pendingOrderCommitsOncePaid() throws Exception {
        String userN = logIn("store-pending");
        String orderNo = StoreApi.openOrder(userN, "A_ko", userN);
        HashMap<String, String> pending = new HashMap<>();
        pending.put("apps_id", "BIBLE");
        pending.put("os_kind", "Android");
        pending.put("app_ver", CC.sAppVer());
        pending.put("task", "CommitPurchaseOrder");
        pending.put("version", CC.StoreApiVer());
        pending.put("order_user_n", userN);
        pending.put("order_no", orderNo);
        pending.put("receipt_key", "GPA.0000-test-receipt");
        CC.config_setting.edit().putString("purchase order info", ObjectSerializer.serialize(pending)).commit();

        ShadowWebView web = openStore();
        runUntil(() -> ShadowAlertDialog.getLatestAlertDialog() != null);
        AlertDialog retry = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals("구매내역을 서버에 전송하는데 실패했습니다.\n\n다시 시도하겠습니다.", shadowOf(retry).getMessage().toString());
        assertEquals(2, CC.isAudioAvailable("ko"));

        StoreApi.pay(orderNo, "GPA.0000-test-receipt");
        retry.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        runUntil(() -> "javascript:forApp_FinishPurchaseOrder('MySelf')".equals(web.getLastLoadedUrl()));

        assertEquals("done", StoreApi.orderState(orderNo));
        assertEquals(4, CC.isAudioAvailable("ko"));
        assertNull(CC.config_setting.getString("purchase order info", null));
    }

    /** Logged out, a purchase is refused with NeedLogin, and the page's OpenLogin opens the login screen. */
    @Test
    public void loggedOutPurchaseAsksForLogin() throws Exception {
        ShadowWebView web = openStore();
        assertEquals(CC.StorePath("/store"), web.getLastLoadedUrl());

        page(web, "{\"func\":\"PurchaseOrder\",\"code\":\"A_ko\",\"order_no\":\"ORD0\",\"myself\":\"yes\"}");
        assertEquals("javascript:forApp_CancelPurchaseOrder('NeedLogin')", web.getLastLoadedUrl());
        page(web, "{\"func\":\"OpenLogin\"}");
        Intent next = shadowOf(store.get()).getNextStartedActivity();
        assertEquals(Login.class.getName(), next.getComponent().getClassName());
    }

    /** The store from GpBibleMain's menu; runs until it has loaded its first page. */
    private ShadowWebView openStore() throws InterruptedException {
        main.findViewById(R.id.menuBt).performClick();
        shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(11);
        Intent next = shadowOf(main).getNextStartedActivity();
        assertEquals(StoreWeb.class.getName(), next.getComponent().getClassName());
        ShadowAlertDialog.reset();
        store = Robolectric.buildActivity(StoreWeb.class, next).setup();
        ShadowWebView web = shadowOf(store.get().webVw_store);
        runUntil(() -> web.getLastLoadedUrl() != null || ShadowAlertDialog.getLatestAlertDialog() != null);
        return web;
    }

    /** What the store page posts to the app. */
    private static void page(ShadowWebView web, String json) throws Exception {
        Object bridge = web.getJavascriptInterface("BIBLE_Android_interface");
        bridge.getClass().getMethod("postMessage", String.class).invoke(bridge, json);
    }

    /** A new member logs in on the login screen; returns its user_n. */
    private static String logIn(String id) throws InterruptedException {
        String userN = AppServer.addUser(id, "pw-" + id, id, false);
        Launcher.logIn(id, "pw-" + id);
        return userN;
    }

    /** The goods the server holds for the member, as another device of it syncs them. */
    private static String serverUsingList(String id) throws Exception {
        HttpURLConnection conn = (HttpURLConnection) new URL("https://member.biblesync.example/etc/member/login_for_app_2023.html").openConnection();
        conn.setDoOutput(true);
        try (OutputStream os = conn.getOutputStream()) {
            os.write(("user_id=" + id + "&pwd=pw-" + id + "&frm=json").getBytes(StandardCharsets.UTF_8));
        }
        JSONObject login = new JSONObject(new String(conn.getInputStream().readAllBytes(), StandardCharsets.UTF_8));
        JSONObject r = RxSync2025.post(RxSync2025.SYNC_URL, new JSONObject().put("user_n", login.getString("user_n"))
                .put("auth_key", login.getString("auth_key")).put("kind", "using"));
        return r.getJSONArray("list").toString();
    }

}
