/*
 * Shows one of two fixed texts, picked by the "sKind" extra, in an HTML page where the reader can
 * switch between the KRV, NEW and NIV versions. onCreate reads the intent extras, fills
 * _dCreed_text and then formats a template and loads it into the WebView, so the texts must exist
 * before the page is built. The page reports back through postMessage with JSON messages that
 * change and save the selected version, copy text, close the screen, or ask for the saved tab once
 * loading is done. _sCreed_kind, _sCreed_version and _dCreed_text are the state shared between the
 * page handlers, the copy button and the template builder.
 */
package com.fenvavel.GPBIBLE.MODAL

import android.app.AlertDialog
import android.content.ClipData
import android.content.ClipboardManager
import android.content.Context
import android.content.Intent
import android.graphics.Bitmap
import android.net.Uri
import android.os.Bundle
import android.util.Log
import android.view.ContextThemeWrapper
import android.view.View
import android.webkit.JavascriptInterface
import android.webkit.JsResult
import android.webkit.WebChromeClient
import android.webkit.WebResourceRequest
import android.webkit.WebView
import android.webkit.WebViewClient

import androidx.appcompat.app.AppCompatActivity

import com.fenvavel.GPBIBLE.CC
import com.fenvavel.GPBIBLE.ETC.AppColorClass
import com.fenvavel.GPBIBLE.GpBibleMain
import com.fenvavel.GPBIBLE.R

import java.net.URISyntaxException

import org.json.JSONException
import org.json.JSONObject

class CreedViewCtrl : AppCompatActivity() {

    private lateinit var webView: WebView
    var appColorClass: AppColorClass? = null
    /**
     * Set only by set_dCreed_text; reading it earlier throws UninitializedPropertyAccessException,
     * so onCreate fills it before load_Creed_Template or any copy can run.
     */
    lateinit var _dCreed_text: Map<String, String>

    var _sCreed_kind: String = "JUGI"
    /**
     * This initial value is replaced in onCreate by the "sVersion" extra, or "NEW" when the extra
     * is missing.
     */
    var _sCreed_version: String = "새번역"

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        // Created here if still null because the SPversion handler writes through
        // CC.config_setting.edit().
        if(CC.config_setting==null){
            CC.config_setting = getSharedPreferences("config_setting", Context.MODE_PRIVATE)
        }

        setContentView(R.layout.activity_creed_view_ctrl)

        if(appColorClass==null) appColorClass = AppColorClass()

        webView = findViewById(R.id.webview)
        // ==========================================
        // WebView 설정
        // ==========================================
        val webSettings = webView.settings
        // JavaScript must be on for the page to call postMessage and for the switchTab call sent
        // when the page reports SPready.
        webSettings.javaScriptEnabled = true
        webSettings.domStorageEnabled = true

        // 자바스크립트 다이얼로그 처리를 위해 클라이언트 설정
        webView.webChromeClient = WebChromeClientGPBIBLE()
        webView.webViewClient = WebviewClientWebStore()

        // 자바스크립트 인터페이스 등록
        webView.addJavascriptInterface(WebAppInterfaceCreed(this), "BIBLE_Creed_interface")

        // 인텐트로 넘어온 데이터 받기 (기본값: JUGI / NEW)
        _sCreed_kind = intent.getStringExtra("sKind") ?: "JUGI"
        _sCreed_version = intent.getStringExtra("sVersion") ?: "NEW"

