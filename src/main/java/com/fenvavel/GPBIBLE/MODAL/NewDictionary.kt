/*
 * Hosts the dictionary in a fragment: a WebView shows the dictionary site, and native code answers
 * it from two SQLite helpers. Setup in onViewCreated configures the WebView, registers the
 * JavaScript bridge and the local broadcast receiver, applies the colour theme and loads the
 * starting verse. After that, data moves in two directions. Page events reach postMessage and
 * shouldOverrideUrlLoading and are turned into native actions. Broadcasts and the host activity's
 * public methods drive the page by loading "javascript:" URLs. The query helpers read the bundled
 * Bible/dictionary database (dbHelper_GPBIBLE) and the user's history database (dbHelper_MyBIBLE)
 * and return plain maps or JSON.
 */
package com.fenvavel.GPBIBLE.MODAL

import android.app.AlertDialog
import android.content.BroadcastReceiver
import android.content.ClipData
import android.content.ClipboardManager
import android.content.Context
import android.content.Intent
import android.content.IntentFilter
import android.database.Cursor
import android.database.SQLException
import android.database.sqlite.SQLiteDatabase
import android.graphics.Bitmap
import android.graphics.Color
import android.net.Uri
import android.os.Bundle
import android.os.Handler
import android.text.TextUtils
import android.util.Log
import android.view.ContextThemeWrapper
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.webkit.JavascriptInterface
import android.webkit.JsResult
import android.webkit.WebChromeClient
import android.webkit.WebResourceError
import android.webkit.WebResourceRequest
import android.webkit.WebSettings
import android.webkit.WebView
import android.webkit.WebViewClient
import android.widget.ImageView
import android.widget.TextView

import androidx.fragment.app.Fragment
import androidx.localbroadcastmanager.content.LocalBroadcastManager

import com.fenvavel.GPBIBLE.CC.DFTInt
import com.fenvavel.GPBIBLE.CC.OridicPath
import com.fenvavel.GPBIBLE.CC._LOGIN_
import com.fenvavel.GPBIBLE.CC._arrBcode
import com.fenvavel.GPBIBLE.CC._arrBname
import com.fenvavel.GPBIBLE.CC.asyncSavingImageWithURL
import com.fenvavel.GPBIBLE.CC.bEqual
import com.fenvavel.GPBIBLE.CC.bNotNil
import com.fenvavel.GPBIBLE.CC.bNotZero
import com.fenvavel.GPBIBLE.CC.bibleDBHelperSetting
import com.fenvavel.GPBIBLE.CC.config_setting
import com.fenvavel.GPBIBLE.CC.dbHelper_GPBIBLE
import com.fenvavel.GPBIBLE.CC.dbHelper_MyBIBLE
import com.fenvavel.GPBIBLE.CC.doShow_PhraseLink
import com.fenvavel.GPBIBLE.CC.flattenAllHTML
import com.fenvavel.GPBIBLE.CC.forApp_GetTheme
import com.fenvavel.GPBIBLE.CC.getLoganJSONForAuthApps
import com.fenvavel.GPBIBLE.CC.get_dictBindxAndBjang_iUcode
import com.fenvavel.GPBIBLE.CC.get_sBibleNameJJ
import com.fenvavel.GPBIBLE.CC.get_sInstalledVers
import com.fenvavel.GPBIBLE.CC.isFenvaVelURLScheme
import com.fenvavel.GPBIBLE.CC.isNetStateOn
import com.fenvavel.GPBIBLE.CC.openWebPageToPath
import com.fenvavel.GPBIBLE.CC.reCookie
import com.fenvavel.GPBIBLE.CC.setLogout
import com.fenvavel.GPBIBLE.CC.snsCalculateDateTimeFromString
import com.fenvavel.GPBIBLE.CC.strReplaceForJsonParam
import com.fenvavel.GPBIBLE.CC.strTodayDateTime
import com.fenvavel.GPBIBLE.CC.toastCenter
import com.fenvavel.GPBIBLE.DBHelper.HelperMyBIBLE
import com.fenvavel.GPBIBLE.ETC.AppColorClass
import com.fenvavel.GPBIBLE.ETC.GPBibleWebView
import com.fenvavel.GPBIBLE.ETC.SecureUrlGenerator
import com.fenvavel.GPBIBLE.GpBibleMain
import com.fenvavel.GPBIBLE.R

import java.net.MalformedURLException
import java.net.URL

import org.json.JSONArray
import org.json.JSONException
import org.json.JSONObject

/**
 * The fragment is also the click listener for its four toolbar buttons, which
 * set_onclickListener_btn wires up. The lateinit fields are set in onAttach and onViewCreated, so
 * any method that touches them must run after those two callbacks.
 */
class NewDictionary : Fragment(), View.OnClickListener {
    /**
     * Starting unit code and verse, read from the arguments in onViewCreated. reloadWebPage
     * rebuilds the start URL from them when the WebView has no original URL.
     */
    var init_unit_code = 0
    var init_unit_jeol = 0
    lateinit var appColorClass: AppColorClass
    /**
     * Assigned in onViewCreated and destroyed in onDestroy. Every method that loads a
     * "javascript:" URL calls through this field.
     */
    lateinit var webVw_dict: GPBibleWebView
    /**
     * Cast from getActivity() in onAttach, so attaching to any activity other than GpBibleMain
     * throws ClassCastException.
     */
    lateinit var mActivity: GpBibleMain
    lateinit var mContext: Context
    lateinit var mView: View

