package com.fenvavel.GPBIBLE;

import static com.fenvavel.GPBIBLE.Launcher.otherDeviceLogin;
import static com.fenvavel.GPBIBLE.Launcher.runUntil;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;

import com.android.billingclient.api.BillingClient;
import com.fenvavel.GPBIBLE.ETC.ObjectSerializer;
import com.fenvavel.GPBIBLE.ETC.RxSync2025;
import com.fenvavel.GPBIBLE.GPBRT.Login;
import com.fenvavel.GPBIBLE.MODAL.StoreWeb;

import java.util.HashMap;

import org.json.JSONArray;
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
 * store API and the "using" sync of the server stand-in (goods and coupons from stubs/server/store.json) and the
 * billing stand-in (prices from its products.tsv). A purchase is paid only where a test marks it so.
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

    /** A free bundle taken through the bridge: trials of its version and audio, on the server too; a second time is refused. The login goes to the store's own pages only. */
    @Test
    public void freeBundleGivesTrials() throws Exception {
        logIn("store-free");
        ShadowWebView web = openStore();
        assertEquals(CC.StorePath("/store"), web.getLastLoadedUrl());
        assertEquals(2, CC.isAudioAvailable("rv"));
        assertFalse(CC.is_usable_version("rv"));

        loadGoods(web);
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

        store.get().webVw_store.loadUrl(CC.StorePath("/store"));
        page(web, "{\"func\":\"AuthApps\"}");
        assertTrue(web.getLastLoadedUrl().startsWith("javascript:forApp_authApps("));
        store.get().webVw_store.loadUrl("https://elsewhere.example/page");  // a page the store went on to
        page(web, "{\"func\":\"AuthApps\"}");
        assertEquals("https://elsewhere.example/page", web.getLastLoadedUrl());
    }

    /** The page gets the goods with Google Play's prices; a purchase ends unpaid, and one that Play reports paid commits. */
    @Test
    public void purchaseCommitsOnlyWhenPaid() throws Exception {
        String userN = logIn("store-paid");
        ShadowWebView web = openStore();
        JSONObject koAudio = loadGoods(web).getJSONObject("A_ko");
        assertEquals("2,900", koAudio.getString("price"));
        assertEquals("3,300", koAudio.getString("oriPrice"));
        goodsInfo(web, "A_ko");

        String unpaid = StoreApi.openOrder(userN, "A_ko", userN);   // the page opens its order on the store's server
        page(web, "{\"func\":\"PurchaseOrder\",\"code\":\"A_ko\",\"order_no\":\"" + unpaid + "\",\"myself\":\"yes\"}");
        runUntil(() -> "javascript:forApp_CancelPurchaseOrder('DirectCancel')".equals(web.getLastLoadedUrl()));
        assertEquals("open", StoreApi.orderState(unpaid));
        assertEquals(2, CC.isAudioAvailable("ko"));

        BillingClient.markNextPurchasePaid();
        String paid = StoreApi.openOrder(userN, "A_ko", userN);
        page(web, "{\"func\":\"PurchaseOrder\",\"code\":\"A_ko\",\"order_no\":\"" + paid + "\",\"myself\":\"yes\"}");
        runUntil(() -> "javascript:forApp_FinishPurchaseOrder('MySelf')".equals(web.getLastLoadedUrl()));
        assertEquals("done", StoreApi.orderState(paid));
        assertEquals(4, CC.isAudioAvailable("ko"));
        assertNull(CC.config_setting.getString("purchase order info", null));
    }

    /** A commit that did not reach the server is sent again when the store opens; a receipt Play never reported paid is refused. */
    @Test
    public void pendingOrderWithoutPaidReceiptIsRefused() throws Exception {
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
        pending.put("receipt_key", "GPA.0000-never-paid");
        CC.config_setting.edit().putString("purchase order info", ObjectSerializer.serialize(pending)).commit();

        openStore();
        assertCommitFailedAlert();
        assertEquals("open", StoreApi.orderState(orderNo));
        assertEquals(2, CC.isAudioAvailable("ko"));
    }

    /** The free trial through the page's FreeUsingGoods makes the audio playable; the good then offers no second trial. */
    @Test
    public void trialOnceThroughStore() throws Exception {
        logIn("store-trial");
        ShadowWebView web = openStore();
        loadGoods(web);
        takeTrial(web, "A_ko");
        assertEquals(5, CC.isAudioAvailable("ko"));

        JSONObject again = goodsInfo(web, "A_ko");
        assertEquals("free_ing", again.getString("use_state"));
        assertFalse(again.getBoolean("freeble"));
    }

    /** A coupon pays its good once; the same coupon on another order is refused. */
    @Test
    public void couponCommitsOnce() throws Exception {
        String userN = logIn("store-coupon");
        ShadowWebView web = openStore();
        loadGoods(web);
        goodsInfo(web, "A_rv");
        String first = StoreApi.openOrder(userN, "A_rv", userN);
        page(web, "{\"func\":\"PurchaseOrderWithCoupon\",\"code\":\"A_rv\",\"order_no\":\"" + first + "\",\"myself\":\"yes\",\"coupon_no\":\"GPB-2026-1225\",\"bcu_idx\":\"1\"}");
        runUntil(() -> "javascript:forApp_FinishPurchaseOrder('MySelf')".equals(web.getLastLoadedUrl()));
        assertEquals(4, CC.isAudioAvailable("rv"));

        String second = StoreApi.openOrder(userN, "A_rv", userN);
        page(web, "{\"func\":\"PurchaseOrderWithCoupon\",\"code\":\"A_rv\",\"order_no\":\"" + second + "\",\"myself\":\"yes\",\"coupon_no\":\"GPB-2026-1225\",\"bcu_idx\":\"1\"}");
        assertCommitFailedAlert();
        assertEquals("open", StoreApi.orderState(second));
    }

    /** An event gives its goods to keep; once they are held it gives nothing more. */
    @Test
    public void eventGivesGoodsOnce() throws Exception {
        logIn("store-event");
        ShadowWebView web = openStore();
        loadGoods(web);
        goodsInfo(web, "EV_2026");
        page(web, "{\"func\":\"EventUsingGoods\",\"code\":\"EV_2026\"}");
        runUntil(() -> "javascript:forApp_FinishEventUsingGoods()".equals(web.getLastLoadedUrl()));
        assertEquals(4, CC.isAvailable_withKind("bible", "rv"));

        page(web, "{\"func\":\"EventUsingGoods\",\"code\":\"EV_2026\"}");
        runUntil(() -> "javascript:forApp_CancelEventUsingGoods('AlreadyAllUsed')".equals(web.getLastLoadedUrl()));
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

    private ShadowWebView openStore() throws InterruptedException {
        store = openStore(main);
        return shadowOf(store.get().webVw_store);
    }

    /** The store from GpBibleMain's menu; runs until it has loaded its first page. */
    static ActivityController<StoreWeb> openStore(Activity main) throws InterruptedException {
        main.findViewById(R.id.menuBt).performClick();
        shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(11);
        Intent next = shadowOf(main).getNextStartedActivity();
        assertEquals(StoreWeb.class.getName(), next.getComponent().getClassName());
        ShadowAlertDialog.reset();
        ActivityController<StoreWeb> store = Robolectric.buildActivity(StoreWeb.class, next).setup();
        ShadowWebView web = shadowOf(store.get().webVw_store);
        runUntil(() -> web.getLastLoadedUrl() != null || ShadowAlertDialog.getLatestAlertDialog() != null);
        return store;
    }

    /** The page's first step: the goods list, which the app hands back with the billing service's prices. */
    static JSONObject loadGoods(ShadowWebView web) throws Exception {
        page(web, "{\"func\":\"GetGoodsInfoMultiple\"}");
        runUntil(() -> web.getLastLoadedUrl().startsWith("javascript:forApp_GetGoodsInfoMultiple"));
        return handed(web.getLastLoadedUrl());
    }

    /** One good's info, as the page asks for it before its buttons act on the good. */
    static JSONObject goodsInfo(ShadowWebView web, String code) throws Exception {
        page(web, "{\"func\":\"GetGoodsInfoSingle\",\"code\":\"" + code + "\"}");
        runUntil(() -> web.getLastLoadedUrl().startsWith("javascript:forApp_GetGoodsInfoSingle"));
        return handed(web.getLastLoadedUrl());
    }

    /** The page's free trial of a good, as its trial button does; runs until the app says it is done. */
    static void takeTrial(ShadowWebView web, String code) throws Exception {
        goodsInfo(web, code);
        page(web, "{\"func\":\"FreeUsingGoods\",\"code\":\"" + code + "\"}");
        runUntil(() -> "javascript:forApp_FinishFreeUsingGoods()".equals(web.getLastLoadedUrl()));
    }

    /** The JSON argument of a forApp_ call (CC.strReplaceForJsonParam escapes its quotes). */
    private static JSONObject handed(String js) throws Exception {
        return new JSONObject(new JSONArray("[" + js.substring(js.indexOf('"'), js.lastIndexOf('"') + 1) + "]").getString(0));
    }

    /** What the store page posts to the app. */
    static void page(ShadowWebView web, String json) {
        Launcher.post(web, "BIBLE_Android_interface", json);
    }

    /** The store's alert that the server refused the purchase's commit. */
    private static void assertCommitFailedAlert() throws InterruptedException {
        runUntil(() -> ShadowAlertDialog.getLatestAlertDialog() != null);
        assertEquals("구매내역을 서버에 전송하는데 실패했습니다.\n\n다시 시도하겠습니다.", shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString());
    }

    /** A new member logs in on the login screen; returns its user_n. */
    private static String logIn(String id) throws InterruptedException {
        String userN = AppServer.addUser(id, "pw-" + id, id, false);
        Launcher.logIn(id, "pw-" + id);
        return userN;
    }

    /** The goods the server holds for the member, as another device of it syncs them. */
    private static String serverUsingList(String id) throws Exception {
        JSONObject login = otherDeviceLogin(id, "pw-" + id);
        JSONObject r = RxSync2025.post(RxSync2025.SYNC_URL, new JSONObject().put("user_n", login.getString("user_n"))
                .put("auth_key", login.getString("auth_key")).put("kind", "using"));
        return r.getJSONArray("list").toString();
    }

}
