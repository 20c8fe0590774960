/*
 * Hosts a bundled HTML dictionary page in a WebView and answers its requests from local SQLite
 * data. The page sends JSON messages through a JavaScript bridge. postMessage dispatches each one
 * by its "func" key on the UI thread, runs a query helper, builds a reply with "success" and
 * either data or an error code, and hands the reply back by loading a "javascript:forApp_..." URL.
 * Link clicks go through the WebView client, which routes store, app-scheme, image, verse-link,
 * member and shop URLs to native handlers. Local broadcasts reload the page after login or logout,
 * and the back key is forwarded to the page.
 */
package com.fenvavel.GPBIBLE.MODAL

import android.app.AlertDialog
import android.content.BroadcastReceiver
import android.content.ClipData
import android.content.ClipboardManager
import android.content.Context
import android.content.Intent
import android.content.IntentFilter
import android.content.res.Configuration
import android.database.SQLException
import android.graphics.Bitmap
import android.graphics.Color
import android.net.Uri
import android.os.Bundle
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

import com.fenvavel.GPBIBLE.CC
import com.fenvavel.GPBIBLE.R
import com.fenvavel.GPBIBLE.DBHelper.HelperMyBIBLE
import com.fenvavel.GPBIBLE.ETC.AppColorClass
import com.fenvavel.GPBIBLE.ETC.GPBibleWebView

import java.net.URL

import org.json.JSONArray
import org.json.JSONException
import org.json.JSONObject

/**
 * Full-screen dictionary activity. The WebView, the intent's starting verse and the receivers are
 * set up once in onCreate. All later traffic is page-to-native calls through the bridge and
 * native-to-page calls through webVw_dict.loadUrl.
 */
class DictionaryWeb_OLD : AppCompatActivity() {
    lateinit var mContext: Context

    var _startPath = ""
    var _isBuilding = false

    lateinit var initURL: String
    /**
     * The only WebView here. Every reply to the page, the back-key forwarding and the reload after
     * login or logout all go through its loadUrl.
     */
    lateinit var webVw_dict: GPBibleWebView

    lateinit var appColorClass: AppColorClass

    override fun onCreate(savedInstanceState: Bundle?) {
        // Fills the shared CC.config_setting preferences only when they are still null, so an
        // instance that another screen already set is kept. This runs before super.onCreate.
        if (CC.config_setting == null) CC.config_setting = getSharedPreferences("config_setting",
            Context.MODE_PRIVATE
        )

        // Must exist before initColor runs further down, because initColor reads the background
        // alpha from this instance.
        appColorClass = AppColorClass()
        super.onCreate(savedInstanceState)

        // This layout must contain webVw_store, black_alpha_background and layout_outer, since
        // onCreate, initColor and the rotation code look these views up by id.
        setContentView(R.layout.x_activity_modal_store_new)

        mContext = this

        webVw_dict = findViewById<GPBibleWebView>(R.id.webVw_store)
        // The page needs JavaScript for the bridge and the forApp_ callbacks. It also needs DOM
        // storage and database storage for its own state.
        webVw_dict.settings.javaScriptEnabled = true
        webVw_dict.settings.domStorageEnabled = true
        webVw_dict.settings.databaseEnabled = true
        // Exposes postMessage to page scripts under the name BIBLE_Android_interface. The page
        // sends one JSON string per request.
        webVw_dict.addJavascriptInterface(JavascriptInterfaceGPBIBLE(this), "BIBLE_Android_interface")
        webVw_dict.settings.defaultTextEncodingName = "utf-8"
        // LOAD_NO_CACHE makes every load go to the source instead of the HTTP cache. A textZoom of
        // 100 keeps the page at its designed text size.
        webVw_dict.settings.cacheMode = WebSettings.LOAD_NO_CACHE
        webVw_dict.settings.textZoom = 100
        // The chrome client turns JavaScript alert and confirm calls into native dialogs. The view
        // client intercepts link navigation.
        webVw_dict.setWebChromeClient(WebChromeClientGPBIBLE())
        webVw_dict.setWebViewClient(WebviewClientWebDict())

        // set url
        val myIntent = intent
        val sPath = myIntent.getStringExtra("sPath")
        initURL = CC.StorePath("/store")
        // Uses the caller's "sPath" extra when one is given, otherwise the store path built from
        // "/store".
        _startPath = sPath ?: initURL

        // Both receivers are registered on the app-local broadcast bus and are removed again in
        // onDestroy. Without that, the activity would stay reachable after it is destroyed.
        LocalBroadcastManager.getInstance(this).registerReceiver(
            mMessageReceiver,
            IntentFilter("custom-event-name")
        )

        LocalBroadcastManager.getInstance(this).registerReceiver(
            mMessageReceiverStore,
            IntentFilter("custom-event-store")
        )

        // Called after setContentView because initColor looks up black_alpha_background in the
        // inflated layout.
        initColor()

        val unit_code = intent.getIntExtra("init_unit_code", -1)
        val unit_jeol = intent.getIntExtra("init_unit_jeol", -1)
        // The verse the screen should open on. The page reads it back through the "initDict"
        // message. A missing extra becomes -1, so the page then receives "-1" for both values.
        init_unit_code = intent.getIntExtra("init_unit_code", -1)
        init_unit_jeol = intent.getIntExtra("init_unit_jeol", -1)

        // Always starts from the bundled index page. The page then asks for its data over the
        // bridge, for example with initDict.
        webVw_dict.loadUrl("file:///android_asset/index.html");
    }


    /**
     * The defaults of 0 never reach the page, because onCreate overwrites both fields before the
     * page loads.
     */
    var init_unit_code = 0
    var init_unit_jeol = 0

