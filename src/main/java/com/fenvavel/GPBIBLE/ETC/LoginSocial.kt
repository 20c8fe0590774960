/*
 * Hosts a login web page in a WebView and connects it to native Kakao, Naver and Google sign-in.
 * The page sends a JSON message with a "func" field to postMessage. The activity runs the matching
 * provider flow and hands the resulting token back by calling the page's forApp_loginSuccess
 * function. A "SuccessLogin" message stores the login through CC and schedules a sync count, whose
 * progress arrives as local "sync_progress" broadcasts that drive a loading dialog. The
 * WebViewClient decides which navigations stay in the page and which go to other apps or CC
 * helpers. The receiver is registered in onCreate and unregistered in onDestroy.
 */
package com.fenvavel.GPBIBLE.ETC

import android.content.BroadcastReceiver
import android.content.Context
import android.content.DialogInterface
import android.content.Intent
import android.content.IntentFilter
import android.content.SharedPreferences
import android.graphics.Bitmap
import android.net.Uri
import android.os.Bundle
import android.os.Handler
import android.util.Log
import android.view.ContextThemeWrapper
import android.view.View
import android.webkit.JavascriptInterface
import android.webkit.JsResult
import android.webkit.WebChromeClient
import android.webkit.WebResourceRequest
import android.webkit.WebView
import android.webkit.WebViewClient
import android.widget.TextView

import androidx.activity.result.contract.ActivityResultContracts
import androidx.appcompat.app.AlertDialog
import androidx.localbroadcastmanager.content.LocalBroadcastManager

import com.fenvavel.GPBIBLE.BaseActivity
import com.fenvavel.GPBIBLE.CC
import com.fenvavel.GPBIBLE.GT_BaseActivity
import com.fenvavel.GPBIBLE.R
import com.google.android.gms.auth.api.signin.GoogleSignIn
import com.google.android.gms.auth.api.signin.GoogleSignInClient
import com.google.android.gms.auth.api.signin.GoogleSignInOptions
import com.google.android.gms.common.api.ApiException
import com.kakao.sdk.auth.model.OAuthToken
import com.kakao.sdk.common.model.ClientError
import com.kakao.sdk.common.model.ClientErrorCause
import com.kakao.sdk.user.UserApiClient
import com.navercorp.nid.NaverIdLoginSDK
import com.navercorp.nid.oauth.OAuthLoginCallback

import java.net.MalformedURLException
import java.net.URISyntaxException
import java.net.URL

import org.json.JSONException
import org.json.JSONObject

class LoginSocial : BaseActivity() {
    /**
     * lateinit, so it must be assigned in onCreate before any bridge call, sign-in callback or
     * sendTokenToWeb touches it.
     */
    private lateinit var webView: WebView
    
