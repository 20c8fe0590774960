/*
 * Runs the in-app store as a WebView page and links it to the Play Billing client and to a store
 * server reached with Volley POST requests. The page calls in through the postMessage interface
 * with a JSON "func" name. The activity then fetches or recomputes goods data, keeps it in
 * _dGoodsInfoAll, _dGoodsInfoSingle and _dProductAll, and answers by loading
 * "javascript:forApp_..." URLs back into the page. Goods must be loaded (GetGoodsInfoMultiple) and
 * one item selected (GetGoodsInfoSingle sets _sThisCode) before purchase, trial or event requests
 * pass their checks. Ownership syncs go through CC.SyncUsingList_plusCodes and report back by
 * local broadcast to mMessageReceiverStore, whose *_fine handlers recompute use states and notify
 * the page.
 */
package com.fenvavel.GPBIBLE.MODAL

import android.app.Activity
import android.app.AlertDialog
import android.content.BroadcastReceiver
import android.content.ClipData
import android.content.ClipboardManager
import android.content.Context
import android.content.Intent
import android.content.IntentFilter
import android.content.res.Configuration
import android.graphics.Bitmap
import android.graphics.Color
import android.net.Uri
import android.os.Bundle
import android.os.Handler
import android.os.Looper
import android.os.Message
import android.text.TextUtils
import android.util.Log
import android.view.ContextThemeWrapper
import android.view.View
import android.view.WindowManager
import android.webkit.JavascriptInterface
import android.webkit.JsResult
import android.webkit.WebChromeClient
import android.webkit.WebResourceRequest
import android.webkit.WebSettings
import android.webkit.WebView
import android.webkit.WebViewClient
import android.widget.RelativeLayout
import android.widget.TextView

import androidx.appcompat.app.AppCompatActivity
import androidx.localbroadcastmanager.content.LocalBroadcastManager

import com.android.billingclient.api.AcknowledgePurchaseParams
import com.android.billingclient.api.BillingClient
import com.android.billingclient.api.BillingClientStateListener
import com.android.billingclient.api.BillingFlowParams
import com.android.billingclient.api.BillingResult
import com.android.billingclient.api.ConsumeParams
import com.android.billingclient.api.PendingPurchasesParams
import com.android.billingclient.api.ProductDetails
import com.android.billingclient.api.Purchase
import com.android.billingclient.api.PurchasesUpdatedListener
import com.android.billingclient.api.QueryProductDetailsParams
import com.android.billingclient.api.QueryPurchasesParams
import com.android.volley.Request
import com.android.volley.Response
import com.android.volley.toolbox.StringRequest
import com.android.volley.toolbox.Volley
import com.fenvavel.GPBIBLE.CC
import com.fenvavel.GPBIBLE.R
import com.fenvavel.GPBIBLE.ETC.AppColorClass
import com.fenvavel.GPBIBLE.ETC.GPBibleWebView
import com.fenvavel.GPBIBLE.ETC.ObjectSerializer

import java.net.URISyntaxException
import java.net.URL
import java.text.DecimalFormat
import java.util.Locale
import java.util.regex.Matcher
import java.util.regex.Pattern

import org.json.JSONArray
import org.json.JSONException
import org.json.JSONObject

class StoreWeb : AppCompatActivity() {
    /**
     * The store page. Results reach its script as javascript: URLs loaded into it, and it calls
     * the activity through the interface added in onCreate.
     */
    lateinit var webVw_store: GPBibleWebView
    /**
     * Store root built by CC.StorePath. afterLoginout reloads this rather than _startPath, so a
     * deep path given at start is not restored after a login change.
     */
    lateinit var initURL: String
    /**
     * First page to show: the "sPath" intent extra when present, else initURL. CallUsingList loads
     * it at once when logged out; otherwise CallUsingList_fine loads it after the ownership sync.
     */
    var _startPath = ""

    /**
     * Busy flag: onBuildStore sets it and offBuildStore clears it. GetGoodsInfoMultiple,
     * GetGoodsInfoSingle_withCode, GetFriendUsingList_withUserN and PurchaseOrder_withCode refuse
     * to start while it is true. A path that sets it but never reaches offBuildStore leaves those
     * requests blocked.
     */
    var _isBuilding = false
    /**
     * Maps each goods code to its info object from the server. readyBuildStore_withGoodsInfoAll
     * writes use_state, orderable, freeble and remainder into these objects in place.
     * finishBuildStore_withProductIdAll replaces their price fields with display strings.
     */
    var _dGoodsInfoAll = JSONObject()
    /**
     * Maps each billing product id to its ProductDetails, filled by the details query in
     * startBuildStore_withProductIdAll. While it is empty, single goods info, friend lists and
     * purchases are refused.
     */
    var _dProductAll = HashMap<String, ProductDetails>()
    /**
     * Info of the item the page last opened; _sThisCode holds its code. Free-trial, event and
     * purchase requests go ahead only when the code they receive equals _sThisCode.
     */
    var _dGoodsInfoSingle = JSONObject()
    var _sThisCode = ""
    /**
     * Order number of the purchase in progress, set by PurchaseOrder_withCode. finishPurchaseGoods
     * commits a billing purchase only while this is non-empty.
     */
    var _sThisOrderNo = ""
    /**
     * Passed to transPrice as the currency for goods that get no billing price.
     */
    var _dftLocale = ""


    lateinit var mContext: Context

    /**
     * Built in onCreate and rebuilt by reConnectionBilling. Both builds use
     * purchasesUpdatedListener, so purchase results arrive in one place whichever instance
     * launched the flow.
     */
    lateinit var mBillingClient: BillingClient
    lateinit var appColorClass: AppColorClass //앱의 컬러 테마 클래스에 대한 선언

    // 로그인/로그아웃 알림 수신 시 스토어 첫 페이지를 다시 연다.
    private val mMessageReceiver: BroadcastReceiver = object : BroadcastReceiver() {
        // Listens on the "custom-event-name" filter; any other message value is ignored.
        override fun onReceive(context: Context, intent: Intent) {
            val message = intent.getStringExtra("message")
            Log.d("receiver", "Got message: $message")
            when (message) {
                "postNotificationAfterLogin", "postNotificationAfterLogout" -> afterLoginout()
            }
        }
    }

    // 보유내역 동기화 완료 알림 수신
    private val mMessageReceiverStore: BroadcastReceiver = object : BroadcastReceiver() {
        // Each message here is the tag a request method passes to CC.SyncUsingList_plusCodes. For
        // example, a sync started by FreeUsingGoods_withCode ends in FreeUsingGoods_fine.
        // Registered on "custom-event-store" in onCreate.
        override fun onReceive(context: Context, intent: Intent) {
            val message = intent.getStringExtra("message")
            Log.d("receiver", "Got message: $message")
            when (message) {
                "PostNotification_inStore_ReCallUsingList" -> ReCallUsingList_fine()
                "PostNotification_inStore_FreeUsingGoods" -> FreeUsingGoods_fine()
                "PostNotification_inStore_CallUsingList" -> CallUsingList_fine()
                "PostNotification_inStore_FreeBundleUsingGoods" -> FreeBundleUsingGoods_fine()
                "PostNotification_inStore_EventUsingGoods" -> EventUsingGoods_fine()
                "PostNotification_inStore_PurchaseOrder" -> PurchaseOrder_fine()
            }
        }
    }

    /**
     * Sets up preferences, the billing client and the web view, then starts the first page load
     * through CallUsingList. CC.config_setting must exist before any method here reads or writes
     * stored maps. The web view and its interface are configured before any page is loaded.
     */
    override fun onCreate(savedInstanceState: Bundle?) {
        // Created only when still null, so an instance made by an earlier screen is kept.
        if(CC.config_setting==null){
            CC.config_setting = getSharedPreferences("config_setting",MODE_PRIVATE)  //세션저장을 위한 파일 정의
        }

        appColorClass = AppColorClass()

        super.onCreate(savedInstanceState)

        setContentView(R.layout.x_activity_modal_store_new)

        mContext = this

        val pendingPurchasesParams =
            PendingPurchasesParams.newBuilder()
                .enableOneTimeProducts()
                .build()
        //일회성 상품의 보류(PENDING) 결제를 허용한다.
        mBillingClient = BillingClient.newBuilder(mContext)
            .setListener(purchasesUpdatedListener)
            .enablePendingPurchases(pendingPurchasesParams)
            .build()

        webVw_store = findViewById(R.id.webVw_store)
        webVw_store.setBackgroundColor(Color.WHITE)

        webVw_store.getSettings().javaScriptEnabled = true
        webVw_store.getSettings().domStorageEnabled = true
        webVw_store.getSettings().databaseEnabled = true
        // Exposes postMessage under the name BIBLE_Android_interface. The page sends a JSON string
        // whose "func" field picks the action in JavascriptInterfaceGPBIBLE.
        webVw_store.addJavascriptInterface(
            JavascriptInterfaceGPBIBLE(mContext),
            "BIBLE_Android_interface"
        )
        webVw_store.getSettings().defaultTextEncodingName = "utf-8"
        // LOAD_NO_CACHE fetches store pages from the network on every load instead of reusing
        // cached copies.
        webVw_store.getSettings().cacheMode = WebSettings.LOAD_NO_CACHE
        webVw_store.getSettings().setTextZoom(100)
        // With javaScriptCanOpenWindowsAutomatically below, window.open and target links reach
        // WebChromeClientGPBIBLE.onCreateWindow. That method opens the link elsewhere instead of
        // creating a window.
        webVw_store.getSettings().setSupportMultipleWindows(true)
        webVw_store.setWebChromeClient(WebChromeClientGPBIBLE())
        webVw_store.setWebViewClient(WebviewClientWebStore())
        webVw_store.getSettings().javaScriptCanOpenWindowsAutomatically = true

        // Optional deep path from the caller; null falls back to initURL.
        val sPath = intent.getStringExtra("sPath")
        initURL = CC.StorePath("/store")
        _startPath = sPath ?: initURL

        // Starts the first load: at once when logged out, otherwise after a sync. The sync's
        // completion message is handled by mMessageReceiverStore, registered just below together
        // with the login receiver.
        CallUsingList()

        //로그인/로그아웃 리시버
        LocalBroadcastManager.getInstance(mContext).registerReceiver(
            mMessageReceiver,
            IntentFilter("custom-event-name"),
        )
        // 최신 정보 리시버
        LocalBroadcastManager.getInstance(mContext).registerReceiver(
            mMessageReceiverStore,
            IntentFilter("custom-event-store"),
        )

        initColor()

        //재접속시 구매확인을 통해 영수증 없는 구매가 되어있었을 경우 추가하는 로직
        try {
            // After 2000 ms, asks the client for owned one-time purchases and passes each to
            // handlePurchase with true. That call consumes or acknowledges a purchase but does not
            // commit it to the store server. onCreate never connects the client;
            // startBuildStore_withProductIdAll does. So the check runs only if that connection is
            // ready by then; otherwise it is skipped and not retried.
            Handler(Looper.getMainLooper()).postDelayed({ //메인 쓰레드에서 지연 실행
                Log.d("onCreate()", "queryPurchasesAsync 체크시작")
                if (mBillingClient.isReady) {
                    Log.d("onCreate()", "mBillingClient.isReady()")
                    mBillingClient.queryPurchasesAsync(
                        QueryPurchasesParams.newBuilder().setProductType(BillingClient.ProductType.INAPP).build()
                    ) { billingResult, purchaseList ->
                        if (billingResult.responseCode == BillingClient.BillingResponseCode.OK) {
                            for (purchase in purchaseList) {
                                Log.e("purchase", purchase.toString())
                                handlePurchase(purchase, true)
                            }
                        }else{
                            Log.e("Billing","Failed to query purchases: ${billingResult.debugMessage}")
                        }
                    }
                }
            },2000)
        }catch (e:Exception){
            e.printStackTrace()
        }

        //가변형 화면 대응시 사이즈 계산 로직
        if (CC.computeWindowSizeClasses(this) == CC.WindowSizeClass.COMPACT) {
            if (resources.configuration.orientation == Configuration.ORIENTATION_LANDSCAPE) {
                set_LANDSCAPE_mode(applicationContext.resources.displayMetrics.heightPixels)
            }
        }else{
            var paramsOuter = findViewById<RelativeLayout>(R.id.layout_outer).layoutParams
            paramsOuter.width = CC.getPX(450,this)
            findViewById<RelativeLayout>(R.id.layout_outer).layoutParams = paramsOuter
        }
    }




    /**
     * Asks for a fresh ownership sync; ReCallUsingList_fine handles its broadcast. When logged out
     * nothing is sent and the page gets no answer.
     */
    fun ReCallUsingList() {
        if (CC.isLogan()) {
            CC.SyncUsingList_plusCodes(
                null,
                null,
                mContext,
                "PostNotification_inStore_ReCallUsingList"
            )
        }
    }

    /**
     * Recomputes use states from the refreshed local lists before telling the page, so goods sent
     * to the page afterwards reflect the sync. Loads the script directly, since ReCallUsingList
     * does not set the busy flag.
     */
    fun ReCallUsingList_fine() {
        readyBuildStore_withGoodsInfoAll()
        webVw_store.loadUrl("javascript:forApp_FinishReCallUsingList()")
        CC.requestNoticeToUsingSync_self(mContext)
    }