    inner class JavascriptInterfaceGPBIBLE(var mContext: Context) {


        @JavascriptInterface
        fun postMessage(param: String?) {
            Log.v("param", param.toString())
            try {
                // A null or malformed param makes the JSONObject constructor throw JSONException.
                // The catch at the end of the method handles that, so nothing is dispatched.
                val args = JSONObject(param)
                val taskName = args.optString("func")
                if (CC.bNotNil(taskName)) {
                    // Bridge calls arrive on a WebView background thread, but WebView.loadUrl,
                    // dialogs and startActivity must run on the main thread. For that reason the
                    // whole dispatch is posted to it.
                    this@DictionaryWeb_OLD.runOnUiThread {
                        when (taskName) {
                            "initDict" -> {
                                // Sends the verse from the launching intent as string values. For
                                // example, extras 12 and 3 become
                                // {"unit_code":"12","unit_jeol":"3"} in the forApp_initDict call.
                                val jsonObject = JSONObject()
                                jsonObject.put("unit_code", init_unit_code.toString())
                                jsonObject.put("unit_jeol", init_unit_jeol.toString())
                                Log.e("initDict",jsonObject.toString())
                                // Native-to-page replies are delivered by loading a javascript:
                                // URL that calls the page's global callback.
                                val fullCall = String.format(
                                    "javascript:forApp_initDict(\"%s\")",
                                    CC.strReplaceForJsonParam(jsonObject.toString())
                                )
                                webVw_dict.loadUrl(fullCall)
                            }
                            "MoveDict" -> {
                                // Echoes the requested verse back through the same forApp_initDict
                                // callback that initDict uses, without any database lookup, so the
                                // page navigates the way it does on first load.
                                val unitCode = args.optString("unit_code")
                                val unitJeol = args.optString("unit_jeol")

                                val jsonObject = JSONObject()
                                jsonObject.put("unit_code", unitCode)
                                jsonObject.put("unit_jeol", unitJeol)

                                Log.e("initDict", jsonObject.toString())
                                val fullCall = String.format(
                                    "javascript:forApp_initDict(\"%s\")",
                                    CC.strReplaceForJsonParam(jsonObject.toString())
                                )
                                webVw_dict.loadUrl(fullCall)
                            }
                            "GetNativeBiblePhrase" -> {
                                val rtnDict = JSONObject()
                                rtnDict.put("task", taskName)

                                val _unit_code = args.optString("unit_code")
                                val _unit_jeol = args.optString("unit_jeol")
                                // Both arguments are required. If either check fails, the reply
                                // carries error_code 1001. A verse with no coded phrases gets 1002
                                // instead.
                                if (CC.bNotNil(_unit_code) && CC.bNotNil(_unit_jeol)) {
                                    val phrase_arr = get_NativeBiblePhrase(_unit_code.toInt(), _unit_jeol.toInt())
                                    if (phrase_arr.isNotEmpty()) {
                                        // Maps the verse code to a book index and chapter.
                                        // CC.get_sBibleNameJJ then gets the verse number as both
                                        // its start and end arguments to title this single verse.
                                        val dict = CC.get_dictBindxAndBjang_iUcode(_unit_code.toInt())
                                        val iBindx: Int = (dict["iBindx"] as Number).toInt()
                                        val iBjang: Int = (dict["iBjang"] as Number).toInt()
                                        val sBookNameJJ = CC.get_sBibleNameJJ(iBindx, iBjang,
                                            _unit_jeol.toInt(), _unit_jeol.toInt())

                                        rtnDict.put("success", true)
                                        // Book indexes up to 39 are labeled "OLD" and higher ones
                                        // "NEW". Index 39 gives "OLD" and index 40 gives "NEW".
                                        rtnDict.put("kind", if (iBindx <= 39) "OLD" else "NEW")
                                        rtnDict.put("phrase_title", sBookNameJJ)
                                        // Each row map from get_NativeBiblePhrase becomes one
                                        // element of phrase_list, in phrase_order.
                                        rtnDict.put("phrase_list", JSONArray(phrase_arr))
                                    }
                                    else {
                                        rtnDict.put("success", false)
                                        rtnDict.put("error_code", 1002)
                                        rtnDict.put("error_msg", "해당 정보 없음")
                                    }
                                } else {
                                    rtnDict.put("success", false)
                                    rtnDict.put("error_code", 1001)
                                    rtnDict.put("error_msg", "잘못된 인수")
                                }
                                // The callback receives the original unit_code and unit_jeol
                                // strings as well as the reply, so the page can match the answer
                                // to its request.
                                val fullCall = String.format(
                                    "javascript:forApp_GetNativeBiblePhrase(\"%s\",\"%s\",\"%s\")",
                                    CC.strReplaceForJsonParam(_unit_code), CC.strReplaceForJsonParam(_unit_jeol),
                                    CC.strReplaceForJsonParam(rtnDict.toString())
                                )
                                webVw_dict.loadUrl(fullCall)
                            }
                            "GetNativeDictWordFind" -> {
                                val rtnDict = JSONObject()
                                rtnDict.put("task", taskName)

                                val strong_code = args.optString("strong_code")

                                if (CC.bNotNil(strong_code)) {
                                    // Returns null when strong_code has no bible_dictionary row.
                                    // That case becomes error_code 2002, and an empty argument
                                    // becomes 2001.
                                    val word_info = GetNativeDictWordFind(strong_code)
                                    if (word_info == null) {
                                        rtnDict.put("success", false)
                                        rtnDict.put("error_code", 2002)
                                        rtnDict.put("error_msg", "해당 정보 없음")
                                    } else {
                                        rtnDict.put("success", true)
                                        rtnDict.put("dict_word_info", word_info)
                                    }
                                } else {
                                    rtnDict.put("success", false)
                                    rtnDict.put("error_code", 2001)
                                    rtnDict.put("error_msg", "잘못된 인수")
                                }

                                Log.i("GetNativeDictWordInfo", rtnDict.toString())

                                // The strong code is passed in front of the reply, so the page
                                // knows which lookup the answer belongs to.
                                val fullCall = String.format(
                                    "javascript:forApp_GetNativeDictWordFind( \"%s\", \"%s\")",
                                    CC.strReplaceForJsonParam(strong_code), CC.strReplaceForJsonParam(rtnDict.toString())
                                )
                                webVw_dict.loadUrl(fullCall)
                            }
                            "GetNativeDictWordInfo" -> {
                                val rtnDict = JSONObject()
                                rtnDict.put("task", taskName)

                                val strong_code = args.optString("strong_code")
                                val type = args.optString("type")

                                if (CC.bNotNil(strong_code)) {
                                    // "type" only has to be present. It is not used in the lookup
                                    // and is echoed back as the first callback argument. A missing
                                    // type gives error_code 2003.
                                    if (CC.bNotNil(type)) {
                                        val word_info = get_NativeDictWordInfo(strong_code)
                                        if (word_info == null) {
                                            rtnDict.put("success", false)
                                            rtnDict.put("error_code", 2002)
                                            rtnDict.put("error_msg", "해당 정보 없음")
                                        } else {
                                            rtnDict.put("success", true)
                                            rtnDict.put("dict_word_info", word_info)
                                        }
                                    } else {
                                        rtnDict.put("success", false)
                                        rtnDict.put("error_code", 2003)
                                        rtnDict.put("error_msg", "type 정보 없음")
                                    }
                                } else {
                                    rtnDict.put("success", false)
                                    rtnDict.put("error_code", 2001)
                                    rtnDict.put("error_msg", "잘못된 인수")
                                }

                                Log.i("GetNativeDictWordInfo", rtnDict.toString())

                                val fullCall = String.format(
                                    "javascript:forApp_GetNativeDictWordInfo( \"%s\", \"%s\", \"%s\")",
                                    CC.strReplaceForJsonParam(type), CC.strReplaceForJsonParam(strong_code), CC.strReplaceForJsonParam(rtnDict.toString())
                                )
                                webVw_dict.loadUrl(fullCall)
                            }
                            "OpenLogin" -> {
                                // Opens the login flow. When login finishes, the page is refreshed
                                // through the "postNotificationAfterLogin" broadcast that
                                // mMessageReceiver handles.
                                CC._LOGIN_(mContext)
                            }
                            "GetBasicInfo" -> {
                                val rtnDict = JSONObject()
                                rtnDict.put("task", taskName)

                                val unitCode = args.optString("unit_code")
                                val unitJeol = args.optString("unit_jeol")

                                // Both arguments must pass CC.bNotNil before toInt is called.
                                // Otherwise the reply carries error_code 4001.
                                if (CC.bNotNil(unitCode) && CC.bNotNil(unitJeol)) {
                                    val dict = CC.get_dictBindxAndBjang_iUcode(unitCode.toInt())
                                    val iBindx: Int = (dict["iBindx"] as Number).toInt()
                                    val iBjang: Int = (dict["iBjang"] as Number).toInt()

                                    val sBookNameJJ = CC.get_sBibleNameJJ(iBindx, iBjang,unitJeol.toInt(), unitJeol.toInt())

                                    rtnDict.put("success", true)
                                    rtnDict.put("kind", if (iBindx <= 39) "OLD" else "NEW")
                                    rtnDict.put( "phrase_title", sBookNameJJ)

                                    val nowJeol = unitJeol.toInt()
                                    // Zero means "no neighbour". Verse 1 gives prev 0 and next 2.
                                    // If CC.get_iJeolSu returns 25 for the chapter, verse 25 gives
                                    // prev 24 and next 0, and verse 5 gives 4 and 6.
                                    val prevJeol = if (nowJeol > 1) nowJeol-1 else 0
                                    val nextJeol = if (nowJeol < CC.get_iJeolSu(unitCode.toInt())) nowJeol+1 else 0
                                    rtnDict.put("prev_jeol", prevJeol)
                                    rtnDict.put("next_jeol", nextJeol)
                                } else {
                                    rtnDict.put("success", false)
                                    rtnDict.put("error_code", 4001)
                                    rtnDict.put("error_msg", "잘못된 인수")
                                }

                                Log.i("GetBasicInfo", rtnDict.toString())

                                val fullCall = String.format(
                                    "javascript:forApp_GetBasicInfo(\"%s\",\"%s\",\"%s\")",
                                    CC.strReplaceForJsonParam(unitCode), CC.strReplaceForJsonParam(unitJeol), CC.strReplaceForJsonParam(rtnDict.toString())
                                )
                                webVw_dict.loadUrl(fullCall)
                            }
                            "InsertDictHistory" -> {
                                val rtnDict = JSONObject()
                                rtnDict.put("task", taskName)

                                // Writes a history entry and sends no callback to the page. Only
                                // the kind "phrase" stores a verse. Every other kind stores the
                                // strong code with zero verse values.
                                val kind = args.optString("kind")
                                // 사전이력 저장하기
                                if (kind == "phrase") {
                                    // optInt yields 0 for a missing or non-numeric value, so such
                                    // a phrase entry is saved with code 0 and verse 0.
                                    val _unit_code = args.optInt("unit_code")
                                    val _unit_jeol = args.optInt("unit_jeol")
                                    CC.insertHstDict(_unit_code, _unit_jeol, "", kind)
                                } else {
                                    val _strong_code = args.optString("strong_code")
                                    CC.insertHstDict(0, 0, _strong_code, kind)
                                }
                            }
                            "GetWordFindList" -> {
                                val rtnDict = JSONObject()
                                rtnDict.put("task", taskName)

                                val strong_code = args.optString("strong_code")

                                // The reply is either a per-book count list with its total, or
                                // error_code 4002 when no book contains the strong code, or 4001
                                // for an empty argument.
                                if (CC.bNotNil(strong_code)) {
                                    val find_list = get_WordFindList(strong_code)
                                    Log.e("result", find_list.toString())
                                    if (CC.bNotZero(find_list)) {
                                        rtnDict.put("success", true)
                                        rtnDict.put("strong_code", strong_code)

                                        // Each entry's "cnt" is a decimal string from
                                        // get_WordFindList. Books with counts "3" and "2" give a
                                        // total_cnt of 5.
                                        var totalFindCnt = 0
                                        for (entry in find_list) {
                                            totalFindCnt += entry["cnt"].toString().toInt()
                                        }
                                        rtnDict.put("total_cnt", totalFindCnt)
                                        rtnDict.put("find_lists", JSONArray(find_list))
                                    }
                                    else {
                                        rtnDict.put("success", false)
                                        rtnDict.put("error_code", 4002)
                                        rtnDict.put("error_msg", "해당 정보 없음")
                                    }
                                } else {
                                    rtnDict.put("success", false)
                                    rtnDict.put("error_code", 4001)
                                    rtnDict.put("error_msg", "잘못된 인수")
                                }
                                val fullCall = String.format(
                                    "javascript:forApp_GetWordFindList(\"%s\", \"%s\")",
                                    CC.strReplaceForJsonParam(strong_code), CC.strReplaceForJsonParam(rtnDict.toString())
                                )
                                webVw_dict.loadUrl(fullCall)
                            }
                            "DownLoadMP3" -> {
                                // 음성파일 다운로드
                                val intentAudioMP3 = Intent(applicationContext, ModalDownAudio::class.java)
                                // Starts the audio download screen and passes the page's "ver"
                                // value as the "_strAudioVer" extra. Nothing is sent back to the
                                // page.
                                intentAudioMP3.putExtra(
                                    "_strAudioVer",
                                    args.optString("ver")
                                )
                                startActivity(intentAudioMP3)

                            }
                            "reCookie" -> {
                                CC.reCookie(mContext)
                            }
                            "OpenHistory" -> {
                                val rtnDict = JSONObject()
                                rtnDict.put("task", taskName)

                                // Reply carries the history as a JSON array, newest first. An
                                // empty history gives error_code 5002.
                                val history_arr = get_OpenHistory()
                                if (CC.bNotZero(history_arr)) {
                                    rtnDict.put("success", true)
                                    rtnDict.put("history_list", history_arr)
                                }
                                else {
                                    rtnDict.put("success", false)
                                    rtnDict.put("error_code", 5002)
                                    rtnDict.put("error_msg", "해당 정보 없음")
                                }

                                Log.v("---", rtnDict.toString())

                                val fullCall = String.format(
                                    "javascript:forApp_OpenHistory(\"%s\")",
                                    CC.strReplaceForJsonParam(rtnDict.toString())
                                )
                                webVw_dict.loadUrl(fullCall)
                            }
                            "GetRecentlyFind" -> {
                                val rtnDict = JSONObject()
                                rtnDict.put("task", taskName)

                                // Reply carries up to 20 recent searches. When there are none, it
                                // gives error_code 6002.
                                val recent_find_arr = get_GetRecentlyFind()
                                if (CC.bNotZero(recent_find_arr)) {
                                    rtnDict.put("success", true)
                                    rtnDict.put("recent_find_list", recent_find_arr)
                                }
                                else {
                                    rtnDict.put("success", false)
                                    rtnDict.put("error_code", 6002)
                                    rtnDict.put("error_msg", "해당 정보 없음")
                                }

                                Log.v("---", rtnDict.toString())

                                val fullCall = String.format(
                                    "javascript:forApp_GetRecentlyFind(\"%s\")",
                                    CC.strReplaceForJsonParam(rtnDict.toString())
                                )
                                webVw_dict.loadUrl(fullCall)
                            }
                            "GetWordFindDetail" -> {
                                val rtnDict = JSONObject()
                                rtnDict.put("task", taskName)

                                val strong_code = args.optString("strong_code")
                                val b_idx = args.optString("b_idx")

                                // The page's b_idx is used as the unit_idx filter in the detail
                                // query, so it must be one of the b_idx values that
                                // GetWordFindList returned for the same strong code.
                                if (CC.bNotNil(strong_code) && CC.bNotNil(b_idx)) {
                                    val find_list = get_WordFindDetail(strong_code, b_idx)
                                    Log.e("result", find_list.toString())
                                    if (CC.bNotZero(find_list)) {
                                        rtnDict.put("success", true)
                                        rtnDict.put("strong_code", strong_code)
                                        // Each detail row has the verse ids and the verse text,
                                        // with the searched word wrapped in a span of class
                                        // "used".
                                        rtnDict.put("find_details", JSONArray(find_list))
                                    }
                                    else {
                                        rtnDict.put("success", false)
                                        rtnDict.put("error_code", 4002)
                                        rtnDict.put("error_msg", "해당 정보 없음")
                                    }
                                } else {
                                    rtnDict.put("success", false)
                                    rtnDict.put("error_code", 4001)
                                    rtnDict.put("error_msg", "잘못된 인수")
                                }
                                val json_str = rtnDict.toString()
                                val fullCall = String.format(
                                    "javascript:forApp_GetWordFindDetail(\"%s\", \"%s\")",
                                    CC.strReplaceForJsonParam(strong_code), CC.strReplaceForJsonParam(json_str)
                                )
                                webVw_dict.loadUrl(fullCall)
                            }
                            "SPshareSNS" -> {
                                // SNS 공유하기
                                var strSubject = args.optString("title")
                                val strURL = args.optString("url")

                                // When a URL is given, it is appended after a separator line.
                                // Title "T" with url "U" is shared as "T", a newline, "------", a
                                // newline, then "U".
                                if (strURL != "") {
                                    strSubject += "\n------\n"
                                    strSubject += strURL
                                }

                                val intentTry = Intent(Intent.ACTION_SEND)
                                intentTry.type = "text/plain"
                                intentTry.putExtra(Intent.EXTRA_TEXT, strSubject)
                                // The system chooser lets the user pick the target app for the
                                // plain-text share.
                                startActivity(Intent.createChooser(intentTry, "공유하기"))
                            }
                            "SPcopyText" -> {
                                // 클립보드에 복사
                                val text = args.optString("text")
                                val clipboard = getSystemService(Context.CLIPBOARD_SERVICE) as ClipboardManager
                                val clip: ClipData = ClipData.newPlainText("text label", text)
                                // Replaces the current primary clip with the page's text. The clip
                                // label is not shown as the content.
                                clipboard.setPrimaryClip(clip)
                            }
                            "SPshowMsg" -> {
                                val msg = args.optString("msg")
                                CC.toastCenter(mContext, msg)
                            }
                            "Close" -> {
                                // Closes the screen. Because onBackPressed only forwards to the
                                // page, this message is how the page ends the activity.
                                finish()
                            }
                        }
                    }
                }
            } catch (e: JSONException) {
                e.printStackTrace()
            }

        }


        fun ERR(errCode: Int, errMsg: String) {

        }
    }