    override fun onDetach() {
        super.onDetach()
    }

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        return inflater.inflate(R.layout.fragment_dict, container, false) as ViewGroup
    }

    override fun onAttach(context: Context) {
        super.onAttach(context)
        // These fields are set here, before onViewCreated, because onViewCreated needs mContext to
        // read preferences and to register the receiver.
        mActivity = getActivity() as GpBibleMain
        mContext = context
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        mView = view
        // config_setting is a shared global that may still be unset. It is filled lazily from the
        // private preferences file so that later calls such as DFTInt can read it.
        if (config_setting == null) {
            config_setting = mContext.getSharedPreferences("config_setting", Context.MODE_PRIVATE)
        }
        appColorClass = AppColorClass()
        webVw_dict = mView.findViewById<View>(R.id.webVw_dict) as GPBibleWebView

        webVw_dict.setBackgroundColor(Color.WHITE)
        // JavaScript, DOM storage and database storage are switched on because the page talks to
        // the app through the bridge registered on the next line.
        webVw_dict.settings.javaScriptEnabled = true
        webVw_dict.settings.domStorageEnabled = true
        webVw_dict.settings.databaseEnabled = true
        // Pages call window.BIBLE_Android_interface.postMessage(json). The bridge and both clients
        // are attached before the first loadUrl, so the first page already sees them.
        webVw_dict.addJavascriptInterface(JavascriptInterfaceGPBIBLE(mContext), "BIBLE_Android_interface")
        webVw_dict.settings.defaultTextEncodingName = "utf-8"
        // With caching off, every load goes to the network. When the device is offline, the
        // dict-host branch of process_shouldOverrideUrlLoading shows the BtBoxVw panel.
        webVw_dict.settings.cacheMode = WebSettings.LOAD_NO_CACHE
        // Zoom is fixed at 100% because text size is set by the page's own set_font_size function,
        // which change_font_size calls after each load.
        webVw_dict.settings.textZoom = 100
        webVw_dict.webChromeClient = WebChromeClientGPBIBLE()
        webVw_dict.webViewClient = WebviewClientWebDict()
        // The receiver listens on the same action that onResume broadcasts on. It is removed in
        // onDestroy.
        LocalBroadcastManager.getInstance(mContext).registerReceiver(
            mMessageReceiver,
            IntentFilter("custom-event-name")
        )
        // initColor needs webVw_dict, so it must run after the view lookup above.
        initColor()

        if (arguments != null && arguments != null) {
            // Bundle.getInt returns 0 for an absent key, so an arguments bundle without these keys
            // gives 0. The elvis defaults only take effect when arguments is null.
            init_unit_code = arguments?.getInt("init_unit_code") ?: 1001
            init_unit_jeol = arguments?.getInt("init_unit_jeol") ?: 1
            // The start URL is built from the unit code and verse. For example, 1001 and 3 give
            // OridicPath("/1001/3").
            val init_url = OridicPath("/" + init_unit_code + "/" + init_unit_jeol)
            Log.e("init_url", init_url)
            webVw_dict.loadUrl(init_url)
        }
        // The page has just started loading, so there is no history yet. Both arrows therefore
        // begin at 0.3 alpha, and onPageFinished updates them later.
        checkPrev_N_NextBtn()
        set_onclickListener_btn()
    }

    override fun onDestroy() {
        // The receiver is unregistered first so that no broadcast can reach a destroyed WebView.
        LocalBroadcastManager.getInstance(mContext).unregisterReceiver(mMessageReceiver)
        if (webVw_dict != null) {
            webVw_dict.destroy()
        }
        super.onDestroy()
    }

    /**
     * Shows the dark backdrop only for colour set 8 and hides it for every other set. It then
     * hands the WebView to forApp_GetTheme. The receiver and onViewCreated both call it.
     */
    private fun initColor() {
        val win = mActivity.window
        if (AppColorClass.iPresentColorSet == 8) { // 8이 BLACK
            mView.findViewById<View>(R.id.dark_bg_for_black_theme_dictFrag).visibility =
                View.VISIBLE
        } else {
            mView.findViewById<View>(R.id.dark_bg_for_black_theme_dictFrag).visibility =
                View.GONE
        }
        forApp_GetTheme(webVw_dict)
    }

    /**
     * Returns the word-by-word breakdown of one verse, ordered by phrase_order. Each row is a
     * string map of the phrase, its Strong's code, headword and Korean sound.
     */
    fun get_NativeBiblePhrase(
        unit_code: Int,
        unit_jeol: Int
    ): ArrayList<HashMap<String, String>> {
        var arr = ArrayList<HashMap<String, String>>()
        val db = dbHelper_GPBIBLE!!.readableDatabase
        // The LEFT JOIN keeps phrases whose strong_code has no dictionary row. In that case the
        // headword and korean_sound values are null.
        val qry = "SELECT " +
                "D.`headword`," +
                "D.`korean_sound`," +
                "C.`phrase_order`," +
                "C.`strong_code`," +
                "C.`phrase` " +
                "FROM bible_code_phrase AS C " +
                "LEFT JOIN bible_dictionary AS D USING (strong_code) " +
                "WHERE C.`unit_code`='$unit_code' AND C.`unit_jeol`='$unit_jeol' " +
                "ORDER BY C.`phrase_order` ASC"
        val cursor = db.rawQuery(qry, null)
        val cnt = cursor.count
        if (cnt > 0) {
            cursor.moveToFirst()
            while (!cursor.isAfterLast) {
                // phrase_order is read as an int and stored as its decimal string, so every value
                // in the map is a String.
                val hash_row = hashMapOf(
                    "phrase_order" to cursor.getInt(cursor.getColumnIndex("phrase_order")).toString(),
                    "phrase" to cursor.getString(cursor.getColumnIndex("phrase")),
                    "strong_code" to cursor.getString(cursor.getColumnIndex("strong_code")),
                    "headword" to cursor.getString(cursor.getColumnIndex("headword")),
                    "korean_sound" to cursor.getString(cursor.getColumnIndex("korean_sound"))
                )
                arr.add(hash_row)
                cursor.moveToNext()
            }
        }
        cursor.close()
        Log.e("rtn_arr", arr.toString())
        return arr
    }

    /**
     * Looks up many codes in one query. It returns a map from strong_code to [headword,
     * korean_sound]. Codes that are not found are missing from the map, and duplicate codes in the
     * input collapse to a single entry.
     */
    fun get_headword_and_ksound(scodes: ArrayList<String>): HashMap<String, ArrayList<String>> {
        val db = dbHelper_GPBIBLE.readableDatabase
        // single quotes are doubled so the codes stay inside the SQL string literals
        val qry =
            "SELECT `headword`, `korean_sound`, `strong_code` FROM `bible_dictionary` WHERE `strong_code` IN ('" + TextUtils.join(
                "','",
                scodes.map { it.replace("'", "''") }
            ) + "')"
        val cursor = db.rawQuery(qry, null)
        val hash = HashMap<String, ArrayList<String>>()
        if (cursor.count > 0) {
            cursor.moveToFirst()
            while (!cursor.isAfterLast) {
                val scode = cursor.getString(cursor.getColumnIndex("strong_code"))
                val row =
                    arrayListOf(
                        cursor.getString(cursor.getColumnIndex("headword")),
                        cursor.getString(cursor.getColumnIndex("korean_sound"))
                    )
                // If the table holds the same code more than once, the later row replaces the
                // earlier one.
                hash[scode] = row
                cursor.moveToNext()
            }
        }
        cursor.close()
        return hash
    }

    /**
     * Returns the full dictionary entry for one code as JSON, or null when no row matches. The
     * column explanation_link_style is exposed under the key "explanation_link".
     */
    @Throws(JSONException::class)
    fun get_NativeDictWordInfo(strong_code: String): org.json.JSONObject? {
        val db = dbHelper_GPBIBLE.readableDatabase
        val qry =
            "SELECT `strong_code`, `headword`, `pronunciation`, `number_of_use`, `korean_sound`, `grammer_link`, `related_phrase_link`, `word_root_link`, `word_class`, `explanation_link_style` FROM `bible_dictionary` WHERE `strong_code` = ?"
        Log.v("get_NativeDictWordInfo", qry)
        val cursor: Cursor = db.rawQuery(qry, arrayOf(strong_code))
        var json = org.json.JSONObject()
        if (cursor.count > 0) {
            cursor.moveToFirst()
            // The values are written with put, so if several rows match, the last row's values
            // win.
            while (!cursor.isAfterLast) {
                json.put("strong_code", cursor.getString(cursor.getColumnIndex("strong_code")))
                json.put("headword", cursor.getString(cursor.getColumnIndex("headword")))
                json.put("pronunciation", cursor.getString(cursor.getColumnIndex("pronunciation")))
                json.put("number_of_use", cursor.getString(cursor.getColumnIndex("number_of_use")))
                json.put("korean_sound", cursor.getString(cursor.getColumnIndex("korean_sound")))
                json.put("grammer_link", cursor.getString(cursor.getColumnIndex("grammer_link")))
                json.put(
                    "related_phrase_link",
                    cursor.getString(cursor.getColumnIndex("related_phrase_link"))
                )
                json.put(
                    "word_root_link",
                    cursor.getString(cursor.getColumnIndex("word_root_link"))
                )
                json.put("word_class", cursor.getString(cursor.getColumnIndex("word_class")))
                json.put(
                    "explanation_link",
                    cursor.getString(cursor.getColumnIndex("explanation_link_style"))
                )
                cursor.moveToNext()
            }
            cursor.close()
            var kind = "Hebrew"
            // Only the first character decides the language. For example, "H0430" gives Hebrew,
            // while "G3056" or any other first character gives Greek. The code must therefore have
            // at least one character here.
            if (strong_code.substring(0, 1) != "H") {
                kind = "Greek"
            }
            json.put("kind", kind)
        } else {
            cursor.close()
            return null
        }
        Log.v("rtn_arr", json.toString())
        return json
    }

    /**
     * A lighter version of get_NativeDictWordInfo for search results. It returns only the code,
     * headword, pronunciation and Korean sound plus the derived kind, or null when nothing
     * matches.
     */
    @Throws(JSONException::class)
    fun GetNativeDictWordFind(strong_code: String): org.json.JSONObject? {
        val db = dbHelper_GPBIBLE.readableDatabase
        val qry =
            "SELECT `strong_code`, `headword`, `pronunciation`, `korean_sound` FROM `bible_dictionary` WHERE `strong_code` = ?"
        Log.v("get_NativeDictWordInfo", qry)
        val cursor: Cursor = db.rawQuery(qry, arrayOf(strong_code))
        var json = org.json.JSONObject()
        if (cursor.count > 0) {
            cursor.moveToFirst()
            while (!cursor.isAfterLast) {
                json.put("strong_code", cursor.getString(cursor.getColumnIndex("strong_code")))
                json.put("headword", cursor.getString(cursor.getColumnIndex("headword")))
                json.put("pronunciation", cursor.getString(cursor.getColumnIndex("pronunciation")))
                json.put("korean_sound", cursor.getString(cursor.getColumnIndex("korean_sound")))
                cursor.moveToNext()
            }
            var kind = "Hebrew"
            if (strong_code.substring(0, 1) != "H") {
                kind = "Greek"
            }
            json.put("kind", kind)
        } else {
            return null
        }
        Log.v("rtn_arr", json.toString())
        return json
    }


    /**
     * Lists every verse that uses a Strong's code, grouped by book. Each entry carries the book
     * code and name (t1/t2), the number of matching rows (cnt), and find_details, which holds each
     * verse's HTML with the used words highlighted.
     */
    fun get_WordFindResult(strong_code: String): ArrayList<HashMap<String, Any>> {
        val db = dbHelper_GPBIBLE.readableDatabase
        var qry =
            "SELECT * FROM `bible_code_phrase` WHERE `strong_code` = ? ORDER BY `unit_code`, `unit_jeol`"
        val cursor: Cursor = db.rawQuery(qry, arrayOf(strong_code))
        val cnt = cursor.count
        if (cnt > 0) {
            // Keyed by book index as a string. Because it is a LinkedHashMap and the query sorts
            // by unit_code, the books come out in the order they are first met.
            val hash_unit_code = LinkedHashMap<String, ArrayList<String>>()
            // Same keys as hash_unit_code. It holds one row map per matching phrase, keeping its
            // unit id, code, verse and the matched text.
            val hash_code_bible = HashMap<String, ArrayList<HashMap<String, String>>>()
            cursor.moveToFirst()
            while (!cursor.isAfterLast) {
                val unit_code = cursor.getString(cursor.getColumnIndex("unit_code"))
                // The book index is derived from unit_code through get_dictBindxAndBjang_iUcode,
                // not read from a column. The result's iBindx is expected to be a Number.
                val ap = get_dictBindxAndBjang_iUcode(unit_code.toInt())
                val _idx = (ap["iBindx"] as Number).toInt().toString()
                val unit_id = cursor.getString(cursor.getColumnIndex("unit_id"))
                if (hash_unit_code[_idx] == null) {
                    val row = ArrayList<String>()
                    row.add(unit_id)
                    hash_unit_code[_idx] = row
                } else {
                    // Appending copies the existing list into a new one and then adds the id. For
                    // example, two rows in book 0 give hash_unit_code["0"] = [idA, idB].
                    val row = ArrayList<String>()
                    for (rid in hash_unit_code[_idx]!!) {
                        row.add(rid)
                    }
                    row.add(unit_id)
                    hash_unit_code[_idx] = row
                }
                Log.v("hash_unit_code", hash_unit_code.toString())
                val hash_row = hashMapOf(
                    "unit_id" to cursor.getString(cursor.getColumnIndex("unit_id")),
                    "unit_code" to cursor.getString(cursor.getColumnIndex("unit_code")),
                    "unit_jeol" to cursor.getString(cursor.getColumnIndex("unit_jeol")),
                    "phrase" to cursor.getString(cursor.getColumnIndex("phrase"))
                )
                Log.v("hash_row", hash_row.toString())
                if (hash_code_bible[_idx] == null) {
                    val row = ArrayList<HashMap<String, String>>()
                    row.add(hash_row)
                    hash_code_bible[_idx] = row
                } else {
                    val row = ArrayList<HashMap<String, String>>()
                    for (i_idx in hash_code_bible[_idx]!!) {
                        row.add(i_idx)
                    }
                    row.add(hash_row)
                    hash_code_bible[_idx] = row
                }
                cursor.moveToNext()
            }
            cursor.close()
            Log.v("hash_code_bible", hash_code_bible.toString())
            if (bNotZero(hash_unit_code)) {
                val arr = ArrayList<HashMap<String, Any>>()
                for ((idx_key, unit_ids) in hash_unit_code) {
                    // Fetches the rendered text of every verse in this book with one IN query. The
                    // result is a map keyed by unit_id.
                    val arr_joels = get_find_phrases(unit_ids)
                    Log.e("arr_joels", arr_joels.toString())
                    val ara = ArrayList<HashMap<String, String>>()
                    for (iur in hash_code_bible[idx_key] ?: arrayListOf()) {
                        val unit_id = iur["unit_id"].toString()
                        val unit_code = iur["unit_code"].toString()
                        val unit_jeol = iur["unit_jeol"].toString()
                        val used = iur["phrase"].toString()
                        // Tags are stripped first. Then every occurrence of the matched text is
                        // wrapped in a blue span, so a word that appears twice in a verse is
                        // highlighted twice.
                        var contentHTML = arr_joels[unit_id].toString()
                        contentHTML = flattenAllHTML(contentHTML).replace(
                            used,
                            "<span style='color:blue'>$used</span>"
                        )
                        ara.add(
                            hashMapOf(
                                "unit_id" to unit_id,
                                "unit_code" to unit_code,
                                "unit_jeol" to unit_jeol,
                                "used" to used,
                                "phrase" to contentHTML
                            )
                        )
                    }
                    // The count is the number of matching rows, not of distinct verses, so a verse
                    // that uses the word twice counts twice.
                    val cnt_unit_id = String.format("%d", unit_ids.size)
                    arr.add(
                        hashMapOf(
                            "t1" to _arrBcode[idx_key.toInt()],
                            "t2" to _arrBname[idx_key.toInt()],
                            "cnt" to cnt_unit_id,
                            "find_details" to ara
                        )
                    )
                }
                return arr
            } else {
                return ArrayList()
            }
        } else {
            cursor.close()
            return ArrayList()
        }
    }

    /**
     * Gives per-book usage counts for a code, using the stored unit_idx column. For example, 12
     * matching rows with unit_idx 39 produce one entry with b_idx 39 and cnt "12".
     */
    fun get_WordFindList(strong_code: String): ArrayList<HashMap<String, Any>> {
        val db = dbHelper_GPBIBLE!!.readableDatabase
        val qry =
            "SELECT unit_idx,COUNT(*) AS cnt FROM bible_code_phrase WHERE strong_code= ? GROUP BY unit_idx ORDER BY unit_idx ASC"
        val cursor: Cursor = db.rawQuery(qry, arrayOf(strong_code))
        if (cursor.count > 0) {
            cursor.moveToFirst()
            val arr = ArrayList<HashMap<String, Any>>()
            while (!cursor.isAfterLast) {
                // b_idx indexes _arrBcode and _arrBname as is, so it must lie within those arrays'
                // bounds.
                val b_idx = cursor.getInt(cursor.getColumnIndex("unit_idx"))
                val unit_id_c = cursor.getInt(cursor.getColumnIndex("cnt"))
                val cnt = String.format("%d", unit_id_c)
                arr.add(
                    hashMapOf(
                        "t1" to _arrBcode[b_idx],
                        "t2" to _arrBname[b_idx],
                        "cnt" to cnt,
                        "b_idx" to b_idx
                    )
                )
                cursor.moveToNext()
            }
            cursor.close()
            return arr
        } else {
            cursor.close()
            return ArrayList()
        }
    }

    /**
     * Returns the verses in one book that use a code, each verse with its rendered text and the
     * matched phrase wrapped in a span of class "used", which the page styles.
     */
    fun get_WordFindDetail(
        strong_code: String,
        unit_idx: String
    ): ArrayList<HashMap<String, String>> {
        val db = dbHelper_GPBIBLE!!.readableDatabase
        // The INNER JOIN drops phrases that have no bible7_phrase row. GROUP BY unit_id returns
        // one row per verse even when the code occurs in it several times.
        val qry =
            "SELECT " +
                    "C.`unit_id`,C.`phrase`,C.`unit_code`,C.`unit_jeol`,B.`phrase_rv` " +
                    "FROM bible_code_phrase AS C " +
                    "INNER JOIN bible7_phrase AS B USING (unit_id) " +
                    "WHERE C.`strong_code`=? AND C.`unit_idx`=? " +
                    "GROUP BY unit_id"
        val cursor: Cursor = db.rawQuery(qry, arrayOf(strong_code, unit_idx))
        if (cursor.count > 0) {
            cursor.moveToFirst()
            val arr = ArrayList<HashMap<String, String>>()
            while (!cursor.isAfterLast) {
                val unit_id = cursor.getString(cursor.getColumnIndex("unit_id"))
                val unit_code = cursor.getString(cursor.getColumnIndex("unit_code"))
                val unit_jeol = cursor.getString(cursor.getColumnIndex("unit_jeol"))
                var contentHTML = cursor.getString(cursor.getColumnIndex("phrase_rv"))
                val contentTEXT = cursor.getString(cursor.getColumnIndex("phrase"))
                // If a verse matched more than once, only one phrase survives the grouping, but
                // replace still marks every occurrence of that text.
                contentHTML = flattenAllHTML(contentHTML).replace(
                    contentTEXT,
                    "<span class='used'>$contentTEXT</span>"
                )
                arr.add(
                    hashMapOf(
                        "unit_id" to unit_id,
                        "unit_code" to unit_code,
                        "unit_jeol" to unit_jeol,
                        "phrase" to contentHTML
                    )
                )
                cursor.moveToNext()
            }
            cursor.close()
            return arr
        } else {
            cursor.close()
            return ArrayList()
        }
    }

    /**
     * Maps each requested unit_id to its phrase_rv text. Ids without a row are left out, so
     * callers must expect missing keys.
     */
    fun get_find_phrases(arr_unit_ids: ArrayList<String>): HashMap<String, String> {
        val db = dbHelper_GPBIBLE.readableDatabase
        // single quotes are doubled so the ids stay inside the SQL string literals
        val qry =
            "SELECT `unit_id`, `phrase_rv` FROM `bible7_phrase` WHERE `unit_id` IN ('${arr_unit_ids.joinToString(
                "','"
            ) { it.replace("'", "''") }}')"
        Log.e("qryS", qry)
        val cursor: Cursor = db.rawQuery(qry, null)
        val hash = HashMap<String, String>()
        if (cursor.count > 0) {
            cursor.moveToFirst()
            while (!cursor.isAfterLast) {
                hash[cursor.getString(cursor.getColumnIndex("unit_id"))] =
                    cursor.getString(cursor.getColumnIndex("phrase_rv"))
                cursor.moveToNext()
            }
            Log.e("rtn_hash", hash.toString())
            cursor.close()
            return hash
        }
        cursor.close()
        return HashMap()
    }

    /**
     * Reads the whole dictionary history, newest first, as a JSON array. Phrase entries get a
     * verse title and their word list, and all other kinds get the code and headword.
     */
    fun get_OpenHistory(): org.json.JSONArray? {
        // The MyBIBLE helper is created on first use, so this method works even if nothing else
        // has opened that database yet.
        if (dbHelper_MyBIBLE == null) dbHelper_MyBIBLE = HelperMyBIBLE(mContext)
        val db: SQLiteDatabase = dbHelper_MyBIBLE.readableDatabase
        val qry =
            "SELECT dhst_no, dhst_unit_code, dhst_unit_jeol, dhst_strong_code, dhst_time, dhst_headword, dhst_kind FROM `dict_history` ORDER BY `dhst_time` DESC"
        Log.i("Qry", qry)
        val cursor: Cursor = db.rawQuery(qry, null)
        val find = JSONArray()
        if (cursor.count > 0) {
            cursor.moveToFirst()
            while (!cursor.isAfterLast) {
                val json = JSONObject()
                try {
                    json.put("no", cursor.getInt(cursor.getColumnIndex("dhst_no")))
                    val kind = cursor.getString(cursor.getColumnIndex("dhst_kind"))
                    json.put("kind", kind)
                    // A "phrase" entry needs the unit code converted to a book and chapter. Its
                    // verse is passed as both start and end, so the title names a single verse.
                    if (bEqual(kind, "phrase")) {
                        val unit_code = cursor.getInt(cursor.getColumnIndex("dhst_unit_code"))
                        val unit_jeol = cursor.getInt(cursor.getColumnIndex("dhst_unit_jeol"))
                        json.put("unit_code", unit_code)
                        json.put("unit_jeol", unit_jeol)
                        val ap = get_dictBindxAndBjang_iUcode(unit_code)
                        val _idx = (ap["iBindx"] as Number).toInt()
                        val _jangs = (ap["iBjang"] as Number).toInt()
                        val phrase_title = get_sBibleNameJJ(_idx, _jangs, unit_jeol, unit_jeol)
                        json.put("phrase_title", phrase_title)
                        // The verse's word breakdown is embedded so the page can show the entry
                        // without another query.
                        json.put("dic_phrase", get_ndict_phrase(unit_code, unit_jeol))
                    } else {
                        json.put(
                            "strong_code",
                            cursor.getString(cursor.getColumnIndex("dhst_strong_code"))
                        )
                        json.put("headword", cursor.getString(cursor.getColumnIndex("dhst_headword")))
                    }
                    var dtime: String = snsCalculateDateTimeFromString(
                        cursor.getString(cursor.getColumnIndex("dhst_time")), true
                    )
                    // Unless the formatted time contains one of the three listed phrases, spaces
                    // become newlines so the date and time sit on separate lines in the page.
                    if (!(dtime.contains("방금 전") || dtime.contains("분 전") || dtime.contains("시간 전"))) {
                        dtime = dtime.replace(" ", "\n")
                    }
                    json.put("time", dtime)
                    find.put(json)
                } catch (e: JSONException) {
                    // A JSONException skips only this row, because find.put runs after all the
                    // puts.
                    e.printStackTrace()
                }
                cursor.moveToNext()
            }
        }
        cursor.close()
        Log.v("find", find.toString())
        return find
    }

    /**
     * Returns up to 20 "search" history entries, newest first, each with only its number and
     * Strong's code.
     */
    fun get_GetRecentlyFind(): org.json.JSONArray {
        if (dbHelper_MyBIBLE == null) dbHelper_MyBIBLE = HelperMyBIBLE(mContext)
        val db: SQLiteDatabase = dbHelper_MyBIBLE.readableDatabase
        val qry =
            "SELECT dhst_no, dhst_strong_code FROM `dict_history` WHERE dhst_kind = 'search' ORDER BY `dhst_time` DESC LIMIT 20"
        Log.i("Qry", qry)
        val cursor: Cursor = db.rawQuery(qry, null)
        val find = JSONArray()
        if (cursor.count > 0) {
            cursor.moveToFirst()
            while (!cursor.isAfterLast) {
                val json = JSONObject()
                try {
                    json.put("no", cursor.getInt(cursor.getColumnIndex("dhst_no")))
                    json.put(
                        "strong_code",
                        cursor.getString(cursor.getColumnIndex("dhst_strong_code"))
                    )
                    find.put(json)
                } catch (e: JSONException) {
                    e.printStackTrace()
                }
                cursor.moveToNext()
            }
        }
        cursor.close()
        Log.v("find", find.toString())
        return find
    }

    /**
     * Builds the same verse breakdown as get_NativeBiblePhrase, but as JSON. It calls
     * bibleDBHelperSetting first and lazily fills config_setting before reading dbHelper_GPBIBLE.
     */
    private fun get_ndict_phrase(
        ucode: Int,
        ujeol: Int
    ): JSONArray? {
        bibleDBHelperSetting(mContext)
        if (config_setting === null) config_setting =
            mContext.getSharedPreferences("config_setting", Context.MODE_PRIVATE)
        val db = dbHelper_GPBIBLE!!.readableDatabase
        // korean_sound is selected but not copied into the JSON below.
        val _qry =
            "SELECT D.`headword`,D.`korean_sound`,C.`phrase_order`,C.`strong_code`,C.`phrase` FROM bible_code_phrase AS C LEFT JOIN bible_dictionary AS D USING (strong_code) WHERE C.`unit_code`='$ucode' AND C.`unit_jeol`='$ujeol' ORDER BY C.`phrase_order` ASC"
        Log.i("Qry", _qry)
        val cursor: Cursor = db.rawQuery(_qry, null)
        val arr = JSONArray()
        if (cursor.count > 0) {
            cursor.moveToFirst()
            while (!cursor.isAfterLast) {
                val phrase = JSONObject()
                try {
                    phrase.put(
                        "phrase_order",
                        cursor.getInt(cursor.getColumnIndex("phrase_order"))
                    )
                    phrase.put("phrase", cursor.getString(cursor.getColumnIndex("phrase")))
                    phrase.put(
                        "strong_code",
                        cursor.getString(cursor.getColumnIndex("strong_code"))
                    )
                    phrase.put(
                        "headword",
                        cursor.getString(cursor.getColumnIndex("headword"))
                    )
                    arr.put(phrase)
                } catch (ee: Exception) {
                    // Any failure while building one phrase drops only that phrase, and the loop
                    // continues.
                    ee.printStackTrace()
                }
                cursor.moveToNext()
            }
        }
        cursor.close()
        return arr
    }

    /**
     * Records a looked-up code in dict_find_recently with the current timestamp from
     * strTodayDateTime. It returns false instead of throwing when the insert raises SQLException.
     */
    fun insertFindRecently(strong_code: String?): Boolean {
        val tt = strTodayDateTime()
        val db = dbHelper_MyBIBLE!!.writableDatabase
        val sql = "INSERT INTO `dict_find_recently` (`strong_code`,`time`) VALUES (?, ?)"
        var rtnVal: Boolean
        rtnVal = try {
            db.execSQL(sql, arrayOf<Any?>(strong_code, tt))
            true
        } catch (se: SQLException) {
            se.printStackTrace()
            false
        }
        return rtnVal
    }

    private fun change_font_size() {
        // Uses the saved size, or 20 when none is stored. With no saved size, this loads
        // "javascript:set_font_size( 20 )".
        val _size: Int =
            DFTInt("setted font-size", 20) as Int
        // The call is posted 100 ms after onPageFinished, presumably to give the page's scripts
        // time to define set_font_size.
        Handler().postDelayed({
            webVw_dict.loadUrl(
                String.format("javascript:set_font_size( %d )", _size)
            )
        }, 100)
    }

    // MARK:- API METHODS
    fun onOrientationChange(value: Boolean) {
        // The boolean becomes a JavaScript literal, for example forApp_orientationChange(true).
        val v = if (value) "true" else "false"
        webVw_dict!!.loadUrl("javascript:forApp_orientationChange($v)")
    }

    /**
     * Asks the page to close its own modal. The page may then answer with a "Close" message
     * through the bridge.
     */
    fun actClose() {
        webVw_dict.loadUrl("javascript:forApp_CloseModal()")
    }

    fun canGoBack(): Boolean {
        return webVw_dict.canGoBack()
    }

    fun goBack() {
        webVw_dict.goBack()
    }

    /**
     * Routes inside the already loaded page rather than reloading it. For example, 1001 and 3 give
     * forApp_RouteTo( '1001/3' ).
     */
    fun reOpen(unit_code: Int, unit_jeol: Int) {
        webVw_dict.loadUrl("javascript:forApp_RouteTo( '$unit_code/$unit_jeol' )")
    }

    /**
     * Unlike change_font_size, this runs at once and uses the size it is given rather than the
     * stored setting.
     */
    fun setFontSize(_size: Int) {
        webVw_dict.loadUrl("javascript:set_font_size( $_size )")
    }

    /**
     * Dims each arrow to 0.3 alpha when the WebView has no history in that direction. It runs at
     * setup, after each page finishes, and on the page's "didLoaded" message.
     */
    fun checkPrev_N_NextBtn() {
        if (webVw_dict.canGoBack()) {
            mView.findViewById<ImageView>(R.id.naviPrevBt).alpha = 1f
        } else {
            mView.findViewById<ImageView>(R.id.naviPrevBt).alpha = .3f
        }
        if (webVw_dict.canGoForward()) {
            mView.findViewById<ImageView>(R.id.naviNextBt).alpha = 1f
        } else {
            mView.findViewById<ImageView>(R.id.naviNextBt).alpha = .3f
        }
    }

    fun set_onclickListener_btn() {
        val prev: ImageView = mView.findViewById(R.id.naviPrevBt)
        prev.setOnClickListener(this)
        val next: ImageView = mView.findViewById(R.id.naviNextBt)
        next.setOnClickListener(this)
        val closeBt: TextView = mView.findViewById(R.id.closeBt)
        closeBt.setOnClickListener(this)
        val reloadBt: TextView = mView.findViewById(R.id.reloadBt)
        reloadBt.setOnClickListener(this)
    }

    /**
     * Navigation is checked with canGoForward and canGoBack before moving, so tapping a dimmed
     * arrow does nothing.
     */
    override fun onClick(v: View) {
        when (v.id) {
            R.id.naviNextBt -> {
                if (webVw_dict.canGoForward()) {
                    webVw_dict.goForward()
                }
            }
            R.id.naviPrevBt -> {
                if (webVw_dict.canGoBack()) {
                    webVw_dict.goBack()
                }
            }
            R.id.closeBt -> closeSideWebVwCtrl()
            R.id.reloadBt -> reloadWebPage()
        }
    }

    fun reloadWebPage() {
        // originalUrl is the first URL of the current history entry, before redirects. The code
        // falls back to the starting verse only when it is null.
        val originUrl = webVw_dict.originalUrl
        if (originUrl != null) {
            webVw_dict.loadUrl(originUrl)
        } else {
            // The fallback is rebuilt from the same fields onViewCreated used, so it reopens the
            // verse the fragment was opened on.
            val init_url = OridicPath("/" + init_unit_code + "/" + init_unit_jeol)
            webVw_dict.loadUrl(init_url)
        }
    }

    /**
     * Closing is left to the activity, which owns the fragment.
     */
    fun closeSideWebVwCtrl() {
        mActivity.closeDictFrag()
    }

    /**
     * visible is passed straight to setVisibility, so callers must send View.VISIBLE,
     * View.INVISIBLE or View.GONE.
     */
    fun showHideDivider(visible: Int) {
        Log.v("showHideDivider", visible.toString())
        mView.findViewById<TextView>(R.id.line_divider_Frag).visibility = visible
    }

    /**
     * Handles app-wide local broadcasts whose "message" extra names an action. Unknown messages
     * are ignored, including the one this fragment itself sends in onResume on the same action.
     */
    private val mMessageReceiver: BroadcastReceiver = object : BroadcastReceiver() {
        override fun onReceive(
            context: Context,
            intent: Intent
        ) {
            // Get extra data included in the Intent
            val message = intent.getStringExtra("message")
            Log.d("receiver Dict", "Got message: $message")
            if (message != null) {
                when (message) {
                    "PostNotification_inDict_GoTo" -> {
                        // A missing unit code or verse becomes -1, and a missing code becomes an
                        // empty string, before all three go to the page.
                        val unit_code = intent.getIntExtra("unit_code", -1)
                        val unit_jeol = intent.getIntExtra("unit_jeol", -1)
                        var strong_code = intent.getStringExtra("strong_code")
                        if (strong_code == null) strong_code = ""
                        Log.e("aaa", "$unit_code, $unit_jeol, $strong_code")
                        // For example, 1001, 3 and "H0430" produce javascript:forApp_openDict(
                        // 1001, 3, 'H0430' ). The code is placed inside single quotes.
                        webVw_dict.loadUrl(
                            "javascript:forApp_openDict( " + unit_code + ", " + unit_jeol + ", '" + strong_code.toString() + "' )"
                        )
                    }
                    "postNotificationDividerLine" -> {
                        // When the extra is absent, the divider is hidden but keeps its space
                        // (INVISIBLE).
                        val visibility = intent.getIntExtra("visibility", View.INVISIBLE)
                        showHideDivider(visibility)
                    }
                    "postNotificationChangeColorTheme_forDictFragment" -> initColor()
                    "gotoPage_fromOverHistoryCtrl" -> mActivity.closeDictFrag()
                    else -> {
                    }
                }
            }
        }
    }

    override fun onResume() {
        // This tells other listeners that the dictionary fragment is in front. This fragment's own
        // receiver gets it too, but falls into the empty else branch.
        LocalBroadcastManager.getInstance(mContext)
            .sendBroadcast(
                Intent("custom-event-name").putExtra(
                    "message",
                    "postNotificationDividerLine_FromFragment"
                )
            )
        super.onResume()
    }

    /**
     * Routes link clicks through one decision method and refreshes the font size and arrows after
     * every load.
     */
    inner class WebviewClientWebDict : WebViewClient() {
        override fun onPageStarted(
            view: WebView?,
            url: String?,
            favicon: Bitmap?
        ) {
            super.onPageStarted(view, url, favicon)
        }

        override fun onPageFinished(
            view: WebView?,
            url: String?
        ) {
            super.onPageFinished(view, url)
            // This runs on every page finish, so both the stored font size and the arrow state are
            // reapplied after each navigation.
            change_font_size()
            checkPrev_N_NextBtn()
        }

        /**
         * This older overload and the request-based one below both send their call to
         * process_shouldOverrideUrlLoading, so the same checks apply on every API level.
         */
        override fun shouldOverrideUrlLoading(
            view: WebView?,
            url: String?
        ): Boolean {
            val jUri = Uri.parse(url)
            return process_shouldOverrideUrlLoading(jUri, url)
        }

        override fun shouldOverrideUrlLoading(
            view: WebView?,
            request: WebResourceRequest
        ): Boolean {
            val jUri = request.url
            val url = jUri.toString()
            return process_shouldOverrideUrlLoading(jUri, url)
        }

        /**
         * Returns true when the app handles the URL itself and false to let the WebView load it.
         * The checks run in a fixed order: data URLs, market links, the app's URL scheme, images,
         * phrase links, member pages, logout, external site pages, then the dictionary host.
         */
        private fun process_shouldOverrideUrlLoading(
            jUri: Uri,
            url: String?
        ): Boolean {
            // A null URL or a data: URL is always loaded in place.
            if (url == null || url.startsWith("data:")) {
                return false
            }
            if (url.contains("market://")) {
                val intent = Intent(Intent.ACTION_VIEW, Uri.parse(url))
                startActivity(intent)
                return true
            }
            if (isFenvaVelURLScheme(url)) {
                try {
                    // Component and selector are cleared and CATEGORY_BROWSABLE is added, so the
                    // parsed intent can only name a package and data, not a specific activity.
                    val intent = Intent.parseUri(url, Intent.URI_INTENT_SCHEME)
                    intent.addCategory(Intent.CATEGORY_BROWSABLE)
                    intent.component = null
                    intent.selector = null
                    Log.v("intent.getPackage()", intent.getPackage() + "::")
                    // If the package is null, the !! throws. The catch below then lets the URL
                    // fall through to the later checks.
                    val existPackage =
                        mContext.packageManager.getLaunchIntentForPackage(intent.getPackage()!!)
                    Log.v("existPackage", "" + existPackage)
                    // An installed package is launched directly. Otherwise the user is sent to
                    // that package's store page.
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
            // Despite its name, host holds the URL's last path segment. The lnk.spc check below
            // compares against that segment.
            val host = jUri.lastPathSegment
            var fileExtension = ""
            var pathString = ""
            try {
                // The extension is taken after the last dot of the last path segment. It is only
                // used in the log line below.
                if (url.contains(".")) {
                    fileExtension = host!!.substring(host.lastIndexOf(".") + 1)
                }
            } catch (e: Exception) {
                e.printStackTrace()
            }
            // java.net.URL rejects schemes it does not know. Such URLs return false here and are
            // loaded by the WebView.
            try {
                val clearUrl = URL(url)
                val domain = clearUrl.host
                val query = clearUrl.query
                pathString = clearUrl.path
            } catch (e: MalformedURLException) {
                Log.e("NewDictionary", "URL 파싱 실패: $url", e)
                return false
            }
            Log.e("shouldOverrideUrlLoading", "$url::$fileExtension")
            // This check comes before the host checks, so an image link on any host is saved to
            // the device instead of opened.
            if (pathString.contains(".jpg") || pathString.contains(".png") || pathString.contains(
                    ".gif"
                )
            ) {
                asyncSavingImageWithURL(mContext, url)
                return true
            } else if (host == "lnk.spc") {
                // The query and the anchor are passed to doShow_PhraseLink with "rv". A missing
                // anchor becomes an empty string.
                val _query = jUri.query
                val anchor = jUri.fragment
                doShow_PhraseLink(_query, "rv", anchor ?: "", mContext, true)
                return true
            } else if (url.contains("member.biblesite.example")) {
                // Login and logout pages run native actions instead of loading. Any other member
                // page is handed to openWebPageToPath. All three branches consume the URL.
                if (url.contains("login.html")) {
                    _LOGIN_(mContext)
                } else if (url.contains("logout.html")) {
                    setLogout(mContext)
                } else {
                    openWebPageToPath(url, mContext)
                    return true
                }
                return true
            } else if (url.contains("logout=ok")) {
                // Any URL that carries logout=ok logs the user out natively and is never loaded.
                setLogout(mContext)
                return true
            } else if (url.contains("mall.biblesite.example") || url.contains("www.biblesite.example") || url.contains(
                    "?GO="
                )
            ) {
                // Pages on the shop or main site, and any URL with a ?GO= parameter, are handed to
                // openWebPageToPath instead of being shown here.
                openWebPageToPath(url, mContext)
                return true
            } else if (url.contains("dict.biblesite.example") || url.contains("dict-dev.biblesite.example")) {
                // Dictionary pages load in place only while the network is up. Offline, the load
                // is blocked and the BtBoxVw panel is shown instead.
                if (isNetStateOn(mContext)) {
                    mView.findViewById<View>(R.id.BtBoxVw).visibility = View.GONE
                    return false
                } else {
                    mView.findViewById<View>(R.id.BtBoxVw).visibility = View.VISIBLE
                    return true
                }
            }
            // Any other URL is loaded by the WebView.
            return false
        }

        override fun onReceivedError(
            view: WebView?,
            request: WebResourceRequest?,
            errorResponse: WebResourceError?
        ) {
        }
    }

    inner class WebChromeClientGPBIBLE : WebChromeClient() {
        /**
         * Page alerts are shown as native dialogs that cannot be cancelled. The page's script
         * waits until result.confirm runs, and returning true tells the WebView the alert has been
         * handled.
         */
        override fun onJsAlert(
            view: WebView,
            url: String,
            message: String,
            result: JsResult
        ): Boolean {
            AlertDialog.Builder(
                mContext
            )
                .setTitle("바이블샘플")
                .setMessage(message)
                .setPositiveButton(
                    "확인"
                ) { dialogInterface, i -> result.confirm() }
                .setCancelable(false)
                .create()
                .show()
            return true
        }

        /**
         * Each button settles the JsResult: OK gives the page's confirm() true, and Cancel gives
         * it false. Because the dialog cannot be dismissed another way, the result is always
         * settled.
         */
        override fun onJsConfirm(
            view: WebView,
            url: String,
            message: String,
            result: JsResult
        ): Boolean {
            AlertDialog.Builder(
                ContextThemeWrapper(
                    mContext,
                    R.style.AlertDialogTheme
                )
            )
                .setTitle("바이블샘플성경")
                .setMessage(message)
                .setPositiveButton("확인") { dialog, which -> result.confirm() }
                .setNegativeButton("취소") { dialog, which -> result.cancel() }
                .setCancelable(false)
                .create()
                .show()
            return true
        }
    }

    inner class JavascriptInterfaceGPBIBLE(var mContext: Context) {
        fun ERR(
            code: Int,
            msg: String
        ) {
        }

        /**
         * Takes a JSON string from the page. The action name comes from "func", or from "mode"
         * when func is empty.
         */
        @JavascriptInterface
        fun postMessage(param: String?) {
            Log.v("param", param ?: "null")
            try {
                // A string that is not valid JSON throws JSONException, which is caught at the end
                // of this method, so the message is ignored.
                val json = JSONObject(param)
                val _func =
                    if (bNotNil(json.optString("func"))) json.optString("func") else json.optString(
                        "mode"
                    )
                // JavaScript bridge calls arrive on a WebView thread rather than the main thread.
                // Each action is therefore posted to the UI thread, where views and loadUrl may be
                // used.
                if (bNotNil(_func)) mActivity.runOnUiThread {
                    when (_func) {
                        "SPshareSNS" -> {
                            var shareText: String = json.optString("title")
                            val shareLink: String = json.optString("url")
                            // The link is added below a dashed separator only when one was sent.
                            // For example, title "A" and url "u" give "A\n------\nu".
                            if (shareLink != "") shareText += "\n------\n$shareLink"
                            val shareIntent = Intent(Intent.ACTION_SEND)
                            shareIntent.type = "text/plain"
                            shareIntent.putExtra(Intent.EXTRA_TEXT, shareText)
                            startActivity(Intent.createChooser(shareIntent, "공유하기"))
                        }
                        "CDNurl" -> {
                            val target_path: String = json.optString("target_path")
                            val return_func: String = json.optString("return_func")
                            val target_id: String = json.optString("target_id")
                            // The page must send target_id. When it is empty, only a toast is
                            // shown, and the page's callback is never called.
                            if (target_id.isNotEmpty()) {
                                val url =
                                    SecureUrlGenerator.SecureTargetPath(target_path, target_id)
                                // The page's callback name and the generated URL are placed inside
                                // double quotes in the javascript: call.
                                val forAppCallFunc =
                                    String.format(
                                        "javascript:forApp_CDNurl( \"%s\", \"%s\" )",
                                        return_func,
                                        url
                                    )
                                Log.v("CDN_URL_Handler", forAppCallFunc)
                                webVw_dict.loadUrl(forAppCallFunc)
                            } else {
                                toastCenter(
                                    mContext,
                                    "target_id가 넘어오지 않았습니다. 바이블샘플 고객센터에 연락부탁드립니다."
                                )
                            }
                        }
                        "SPcopyText" -> {
                            // The text goes to the system clipboard as plain text, replacing
                            // whatever the clipboard held.
                            val copy_text: String = json.optString("text")
                            val clipboard = mContext.getSystemService(Context.CLIPBOARD_SERVICE) as ClipboardManager
                            val clip = ClipData.newPlainText("text label", copy_text)
                            clipboard.setPrimaryClip(clip)
                        }
                        "GetTheme" -> forApp_GetTheme(webVw_dict)
                        "OpenLogin" -> _LOGIN_(mContext)
                        "SPshowMsg" -> {
                            val _alert_msg: String = json.optString("msg")
                            toastCenter(mContext, _alert_msg)
                        }
                        "didLoaded" -> {
                            // The page reports a successful load itself, so the offline panel is
                            // hidden and the arrows are refreshed.
                            mView.findViewById<View>(R.id.BtBoxVw).visibility = View.GONE
                            checkPrev_N_NextBtn()
                        }
                        "notConnected" -> mView.findViewById<View>(R.id.BtBoxVw).visibility =
                            View.VISIBLE
                        "OpenIndexVw" -> {
                            // unit_code and unit_jeol stay as strings and are passed unchanged to
                            // the activity.
                            val unit_code: String = json.optString("unit_code")
                            val unit_jeol: String = json.optString("unit_jeol")
                            mActivity.oridic_index_open(unit_code, unit_jeol)
                        }
                        "GoToBibleVw" -> {
                            val s_unit_code: String = json.optString("unit_code")
                            val s_unit_jeol: String = json.optString("unit_jeol")
                            mActivity.oridic_GoToBible(s_unit_code, s_unit_jeol)
                        }
                        "OpenMultiRefVw" -> {
                            val s_unit_code: String = json.optString("unit_code")
                            val s_unit_jeol: String = json.optString("unit_jeol")
                            // Here the unit code must parse as an integer. It is converted to a
                            // book and chapter before the multi-version viewer is opened.
                            val hashMap =
                                get_dictBindxAndBjang_iUcode(s_unit_code.toInt())
                            val iBindx = (hashMap["iBindx"] as Number).toInt()
                            val iBjang = (hashMap["iBjang"] as Number).toInt()
                            val iBjeolS: Int = s_unit_jeol.toInt()
                            val intent = Intent(mContext, ModalMultiRef::class.java)
                            intent.putExtra("sSelectedBibles", get_sInstalledVers())
                            intent.putExtra("iBindx", iBindx)
                            intent.putExtra("iBjang", iBjang)
                            intent.putExtra("iBjeolS", iBjeolS)
                            // The start and end verse are the same, so the viewer shows a single
                            // verse in every installed version.
                            intent.putExtra("iBjeolE", iBjeolS)
                            startActivity(intent)
                        }
                        "Close" -> mActivity.closeDictFrag()
                        "AuthDict" -> {
                            // the login goes only to the dictionary's own pages, not to one it navigated to
                            val pageUri = Uri.parse(webVw_dict.url ?: "")
                            // Both checks must pass before any login data is sent: the page must
                            // use https, and its host must equal the one OridicPath builds. On a
                            // mismatch, return@runOnUiThread ends only this action.
                            if (pageUri.scheme != "https" || pageUri.host != Uri.parse(OridicPath("")).host) return@runOnUiThread
                            // An empty service defaults to "Oridic".
                            var service: String = json.optString("service")
                            if (service.isNullOrEmpty()) service = "Oridic"
                            // The login JSON is escaped with strReplaceForJsonParam before it is
                            // placed inside the double-quoted argument of forApp_authDict.
                            val loganObj = getLoganJSONForAuthApps(service)
                            webVw_dict.loadUrl(
                                String.format(
                                    "javascript:forApp_authDict(\"%s\")",
                                    strReplaceForJsonParam(loganObj)
                                )
                            )
                        }
                        "reCookie" ->
                            reCookie(mContext)
                    }
                }
            } catch (e: JSONException) {
                // Only JSON parse errors thrown while reading the message are caught here. Actions
                // posted to the UI thread run later, outside this try.
                e.printStackTrace()
            }
        }
    }
}