        // Order matters: the map must be filled first because load_Creed_Template puts its three
        // texts into the HTML.
        set_dCreed_text()
        load_Creed_Template()


    }

    // ==========================================
    // 1. html 템플릿 불러오기
    // ==========================================
    private fun getTemplateCreed(): String {
        val filename = "creed_template.html"
        // The returned string is used as a format string by load_Creed_Template, so its
        // placeholders must match the argument list there.
        return GpBibleMain.getTemplateHtml(this, filename)
    }
    private fun load_Creed_Template() {
        val templateCreed = getTemplateCreed()

        val sTitle = "${if(_sCreed_kind=="JUGI") "주기도문" else "사도신경"}"
        val hFont = set_font_size()
        val gStyle = appColorClass?.generateRandomGradient()

        // 설정된 폰트 값 가져오기
        val fontKR = CC.DFTInt("setted font-family", 0)
        val fontEN = CC.DFTInt("setted font-english", 3)

        // Each class name starts with a space so it can be appended to an existing class
        // attribute; for example fontKR 0 or 1 gives " ftKR1", 2 gives " ftKR2" and any other
        // value " ftKR3".
        val kr1 = if (fontKR == 0 || fontKR == 1) " ftKR1" else if (fontKR == 2) " ftKR2" else " ftKR3"
        val en = if (fontEN == 0) " ftEN0" else if (fontEN == 1) " ftEN1" else if (fontEN == 2) " ftEN2" else " ftEN3"

        // 현재 선택된 버전에 따라 active 클래스 동적 부여 (KRV, NEW 외에는 NIV로 취급)
        val creedType = _sCreed_version
        val aKRV = if(creedType=="KRV") " active" else ""
        val aNEW = if(creedType=="NEW") " active" else ""
        // Exactly one of the three flags is " active", so "NIV" or any unknown version selects the
        // NIV tab. String.format fills the template's placeholders strictly in argument order (17
        // values), so adding or moving one shifts every later value, too few arguments throw
        // MissingFormatArgumentException, and a literal percent sign in the template must be
        // written as %%. The base URL lets relative references in the page resolve to the app's
        // drawable resources.
        val aNIV = if(creedType!="KRV" && creedType!="NEW") " active" else ""

        // HTML 문자열 치환 (17개 값 채우기)
        val html = String.format(
            templateCreed,
            sTitle, // 1
            hFont,  // 2
            gStyle, // 3
            sTitle, // 4

            // active 클래스 (4개)
            aKRV, aNEW, aNIV, aKRV,

            // 한글 폰트 클래스와 active 클래스 (4개)
            kr1,
            aNEW,
            kr1,
            aNIV,

            // 영어 폰트 클래스 (1개)
            en,

            // 데이터 삽입 (4개)
            _dCreed_text["KRV"] ?: "",
            _dCreed_text["NEW"] ?: "",
            _dCreed_text["NIV"] ?: "",
            _sCreed_version  // 현재 선택 버전
        )

        // URL 경로 처리
        webView.loadDataWithBaseURL("file:///android_res/drawable/", html, "text/html", "UTF-8", null)
    }

    // ==========================================
    // 3. 폰트 사이즈 로직
    // ==========================================
    private fun set_font_size(): Int {
        val min = 18f
        val saved_f = CC.DFTInt("setted font-size", 20) // 기본 사이즈 20
        // The result lies halfway between 18 and the saved size: a saved 20 gives 19, 30 gives 24,
        // and 25 gives 21.5, which Math.round turns into 22.
        val sized_f = min + (saved_f - min) / 2f

        return Math.round(sized_f)
    }

    // ==========================================
    // 4. 주기도문/사도신경 텍스트 데이터 넣기
    // ==========================================
    private fun set_dCreed_text(){

        // Any kind other than "JUGI" gets the second set of texts, so both sets always have the
        // keys KRV, NEW and NIV.
        if(_sCreed_kind == "JUGI"){
            _dCreed_text = mapOf(
                "KRV" to "하늘에 계신 우리 아버지여\n이름이 거룩히 여김을 받으시오며\n나라가 임하시오며\n뜻이 하늘에서 이루어진 것 같이\n땅에서도 이루어지이다\n\n오늘 우리에게 일용할 양식을 주시옵고\n우리가 우리에게 죄 지은 자를 사하여 준 것 같이\n우리 죄를 사하여 주시옵고\n우리를 시험에 들게 하지 마시옵고\n다만 악에서 구하시옵소서\n\n나라와 권세와 영광이\n아버지께 영원히 있사옵나이다.\n아멘.",
                "NEW" to "하늘에 계신 우리 아버지,\n아버지의 이름을 거룩하게 하시며\n아버지의 나라가 오게 하시며,\n아버지의 뜻이 하늘에서와 같이\n땅에서도 이루어지게 하소서.\n\n오늘 우리에게 일용할 양식을 주시고,\n우리가 우리에게 잘못한 사람을 용서하여 준 것같이\n우리 죄를 용서하여 주시고,\n우리를 시험에 빠지지 않게 하시고\n악에서 구하소서.\n\n나라와 권능과 영광이\n영원히 아버지의 것입니다.\n아멘.",
                "NIV" to "Our Father in heaven,\nHallowed be your name.\nYour Kingdom come.\nYour will be done on earth as it is in heaven.\n\nGive us today our daily bread.\nForgive us our debts,\nas we also have forgiven our debtors\nAnd lead us not into temptation,\nBut deliver us from the evil one.\n\nFor yours is the kingdom\nand the power and the glory forever.\nAmen."
            )
        } else {
            _dCreed_text = mapOf(
                "KRV" to "전능하사 천지를 만드신\n하나님 아버지를 내가 믿사오며,\n그 외아들 우리 주 예수 그리스도를 믿사오니,\n이는 성령으로 잉태하사\n동정녀 마리아에게 나시고,\n본디오 빌라도에게 고난을 받으사,\n십자가에 못 박혀 죽으시고,\n장사한 지 사흘 만에\n죽은 자 가운데서 다시 살아나시며,\n하늘에 오르사,\n전능하신 하나님 우편에 앉아 계시다가,\n저리로서 산 자와 죽은 자를 심판하러 오시리라.\n성령을 믿사오며,\n거룩한 공회와 성도가 서로 교통하는 것과,\n죄를 사하여 주시는 것과,\n몸이 다시 사는 것과,\n영원히 사는 것을 믿사옵나이다.\n아멘.",
                "NEW" to "나는 전능하신 아버지 하나님,\n천지의 창조주를 믿습니다.\n\n나는 그의 유일하신 아들,\n우리 주 예수 그리스도를 믿습니다.\n그는 성령으로 잉태되어 동정녀 마리아에게서 나시고,\n본디오 빌라도에게 고난을 받아 십자가에 못 박혀 죽으시고,\n장사된 지 사흘만에 죽은 자 가운데서 다시 살아나셨으며,\n하늘에 오르시어 전능하신 아버지 하나님 우편에 앉아 계시다가,\n거기로부터 살아있는 자와 죽은 자를 심판하러 오십니다.\n\n나는 성령을 믿으며,\n거룩한 공교회와 성도의 교제와\n죄를 용서 받는 것과\n몸의 부활과 영생을 믿습니다.\n아멘.",
                "NIV" to "I believe in God, the Father almighty,\ncreator of heaven and earth.\n\nI believe in Jesus Christ,\nhis only Son, our Lord,\nwho was conceived by the Holy Spirit\nand born of the virgin Mary.\nHe suffered under Pontius Pilate,\nwas crucified, died, and was buried;\nhe descended to the dead.\nOn the third day he rose again;\nhe ascended into heaven,\nhe is seated at the right hand of the Father,\nand he will come to judge the living and the dead.\n\nI believe in the Holy Spirit,\nthe holy catholic church, the communion of saints,\nthe forgiveness of sins,\nthe resurrection of the body, and the life everlasting.\nAmen."
            )
        }

    }


    // ==========================================
    // 5. 닫기 및 복사 버튼 클릭 이벤트
    // ==========================================
    fun onCloseClicked(v: View) {
        // Goes through the overridden finish below, so the closing animation also plays here.
        finish() // 뷰어 창 닫기
    }

    fun onCopyClicked(v: View) {

        // _sCreed_version must be one of the map's keys, since !! throws NullPointerException
        // otherwise; the SPversion handler keeps it to KRV, NEW or NIV.
        val sText = _dCreed_text[_sCreed_version]!!
        doCocy(sText)

    }

    fun doCocy(text:String){

        // Shared by the copy button and the page's SPcopyText message; the new clip replaces
        // whatever was on the clipboard.
        val clipboard = getSystemService(CLIPBOARD_SERVICE) as ClipboardManager
        val clip = ClipData.newPlainText("text label", text)
        clipboard.setPrimaryClip(clip)
        CC.toastCenter(applicationContext, "복사되었습니다.")

    }

    // ==========================================
    // 6. 창 닫힐 때 애니메이션
    // ==========================================
    override fun finish() {
        super.finish()
        // Called after super.finish so it applies to this closing transition, using the hold and
        // fade_out animations.
        overridePendingTransition(R.anim.hold, R.anim.fade_out)
    }


    // ==========================================
    // 자바스크립트 인터페이스 및 다이얼로그 처리
    // ==========================================
    inner class WebAppInterfaceCreed(private val mContext: Context) {
        /**
         * Without this annotation the method is not visible to the page's JavaScript; calls arrive
         * on a WebView background thread, which is why the handlers below run inside
         * runOnUiThread.
         */
        @JavascriptInterface
        fun postMessage(param: String?) {
            Log.v("param", param ?: "null")
            try {
                // Text that is not valid JSON throws JSONException, which the catch at the end
                // only logs, so the message is ignored.
                val jParam = JSONObject(param)
                // optString returns an empty string when "func" is missing.
                val funcName = jParam.optString("func")
                if (CC.bNotNil(funcName)) {
                    runOnUiThread {
                        // Names not listed here fall through and do nothing. SPready is handled by
                        // calling the page's switchTab with the current version, so the page shows
                        // the tab chosen here or saved earlier rather than its own default.
                        when (funcName) {
                            "kakaoLogin" -> {
                                // 처리하지 않음
                            }
                            "SPversion" -> {
                                // 사용자가 버전 변경
                                val version = jParam.optString("version")
                                // 1. 변경된 버전 값 정규화 (KRV, NEW, NIV 중 하나)
                                val versionKey = when(version) {
                                    "KRV" -> "KRV"
                                    "NEW" -> "NEW"
                                    else -> "NIV"
                                }
                                // 2. 현재 클래스 변수 업데이트
                                _sCreed_version = versionKey
                                // 3. 변경된 상태를 SharedPreferences에 저장
                                // 저장 키: "opened Creed JUGI version" 또는 "opened Creed SADO version"
                                val prefsKey = if (_sCreed_kind == "JUGI") "opened Creed JUGI version" else "opened Creed SADO version"
                                // apply() writes in the background; the key depends on which text
                                // is open, so each keeps its own last version.
                                CC.config_setting.edit().putString(prefsKey, versionKey).apply()
                                Log.d("SPversion", "Saved $versionKey to $prefsKey")
                            }

                            "SPclose" -> finish() // 모달 닫기

                            "SPready" -> {
                                // 웹뷰 로딩 완료 및 탭 초기화
                                webView.evaluateJavascript("javascript:switchTab('$_sCreed_version')",  null)
                            }

                            "SPcopyText" -> {
                                // A message without "text" copies an empty string, because
                                // optString returns "" for a missing key.
                                val text = jParam.optString("text")
                                doCocy(text)
                            }
                        }
                    }
                }
            } catch (e: JSONException) { e.printStackTrace() }
        }
    }


    inner class WebChromeClientGPBIBLE : WebChromeClient() {
        /**
         * Returning true tells the WebView the dialog is handled here; the page's script stays
         * blocked until result.confirm() runs, and setCancelable(false) makes sure a button press
         * is the only way out.
         */
        override fun onJsAlert(view: WebView, url: String, message: String, result: JsResult): Boolean {
            val builder = AlertDialog.Builder(this@CreedViewCtrl)
            builder.setTitle("갓피플").setMessage(message).setPositiveButton("확인") { _, _ -> result.confirm() }.setCancelable(false).create().show()
            return true
        }
        override fun onJsConfirm(view: WebView, url: String, message: String, result: JsResult): Boolean {
            // Unlike the alert, this dialog uses the AlertDialogTheme style, and either button
            // resolves the result so the page's confirm() returns true or false.
            val builder = AlertDialog.Builder(ContextThemeWrapper(this@CreedViewCtrl, R.style.AlertDialogTheme))
            builder.setTitle("갓피플성경").setMessage(message).setPositiveButton("확인") { _, _ -> result.confirm() }.setNegativeButton("취소") { _, _ -> result.cancel() }.setCancelable(false).create().show()
            return true
        }
    }

    // WebViewClient 설정 (카카오톡 로그인 등 처리를 위해 필요)
    inner class WebviewClientWebStore : WebViewClient() {
        //하이퍼 링크로 넘어온 웹URL은 이창에서 처리한다.
        override fun onPageStarted(view: WebView?, url: String?, favicon: Bitmap?) {
            url?.let{ Log.v("onPageStarted", it) }
            super.onPageStarted(view, url, favicon)
        }
        override fun onPageFinished(view: WebView?, url: String?) {
            url?.let{ Log.v("onPageFinished", it) }
            super.onPageFinished(view, url)
        }
        override fun shouldOverrideUrlLoading(view: WebView?, url: String?): Boolean {
            // Older overload, used by WebView versions that don't call the WebResourceRequest
            // version; it shares the same routing and throws if url is null.
            return process_shouldOverrideUrlLoading(Uri.parse(url), url!!)
        }

        override fun shouldOverrideUrlLoading(view: WebView?, request: WebResourceRequest): Boolean {
            val url = request.url
            val strUrl = url.toString()

            // Handle Kakao sign-in / openid intent scheme
            if (request.url.scheme == "intent") {
                try {
                    // An intent: URL is turned into an Intent; resolveActivity returns null when
                    // no installed app can handle it.
                    val intent = Intent.parseUri(request.url.toString(), Intent.URI_INTENT_SCHEME)
                    // Try to open intent
                    if (intent.resolveActivity(packageManager) != null) {
                        startActivity(intent)
                        Log.d("kakao", "ACTIVITY: " + intent.`package`)
                        return true
                    }
                    // If Kakao Talk is not installed, browser will be opened
                    else {
                        // The fallback page named in the intent is loaded into this same WebView.
                        val fallbackUrl = intent.getStringExtra("browser_fallback_url")
                        fallbackUrl?.let {
                            view!!.loadUrl(it)
                            Log.d("kakao", "FALLBACK: " + it)
                            return true
                        }

                        // Reached when no app handles the intent and there is no fallback URL;
                        // returning true stops the WebView from trying to load the intent: URL
                        // itself.
                        Log.e("kakao", "Could not parse anythings")
                        CC.toastCenter(this@CreedViewCtrl,"카카오톡이 설치되어 있지 않습니다.")
                        return true
                    }
                } catch (e: URISyntaxException) {
                    Log.e("kakao", "Invalid intent request", e)
                    return true
                }
            }
            return process_shouldOverrideUrlLoading(url, strUrl)
        }

        private fun  process_shouldOverrideUrlLoading(url: Uri, urlString: String): Boolean {

            if(urlString.contains("market://")){
                val intent = Intent(Intent.ACTION_VIEW, Uri.parse(urlString))
                startActivity(intent)
                return true
            }

            // The intent's package is checked with getLaunchIntentForPackage; if the app is
            // missing the store page for that package opens instead. Any exception, including a
            // null package, is only printed and the URL falls through to the code below.
            if(CC.isFenvaVelURLScheme(urlString)){
                try {
                    val intent = Intent.parseUri(urlString, Intent.URI_INTENT_SCHEME)
                    Log.v("intent.getPackage()",intent.`package`+"::")
                    val existPackage = packageManager.getLaunchIntentForPackage(intent.`package`!!)
                    Log.v("existPackage","$existPackage")
                    // 앱이 없으면 마켓으로 이동
                    if (existPackage != null) {
                        startActivity(intent)
                    } else {
                        val marketIntent = Intent(Intent.ACTION_VIEW)
                        marketIntent.setData(Uri.parse("market://details?id=" + intent.`package`))
                        startActivity(marketIntent)
                    }
                    return true
                } catch (e: Exception) { e.printStackTrace() }
            }

            val pathUrl: String = url.path ?: ""
            val schemeUrl: String = url.scheme.toString()
            val hostUrl: String = url.host.toString()
            val name = url.lastPathSegment
            val query: String? = url.query
            var ext = ""

            try {
                // The extension is taken from the last path segment after its last dot, only for
                // the log line below: ".../files/a.pdf" gives "pdf", while a segment with no dot
                // gives the whole segment, because lastIndexOf returns -1 and substring starts at
                // 0.
                if (urlString.contains(".")) ext = name!!.substring(name!!.lastIndexOf(".") + 1)
            } catch (e: Exception) { e.printStackTrace() }

            Log.e("shouldOverrideUrlLoading", "$urlString::$ext")

            // false lets the WebView load the URL itself.
            return false
        }
    }
}