    /**
     * Builds the compact goods map sent to the page: for each code, a new object holding only ten
     * display fields. JSONObject.get throws when a key is absent, so every entry must carry all
     * ten fields when this runs. Returns an empty object when nothing is cached.
     */
    fun dMiniGoodsInfoAll(): JSONObject {
        if (CC.bNotZero(_dGoodsInfoAll)) {
            val dGoodsInfoAll = JSONObject()

            val iterKeys: Iterator<String> = _dGoodsInfoAll.keys()
            while (iterKeys.hasNext()) {
                val code = iterKeys.next()
                val dInfo = _dGoodsInfoAll.optJSONObject(code)

                val dMiniInfo = hashMapOf(
                    "title" to dInfo.get("title"),
                    "subtitle" to dInfo.get("subtitle"),
                    "oriPrice" to dInfo.get("oriPrice"),
                    "price" to dInfo.get("price"),
                    "use_state" to dInfo.get("use_state"),
                    "kindname" to dInfo.get("kindname"),
                    "thumb" to dInfo.get("thumb"),
                    "vers" to dInfo.get("vers"),
                    "enable" to dInfo.get("enable"),
                    "currency" to dInfo.get("currency")
                )
                dGoodsInfoAll.put(code, JSONObject(dMiniInfo))
            }

            return dGoodsInfoAll
        } else {
            return JSONObject()
        }
    }

    /**
     * Serves the page's request for all goods. With a cache, it recomputes use states and sends
     * the compact map at once. Without one, it fetches every goods entry (codeset _ALL_), and
     * process_after_getting_sever_data continues through the billing price lookup before the page
     * is answered. While busy or offline with an empty cache, it does nothing.
     */
    private fun GetGoodsInfoMultiple() { //STEP -- 01
        if (CC.bNotZero(_dGoodsInfoAll)) {
            if (readyBuildStore_withGoodsInfoAll()) {
                val sJavaScript = java.lang.String.format(
                    "javascript:forApp_GetGoodsInfoMultiple( \"%s\" )",
                    CC.strReplaceForJsonParam(dMiniGoodsInfoAll().toString())
                )
                offBuildStore_N_evaluatingJavaScript(sJavaScript)
            } else {
                errorBuildStoreAll_common()
            }
        } else { //_dGoodsInfoAll 없을 때에는 무조건 서버 호출해서 받아와보자.
            if (!_isBuilding && CC.isNetStateOn(this)) {
                // Marks the store busy, so a second request from the page cannot start another
                // fetch while this one runs.
                onBuildStore("스토어정보 확인 중")

                val dPOST: MutableMap<String, String> = LinkedHashMap()
                dPOST["apps_id"] = "BIBLE"
                dPOST["os_kind"] = "Android"
                dPOST["app_ver"] = CC.sAppVer()
                dPOST["task"] = "GetGoodsInfoMultiple"
                dPOST["version"] = CC.StoreApiVer()
                dPOST["user_n"] = CC.getLoganUserN()
                dPOST["codeset"] = "_ALL_"

                // A successful body goes to process_after_getting_sever_data. A network or HTTP
                // error shows the common error dialog, whose button closes the store.
                callVolley(
                    mContext,
                    CC.StoreApiPath(),
                    dPOST,
                    { response -> process_after_getting_sever_data(response) },
                    { errorBuildStoreAll_common() }
                )
            }
        }
    }

    /**
     * Sets the busy flag that offBuildStore clears; no progress view is shown here.
     */
    private fun onBuildStore(msg: String) {
        Log.e("onBuildStore", "11")
        _isBuilding = true
        Log.e("onBuildStore", "22")
    }

    private fun offBuildStore() { //STEP -- NONE
        _isBuilding = false
    }

    /**
     * Clears the busy flag, then shows a dialog whose button finishes the activity. Any
     * whole-store failure therefore ends the store screen instead of leaving a half-built page.
     */
    internal fun errorBuildStoreAll_withMessage(msg: String?) { //STEP -- 02
        offBuildStore()
        CC.callAlertDialog(this, "확인 필요", msg) { dialog, which ->
            closeStoreActivity(null)
        }
    }

    internal fun errorBuildStoreAll_common() {
        errorBuildStoreAll_withMessage("네트워크를 확인하거나 잠시 후 다시 시도해 주세요.")
    }

    /**
     * Shown when sending an order commit fails. Its button calls Try_PurchaseOrder(), which
     * resends the order saved in preferences; another failure brings this dialog back. The loop
     * lasts while a saved order exists and the user keeps confirming. If nothing is saved, the
     * button does nothing more.
     */
    internal fun alertSyncPurchaseOrder() {
        CC.callAlertDialog(
            mContext, "안내", "구매내역을 서버에 전송하는데 실패했습니다.\n\n다시 시도하겠습니다."
        ) { dialog, which -> Try_PurchaseOrder() }
    }

    /**
     * Common end of most requests. It clears the busy flag first, then loads the script URL on the
     * UI thread. When the activity is finishing, the flag is still cleared but the script is not
     * run.
     */
    fun offBuildStore_N_evaluatingJavaScript(sJavaScript: String) { //STEP -- 03
        offBuildStore()
        if (!isFinishing) {
            runOnUiThread {
                try {
                    webVw_store.loadUrl(sJavaScript)
                } catch (e: java.lang.Exception) {
                    e.printStackTrace()
                }
            }
        }
    }

    /**
     * Handles the all-goods response. A null or empty body, success false, or an empty GoodsInfo
     * each end in the error dialog. Otherwise the new goods replace the cache, use states are
     * computed from local ownership, and the billing price lookup starts.
     */
    internal fun process_after_getting_sever_data(result: String?) {
        if (!CC.bNotNil(result)) {
            errorBuildStoreAll_common()
        } else {
            val resultObj = JSONObject(result)
            if (!resultObj.optBoolean("success")) { //결과 에러 처리
                errorBuildStoreAll_common()
            } else if (CC.bNotZero(resultObj.optJSONObject("GoodsInfo"))) {
                _dGoodsInfoAll = resultObj.optJSONObject("GoodsInfo")

                val isOK = readyBuildStore_withGoodsInfoAll()
                Log.v("isOK", isOK.toString())
                if (isOK) {
                    startBuildStore_withProductIdAll()
                } else {
                    errorBuildStoreAll_common()
                }
            } else {
                errorBuildStoreAll_common()
            }
        }
    }

    /**
     * Recomputes each goods entry's ownership state from the lists saved by the ownership sync,
     * and stores lookup maps for other methods. Bible and audio are matched by vers in their own
     * lists, ebook by goods code, bundles member by member, and every other kind against the
     * premium info. Results are none (orderable), using (not orderable), free_ing with days
     * remaining, or free_end once the free period has passed. Returns false only when the cache is
     * empty.
     */
    private fun readyBuildStore_withGoodsInfoAll(): Boolean {
        if (CC.bNotZero(_dGoodsInfoAll)) {
            val arrCodes: MutableList<String> = ArrayList()
            val iterKeys: Iterator<String> = _dGoodsInfoAll.keys()
            while (iterKeys.hasNext()) {
                arrCodes.add(iterKeys.next())
            }

            val dGoodsInfoAll_new = JSONObject()
            val dProduct2Code = HashMap<String, String>()
            val dKindVer2Code = HashMap<String, String>()
            val dCode2KindVer = HashMap<String, HashMap<String, String>>()

            // The owned lists are read with safe casts, so a missing list becomes null and its
            // goods count as not owned.
            val dBibleList = CC.DFTObj(
                "using bible list 2022",
                null
            ) as? HashMap<String, HashMap<String, String>>
            val dAudioList = CC.DFTObj(
                "using audio list 2022",
                null
            ) as? HashMap<String, HashMap<String, String>>
            val dEbookList = CC.DFTObj(
                "using ebook list 2022",
                null
            ) as? HashMap<String, HashMap<String, String>>
            val dPremiumInfo = CC.DFTObj(
                "using premium info 2022",
                null
            ) as? HashMap<String, String>
            for (code in arrCodes) {
                val dInfo = _dGoodsInfoAll.optJSONObject(code)
                // Example: code "G1" with product_id "p1", kind bible and vers "V1" stores
                // ProductID to Code p1→G1, KindVer to Code bible-V1→G1, and Code to KindVer
                // G1→{kind: bible, ver: V1}. FreeUsingGoods_withCode,
                // startBuildStore_withProductIdAll and finishPurchaseGoods read these maps back.
                val product_id = dInfo.optString("product_id")
                if (CC.bNotNil(product_id)) {
                    dProduct2Code[product_id] = code
                }

                val kind = dInfo.optString("kind")
                val vers = dInfo.optString("vers")

                if (CC.bEqual(kind, "bible") || CC.bEqual(kind, "audio")) {
                    if (CC.bNotNil(code)) {
                        val kindVer = "$kind-$vers"
                        dKindVer2Code[kindVer] = code
                        dCode2KindVer[code] = hashMapOf(
                            "kind" to kind,
                            "ver" to vers
                        )
                    }
                }

                // A bundle's vers is a comma list of goods codes, each of which must be a key of
                // the cache. optJSONObject returns null for an unknown code, and the next call on
                // that null throws.
                if (CC.bEqual(kind, "bundle")) {
                    // Talent 0 marks a free bundle. It is never orderable, and its use_state is
                    // none if any member's version is missing from the owned lists, else used.
                    // Members of any kind other than bible are looked up in the audio list.
                    // Example: G1 (bible, owned) and G2 (audio, not owned) → the loop breaks at G2
                    // and use_state is none. Bundles with other talent values keep the server's
                    // use_state.
                    if (dInfo.optInt("talent") == 0) {
                        var isNone = false
                        for (sVer in vers.split(",".toRegex()).toTypedArray()) {
                            val dInfo2 = _dGoodsInfoAll.optJSONObject(sVer)
                            val ver2 = dInfo2.optString("vers")
                            val kind2 = dInfo2.optString("kind")
                            val dAlready: HashMap<String, String>?
                            if (CC.bEqual(kind2, "bible")) {
                                dAlready = dBibleList?.get(ver2)
                            } else {
                                dAlready = dAudioList?.get(ver2)
                            }

                            if (dAlready == null) {
                                Log.v("ver", "NONE")
                                isNone = true
                                break
                            }
                        }
                        dInfo.put("orderable", false)
                        dInfo.put("use_state", if (isNone) "none" else "used")
                    }

                    if (!CC.bEqual(dInfo.optString("use_state"), "none")) {
                        dInfo.put("freeble", false)
                    }
                } else {
                    // Ebook ownership is keyed by goods code, bible and audio by version. Every
                    // other kind uses the single premium info map, so all such goods get the same
                    // state.
                    var dAlready: HashMap<String, String>? = null

                    if (CC.bEqual(kind, "bible")) {
                        dAlready = dBibleList?.get(vers)
                    } else if (CC.bEqual(kind, "audio")) {
                        dAlready = dAudioList?.get(vers)
                    } else if (CC.bEqual(kind, "ebook")) {
                        dAlready = dEbookList?.get(code)
                    } else {
                        dAlready = dPremiumInfo
                    }

                    // A non-empty entry whose free field is YES is a trial. It stays orderable and
                    // shows free_ing with the CC.geDaysPeriod remainder until CC.compareToNowBy
                    // reports the period as passed, then free_end. Any other non-empty entry
                    // counts as owned.
                    if (CC.bNotZero(dAlready)) {
                        if (dAlready?.get("free").equals("YES")) {
                            dInfo.put("orderable", true)
                            if (CC.compareToNowBy(dAlready?.get("period"))) {
                                dInfo.put("use_state", "free_end")
                            } else {
                                dInfo.put("use_state", "free_ing")
                                dInfo.put("remainder", CC.geDaysPeriod(dAlready?.get("period")))
                            }
                        } else {
                            dInfo.put("orderable", false)
                            dInfo.put("use_state", "using")
                        }
                    } else {
                        dInfo.put("orderable", true)
                        dInfo.put("use_state", "none")
                    }
                }

                // freeble is set false for every state except none; for none the server's value
                // stays.
                if (!CC.bEqual(dInfo["use_state"], "none")) {
                    dInfo.put("freeble", false)
                }

                dGoodsInfoAll_new.put(code, dInfo)
            }

            // Replaces the cache only when non-empty. The loop puts every code, so this holds
            // whenever the cache was non-empty.
            if (CC.bNotZero(dGoodsInfoAll_new)) {
                _dGoodsInfoAll = dGoodsInfoAll_new
            }

            // Each map is saved only when non-empty, so a load with no product ids leaves the
            // earlier ProductID to Code value in place. apply writes to disk in the background,
            // but later reads of the preferences see the change at once.
            if (CC.bNotZero(dProduct2Code)) {
                CC.config_setting.edit()
                    .putString("ProductID to Code", ObjectSerializer.serialize(dProduct2Code))
                    .apply()
            }
            if (CC.bNotZero(dKindVer2Code)) {
                CC.config_setting.edit()
                    .putString("KindVer to Code", ObjectSerializer.serialize(dKindVer2Code))
                    .apply()
            }
            if (CC.bNotZero(dCode2KindVer)) {
                CC.config_setting.edit()
                    .putString("Code to KindVer", ObjectSerializer.serialize(dCode2KindVer))
                    .apply()
            }

            return true
        } else {
            return false
        }
    }

