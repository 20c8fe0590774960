/*
 * Shows a dictionary page inside a WebView and supplies the native side that page works with.
 * onCreate configures the WebView, registers two local broadcast receivers and loads a path built
 * from the init_unit_code and init_unit_jeol extras; onDestroy unregisters the receivers. Pages
 * reach native code through JavascriptInterfaceGPBIBLE.postMessage, and native code reaches the
 * page by loading javascript: URLs for forApp_CloseModal, forApp_openDict and set_font_size.
 * WebviewClientWebDict decides which links load in place and which go to another activity or a CC
 * helper. The public get_ methods read verse phrases and dictionary rows from CC.dbHelper_GPBIBLE
 * and history rows from CC.dbHelper_MyBIBLE, returning lists, maps or JSON.
 */
package com.fenvavel.GPBIBLE.MODAL

import android.annotation.TargetApi
import android.app.AlertDialog
import android.content.BroadcastReceiver
import android.content.ClipData
import android.content.ClipboardManager
import android.content.Context
import android.content.Intent
import android.content.IntentFilter
import android.content.res.Configuration
import android.database.Cursor
import android.database.SQLException
import android.graphics.Bitmap
import android.graphics.Color
import android.net.Uri
import android.os.Build
import android.os.Bundle
import android.os.Handler
import android.os.Looper
import android.util.Log
import android.view.ContextThemeWrapper
import android.view.View
import android.view.WindowInsetsController
import android.view.WindowManager
import android.webkit.JsResult
import android.webkit.WebChromeClient
import android.webkit.WebResourceRequest
import android.webkit.WebSettings
import android.webkit.WebView
import android.webkit.WebViewClient
import android.widget.RelativeLayout
import android.widget.TextView
import androidx.localbroadcastmanager.content.LocalBroadcastManager
import com.fenvavel.GPBIBLE.CC
import com.fenvavel.GPBIBLE.DBHelper.HelperMyBIBLE
import com.fenvavel.GPBIBLE.ETC.AppColorClass
import com.fenvavel.GPBIBLE.ETC.GPBibleWebView
import com.fenvavel.GPBIBLE.R
import org.json.JSONException
import org.json.JSONObject
import java.net.MalformedURLException
import java.net.URL

/**
 * The lateinit fields are assigned in onCreate, so any method that touches them before onCreate
 * has run throws UninitializedPropertyAccessException.
 */
class x_DictionaryWeb : androidx.appcompat.app.AppCompatActivity() {

    /**
     * Holds the activity itself; the inner WebviewClientWebDict passes it to the CC helpers that
     * open login, logout, web pages and image saving.
     */
    lateinit var mContext: Context
    lateinit var appColorClass: AppColorClass
    /**
     * Built in onCreate from CC.StorePath("/store"). It is not the first page shown, because
     * onCreate loads the dictionary path instead; afterLoginout is the only method here that loads
     * it.
     */
    lateinit var initURL: String

    var _startPath = ""

    var _isBuilding = false

    /**
     * Both values come from the starting intent, and each is -1 when its extra is absent; together
     * they form the last two path segments of the first page loaded.
     */
    var init_unit_code = 0
    var init_unit_jeol = 0


    override fun onCreate(savedInstanceState: Bundle?) {


        // config_setting
        if (CC.config_setting == null)
            // The shared preferences are created lazily only when still null, so an existing
            // CC.config_setting is kept; get_ndict_phrase repeats the same guard.
            CC.config_setting = getSharedPreferences("config_setting", Context.MODE_PRIVATE);

        // Must exist before initColor runs, because initColor reads alphaOfBackground from it.
        appColorClass = AppColorClass()

        super.onCreate(savedInstanceState)
        setContentView(R.layout.x_activity_modal_store_new)
        mContext = this

        // Assigned before the receivers are registered below, so a broadcast can never reach
        // webVw_dict while it is still uninitialised.
        webVw_dict = findViewById(R.id.webVw_store)
        webVw_dict.setBackgroundColor(Color.WHITE)

        // JavaScript must be on both for the bridge added below and for the javascript: URLs this
        // activity loads from onBackPressed, change_font_size and mMessageReceiverDict.
        webVw_dict.getSettings().setJavaScriptEnabled(true)
        webVw_dict.getSettings().setDomStorageEnabled(true)
        webVw_dict.getSettings().setDatabaseEnabled(true)
        // The page sees this object as window.BIBLE_Android_interface and calls its postMessage
        // with a JSON string.
        webVw_dict.addJavascriptInterface(JavascriptInterfaceGPBIBLE(this), "BIBLE_Android_interface")
        webVw_dict.getSettings().setDefaultTextEncodingName("utf-8")
        // LOAD_NO_CACHE makes every load go to the network instead of using cached copies.
        webVw_dict.getSettings().setCacheMode(WebSettings.LOAD_NO_CACHE)
        // Fixing text zoom at 100 keeps the system font scale out of the page; the text size is
        // set instead by set_font_size after each page finishes loading.
        webVw_dict.getSettings().setTextZoom(100)

        // The chrome client turns page alert and confirm calls into native dialogs, and the web
        // client handles link interception and font size.
        webVw_dict.setWebChromeClient(WebChromeClientGPBIBLE())

        webVw_dict.setWebViewClient(WebviewClientWebDict())


        val sPath = intent.getStringExtra("sPath")
        initURL = CC.StorePath("/store")
        // An sPath extra wins; without it the store path is used.
        _startPath = sPath ?: initURL


        // Both receivers listen only on this app's LocalBroadcastManager and are removed in
        // onDestroy; the action strings must match whatever sender posts to them.
        LocalBroadcastManager.getInstance(this).registerReceiver(mMessageReceiver, IntentFilter("custom-event-name"));
        LocalBroadcastManager.getInstance(this).registerReceiver(mMessageReceiverDict, IntentFilter("custom-event-dict"));

        // Runs after setContentView because it looks up the black_alpha_background view from the
        // inflated layout.
        initColor()

        val iUcode_init = intent.getIntExtra("init_unit_code", -1)
        val iUjeol_init = intent.getIntExtra("init_unit_jeol", -1)



        // getIntExtra returns the -1 default when the extra is missing, so a caller that leaves
        // the extra out still gets a value rather than an exception.
        init_unit_code = intent.getIntExtra("init_unit_code", -1)
        init_unit_jeol = intent.getIntExtra("init_unit_jeol", -1)

        // The two ints become path segments, for example init_unit_code 101 and init_unit_jeol 4
        // give a path ending /101/4, and with neither extra it ends /-1/-1.
        val dictSavePath = "https://oridic-dev.bibleapp.example:8083/${init_unit_code}/${init_unit_jeol}"

        // When this page finishes, WebviewClientWebDict.onPageFinished applies the stored font
        // size.
        webVw_dict.loadUrl(dictSavePath)

    }