    /**
     * Reloads the bundled page after a login or logout broadcast, so the page starts again with
     * the new session. Any other message is only logged.
     */
    private val mMessageReceiver: BroadcastReceiver = object : BroadcastReceiver() {
        override fun onReceive(context: Context, intent: Intent) {
            val message = intent.getStringExtra("message")
            Log.d("receiver", "Got message: $message")
            if (message == "postNotificationAfterLogin" || message == "postNotificationAfterLogout") {
                afterLoginout()
            }
        }
    }

    /**
     * Registered for "custom-event-store" but only logs the message it receives.
     */
    private val mMessageReceiverStore: BroadcastReceiver = object : BroadcastReceiver() {
        override fun onReceive(context: Context, intent: Intent) {
            val message = intent.getStringExtra("message")
            Log.d("receiver", "Got message: $message")
        }
    }


    override fun onDestroy() {
        // Matches the two registrations in onCreate. Both must be removed before super.onDestroy.
        LocalBroadcastManager.getInstance(this).unregisterReceiver(mMessageReceiver)
        LocalBroadcastManager.getInstance(this).unregisterReceiver(mMessageReceiverStore)

        super.onDestroy()
    }

    override fun onResume() {
        super.onResume()
    }

    override fun onBackPressed() {
        // The back key does not finish the activity. It asks the page to close its own modal, and
        // the page can then send "Close" to end the screen.
        webVw_dict.loadUrl("javascript:forApp_CloseModal()")
    }