    /**
     * Loads billing details for every known product. These are the goods product ids from
     * ProductID to Code, lowercased with the default locale, plus the talent product ids from
     * TalentID to Code, unchanged. It connects the client, queries one-time product details and
     * stores them in _dProductAll. After any query result it hands on to
     * finishBuildStore_withProductIdAll.
     */
    private fun startBuildStore_withProductIdAll() {
        val dProduct2Code =
            CC.DFTDic("ProductID to Code", null) as? HashMap<String, String>
        val dTalent2Code = CC.DFTDic("TalentID to Code", null) as? HashMap<String, String>

        // CC.newVarsSetting is called when either map is missing, but the locals are not read
        // again. A missing map therefore adds no ids to this query.
        if ((dTalent2Code == null) || (dProduct2Code == null)) {
            CC.newVarsSetting();
        }

        //SKU 리스트
        val _skuList: MutableList<String> = ArrayList()
        val _skuList2: MutableList<String> = ArrayList()

        // Example: stored key "Goods_A" is queried as "goods_a".
        if (dProduct2Code != null) {
            for ((key) in dProduct2Code) {
                _skuList.add(key.lowercase(Locale.getDefault()))
            }
        }
        Log.e("_skuList", "::" + _skuList)

        if (dTalent2Code != null) {
            val iterTalent2Code: Iterator<String> = dTalent2Code.keys.iterator()
            while (iterTalent2Code.hasNext()) {
                _skuList2.add(iterTalent2Code.next())
            }
        }

        val combinedSkuList: MutableList<String> = _skuList.toMutableList()
        combinedSkuList.addAll(_skuList2)

        // 결제 서버 연결 후 상품 정보를 받아 _dProductAll 을 채운다.
        mBillingClient.startConnection(object : BillingClientStateListener {
            override fun onBillingSetupFinished(billingResult: BillingResult) {
                // The details query is made only after setup reports OK. A setup failure shows the
                // error dialog that closes the store.
                if (billingResult.responseCode == BillingClient.BillingResponseCode.OK) {
                    val productList = combinedSkuList.map { productId ->
                        QueryProductDetailsParams.Product.newBuilder()
                            .setProductId(productId)
                            .setProductType(BillingClient.ProductType.INAPP)
                            .build()
                    }
                    val params = QueryProductDetailsParams.newBuilder()
                        .setProductList(productList)
                        .build()
                    // Entries are keyed by the product id billing returns.
                    // finishBuildStore_withProductIdAll and PurchaseOrder_withCode look them up
                    // with ids taken from goods info.
                    mBillingClient.queryProductDetailsAsync(params) { result, productDetailsList ->
                        if (result.responseCode == BillingClient.BillingResponseCode.OK) {
                            for (details in productDetailsList) {
                                _dProductAll[details.productId] = details
                            }
                        }
                        // Runs even when the query failed; an empty _dProductAll then makes the
                        // page retry.
                        finishBuildStore_withProductIdAll()
                    }
                } else {
                    errorBuildStoreAll_common()
                }
            }

            // A disconnect also shows the closing error dialog, even after the store has been
            // built.
            override fun onBillingServiceDisconnected() {
                errorBuildStoreAll_common()
            }
        })
    }

    /**
     * Turns each cached goods entry's prices into display strings. Entries with a product id and a
     * server price above 0 take the billing offer price. The rest pass zero to transPrice, which
     * then shows the default price as an event or the goods as free. If no product details were
     * loaded, the page is told to retry and the cache keeps its raw prices.
     */
    fun finishBuildStore_withProductIdAll() { //inAppPurchase ...
        val dGoodsInfoAll_new = JSONObject()
        if (CC.bNotZero(_dProductAll)) {
            val iterKeys: Iterator<String> = _dGoodsInfoAll.keys()
            while (iterKeys.hasNext()) {
                val code = iterKeys.next()
                val dInfo = _dGoodsInfoAll.optJSONObject(code)
                val product_id = dInfo.optString("product_id")
                // price must still be an integer string here. This method replaces it with a
                // formatted value such as "1,100", which toInt would reject. In this class it runs
                // only on goods freshly fetched through process_after_getting_sever_data.
                val iPrice = dInfo.optString("price").toInt()

                var dDict: HashMap<String, String>
                // A product id with no loaded details falls to the defaults below: formatted price
                // "0", zero micros and KRW. transPrice then treats it as an unpriced item in won.
                if (CC.bNotNil(product_id) && (iPrice > 0)) {
                    val skuDetails = _dProductAll[product_id]
                    //_dGoodsInfoAll 에서 받은 인앱 제품 아이디 값에 해당하는 정보가 있는 경우 해당 정보로 가격을 변환 및 적용한다.
                    val sPrice = skuDetails?.oneTimePurchaseOfferDetails?.formattedPrice ?: "0"
                    val price_amount_micros =
                        skuDetails?.oneTimePurchaseOfferDetails?.priceAmountMicros ?: 0L
                    val sCurrency =
                        skuDetails?.oneTimePurchaseOfferDetails?.priceCurrencyCode ?: "KRW"

                    dDict = transPrice(
                        sPrice, price_amount_micros, sCurrency,
                        dInfo.optJSONObject("dftPrice")
                    )
                } else {
                    // No product id, or a price of 0: transPrice gets zero micros and _dftLocale
                    // as the currency.
                    dDict = transPrice("0", 0, _dftLocale, dInfo.optJSONObject("dftPrice"))
                }

                dInfo.put("oriPrice", dDict["oriPrice"])
                dInfo.put("price", dDict["price"])
                dInfo.put("perSale", dDict["perSale"])
                dInfo.put("currency", dDict["currency"])
                dGoodsInfoAll_new.put(code, dInfo)
            }

            // Replaces the cache, then builds the compact map on the UI thread.
            _dGoodsInfoAll = dGoodsInfoAll_new
            runOnUiThread {
                val sJavaScript = java.lang.String.format(
                    "javascript:forApp_GetGoodsInfoMultiple( \"%s\" )",
                    CC.strReplaceForJsonParam(dMiniGoodsInfoAll().toString())
                )
                offBuildStore_N_evaluatingJavaScript(sJavaScript)
            }
        } else {
            offBuildStore_N_evaluatingJavaScript("javascript:forApp_CancelGoodsInfoMultiple('ReTryForNormally')")
        }
    }

    /**
     * Answers the page's request for one goods entry. It needs goods and billing details loaded,
     * no request in progress, a non-empty code and the network on; otherwise the page is told to
     * retry. A cached entry is sent at once and becomes the selected item. An unknown code is
     * fetched from the server.
     */
    fun GetGoodsInfoSingle_withCode(code: String) {
        if (CC.bNotZero(_dGoodsInfoAll) && CC.bNotZero(_dProductAll) && !_isBuilding && CC.bNotNil(
                code
            ) && CC.isNetStateOn(mContext)
        ) {
            Log.v(">>>>>>", "GetGoodsInfoSingle_withCode:" + code)
            val dInfo = _dGoodsInfoAll.optJSONObject(code)
            if (CC.bNotZero(dInfo)) {
                _dGoodsInfoSingle = dInfo
                _sThisCode = code
                val sJavaScript = java.lang.String.format(
                    "javascript:forApp_GetGoodsInfoSingle( \"%s\" )",
                    CC.strReplaceForJsonParam(dInfo.toString())
                )
                offBuildStore_N_evaluatingJavaScript(sJavaScript)
            } else {
                if (!_isBuilding && CC.isNetStateOn(mContext)) {
                    Log.v(">>>>>>", " GetGoodsInfoSingle")
                    onBuildStore("스토어정보 확인 중")

                    // An inline Volley request rather than callVolley. Its error path tells the
                    // page to retry and clears the busy flag.
                    val queue = Volley.newRequestQueue(this)
                    val stringRequest = object : StringRequest(
                        Request.Method.POST,
                        CC.StoreApiPath(),
                        Response.Listener<String> { response ->
                            Log.d("volley", "server data : $response")
                            process_after_getting_sever_data_GetGoodsInfoSingle_withCode(response, code)
                        },
                        Response.ErrorListener { error ->
                            Log.d("volley", "error......" + error.toString())
                            offBuildStore_N_evaluatingJavaScript("javascript:forApp_CancelGoodsInfoSingle('ReTryForNormally')")
                        }
                    ) {
                        override fun getParams(): MutableMap<String, String> {
                            val dPOST: MutableMap<String, String> = LinkedHashMap()
                            dPOST["apps_id"] = "BIBLE"
                            dPOST["os_kind"] = "Android"
                            dPOST["app_ver"] = CC.sAppVer()
                            dPOST["task"] = "GetGoodsInfoSingle"
                            dPOST["version"] = CC.StoreApiVer()
                            dPOST["user_n"] = CC.getLoganUserN()
                            dPOST["code"] = code
                            return dPOST
                        }
                    }

                    queue.add(stringRequest)
                }
            }
        } else {
            // Loads the script directly instead of through offBuildStore_N_evaluatingJavaScript,
            // so a busy flag set by another request stays set.
            webVw_store.loadUrl("javascript:forApp_CancelGoodsInfoSingle('ReTryForNormally')")
        }
    }

    /**
     * Computes the fetched entry's use state with the same rules as the non-bundle branch of
     * readyBuildStore_withGoodsInfoAll. The result becomes the selected item but is not added to
     * _dGoodsInfoAll. Methods that read bundle members from the cache do not see it.
     */
    fun process_after_getting_sever_data_GetGoodsInfoSingle_withCode(
        result: String,
        code: String
    ) {
        if (!CC.bNotNil(result)) {
            offBuildStore_N_evaluatingJavaScript("javascript:forApp_CancelGoodsInfoSingle('ReTryForNormally')")
        } else {
            val resultObj = JSONObject(result)
            if (!resultObj.optBoolean("success")) {
                offBuildStore_N_evaluatingJavaScript("javascript:forApp_CancelGoodsInfoSingle('ReTryForNormally')")
            } else {
                if (CC.bNotZero(resultObj.optJSONObject("GoodsInfo"))) {
                    // Unlike in readyBuildStore_withGoodsInfoAll, these are not safe casts, so a
                    // missing stored list throws here.
                    val dAudioList = CC.DFTObj(
                        "using audio list 2022",
                        null
                    ) as HashMap<String, HashMap<String, String>>
                    val dBibleList = CC.DFTObj(
                        "using bible list 2022",
                        null
                    ) as HashMap<String, HashMap<String, String>>
                    val dEbookList = CC.DFTObj(
                        "using ebook list 2022",
                        null
                    ) as HashMap<String, HashMap<String, String>>
                    // Premium info is the default. Bible, audio and ebook replace it with their
                    // own lookup, so every other kind is judged by the premium info.
                    var dAlready: HashMap<String, String>? = CC.DFTObj(
                        "using premium info 2022",
                        null
                    ) as HashMap<String, String>

                    val dInfo = resultObj.optJSONObject("GoodsInfo")
                    val kind = dInfo.optString("kind")
                    val vers = dInfo.optString("vers")

                    if (CC.bEqual(kind, "bible")) {
                        dAlready = dBibleList[vers]
                    } else if (CC.bEqual(kind, "audio")) {
                        dAlready = dAudioList[vers]
                    } else if (CC.bEqual(kind, "ebook")) {
                        dAlready = dEbookList[code]
                    }

                    if (CC.bNotZero(dAlready)) {
                        if (dAlready?.get("free").equals("YES")) {
                            dInfo.put("orderable", true)
                            if (CC.compareToNowBy(dAlready?.get("period"))) {
                                dInfo.put("use_state", "free_end")
                            } else {
                                dInfo.put("use_state", "free_ing")
                                dInfo.put("remainder", CC.geDaysPeriod(dAlready?.get("period")))
                            }
                        } else {
                            dInfo.put("orderable", false)
                            dInfo.put("use_state", "using")
                        }
                    } else {
                        dInfo.put("orderable", true)
                        dInfo.put("use_state", "none")
                    }

                    if (!CC.bEqual(dInfo["use_state"], "none")) {
                        dInfo.put("freeble", false)
                    }

                    _dGoodsInfoSingle = dInfo
                    _sThisCode = code

                    val sJavaScript = java.lang.String.format(
                        "javascript:forApp_GetGoodsInfoSingle( \"%s\" )",
                        CC.strReplaceForJsonParam(dInfo.toString())
                    )
                    offBuildStore_N_evaluatingJavaScript(sJavaScript)
                } else {
                    offBuildStore_N_evaluatingJavaScript("javascript:forApp_CancelGoodsInfoSingle('ReTryForNormally')")
                }
            }
        }
    }

    /**
     * Asks the server which goods can be given to the user identified by user_n. Billing details
     * are required because the answer is priced from talent products. When any check fails,
     * nothing is sent and the page gets no answer.
     */
    fun GetFriendUsingList_withUserN(user_n: String) {
        if (CC.bNotZero(_dProductAll) && !_isBuilding && CC.bNotNil(user_n) && CC.isNetStateOn(
                mContext
            )
        ) {
            Log.i("GetFriendUsingList_withUserN:", user_n)
            onBuildStore("보유내역 확인 중")

            val dPOST: MutableMap<String, String> = LinkedHashMap()
            dPOST["apps_id"] = "BIBLE"
            dPOST["os_kind"] = "Android"
            dPOST["app_ver"] = CC.sAppVer()
            dPOST["task"] = "FriendUsingList"
            dPOST["version"] = CC.StoreApiVer()
            dPOST["user_n"] = CC.getLoganUserN()
            dPOST["friend_user_n"] = user_n

            callVolley(
                mContext,
                CC.StoreApiPath(),
                dPOST,
                { response -> process_after_GetFriendUsingList_withUserN(response) },
                { offBuildStore_N_evaluatingJavaScript("javascript:forApp_CancelGetFriendUsingList('ReTryForNormally')") }
            )
        }
    }