    override fun onDestroy() {
        // Unregisters the same two receiver objects registered in onCreate, before the activity is
        // torn down.
        LocalBroadcastManager.getInstance(this).unregisterReceiver(mMessageReceiver)
        LocalBroadcastManager.getInstance(this).unregisterReceiver(mMessageReceiverDict)
        super.onDestroy()
    }

    override fun onResume() {
        super.onResume()
    }

    override fun onBackPressed() {
        super.onBackPressed()

        // Asks the loaded page to run its forApp_CloseModal function after the default back
        // handling.
        webVw_dict!!.loadUrl("javascript:forApp_CloseModal()")
    }

    /**
     * Below API 30 the status bar look is set with systemUiVisibility flags, and on API 30 and
     * above with WindowInsetsController. In both cases colour set 9 is the only one that removes
     * the light status bar appearance, so status icons draw light on the #9A9999 bar, while set 8
     * and all other sets keep dark icons.
     */
    private fun initColor() {

        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.R) {
            window.decorView.systemUiVisibility = View.SYSTEM_UI_FLAG_LIGHT_STATUS_BAR
            if (AppColorClass.iPresentColorSet == 8) {
                window.statusBarColor = Color.parseColor("#CCCCCC")

            } else if (AppColorClass.iPresentColorSet == 9) {
                window.statusBarColor = Color.parseColor("#9A9999")
                // OR-ing the flag with itself gives just that flag, so the inverted mask clears
                // SYSTEM_UI_FLAG_LIGHT_STATUS_BAR and keeps every other visibility bit.
                window.decorView.systemUiVisibility = window.decorView.systemUiVisibility and (View.SYSTEM_UI_FLAG_LIGHT_STATUS_BAR or View.SYSTEM_UI_FLAG_LIGHT_STATUS_BAR).inv()
            } else {
                window.statusBarColor = Color.WHITE
            }

        } else {

            val insetsController = window.insetsController
            // When insetsController is null, neither the appearance nor the status bar colour is
            // changed on API 30 and above.
            if (insetsController != null) {
                // The second argument is the mask of bits being changed; light status bars are
                // turned on first, and the set-9 branch turns them back off by passing 0 under the
                // same mask.
                insetsController.setSystemBarsAppearance(
                        WindowInsetsController.APPEARANCE_LIGHT_STATUS_BARS,
                        WindowInsetsController.APPEARANCE_LIGHT_STATUS_BARS)



                // iPresentColorSet 설정.
                if (AppColorClass.iPresentColorSet == 8) {
                    window.statusBarColor = Color.parseColor("#CCCCCC")

                } else if (AppColorClass.iPresentColorSet == 9) {
                    window.statusBarColor = Color.parseColor("#9A9999")
                    insetsController.setSystemBarsAppearance(0, WindowInsetsController.APPEARANCE_LIGHT_STATUS_BARS)
                } else {
                    window.statusBarColor = Color.WHITE
                }
            }
        }