    // 웹뷰 클라이언트 (javascript alert 처리)
    inner class WebChromeClientGPBIBLE : WebChromeClient() {
        /**
         * Returning true tells the WebView the alert is handled natively. The dialog cannot be
         * cancelled, so the script stays paused until the button calls result.confirm.
         */
        override fun onJsAlert(view: WebView, url: String, message: String, result: JsResult): Boolean {
            AlertDialog.Builder(this@DictionaryWeb_OLD)
                .setTitle("예시앱")
                .setMessage(message)
                .setPositiveButton("확인") { dialog, which -> result.confirm() }
                .setCancelable(false)
                .create()
                .show()
            return true
        }

        /**
         * The two buttons map to result.confirm and result.cancel, which give true and false to
         * the page's confirm call. The dialog cannot be cancelled, so one of them is always
         * called.
         */
        override fun onJsConfirm(view: WebView, url: String, message: String, result: JsResult): Boolean {
            AlertDialog.Builder(ContextThemeWrapper(this@DictionaryWeb_OLD, R.style.AlertDialogTheme))
                .setTitle("예시앱성경")
                .setMessage(message)
                .setPositiveButton("확인") { dialog, which -> result.confirm() }
                .setNegativeButton("취소") { dialog, which -> result.cancel() }
                .setCancelable(false)
                .create()
                .show()
            return true
        }
    }

    inner class WebviewClientWebDict : WebViewClient() {
        override fun onPageStarted(view: WebView?, url: String?, favicon: Bitmap?) {
            super.onPageStarted(view, url, favicon)
        }

        override fun onPageFinished(view: WebView?, url: String?) {
            super.onPageFinished(view, url)
        }

        /**
         * Older overload that gets only a string. It and the request-based overload below both go
         * through process_shouldOverrideUrlLoading, so the routing is the same on every API level.
         */
        override fun shouldOverrideUrlLoading(view: WebView?, urlString: String?): Boolean {
            val url = Uri.parse(urlString)
            return process_shouldOverrideUrlLoading(url, urlString!!)
        }

        override fun shouldOverrideUrlLoading(view: WebView?, request: WebResourceRequest): Boolean {
            val url = request.url
            val urlString = url.toString()
            return process_shouldOverrideUrlLoading(url, urlString)
        }

        /**
         * Checks run in a fixed order and the first match wins: store links, the app's URL scheme,
         * image paths, verse links, member pages, the logout marker, then shop pages. Returning
         * true means the link was handled natively, and false lets the WebView load it itself.
         */
        private fun process_shouldOverrideUrlLoading(url: Uri, urlString: String): Boolean {
            // 마켓링크
            if (urlString.contains("market://")) {
                val intent = Intent(
                    Intent.ACTION_VIEW,
                    Uri.parse(urlString)
                )
                startActivity(intent)
                return true
            }

            // URL Scheme 처리
            if (CC.isFenvaVelURLScheme(urlString)) {
                var intent: Intent? = null
                try {
                    intent = Intent.parseUri(urlString, Intent.URI_INTENT_SCHEME)
                    Log.v("intent.getPackage()", intent.getPackage() + "::")
                    val existPackage = packageManager.getLaunchIntentForPackage(intent.getPackage()!!)
                    Log.v("existPackage", "" + existPackage)
                    if (existPackage != null) {
                        startActivity(intent)
                    } else {
                        val marketIntent = Intent(Intent.ACTION_VIEW)
                        marketIntent.data = Uri.parse("market://details?id=" + intent.getPackage())
                        startActivity(marketIntent)
                    }
                    return true
                } catch (e: Exception) {
                    e.printStackTrace()
                }
            }
            val urlLastSegment = url.lastPathSegment
            // URL throws for schemes that java.net does not know. In that case the host, query and
            // path come out null, and sPath falls back to empty, so the image check below fails.
            val u = try { URL(urlString) } catch (e: Exception) { null }
            val sHost = u?.host
            val sQuery = u?.query
            val sPath = u?.path ?: ""
            var sExt = ""
            try {
                if (urlString.contains(".")) {
                    // Takes the text after the last dot of the final path segment. For
                    // ".../pic.png" that is "png". It is only used in the log line below.
                    sExt = urlLastSegment!!.substring(urlLastSegment.lastIndexOf(".") + 1)
                }
            } catch (e: Exception) {
                e.printStackTrace()
            }
            Log.e("shouldOverrideUrlLoading", "$urlString::$sExt")
            // Matches on the path only, so "a.jpg?x=1" counts as an image while "?f=a.jpg" does
            // not. Matching links are saved through CC.asyncSavingImageWithURL and never shown in
            // the WebView.
            val isImage =
                (sPath.contains(".jpg")
                        || sPath.contains(".png")
                        || sPath.contains(".gif")
                        )
            if (isImage) {
                CC.asyncSavingImageWithURL(mContext, urlString)
                return true
            }
            if (urlLastSegment == "lnk.spc") {
                // The query string is passed on with the "rv" argument, and the page itself does
                // not navigate.
                CC.doShow_PhraseLink(url.query, "rv", this@DictionaryWeb_OLD)
                return true
            }
            // On the member host, the login and logout pages become native actions. Every other
            // member page goes to CC.openWebPageToPath, so none of them load inside the dictionary
            // view.
            if (urlString.contains("member.vendor.example")) {
                if (urlString.contains("login.html")) {
                    CC._LOGIN_(mContext)
                } else if (urlString.contains("logout.html")) {
                    CC.setLogout(mContext)
                } else {
                    CC.openWebPageToPath(urlString, mContext)
                }
                return true
            }
            // Any URL carrying "logout=ok" logs the user out natively, whatever its host.
            if (urlString.contains("logout=ok")) {
                CC.setLogout(mContext)
                return true
            }
            // Shop pages and any URL with a "?GO=" parameter are handed to CC.openWebPageToPath
            // instead of loading here.
            if (urlString.contains("mall.vendor.example") || urlString.contains("www.vendor.example")
                || urlString.contains("?GO=")
            ) {
                CC.openWebPageToPath(urlString, mContext)
                return true
            }
            return false
        }
    }