    /**
     * Prices the able_list entries and sends them to the page together with no_able_list. A null
     * or empty body shows the closing error dialog, whereas success false only cancels on the
     * page.
     */
    fun process_after_GetFriendUsingList_withUserN(result: String) {
        if (!CC.bNotNil(result)) {
            errorBuildStoreAll_common()
        } else {
            val resultObj = JSONObject(result)
            if (!resultObj.optBoolean("success")) {
                offBuildStore_N_evaluatingJavaScript("javascript:forApp_CancelGetFriendUsingList('ReTryForNormally')")
            } else {
                var ableList = resultObj.optJSONObject("able_list")
                if (!CC.bNotZero(ableList)) {
                    ableList = JSONObject()
                }

                var noAbleList = resultObj.optJSONObject("no_able_list")
                if (!CC.bNotZero(noAbleList)) {
                    noAbleList = JSONObject()
                }

                // Each able entry is priced by its talent product. Talent 3 gives the key T3,
                // get_talent_id maps that key to a talent product id, and that product's
                // ProductDetails supply the price passed to transPrice.
                if (CC.bNotZero(ableList)) { //ableList를 가격설정해서 넣어야 한다.
                    val newAbleList = JSONObject()

                    val iterKeys: Iterator<String?> = ableList.keys()
                    while (iterKeys.hasNext()) {
                        val code = iterKeys.next()
                        val dInfo = ableList.optJSONObject(code)
                        val talent = dInfo.optInt("talent")
                        val talent_id = get_talent_id(talent)
                        val iPrice = dInfo.optString("price").toInt()

                        var dDict: HashMap<String, String>
                        if (CC.bNotNil(talent_id) && (iPrice > 0)) {
                            val skuDetails = _dProductAll[talent_id]
                            val sPrice =
                                skuDetails?.oneTimePurchaseOfferDetails?.formattedPrice ?: "0"
                            val price_amount_micros =
                                skuDetails?.oneTimePurchaseOfferDetails?.priceAmountMicros ?: 0L
                            val sCurrency =
                                skuDetails?.oneTimePurchaseOfferDetails?.priceCurrencyCode ?: "KRW"

                            dDict = transPrice(
                                sPrice, price_amount_micros, sCurrency,
                                dInfo.optJSONObject("dftPrice")
                            )
                        } else {
                            dDict = transPrice("0", 0, _dftLocale, dInfo.optJSONObject("dftPrice"))
                        }

                        dInfo.put("oriPrice", dDict["oriPrice"])
                        dInfo.put("price", dDict["price"])
                        dInfo.put("perSale", dDict["perSale"])
                        dInfo.put("currency", dDict["currency"])
                        newAbleList.put(code, dInfo)
                    }

                    val sJavaScript = java.lang.String.format(
                        "javascript:forApp_FinishGetFriendUsingList( \"%s\", \"%s\" )",
                        CC.strReplaceForJsonParam(newAbleList.toString()),
                        CC.strReplaceForJsonParam(noAbleList.toString())
                    )
                    offBuildStore_N_evaluatingJavaScript(sJavaScript)
                } else {
                    // With no able entries, the empty object and the no-able list are sent as they
                    // are.
                    val sJavaScript = java.lang.String.format(
                        "javascript:forApp_FinishGetFriendUsingList( \"%s\", \"%s\" )",
                        CC.strReplaceForJsonParam(ableList.toString()),
                        CC.strReplaceForJsonParam(noAbleList.toString())
                    )
                    offBuildStore_N_evaluatingJavaScript(sJavaScript)
                }
            }
        }
    }

    /**
     * Looks up the talent product id for a talent count in the stored Code to TalentID map, keyed
     * as T plus the number (2 → T2). The cast throws when the map is missing; an absent key
     * returns null.
     */
    fun get_talent_id(talent: Int): String? {
        val dCode2Talent = CC.DFTDic(
            "Code to TalentID",
            null
        ) as HashMap<String, String>
        return dCode2Talent["T$talent"]
    }

    /**
     * Discount percentage, truncated toward zero. Price 8000 against 10000 gives 2000 / 10000 ×
     * 100 = 20 → "20"; 7000 against 9000 gives 22.2 → "22". Callers pass an original price above
     * the price, so the divisor is positive.
     */
    fun PercentNum(iPrice: Float, iOriPrice: Float): String {
        return String.format("%d", ((iOriPrice - iPrice) / iOriPrice * 100).toInt())
    }

    /**
     * Builds four display strings: oriPrice, price, perSale and currency. Won, yen and dong use
     * whole units and the default price from dftPrice. Other currencies listed in dftPrice use
     * decimal values. A currency not in dftPrice shows the billing price as both original and
     * current. dftPrice must be non-null, and in the first two branches must hold an integer
     * string for the currency, or toInt throws.
     */
    fun transPrice(
        sPrice: String,
        price_amount_micros: Long,
        sCurrency: String,
        dftPrice: JSONObject
    ): HashMap<String, String> {
        // Example: 1,100,000,000 micros → iPrice 1100. A KRW default of 1500 → oriPrice "1,500".
        // Formatted "₩1,100" → price "1,100". Since 1500 > 1100, perSale is "26" (400 / 1500 =
        // 26.7%, truncated).
        if (CC.bEqual(sCurrency, "KRW")) {
            val iPrice = (price_amount_micros / 1000000).toInt()
            val iOriPrice = dftPrice.optString(sCurrency).toInt()

            val sPriceKRW = sPrice.replace("₩", "")
            val sOriPrice = DecimalFormat("#,###").format(iOriPrice)

            if (iPrice > 0) { //이벤트 중인 경우
                val sPerSale = if (iOriPrice > iPrice) {
                    PercentNum(iPrice.toFloat(), iOriPrice.toFloat())
                } else {
                    ""
                }
                return hashMapOf(
                    "oriPrice" to sOriPrice, "price" to sPriceKRW, "perSale" to sPerSale, "currency" to sCurrency
                )
            } else if (iOriPrice > 0) {
                // Billing price 0 with a default price above 0 is labelled as an event; with both
                // 0, the item is labelled free.
                return hashMapOf(
                    "oriPrice" to sOriPrice, "price" to "0", "perSale" to "이벤트 중", "currency" to sCurrency
                )
            } else {
                return hashMapOf(
                    "oriPrice" to "0", "price" to "0", "perSale" to "무료", "currency" to sCurrency
                )
            }
        } else { //KRW 이외에 다른 가격을 세팅해야 하는 경우.
            if (dftPrice.has(sCurrency)) {
                // Example: formatted "¥120" with 120,000,000 micros and a JPY default of 150 gives
                // oriPrice "¥150", price "¥120" and perSale "20". Unlike won, the price keeps its
                // currency mark.
                if (CC.bEqual(sCurrency, "JPY") || CC.bEqual(sCurrency, "VND")) { //필요할 경우 몇개 더 추가.
                    val iPrice = (price_amount_micros / 1000000).toInt()
                    val iOriPrice = dftPrice.optString(sCurrency).toInt()

                    val dft = DecimalFormat("#,###")
                    val sOriPrice = getCurrencyMark(sPrice) + dft.format(iOriPrice)

                    if (iPrice > 0) {
                        val sPerSale = if (iOriPrice > iPrice) {
                            PercentNum(iPrice.toFloat(), iOriPrice.toFloat())
                        } else {
                            ""
                        }

                        return hashMapOf(
                            "oriPrice" to sOriPrice, "price" to sPrice, "perSale" to sPerSale, "currency" to sCurrency
                        )
                    } else if (iOriPrice > 0) {
                        return hashMapOf(
                            "oriPrice" to sOriPrice, "price" to "0", "perSale" to "for Event", "currency" to sCurrency
                        )
                    } else {
                        return hashMapOf(
                            "oriPrice" to "0", "price" to "0", "perSale" to "Free", "currency" to sCurrency
                        )
                    }
                } else {
                    // Decimal currencies: the default price is parsed as a Float and appended to
                    // the currency mark in Float format. For "US$1.99" with default "2.99":
                    // oriPrice "US$2.99", perSale "33". A default of "3" would show as "US$3.0".
                    val price = price_amount_micros.toFloat() / 1000000

                    val dftPrice2 = dftPrice.optString(sCurrency)
                    val fldft = dftPrice2.toFloat()
                    val sldft = getCurrencyMark(sPrice) + fldft

                    if (price > 0) {
                        val sPerSale = if (fldft > price) {
                            PercentNum(price, fldft)
                        } else ""

                        return hashMapOf(
                            "oriPrice" to sldft, "price" to sPrice, "perSale" to sPerSale, "currency" to sCurrency
                        )
                    } else if (fldft > 0) {
                        return hashMapOf(
                            "oriPrice" to sldft, "price" to "0", "perSale" to "for Event", "currency" to sCurrency
                        )
                    } else {
                        return hashMapOf(
                            "oriPrice" to "0", "price" to "0", "perSale" to "Free", "currency" to sCurrency
                        )
                    }
                }
            } else {
                // The currency has no default price, so original and current price are the same
                // billing string and perSale stays empty.
                val price = price_amount_micros.toFloat() / 1000000
                if (price > 0) {
                    val oriPrice = price
                    val sPerSale = if (oriPrice > price) {
                        PercentNum(price, oriPrice)
                    } else ""
                    return hashMapOf(
                        "oriPrice" to sPrice, "price" to sPrice, "perSale" to sPerSale, "currency" to sCurrency
                    )
                } else if (price > 0) {
                    return hashMapOf(
                        "oriPrice" to sPrice, "price" to "0", "perSale" to "for Event", "currency" to sCurrency
                    )
                } else {
                    return hashMapOf(
                        "oriPrice" to "0", "price" to "0", "perSale" to "Free", "currency" to sCurrency
                    )
                }
            }
        }
    }

    /**
     * Starts a free trial of the selected item. It needs a login and a code equal to _sThisCode;
     * either failure reports NeedLogin. Kind and version come from the Code to KindVer map saved
     * by readyBuildStore_withGoodsInfoAll. The item is added locally as free (true), and the sync
     * sends the code with "1". FreeUsingGoods_fine answers the page when the sync broadcast
     * arrives.
     */
    fun FreeUsingGoods_withCode(code: String) {
        if (CC.isLogan() && CC.bEqual(code, _sThisCode)) {
            onBuildStore("체험 요청 중")

            // The cast throws if the map was never saved. A code missing from it passes null kind
            // and version on to CC.addToUsingList.
            val dCode2KindVer = CC.DFTDic(
                "Code to KindVer",
                null
            ) as HashMap<String, HashMap<String, String>>
            val dCodeInfo = dCode2KindVer[code]
            val kind = dCodeInfo?.get("kind")
            val vers = dCodeInfo?.get("ver")
            Log.d(
                "FreeUsingGoods_withCode",
                "code, kind, vers - $code, $kind, $vers"
            )
            CC.addToUsingList(kind, vers, true, mContext)
            CC.SyncUsingList_plusCodes(
                code,
                "1",
                mContext,
                "PostNotification_inStore_FreeUsingGoods"
            )
        } else {
            offBuildStore_N_evaluatingJavaScript("javascript:forApp_CancelFreeUsingGoods('NeedLogin')")
        }
    }

    /**
     * Recomputes states so the trial shows with its new use_state, clears the busy flag through
     * the script call, then calls CC.requestNoticeToUsingSync_self, as the other *_fine handlers
     * do.
     */
    fun FreeUsingGoods_fine() {
        Log.d("called", "FreeUsingGoods_fine")
        readyBuildStore_withGoodsInfoAll()
        offBuildStore_N_evaluatingJavaScript("javascript:forApp_FinishFreeUsingGoods()")
        CC.requestNoticeToUsingSync_self(mContext)
    }

    /**
     * Splits a bundle into members the user can still try (use_state none) and members that cannot
     * be tried; free_ing members carry their remaining days. Both lists are sent to the page. The
     * busy flag is not touched. When logged out or the bundle code is unknown, nothing is sent.
     */
    fun GoodsListInFreeBundle(bundle_code: String) {
        Log.v("@@@", "GoodsListInFreeBundle!!!")
        if (CC.isLogan()) {
            val dInfo = _dGoodsInfoAll.optJSONObject(bundle_code)
            if (CC.bNotZero(dInfo)) {
                val arrPossible = JSONArray()
                val arrImpossible = JSONArray()

                val vers = dInfo.optString("vers")

                // Every member code must exist in the cache with title, subtitle and use_state.
                // optJSONObject yields null for an unknown code, and JSONObject.get throws for a
                // missing key.
                for (code in vers.split(",".toRegex()).toTypedArray()) {
                    val dProduct = _dGoodsInfoAll.optJSONObject(code)
                    val use_state = dProduct.optString("use_state")

                    // Example: members G1 none, G2 free_ing with remainder 3, G3 using →
                    // PossibleList [G1] and ImpossibleList [G2 with remainder 3, G3].
                    if (CC.bEqual(use_state, "none")) {
                        arrPossible.put(
                            JSONObject(
                                hashMapOf(
                                    "code" to code,
                                    "title" to dProduct["title"],
                                    "subtitle" to dProduct["subtitle"],
                                    "use_state" to dProduct["use_state"]
                                )
                            )
                        )
                    } else if (CC.bEqual(dProduct["use_state"], "free_ing")) {
                        arrImpossible.put(
                            JSONObject(
                                hashMapOf(
                                    "code" to code,
                                    "title" to dProduct["title"],
                                    "subtitle" to dProduct["subtitle"],
                                    "use_state" to dProduct["use_state"],
                                    "remainder" to dProduct["remainder"]
                                )
                            )
                        )
                    } else {
                        arrImpossible.put(
                            JSONObject(
                                hashMapOf(
                                    "code" to code,
                                    "title" to dProduct["title"],
                                    "subtitle" to dProduct["subtitle"],
                                    "use_state" to dProduct["use_state"]
                                )
                            )
                        )
                    }
                }

                val dSend: MutableMap<String?, JSONArray?> = HashMap()
                dSend["PossibleList"] = arrPossible
                dSend["ImpossibleList"] = arrImpossible

                val jSend = JSONObject(dSend)
                Log.d("dGoodsListInFreeBundle", jSend.toString())

                val sJavaScript = String.format(
                    "javascript:forApp_GoodsListInFreeBundle( \"%s\" )",
                    CC.strReplaceForJsonParam(jSend.toString())
                )
                offBuildStore_N_evaluatingJavaScript(sJavaScript)
            }
        }
    }