    /**
     * Built once by initLoadingDialog and shown or dismissed only by mSyncProgressReceiver. It
     * stays null until onCreate reaches initLoadingDialog, which is why the receiver checks it for
     * null.
     */
    private var mLoadingDialog: AlertDialog? = null
    /**
     * Text view inside the loading dialog's layout; the receiver rewrites it with connection and
     * percentage messages.
     */
    private var mLoadingMessage: TextView? = null
    private lateinit var mGoogleSignInClient: GoogleSignInClient

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_login_kakao)

        // 네이버 SDK 초기화
        NaverIdLoginSDK.initialize(this, getString(R.string.naver_client_id), getString(R.string.naver_client_secret), "예시앱")
        
        // 구글 로그인 초기화
        val gso = GoogleSignInOptions.Builder(GoogleSignInOptions.DEFAULT_SIGN_IN)
            .requestIdToken("YOUR_GOOGLE_WEB_CLIENT_ID.apps.googleusercontent.com")
            .requestEmail()
            .build()
        // The options request an ID token and email, and googleLoginLauncher forwards that ID
        // token rather than an access token to the page.
        mGoogleSignInClient = GoogleSignIn.getClient(this, gso)

        webView = findViewById(R.id.webview)
        // JavaScript must be on for both directions: page scripts calling postMessage and the
        // evaluateJavascript calls made by sendTokenToWeb.
        webView.settings.javaScriptEnabled = true
        webView.settings.domStorageEnabled = true
        webView.webChromeClient = WebChromeClientGPBIBLE()
        // Page scripts reach the bridge as BIBLE_Android_interface.postMessage(jsonString).
        webView.addJavascriptInterface(WebAppInterface(this), "BIBLE_Android_interface")

        webView.webViewClient = WebviewClientWebStore()

        // Loaded only after the chrome client, bridge and view client are installed, so the page's
        // first navigations and calls already go through them.
        webView.loadUrl("https://user-dev.company.example:8085/login")

        initLoadingDialog()

        // The receiver reads mLoadingDialog, which initLoadingDialog has just created, so a
        // broadcast arriving right after registration finds the dialog ready.
        LocalBroadcastManager.getInstance(this).registerReceiver(mSyncProgressReceiver, IntentFilter("sync_progress"))
    }

    private fun initLoadingDialog() {
        val builder = AlertDialog.Builder(ContextThemeWrapper(this, R.style.AlertDialogTheme))
        val v: View = this.layoutInflater.inflate(R.layout.dialog_loading, null)
        mLoadingMessage = v.findViewById<TextView>(R.id.tv_progress_message)
        builder.setView(v)
        // Not cancelable, so back presses and outside taps don't close it; only a "finish"
        // broadcast dismisses it.
        builder.setCancelable(false)
        mLoadingDialog = builder.create()
    }

    // --- SNS 로그인 로직 시작 ---

    private fun loginKakao() {
        // Shared by both account-login paths. Failures are only logged, so the page gets no
        // callback when sign-in fails.
        val callback: (OAuthToken?, Throwable?) -> Unit = { token, error ->
            if (error != null) {
                Log.e("KakaoLogin", "카카오 계정 로그인 실패", error)
            } else if (token != null) {
                sendTokenToWeb("kakao", token.accessToken)
            }
        }

        // Prefers the KakaoTalk app when it is installed and otherwise goes straight to account
        // login.
        if (UserApiClient.instance.isKakaoTalkLoginAvailable(this)) {
            // A user cancel ends the flow silently. Any other error retries through
            // loginWithKakaoAccount with the shared callback, so the user may see a second sign-in
            // screen.
            UserApiClient.instance.loginWithKakaoTalk(this) { token, error ->
                if (error != null) {
                    // 카카오톡 로그인 취소 등
                    if (error is ClientError && error.reason == ClientErrorCause.Cancelled) return@loginWithKakaoTalk
                    // 다른 에러면 카카오계정으로 로그인 시도
                    UserApiClient.instance.loginWithKakaoAccount(this, callback = callback)
                } else if (token != null) {
                    sendTokenToWeb("kakao", token.accessToken)
                }
            }
        } else {
            UserApiClient.instance.loginWithKakaoAccount(this, callback = callback)
        }
    }

    private fun loginNaver() {
        val naverLoginCallback: OAuthLoginCallback = object : OAuthLoginCallback {
            override fun onSuccess() {
                // The token is read from the SDK after success instead of arriving as a callback
                // argument; if it is null, the page is never called.
                val accessToken = NaverIdLoginSDK.getAccessToken()
                if (accessToken != null) {
                    sendTokenToWeb("naver", accessToken)
                }
            }
            override fun onFailure(httpStatus: Int, message: String) { Log.e("NaverLogin", "네이버 실패: $message") }
            // onError is routed into onFailure, so both kinds of failure end in the same log line.
            override fun onError(errorCode: Int, message: String) { onFailure(errorCode, message) }
        }
        NaverIdLoginSDK.authenticate(this, naverLoginCallback)
    }

    /**
     * Registered as a property initializer so it exists before the activity is started, as the
     * Activity Result API requires. getResult throws ApiException on failure or cancel, and the
     * catch shows the status code in a toast.
     */
    private val googleLoginLauncher = registerForActivityResult(
        ActivityResultContracts.StartActivityForResult()) { result ->
        val task = GoogleSignIn.getSignedInAccountFromIntent(result.data)
        try {
            val account = task.getResult(ApiException::class.java)
            val idToken = account.idToken
            Log.i("GoogleLogin", "구글 로그인 성공")
            // A sign-in that succeeds without an ID token shows a toast instead of calling the
            // page.
            if (idToken != null) {
                sendTokenToWeb("google", idToken)
            } else {
                CC.toastCenter(applicationContext, "구글 토큰을 가져오지 못했습니다.")
            }
        } catch (e: ApiException) {
            Log.e("GoogleLogin", "구글 로그인 실패: ${e.statusCode}", e)
            CC.toastCenter(applicationContext, "구글 로그인 실패 (코드: ${e.statusCode})")
        }
    }

    private fun loginGoogle() {
        val signInIntent = mGoogleSignInClient.getSignInIntent()
        googleLoginLauncher.launch(signInIntent)
    }

    /**
     * Wraps the token and provider name in single quotes inside a JavaScript call and runs it on
     * the UI thread, because SDK callbacks may arrive on other threads. For example, ("naver",
     * "abc") evaluates forApp_loginSuccess('abc', 'naver'). The null callback means the page's
     * return value is ignored.
     */
    private fun sendTokenToWeb(snsType: String, token: String) {
        Log.i("sendTokenToWeb", snsType)
        runOnUiThread {
            webView.evaluateJavascript("forApp_loginSuccess('$token', '$snsType')", null)
        }
    }

    /**
     * Acts only on the "start", "finish" and "counting" values of the "message" extra; other
     * values, and messages CC.bNotNil rejects, are ignored.
     */
    private val mSyncProgressReceiver: BroadcastReceiver = object : BroadcastReceiver() {
        override fun onReceive(context: Context, intent: Intent) {
            val message: String? = intent.getStringExtra("message")
            if (CC.bNotNil(message)) {
                when (message) {
                    "start" -> {
                        // The isShowing check keeps repeated "start" broadcasts from reshowing the
                        // dialog or resetting its text mid-sync.
                        if (mLoadingDialog != null && !mLoadingDialog!!.isShowing) {
                            mLoadingMessage?.text = "동기화 서버에 접속 중입니다..."
                            mLoadingDialog!!.show()
                        }
                    }
                    "finish" -> {
                        if (mLoadingDialog != null && mLoadingDialog!!.isShowing) {
                            mLoadingDialog!!.dismiss()
                        }
                    }
                    "counting" -> {
                        val cnt = intent.getIntExtra("cnt", 0)
                        // Adds to a running total held in CC that nothing here resets, so counts
                        // accumulate across broadcasts against CC._iCountAllForSync.
                        CC._iCountingForSyncLogin += cnt
                        try {
                            // In the percentage branch, 50 counted of 200 gives 50f / 200 * 100 =
                            // 25.0, shown as "[25.00% ...". Any exception while computing or
                            // formatting is printed, and the previous text stays.
                            val ansProgress = if(CC._iCountingForSyncLogin / CC._iCountAllForSync * 100 >= 100) "동기화 100% 완료"
                            else String.format("[%1.2f%% 완료]\n\n동기화 중입니다..",  CC._iCountingForSyncLogin.toFloat() / CC._iCountAllForSync * 100)

                            mLoadingMessage?.text = ansProgress
                        } catch (e: Exception) {
                            e.printStackTrace()
                        }
                    }
                }
            }
        }
    }

    override fun onDestroy() {
        // Pairs with the registration in onCreate, so the receiver no longer touches this
        // activity's dialog once it is destroyed.
        LocalBroadcastManager.getInstance(this).unregisterReceiver(mSyncProgressReceiver)
        super.onDestroy()
    }

    inner class WebAppInterface(private val mContext: Context) {
        @JavascriptInterface
        fun postMessage(param: String?) {
            Log.v("param", param?:"null")
            // A null message becomes an empty object, which has no "func", so nothing runs.
            val param = param?:"{}"
            try {
                val jObject = JSONObject(param)
                val func = jObject.optString("func")
                // optString returns an empty string when "func" is absent, and names not listed
                // below fall through the when statement without effect.
                if(CC.bNotNil(func)) {
                    runOnUiThread {
                        when (func) {
                            "kakaoLogin" -> loginKakao()
                            "googleLogin" -> loginGoogle()
                            "naverLogin" -> loginNaver()
                            "SuccessLogin" -> {
                                val pageUri = Uri.parse(webView.url ?: "")
                                // Acts on the message only while the WebView is on an https page
                                // of the expected login host; otherwise it returns without storing
                                // anything.
                                if (pageUri.scheme != "https" || pageUri.host != "user-dev.company.example") return@runOnUiThread
                                CC.toastCenter(applicationContext, "예시컴퍼니 인증 성공")
                                // Clears the stored sync user id with a synchronous commit before
                                // CC.setLogin receives the whole message JSON.
                                var editor: SharedPreferences.Editor = CC.config_setting.edit()
                                editor.putString("user id for sync", "")
                                editor.commit()
                                CC.setLogin(jObject.toString(), this@LoginSocial)
                                // Handler() binds to the current looper, here the UI thread
                                // because this runs inside runOnUiThread, so SyncCountAll runs on
                                // the main thread about 1000 ms later.
                                Handler().postDelayed( {
                                    CC.SyncCountAll(this@LoginSocial, true)
                                }, 1000);
                            }
                            "getLastLoginType" -> {
                            }
                            "setLastLoginType" -> {
                            }
                        }
                    }
                }
            }catch (e: JSONException)
            {
                e.printStackTrace()
            }
        }
    }

    inner class WebChromeClientGPBIBLE: WebChromeClient() {
        /**
         * Returning true tells the WebView the app shows the alert. The page's script stays
         * blocked until result.confirm runs, and because the dialog can't be cancelled, the button
         * is the only way out.
         */
        override fun onJsAlert(view: WebView, url: String, message: String, result: JsResult): Boolean {
            val builder = AlertDialog.Builder(this@LoginSocial)
            builder.setTitle("예시컴퍼니")
                .setMessage(message)
                .setPositiveButton("확인") { _: DialogInterface?, _: Int -> result.confirm() }

            // 대화상자 밖의 화면을 눌러도 대화 상자가 사라지지 않도록 하기 위해 사용
            builder.setCancelable(false)
            builder.create().show()
            return true
        }

        /**
         * The page's confirm() receives true from the positive button via result.confirm and false
         * from the negative button via result.cancel.
         */
        override fun onJsConfirm(view: WebView, url: String, message: String, result: JsResult): Boolean {
            val builder = AlertDialog.Builder(
                ContextThemeWrapper(
                    this@LoginSocial,
                    R.style.AlertDialogTheme
                )
            )
            builder.setTitle("예시앱")
                .setMessage(message)
                .setPositiveButton("확인") { _: DialogInterface?, _: Int -> result.confirm() }
                .setNegativeButton("취소") { _: DialogInterface?, _: Int -> result.cancel() }

            // 대화상자 밖의 화면을 눌러도 대화 상자가 사라지지 않도록 하기 위해 사용
            builder.setCancelable(false)
            builder.create().show()
            return true
        }
    }

    inner class WebviewClientWebStore: WebViewClient() {
            override fun onPageStarted(view: WebView?, url: String?, favicon: Bitmap?) {
                if (url != null) {
                    Log.v("onPageStarted", url)
                }
                super.onPageStarted(view, url, favicon)
            }

            override fun onPageFinished(view: WebView?, url: String?) {
                if (url != null) {
                    Log.v("onPageFinished", url)
                }
                super.onPageFinished(view, url)
            }

            /**
             * Older string-based overload; it skips the intent-scheme handling of the request
             * overload below and goes straight to the shared router.
             */
            override fun shouldOverrideUrlLoading(view: WebView?, url: String?): Boolean {
                val uri = Uri.parse(url)
                return process_shouldOverrideUrlLoading(uri, url)
            }

            override fun shouldOverrideUrlLoading(view: WebView?, request: WebResourceRequest): Boolean {

                val uri = request.url
                val url:String = uri.toString()

                // Every branch for intent: URLs returns true, so the WebView never tries to load
                // the raw intent URL itself.
                if (request.url.scheme == "intent") {
                    try {
                        // Intent 생성
                        val intent = toBrowsableIntent(Intent.parseUri(request.url.toString(), Intent.URI_INTENT_SCHEME))

                        // Intent 실행 가능여부 체크
                        if (intent.resolveActivity(this@LoginSocial.getPackageManager()) != null) {
                            // Intent 실행 (카카오톡 실행)
                            startActivity(intent)
                            Log.d("kakao", "ACTIVITY: " + intent.getPackage())
                            return true
                        }

                        // Fallback URL이 있는 경우, 이동
                        val fallbackUrl = intent.getStringExtra("browser_fallback_url")
                        // When no activity can handle the intent, the page's browser_fallback_url
                        // extra, if present, is loaded in this same WebView instead.
                        if (fallbackUrl != null) {
                            view!!.loadUrl(fallbackUrl)
                            Log.d("kakao", "FALLBACK: $fallbackUrl")
                            return true
                        }

                        // Intent 및 Fallback URL 모두 실행 불가능한 경우(카카오톡 미설치 & Fallback URL 없는 경우)
                        Log.e("kakao", "Could not parse anythings")
                        // The toast uses the context held by GT_BaseActivity.WebViewClient_MTS
                        // rather than this activity.
                        CC.toastCenter(GT_BaseActivity.WebViewClient_MTS.mContext, "카카오톡이 설치되어 있지 않습니다.")

                        return true
                    } catch (e: URISyntaxException) {
                        Log.e("kakao", "Invalid intent request", e)
                        return true
                    }
                } else {
                    return process_shouldOverrideUrlLoading(uri, url)
                }
            }
            /**
             * Adding BROWSABLE and clearing component and selector means the parsed intent
             * resolves only to activities that accept browsable links, not to a component named in
             * the URL. It changes and returns the same Intent object.
             */
            private fun toBrowsableIntent(intent: Intent): Intent {
                intent.addCategory(Intent.CATEGORY_BROWSABLE)
                intent.component = null
                intent.selector = null
                return intent
            }

            private fun process_shouldOverrideUrlLoading(uri: Uri?, url: String?): Boolean{

                // Market links are handed to the system; no handler check is made first.
                if(url!!.contains("market://"))
                {
                    val marketLaunch = Intent(Intent.ACTION_VIEW, Uri.parse(url))
                    this@LoginSocial.startActivity(marketLaunch)
                    return true
                }else if(CC.isFenvaVelURLScheme(url)){
                    try{
                        val intent = toBrowsableIntent(Intent.parseUri(url, 1))

                        Log.v("intent.getPackage()", intent.getPackage()+"::")
                        val existPackage: Intent?  = this@LoginSocial.getPackageManager().getLaunchIntentForPackage(intent.getPackage()!!)
                        Log.v("existPackage", ""+existPackage)
                        if (existPackage != null) {
                            this@LoginSocial.startActivity(intent)
                        } else {
                            val marketIntent = Intent(Intent.ACTION_VIEW)
                            marketIntent.data = Uri.parse("market://details?id=" + intent.getPackage())
                            this@LoginSocial.startActivity(marketIntent)
                        }
                        return true
                    }catch (e:Exception){
                        e.printStackTrace()
                    }
                }
                // A URL that java.net.URL can't parse returns false, so the WebView loads it
                // itself.
                val path: String = try { URL(url).getPath() } catch (e: MalformedURLException) { return false }
                val scheme: String? = uri!!.getScheme()
                val host: String? = uri.getHost()
                val lastPath: String? = uri.getLastPathSegment()
                val query: String? = uri.getQuery()
                // ext is the text after the last dot of the last path segment, for example "jpg"
                // for a path ending in photo.jpg. It is only logged, and if lastPath is null the
                // exception is caught and ext stays empty.
                var ext: String = ""
                try{
                    if(url.contains(".")){
                        ext = lastPath!!.substring(lastPath.lastIndexOf(".") + 1)
                    }
                }catch (e:Exception){
                    e.printStackTrace();
                }

                Log.e("shouldOverrideUrlLoading", url+"::"+ext)

                // Image links are downloaded through CC instead of being opened. The test uses the
                // path, so a ".png" appearing only in the query string doesn't trigger it.
                if(path.contains(".jpg") || path.contains(".png") || path.contains(".gif")){
                    CC.asyncSavingImageWithURL(GT_BaseActivity.WebViewClient_MTS.mContext, url);
                    return true
                }

                // Routes accepted by CC.isRoute_scheme and the store host stay in this WebView.
                if(CC.isRoute_scheme(scheme, host, lastPath, query) || CC.bEqual(host, "store.company.example"))
                {
                    return false
                }
                // The order of checks matters: a member-host URL containing logout=ok is handled
                // here and never reaches the logout=ok branch.
                if(url.contains("member.company.example"))
                {
                    if(url.contains("login.html")){
                        CC._LOGIN_(GT_BaseActivity.WebViewClient_MTS.mContext)
                    }else if(url.contains("logout.html")){
                        CC.setLogout(GT_BaseActivity.WebViewClient_MTS.mContext)
                    }
                    else {
                        CC.openWebPageToPath(url, GT_BaseActivity.WebViewClient_MTS.mContext)
                    }
                    return true
                }
                else if(url.contains("logout=ok"))
                {
                    CC.setLogout(GT_BaseActivity.WebViewClient_MTS.mContext);
                    return true;
                }
                else if( url.contains("mall.company.example")
                        || url.contains("www.company.example")
                        || url.contains("?GO="))
                {
                    CC.openWebPageToPath(url, GT_BaseActivity.WebViewClient_MTS.mContext);
                    return true;
                }
                // Any URL not matched above loads normally in this WebView.
                return false
            }
        }
}