    // 색상 적용
    private fun initColor() {
        // 상태바
        window.decorView.systemUiVisibility = View.SYSTEM_UI_FLAG_LIGHT_STATUS_BAR
        // Color set 8 gets a light grey bar. Set 9 gets a darker grey bar and has the
        // light-status-bar flag cleared so the icons turn light. Every other set gets white with
        // dark icons.
        if (AppColorClass.iPresentColorSet == 8) {
            window.statusBarColor = Color.parseColor("#CCCCCC")
        } else if (AppColorClass.iPresentColorSet == 9) {
            window.statusBarColor = Color.parseColor("#9A9999")
            // A bitwise AND with the inverted flag clears only that bit and leaves any other
            // visibility bits alone.
            window.decorView.systemUiVisibility = window.decorView.systemUiVisibility and View.SYSTEM_UI_FLAG_LIGHT_STATUS_BAR.inv() // SET visibility
        } else {
            window.statusBarColor = Color.WHITE
        }


        // 배경색
        val background: TextView = findViewById(R.id.black_alpha_background)
        // The overlay view behind the WebView takes its color, alpha included, from the current
        // color set.
        background.setBackgroundColor(appColorClass.getAlphaOfBackground())
    }

    // 기기 회전시 액션
    override fun onConfigurationChanged(newConfig: Configuration) {
        super.onConfigurationChanged(newConfig)

        // Portrait drops full-screen mode. Landscape turns it on and then widens the outer layout.
        // Other orientation values change nothing.
        if (newConfig.orientation == Configuration.ORIENTATION_PORTRAIT) {
            window.clearFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN)
        } else if (newConfig.orientation == Configuration.ORIENTATION_LANDSCAPE) {
            window.setFlags(
                WindowManager.LayoutParams.FLAG_FULLSCREEN,
                WindowManager.LayoutParams.FLAG_FULLSCREEN
            )

            val layout_outer: RelativeLayout = findViewById<View>(R.id.layout_outer) as RelativeLayout
            // Reads the outer layout's current width at the moment of the configuration change and
            // passes it as the base for the new width.
            val getWidth = layout_outer.width

            this@DictionaryWeb_OLD.set_LANDSCAPE_mode(getWidth)
        }
    }


    // 가로 모드에서 레이아웃 너비 조정
    private fun set_LANDSCAPE_mode(width: Int) {
        // Repeats the full-screen flag set by the caller, so the method also works when called on
        // its own.
        window.setFlags(
            WindowManager.LayoutParams.FLAG_FULLSCREEN,
            WindowManager.LayoutParams.FLAG_FULLSCREEN
        )

        val plus = 100;
        val layout_outer: RelativeLayout = findViewById<RelativeLayout>(R.id.layout_outer)
        val lp = layout_outer.layoutParams as RelativeLayout.LayoutParams
        // Makes the outer layout 100 pixels wider than the width it was given. For example, 1080
        // becomes 1180.
        lp.width = width + plus
        layout_outer.layoutParams = lp

    }

    fun afterLoginout() {
        // Loads the same bundled page as onCreate, so the page starts again and asks for its data
        // anew.
        webVw_dict.loadUrl("file:///android_asset/index.html")
    }

    /**
     * Returns one row map for each coded word of the verse, ordered by phrase_order. The LEFT JOIN
     * keeps a word even when bible_dictionary has no entry for its strong code; then headword and
     * korean_sound come back null. A verse with no rows gives an empty list.
     */
    fun get_NativeBiblePhrase(unit_code: Int, unit_jeol: Int): ArrayList<HashMap<String, String>> {
        val db = CC.dbHelper_GPBIBLE.readableDatabase

        val sql = "SELECT D.`headword`,D.`korean_sound`,C.`phrase_order`,C.`strong_code`,C.`phrase`"
        val join = "FROM bible_code_phrase AS C LEFT JOIN bible_dictionary AS D USING (strong_code)"
        // Both values are Ints, so the interpolated text is plain digits compared with the stored
        // values.
        val where = "WHERE C.`unit_code`='$unit_code' AND C.`unit_jeol`='$unit_jeol'"
        val order = "ORDER BY C.`phrase_order` ASC"

        val rs = db.rawQuery("$sql $join $where $order", null)
        // A count of zero skips the cursor walk, and the empty list tells the caller there is no
        // data for the verse.
        val rowCnt = rs.count

        val rtn_arr = ArrayList<HashMap<String, String>>()
        if (rowCnt > 0) {
            rs.moveToFirst()
            while (!rs.isAfterLast) {
                rtn_arr.add(
                    hashMapOf(
                        "phrase_order"  to rs.getInt(rs.getColumnIndex("phrase_order")).toString(),
                        "phrase"        to rs.getString(rs.getColumnIndex("phrase")),
                        "strong_code"   to rs.getString(rs.getColumnIndex("strong_code")),
                        "headword"      to rs.getString(rs.getColumnIndex("headword")),
                        "korean_sound"  to rs.getString(rs.getColumnIndex("korean_sound"))
                    )
                )
                rs.moveToNext()
            }
        }

        rs.close()

        Log.e("rtn_arr", rtn_arr.toString())

        return rtn_arr
    }


    /**
     * Returns a map from each strong code found to a two-element list of headword and Korean
     * sound. Codes with no dictionary row are simply missing from the map.
     */
    fun get_headword_and_ksound(scodes: ArrayList<String>): HashMap<String, ArrayList<String>> {
        val db = CC.dbHelper_GPBIBLE.readableDatabase

        val sql = "SELECT `headword`, `korean_sound`, `strong_code`"
        val from = "FROM `bible_dictionary`"
        val where = "WHERE `strong_code` IN ('" + TextUtils.join("','", scodes) + "')"

        val rs = db.rawQuery("$sql $from $where", null)
        val rowCount = rs.count

        val rtn_hash: HashMap<String, ArrayList<String>> = HashMap()

        if (rowCount > 0) {
            rs.moveToFirst()
            while (!rs.isAfterLast) {
                // If the same strong code appears in more than one row, the last row read replaces
                // the earlier entry.
                rtn_hash[rs.getString(rs.getColumnIndex("strong_code"))] = arrayListOf(
                    rs.getString(rs.getColumnIndex("headword")),
                    rs.getString(rs.getColumnIndex("korean_sound"))
                )
                rs.moveToNext()
            }
        }
        rs.close()

        return rtn_hash
    }


    /**
     * Looks up one dictionary entry by strong code and returns it as JSON. It returns null when no
     * row matches. The code is passed as a bound argument instead of being spliced into the SQL.
     */
    fun get_NativeDictWordInfo(strong_code: String): JSONObject? {
        val db = CC.dbHelper_GPBIBLE.readableDatabase

        val sql = "SELECT `strong_code`, `headword`, `pronunciation`, `number_of_use`, `korean_sound`, `grammer_link`, `related_phrase_link`, `word_root_link`, `word_class`, `explanation_link_style`"
        val from = "FROM `bible_dictionary`"
        val where = "WHERE `strong_code` = ?"
        Log.v("get_NativeDictWordInfo", "$sql $from $where")
        val rs = db.rawQuery("$sql $from $where", arrayOf(strong_code))
        val rowCount = rs.count

        val rtn_arr = JSONObject()

        if (rowCount > 0) {
            rs.moveToFirst()
            // Each row writes the same keys, so if several rows share the code, the values of the
            // last row are the ones returned.
            while (!rs.isAfterLast) {
                rtn_arr.put("strong_code", rs.getString(rs.getColumnIndex("strong_code")))
                rtn_arr.put("headword", rs.getString(rs.getColumnIndex("headword")))
                rtn_arr.put("pronunciation", rs.getString(rs.getColumnIndex("pronunciation")))
                rtn_arr.put("number_of_use", rs.getString(rs.getColumnIndex("number_of_use")))
                rtn_arr.put("korean_sound", rs.getString(rs.getColumnIndex("korean_sound")))
                rtn_arr.put("grammer_link", rs.getString(rs.getColumnIndex("grammer_link")))
                rtn_arr.put("related_phrase_link", rs.getString(rs.getColumnIndex("related_phrase_link")))
                rtn_arr.put("word_root_link", rs.getString(rs.getColumnIndex("word_root_link")))
                rtn_arr.put("word_class", rs.getString(rs.getColumnIndex("word_class")))
                // The column explanation_link_style is sent to the page under the shorter key
                // "explanation_link".
                rtn_arr.put("explanation_link", rs.getString(rs.getColumnIndex("explanation_link_style")))

                rs.moveToNext()
            }
            rs.close()

            // Only the first character decides the language label. A code starting with "H" is
            // labeled Hebrew, and any other first character, for example "G", gives Greek.
            val kind = strong_code.substring(0, 1)
            rtn_arr.put("kind", if (kind.equals("H")) "Hebrew" else "Greek" )

            Log.v("rtn_arr", rtn_arr.toString())

            return rtn_arr
        }

        rs.close()
        return null
    }


    /**
     * Same lookup as get_NativeDictWordInfo but with only the code, headword, pronunciation,
     * Korean sound and language label. The null and last-row rules are the same.
     */
    fun GetNativeDictWordFind(strong_code: String): JSONObject? {
        val db = CC.dbHelper_GPBIBLE.readableDatabase

        val sql = "SELECT `strong_code`, `headword`, `pronunciation`, `korean_sound`"
        val from = "FROM `bible_dictionary`"
        val where = "WHERE `strong_code` = ?"
        Log.v("get_NativeDictWordInfo", "$sql $from $where")
        val rs = db.rawQuery("$sql $from $where", arrayOf(strong_code))
        val rowCount = rs.count

        val rtn_arr = JSONObject()

        if (rowCount > 0) {
            rs.moveToFirst()
            while (!rs.isAfterLast) {
                rtn_arr.put("strong_code", rs.getString(rs.getColumnIndex("strong_code")))
                rtn_arr.put("headword", rs.getString(rs.getColumnIndex("headword")))
                rtn_arr.put("pronunciation", rs.getString(rs.getColumnIndex("pronunciation")))
                rtn_arr.put("korean_sound", rs.getString(rs.getColumnIndex("korean_sound")))

                rs.moveToNext()
            }
            rs.close()

            val kind = strong_code.substring(0, 1)
            rtn_arr.put("kind", if (kind.equals("H")) "Hebrew" else "Greek" )

            Log.v("rtn_arr", rtn_arr.toString())

            return rtn_arr
        }

        rs.close()
        return null
    }


    /**
     * Builds per-book results for a strong code. It groups the coded rows by book index, then
     * fetches the verse texts of each book in one query and highlights the matched word in each
     * text.
     */
    fun get_WordFindResult(strong_code: String): ArrayList<HashMap<String, Any>> {
        val db = CC.dbHelper_GPBIBLE.readableDatabase

        val sql = "SELECT *"
        val from = "FROM `bible_code_phrase`"
        val where = "WHERE `strong_code` = ?"
        val order = "ORDER BY `unit_code`, `unit_jeol`"

        val rs = db.rawQuery("$sql $from $where $order", arrayOf(strong_code))
        val rowCount = rs.count

        val rtn_arr = ArrayList<HashMap<String, Any>>()

        if (rowCount > 0) {
            // A LinkedHashMap keeps books in first-seen order. Since rows come sorted by unit_code
            // and unit_jeol, the result lists books in that same order.
            val hash_unit_code = LinkedHashMap<String, ArrayList<String>>()
            val hash_code_bible = HashMap<String, ArrayList<HashMap<String, String>>>()

            rs.moveToFirst()
            while (!rs.isAfterLast) {
                val unit_code = rs.getString(rs.getColumnIndex("unit_code"))
                val dict = CC.get_dictBindxAndBjang_iUcode(unit_code.toInt())
                val b_idx = (dict["iBindx"] as Number).toInt().toString()

                val unit_id = rs.getString(rs.getColumnIndex("unit_id"))

                // The first id of a book starts a new list. Each later id copies the existing list
                // into a fresh one and adds to that, so the book's ids keep the cursor order.
                if (hash_unit_code[b_idx] == null) {
                    hash_unit_code[b_idx] = ArrayList(1)
                    hash_unit_code[b_idx]?.add(unit_id)
                } else {
                    val new_arr = ArrayList<String>()

                    for (item in hash_unit_code[b_idx]!!) {
                        new_arr.add(item)
                    }
                    new_arr.add(unit_id)

                    hash_unit_code[b_idx] = new_arr
                }

                Log.v("hash_unit_code", hash_unit_code.toString())

                val row_arr : HashMap<String, String> = hashMapOf(
                    "unit_id"   to rs.getString(rs.getColumnIndex("unit_id")),
                    "unit_code" to rs.getString(rs.getColumnIndex("unit_code")),
                    "unit_jeol" to rs.getString(rs.getColumnIndex("unit_jeol")),
                    "phrase"    to rs.getString(rs.getColumnIndex("phrase"))
                )

                Log.v("hash_row", row_arr.toString())

                if (hash_code_bible[b_idx] == null) {
                    hash_code_bible[b_idx] = ArrayList(1)
                    hash_code_bible[b_idx]?.add(row_arr)
                } else {
                    val new_arr = ArrayList<HashMap<String, String>>()

                    for (item in hash_code_bible[b_idx]!!) {
                        new_arr.add(item)
                    }

                    new_arr.add(row_arr)

                    hash_code_bible[b_idx] = new_arr
                }

                rs.moveToNext()
            }
            rs.close()

            Log.v("hash_code_bible", hash_code_bible.toString())

            if (CC.bNotZero(hash_unit_code)) {
                for ((key, value) in hash_unit_code) {
                    // Runs one IN query per book, using all of that book's verse ids, and gets
                    // back a map from id to verse text.
                    val phrases = get_find_phrases(value)
                    Log.e("arr_joels", phrases.toString())

                    val sub_arr = ArrayList<HashMap<String, String>>()

                    val code_rows = hash_code_bible[key]
                    if (code_rows != null) {
                        for (row in code_rows) {
                            val c_unit_id = row["unit_id"].toString()
                            val c_unit_code = row["unit_code"].toString()
                            val c_unit_jeol = row["unit_jeol"].toString()
                            val c_used = row["phrase"].toString()

                            // The verse text goes through CC.flattenAllHTML first. Then every
                            // occurrence of the matched word is wrapped in a blue span, so a word
                            // that appears twice is colored twice.
                            var change = CC.flattenAllHTML(phrases[c_unit_id].toString())
                            change = change.replace(c_used, "<span style='color:blue'>$c_used</span>")

                            val sub_row : HashMap<String, String> = hashMapOf(
                                "unit_id"   to c_unit_id,
                                "unit_code" to c_unit_code,
                                "unit_jeol" to c_unit_jeol,
                                "used"      to c_used,
                                "phrase"    to  change
                            )

                            sub_arr.add(sub_row)
                        }
                    }

                    // Adds one entry per book, with cnt as the decimal number of matched rows.
                    // Three matching rows in a book give cnt "3", even if two of them are the same
                    // verse.
                    rtn_arr.add(hashMapOf(
                        "t1" to CC._arrBcode[key.toInt()],
                        "t2" to CC._arrBname[key.toInt()],
                        "cnt" to String.format("%d", value.size),
                        "find_details" to sub_arr
                    ))
                }
                return rtn_arr
            } else return ArrayList()
        }

        rs.close()
        return ArrayList()
    }



    /**
     * Adds a row to dict_find_recently with the strong code and CC.strTodayDateTime. It returns
     * false when execSQL throws SQLException and true otherwise.
     */
    fun insertFindRecently(strong_code: String?): Boolean {
        val time = CC.strTodayDateTime()

        val db = CC.dbHelper_MyBIBLE.writableDatabase
        val sql = String.format("INSERT INTO `dict_find_recently` (`strong_code`,`time`) VALUES ('%s', '%s')", strong_code, time)

        var isSuccess = true
        try{
            db.execSQL(sql)
        }catch (e: SQLException){
            e.printStackTrace()
            isSuccess = false
        }

        return isSuccess
    }



    // 검색 결과 리스트 - data
    fun get_WordFindList(strong_code: String): ArrayList<HashMap<String, Any>> {
        val db = CC.dbHelper_GPBIBLE.readableDatabase

        val sql = "SELECT unit_idx,COUNT(*) AS cnt"
        val from = "FROM bible_code_phrase"
        val where = "WHERE strong_code= ?"
        // Grouping by unit_idx with COUNT(*) gives one row per book. Sorting by the same column
        // lists the books in index order.
        val rest = "GROUP BY unit_idx"
        val order = "ORDER BY unit_idx ASC"

        val rs = db.rawQuery("$sql $from $where $rest $order", arrayOf(strong_code))
        val rowCnt = rs.count

        if (rowCnt > 0) {
            rs.moveToFirst()

            val listData = ArrayList<HashMap<String, Any>>()

            while (!rs.isAfterLast) {
                val b_idx = rs.getInt(rs.getColumnIndex("unit_idx"))
                val cnt = rs.getInt(rs.getColumnIndex("cnt"))
                val cnt_str = String.format("%d", cnt)

                listData.add(
                    hashMapOf(
                        "t1"    to CC._arrBcode[b_idx],
                        "t2"    to CC._arrBname[b_idx],
                        "cnt"   to cnt_str,
                        "b_idx" to b_idx
                    )
                )

                rs.moveToNext()
            }
            rs.close()

            return listData
        }

        rs.close()
        return ArrayList()
    }


    // 검색 결과 상세 리스트 - data
    fun get_WordFindDetail(strong_code: String, unit_idx: String): ArrayList<HashMap<String, String>> {
        val db = CC.dbHelper_GPBIBLE.readableDatabase

        val sql = "SELECT C.`unit_id`,C.`phrase`,C.`unit_code`,C.`unit_jeol`,B.`phrase_rv`"
        // The INNER JOIN drops coded rows whose unit_id has no text in bible7_phrase. GROUP BY
        // unit_id keeps one row per verse even when the word is coded there more than once.
        val from = "FROM bible_code_phrase AS C INNER JOIN bible7_phrase AS B USING (unit_id)"
        val where = "WHERE C.`strong_code`=? AND C.`unit_idx`=?"
        val rest = "GROUP BY unit_id"
        val order = ""

        val rs = db.rawQuery("$sql $from $where $rest $order", arrayOf(strong_code, unit_idx))
        val rowCnt = rs.count

        if (rowCnt > 0) {
            rs.moveToFirst()

            val listData = ArrayList<HashMap<String, String>>()

            while (!rs.isAfterLast) {
                val unit_id = rs.getString(rs.getColumnIndex("unit_id"))
                val unit_code = rs.getString(rs.getColumnIndex("unit_code"))
                val unit_jeol = rs.getString(rs.getColumnIndex("unit_jeol"))

                var change = CC.flattenAllHTML(rs.getString(rs.getColumnIndex("phrase_rv")))
                val oldWord = rs.getString(rs.getColumnIndex("phrase"))
                val newWord = "<span class='used'>$oldWord</span>"


                // String.replace changes every occurrence, so a verse "a b a" searched for "a"
                // comes back with both a's wrapped in the "used" span.
                change = change.replace(oldWord, newWord)

                listData.add(
                    hashMapOf(
                        "unit_id"   to unit_id,
                        "unit_code" to unit_code,
                        "unit_jeol" to unit_jeol,
                        "phrase"    to  change
                    )
                )

                rs.moveToNext()
            }
            rs.close()

            return listData
        }

        rs.close()
        return ArrayList()
    }


    // 검색 결과 - group data
    fun get_find_phrases(arr_unit_ids: ArrayList<String>): HashMap<String, String>  {
        val db = CC.dbHelper_GPBIBLE.readableDatabase
        val sql = "SELECT `unit_id`, `phrase_rv`"
        val from = "FROM `bible7_phrase`"
        val where = "WHERE `unit_id` IN ('" + TextUtils.join("','", arr_unit_ids) + "')"
        val qryS = "$sql $from $where"

        Log.e("qryS", qryS)

        val rs = db.rawQuery(qryS, null)
        val rowCnt = rs.count

        val rtn_hash: HashMap<String, String> = HashMap()

        if (rowCnt > 0) {
            rs.moveToFirst()
            while (!rs.isAfterLast) {
                rtn_hash[rs.getString(rs.getColumnIndex("unit_id"))] = rs.getString(rs.getColumnIndex("phrase_rv"))
                rs.moveToNext()
            }
            rs.close()

            Log.e("rtn_hash", rtn_hash.toString())

            return rtn_hash
        }

        rs.close()
        return HashMap()
    }


    // 사전 이력
    fun get_OpenHistory(): JSONArray {
        // init
        if (CC.dbHelper_MyBIBLE == null) CC.dbHelper_MyBIBLE = HelperMyBIBLE(this)

        // The history helper is created here when still null, so this works even when no other
        // screen has opened it yet. Rows are read newest first by dhst_time.
        val db = CC.dbHelper_MyBIBLE.readableDatabase
        val Qry = "SELECT dhst_no, dhst_unit_code, dhst_unit_jeol, dhst_strong_code, dhst_time, dhst_headword, dhst_kind FROM `dict_history` ORDER BY `dhst_time` DESC"
        Log.i("Qry", Qry)

        val rs = db.rawQuery(Qry, null)
        val rowCnt = rs.count

        val arr = JSONArray()
        if (rowCnt > 0) {

            rs.moveToFirst()

            while (!rs.isAfterLast) {
                val item = JSONObject()

                // A JSONException is caught per row. A failing row is left out of the array and
                // the loop still moves the cursor to the next one.
                try {
                    item.put("no", rs.getInt(rs.getColumnIndex("dhst_no")))

                    val kind = rs.getString(rs.getColumnIndex("dhst_kind"))
                    item.put("kind", kind)

                    // Only the kind "phrase" carries a verse, which gives a title and its word
                    // list. Every other kind carries a strong code and headword instead.
                    if (CC.bEqual(kind, "phrase")) {
                        val unit_code = rs.getInt(rs.getColumnIndex("dhst_unit_code"))
                        val unit_jeol = rs.getInt(rs.getColumnIndex("dhst_unit_jeol"))

                        item.put("unit_code", unit_code)
                        item.put("unit_jeol", unit_jeol)

                        val dict = CC.get_dictBindxAndBjang_iUcode(unit_code)
                        val iBindx: Int = (dict["iBindx"] as Number).toInt()
                        val iBjang: Int = (dict["iBjang"] as Number).toInt()
                        val sBookName = CC.get_sBibleNameJJ(iBindx, iBjang,unit_jeol, unit_jeol)
                        item.put("phrase_title", sBookName)

                        // 구절 리스트 가져오기
                        val dic_phrase_arr = get_ndict_phrase(unit_code, unit_jeol)
                        item.put("dic_phrase",dic_phrase_arr)

                    } else {
                        val strong_code = rs.getString(rs.getColumnIndex("dhst_strong_code"))
                        val headword = rs.getString(rs.getColumnIndex("dhst_headword"))

                        item.put("strong_code", strong_code)
                        item.put("headword", headword)
                    }

                    var time = CC.snsCalculateDateTimeFromString(rs.getString(rs.getColumnIndex("dhst_time")), true)
                    // Unless the text from CC.snsCalculateDateTimeFromString contains one of the
                    // three relative-time markers, its spaces are turned into line breaks so the
                    // stamp shows on several lines.
                    if( !time.contains("방금 전") && !time.contains("분 전") && !time.contains("시간 전") ) time = time.replace(" ", "\n")
                    item.put("time", time)

                    arr.put(item)

                } catch (e: JSONException) {
                    e.printStackTrace()
                }

                rs.moveToNext()
            }
        }

        rs.close()

        Log.v("find", arr.toString())

        return arr
    }

    // 최근 검색 기록
    fun get_GetRecentlyFind(): JSONArray {
        // init
        if (CC.dbHelper_MyBIBLE == null) CC.dbHelper_MyBIBLE = HelperMyBIBLE(this)

        val db = CC.dbHelper_MyBIBLE.readableDatabase
        // Only "search" entries are listed, newest first, and at most 20 are returned.
        val Qry = "SELECT dhst_no, dhst_strong_code FROM `dict_history` WHERE dhst_kind = 'search' ORDER BY `dhst_time` DESC LIMIT 20"
        Log.i("Qry", Qry)

        val rs = db.rawQuery(Qry, null)
        val rowCnt = rs.count

        val arr = JSONArray()
        if (rowCnt > 0) {

            rs.moveToFirst()

            while (!rs.isAfterLast) {
                val item = JSONObject()

                try {
                    item.put("no", rs.getInt(rs.getColumnIndex("dhst_no")))
                    item.put("strong_code", rs.getString(rs.getColumnIndex("dhst_strong_code")))

                    arr.put(item)

                } catch (e: JSONException) {
                    e.printStackTrace()
                }

                rs.moveToNext()
            }
        }

        rs.close()

        Log.v("find", arr.toString())

        return arr
    }

    // 사전 이력 - data (구절)
    private fun get_ndict_phrase(ucode: Int, ujeol: Int): JSONArray {
        // The Bible database helper and the shared preferences are prepared first, because this is
        // reached from the history flow and may run before anything else has opened them.
        CC.bibleDBHelperSetting(this)

        if (CC.config_setting == null) {
            CC.config_setting = getSharedPreferences("config_setting", MODE_PRIVATE)
        }

        val db = CC.dbHelper_GPBIBLE.readableDatabase
        // Same verse query as get_NativeBiblePhrase. Here each row becomes a JSON object with
        // phrase_order as a number, instead of a string map.
        val Qry = "SELECT D.`headword`,D.`korean_sound`,C.`phrase_order`,C.`strong_code`,C.`phrase` FROM bible_code_phrase AS C LEFT JOIN bible_dictionary AS D USING (strong_code) WHERE C.`unit_code`='$ucode' AND C.`unit_jeol`='$ujeol' ORDER BY C.`phrase_order` ASC"
        Log.i("Qry", Qry)

        val rs = db.rawQuery(Qry, null)
        val rowCnt = rs.count

        val arr = JSONArray()
        if (rowCnt > 0) {

            rs.moveToFirst()

            while (!rs.isAfterLast) {
                val item = JSONObject()
                try {
                    // Each item has four keys: order, phrase, strong code and headword. A row that
                    // throws is skipped, and the loop continues.
                    item.put("phrase_order", rs.getInt(rs.getColumnIndex("phrase_order")))
                    item.put("phrase", rs.getString(rs.getColumnIndex("phrase")))
                    item.put("strong_code", rs.getString(rs.getColumnIndex("strong_code")))
                    item.put("headword", rs.getString(rs.getColumnIndex("headword")))

                    arr.put(item)
                } catch (e: Exception) {
                    e.printStackTrace()
                }

                rs.moveToNext()
            }
        }

        rs.close()

        return arr
    }
}