    /**
     * Starts free trials for every bundle member that CC.isAvailable_withKind rates 2. The bundle
     * becomes the selected item if it was not already. The chosen members are added locally as
     * free, and one sync carries their codes with "1". Cancels with AlreadyFreeUsed when no member
     * qualifies, ReTryForNormally for an unknown bundle, and NeedLogin when logged out.
     */
    fun FreeBundleUsingGoods_withCode(bundle_code: String) {
        Log.d("@@@", "FreeAllUsingGoods_withCode!!!")

        if (CC.isLogan()) {
            val dInfo = _dGoodsInfoAll.optJSONObject(bundle_code)
            Log.v("dInfo", if ((dInfo != null)) dInfo.toString() else "null")

            if (CC.bNotZero(dInfo)) {
                if (!CC.bEqual(bundle_code, _sThisCode)) { //_dGoodsInfoSingle 정보 없을 경우 대비.
                    _dGoodsInfoSingle = dInfo
                    _sThisCode = bundle_code
                }
                onBuildStore("체험 요청 중")

                val arrTargets = ArrayList<String>() //added code list
                val vers = dInfo.optString("vers")

                for (code in vers.split(",".toRegex()).toTypedArray()) {
                    Log.i("cd", code)

                    val dProduct = _dGoodsInfoAll.optJSONObject(code)

                    val ver = dProduct.optString("vers")
                    val kind = dProduct.optString("kind")
                    val result = CC.isAvailable_withKind(kind, ver)
                    if (result == 2) {
                        Log.v("code, kind, vers", " $code, $kind, $ver")
                        arrTargets.add(code)
                        CC.addToUsingList(kind, ver, true, mContext)
                    }
                }

                if (CC.bNotZero(arrTargets)) {
                    // Clears any event order info that EventUsingGoods_withCode may have set
                    // before this sync starts.
                    CC._dicEventOrderInfo = null
                    // Example: qualifying members G1 and G2 are sent as "G1,G2".
                    CC.SyncUsingList_plusCodes(
                        TextUtils.join(",", arrTargets),
                        "1",
                        mContext,
                        "PostNotification_inStore_FreeBundleUsingGoods"
                    )
                } else {
                    offBuildStore_N_evaluatingJavaScript("javascript:forApp_CancelFreeBundleUsingGoods('AlreadyFreeUsed')")
                }
            } else {
                offBuildStore_N_evaluatingJavaScript("javascript:forApp_CancelFreeBundleUsingGoods('ReTryForNormally')")
            }
        } else {
            offBuildStore_N_evaluatingJavaScript("javascript:forApp_CancelFreeBundleUsingGoods('NeedLogin')")
        }
    }

    fun FreeBundleUsingGoods_fine() {
        Log.d("@", "FreeBundleUsingGoods_fine")
        readyBuildStore_withGoodsInfoAll()
        offBuildStore_N_evaluatingJavaScript("javascript:forApp_FinishFreeBundleUsingGoods()")
        CC.requestNoticeToUsingSync_self(mContext)
    }

    /**
     * Grants the members of the selected event item. The argument is compared with _sThisCode, and
     * the members come from _dGoodsInfoSingle's vers. Members rated anything but 4 or 1 by
     * CC.isAvailable_withKind are added locally as not free (false) and synced with "0". No
     * qualifying member gives AlreadyAllUsed.
     */
    fun EventUsingGoods_withCode(talent_id: String) {
        Log.v(">>> EventUsingGoods_withCode", talent_id)
        if (CC.isLogan()) {
            if (CC.bNotZero(_dGoodsInfoAll) && CC.bEqual(
                    talent_id,
                    _sThisCode
                ) && CC.bNotZero(_dGoodsInfoSingle)
            ) {
                val dInfo = _dGoodsInfoSingle
                onBuildStore("증정 요청 중") //STEP -- 01

                val arrTargets = ArrayList<String>() //added code list
                val vers = dInfo.optString("vers")

                for (code in vers.split(",".toRegex()).toTypedArray()) {
                    val dProduct = _dGoodsInfoAll.optJSONObject(code)

                    val ver = dProduct.optString("vers")
                    val kind = dProduct.optString("kind")
                    val result = CC.isAvailable_withKind(kind, ver)
                    if ((result != 4) && (result != 1)) {
                        Log.v("code, kind, vers", " $code, $kind, $ver")
                        arrTargets.add(code)
                        CC.addToUsingList(kind, ver, false, mContext)
                    }
                }

                if (CC.bNotZero(arrTargets)) {
                    // The item's subtitle becomes CC._dicEventOrderInfo order_name for this sync;
                    // the bundle trial path sets this field to null instead.
                    CC._dicEventOrderInfo = java.util.HashMap(
                        mapOf(
                            "order_name" to
                                    dInfo.optString("subtitle")
                        )
                    )

                    CC.SyncUsingList_plusCodes(
                        TextUtils.join(",", arrTargets),
                        "0",
                        mContext,
                        "PostNotification_inStore_EventUsingGoods"
                    )
                } else {
                    offBuildStore_N_evaluatingJavaScript("javascript:forApp_CancelEventUsingGoods('AlreadyAllUsed')")
                }
            } else {
                offBuildStore_N_evaluatingJavaScript("javascript:forApp_CancelEventUsingGoods('ReTryForNormally')")
            }
        } else {
            offBuildStore_N_evaluatingJavaScript("javascript:forApp_CancelEventUsingGoods('NeedLogin')")
        }
    }


    fun EventUsingGoods_fine() {
        Log.d("@", "EventUsingGoods_fine")
        readyBuildStore_withGoodsInfoAll()
        offBuildStore_N_evaluatingJavaScript("javascript:forApp_FinishEventUsingGoods()")
        CC.requestNoticeToUsingSync_self(mContext)
    }

    /**
     * Entry point for both purchase messages from the page. When logged in, a client that is not
     * ready is rebuilt and connected by reConnectionBilling, which then calls
     * PurchaseOrder_withCode. A ready client goes straight to PurchaseOrder_withCode.
     */
    fun preCheckPurchaseOrder_withCode(
        code: String, order_no: String,
        myself: Boolean, coupon_no: String?, bcu_idx: Int
    ) {
        if (CC.isLogan()) {
            if (!mBillingClient.isReady()) {
                //결제 서버 연결이 끊긴 경우 다시 연결한 뒤 구매를 진행한다.
                reConnectionBilling(code, order_no, myself, coupon_no, bcu_idx)
            } else if (mBillingClient.isReady()) {
                PurchaseOrder_withCode(code, order_no, myself, coupon_no, bcu_idx)
            } else {
                Log.e("PurchaseOrder_withCode", "mBillingClient.isReady not")
                offBuildStore_N_evaluatingJavaScript("javascript:forApp_CancelPurchaseOrder('CanNotPayments')")
            }
        } else {
            Log.e("PurchaseOrder_withCode", "not login")
            offBuildStore_N_evaluatingJavaScript("javascript:forApp_CancelPurchaseOrder('NeedLogin')")
        }
    }

    /**
     * Opens the billing purchase sheet for one product. The outcome does not come back here; it
     * arrives through purchasesUpdatedListener. If building or launching the flow throws, a dialog
     * closes the store.
     */
    private fun doBillingFlow(details: ProductDetails) {
        //구매하기 버튼 클릭 시 결제 흐름을 실행
        try {
            val mProductDetailsParamsList = listOf(  // PRODUCT DETAILS 값 설정
                BillingFlowParams.ProductDetailsParams.newBuilder()
                    .setProductDetails(details) // PRODUCT DETAILS 값 설정
                    .build()
            )
            val mBillingFlowParams = BillingFlowParams.newBuilder()
                .setProductDetailsParamsList(mProductDetailsParamsList)
                .build()
            val responseCode =
                mBillingClient.launchBillingFlow(this, mBillingFlowParams)
        } catch (e: Exception) {
            CC.callAlertDialog(mContext, "안내", "구매처리 시도 중 오류가 발생하였습니다. 재시도 부탁드립니다.")
            { dialog, id -> closeStoreActivity(null) }
        }
    }

    /**
     * Receives every purchase result from the billing client. OK with a list passes each purchase
     * to handlePurchase for a server commit; OK with a null list falls to the last branch. A user
     * cancel calls failedTransaction after 1000 ms. Already-owned and other errors call it at
     * once, each after a toast.
     */
    private val purchasesUpdatedListener =
        PurchasesUpdatedListener { billingResult, list ->
            //구매 이후 결과 처리 로직 시작_
            Log.e("billingResult.responseCode", "" + billingResult.responseCode)
            if (billingResult.responseCode == BillingClient.BillingResponseCode.OK && list != null) {  //성공
                for (purchase in list) {
                    handlePurchase(purchase, false)
                }
            } else if (billingResult.responseCode == BillingClient.BillingResponseCode.USER_CANCELED) {
                //사용자 취소
                CC.toastCenter(mContext, "사용자가 취소하였습니다.")
                Handler(Looper.getMainLooper()).postDelayed({
                    failedTransaction()
                }, 1000)
            } else if (billingResult.responseCode == BillingClient.BillingResponseCode.ITEM_ALREADY_OWNED) {
                //이미 구매한 아이템
                CC.toastCenter(mContext, "이미 구매하신 아이템입니다.")
                failedTransaction()
            } else { //그외 오류처리
                CC.toastCenter(
                    mContext, "결제과정에서 오류가 발생하였습니다. " +
                            "선택하신 결제수단이 결제가능한 상태인지 확인 후 다시 시도해주세요."
                )
                failedTransaction()
            }
        }

    /**
     * Uses only the first product id of a purchase. A purchase from the live flow is first
     * committed to the store server through finishPurchaseGoods; one found by the start-up query
     * skips that step. Talent products, as found by isConsumableProduct, are then consumed so they
     * can be bought again; other products are acknowledged unless already acknowledged. A PENDING
     * purchase only shows a dialog; nothing is committed, consumed or acknowledged.
     */
    private fun handlePurchase(purchase: Purchase, from_queryPurchasesAsync: Boolean) {

        if (purchase.purchaseState == Purchase.PurchaseState.PURCHASED) {
            Log.e("handlePurchase", "PURCHASED")
            val productId = purchase.products[0]

            // finishPurchaseGoods sends its request asynchronously, so consuming or acknowledging
            // below does not wait for the server commit.
            if (!from_queryPurchasesAsync) {
                finishPurchaseGoods(productId, purchase.purchaseToken)
            }

            //소모성 품목이면 분기 처리
            if (isConsumableProduct(productId)) {
                Log.e("handlePurchase", "소모성 분기진입")
                consumePurchase(purchase)
            } else {
                Log.e("handlePurchase", "비 소모성 분기진입")
                if (!purchase.isAcknowledged) {
                    acknowledgePurchase(purchase)
                }
            }
        } else if (purchase.purchaseState == Purchase.PurchaseState.PENDING) { //구글 결제가 지연 될 경우
            Log.e("getPurchaseState", "PENDING")
            CC.callAlertDialog(
                mContext,
                "알림",
                "구글 플레이스토어로부터 결제 보류중(PENDING)이라는 결과가 왔습니다. " +
                        "결제가 지연 되거나 실패할 수 있으니 잠시만 기다려 주세요. \n" +
                        "\n" +
                        "정상적으로 결제가 되었음에도 구매하신 아이템이 정상적으로 추가가 되지 않았을 경우 " +
                        "앱을 종료 후 다시 확인해보시기 바랍니다."
            )
        }
    }

    private fun consumePurchase(purchase: Purchase) {
        val consumeParams =
            ConsumeParams.newBuilder()
                .setPurchaseToken(purchase.purchaseToken)
                .build()

        // A failure hands the purchase to retryConsumePurchase, which schedules another attempt.
        mBillingClient.consumeAsync(consumeParams) { billingResult, outToken ->   //purchase소비 처리
            if (billingResult.responseCode == BillingClient.BillingResponseCode.OK) {
                Log.d("Billing", "Purchase consumed successfully")
            } else {
                Log.e("Billing", "Consume failed: ${billingResult.debugMessage}")
                retryConsumePurchase(purchase) // 최대 횟수까지 재시도
            }
        }
    }

    //소비/승인 실패 시 재시도 횟수
    private var retryCount = 0
    /**
     * retryCount is one counter for both consume and acknowledge retries, and this class never
     * resets it. Across all purchases in one activity instance, at most three retries are
     * scheduled in total.
     */
    private val maxRetryCount = 3

    /**
     * While the shared count is below maxRetryCount, retries consumption after 5000 ms on the main
     * thread. After that the failure is only logged.
     */
    private fun retryConsumePurchase(purchase: Purchase) {
        if (retryCount < maxRetryCount) {
            retryCount++
            val handler = Handler(Looper.getMainLooper())
            handler.postDelayed({
                consumePurchase(purchase) // Retry consumption
            }, 5000) // Retry after 5 seconds
        } else {  // Handle final failure
            Log.e("Billing", "Max retry attempts reached for consumePurchase")
        }
    }