        // BlockAlpha background color...
        val TextView_blackAlpha = findViewById<View>(R.id.black_alpha_background) as TextView
        // Colours the overlay view behind the page with the alpha background from AppColorClass.
        TextView_blackAlpha.setBackgroundColor(appColorClass.alphaOfBackground)

    }


    /**
     * Android calls this only for configuration changes the activity handles itself; otherwise the
     * activity is recreated and onCreate runs again.
     */
    override fun onConfigurationChanged(newConfig: Configuration) {
        super.onConfigurationChanged(newConfig)

        val handler: Handler = Handler(Looper.getMainLooper())
        // The posted block runs in a later main-thread message, after this callback has returned.
        handler.post {
            // Only portrait and landscape are handled; any other orientation value leaves the
            // window flags and layout as they are.
            if (newConfig.orientation.equals(Configuration.ORIENTATION_PORTRAIT)) {
                window.clearFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN)
            } else if (newConfig.orientation.equals(Configuration.ORIENTATION_LANDSCAPE)) {
                window.setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN)
                val myLayout = findViewById<View>(R.id.layout_outer) as RelativeLayout
                // Passes the outer layout's current width, which set_LANDSCAPE_mode then widens.
                set_LANDSCAPE_mode(myLayout.width)
            }

        }

    }
    /**
     * Sets the outer layout to the given width plus 100 pixels, so a measured width of 1920
     * becomes 2020.
     */
    private fun set_LANDSCAPE_mode(w: Int) {
        window.setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN)
        val myLayout = findViewById<View>(R.id.layout_outer) as RelativeLayout
        val params = myLayout.layoutParams as RelativeLayout.LayoutParams
        params.width = w + 100
        myLayout.layoutParams = params
    }

    /**
     * Assigned in onCreate; every javascript: call and URL load in this class goes through this
     * view.
     */
    lateinit var webVw_dict: GPBibleWebView

    // 로그인/로그아웃 시 호출된다.
    fun afterLoginout() {
        // Reloads the store path rather than the dictionary path shown first; mMessageReceiver
        // calls this for both the login and the logout notification.
        webVw_dict.loadUrl(initURL)
    }

    /**
     * Returns the phrases of one verse in phrase_order. The LEFT JOIN keeps phrases whose
     * strong_code has no bible_dictionary row, so headword and korean_sound come from the joined
     * row when one exists. The result is an empty list when the verse has no rows, and the cursor
     * is closed on both paths.
     */
    fun get_NativeBiblePhrase(unit_code: Int, unit_jeol: Int): ArrayList<HashMap<String, String>> {

        val qry = "SELECT D.`headword`,D.`korean_sound`,C.`phrase_order`,C.`strong_code`,C.`phrase` FROM bible_code_phrase AS C LEFT JOIN bible_dictionary AS D USING (strong_code) WHERE C.`unit_code`='$unit_code' AND C.`unit_jeol`='$unit_jeol' ORDER BY C.`phrase_order` ASC"

        val dbGPBIBLE = CC.dbHelper_GPBIBLE.readableDatabase
        val c = dbGPBIBLE.rawQuery(qry, null)

        val str: Int = c.count
        val rtn_arr = ArrayList<HashMap<String, String>>()
        if (str > 0) {

            c.moveToFirst()
            while (!c.isAfterLast) {
                val row = hashMapOf<String, String>(
                        "phrase_order" to c.getInt(c.getColumnIndex("phrase_order")).toString(),
                        "phrase" to c.getString(c.getColumnIndex("phrase")),
                        "strong_code" to c.getString(c.getColumnIndex("strong_code")),
                        "headword" to c.getString(c.getColumnIndex("headword")),
                        "korean_sound" to c.getString(c.getColumnIndex("korean_sound"))
                )
                rtn_arr.add(row)
                c.moveToNext()
            }
        }

        c.close()

        Log.e("rtn_arr", rtn_arr.toString())
        return rtn_arr
    }

    fun get_headword_and_ksound(scodes: ArrayList<String>): HashMap<String, java.util.ArrayList<String>> {

        // Joins the codes with quote-comma-quote so that, wrapped in the outer quotes below,
        // ["G25","H1"] becomes IN ('G25','H1').
        val s1 = scodes.joinToString("','")

        val qry = "SELECT `headword`, `korean_sound`, `strong_code` FROM `bible_dictionary` WHERE `strong_code` IN ('" + s1 + "')"

        val dbGPBIBLE = CC.dbHelper_GPBIBLE.readableDatabase
        val c = dbGPBIBLE.rawQuery(qry, null)

        val str: Int = c.count

        // Keyed by strong_code with [headword, korean_sound]; codes with no dictionary row are
        // simply absent, and a code given twice yields one entry.
        val rtn_hash = HashMap<String, java.util.ArrayList<String>>()

        if (str > 0) {
            c.moveToFirst()
            while (!c.isAfterLast) {

                rtn_hash[c.getString(c.getColumnIndex("strong_code"))] = arrayListOf<String>(
                        c.getString(c.getColumnIndex("headword")),
                        c.getString(c.getColumnIndex("korean_sound"))
                )

                c.moveToNext()
            }
        }

        c.close()
        return rtn_hash
    }

    /**
     * Returns one dictionary entry as JSON, or null when no row matches. If several rows matched,
     * each pass of the loop overwrites the same keys, so the last row's values remain. The
     * explanation_link_style column is exposed under the key explanation_link, and kind is added
     * from the code's first character.
     */
    @Throws(JSONException::class)
    fun get_NativeDictWordInfo(strong_code: String): JSONObject? {

        val qry = "SELECT `strong_code`, `headword`, `pronunciation`, `number_of_use`, `korean_sound`, `grammer_link`, `related_phrase_link`, `word_root_link`, `word_class`, `explanation_link_style` FROM `bible_dictionary` WHERE `strong_code` = ?"
        val dbGPBIBLE = CC.dbHelper_GPBIBLE.readableDatabase

        Log.v("get_NativeDictWordInfo", qry)

        val c = dbGPBIBLE.rawQuery(qry, arrayOf(strong_code))
        val str: Int = c.count

        val rtn_arr = JSONObject();
        if (str == 0) c.close()
        if (str > 0) {

            c.moveToFirst()
            while (!c.isAfterLast) {

                rtn_arr.put("strong_code", c.getString(c.getColumnIndex("strong_code")))
                rtn_arr.put("headword", c.getString(c.getColumnIndex("headword")))
                rtn_arr.put("pronunciation", c.getString(c.getColumnIndex("pronunciation")))
                rtn_arr.put("number_of_use", c.getString(c.getColumnIndex("number_of_use")))
                rtn_arr.put("korean_sound", c.getString(c.getColumnIndex("korean_sound")))
                rtn_arr.put("grammer_link", c.getString(c.getColumnIndex("grammer_link")))
                rtn_arr.put("related_phrase_link", c.getString(c.getColumnIndex("related_phrase_link")))
                rtn_arr.put("word_root_link", c.getString(c.getColumnIndex("word_root_link")))
                rtn_arr.put("word_class", c.getString(c.getColumnIndex("word_class")))
                rtn_arr.put("explanation_link", c.getString(c.getColumnIndex("explanation_link_style")))

                c.moveToNext()
            }
            c.close()

            val firstWord = strong_code.substring(0, 1)
            // Only an H prefix counts as Hebrew; every other prefix is labelled Greek, so H430
            // gives Hebrew and G26 gives Greek.
            val _kind_ = if (firstWord == "H") "Hebrew" else "Greek"

            rtn_arr.put("kind", _kind_)

            Log.v("rtn_arr", rtn_arr.toString())
            return rtn_arr

        } else {
            return null
        }

    }

    /**
     * Same lookup and null-on-no-match rule as get_NativeDictWordInfo, but it returns only
     * strong_code, headword, pronunciation, korean_sound and the derived kind.
     */
    @Throws(JSONException::class)
    fun GetNativeDictWordFind(strong_code: String): JSONObject? {

        val qry = "SELECT `strong_code`, `headword`, `pronunciation`, `korean_sound` FROM `bible_dictionary` WHERE `strong_code` = ?"
        val dbGPBIBLE = CC.dbHelper_GPBIBLE.readableDatabase

        Log.v("get_NativeDictWordInfo", qry)

        val c = dbGPBIBLE.rawQuery(qry, arrayOf(strong_code))
        val str: Int = c.count

        val rtn_arr = JSONObject()
        if (str == 0) c.close()
        if (str > 0) {

            c.moveToFirst()
            while (!c.isAfterLast) {

                rtn_arr.put("strong_code", c.getString(c.getColumnIndex("strong_code")))
                rtn_arr.put("headword", c.getString(c.getColumnIndex("headword")))
                rtn_arr.put("pronunciation", c.getString(c.getColumnIndex("pronunciation")))
                rtn_arr.put("korean_sound", c.getString(c.getColumnIndex("korean_sound")))

                c.moveToNext()
            }
            c.close()

            val firstWord = strong_code.substring(0, 1)
            val _kind_ = if (firstWord == "H") "Hebrew" else "Greek"

            rtn_arr.put("kind", _kind_)

            Log.v("rtn_arr", rtn_arr.toString())
            return rtn_arr

        } else {
            return null
        }

    }

    /**
     * Groups every use of one strong_code by the iBindx that CC.get_dictBindxAndBjang_iUcode gives
     * for each row's unit_code. For each group it returns t1 and t2 from CC._arrBcode and
     * CC._arrBname, a cnt of rows, and find_details holding each verse's flattened text with the
     * used phrase highlighted. For example, rows a and b in index 1 and row c in index 2 produce
     * two entries with cnt 2 and 1.
     */
    fun get_WordFindResult(strong_code: String): ArrayList<HashMap<String, Any>> {

        val qry: String = "SELECT * FROM `bible_code_phrase` WHERE `strong_code` = ? ORDER BY `unit_code`, `unit_jeol`"

        val dbGPBIBLE = CC.dbHelper_GPBIBLE.readableDatabase
        val c = dbGPBIBLE.rawQuery(qry, arrayOf(strong_code))
        val str: Int = c.count
        if (str > 0) {

            // A LinkedHashMap keeps groups in first-seen order, which follows the query's ORDER BY
            // unit_code, unit_jeol; hash_code_bible is only looked up by key, so its order does
            // not matter.
            val hash_unit_code = LinkedHashMap<String, java.util.ArrayList<String>>()
            val hash_code_bible = HashMap<String, ArrayList<HashMap<String, String>>>()

            c.moveToFirst()
            while (!c.isAfterLast) {

                // 권.장별...
                val dicts = CC.get_dictBindxAndBjang_iUcode(c.getString(c.getColumnIndex("unit_code")).toInt())
                val str_iBindx = dicts["iBindx"]!!.toString()
                val str_unit_id = c.getString(c.getColumnIndex("unit_id"))

                if (hash_unit_code[str_iBindx] == null) {
                    val new_arr = arrayListOf<String>(str_unit_id)
                    hash_unit_code[str_iBindx] = new_arr

                } else {
                    // Copies the existing id list and appends the new id, so the stored list ends
                    // up holding all of the group's ids in cursor order.
                    val new_arr = arrayListOf<String>()
                    for (s in hash_unit_code[str_iBindx]!!) {
                        new_arr.add(s)
                    }
                    new_arr.add(str_unit_id)
                    hash_unit_code[str_iBindx] = new_arr
                }

                Log.v("hash_unit_code", hash_unit_code.toString())

                val hash_row = hashMapOf<String, String>(
                        "unit_id" to c.getString(c.getColumnIndex("unit_id")),
                        "unit_code" to c.getString(c.getColumnIndex("unit_code")),
                        "unit_jeol" to c.getString(c.getColumnIndex("unit_jeol")),
                        "phrase" to c.getString(c.getColumnIndex("phrase"))
                )

                Log.v("hash_row", hash_row.toString())

                if (hash_code_bible[str_iBindx] == null) {
                    val arr_new = ArrayList<HashMap<String, String>>()
                    arr_new.add(hash_row)
                    hash_code_bible[str_iBindx] = arr_new
                } else {
                    // Same copy-and-append as above, here for the full row maps of the group.
                    val arr_new = ArrayList<HashMap<String, String>>()
                    for (array_row in hash_code_bible[str_iBindx]!!) {
                        arr_new.add(array_row)
                    }
                    arr_new.add(hash_row)
                    hash_code_bible[str_iBindx] = arr_new
                }

                c.moveToNext()
            }
            c.close()

            Log.v("hash_code_bible", hash_code_bible.toString())
            if (CC.bNotZero(hash_unit_code)) {

                val _rets = ArrayList<HashMap<String, Any>>()
                for ((key, value) in hash_unit_code) {

                    // code-joel의 phrase 구하기...
                    val arr_joels: HashMap<String, String> = get_find_phrases(value)
                    Log.e("arr_joels", arr_joels.toString())

                    val arr_details = ArrayList<HashMap<String, String>>()
                    val arr_h_details = hash_code_bible[key]

                    if (arr_h_details != null) {
                        for (uc in arr_h_details) {
                            val unit_id = uc["unit_id"].toString()
                            val phrase = uc["phrase"].toString()

                            var phrase_h = CC.flattenAllHTML(arr_joels[unit_id].toString())
                            // String.replace highlights every occurrence of the used phrase in the
                            // flattened verse text, and the match is case-sensitive.
                            phrase_h = phrase_h.replace(phrase, "<span style='color:blue'>" + phrase + "</span>")

                            arr_details.add(hashMapOf(
                                    "unit_id" to unit_id,
                                    "unit_code" to uc["unit_code"].toString(),
                                    "unit_jeol" to uc["unit_jeol"].toString(),
                                    "used" to phrase,
                                    "phrase" to phrase_h
                            )
                            )
                        }
                    }

                    // key is the iBindx string, so it must parse as an Int and lie inside both CC
                    // arrays; cnt counts rows, so a verse using the word twice adds two.
                    _rets.add(hashMapOf(
                            "t1" to CC._arrBcode[key.toInt()],
                            "t2" to CC._arrBname[key.toInt()],
                            "cnt" to String.format("%d", value.size),
                            "find_details" to arr_details
                    )
                    )

                }
                return _rets

            } else {
                return ArrayList<HashMap<String, Any>>()
            }

        } else {
            c.close()
            return ArrayList<HashMap<String, Any>>()
        }

    }

    /**
     * Counts the rows per unit_idx for one strong_code, for example unit_idx 40 with three rows
     * gives cnt "3". unit_idx indexes CC._arrBcode and CC._arrBname directly, and b_idx keeps the
     * raw Int so the caller can ask get_WordFindDetail for that group.
     */
    fun get_WordFindList(strong_code: String): ArrayList<HashMap<String, Any>>{

        val qry: String = "SELECT unit_idx,COUNT(*) AS cnt FROM bible_code_phrase WHERE strong_code= ? GROUP BY unit_idx ORDER BY unit_idx ASC"


        val dbGPBIBLE = CC.dbHelper_GPBIBLE.readableDatabase
        val c = dbGPBIBLE.rawQuery(qry, arrayOf(strong_code))
        val str: Int = c.count
        if (str > 0) {

            c.moveToFirst()
            val _rets = ArrayList<HashMap<String, Any>>()
            while (!c.isAfterLast) {

                val idx = c.getInt(c.getColumnIndex("unit_idx"))
                val cnt = c.getInt(c.getColumnIndex("cnt"))
                _rets.add(hashMapOf(
                        "t1" to CC._arrBcode[idx],
                        "t2" to CC._arrBname[idx],
                        "cnt" to String.format("%d", cnt),
                        "b_idx" to idx
                )
                )
                c.moveToNext()
            }
            c.close()
            return _rets

        } else {
            c.close()
            return ArrayList<HashMap<String, Any>>()
        }

    }

    /**
     * Returns each verse in one unit_idx that uses the code, with the used phrase wrapped in a
     * span of class used. The INNER JOIN drops verses that have no bible7_phrase row. GROUP BY
     * unit_id leaves one row per verse, and in SQLite the bare phrase column of a grouped row
     * comes from one of that verse's rows, so only that phrase is highlighted.
     */
    fun get_WordFindDetail(strong_code: String, unit_idx: String): ArrayList<HashMap<String, String>> {

        val qry: String = "SELECT C.`unit_id`,C.`phrase`,C.`unit_code`,C.`unit_jeol`,B.`phrase_rv` FROM bible_code_phrase AS C INNER JOIN bible7_phrase AS B USING (unit_id) WHERE C.`strong_code`=? AND C.`unit_idx`=? GROUP BY unit_id"


        val dbGPBIBLE = CC.dbHelper_GPBIBLE.readableDatabase
        val c = dbGPBIBLE.rawQuery(qry, arrayOf(strong_code, unit_idx))
        val str: Int = c.count
        if (str > 0) {

            c.moveToFirst()
            val _rets = ArrayList<HashMap<String, String>>()
            while (!c.isAfterLast) {

                val uid = c.getString(c.getColumnIndex("unit_id"))
                val ucode = c.getString(c.getColumnIndex("unit_code"))
                val ujeol = c.getString(c.getColumnIndex("unit_jeol"))

                var phrase_h = CC.flattenAllHTML(c.getString(c.getColumnIndex("phrase_rv")))
                val check_words = c.getString(c.getColumnIndex("phrase"))

                phrase_h = phrase_h.replace(check_words, "<span class='used'>" + check_words + "</span>")

                _rets.add(hashMapOf(
                        "unit_id" to uid,
                        "unit_code" to ucode,
                        "unit_jeol" to ujeol,
                        "phrase" to phrase_h
                )
                )
                c.moveToNext()
            }
            c.close()
            return _rets

        } else {
            c.close()
            return ArrayList<HashMap<String, String>>()
        }

    }

    /**
     * Maps each requested unit_id to its phrase_rv text, using the same quote-joined IN list as
     * get_headword_and_ksound. Ids with no row are absent from the map, which is empty when
     * nothing matches.
     */
    fun get_find_phrases(arr_unit_ids: ArrayList<String>): HashMap<String, String> {

        val s1 = arr_unit_ids.joinToString("','")
        val qryS = "SELECT `unit_id`, `phrase_rv` FROM `bible7_phrase` WHERE `unit_id` IN ('$s1')"
        Log.e("qryS", qryS)

        val dbGPBIBLE = CC.dbHelper_GPBIBLE.readableDatabase
        val c = dbGPBIBLE.rawQuery(qryS, null)

        val str: Int = c.count
        val rtn_hash = HashMap<String, String>()

        if (str > 0) {
            c.moveToFirst()
            while (!c.isAfterLast) {
                rtn_hash[c.getString(c.getColumnIndex("unit_id"))] = c.getString(c.getColumnIndex("phrase_rv"))
                c.moveToNext()
            }
            c.close()

            Log.e("rtn_hash", rtn_hash.toString())

            return rtn_hash

        } else {
            c.close()
            return HashMap<String, String>()
        }
    }

    /**
     * Builds the full dictionary history, newest first, and creates CC.dbHelper_MyBIBLE first if
     * it is still null. Rows of kind phrase carry the verse position, a title and the verse's
     * phrases from get_ndict_phrase; every other kind carries strong_code and headword. A
     * JSONException skips only that row, because the object is added after all puts succeed.
     */
    fun get_OpenHistory(): org.json.JSONArray {

        if (CC.dbHelper_MyBIBLE == null) CC.dbHelper_MyBIBLE = HelperMyBIBLE(this)

        // unit info..
        val dbMyBIBLE = CC.dbHelper_MyBIBLE.readableDatabase

        Log.i("Qry", "SELECT dhst_no, dhst_unit_code, dhst_unit_jeol, dhst_strong_code, dhst_time, dhst_headword, dhst_kind FROM `dict_history` ORDER BY `dhst_time` DESC")
        val c = dbMyBIBLE.rawQuery("SELECT dhst_no, dhst_unit_code, dhst_unit_jeol, dhst_strong_code, dhst_time, dhst_headword, dhst_kind FROM `dict_history` ORDER BY `dhst_time` DESC", null)
        val c_count: Int = c.count

        val rtnArr = org.json.JSONArray()
        if (c_count > 0) {

            c.moveToFirst()
            while (!c.isAfterLast) {

                val obj = org.json.JSONObject()
                try {
                    obj.put("no", c.getInt(c.getColumnIndex("dhst_no")))

                    val kk = c.getString(c.getColumnIndex("dhst_kind"))
                    obj.put("kind", kk)

                    if (CC.bEqual(kk, "phrase")) {
                        val unit_code = c.getInt(c.getColumnIndex("dhst_unit_code"))
                        val unit_jeol = c.getInt(c.getColumnIndex("dhst_unit_jeol"))

                        obj.put("unit_code", unit_code)
                        obj.put("unit_jeol", unit_jeol)

                        val iuc = CC.get_dictBindxAndBjang_iUcode(unit_code)
                        // The !! turns a missing iBindx or iBjang into a NullPointerException,
                        // which the JSONException catch below does not handle, so it leaves the
                        // method.
                        val iBindx = iuc["iBindx"]!!
                        val iBjang = iuc["iBjang"]!!

                        // The verse number is passed as both the start and the end, so the title
                        // names a single verse.
                        obj.put("phrase_title", CC.get_sBibleNameJJ(iBindx, iBjang, unit_jeol, unit_jeol))
                        obj.put("dic_phrase", get_ndict_phrase(unit_code, unit_jeol))

                    } else {
                        obj.put("strong_code", c.getString(c.getColumnIndex("dhst_strong_code")))
                        obj.put("headword", c.getString(c.getColumnIndex("dhst_headword")))
                    }

                    val sTime = c.getString(c.getColumnIndex("dhst_time"))

                    // DB저장된 string
                    var nDate = CC.snsCalculateDateTimeFromString(sTime, true)

                    // The three Korean strings are the relative-time forms for just now, minutes
                    // ago and hours ago; any other, absolute result has its spaces turned into
                    // line breaks.
                    if (!nDate.contains("방금 전") && !nDate.contains("분 전") && !nDate.contains("시간 전")) {
                        nDate = nDate.replace(" ", "\n")
                    }

                    obj.put("time", nDate)

                    rtnArr.put(obj)

                } catch (e: org.json.JSONException) {
                    e.printStackTrace()
                }
                c.moveToNext()
            }
        }
        c.close()

        Log.v("find", rtnArr.toString())
        return rtnArr
    }

    /**
     * Returns up to the 20 newest history rows of kind search, each with only its number and
     * strong_code; it creates CC.dbHelper_MyBIBLE when still null, just like get_OpenHistory.
     */
    fun get_GetRecentlyFind(): org.json.JSONArray {
        if (CC.dbHelper_MyBIBLE == null) CC.dbHelper_MyBIBLE = HelperMyBIBLE(this)

        // unit info..
        val dbMyBIBLE = CC.dbHelper_MyBIBLE.readableDatabase

        Log.i("Qry", "SELECT dhst_no, dhst_strong_code FROM `dict_history` WHERE dhst_kind = 'search' ORDER BY `dhst_time` DESC LIMIT 20")

        val c: Cursor = dbMyBIBLE.rawQuery("SELECT dhst_no, dhst_strong_code FROM `dict_history` WHERE dhst_kind = 'search' ORDER BY `dhst_time` DESC LIMIT 20", null)
        val c_count: Int = c.count

        val rtnArr: org.json.JSONArray = org.json.JSONArray()
        if (c_count > 0) {

            c.moveToFirst()
            while (!c.isAfterLast) {

                val obj = org.json.JSONObject()
                try {
                    obj.put("no", c.getInt(c.getColumnIndex("dhst_no")))
                    obj.put("strong_code", c.getString(c.getColumnIndex("dhst_strong_code")))

                    rtnArr.put(obj)

                } catch (e: org.json.JSONException) {
                    e.printStackTrace()
                }
                c.moveToNext()
            }
        }
        c.close()

        Log.v("find", rtnArr.toString())
        return rtnArr
    }

    // 장의 phrase 구하기
    private fun get_ndict_phrase(unit_code: Int, unit_jeol: Int): org.json.JSONArray {

        // CC.bibleDBHelperSetting runs before CC.dbHelper_GPBIBLE is read, and get_OpenHistory
        // calls this method once for every phrase row it returns.
        CC.bibleDBHelperSetting(this)

        if (CC.config_setting == null) CC.config_setting = getSharedPreferences("config_setting", Context.MODE_PRIVATE)

        // 말씀 info..
        val dbGPBIBLE = CC.dbHelper_GPBIBLE.readableDatabase

        val qry = "SELECT D.`headword`,D.`korean_sound`,C.`phrase_order`,C.`strong_code`,C.`phrase` FROM bible_code_phrase AS C LEFT JOIN bible_dictionary AS D USING (strong_code) WHERE C.`unit_code`='$unit_code' AND C.`unit_jeol`='$unit_jeol' ORDER BY C.`phrase_order` ASC"
        Log.i("Qry", qry)

        val c: Cursor = dbGPBIBLE.rawQuery(qry, null)
        val c_count: Int = c.count

        // Same join as get_NativeBiblePhrase but returned as JSON without korean_sound; a row that
        // throws while being read is skipped and the loop goes on.
        val rtnArr = org.json.JSONArray()
        var obj: org.json.JSONObject
        if (c_count > 0) {

            c.moveToFirst()
            while (!c.isAfterLast) {

                obj = org.json.JSONObject();
                try {
                    val phrase_order = c.getInt(c.getColumnIndex("phrase_order"));

                    val p = c.getString(c.getColumnIndex("phrase"));

                    val strong_code = c.getString(c.getColumnIndex("strong_code"));
                    val headword = c.getString(c.getColumnIndex("headword"));

                    obj.put("phrase_order", phrase_order)
                    obj.put("phrase", p)
                    obj.put("strong_code", strong_code)
                    obj.put("headword", headword)

                    rtnArr.put(obj)

                } catch (e: java.lang.Exception) {
                    e.printStackTrace()
                }

                c.moveToNext()
            }
        }
        c.close()

        return rtnArr
    }

    /**
     * Writes one row with bound parameters and the time from CC.strTodayDateTime, returning false
     * when SQLite raises SQLException. Unlike get_OpenHistory it does not create
     * CC.dbHelper_MyBIBLE, so that helper must already be set when this runs.
     */
    fun insertFindRecently(strong_code: String?): Boolean {

        val qrY_date = CC.strTodayDateTime()

        val dbMyBIBLE = CC.dbHelper_MyBIBLE.writableDatabase



        try {
            val qry = "INSERT INTO `dict_find_recently` (`strong_code`,`time`) VALUES (?, ?)"
            dbMyBIBLE.execSQL(qry, arrayOf<Any?>(strong_code, qrY_date))

            return true
        } catch (e: SQLException) {
            e.printStackTrace()

            return false
        }

    }

    /**
     * Reads the saved size with a default of 20 and, after 100 ms, calls the page's set_font_size,
     * so a stored 24 becomes javascript:set_font_size( 24 ). The no-argument Handler uses the
     * calling thread's looper, which is the main thread when called from onPageFinished.
     */
    private fun change_font_size() {
        val n_font_size: Int = CC.DFTInt("setted font-size", 20)

        val handler = Handler()
        handler.postDelayed({
            webVw_dict.loadUrl(String.format("javascript:set_font_size( %d )", n_font_size))
        }, 100)
    }
    // END Function change font-size

    // Broadcast Receiver
    private val mMessageReceiver: BroadcastReceiver = object : BroadcastReceiver() {
        // Handles two kinds of message: the history-control message closes this activity, and both
        // login and logout reload the store path through afterLoginout; any other message is only
        // logged.
        override fun onReceive(context: Context, intent: Intent) {
            // Get extra data included in the Intent
            val message = intent.getStringExtra("message")
            Log.d("receiver", "Got message: $message")
            when (message) {
                "gotoPage_fromOverHistoryCtrl" -> {
                    this@x_DictionaryWeb.finish()
                }
                "postNotificationAfterLogout", "postNotificationAfterLogin" -> {
                    this@x_DictionaryWeb.afterLoginout()
                }
            }
        }
    }

    private val mMessageReceiverDict: BroadcastReceiver = object : BroadcastReceiver() {
        // Forwards a go-to request to the page as forApp_openDict(unit_code, unit_jeol); a missing
        // extra arrives as -1, so an intent with only unit_code 101 produces forApp_openDict( 101,
        // -1 ).
        override fun onReceive(context: Context, intent: Intent) {
            // Get extra data included in the Intent
            val message = intent.getStringExtra("message")
            Log.d("receiver", "Got message: $message")
            if (message == "PostNotification_inDict_GoTo") {
                val unit_code = intent.getIntExtra("unit_code", -1)
                val unit_jeol = intent.getIntExtra("unit_jeol", -1)
                this@x_DictionaryWeb.webVw_dict.loadUrl("javascript:forApp_openDict( $unit_code, $unit_jeol )")
            }
        }
    }


    inner class JavascriptInterfaceGPBIBLE internal constructor(var mContext: Context) {

        @android.webkit.JavascriptInterface
        fun postMessage(param: String?) {
            Log.v("param", param ?: "null")

            try {
                // Malformed JSON throws JSONException, which the catch below prints, and then no
                // action runs.
                val jObject = JSONObject(param)

                // optString gives an empty string when func is missing, and a func value matching
                // none of the branches below does nothing.
                val func = jObject.optString("func")
                if (CC.bNotNil(func)) {
                    runOnUiThread {
                        if (func == "reCookie") {
                            CC.reCookie(mContext)
                        } else if (func == "OpenLogin") {
                            CC._LOGIN_(mContext)
                        } else if (func == "SPshowMsg") {
                            val msg = jObject.optString("msg")
                            CC.toastCenter(mContext, msg)
                        } else if (func == "Close") {
                            finish()
                        } else if (func == "AuthDict") {
                        } else if (func == "SPshareSNS") {
                            val title = jObject.optString("title")
                            val url = jObject.optString("url")

                            // With title T and url U the shared text becomes T, a line of dashes,
                            // then U on three lines; with an empty url only the title is shared.
                            var mSubject = title
                            if (url != "") {
                                mSubject = mSubject + "\n" + "------" + "\n" + url
                            }

                            val intent = Intent(Intent.ACTION_SEND)
                            intent.setType("text/plain")
                            intent.putExtra(Intent.EXTRA_TEXT, mSubject)

                            val chooser = Intent.createChooser(intent, "공유하기")
                            startActivity(chooser)
                        } else if (func == "SPcopyText") {
                            val text = jObject.optString("text")
                            val ss = getSystemService(CLIPBOARD_SERVICE) as ClipboardManager
                            val clip = ClipData.newPlainText("text label", text)
                            ss.setPrimaryClip(clip)
                        } else if (func.equals("DownLoadMP3")) {
                            // Opens ModalDownAudio and passes the message's ver field as
                            // _strAudioVer.
                            val it = Intent(applicationContext, ModalDownAudio::class.java)
                            val _strAudioVer = jObject.optString("ver")
                            it.putExtra("_strAudioVer", _strAudioVer)
                            startActivity(it)
                        }
                    }
                }
            } catch (e: JSONException) {
                e.printStackTrace()
            }

        }

        fun ERR(code: Int, msg: String) {

        }
    }

    /**
     * Returning true tells the WebView the dialog is handled here, and page script waits until
     * result.confirm or result.cancel is called. Non-cancelable dialogs mean the user can only
     * close them through a button, so the result is always answered.
     */
    inner class WebChromeClientGPBIBLE : WebChromeClient() {
        override fun onJsAlert(view: WebView, url: String, message: String, result: JsResult): Boolean {
            AlertDialog.Builder(this@x_DictionaryWeb)
                    .setTitle("바이블앱")
                    .setMessage(message)
                    .setPositiveButton("확인"
                    ) { dialog, which -> result.confirm() }
                    .setCancelable(false)
                    .create()
                    .show()

            return true
        }

        override fun onJsConfirm(view: WebView, url: String, message: String, result: JsResult): Boolean {
            val builder = AlertDialog.Builder(ContextThemeWrapper(this@x_DictionaryWeb, R.style.AlertDialogTheme))
            builder.setTitle("바이블앱성경").setMessage(message)
                    .setPositiveButton("확인") { _, _ ->
                        // 확인 클릭시 이벤트
                        result.confirm()
                    }.setNegativeButton("취소") { _, _ ->
                        // 취소 클릭시 이벤트
                        result.cancel()
                    }
            builder.setCancelable(false)
            builder.create()
            builder.show()

            return true
        }
    }

    inner class WebviewClientWebDict : WebViewClient() {
        override fun onPageStarted(view: WebView, url: String, favicon: Bitmap?) {
            super.onPageStarted(view, url, favicon)
        }

        override fun onPageFinished(view: WebView, url: String) {
            super.onPageFinished(view, url)

            // Runs after every finished page load, including in-page navigations, so each new page
            // gets the stored font size.
            change_font_size()
        }

        // for below API 24
        override fun shouldOverrideUrlLoading(view: WebView, url: String): Boolean {
            // Both overloads hand the decision to process_shouldOverrideUrlLoading; returning true
            // stops the WebView from loading the URL itself, and false lets it load in place.
            val uri: Uri = Uri.parse(url)
            return process_shouldOverrideUrlLoading(uri, url)
        }

        // for above API 24
        @TargetApi(Build.VERSION_CODES.N)
        override fun shouldOverrideUrlLoading(view: WebView, request: WebResourceRequest): Boolean {
            val uri = request.url
            val url = uri.toString()
            return process_shouldOverrideUrlLoading(uri, url)
        }

        // 공용처리
        // Below 24, above 24 공용 처리
        private fun process_shouldOverrideUrlLoading(uri: Uri, url: String): Boolean {

            var ext = ""
            // 마켓 URL scheme
            if (url.contains("market://")) {
                val i = Intent(Intent.ACTION_VIEW, Uri.parse(url))
                startActivity(i)
                return true
            }


            // intent://scheme...
            if (CC.isFenvaVelURLScheme(url)) {
                try {
                    val intent = Intent.parseUri(url, Intent.URI_INTENT_SCHEME)
                    intent.addCategory(Intent.CATEGORY_BROWSABLE)
                    intent.component = null
                    intent.selector = null
                    Log.v("intent.getPackage()", intent.getPackage() + "::")

                    val packageManager = packageManager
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

            // http:// https://
            val u = try { URL(url) } catch (e: MalformedURLException) { return false }
            val domain = u.host
            val params = u.query
            val path = u.path
            var ufragement = uri.lastPathSegment

            // Takes the text after the last dot of the last path segment, so a path ending
            // /img/a.png gives png; a null segment throws and is caught. ext is only written to
            // the log.
            try {
                if (url.contains(".")) {
                    val idx = ufragement!!.lastIndexOf(".")
                    ext = ufragement.substring(idx + 1)
                }
            } catch (e: Exception) {
                e.printStackTrace()
            }


            Log.e("shouldOverrideUrlLoading", "$url::$ext")


            // 이미지 다운로드 처리.
            if (path.contains(".jpg") || path.contains(".png") || path.contains(".gif")) {
                CC.asyncSavingImageWithURL(mContext, url)
                return true
            }

            // 로그인/로그아웃 처리...
            // 성경사전 워드클릭
            if (ufragement == "lnk.spc") {
                val word = uri.query
                CC.doShow_PhraseLink(word, "rv", this@x_DictionaryWeb)
                return true

                // 회원 로그인/로그아웃 링크...
            } else if (url.contains("member.bibleapp.example")) {
                // On the member site, login.html opens native login, logout.html logs out, and
                // every other member page opens through CC.openWebPageToPath.
                if (url.contains("login.html")) {
                    CC._LOGIN_(mContext);
                } else if (url.contains("logout.html")) {
                    CC.setLogout(mContext);
                } else {
                    CC.openWebPageToPath(url, mContext);
                }
                return true
                // 로그아웃...
            } else if (url.contains("logout=ok")) {
                CC.setLogout(mContext);
                return true
            } else if (url.contains("mall.bibleapp.example") || url.contains("www.bibleapp.example") || url.contains("?GO=")) {
                CC.openWebPageToPath(url, mContext)
                return true
            } else return false
        }

    } // END class WebviewClientWebDict...

}