    //비소모성 아이템의 구매 승인 처리
    private fun acknowledgePurchase(purchase: Purchase) {
        val acknowledgeParams = AcknowledgePurchaseParams.newBuilder()
            .setPurchaseToken(purchase.purchaseToken)
            .build()
        mBillingClient.acknowledgePurchase(acknowledgeParams) { billingResult ->
            if (billingResult.responseCode == BillingClient.BillingResponseCode.OK) {
                // 결제 승인 성공
                Log.d("Billing", "Purchase acknowledged successfully")
            } else {
                // 결제 승인 실패
                Log.e("Billing", "Acknowledge failed: ${billingResult.debugMessage}")
                retryAcknowledgePurchase(purchase)
            }
        }
    }

    /**
     * Same scheme as retryConsumePurchase, drawing on the same counter.
     */
    private fun retryAcknowledgePurchase(purchase: Purchase) {
        if (retryCount < maxRetryCount) {
            retryCount++
            val handler = Handler(Looper.getMainLooper())
            handler.postDelayed({
                acknowledgePurchase(purchase) // Retry acknowledgement
            }, 5000) // Retry after 5 seconds
        } else {
            Log.e("Billing", "Max retry attempts reached for acknowledgePurchase")
        }
    }



    /**
     * Commits a live billing purchase to the store server. It needs the current order number and a
     * purchase token, and the product id must be a key of the stored ProductID to Code or TalentID
     * to Code map. Otherwise the page is told to retry, after 500 ms when the order number or
     * token is missing. The request is saved to preferences before it is sent, so a failed send
     * can be repeated by Try_PurchaseOrder() or by CallUsingList on the next start.
     */
    fun finishPurchaseGoods(product_id: String, transactionIdentifier: String) {
        Log.e(
            "finishPurchaseGoods",
            "product_id: $product_id / transactionIdentifier:$transactionIdentifier / _sThisOrderNo:$_sThisOrderNo"
        )
        if (CC.bNotNil(_sThisOrderNo) && CC.bNotNil(transactionIdentifier)) {
            val dProduct2Code =
                CC.DFTDic(
                    "ProductID to Code",
                    null
                ) as HashMap<String, String>
            Log.v("dProductID", dProduct2Code.toString())

            // Both casts throw when the stored map is missing.
            if (CC.bNotNil(dProduct2Code[product_id]) || CC.bNotNil(
                    (CC.DFTDic("TalentID to Code", null) as HashMap<String, String>)[product_id]
                )
            ) {
                Log.e("CommitPurchaseOrder", "finishPurchaseGoods")

                val dPOST: MutableMap<String, String> = LinkedHashMap()
                dPOST["apps_id"] = "BIBLE"
                dPOST["os_kind"] = "Android"
                dPOST["app_ver"] = CC.sAppVer()
                dPOST["task"] = "CommitPurchaseOrder"
                dPOST["version"] = CC.StoreApiVer()
                dPOST["order_user_n"] = CC.getLoganUserN()
                dPOST["order_no"] = _sThisOrderNo
                dPOST["receipt_key"] = transactionIdentifier //key값을 넣어준다.

                savePurchaseInfoToLocal(dPOST)

                Try_PurchaseOrder(dPOST)
            } else {
                offBuildStore_N_evaluatingJavaScript("javascript:forApp_CancelPurchaseOrder('ReTryForNormally')")
            }
        } else {
            Handler(Looper.getMainLooper()).postDelayed({
                offBuildStore_N_evaluatingJavaScript("javascript:forApp_CancelPurchaseOrder('ReTryForNormally')")
            }, 500)
        }
    }

    /**
     * Resends the order saved by savePurchaseInfoToLocal. With nothing saved, it returns without a
     * request or a message.
     */
    private fun Try_PurchaseOrder() { //로컬에 저장되어있는 결제 정보
        //로컬 세션에 백업된 인앱 정보가 있는 경우 인앱 재개
        val dPurchaseInfo = getPurchaseInfoFromLocal()
        if (dPurchaseInfo != null) {
            Log.v("Try_PurchaseOrder()", "exist: $dPurchaseInfo")
            callVolley(
                mContext,
                CC.StoreApiPath(),
                dPurchaseInfo,
                { response -> process_after_getting_sever_data_finishPurchaseGoods(response) },
                { alertSyncPurchaseOrder() }
            )
        }
    }

    /**
     * Sends the given order map; both overloads share the same response handling.
     */
    private fun Try_PurchaseOrder(dPOST: MutableMap<String, String>) { //받은 결제 정보
        callVolley(
            mContext,
            CC.StoreApiPath(),
            dPOST,
            { response -> process_after_getting_sever_data_finishPurchaseGoods(response) },
            { alertSyncPurchaseOrder() }
        )
    }

    /**
     * Handles the order commit response. Any failure shows the retry dialog and keeps the saved
     * order. On success the saved order is removed first, so it is not resent on the next start.
     * For order_kind MySelf, an ownership sync starts and ends in PurchaseOrder_fine. Any other
     * order_kind goes to the page directly, and Friend also notifies the receiving user with the
     * returned user_n and order_no.
     */
    internal fun process_after_getting_sever_data_finishPurchaseGoods(result: String?) {
        if (!CC.bNotNil(result)) {
            alertSyncPurchaseOrder()
        } else {
            val resultObj = JSONObject(result)
            if (!resultObj.optBoolean("success")) {
                alertSyncPurchaseOrder()
            } else {
                Log.v("finishPurchaseGoods", "PurchaseOrder_fine")
                setNullPurchaseInfoToLocal()

                val sSender = resultObj.optString("order_kind")

                if (CC.bEqual(sSender, "MySelf")) {
                    Log.e("process_after_getting_sever_data_finishPurchaseGoods", "myself")
                    CC.SyncUsingList_plusCodes(
                        null,
                        null,
                        mContext,
                        "PostNotification_inStore_PurchaseOrder"
                    )
                } else {
                    Log.e("process_after_getting_sever_data_finishPurchaseGoods", "not myself")
                    val sJavaScript = java.lang.String.format(
                        "javascript:forApp_FinishPurchaseOrder( \"%s\" )",
                        sSender
                    )
                    offBuildStore_N_evaluatingJavaScript(sJavaScript)

                    if (CC.bEqual(sSender, "Friend")) {
                        val sReceiver = resultObj.optString("user_n")
                        val orderNo = resultObj.optString("order_no")
                        CC.requestNoticeToUsingSync_withUserN(
                            mContext,
                            sReceiver,
                            orderNo
                        )
                    }
                }
            }
        }
    }

    /**
     * Answers the page with MySelf after the post-purchase sync, once use states have been
     * recomputed.
     */
    fun PurchaseOrder_fine() {
        Log.d("@", "PurchaseGoods_fine B")
        readyBuildStore_withGoodsInfoAll()
        offBuildStore_N_evaluatingJavaScript("javascript:forApp_FinishPurchaseOrder('MySelf')")
        CC.requestNoticeToUsingSync_self(mContext)
    }

    /**
     * Clears the busy flag and tells the page the purchase was cancelled.
     */
    fun failedTransaction() { //구매 진행 중 실패했을 경우 에러처리를 위한 함수
        Log.i("failedTransaction()", "called")
        offBuildStore_N_evaluatingJavaScript("javascript:forApp_CancelPurchaseOrder('DirectCancel')")
    }


    /**
     * Unregisters both receivers so no sync broadcast reaches a destroyed activity. It then ends
     * the billing connection and destroys the web view, all before super.onDestroy.
     */
    override fun onDestroy() {
        LocalBroadcastManager.getInstance(this).unregisterReceiver(mMessageReceiver)
        LocalBroadcastManager.getInstance(this).unregisterReceiver(mMessageReceiverStore)
        mBillingClient.endConnection()
        webVw_store.destroy()

        super.onDestroy()
    }

    override fun onResume() {
        Log.e("onResume()", "called")
        super.onResume()
    }

    /**
     * Goes back through the page history first. Only at the first page does the activity close,
     * with the exit animation set in closeStoreActivity.
     */
    override fun onBackPressed() { //BACK: 스토어 링크를 뒤로 가기 한다거나 하는 동작을 위함.
        if (webVw_store.canGoBack()) {
            webVw_store.goBack()
        } else {
            super.onBackPressed()
            closeStoreActivity(null)
        }
    }

    /**
     * Matches the status bar to the app's colour set. Set 8 keeps dark icons on a light grey bar.
     * Set 9 uses a darker grey and clears the light-status-bar flag. Every other set uses white.
     * The dimmed backdrop view takes its colour from appColorClass.
     */
    private fun initColor() {
        //상태바 색상을 현재 컬러 테마에 맞춘다.
        window.decorView.setSystemUiVisibility(View.SYSTEM_UI_FLAG_LIGHT_STATUS_BAR)

        if (AppColorClass.iPresentColorSet == 8) {
            window.setStatusBarColor(Color.parseColor("#CCCCCC"))
        } else if (AppColorClass.iPresentColorSet == 9) {
            window.setStatusBarColor(Color.parseColor("#9A9999"))
            val decorView = window.decorView
            // Clears only the light-status-bar bit and keeps the other visibility flags.
            decorView.systemUiVisibility = decorView.systemUiVisibility and View.SYSTEM_UI_FLAG_LIGHT_STATUS_BAR.inv()
        } else { //그외 모드
            window.setStatusBarColor(Color.WHITE)
        }

        val blackAlphaBG: TextView =
            findViewById(R.id.black_alpha_background)
        blackAlphaBG.setBackgroundColor(appColorClass.getAlphaOfBackground())
    }

    /**
     * Redoes the compact-window layout after a rotation. Portrait leaves fullscreen; landscape
     * enters it and widens the outer panel to its measured width plus 100 px. The work is posted
     * to the main looper, so it runs after this callback returns and reads the width at that later
     * point.
     */
    override fun onConfigurationChanged(newConfig: Configuration) {
        super.onConfigurationChanged(newConfig)

        val activity: Activity = this
        // UI 스레드에서 UI 업데이트 작업을 수행
        Handler(Looper.getMainLooper()).post {
            if(CC.computeWindowSizeClasses(activity) == CC.WindowSizeClass.COMPACT){
                if (newConfig.orientation == Configuration.ORIENTATION_PORTRAIT) {
                    getWindow().clearFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN)
                } else if (newConfig.orientation == Configuration.ORIENTATION_LANDSCAPE) {
                    getWindow().setFlags(
                        WindowManager.LayoutParams.FLAG_FULLSCREEN,
                        WindowManager.LayoutParams.FLAG_FULLSCREEN
                    )
                    set_LANDSCAPE_mode(findViewById<RelativeLayout>(R.id.layout_outer).width) //너비 설정
                }
            }
        }
    }

    /**
     * Enters fullscreen and sets the outer panel's width to w + 100 px, for example 1080 → 1180.
     * The cast requires layout_outer's parent to be a RelativeLayout, or it throws.
     */
    private fun set_LANDSCAPE_mode(w: Int) {
        getWindow().setFlags(//전체화면 모드
            WindowManager.LayoutParams.FLAG_FULLSCREEN,
            WindowManager.LayoutParams.FLAG_FULLSCREEN
        )

        var paramsOuter = findViewById<RelativeLayout>(R.id.layout_outer).layoutParams
        paramsOuter = paramsOuter as RelativeLayout.LayoutParams
        paramsOuter.width = w + 100
        findViewById<RelativeLayout>(R.id.layout_outer).layoutParams = paramsOuter
    }

    /**
     * Reloads the store root after a login or logout broadcast.
     */
    fun afterLoginout() {
        webVw_store.loadUrl(initURL)
    }

    fun test_call_back_success(response: String) {
        Log.e("test_call_back_success", response)
    }

    /**
     * Posts the map as form parameters to server_url and passes the body string or the failure to
     * the callbacks, which Volley delivers on the main thread. Each call creates a new request
     * queue.
     */
    fun callVolley(
        mContext: Context, server_url: String,
        postSendData: MutableMap<String, String>,
        success_callback: (String) -> Unit,
        failure_callback: () -> Unit,
    ) {
        val queue = Volley.newRequestQueue(mContext)

        // Request a string response from the provided URL.

        val stringRequest = object : StringRequest(
            Request.Method.POST,
            server_url,
            Response.Listener<String> { response ->
                Log.d("callVolley", "server data : $response")
                success_callback(response)
            },
            Response.ErrorListener { error ->
                Log.d("callVolley", "error......$error")
                failure_callback()
            }
        ) {
            override fun getParams(): MutableMap<String, String> {
                return postSendData
            }
        }
        queue.add(stringRequest)
    }


    /**
     * Decides consumption in handlePurchase. A product is consumable when it equals a key of the
     * stored TalentID to Code map, compared with CC.bEqual. If the stored value cannot be cast to
     * that map type, a built-in map of ten talent product ids, T1 to T10, is used instead.
     */
    fun isConsumableProduct(product_id: String): Boolean { //소모성 상품 확인
        val dTalent2Code = try {
            CC.DFTDic("TalentID to Code", null) as HashMap<String, String>
        } catch (e: ClassCastException) {
            hashMapOf(
                "com.fenvavel.gpbible.one_talent" to "T1",
                "com.fenvavel.gpbible.two_talents" to "T2",
                "com.fenvavel.gpbible.three_talents" to "T3",
                "com.fenvavel.gpbible.four_talents" to "T4",
                "com.fenvavel.gpbible.five_talents" to "T5",
                "com.fenvavel.gpbible.six_talents" to "T6",
                "com.fenvavel.gpbible.seven_talents" to "T7",
                "com.fenvavel.gpbible.eight_talents" to "T8",
                "com.fenvavel.gpbible.nine_talents" to "T9",
                "com.fenvavel.gpbible.ten_talents" to "T10"
            )
        }

        return dTalent2Code.keys.any { k -> CC.bEqual(k, product_id) }
    }

    /**
     * Serializes the order map under "purchase order info". Callers pass LinkedHashMap instances,
     * which are HashMaps, so the cast holds.
     */
    private fun savePurchaseInfoToLocal(dPurchaseInfo: MutableMap<String, String>) {
        Log.v("savePurchaseInfoToLocal()", "called")
        CC.config_setting.edit()
            .putString("purchase order info", ObjectSerializer.serialize(dPurchaseInfo as HashMap<String, String>))
            .apply()
    }

    /**
     * Putting null is the same as removing the key, so getPurchaseInfoFromLocal returns null
     * afterwards.
     */
    private fun setNullPurchaseInfoToLocal() {
        Log.v("setNullPurchaseInfoToLocal()", "called")
        CC.config_setting.edit().putString("purchase order info", null).apply()
    }

    /**
     * Reads the saved order back. The safe cast turns a missing or differently typed value into
     * null.
     */
    private fun getPurchaseInfoFromLocal(): HashMap<String, String>? {
        Log.v("getPurchaseInfoFromLocal()", "called")
        val sPurchaseInfo =
            CC.DFTObj("purchase order info", null) as? HashMap<String, String>

        var dPurchaseInfo: HashMap<String, String>? = null
        if (sPurchaseInfo != null) {
            dPurchaseInfo = sPurchaseInfo
        }
        return dPurchaseInfo
    }

    /**
     * JSON-text variant stored under its own key; each value is written as a JSON string, for
     * example {"order_no":"A1"}.
     */
    private fun savePurchaseInfoToLocal2024(dPurchaseInfo: MutableMap<String, String>) {
        Log.v("savePurchaseInfoToLocal()2024", "called")
        val temp_dict = dPurchaseInfo.mapValues { it.value }
        val jsonObject = JSONObject(temp_dict)

        CC.config_setting.edit().putString("purchase order info 2024", jsonObject.toString()).apply()
    }

    private fun setNullPurchaseInfoToLocal2024() {
        Log.v("setNullPurchaseInfoToLocal()2024", "called")
        CC.config_setting.edit().putString("purchase order info 2024", null).apply()
    }

    /**
     * Parses the JSON-text order back into a map, converting each value with toString. A stored
     * value that is not JSON makes JSONObject throw the declared JSONException.
     */
    @Throws(JSONException::class)
    private fun getPurchaseInfoFromLocal2024(): HashMap<String, String>? {
        Log.v("getPurchaseInfoFromLocal()2024", "called")
        val sPurchaseInfo =
            CC.DFTStr("purchase order info 2024", null)
        var jsonObject: JSONObject
        var dPurchaseInfo: HashMap<String, String>? = null
        if (CC.bNotNil(sPurchaseInfo)) {
            jsonObject = JSONObject(sPurchaseInfo)

            val map: MutableMap<String, String> = LinkedHashMap()
            val keysItr: Iterator<String> = jsonObject.keys()
            while (keysItr.hasNext()) {
                val key = keysItr.next()
                val value = jsonObject[key].toString()
                map[key] = value
            }

            dPurchaseInfo = HashMap(map)
        }


        return dPurchaseInfo
    }

    /**
     * First load after start. When logged out, the start page loads at once. When logged in with
     * an unsent order saved, that order is resent and this method loads no page. Otherwise an
     * ownership sync runs, and CallUsingList_fine loads the start page when it finishes.
     */
    private fun CallUsingList() {
        if (CC.isLogan()) {
            if (CC.bNotZero(getPurchaseInfoFromLocal())) {
                Try_PurchaseOrder() //전송되지 않은 결제건이 있을 때 다시 전송
            } else {
                CC.SyncUsingList_plusCodes(
                    null,
                    null,
                    mContext,
                    "PostNotification_inStore_CallUsingList"
                )
            }
        } else {
            webVw_store.loadUrl(_startPath)
        }
    }

    /**
     * Loads the start page once the initial ownership sync has finished.
     */
    fun CallUsingList_fine() {
        webVw_store.loadUrl(_startPath)
    }

    /**
     * Replaces the billing client with a new one on the same listener and connects it. On success
     * the purchase continues with PurchaseOrder_withCode. A setup error cancels with
     * CanNotPayments, and a disconnect shows the closing error dialog. _dProductAll from the
     * earlier connection is kept and used for this purchase.
     */
    fun reConnectionBilling(
        code: String, order_no: String,
        myself: Boolean, coupon_no: String?, bcu_idx: Int
    ) {
        val pendingPurchasesParams =
            PendingPurchasesParams.newBuilder()
                .enableOneTimeProducts()
                .build()
        //일회성 상품의 보류(PENDING) 결제를 허용한다.
        mBillingClient = BillingClient.newBuilder(mContext)
            .setListener(purchasesUpdatedListener)
            .enablePendingPurchases(pendingPurchasesParams)
            .build()

        mBillingClient.startConnection(object : BillingClientStateListener {
            override fun onBillingSetupFinished(billingResult: BillingResult) {
                Log.e("re startConnection", "1")
                if (billingResult.responseCode == BillingClient.BillingResponseCode.OK) {
                    PurchaseOrder_withCode(code, order_no, myself, coupon_no, bcu_idx)
                    Log.e("re startConnection", "ok")
                } else {
                    Log.e("startConnection", "failed ")
                    offBuildStore_N_evaluatingJavaScript("javascript:forApp_CancelPurchaseOrder('CanNotPayments')")
                }
            }

            override fun onBillingServiceDisconnected() {
                Log.e("mBillingClient", "onBillingServiceDisconnected")
                errorBuildStoreAll_withMessage("네트워크 상태를 확인 후 다시 시도해 주세요.")
            }

        })
    }

    /**
     * Carries out an order for the selected item. It needs a login, the selected item with code
     * equal to _sThisCode, billing details loaded, no request in progress, a non-empty code and
     * order number, and the network on; otherwise it cancels with ReTryForNormally. Items with
     * talent above 0 are paid: a coupon commits straight to the server, and without one the
     * billing sheet opens. Items with talent 0 or less commit with receipt_key FreeIssued. Every
     * server commit is saved locally first, as in finishPurchaseGoods.
     */
    fun PurchaseOrder_withCode(
        code: String, order_no: String,
        myself: Boolean, coupon_no: String?, bcu_idx: Int
    ) {
        Log.i("rePurchaseOrder_withCode", "mBillingClient.isReady")
        if (CC.isLogan()) {
            if (CC.bNotZero(_dGoodsInfoSingle)
                && CC.bEqual(code, _sThisCode)
                && CC.bNotZero(_dProductAll)
                && !_isBuilding
                && CC.bNotNil(code)
                && CC.bNotNil(order_no)
                && CC.isNetStateOn(mContext)
            ) {
                Log.e("@@@", "rePurchaseOrder_withCode!!! - order_no:" + order_no)
                onBuildStore("구매 요청 중")

                Log.e("rePurchaseOrder_withCode", "0")

                // Stored before the billing sheet opens, because finishPurchaseGoods reads it when
                // the purchase result arrives.
                _sThisOrderNo = order_no

                val dInfo = _dGoodsInfoSingle

                if (dInfo.optInt("talent") > 0) { //유료 상품인 경우
                    if (CC.bNotNil(coupon_no) && bcu_idx > 0) {
                        //쿠폰이 있으면 결제창 없이 쿠폰 정보로 구매완료를 요청한다.
                        Log.e("CommitPurchaseOrder", "PurchaseOrder_withCode")

                        // Example: coupon_no "C1" with bcu_idx 5 posts coupon_no C1 and bcu_idx
                        // "5" in place of a receipt_key.
                        val dPOST: MutableMap<String, String> = LinkedHashMap()
                        dPOST["apps_id"] = "BIBLE"
                        dPOST["os_kind"] = "Android"
                        dPOST["app_ver"] = CC.sAppVer()
                        dPOST["task"] = "CommitPurchaseOrder"
                        dPOST["version"] = CC.StoreApiVer()
                        dPOST["order_user_n"] = CC.getLoganUserN()
                        dPOST["order_no"] = _sThisOrderNo
                        dPOST["coupon_no"] = coupon_no ?: "" //쿠폰번호를 요청변수로 넣고
                        dPOST["bcu_idx"] = bcu_idx.toString()

                        savePurchaseInfoToLocal(dPOST)
                        Try_PurchaseOrder(dPOST)
                    } else if (mBillingClient.isReady) {
                        //쿠폰 없이 넘어온 경우 구매창을 열어준다.
                        var ProductDetails: ProductDetails? = null

                        // Buying for oneself uses the item's product_id; otherwise the item's
                        // talent_id product is bought. That id must be a key of _dProductAll, or
                        // no sheet opens.
                        if (myself) {
                            ProductDetails =
                                _dProductAll[dInfo.optString("product_id")]
                        } else {
                            ProductDetails =
                                _dProductAll[dInfo.optString("talent_id")]
                        }


                        if (ProductDetails != null) {
                            doBillingFlow(ProductDetails)
                        }
                    } else {
                        Log.e("rePurchaseOrder_withCode", "mBillingClient.isReady not")
                        offBuildStore_N_evaluatingJavaScript("javascript:forApp_CancelPurchaseOrder('CanNotPayments')")
                    }
                } else {
                    Log.e("CommitPurchaseOrder", "PurchaseOrder_withCode + Free")

                    val dPOST: MutableMap<String, String> = LinkedHashMap()
                    dPOST["apps_id"] = "BIBLE"
                    dPOST["os_kind"] = "Android"
                    dPOST["app_ver"] = CC.sAppVer()
                    dPOST["task"] = "CommitPurchaseOrder"
                    dPOST["version"] = CC.StoreApiVer()
                    dPOST["order_user_n"] = CC.getLoganUserN()
                    dPOST["order_no"] = _sThisOrderNo
                    dPOST["receipt_key"] = "FreeIssued" //key값을 넣어준다.

                    savePurchaseInfoToLocal(dPOST)
                    Try_PurchaseOrder(dPOST)
                }
            } else {
                Log.e("rePurchaseOrder_withCode", "--------")
                offBuildStore_N_evaluatingJavaScript("javascript:forApp_CancelPurchaseOrder('ReTryForNormally')")
            }
        } else {
            offBuildStore_N_evaluatingJavaScript("javascript:forApp_CancelPurchaseOrder('NeedLogin')")
        }
    }

    /**
     * Returns the 1 to 5 non-digit characters that open a formatted price just before its first
     * digit. "¥120" → "¥" and "US$1.99" → "US$". A price that starts with a digit, such as "1.99
     * €", gives an empty string.
     */
    private fun getCurrencyMark(sPrice: String): String {
        val pattern: Pattern = Pattern.compile("^[^0-9]{1,5}(?=[0-9])")
        val matcher: Matcher = pattern.matcher(sPrice)
        return if (matcher.find()) matcher.group() else ""
    }

    /**
     * Finishes the activity with no enter animation and the bible_scale_down exit animation.
     */
    fun closeStoreActivity(view: View?) {
        this.finish()

        overridePendingTransition(
            0,  // 0 : 전환 애니메이션 없음
            R.anim.bible_scale_down
        )
    }

    fun tmp_comsume_for_test_id() {
    }




    /**
     * Bridge object exposed to the page. postMessage runs on a WebView background thread, so it
     * parses the JSON there and runs the chosen action on the UI thread. A body that is not JSON
     * is printed and ignored, as are an empty func and an unknown func.
     */
    inner class JavascriptInterfaceGPBIBLE(var mContext: Context) {
        @JavascriptInterface
        fun postMessage(param: String?) {
            //웹뷰 내에서 자바스크립트의 postMessage(msg) 를 호출 했을때 해당 함수가 작동 된다.

            Log.v("param", param ?: "null")

            try {
                val dParam = JSONObject(param)
                val func = dParam.optString("func")

                if (CC.bNotNil(func)) {
                    runOnUiThread(Runnable {
                        when (func) {
                            "FreeUsingGoods" -> {
                                val code = dParam.optString("code")
                                FreeUsingGoods_withCode(code)
                            }

                            "reCookie" -> {
                                CC.reCookie(mContext)
                            }

                            "GoodsListInFreeBundle" -> {
                                val code = dParam.optString("code")
                                GoodsListInFreeBundle(code)
                            }

                            "PurchaseOrderWithCoupon" -> {
                                // myself is true only for the exact value "yes". bcu_idx is parsed
                                // with toInt and is 0 when absent; a bcu_idx of 0 alone sends
                                // PurchaseOrder_withCode down the billing path.
                                val myself = (CC.bNotNil(dParam.optString("myself")) &&
                                        CC.bEqual(dParam.optString("myself"), "yes"))
                                var bcu_idx = if(CC.bNotNil(dParam.optString("bcu_idx"))){
                                    dParam.optString("bcu_idx").toInt()
                                }else{
                                    0
                                }
                                val code = dParam.optString("code")
                                val order_no = dParam.optString("order_no")
                                preCheckPurchaseOrder_withCode(code,
                                    order_no,
                                    myself,
                                    dParam.optString("coupon_no"),
                                    bcu_idx )
                            }

                            "OpenLogin" -> {
                                CC._LOGIN_(mContext)
                            }

                            "PurchaseOrder" -> {
                                // Same as PurchaseOrderWithCoupon but without a coupon, so a paid
                                // item goes to the billing sheet.
                                val myself = (CC.bNotNil(dParam.optString("myself")) &&
                                        CC.bEqual(dParam.optString("myself"), "yes"))

                                Log.v("PurchaseOrder", dParam.optString("code"))

                                val code = dParam.optString("code")
                                val order_no = dParam.optString("order_no")
                                preCheckPurchaseOrder_withCode(code,
                                    order_no,
                                    myself,
                                    null,
                                    0 )

                            }

                            "GetGoodsInfoMultiple" -> {
                                GetGoodsInfoMultiple()
                            }

                            "EventUsingGoods" -> {
                                val code = dParam.optString("code")
                                EventUsingGoods_withCode(code)
                            }

                            "GetGoodsInfoSingle" -> {
                                val code = dParam.optString("code")
                                GetGoodsInfoSingle_withCode(code)
                            }

                            "SPshowMsg" -> {
                                val msg = dParam.optString("msg")
                                CC.toastCenter(mContext, msg)
                            }

                            "Close" -> {
                                closeStoreActivity(null)
                            }

                            "GetFriendUsingList" -> {
                                val user_n = dParam.optString("user_n")
                                GetFriendUsingList_withUserN(user_n)
                            }

                            "AuthApps" -> {
                                // the login goes only to the store's and the route web's own pages
                                val pageUri = Uri.parse(webVw_store.url ?: "")
                                // Example: a page served over https from the store root's host
                                // gets the login JSON. The same page over http, or a page on
                                // another host that CC.isRoute_scheme does not accept, gets
                                // nothing, and the action returns without an answer.
                                val isOwnPage = pageUri.host == Uri.parse(CC.StorePath("")).host
                                        || CC.isRoute_scheme(pageUri.scheme, pageUri.host, null, null)
                                if (pageUri.scheme != "https" || !isOwnPage) return@Runnable
                                Log.e("AuthApps", "setNAME :" + CC.getLoganUserName())
                                Log.e("AuthApps", "setN :" + CC.getLoganUserN())
                                Log.e("AuthApps", "setVER :" + CC.sAppVer())

                                val service_flag = dParam.optString("service")
                                // An empty service field defaults to Store.
                                val sService =
                                    if (service_flag.isNullOrEmpty()) "Store" else service_flag
                                val json = CC.getLoganJSONForAuthApps(sService)
                                webVw_store
                                    .loadUrl(
                                        java.lang.String.format(
                                            "javascript:forApp_authApps(\"%s\")",
                                            CC.strReplaceForJsonParam(
                                                json
                                            )
                                        )
                                    )
                            }

                            "SPshareSNS" -> {
                                // Example: title "T" with url "U" shares "T\n------\nU"; with no
                                // url, only the title is shared.
                                var title = dParam.optString("title")
                                val url = dParam.optString("url")
                                if (url != "") {
                                    title = title + "\n" + "------" + "\n" + url
                                }

                                val intent = Intent(Intent.ACTION_SEND)
                                intent.setType("text/plain")
                                intent.putExtra(Intent.EXTRA_TEXT, title)
                                startActivity(Intent.createChooser(intent, "공유하기"))
                            }

                            "SPcopyText" -> {
                                val text = dParam.optString("text")

                                val clipboardManager =
                                    getSystemService(CLIPBOARD_SERVICE) as ClipboardManager
                                val clip = ClipData.newPlainText("text label", text)
                                clipboardManager.setPrimaryClip(clip)
                            }

                            "ReCallUsingList" -> {
                                ReCallUsingList()
                            }

                            "CDNurl" -> {
                                // Loads return_func verbatim, followed by ( "path" ) with the path
                                // returned by CC.SecurePath_withPath_withSeperate. The function
                                // name forms the whole start of the string passed to loadUrl. The
                                // separator is "?" only when strseperate is exactly "?", otherwise
                                // "&".
                                val path = dParam.optString("target_path")
                                val naming = dParam.optString("return_func")
                                val seperate = dParam.optString("strseperate")

                                var sTokenSeperate = "&"
                                if (!(seperate.isEmpty())) {
                                    if (dParam.optString("strseperate") == "?") {
                                        sTokenSeperate = "?"
                                    }
                                }

                                webVw_store
                                    .loadUrl(
                                        java.lang.String.format(
                                            "%s( \"%s\" )",
                                            naming,
                                            CC.SecurePath_withPath_withSeperate(
                                                path,
                                                sTokenSeperate
                                            )
                                        )
                                    )
                            }

                            "GetTheme" -> {
                                CC.forApp_GetTheme(webVw_store)
                            }

                            "FreeBundleUsingGoods" -> {
                                val code = dParam.optString("code")
                                FreeBundleUsingGoods_withCode(code)
                            }

                            "DownLoadMP3" -> {
                            // Opens ModalDownAudio with the page's ver passed as _strAudioVer.
                            val intent = Intent(applicationContext, ModalDownAudio::class.java)
                                intent.putExtra("_strAudioVer",dParam.optString("ver"))
                                startActivity(intent)
                            }
                        }
                    })
                }
            } catch (e: JSONException) {
                e.printStackTrace()
            }
        }
    }


    /**
     * Routes link taps out of the store page; the page-start and page-finish overrides only call
     * super.
     */
    inner class WebviewClientWebStore() : WebViewClient() {

        override fun onPageStarted(view: WebView, url: String, favicon: Bitmap?) {
            super.onPageStarted(view, url, favicon)
        }

        override fun onPageFinished(view: WebView, url: String) {
            super.onPageFinished(view, url)
        }

        /**
         * Older overload: uses the same routing as the request overload, without its intent:
         * handling.
         */
        override fun shouldOverrideUrlLoading(view: WebView, url: String): Boolean {
            val uri = Uri.parse(url)
            return process_shouldOverrideUrlLoading(uri, url)
        }

        override fun shouldOverrideUrlLoading(
            view: WebView,
            request: WebResourceRequest,
        ): Boolean {
            val uri = request.url
            val url = uri.toString()
            // intent: links: the parsed intent loses its component and selector and gains the
            // browsable category. Resolution is then limited to activities that accept browsable
            // links. An installed handler is started; otherwise browser_fallback_url loads in this
            // view; otherwise a toast is shown. Every path here, including a parse error, returns
            // true, so the view does not load the intent: URL itself.
            if (request.url.scheme == "intent") {
                try {
                    // Intent 생성
                    val intent = Intent.parseUri(
                        request.url.toString(),
                        Intent.URI_INTENT_SCHEME
                    )
                    intent.addCategory(Intent.CATEGORY_BROWSABLE)
                    intent.component = null
                    intent.selector = null

                    // 실행 가능한 앱이 있으면 앱 실행
                    if (intent.resolveActivity(this@StoreWeb.packageManager) != null) {
                        startActivity(intent)
                        Log.d("kakao", "ACTIVITY: " + intent.getPackage())
                        return true
                    }
                    // 실행 가능한 앱이 없으면 모바일 웹 URL 호출
                    val fallbackUrl = intent.getStringExtra("browser_fallback_url")
                    if (fallbackUrl != null) {
                        view.loadUrl(fallbackUrl)
                        Log.d("kakao", "FALLBACK: $fallbackUrl")
                        return true
                    }
                    // 둘 다 처리하지 못했을 때 예외처리
                    Log.e("kakao", "Could not parse anythings")
                    CC.toastCenter(mContext, "카카오톡이 설치되어 있지 않습니다.")
                    return true
                } catch (e: URISyntaxException) {
                    Log.e("kakao", "Invalid intent request", e)
                    return true
                }
            }

            return process_shouldOverrideUrlLoading(uri, url)
        }


        /**
         * Routing shared by both overloads, in this order. market: links and app-scheme links are
         * handled first, then image links are saved. Next, route pages and the store host load in
         * place, and member and shop pages open outside. Anything else returns false, so the view
         * loads it.
         */
        private fun process_shouldOverrideUrlLoading(uri: Uri, url: String): Boolean {
            if (url.contains("market://")) {
                val intent2 = Intent(Intent.ACTION_VIEW, Uri.parse(url))
                startActivity(intent2)
                return true
            }

            if (CC.isFenvaVelURLScheme(url)) {
                try {
                    val intent = Intent.parseUri(url, Intent.URI_INTENT_SCHEME)
                    intent.addCategory(Intent.CATEGORY_BROWSABLE)
                    intent.component = null
                    intent.selector = null

                    Log.v("intent.getPackage()", intent.getPackage() + "::")

                    val existPackage =
                        packageManager.getLaunchIntentForPackage(intent.getPackage()!!)

                    Log.v("existPackage", "" + existPackage)
                    if (existPackage != null) {
                        startActivity(intent)
                    } else {
                        val marketIntent = Intent(Intent.ACTION_VIEW)
                        marketIntent.setData(Uri.parse("market://details?id=" + intent.getPackage()))
                        startActivity(marketIntent)
                    }
                    return true
                } catch (e: Exception) {
                    e.printStackTrace()
                }
            }


            // java.net.URL supplies the path, so the URL must use a scheme that class accepts,
            // such as http or https.
            val path = URL(url).path
            val scheme = uri.scheme
            val host = uri.host
            val path_alt = uri.lastPathSegment
            val query = uri.query

            // File extension of the last path segment, used only in the log: ".../pic.jpg" →
            // "jpg". A null segment is caught and leaves it empty.
            var last = ""
            try {
                if (url.contains(".")) {
                    last = path_alt!!.substring(path_alt.lastIndexOf(".") + 1)
                }
            } catch (e: Exception) {
                e.printStackTrace()
            }

            Log.e("shouldOverrideUrlLoading", "$url::$last")
            // Checked before the host rules, so an image link on a store page is saved through
            // CC.asyncSavingImageWithURL instead of being opened.
            if (path.contains(".jpg") || path.contains(".png") || path.contains(".gif")) { // 이미지 링크는 저장 처리
                CC.asyncSavingImageWithURL(mContext,url)

                return true // The URL was handled in your function
            } else if (CC.isRoute_scheme(scheme, host, path_alt, query)
                || CC.bEqual(host, "store.vendor.example")
            ) {
                // Route pages and the store host stay in this view.
                return false  // 기본 처리에 맡긴다.
            } else if (url.contains("member.vendor.example")) {
                // Member pages: the login and logout pages run the app's own login or logout, and
                // any other member page opens outside the store view.
                if (url.contains("login.html")) {
                    CC._LOGIN_(mContext)
                } else if (url.contains("logout.html")) {
                    CC.setLogout(mContext)
                } else {
                    CC.openWebPageToPath(url, mContext)
                }

                return true
            } else if (url.contains("logout=ok")) {
                // A URL carrying logout=ok logs out without loading anything.
                CC.setLogout(mContext)
                return true
            } else if (url.contains("mall.vendor.example") ||
                url.contains("www.vendor.example") ||
                url.contains("?GO=")
            ) {
                // Shop pages and ?GO= links open outside the store view.
                CC.openWebPageToPath(url, mContext)
                return true
            } else {
                return false  // The URL was not handled in your function
            }
        }
    }


    /**
     * Replaces the page's alert and confirm boxes with native dialogs that cannot be dismissed by
     * back or outside taps, and sends new-window requests elsewhere. Returning true from the
     * dialog callbacks means the app owns the dialog. Each button must therefore end it with
     * result.confirm or result.cancel, or the page's script keeps waiting.
     */
    inner class WebChromeClientGPBIBLE : WebChromeClient() { //javascript 에서 alert 를 호출시 이곳에서 재편집 되어질수 있다.
        override fun onJsAlert(view: WebView, url: String, message: String, result: JsResult): Boolean {
            val builder = AlertDialog.Builder(this@StoreWeb)
            builder.setTitle("샘플앱")
                .setMessage(message)
                .setPositiveButton("확인") { dialog, i -> result.confirm() }
                .setCancelable(false)
                .create()
                .show()
            return true
        }

        /**
         * confirm 함수를 호출시 작동됨.
         */
        override fun onJsConfirm(view: WebView, url: String, message: String, result: JsResult): Boolean {
            // The OK button confirms and the cancel button cancels, matching confirm() returning
            // true or false in the page.
            AlertDialog.Builder(ContextThemeWrapper(this@StoreWeb, R.style.AlertDialogTheme))
                .setTitle("샘플앱성경")
                .setMessage(message)
                .setPositiveButton("확인") { _, _ ->
                    result.confirm()
                }
                .setNegativeButton("취소") { dialog, i -> result.cancel() }
                .setCancelable(false)
                .create()
                .show()
            return true
        }

        /**
         * 새 창 요청 시 링크 주소를 찾아 별도 페이지로 연다.
         */
        override fun onCreateWindow(view: WebView, isDialog: Boolean, isUserGesture: Boolean, resultMsg: Message?): Boolean {
            // Takes the link from the hit test. For an image inside a link, the href fetched
            // through requestFocusNodeHref replaces it when non-empty. Returns false, so no new
            // WebView is created; the link goes to CC.judgeOpenWebPage4ViewToPath instead, and any
            // exception it raises is printed and ignored.
            val result = view.hitTestResult
            var sUrl = result.extra
            Log.i("onCreateWindow", "onCreateWindow url = " + result.extra + " , type = " + result.type)

            if (result.type == WebView.HitTestResult.SRC_IMAGE_ANCHOR_TYPE
            ) {
                val msg = view.handler.obtainMessage()
                view.requestFocusNodeHref(msg)

                val sUrl2 = msg.data.getString("url")
                Log.i("onCreateWindow", "onCreateWindow url2 = $sUrl2")
                if( sUrl2!!.isNotEmpty() ){
                    sUrl = sUrl2
                }
            }

            try {
                CC.judgeOpenWebPage4ViewToPath(sUrl, mContext)
            } catch (e: Exception) {
                e.printStackTrace()
            }

            return false
        }
    }


}
