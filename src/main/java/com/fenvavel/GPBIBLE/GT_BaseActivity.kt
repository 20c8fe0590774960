/*
 * Runs a screen for writing short thanks notes, listing saved notes and showing a second challenge
 * page. Typing in the EditText goes through watchr_listener, which updates the counter and upload
 * button, colours hashtags and keeps the draft in preferences. Saving goes through doSave into the
 * local SQLite notes tables, then the list page is redrawn by running JavaScript functions with
 * Base64 HTML. The in-memory _arrMtsList and its parallel _arrMtsIndex hold the rows shown,
 * ordered oldest to newest. Link taps in both web views go through
 * process_shouldOverrideUrlLoading, which maps ".spc" paths to native actions, and page scripts
 * call back through JavascriptInterfaceMTS and local broadcasts. onCreate and onResume must set
 * CC.config_setting and CC.dbHelper_MyBIBLE before any database or preference method here runs.
 */
package com.fenvavel.GPBIBLE

import android.animation.ValueAnimator
import android.annotation.SuppressLint
import android.app.AlertDialog
import android.content.BroadcastReceiver
import android.content.ClipData
import android.content.ClipboardManager
import android.content.Context
import android.content.DialogInterface
import android.content.Intent
import android.content.IntentFilter
import android.content.res.Configuration
import android.graphics.Color
import android.net.Uri
import android.os.Bundle
import android.os.Handler
import android.os.Message
import android.text.Editable
import android.text.Spannable
import android.text.SpannableStringBuilder
import android.text.TextUtils
import android.text.TextWatcher
import android.text.style.ForegroundColorSpan
import android.util.DisplayMetrics
import android.util.Log
import android.view.ContextThemeWrapper
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.view.WindowManager
import android.view.animation.AlphaAnimation
import android.view.animation.AnimationUtils
import android.view.animation.DecelerateInterpolator
import android.view.animation.TranslateAnimation
import android.view.inputmethod.InputMethodManager
import android.webkit.JavascriptInterface
import android.webkit.JsResult
import android.webkit.WebChromeClient
import android.webkit.WebResourceRequest
import android.webkit.WebView
import android.webkit.WebViewClient
import android.widget.Button
import android.widget.EditText
import android.widget.ImageView
import android.widget.RelativeLayout
import android.widget.TextView
import android.widget.Toast
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.core.view.ViewCompat
import androidx.core.view.WindowInsetsCompat
import androidx.localbroadcastmanager.content.LocalBroadcastManager
import androidx.recyclerview.widget.DividerItemDecoration
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout
import com.facebook.internal.Utility
import com.fenvavel.GPBIBLE.CC.bNotZero
import com.fenvavel.GPBIBLE.CC.dbHelper_MyBIBLE
import com.fenvavel.GPBIBLE.CC.deleteMnt_sMntNo
import com.fenvavel.GPBIBLE.CC.getJsSafeStr
import com.fenvavel.GPBIBLE.CC.writeOrderMtsList_afterMtsNo
import com.fenvavel.GPBIBLE.DBHelper.HelperMyBIBLE
import com.fenvavel.GPBIBLE.ETC.AppColorClass
import com.fenvavel.GPBIBLE.ETC.GPBibleWebView
import com.fenvavel.GPBIBLE.MODAL.ModalOverGTS
import com.google.android.material.snackbar.Snackbar
import java.util.regex.Pattern
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.async
import kotlinx.coroutines.launch
import org.json.JSONException
import org.json.JSONObject

/**
 * Holds the screen state below, which text listeners, web view callbacks, broadcast receivers and
 * coroutines all read and write. Several list and hash fields are private and are reached from the
 * extension functions only through the accessors further down.
 */
class GT_BaseActivity : BaseActivity() {

    /**
     * Zero means a new note is being written; any other value is the display number ("no") of the
     * note being edited. doSave picks update or insert from it, and drafts are kept in preferences
     * only while it is 0.
     */
    var _thisEditingNo = 0  // 수정할 때 .
    /**
     * 1-based position of the selected hashtag in _arrHashsList, or 0 when the whole list is shown
     * (see WholeMode and thisHash, which reads _arrHashsList[_thisHashNo - 1]).
     */
    private var _thisHashNo = 0
    lateinit var appColorClass: AppColorClass

    /**
     * _flag_share marks the note as public, and _share_ids holds the space-separated target ids,
     * or "#ALL#" when the user has no groups; doTurn_publicBt draws the icon from _flag_share.
     */
    private var _flag_share = false
    /**
     * Set by initTextVw; the first focus then clears the field (startTextVw) and resets it to
     * false. onDestroy saves the draft only while it is still true.
     */
    var _isInited = false
    var _isDidLoad = false
    var _isOnEditing = false
    var _isOpenedKeyBoard = false
    private var _isOpenedHashBox = false
    /**
     * While true, scroll callbacks do not page in older notes, so a hashtag-filtered list is not
     * mixed with pages of the full list. load_ListWithHash sets it; closing the hash box clears
     * it.
     */
    private var _skip_from_tag = false
    /**
     * When true, afterTextChanged skips rebuilding the hashtag colour spans.
     */
    var is_bluetooth_keyboard = false

    /**
     * Offset where the last trigger character was typed; after the text is replaced, the cursor is
     * put back at index_start + 1.
     */
    var index_start = 0

    /**
     * Set when a newline is typed, and consumed by afterTextChanged to check the text for a Bible
     * reference to expand.
     */
    var isEntered = false
    private var _share_ids = ""

    /**
     * When the field holds exactly this text, setNumberLabel counts it as 0 characters.
     */
    var kInitTextMsg = "여호와께 감사하라 그는 선하시며 그 인자하심이 영원함이로다"
    val kTextMinLength5 = 5
    val kTextMaxLength1000 = 1000


    /**
     * Set only when a single "\n", "#", "@" or space is inserted. afterTextChanged resets it
     * before calling setText, so the watcher call that setText causes skips the rebuild. Example:
     * typing "#" at offset 4 of "abcd" gives start 4 and count 1, so possibleStr is "#" and
     * index_start is 4. The spans are then rebuilt and the cursor is set to 5.
     */
    var _isChanged = false



    /**
     * Watches the note field. onTextChanged only records which trigger character was typed and
     * where; afterTextChanged does the work: counter, upload button, reference expansion, hashtag
     * colouring and the draft.
     */
    private var watchr_listener: TextWatcher = object : TextWatcher {
        override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {
            // The inserted text itself. A paste or a whole setText gives a longer string, which
            // matches none of the triggers.
            val possibleStr = s.toString().substring(start, start+count)
            when(possibleStr) {
                "\n", "#", "@", " " -> {
                    _isChanged = true
                    if(possibleStr == "\n"){ Log.i("onTextChanged", "new line") }
                    else if(possibleStr == " "){ Log.i("onTextChanged", "space") }
                    index_start = start
                }
            }
            if(possibleStr == "\n"){ isEntered = true }
        } // code to execute when EditText changed
        override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) { }
        override fun afterTextChanged(s: Editable?) {
            var strTextAll : String = s.toString()
            var strLength = strTextAll.length
            // Clamps the length shown by the counter to kTextMaxLength1000.
            if(strLength > kTextMaxLength1000) { strTextAll = strTextAll.substring(0..kTextMaxLength1000);  strLength = kTextMaxLength1000 }
            setNumberLabel(strLength)

            // The button is enabled for any non-empty text; its colour only hints at the
            // 5-character minimum, which doSave enforces.
            setMyEnabled(findViewById(R.id.uploadBt),findViewById(R.id.tv_uploadBt), strTextAll.isNotEmpty())
            findViewById<TextView>(R.id.tv_uploadBt).setTextColor(Color.parseColor(if(strLength < kTextMinLength5) "#595959"   else "#6E4DAB"))

            if(_isChanged) {
                _isChanged = false
                if(isEntered) { isEntered = false
                    // Only after Enter. When this returns true, the dialog below uses the CC match
                    // fields (matchedBcode, matchString, changingPhrase, matchedRange) that
                    // onCreate resets to empty.
                    if(CC.transLink_InAttrText(strTextAll)) {
                        val builder = AlertDialog.Builder(ContextThemeWrapper(this@GT_BaseActivity, R.style.AlertDialogTheme) )
                        builder.setTitle(String.format("본문(%s) 붙여넣기", CC.matchedBcode))
                        builder.setMessage(CC.changingPhrase)
                        builder.setPositiveButton("실행") { _, _ ->
                            val builderString = strTextAll.replace(CC.matchString, CC.changingPhrase, false)

                            findViewById<EditText>(R.id.editTxtVw).setText( CC.appendAttrStyleHashAndLink_InAttrText( builderString, appColorClass.getColorOfTarget(-19), appColorClass.getColorOfTarget(-20) ) )

                            // Puts the cursor after the expanded phrase. Example: matchedRange 10,
                            // a 30-character phrase and a 6-character book code give offset 34.
                            findViewById<EditText>(R.id.editTxtVw).setSelection( CC.matchedRange+  CC.changingPhrase.length -CC.matchedBcode!!.length)
                        }
                        builder.setNegativeButton("취소") { _, _ ->
                            findViewById<EditText>(R.id.editTxtVw).setSelection( CC.matchedRange)
                        }.show()
                    }
                }

                // Rebuilds the hashtag colouring for texts longer than one character. setText
                // drops the cursor, so it is restored at index_start + 1, and an out-of-range
                // offset is ignored by the empty catch.
                if( strLength > 1 && !is_bluetooth_keyboard) {
                    val builderString = appendAttrStyleHash_InAttrText(strTextAll)
                    findViewById<EditText>(R.id.editTxtVw).setText(builderString )
                    try {
                        findViewById<EditText>(R.id.editTxtVw).setSelection( index_start+1)
                    } catch (e: Exception) {
                    }
                }
            }
            // Every change to a new note is written as the draft; while editing an existing note
            // nothing is stored.
            if( _thisEditingNo == 0) { save_isWritingPhrase(strTextAll) }


        }

    }

    /**
     * Gaining focus prepares the field (startTextVw) and shows alpha_btn. Losing focus with an
     * empty field returns to new-note mode, with the label set to the database total + 1. Losing
     * focus with text keeps it and disables the # and @ buttons.
     */
    private var onfocus_listener: View.OnFocusChangeListener = object : View.OnFocusChangeListener {
        override fun onFocusChange(v: View, hasFocus: Boolean) {
            if(hasFocus) {
                Log.v("onfocus_litener", "focus on ")
                startTextVw()
                _isOnEditing = true
                findViewById<Button>(R.id.alpha_btn).visibility = View.VISIBLE
            } else {
                Log.v("onfocus_litener", "focus off")

                val textStr = findViewById<EditText>(R.id.editTxtVw).text

                if (textStr.isEmpty()) {
                    _thisEditingNo = 0
                    initTextVw()
                    setEditingLblVw( String.format("    %d번째 감사    ", getMtsTotal()+1))
                } else {
                    setMyEnabled( findViewById(R.id.makeSharpBt), findViewById(R.id.tv_makeSharpBt),false)
                    setMyEnabled( findViewById(R.id.makeAtBt),findViewById(R.id.tv_makeAtBt), false)
                }
                findViewById<Button>(R.id.alpha_btn).visibility = View.GONE
                _isOnEditing = false

            }
        }

    }



    /**
     * True while the notes list tab is shown and false on the challenge tab;
     * actionClick_MyThanksButton and actionClick_ChallengeButton animate only when this actually
     * changes.
     */
    var _isMTSListView = true

    /**
     * Challenge start URL, set once by load_ChallengePage and reused by swipe-to-refresh.
     */
    var _startPath  = ""
    var _loadingPath  = ""
    var _loadedPath  = ""

    /**
     * Rows shown in the list page, kept in ascending "no" order, so minNo reads the first row and
     * maxNo the last. Each row has "no", "mts_no", "mts_date", "flag_share", "share_ids" and
     * "mts_memo".
     */
    private var _arrMtsList: MutableList<Map<String, Any>> = ArrayList()  // Array for Message List.
    /**
     * Parallel to _arrMtsList: entry i is _arrMtsList[i]["no"].toString(). It must be rebuilt with
     * makeArrMtsIndex whenever the list is replaced, because getInfo_withNo and doRemove_withNo
     * look rows up through it.
     */
    private var _arrMtsIndex: MutableList<String> = ArrayList()

    /**
     * Hashtag rows with "no" (1-based position), "hash" and "cnt"; _arrHashsIndex holds the tags
     * in the same order, for lookup by tag.
     */
    private var _arrHashsList: MutableList<HashMap<String, Any>> = ArrayList()
    private var _arrHashsIndex: MutableList<String> = ArrayList()

    //--☆-- 나눔 영역 공개범위 셋팅
    private var _arrList = Utility.arrayList<HashMap<String, Any?>>()

    // Accessors of the private fields for the extension functions (doSaveInsert.kt, doSaveUpdate.kt,
    // doRemoveWithNo.kt), which cannot read them, and for the calls that use this style
    fun get_flag_share(): Boolean = _flag_share
    fun get_share_ids(): String = _share_ids
    fun get_isOpenedHashBox(): Boolean = _isOpenedHashBox
    fun set_isOpenedHashBox(isOpened: Boolean) { _isOpenedHashBox = isOpened }
    fun set_skip_from_tag(skip: Boolean) { _skip_from_tag = skip }
    fun set_thisHashNo(no: Int) { _thisHashNo = no }
    private fun get_arrList(): ArrayList<HashMap<String, Any?>> = _arrList
    fun set_arrMtsIndex(arrIndex: MutableList<String>) { _arrMtsIndex = arrIndex }
    // The rows come from _arrMtsList itself (doRemove_withNo copies it), so no value is null
    @Suppress("UNCHECKED_CAST")
    fun set_arrMtsList(arrList: MutableList<Map<String, Any?>>) { _arrMtsList = arrList as MutableList<Map<String, Any>> }


    /**
     * Any scroll drops focus and hides the keypad. When the first value passed is 0 or less and no
     * hashtag filter is active, the next older page is loaded on the main thread.
     */
    private var scrollChangedCallbackListenerMTS : GPBibleWebView.OnScrollChangedCallback = GPBibleWebView.OnScrollChangedCallback { l, t ->
        findViewById<View>(R.id.editTxtVw).clearFocus()
        setCloseKeypad( findViewById(R.id.editTxtVw) )
        if(l <= 0) {
            if(!_skip_from_tag) {
                CoroutineScope(Dispatchers.Main).launch {
                    scrollChangedLoad()
                }
            }
        }
    }

    // Message: for writeSavedInstance, postNotificationChangeFontSize, and a page "action" with "data"
    private val mMessageReceiverSetup = object : BroadcastReceiver() {
        // The draft of a new note is stored on every broadcast here, before the message is
        // handled; a font size message restyles both views.
        override fun onReceive(context: Context, intent: Intent) {
            if ( _thisEditingNo == 0) writeSavedInstance()

            val possibleMessage = intent.getStringExtra("message")
            when(possibleMessage) {
                "postNotificationChangeFontSize"-> change_font_size()
                else -> {}
            }

            val action = intent.getStringExtra("action")
            val strData = intent.getStringExtra("data")
            // Both action branches below are empty, so a broadcast carrying data has no further
            // effect here.
            if (strData.isNullOrBlank()) return

            when (action) {
                WebViewClient_MTS.ACTION_TEMPLATE -> { 
                    

                }
                WebViewClient_MTS.ACTION_TEMPLATE_CHLNG -> { 
                    

                }
            }

        }
    }

    // Message: gotoPage_fromOverHistoryCtrl, reloadMNT_and_reloadBMK, and a page "action" with
    // "data" (no "message"); the other messages on this channel are other screens' names, not text
    // to show
    private val mMessageReceiver: BroadcastReceiver = object : BroadcastReceiver() {
        // This activity also sends "gotoPage_fromOverHistoryCtrl" itself (gotoPhrase.spc), so that
        // broadcast ends this screen through this receiver as well.
        override fun onReceive(context: Context, intent: Intent) {
            val message = intent.getStringExtra("message")
            Log.d("receiver", "Got message: $message")
            when (message){
                "gotoPage_fromOverHistoryCtrl" ->
                    finish()
                "reloadMNT_and_reloadBMK" ->
                    load_TemplatePage()
            }

            val action = intent.getStringExtra("action")
            val strData = intent.getStringExtra("data")
            if (strData.isNullOrBlank()) return

            when (action) {
                WebViewClient_MTS.ACTION_MAKEUPDOWN -> {

                }
                WebViewClient_MTS.ACTION_ALLSCROOLLTO -> {

                }
                WebViewClient_MTS.ACTION_MYSCROOLLTO -> {

                }
                WebViewClient_MTS.ACTION_COMMENTLIST -> { 

                }
                WebViewClient_MTS.ACTION_MOVETOMOIM_FOR -> { 
                    // moveToMoim_for needs a page callback name. After the user picks, it runs
                    // callback('moimCode', selectedAppIdx), for example cb('M1',3), on the
                    // challenge page on the UI thread.
                    val strCallback = intent.getStringExtra("callback")
                    if (strCallback.isNullOrBlank()) return

                    CC.alert_moveToMoim_for(context, strData, strCallback, object :
                        CC.Callback_Move2Moim_for {
                        override fun onActionSelected(
                            callback: String,
                            selectedAppIdx: Int,
                            moimCode: String
                        ) {
                            val strJsFunc =
                                String.format("%s('%s',%s)", callback, moimCode, selectedAppIdx)
                            runOnUiThread(Runnable { exeJS_Challenge(strJsFunc) })
                        }

                    })
                }
            }
        }
    }

    // Keeps the text being written as the draft (pref "was writing phrase"), as onDestroy does
    fun writeSavedInstance() {
        save_isWritingPhrase(findViewById<EditText>(R.id.editTxtVw).text.toString())
    }

    // Runs a script (e.g. "cb('M1',3)") on the challenge page
    fun exeJS_Challenge(strJsFunc: String) {
        findViewById<GPBibleWebView>(R.id.webVw_chlng).loadUrl("javascript:$strJsFunc")
    }


    /**
     * Order matters: preferences and the database helper are set before any read, the web views
     * are configured before their pages load, and the text field is set up before the intent
     * extras may load a filtered list. The receivers registered here are removed in onDestroy.
     */
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)


        if (CC.config_setting == null) {
            CC.config_setting =
                this.getSharedPreferences("config_setting", Context.MODE_PRIVATE)
        }
        val con: Context = this
        CC.bibleDBHelperSetting(con)

        if (CC.dbHelper_MyBIBLE == null) {
            CC.dbHelper_MyBIBLE = HelperMyBIBLE(con)
        }

        setContentView(R.layout.activity_mythanks)

        // On API 35 and up, the outer layout is padded at the bottom by the keypad height minus
        // the system bar height, clamped at 0. Example: keypad 900 px and bar 48 px give 852 px;
        // with no keypad the padding is 0. Returning CONSUMED stops the insets from reaching child
        // views.
        if(android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.VANILLA_ICE_CREAM){
            val view: View? = findViewById(R.id.layout_outer)
            if (view != null){
                ViewCompat.setOnApplyWindowInsetsListener(view){ v: View, windowInsets: WindowInsetsCompat ->
                    val keypadInsets = windowInsets.getInsets(WindowInsetsCompat.Type.ime())
                    val navbarInsets = windowInsets.getInsets(WindowInsetsCompat.Type.systemBars())

                    val paddingBtm = if (keypadInsets.bottom > 0 ){
                       keypadInsets.bottom - navbarInsets.bottom
                    }else{
                        0
                    }
                    val finalBottomPadding = if (paddingBtm >= 0) paddingBtm else 0

                    // 이 화면의 바닥 패딩만 키패드 높이 (for Android 15)
                    v.setPadding(v.paddingLeft, v.paddingTop, v.paddingRight, finalBottomPadding)

                    WindowInsetsCompat.CONSUMED
                }
            }
        }


        appColorClass = AppColorClass()


        run {
            // Text zoom is fixed at 100 so the page size is driven only by set_font_size. The page
            // calls back through the interface named GPBIBLE_MTS_interface.
            findViewById<GPBibleWebView>(R.id.webVw).getSettings().setJavaScriptEnabled(true)


            findViewById<GPBibleWebView>(R.id.webVw).getSettings().setTextZoom(100)


            findViewById<GPBibleWebView>(R.id.webVw).addJavascriptInterface(
                JavascriptInterfaceMTS(), "GPBIBLE_MTS_interface"
            )
            findViewById<GPBibleWebView>(R.id.webVw).setWebViewClient(WebViewCient_MTS())
            findViewById<GPBibleWebView>(R.id.webVw).setOnScrollChangedCallback(scrollChangedCallbackListenerMTS)

            // WebViewClient_MTS is a single object shared by both web views. Its mContext is
            // replaced by the newest activity and is used for every JS dialog and link it opens.
            WebViewClient_MTS.setContext(con)

            findViewById<GPBibleWebView>(R.id.webVw).setWebChromeClient(WebViewClient_MTS)
        }

        run {
            // The challenge view gets the same interface class under another name, and no scroll
            // callback, so scrolling it never pages the notes list.
            findViewById<GPBibleWebView>(R.id.webVw_chlng).getSettings().setJavaScriptEnabled(true)


            findViewById<GPBibleWebView>(R.id.webVw_chlng).getSettings().setTextZoom(100)


            findViewById<GPBibleWebView>(R.id.webVw_chlng).addJavascriptInterface(
                JavascriptInterfaceMTS(), "GPBIBLE_Challenge_interface"
            )
            findViewById<GPBibleWebView>(R.id.webVw_chlng).setWebViewClient(WebViewCient_Challenge())

            findViewById<GPBibleWebView>(R.id.webVw_chlng).setWebChromeClient(WebViewClient_MTS)
        }



        // initColor reads appColorClass, so it must come after the assignment above.
        initColor()
        initTextVw()
        findViewById<EditText>(R.id.editTxtVw).addTextChangedListener(watchr_listener)

        findViewById<EditText>(R.id.editTxtVw).setFocusable(true)
        findViewById<EditText>(R.id.editTxtVw).setOnFocusChangeListener(onfocus_listener)

        // Extras are checked in order: directGoTo "Challenge" switches tab; otherwise "sHash"
        // opens the list filtered by that tag; otherwise "moim_idx" sets the note to be shared
        // with that group.
        val directGoTo = intent.getStringExtra("directGoTo")
        if (!directGoTo.isNullOrBlank() && intent.getStringExtra("directGoTo") == "Challenge") {
            actionClick_ChallengeButton(null)
        } else {
            val _pre_sHash = intent.getStringExtra("sHash")
            if (!_pre_sHash.isNullOrBlank()) {
                setWithHash(intent.getStringExtra("sHash"))
            } else {
                val _pre_sMoimIdx = intent.getStringExtra("moim_idx")
                if (!_pre_sMoimIdx.isNullOrBlank()) {
                    setWithMoimIdx(intent.getStringExtra("moim_idx"))
                }
            }
        }

        // The template page is loaded empty; the list is filled once the page reports
        // "loaded_ThisPage" through JavascriptInterfaceMTS.
        load_TemplatePage()
        load_ChallengePage()

        LocalBroadcastManager.getInstance(this).registerReceiver(
            mMessageReceiverSetup,
            IntentFilter("custom-event-setup")
        )

        LocalBroadcastManager.getInstance(this).registerReceiver(
            mMessageReceiver,
            IntentFilter("custom-event-name")
        )


        val wraper_layout: ConstraintLayout = findViewById(R.id.wraper_layout)

        // The keypad counts as open when the root view is more than 200 dp taller than this
        // layout; alpha_btn, the overlay that closes it, is shown only then.
        wraper_layout.getViewTreeObserver()
            .addOnGlobalLayoutListener {
                val heightDiff: Int =
                    wraper_layout.getRootView().getHeight() - wraper_layout.getHeight()
                if (heightDiff > getPX(200)) { // 임의의 값

                    Log.v("keypad", "UP")
                    findViewById<Button>(R.id.alpha_btn).visibility = View.VISIBLE

                } else {

                    Log.v("keypad", "DOWN")
                    findViewById<Button>(R.id.alpha_btn).visibility = View.GONE

                }
            }


        // Clears the shared CC match fields so a match left from another screen is not used by the
        // reference dialog.
        CC.matchedRange = 0
        CC.matchString = ""
        CC.matchedBcode = ""
        CC.changingPhrase = ""

        // Swipe-to-refresh reloads only the challenge view at _startPath, and the spinner is
        // stopped at once instead of waiting for the page.
        findViewById<SwipeRefreshLayout>(R.id.mSwipeRefreshLayout).setOnRefreshListener {
            //When the user swipes down, this code will be executed to refresh your WebView
            findViewById<GPBibleWebView>(R.id.webVw_chlng).loadUrl(_startPath)
            findViewById<SwipeRefreshLayout>(R.id.mSwipeRefreshLayout).setRefreshing(false)
        }
        findViewById<SwipeRefreshLayout>(R.id.mSwipeRefreshLayout).setColorSchemeResources(
            android.R.color.holo_blue_bright
        )

         
        enableOrientationLayoutAdjustment()

    }

    /**
     * Repeats the preference and database setup, because the CC statics may be null when the
     * activity resumes, then starts the group sync with the shared web chrome context.
     */
    override fun onResume() {
        if (CC.config_setting == null) {
            CC.config_setting =
                this.getSharedPreferences("config_setting", Context.MODE_PRIVATE)
        }
        val con: Context = this
        CC.bibleDBHelperSetting(con)

        if (CC.dbHelper_MyBIBLE == null) {
            CC.dbHelper_MyBIBLE = HelperMyBIBLE(con)
        }

        CC.sync_Moim_action(WebViewClient_MTS.mContext, true, null)

        super.onResume()
    }

    /**
     * Colours the status bar and the dimming background from colour target -31 and the alpha
     * colour of appColorClass.
     */
    fun initColor() {
        window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS)
        window.setStatusBarColor(appColorClass!!.getColorOfTarget(-31))
        setStatusBarColor(appColorClass!!.getColorOfTarget(-31))

        (findViewById<TextView>(R.id.black_alpha_background)).setBackgroundColor(
            appColorClass!!.alphaOfBackground
        )
    }

    /**
     * Puts the field in new-note mode: # and @ disabled, public button enabled, share state read
     * back from the saved setting, and counter at 0.
     */
    fun initTextVw() {
        _isInited = true
        setMyEnabled(findViewById<View>(R.id.makeSharpBt), findViewById<View>(R.id.tv_makeSharpBt), false)
        setMyEnabled(findViewById<View>(R.id.makeAtBt), findViewById<View>(R.id.tv_makeAtBt), false)
        setMyEnabled(findViewById<View>(R.id.publicBt), findViewById<View>(R.id.iv_publicBt), true)

        val list_isCheckingIds: HashMap<String, Any> = CC.getList_isCheckingOpenIds()
        _flag_share = list_isCheckingIds.get("flag_share") as Boolean
        _share_ids = list_isCheckingIds.get("share_ids") as String

        doTurn_publicBt()

        (findViewById<TextView>(R.id.tv_uploadBt)).setText("올림")

        setNumberLabel(0)

        // Uses the largest listed number + 1; before the list loads, _arrMtsList is empty, so the
        // label reads 1 until load_LatestList sets it again.
        var str_editing: String = String.format("    %d번째 감사    ", maxNo() + 1)
        setEditingLblVw(str_editing)
    }

    /**
     * Inserts "#" at the cursor and moves the cursor past it. Example: "abc" with the cursor at 1
     * becomes "a#bc" with the cursor at 2.
     */
    fun actClick_MakeSharpBt(v: View) {
        val cursorIdx = findViewById<EditText>(R.id.editTxtVw).selectionStart

        val strText = findViewById<EditText>(R.id.editTxtVw).text.toString()
        val len = strText.length

        val front = strText.substring(0, cursorIdx)
        val back = strText.substring(cursorIdx, len)

        val newStr = String.format("%s%s%s", front, "#", back)
        findViewById<EditText>(R.id.editTxtVw).setText(newStr)
        findViewById<EditText>(R.id.editTxtVw).setSelection(cursorIdx + 1)
    }

    /**
     * Saves on the main thread's coroutine; the field is reset only when doSave reports success.
     */
    fun actClick_UploadBt(v: View) {
        CoroutineScope(
            Dispatchers.Main
        ).launch {

            if (doSave()) {
                doResetTextVw()
            }

        }

    }

    fun actClick_CancelBt(v: View) {
        doResetTextVw()
    }

    /**
     * When logged in with groups, opens the share-range picker. When logged in without groups,
     * toggles between private ("") and public to "#ALL#" and stores the choice. When logged out,
     * offers the login screen.
     */
    fun actClick_PublicBt(v: View) {

        if (CC.isLogan()) {
            if (CC.isNotNilMyMoimList()) {
                setOpenList_recyclerView()
            } else {

                // Toggling without groups stores the new ids at once, so they become the default
                // for later notes.
                if (_flag_share) {
                    _flag_share = false
                    _share_ids = ""
                } else {
                    _flag_share = true
                    _share_ids = "#ALL#"
                }

                CC.save_isCheckedOpenIds(_share_ids)

                doTurn_publicBt()
            }
        } else {
            AlertDialog.Builder(ContextThemeWrapper(this, R.style.AlertDialogTheme))
                .setTitle("안내")
                .setMessage("공개감사는 로그인이 필요합니다.")
                .setPositiveButton("로그인") { dialogInterface: DialogInterface, i: Int ->
                    val it = Intent(applicationContext, com.fenvavel.GPBIBLE.GPBRT.Login::class.java)
                    startActivity(it)
                    overridePendingTransition(R.anim.bible_scale_up, R.anim.hold)
                }
                .setNegativeButton("취소", null)
                .show()
        }
    }

    fun actClick_MakeAtBt(v: View) {
        val cursorIdx = findViewById<EditText>(R.id.editTxtVw).selectionStart

        val strText = findViewById<EditText>(R.id.editTxtVw).text.toString()
        val len = strText.length

        val front = strText.substring(0, cursorIdx)
        val back = strText.substring(cursorIdx, len)

        val newStr = String.format("%s%s%s", front, "@", back)
        findViewById<EditText>(R.id.editTxtVw).setText(newStr)
        findViewById<EditText>(R.id.editTxtVw).setSelection(cursorIdx + 1)
    }



  // Coroutine 비동기 로직
  suspend fun doSave(): Boolean {
    // A note needs at least kTextMinLength5 characters. The text is not trimmed, so spaces count,
    // and only the exact empty string gets the toast.
    var this_lengthCheck = false

    val content = findViewById<EditText>(R.id.editTxtVw).text.toString()
    if (content == "") {
      CC.toastCenter(applicationContext, "공백문자만으로는 등록할 수 없습니다.")
    } else if (content.length < kTextMinLength5) {
      CC.callAlertDialog(this, null, "${kTextMinLength5}자 이상 적어주세요.")
      this_lengthCheck = false
    } else {
      this_lengthCheck = true
    }

    if (!this_lengthCheck) {
      return false
    }

    // The note is stored HTML-encoded; doEditing_withNo decodes it again before putting it back in
    // the field.
    val sHtml: String = CC.htmlspecialchars_encode(content)

    // Editing: the row is looked up through _arrMtsIndex and updated only if its "no" still equals
    // _thisEditingNo.
    if (_thisEditingNo != 0) {
      val data = getInfo_withNo(_thisEditingNo)
      Log.v("update", _thisEditingNo.toString() + " " + data["no"])
      if (_thisEditingNo == data["no"] as Int) {
        // The database work runs in a separate IO scope while this coroutine suspends on await, so
        // the main thread is not blocked.
        val deferredUpdate = CoroutineScope(Dispatchers.IO).async {
          doSaveUpdate(data, sHtml)
        }
        return deferredUpdate.await()
      } else {
        return false
      }
    } else {
      val deferredInsert = CoroutineScope(Dispatchers.IO).async {
        doSaveInsert(sHtml)
      }
      // After await, this coroutine continues on the caller's main thread, so the view updates
      // below can touch views directly. A null or empty result counts as failure.
      val result = deferredInsert.await()

      // A new note may add hashtags, so the hash button state and the challenge counter are
      // refreshed; the shared list page is refetched only for public notes.
      readyHashBox()
      updateDraw()

      if (_flag_share) {  // Update Thanks-List on Webview.
        refetchList()
      }

      // Update on Online-DB.
      return if (!result.isNullOrEmpty()) {
        CC.syncQuicklyOnlyMyThanks(applicationContext)
        true
      } else {
        false
      }
    }
  }



  /**
   * Prepends the next older page. With nothing loaded (minNo 0) it loads the latest page; when the
   * oldest shown note is number 1 there is nothing older. Otherwise the number of loaded rows is
   * the database offset. Example: 50 notes, rows 31–50 loaded and a page size of 20: offset 20
   * fetches notes 11–30.
   */
  suspend fun load_ContinueList() {
    Log.i("load_ContinueList", "called")

    // 화면에 표시될 감사노트 목록 Title.
    val _numberOfList = minNo()
    // make new MessageLists with current Lists
    if (_numberOfList <= 1) {
      if (_numberOfList == 0) {
        load_LatestList()
      }
    } else {
      val howMany = countSu()
      val arrList = getMtsContinueList_count(howMany)  // 가장 위로 더 조회.
      if (CC.bNotZero(arrList)) {
        var sResultHtmls = ""  // pagenation sHtml.
        for (item in arrList) {
          sResultHtmls += makeListHtmls(item)
        }

        // Passes the smallest shown number and the HTML. The page decodes it with atob, escape and
        // decodeURIComponent, which reads it as Base64 of UTF-8 text.
        runOnUiThread {
          findViewById<GPBibleWebView>(R.id.webVw).loadUrl(
            String.format(
              "javascript:continue_thanks_list( \"%d\", decodeURIComponent(escape(atob('%s'))) )",
              _numberOfList,
              CC.getJsSafeStr(sResultHtmls)
            )
          )
        }

        // Older rows go first, which keeps _arrMtsList ascending; the index is rebuilt to match.
        arrList.addAll(_arrMtsList)
        _arrMtsList = arrList

        _arrMtsIndex = makeArrMtsIndex()
      }
    }
  }

  /**
   * Loads the default page size of newest notes.
   */
  suspend fun load_LatestList() {
    load_LatestList(CC.mtsNumberPerPage)
  }

  /**
   * Replaces the list with the newest `number` notes and redraws the page with maxNo of the new
   * list. With no notes it clears both lists and the page. The label is refreshed only for a new
   * note.
   */
  suspend fun load_LatestList(number: Int) {
    Log.i("load_LatestList", "called")

    // 화면에 표시될 감사노트 목록 TemporaryTitle.
    val arrList = getMtsLatestList_number(number)

    if (CC.bNotZero(arrList)) {
      _arrMtsList = arrList

      _arrMtsIndex = makeArrMtsIndex()

      var sResultHtmls = ""  // 감사노트 sHtml.
      for (item in arrList) {
        sResultHtmls += makeListHtmls(item)
      }

      runOnUiThread {
        findViewById<GPBibleWebView>(R.id.webVw).loadUrl(
          String.format(
            "javascript:change_thanks_list( \"%d\", decodeURIComponent(escape(atob('%s'))) )",
            maxNo(),
            CC.getJsSafeStr(sResultHtmls)
          )
        )
      }
    } else {
      Log.i("load_LatestList", "else _numberOfList=0")
      // 감사목록 비어있음.
      _arrMtsList.clear()
      _arrMtsIndex.clear()
      clear_Page()
    }

    if (_thisEditingNo == 0) {
      val str = String.format("    %d번째 감사    ", (maxNo() + 1))
      setEditingLblVw(str)
    }
  }

  /**
   * Posts to the UI thread, so it can be called from background coroutines.
   */
  fun clear_Page() {
    runOnUiThread {
      findViewById<GPBibleWebView>(R.id.webVw).loadUrl("javascript:clear_thanks_list()")
    }
  }

  // 감사노트 가져오기
  suspend fun getMtsLatestList(): MutableList<Map<String, Any>> {
    // Newest `number` notes, numbered and in ascending order (see getMtsContinueList_count).
    return getMtsLatestList_number(CC.mtsNumberPerPage)
  }

  // 감사노트 가져오기
  suspend fun getMtsLatestList_number(number: Int): MutableList<Map<String, Any>> {
    return getMtsContinueList_count(0, number)
  }

  // 감사노트 가져오기
  fun getMtsListFromDB_withHash(sHash: String): List<Map<String, Any>> {
    val data = ArrayList<MutableMap<String, Any>>()
    // Live thanks notes carrying the tag, oldest first. Here "no" is parsed from mnt_title as an
    // Int, and "flag_share" comes only from mnt_flag_share_note being "YES".
    val sql = ("SELECT N.`mnt_no`,N.`mnt_create_time`,N.`mnt_flag_share_note`,N.`mnt_title`,N.`mnt_memo`,N.`mnt_share_ids`"
        + " FROM `myhash` AS H INNER JOIN `mynote` AS N USING (`mnt_no`)"
        + " WHERE H.`hsh_tag`=? AND N.`mnt_flag_deleted`='NO' AND N.`mnt_kind`='thanks'"
        + "ORDER BY N.`mnt_create_time` ASC")
    val db = CC.dbHelper_MyBIBLE
    val cursor = db.readableDatabase.rawQuery(sql, arrayOf(sHash))
    val nCount = cursor.count
    if (nCount > 0) {
      cursor.moveToFirst()
      while (!cursor.isAfterLast) {
        val sDateTime = CC.snsCalculateDateTimeFromString(
          cursor.getString(cursor.getColumnIndex("mnt_create_time")),
          false)
        var bShare = false
        if (cursor.getString(cursor.getColumnIndex("mnt_flag_share_note")) == "YES") {  // 'mnt_share_ids'=='ALL'인 경우, 전체공개
          bShare = true
          val arrShares = CC.get_sShareIds(
            cursor.getString(cursor.getColumnIndex("mnt_share_ids")))
          arrShares?.contains("#ALL#")
        }
        // The display number stored in mnt_title, so filtered rows keep the numbers they have in
        // the full list.
        val no: Int = cursor.getString(cursor.getColumnIndex("mnt_title")).toInt()
        val dMts: MutableMap<String, Any> = mutableMapOf(
          Pair("no", no),
          Pair("mts_no", cursor.getString(cursor.getColumnIndex("mnt_no"))),
          Pair("mts_date", sDateTime),
          Pair("flag_share", bShare),
          Pair("share_ids", cursor.getString(cursor.getColumnIndex("mnt_share_ids"))),
          Pair("mts_memo", cursor.getString(cursor.getColumnIndex("mnt_memo")))
        )
        data.add(dMts)
        cursor.moveToNext()
      }
    }
    cursor.close()
    return data
  }


    /**
     * Colours each hashtag with colour target -19. Group 1 matches "#" followed by characters
     * other than #, @, blanks, quotes and . , ; . The second alternative matches a Bible reference
     * and is found but left unstyled. Example: "감사 #기쁨 오늘" gets one span over offsets 3 to 6.
     */
    @SuppressLint("ResourceAsColor")
    fun appendAttrStyleHash_InAttrText(strText: String): SpannableStringBuilder {
        // group 1 : #hashtag, otherwise a book name or abbreviation followed by chapter and verse
        val strRegex = java.lang.String.format(
            "(%s)|((?:@?)(?:(%s)|(%s))%s)",
             "#[^#@ \n\t`'\".,;]+",
            "갈라디아서|고린도전서|고린도후서|골로새서|나훔|누가복음|느헤미야|다니엘|데살로니가전서|데살로니가후서|디모데전서|디모데후서|디도서|레위기|로마서|룻기|마가복음|마태복음|말라기|미가|민수기|베드로전서|베드로후서|빌레몬서|빌립보서|사도행전|사무엘상|사무엘하|사사기|스가랴|스바냐|시편|신명기|아가|아모스|야고보서|여호수아|역대상|역대하|열왕기상|열왕기하|에베소서|에스겔|에스더|에스라|예레미야애가|예레미야|오바댜|요나|요엘|요한계시록|요한복음|요한삼서|요한이서|요한일서|욥기|유다서|이사야|잠언|전도서|창세기|출애굽기|하박국|학개|호세아|히브리서",
            "갈|겔|계|고전|고후|골|나|눅|느|단|대상|대하|딛|딤전|딤후|레|렘|롬|룻|마|막|말|몬|미|민|벧전|벧후|빌|사|살전|살후|삼상|삼하|삿|수|스|슥|습|시|신|아|암|애|약|에|엡|옵|왕상|왕하|요|요삼|요이|요일|욘|욜|욥|유|잠|전|창|출|학|합|행|호|히",
            "(?: )?([0-9]{1,3})(?:편|장|:)(?: )?([0-9]{1,3})(?:[-~]([0-9]{1,3}))?(?:절)?"
            )
        val pattern = Pattern.compile(strRegex)
        val matcher0 = pattern.matcher(strText)
        val ssbuilder = SpannableStringBuilder(strText)
        // groupCount depends only on the pattern, which always has groups, so this check always
        // passes.
        if(matcher0.groupCount()>0) {
            Log.i("matcher0.groupCount()", "" + matcher0.groupCount());
            var i=1;
            while (matcher0.find()) {
                Log.d("while", "" + i++)
                var strMatch = matcher0.group()
                Log.i("strMatch", strMatch)
                if(strMatch.startsWith("#")) {
                    val start = matcher0.start();
                    val end = start+strMatch.length
                    Log.v("@@@@@@" , ""+start+"::"+end)
                    ssbuilder.setSpan(ForegroundColorSpan(appColorClass.getColorOfTarget(-19)), start, end, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE)
                }

            }
        }
        return ssbuilder
    }

    /**
     * Builds one list item. The number goes into the item id and the act_click_more call, the memo
     * passes through the CC link and escape helpers, and the icon class is ic_public_on or
     * ic_public_off. Example: no 12 gives id '_mtsbox_12'.
     */
    fun makeListHtmls(dInfo : Map<String, Any>) : String
    {
        val no = dInfo.get("no")
        val date = dInfo.get("mts_date")
        val mts_memo = dInfo.get("mts_memo") as String
        val natureStr = CC.getMemoHtml_HashAndLink_forMtsApp(mts_memo)
        val memo = CC.escape_hella_str(natureStr)
        val flag_share = dInfo.get("flag_share") as Boolean
        var old_htm = ""
        old_htm += "<li id='_mtsbox_$no'>"
        old_htm += "<i>"
        old_htm += "<div class='title'><em>$no</em><strong>번째 감사</strong></div>"
        old_htm += "<div class='contents'>" + memo + "</div>"
        old_htm += "<span class='bt_more' onclick=\"act_click_more(this,'$no');\">⋮</span>"
        old_htm += String.format("<span class='ic_public_%s'></span>", if (flag_share) "on" else "off")
        old_htm += "</i>"
        old_htm += "<span class='date'>$date</span>"
        old_htm += "</li>"
        return old_htm
    }

    /**
     * The base URL makes relative resources in the template load from res/drawable.
     */
    fun load_TemplatePage()
    {
        findViewById<GPBibleWebView>(R.id.webVw).loadDataWithBaseURL("file:///android_res/drawable/", GpBibleMain.getTemplateHtml(this, "MyThanksTemplate.html"), "text/html", "UTF-8", null);
    }

    /**
     * The start path is computed only once, so later calls reload the same challenge page.
     */
    fun load_ChallengePage()
    {
        if(_startPath.isBlank()) {
            val start_path = CC.RoutePath("thanks_challenge")
            _startPath = start_path
        }

        CC.loadPageToPath(_startPath, findViewById<WebView>(R.id.webVw_chlng))
    }

    /**
     * Returns true when the URL is handled natively and false to let the web view load it. Store
     * links and app-scheme intents are checked first for either view. The list view then handles
     * only ".spc" paths, and the challenge view goes through a longer chain of rules.
     */
    fun process_shouldOverrideUrlLoading(uri: Uri, url: String, view: WebView): Boolean {
            if (url.contains("market://")) {
                startActivity(Intent(Intent.ACTION_VIEW, Uri.parse(url)))
                return true
            }
        // Launches the intent's package if it is installed, and otherwise opens its store page.
        // Any exception falls through to the generic handling below.
        if (CC.isFenvaVelURLScheme(url)) {
            try {
                val intent = Intent.parseUri(url, Intent.URI_INTENT_SCHEME)
                Log.v("intent.getPackage()", intent.getPackage() + "::")
                val existPackage = packageManager.getLaunchIntentForPackage(intent.getPackage()!!)
                Log.v("existPackage", "" + existPackage)
                if (existPackage != null)
                    startActivity(intent)
                else {
                    val myIntent = Intent(Intent.ACTION_VIEW)
                    myIntent.data = Uri.parse("market://details?id=" + intent.getPackage())
                    startActivity(myIntent)
                }
                return true
            } catch (e: Exception) {
                e.printStackTrace()
            }
        }

        val scheme_ign = uri.scheme
        val host_data = uri.host
        val path_data = uri.lastPathSegment
        val query_data = uri.query
        var ext_ign = ""
        // Takes the extension after the last dot of the last path segment. Example:
        // "clickHash.spc?3" gives path_data "clickHash.spc", ext_ign "spc" and query_data "3".
        try {
            ext_ign = if (url.contains(".")) path_data!!.substring(path_data.lastIndexOf(".") + 1) else ""
        } catch (e: Exception) {
            e.printStackTrace()
        }
        Log.v("shouldOverrideUrlLoading", "" + url + "::" + ext_ign)
        // In the list view every ".spc" URL is consumed; anything else loads normally.
        if (view == findViewById<View>(R.id.webVw)) {
            if (ext_ign == "spc") {
                // The query is the display number of the note whose action menu should open.
                if (path_data == "clickMyThanks.spc") {
                    if (!query_data.isNullOrBlank()) {
                        val _no = query_data.toInt()
                        doChoice_no(_no)
                    }
                }
                    else
                if (path_data == "clickHash.spc") {
                    if (!query_data.isNullOrBlank()) {
                        val _no = query_data.toInt()
                        Log.v("clickHash.spc", "query="+query_data+" : WholeMode()="+WholeMode()+" : _thisHashNo="+_thisHashNo+" : no="+_no+" ")
                        // Tapping the tag that is already selected clears the filter and reloads
                        // the latest page; any other tag becomes selected and its notes are
                        // listed. _thisHashNo must be set before thisHash() reads it.
                        if ( !WholeMode() && _thisHashNo == _no ){
                            _thisHashNo = 0
                            val _pstr = "javascript:click_hash_off(" + query_data + ")";
                            view.loadUrl(_pstr)
                            CoroutineScope(Dispatchers.Main).launch { load_LatestList() }
                        } else {
                            _thisHashNo = _no
                            val _pstr = "javascript:click_hash_on(" + query_data + ")";
                            view.loadUrl(_pstr)
                            load_ListWithHash(this.thisHash())
                        }
                    }
                }
                return true
            }
            return false
        }
        else
        if (view == findViewById<View>(R.id.webVw_chlng)) { // 공통
            // Challenge pages and anything under the route root load inside the view.
            if (url.contains("thanksChallenge")) return false
            var start_path = CC.RoutePath("");
            if (url.contains(start_path)) return false
            // Every ".spc" path is consumed, even one not listed. Share commands ask the page to
            // call back into SPshareSNS or SPshareBTN with its data, and checkApps reports 1 or 0
            // for the queried package.
            if (ext_ign == "spc") {
                when (path_data) {

                    "loginFenvavel.spc" ,
                    "openLogin.spc"      ,
                    "open_login.spc"     ->
                        CC._LOGIN_(this)
                    "logoutFenvavel.spc" ,
                    "openLogout.spc"     ,
                    "open_logout.spc"    -> {
                        val builder = AlertDialog.Builder(ContextThemeWrapper(this, R.style.AlertDialogTheme
                        ))
                        builder.setTitle("주 의")
                        builder.setMessage("로그아웃 할까요?")
                        builder.setPositiveButton("로그아웃", DialogInterface.OnClickListener { di, i ->
                            CC.setLogout(this)
                        })
                        builder.setNegativeButton("취소", null).show()
                    }
                    "shareSNS.spc",
                    "shareKakaoTalk.spc",
                    "shareKakaoStory.spc",
                    "shareFacebook.spc",
                    "shareTwitter.spc",
                    "shareNaverBand.spc",
                    "shareNaverLine.spc" ->
                        view.loadUrl("javascript:forApp_recall_shareSNS()")
                    "shareUrlCopy.spc" ->
                        view.loadUrl("javascript:forApp_recall_shareBTN('UrlCopy')")
                    "checkApps.spc" ->
                        if (!query_data.isNullOrBlank()) {
                            val packageName = query_data
                            val installed = CC.getPackageDownloadInstallState(packageName, this)
                            val strScript = String.format("javascript:forApp_existApps('%s', %d)", packageName, if (installed) 1 else 0)
                            view.loadUrl(strScript)
                        }
                    "gotoPath.spc" -> {
                        if (!query_data.isNullOrBlank()) {
                            startActivity(Intent(Intent.ACTION_VIEW, Uri.parse(query_data)))
                        }
                    }
                    "gotoPhrase.spc" -> {
                        if (!query_data.isNullOrBlank()) {
                            // The query is a verse code, split into book, chapter and verse for
                            // the reader screen through the broadcast.
                            val _dict = CC.get_dictBindxAndBjangAndBjeol_iUcode(query_data.toInt())
                            var intent = Intent("custom-event-name");
                            intent.putExtra("message", "gotoPage_fromOverHistoryCtrl")
                            intent.putExtra("iBindx", _dict["iBindx"])
                            intent.putExtra("iBjang", _dict["iBjang"])
                            intent.putExtra("iBjeol", _dict["iBjeol"])
                            LocalBroadcastManager.getInstance(this).sendBroadcast(intent)
                            val activity = this
                            // Finishes this screen 50 ms after the broadcast; this activity's own
                            // mMessageReceiver also finishes it on the same message.
                            Handler().postDelayed({activity.finish()}, 50)
                        }
                    }
                }
                return  true
            }
            if (CC.bEqual(url, "about:blank")) return false
            if (CC.bEqual(url, "about:srcdoc")) return false

            // Any scheme other than http or https is handed to the system.
            if ((uri.scheme == "http") || (uri.scheme == "https")) {
            } else {
                startActivity(Intent(Intent.ACTION_VIEW, Uri.parse(url)))
                return  true
            }
            // Image URLs are saved instead of being opened.
            if (url.contains(".gif") || url.contains(".jpg") || url.contains(".png")) {
                CC.asyncSavingImageWithURL(WebViewClient_MTS.mContext, url)
                return true
            }
            // In-app routes and the challenge page load in place; member-site login or logout
            // URLs, and "logout=ok", trigger the native actions, and other URLs go to
            // CC.judgeOpenWebPage4ViewToPath.
            if (CC.isRoute_scheme(scheme_ign, host_data, path_data, query_data)) return false
            if (CC.bEqual(path_data, "thanksChallenge.html")) return false
            if (url.contains("member.site.example")) {
                if (url.contains("login.html")) {
                    CC._LOGIN_(WebViewClient_MTS.mContext)
                }
                else
                if (url.contains("logout.html")) {
                    CC.setLogout(WebViewClient_MTS.mContext)
                } else {
                    CC.openWebPageToPath(url, WebViewClient_MTS.mContext)
                }
            } else
            if (url.contains("logout=ok")) {
                CC.setLogout(WebViewClient_MTS.mContext)
            } else {
                CC.judgeOpenWebPage4ViewToPath(url, WebViewClient_MTS.mContext)
            }
        }
        return true
    }

    /**
     * The stored draft, or "" when there is none.
     */
    fun get_wasWritingPhrase(): String {
        return  CC.DFTStr("was writing phrase", "") ?: ""//글쓰던 메세지.
    }

    // This part of the class covers saving and reading the writing state and open-mode
    // settings, the per-entry dialog actions (edit, copy, share, remove), the text field and
    // its labels, and the reloading of the thanks list.
    // Members used here that are declared in the other parts (or files):
    //   fun clear_Page()
    //   suspend fun getMtsLatestList_number(number: Int): MutableList<Map<String, Any>>
    //   fun appendAttrStyleHash_InAttrText(strText: String): SpannableStringBuilder
    //   fun makeListHtmls(dInfo: Map<String, Any>): String
    //   fun get_wasWritingPhrase(): String
    //   suspend fun getMtsContinueList_count(count: Int, number: Int): MutableList<Map<String, Any>>
    //   fun setOpenKeypad(et: EditText)
    //   private fun maxNo(): Int
    //   internal fun makeArrMtsIndex(): MutableList<String>
    //   private fun getInfo_withNo(no: Int): Map<String, Any>
    //   private fun doTurn_publicBt()
    //   suspend fun GT_BaseActivity.doRemoveWithNo(..) (doRemoveWithNo.kt)
    //   companion object: fun getMtsTotal(): Int

    /*****************************************************/
    /******************* BASE FUNCTIONS ******************/
    /*****************************************************/

    fun save_isWritingPhrase(isWritingPhrase: String) {
        // commit writes synchronously on the calling thread; this runs after every change to a new
        // note.
        CC.config_setting.edit().putString("was writing phrase", isWritingPhrase).commit()
    }

    /* was Checking Open Mode */
    fun get_wasCheckedOpenBool(): Boolean {
        // Mode 0 defers to the stored boolean, mode 1 forces true, and any other mode gives false.
        return when (CC.DFTInt("was checking open mode", 0)) {
            0 -> CC.DFTBis("was checked open bool", false)
            1 -> true
            else -> false
        }
    }

    fun save_isCheckingOpenBool(isCheckingOpenBoolMode: Int) {
        val editor = CC.config_setting.edit()
        editor.putInt("was checking open mode", isCheckingOpenBoolMode)
        editor.commit()
    }

    fun save_isCheckedOpenBool(isCheckingOpenBool: Boolean) {
        val editor = CC.config_setting.edit()
        editor.putBoolean("was checked open bool", isCheckingOpenBool)
        editor.commit()
    }


    /* Choicle a thanks */
    fun doChoice_no(no: Int) {
        // The item index picks the action: edit, copy, share, remove; the last item (cancel) only
        // closes the dialog.
        var items = arrayOf<CharSequence>("수정하기","복사하기","SNS공유하기","삭제","취소")
        var builder = AlertDialog.Builder(ContextThemeWrapper(this, R.style.AlertDialogTheme))
        builder.setTitle("선택해 주세요.")

        builder.setItems(items){ di, i ->
            /* 선택 시 */
            when (i) {
                0 -> doEditing_withNo(no)
                1 -> doCopy_withNo(no)
                2 -> doShare_withNo(no)
                3 -> doRemove_withNo(no)
            }
            di.cancel()
        }
        // No dialog is shown while the activity is finishing.
        if (!this.isFinishing) builder.show()
    }


    /* Editing with No */
    fun doEditing_withNo(no: Int) {
        // Loads the decoded memo into the field with the cursor at the end, switches to edit mode
        // and marks the label red. The note's own share state is applied.
        val info = getInfo_withNo(no)
        if (no == info["no"] as Int) {
            _thisEditingNo = no

            val matching_str = CC.htmlspecialchars_decode(info["mts_memo"].toString())
            val matching_cnt = matching_str.length

            findViewById<EditText>(R.id.editTxtVw).setText(appendAttrStyleHash_InAttrText(matching_str))
            findViewById<EditText>(R.id.editTxtVw).setSelection(matching_cnt)

            _flag_share = info["flag_share"] as Boolean
            _share_ids = info["share_ids"] as String

            // The edited note's share ids are also stored as the current default setting.
            CC.save_isCheckedOpenIds(_share_ids)
            doTurn_publicBt()


            // number & label
            findViewById<TextView>(R.id.tv_uploadBt)
                    .setTextColor(Color.parseColor(if (matching_cnt >= kTextMinLength5) "#6E4DAB" else "#595959"))
            findViewById<TextView>(R.id.tv_uploadBt).text = "수정"

            // setNumberLabel
            setNumberLabel(matching_str.length)
            setEditingLblVw(String.format("   " + "%d" + "번째 감사 수정 중   ", no), true)
            setOpenKeypad(findViewById(R.id.editTxtVw))
        }
    }

    /* Remove with No */
    fun doRemove_withNo(no: Int) {
        // After confirmation the row is found through _arrMtsIndex, and the delete runs with its
        // position and a copy of the list.
        var builder = AlertDialog.Builder(ContextThemeWrapper(this, R.style.AlertDialogTheme))
        builder.setTitle("안내")
        builder.setMessage("${no}번째 감사를 삭제하시겠습니까?")
        builder.setPositiveButton("삭제") { dialog, which ->

            var index = _arrMtsIndex.indexOf(no.toString())
            if (index == -1) {
                Toast.makeText(this, "삭제할 항목을 찾을 수 없습니다", Toast.LENGTH_SHORT).show()
                return@setPositiveButton
            }

            // _arrMtsIndex and _arrMtsList share positions, so the index found above addresses the
            // row.
            var info = _arrMtsList[index]
            if (no == info["no"] as Int) {

                // 임시 데이터
                var temp_arrMtsList: MutableList<Map<String, Any?>> = _arrMtsList.toMutableList()

                // The removal runs off the main thread. doRemoveWithNo deletes the note from the
                // database, then from the list, and reloads it; its web view calls are posted to
                // the UI thread.
                CoroutineScope(Dispatchers.IO).launch { // 코루틴 시작

                    // 해당 No 삭제
                    doRemoveWithNo(info, temp_arrMtsList, index)

                }

            }

        }
        builder.setNegativeButton("취소", null).show()
    }

    /* Copy with No */
    fun doCopy_withNo(no: Int) {
        var info = getInfo_withNo(no)
        if (no == info["no"] as Int) {
            // Clipboard text is "<no>번째 #한줄감사" and a newline, followed by the memo as stored,
            // without the decode step used when editing.
            var strClip = "${no}번째 #한줄감사\n${info["mts_memo"]}"
            var clipboard = getSystemService(CLIPBOARD_SERVICE) as ClipboardManager
            var clip = ClipData.newPlainText("text label", strClip)

            clipboard.setPrimaryClip(clip)
            Snackbar.make(findViewById<View>(R.id.wraper_layout), "클립보드에 복사되었습니다.", Snackbar.LENGTH_LONG).show()
        }
    }

    /* Share with No */
    fun doShare_withNo(no: Int) {
        var info = getInfo_withNo(no)
        if (no == info["no"] as Int) {
            var intent = Intent(Intent.ACTION_SEND).setType("text/plain").putExtra(Intent.EXTRA_TEXT, "${no}번째 #한줄감사\n${info["mts_memo"]}");
            var chooser = Intent.createChooser(intent, "공유하기")
            startActivity(chooser)
        }
    }

    /**
     * Posted to the UI thread because it runs after doSave in a coroutine. The draft is emptied
     * and share state is reloaded from the saved setting. The label uses the database total + 1.
     */
    fun doResetTextVw() {
        runOnUiThread {
            save_isWritingPhrase("")
            _thisEditingNo = 0
            findViewById<TextView>(R.id.tv_uploadBt).text = "올림"

            // _thisEditingNo is already 0 here, so the watcher run by clear() stores the empty
            // draft as well.
            findViewById<EditText>(R.id.editTxtVw).getText().clear()

            val list_isCheckingOpenIds = CC.getList_isCheckingOpenIds()
            _flag_share = list_isCheckingOpenIds["flag_share"] as Boolean
            _share_ids = list_isCheckingOpenIds["share_ids"] as String
            doTurn_publicBt()

            setNumberLabel(0)
            setEditingLblVw(String.format("%d번째 감사", getMtsTotal() + 1))
        }
    }

    /**
     * Clears the field only on the first focus after initTextVw, and only for a new note; # and @
     * are enabled on every focus.
     */
    fun startTextVw() {
        if (_isInited) {
            if (_thisEditingNo == 0) {
                findViewById<EditText>(R.id.editTxtVw).getText().clear()
                setNumberLabel(0)
            }
        }
        _isInited = false
        setMyEnabled(findViewById(R.id.makeSharpBt), findViewById(R.id.tv_makeSharpBt), true)
        setMyEnabled(findViewById(R.id.makeAtBt), findViewById(R.id.tv_makeAtBt), true)
    }

    /**
     * Posted to the UI thread so list loaders can call it from background coroutines; updateFlag
     * picks the red background used while editing.
     */
    fun setEditingLblVw(txt: String, updateFlag: Boolean = false) {
        runOnUiThread {
            findViewById<TextView>(R.id.editingLbl).text = txt
            findViewById<TextView>(R.id.editingLbl).setBackgroundResource(
                    if (!updateFlag) R.drawable.mts_label_round else R.drawable.mts_label_round_red)
        }
    }

    /**
     * The counter is grey when 5 ≤ len ≤ 900 (len * 10 ≤ 9000) and red otherwise. Example: 950
     * gives 9500, which is red; 3 is red for being under the minimum.
     */
    fun setNumberLabel(len_: Int) {
        var len = len_
        if (kInitTextMsg == findViewById<EditText>(R.id.editTxtVw).text.toString()) len = 0

        findViewById<TextView>(R.id.numberLbl).text = "$len / $kTextMaxLength1000"
        findViewById<TextView>(R.id.numberLbl).setTextColor(
                if (len * 10 <= kTextMaxLength1000 * 9 && len >= kTextMinLength5) {
                    Color.parseColor("#929292")
                } else Color.argb(255, 255, 0, 0)
        )
    }

    /**
     * Disables the button and dims its inner view to 30% alpha, or restores both.
     */
    fun setMyEnabled(btn: View, inner_view: View, flag: Boolean) {
        btn.isEnabled = flag
        inner_view.alpha = if (flag) 1F else .3F
    }

    /**
     * With isReGet, the newest `number` notes are fetched first; the shown rows are then redrawn
     * with reload_thanks_list, or the page is cleared when there are none.
     */
    suspend fun reload_PresentList(isReGet: Boolean, number: Int) {
        Log.i("reload_PresentList", "called")

        // 다시 받아오기
        if (isReGet) {
            _arrMtsList = getMtsLatestList_number(number)
            _arrMtsIndex = makeArrMtsIndex()
        }

        // UI 쓰레드에서 보여주기.
        if (CC.bNotZero(_arrMtsList)) {

            var list_str = ""
            for (entry in _arrMtsList) {
                list_str += makeListHtmls(entry)
            }
            runOnUiThread {
                val html_script_string = String.format(
                        "javascript:reload_thanks_list( \"%d\", decodeURIComponent(escape(atob('%s'))) )",
                        maxNo(), CC.getJsSafeStr(list_str))
                findViewById<GPBibleWebView>(R.id.webVw).loadUrl(html_script_string)
            }
        }
        else {
            _arrMtsList.clear()
            _arrMtsIndex.clear()
            clear_Page()
        }

    }

    /**
     * Closes with the scale-down exit animation.
     */
    fun closeMtsActivity(v: View?) {
        finish()
        overridePendingTransition(0, R.anim.bible_scale_down)
    }

    fun actionClick_AlarmButton(v: View) {
        overridePendingTransition(0, 0)

        startActivity(Intent(this, ModalOverGTS::class.java).
        putExtra("from_GT_BaseActivity", true))
    }

    // 폰트 사이즈 변경하기
    fun change_font_size() {
        // Default size 20, applied to the list page and, in sp, to the note field.
        var font_size_int = CC.DFTInt("setted font-size", 20)
        runOnUiThread {
            findViewById<GPBibleWebView>(R.id.webVw).loadUrl("javascript:set_font_size( $font_size_int )")
            findViewById<EditText>(R.id.editTxtVw).setTextSize(font_size_int.toFloat())
        }
    }

    /**
     * Restores a non-empty draft into the field with hashtags coloured. _isInited is cleared so
     * the first focus will not wipe it, and share state comes from the saved setting.
     */
    fun initTextVw_afterLoaded() {
        var wasWritingData = get_wasWritingPhrase()

        var matching_cnt = wasWritingData.length
        if (matching_cnt > 0) {
            // setText below runs the watcher, which stores the same draft again.
            _isInited = false
            findViewById<EditText>(R.id.editTxtVw).setText(appendAttrStyleHash_InAttrText(wasWritingData))
            try{findViewById<EditText>(R.id.editTxtVw).setSelection(index_start + 1)}catch(e: Exception){}

            val list_isCheckingOpenIds = CC.getList_isCheckingOpenIds()
            _flag_share = list_isCheckingOpenIds["flag_share"] as Boolean
            _share_ids = list_isCheckingOpenIds["share_ids"] as String

            doTurn_publicBt()


            val length = wasWritingData.length
            setMyEnabled(findViewById(R.id.uploadBt), findViewById<TextView>(R.id.tv_uploadBt), (length > 0))

            findViewById<TextView>(R.id.tv_uploadBt)
                    .setTextColor(Color.parseColor(if (length >= kTextMinLength5) "#6E4DAB" else "#595959"))
            findViewById<TextView>(R.id.tv_uploadBt).text = "올림"

            setNumberLabel(findViewById<EditText>(R.id.editTxtVw).text.toString().length)
        }
    }

    /**
     * Page of `CC.mtsNumberPerPage` notes after skipping the newest `count`.
     */
    suspend fun getMtsContinueList_count(count: Int): MutableList<Map<String, Any>> {
        return getMtsContinueList_count(count, CC.mtsNumberPerPage)
    }



    /**
     * Numbers rows by counting down from total - count, which replaces the string "no" from the
     * query with an Int. Inserting at index 0 turns the newest-first query into ascending order.
     * Example: 50 notes, count 20 and number 20 give rows numbered 11 to 30. When count reaches
     * the total, the result is empty.
     */
    suspend fun getMtsContinueList_count(count: Int, number: Int):MutableList<Map<String, Any>>{
        Log.i("getMtsContinueList_count", "called")
        var mtsNo = getMtsTotal() - count
        if(mtsNo > 0){
            var arrPar = getMtsListFromDB_offset(count, number, 0)
            var _result_mts: MutableList<Map<String, Any>> = ArrayList()

            arrPar.forEach {
                item->

                var tmt_item = item.toMutableMap()
                tmt_item["no"] = mtsNo
                _result_mts.add(0, tmt_item)

                mtsNo -= 1
            }

            return _result_mts

        }else{
            return ArrayList()
        }
    }

    /**
     * Receivers are removed first. The draft is saved here only if the field was never focused;
     * otherwise the watcher has already kept it. Both web views are destroyed before
     * super.onDestroy.
     */
    override fun onDestroy() {
        LocalBroadcastManager.getInstance(this).unregisterReceiver(mMessageReceiverSetup)
        LocalBroadcastManager.getInstance(this).unregisterReceiver(mMessageReceiver)

        // write SavedInstance
        Log.v("onDestroy()"," $_isInited  :: $_thisEditingNo  ")

        if( _isInited == true && _thisEditingNo == 0) {
            save_isWritingPhrase(findViewById<EditText>(R.id.editTxtVw).text.toString())
        }

        // destroy WebView
        if(findViewById<View>(R.id.webVw) != null) findViewById<GPBibleWebView>(R.id.webVw).destroy()

        // 기도일기장, 기도Challenge게시판
        if(findViewById<View>(R.id.webVw_chlng) != null) findViewById<GPBibleWebView>(R.id.webVw_chlng).destroy()


        super.onDestroy()

    }



    /**
     * Counts live thanks notes and finds the earliest creation time; "start" stays "" when there
     * are none.
     */
    fun getMtsTotalNStart(): HashMap<String, Any> {
        var iMntCount = 0
        var sMntCreatedTime = ""

        val db_MyBIBLEReadable = dbHelper_MyBIBLE.readableDatabase

        val sql = "SELECT COUNT(*) AS `total`, MIN(`mnt_create_time`) AS `start` FROM  `mynote` WHERE `mnt_flag_deleted`='NO' AND `mnt_kind`='thanks'"

        val csr = db_MyBIBLEReadable.rawQuery( sql, null)

        if(csr.getCount() > 0) {
            csr.moveToFirst()

            iMntCount = csr.getInt(csr.getColumnIndex("total"))

            if(iMntCount > 0) sMntCreatedTime = csr.getString(csr.getColumnIndex("start"))
        }

        csr.close()


        return hashMapOf(
            "total" to iMntCount
            , "start" to sMntCreatedTime
        )
    }

    /**
     * Calls writeOrderMtsList_afterMtsNo for the same note only when the delete reports success.
     */
    fun deleteMts(sMtsNo: String):Boolean {
        val deletedBool = deleteMnt_sMntNo(sMtsNo, this)
        if(deletedBool) writeOrderMtsList_afterMtsNo(sMtsNo, applicationContext)

        return deletedBool
    }


    /**
     *  - Header 버튼들 : Click
     */
    // Click_MyThanksButton
    fun actionClick_MyThanksButton(v: View) {
        // Switches back to the list tab. The selector bar slides from 77 dp back to 0 and narrows
        // to 65 dp over 800 ms, the challenge panel fades out, the list fades in, and the hashtag
        // buttons reappear.
        if( _isMTSListView == false ) {
            // Set MyThanks
            var animTrans = TranslateAnimation(getPX(77).toFloat(), 0f, 0f , 0f)
            animTrans.duration = 800
            animTrans.fillAfter = true

            //Set Animation for image view
            findViewById<ImageView>(R.id.iv_select_bar).startAnimation(animTrans)

            // Set change width
            var vwAnim = ValueAnimator.ofInt(findViewById<ImageView>(R.id.iv_select_bar).getWidth(), getPX(65))
            vwAnim.duration = 800
            vwAnim.interpolator = DecelerateInterpolator()

            vwAnim.addUpdateListener{
                valueAnimator: ValueAnimator ->

                val lp = findViewById<ImageView>(R.id.iv_select_bar).getLayoutParams() as ViewGroup.LayoutParams
                lp.width =  valueAnimator.animatedValue as Int
                findViewById<ImageView>(R.id.iv_select_bar).requestLayout()
            }
            vwAnim.start()


            // Fade Out
            var alphaOut =  AlphaAnimation(1.0f, 0.0f)
            alphaOut.duration = 600
            alphaOut.fillAfter = false
            findViewById<ConstraintLayout>(R.id._plusVw).startAnimation(alphaOut)
            findViewById<ConstraintLayout>(R.id._plusVw).setVisibility(View.GONE)


            // Fade In
            var alphaIn =  AlphaAnimation(0.0f, 1.0f)
            alphaIn.duration = 600
            alphaIn.fillAfter = false
            findViewById<ConstraintLayout>(R.id._bodyVw).startAnimation(alphaIn)
            findViewById<ConstraintLayout>(R.id._bodyVw).setVisibility(View.VISIBLE)


            _isMTSListView = true

            findViewById<ImageView>(R.id.tv_HashTagBt).setVisibility(View.VISIBLE)
            findViewById<Button>(R.id.HashTagBt).setVisibility(View.VISIBLE)

        }

        // editText 가 열려있을 수 있으니, 이 경우 닫기
        setCloseKeypad( findViewById(R.id.editTxtVw) )


    }

    // Click_ChallengeButton
    fun actionClick_ChallengeButton(v: View?) {
        // Switches to the challenge tab. The bar slides to 77 dp and widens to 76 dp over 600 ms,
        // the hashtag buttons hide, and the challenge counter is refreshed.
        if(_isMTSListView == true) {
            // Set Challemge
            var animTrans = TranslateAnimation(0f, getPX(77).toFloat(), 0f, 0f)
            animTrans.duration = 600
            animTrans.fillAfter = true

            //Set Animation for image view
            findViewById<ImageView>(R.id.iv_select_bar).startAnimation(animTrans)

            // Width 변화
            var vwAnim = ValueAnimator.ofInt(findViewById<ImageView>(R.id.iv_select_bar).getWidth(), getPX(76))
            vwAnim.duration = 600
            vwAnim.interpolator = DecelerateInterpolator()

            vwAnim.addUpdateListener{
                valueAnimator: ValueAnimator ->

                val lp = findViewById<ImageView>(R.id.iv_select_bar).getLayoutParams() as ViewGroup.LayoutParams
                lp.width =  valueAnimator.animatedValue as Int
                findViewById<ImageView>(R.id.iv_select_bar).requestLayout()
            }
            vwAnim.start()


            // Fade Out
            var alphaOut =  AlphaAnimation(1.0f, 0.0f)
            alphaOut.duration = 600
            alphaOut.fillAfter = false
            findViewById<ConstraintLayout>(R.id._bodyVw).startAnimation(alphaOut)
            findViewById<ConstraintLayout>(R.id._bodyVw).setVisibility(View.GONE)


            // Fade In
            var alphaIn =  AlphaAnimation(0.0f, 1.0f)
            alphaIn.duration = 600
            alphaIn.fillAfter = false
            findViewById<ConstraintLayout>(R.id._plusVw).startAnimation(alphaIn)
            findViewById<ConstraintLayout>(R.id._plusVw).setVisibility(View.VISIBLE)


            _isMTSListView = false
            // Hash Tag Button Close
            findViewById<ImageView>(R.id.tv_HashTagBt).setVisibility(View.INVISIBLE)
            findViewById<Button>(R.id.HashTagBt).setVisibility(View.INVISIBLE)

            updateDraw()

        }

        // editText 가 열려있을 수 있으니, 이 경우 닫기
        setCloseKeypad( findViewById(R.id.editTxtVw) )
    }

    // Click_HashTagButton
    fun actionClick_HashTagButton(v: View) = CoroutineScope(Dispatchers.Main).launch {
        // Runs on the main thread and returns the Job. Each tap clears the tag selection. Opening
        // needs at least one tagged note, and otherwise only resets the button alpha. Closing
        // hides the box, reloads the latest page and re-enables scroll paging.
        set_thisHashNo(0)
        if(!get_isOpenedHashBox()){

            if(isExistMtsHashs()){
                set_isOpenedHashBox(true)

                updateHashBox_withClickedHash("")
                dgt_doShowOrHide_HashTagBt(get_isOpenedHashBox())
            }else{

                dgt_doShowOrHide_HashTagBt(false)
            }



        }else{
            findViewById<GPBibleWebView>(R.id.webVw).loadUrl("javascript:hide_hashs_box()")

            set_isOpenedHashBox(false)

            dgt_doShowOrHide_HashTagBt(get_isOpenedHashBox())


            load_LatestList()
            set_skip_from_tag(false)

        }
    }



    /**
     * Reloads the hashtag rows from the database each time. A non-blank tag becomes selected by
     * its position, and the box HTML is sent to the page.
     */
    fun updateHashBox_withClickedHash(sClickedHash: String){

        var mies = getMtsHashsList()

        if(bNotZero(mies)){
            _arrHashsList = mies
            _arrHashsIndex = makeArrHashsIndex()

            // The tag must be in the fresh list, since its index picks the row.
            if(!sClickedHash.isBlank()) _thisHashNo = _arrHashsList[ _arrHashsIndex.indexOf(sClickedHash)]["no"] as Int

            var sHTML = ""

            _arrHashsList.forEach {
                sHTML += makeListHashs(it, _thisHashNo)
            }

            runOnUiThread{
                findViewById<GPBibleWebView>(R.id.webVw)
                    .loadUrl(
                        String.format("javascript:update_hashs_list( decodeURIComponent(escape(atob(\'%s\'))) )", getJsSafeStr(sHTML))
                    )
            }
        }else{
            _arrHashsList.clear()
            _arrHashsIndex.clear()

            // Not posted to the UI thread, so this branch must be called from it.
            findViewById<GPBibleWebView>(R.id.webVw).loadUrl("javascript:clear_hashs_list()")

        }
    }


    /**
     * Builds one tag link that feeds the clickHash.spc branch. Example: no 2, "#기쁨" and count 3
     * with no 2 clicked give href 'clickHash.spc?2' and class 'alink on'.
     */
    fun makeListHashs(dInfo: Map<String,Any>, iClickedHashNo: Int): String{
        val iHashsNo = dInfo["no"] as Int
        val sHashTag = dInfo["hash"] as String
        val iHashTagCounts = dInfo["cnt"] as Int

        return String.format("<a href='clickHash.spc?%d' class='alink%s' id='_alink_%d'><span class='hsh'>%s <span class='cnt'>%d</span></span></a>"
            , iHashsNo
            , if(iClickedHashNo == iHashsNo) " on" else ""
            , iHashsNo
            , sHashTag
            , iHashTagCounts
        )
    }




    /**
     * The tag button is dimmed to half alpha while the box is open.
     */
    fun dgt_doShowOrHide_HashTagBt(isShow: Boolean){

        if(isShow){
            findViewById<ImageView>(R.id.tv_HashTagBt).setAlpha(0.5f)

        }else{
            findViewById<ImageView>(R.id.tv_HashTagBt).setAlpha(1.0f)

        }
    }


    /**
     * One row per distinct tag among live thanks notes, sorted by tag. "no" is the 1-based
     * position, so numbers shift when tags are added or removed.
     */
    fun getMtsHashsList():MutableList<HashMap<String,Any>>{

        var _result = ArrayList<HashMap<String,Any>>()

        val db_MyBIBLEReadable = dbHelper_MyBIBLE.readableDatabase

        val sql = "SELECT H.`hsh_tag`, COUNT(*) AS `cnt` FROM `myhash` AS H INNER JOIN `mynote` AS N USING (`mnt_no`) WHERE N.`mnt_flag_deleted`='NO' AND N.`mnt_kind`='thanks' GROUP BY H.`hsh_tag` ORDER BY H.`hsh_tag` ASC"
        val cursor = db_MyBIBLEReadable.rawQuery(sql, null)

        if(cursor.getCount() > 0) {
            cursor.moveToFirst()

            var i = 0


            while (!cursor.isAfterLast()) {
                i += 1

                val sHashTag = cursor.getString(cursor.getColumnIndex("hsh_tag"))


                _result.add(
                    hashMapOf("no" to i, "hash" to sHashTag
                        , "cnt" to cursor.getInt(cursor.getColumnIndex("cnt")))
                )

                cursor.moveToNext()

            }//endofwhile

        }//endofif

        cursor.close()


        return _result

    }


    /**
     * True when any tag links to a live thanks note; false on an empty result or on any database
     * error.
     */
    fun isExistMtsHashs():Boolean{
        var rResultSu = false
        var iHashsListSu = 0


        val db_MyBIBLEReadable = dbHelper_MyBIBLE.readableDatabase

        val sql = "SELECT COUNT(*) AS `cnt` FROM `myhash` AS H INNER JOIN `mynote` AS N USING (`mnt_no`) WHERE N.`mnt_flag_deleted`='NO' AND `mnt_kind`='thanks'"


        try{
            val cursor = db_MyBIBLEReadable.rawQuery(sql, null)

            if(cursor.getCount() > 0) {
                cursor.moveToFirst()

                iHashsListSu = cursor.getInt(cursor.getColumnIndex("cnt"))
                Log.v("iHashsListSu",iHashsListSu.toString())

            }

            try{cursor.close()}catch(e: Exception) {}

            rResultSu = (iHashsListSu > 0)

            return rResultSu

        }catch(e: Exception){
            rResultSu = (iHashsListSu > 0)

            return rResultSu
        }


    }


    // dp -> px
    private fun getPX(dp: Int): Int {
        // Truncates to whole pixels; 200 dp at density 2.75 gives 550.
        val metrics = DisplayMetrics()
        windowManager.defaultDisplay.getMetrics(metrics)
        return (dp * metrics.density).toInt()
    }


    // 외부 웹브라우저에서 열기
    fun openToPathOnSafari(toPath: String) {
        // Asks before opening the path in the system browser.
        val builder = AlertDialog.Builder(ContextThemeWrapper(this, R.style.AlertDialogTheme))
        builder.setTitle("알림")
        builder.setMessage("해당 Page를 외부 웹브라우저에서 열겠습니다.")
        builder.setPositiveButton("네") { _, _ ->
            startActivity(Intent(Intent.ACTION_VIEW, Uri.parse(toPath)))
        }
        builder.setNegativeButton("아니오", null).show()
    }

	
	/**
	 * Runs the page redraw directly on the challenge view, so callers must be on the UI thread.
	 */
	fun reloadDraw() {
		
		Log.v("@", ">>> reloadDraw")
		
		
		findViewById<GPBibleWebView>(R.id.webVw_chlng).let {
			
			it.loadUrl("javascript:Thanks.reloadDraw()")
		}
	}
	
	/**
	 * Sends the database count of live thanks notes to the challenge page; it is posted to the UI
	 * thread.
	 */
	fun updateDraw() {
		
		val total = getMtsTotal()
		
		Log.v("@", ">>> updateDraw($total)")
		
		
		this@GT_BaseActivity.runOnUiThread {
			
			findViewById<GPBibleWebView>(R.id.webVw_chlng).let {
				
				it.loadUrl("javascript:Thanks.updateDraw($total)")
			}
		}
	}
	
	/**
	 * Asks the challenge page to refetch its shared list; it is posted to the UI thread.
	 */
	fun refetchList() {
		
		Log.v("@", ">>> refetchList")
		
		
		this@GT_BaseActivity.runOnUiThread {
			
			findViewById<GPBibleWebView>(R.id.webVw_chlng).let {
				
				it.loadUrl("javascript:ThanksList.refetchList()")
			}
		}
	}
	
	/**
	 * Requests the soft keyboard for the field in two ways, both forced.
	 */
	fun setOpenKeypad(et: EditText) {
		
		val imm = getSystemService(Context.INPUT_METHOD_SERVICE) as InputMethodManager // 키보드 관리자객체 셋팅
		
		imm.showSoftInput(et, InputMethodManager.SHOW_FORCED) // 키보드창 보이기
		
		imm.showSoftInputFromInputMethod(et.applicationWindowToken, InputMethodManager.SHOW_FORCED)
	}
	
	/**
	 * Hides the keyboard for the window holding the field.
	 */
	fun setCloseKeypad(et: EditText) {
		
		val imm = getSystemService(Context.INPUT_METHOD_SERVICE) as InputMethodManager // 키보드 관리자객체 셋팅
		
		imm.hideSoftInputFromWindow(et.windowToken, 0) // 키보드창 닫기
	}
	
	/**
	 * The overlay button closes the keyboard and drops focus, which runs the focus-off handling.
	 */
	fun actClick_alphaBtn(v: View) {
		
		findViewById<Button>(R.id.alpha_btn).visibility = View.GONE
		setCloseKeypad(findViewById(R.id.editTxtVw) as EditText)
		findViewById<EditText>(R.id.editTxtVw).clearFocus()
	}
	
	/**
	 * Replaces the list with the notes carrying the tag and marks _skip_from_tag so scrolling does
	 * not page in unrelated notes. A nil tag or no matching notes clears the list and the page
	 * instead.
	 */
	fun load_ListWithHash(sHash: String) {
		
		Log.i("load_ListWithHash", "called")
		
		if (CC.bNotNil(sHash)) {
			val newArrMtsList = getMtsListFromDB_withHash(sHash)
			
			if (CC.bNotZero(newArrMtsList)) {
				Log.i("newArrMtsList", newArrMtsList.toString())
				
				_arrMtsList = newArrMtsList.toMutableList()
				
				_arrMtsIndex = makeArrMtsIndex()
				
				Log.v("_arrMtsList", _arrMtsList.toString())
				
				var sHTML = ""
				
				for (dInfo in _arrMtsList) {
					sHTML += makeListHtmls(dInfo)
				}
				
				Log.d("load_ListWithHash", sHTML)
				
				_skip_from_tag = true
				
				this@GT_BaseActivity.runOnUiThread {
					findViewById<GPBibleWebView>(R.id.webVw).let {
						
						it.loadUrl(
							"javascript:change_thanks_list_with_hash( decodeURIComponent(escape(atob('${
								CC.getJsSafeStr(sHTML)
							}'))) )")
					}
				}
				return
			}
		}
		
		_arrMtsList.clear()
		_arrMtsIndex.clear()
		
		clear_Page()
	}
	
	override fun onConfigurationChanged(newConfig: Configuration) {
		
		super.onConfigurationChanged(newConfig)
	}
	
	/**
	 * Switches to full screen and widens the outer layout to w + 300 px.
	 */
	private fun set_LANDSCAPE_mode(w: Int) {
		
		window.setFlags(
			WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN)
		
		val params = findViewById<RelativeLayout>(R.id.layout_outer).layoutParams
		
		params.apply {
			
			width = w + 300
		}
		findViewById<RelativeLayout>(R.id.layout_outer).layoutParams = params
	}
	
	/**
	 * Valid only while 1 ≤ _thisHashNo ≤ the size of _arrHashsList.
	 */
	private fun thisHash(): String {
		return _arrHashsList[_thisHashNo - 1]["hash"] as String
	}
	
	/**
	 * Whole-list mode is _thisHashNo 0; HashsMode is any selection.
	 */
	internal fun WholeMode(): Boolean {
		return _thisHashNo == 0
	}
	
	fun HashsMode(): Boolean {
		return _thisHashNo >= 1
	}
	
	/**
	 * The first row has the smallest number because the list is ascending; 0 when empty.
	 */
	private fun minNo(): Int {
		return if (countSu() > 0) _arrMtsList[0]["no"] as Int else 0
	}
	
	/**
	 * The last row has the largest number; 0 when empty.
	 */
	private fun maxNo(): Int {
		return if (countSu() > 0) _arrMtsList[_arrMtsList.size - 1]["no"] as Int else 0
	}
	
	internal fun countSu(): Int {
		
		Log.d("func countSu() called", _arrMtsList.size.toString())
		return _arrMtsList.size
	}
	
	/**
	 * Uses toString because "no" is an Int in every loader here, while lookups pass no.toString().
	 */
	internal fun makeArrMtsIndex(): MutableList<String> {
		
		val arrIndex = mutableListOf<String>()
		
		for (dInfo in _arrMtsList) {
			arrIndex.add(dInfo["no"].toString())
		}
		return arrIndex
	}
	
	private fun makeArrHashsIndex(): MutableList<String> {
		
		val arrIndex = mutableListOf<String>()
		
		for (dInfo in _arrHashsList) {
			arrIndex.add(dInfo["hash"] as String)
		}
		return arrIndex
	}
	
	/**
	 * Finds the row through the parallel index.
	 */
	private fun getInfo_withNo(no: Int): Map<String, Any> {
		
		Log.v("getInfo_withNo", _arrMtsIndex.toString())
		
		val idx = _arrMtsIndex.indexOf(no.toString())
		
		Log.d("getInfo_withNo", "idx : idx")
		
		return _arrMtsList[idx]
	}
	
	/**
	 * Enables the hashtag button only when at least one tagged note exists.
	 */
	internal fun readyHashBox() {
		
		dgt_doEnableOrDisable_HashTagBt(isExistMtsHashs())
	}
	
	/**
	 * Exceptions from missing views are caught and only printed.
	 */
	private fun dgt_doEnableOrDisable_HashTagBt(isEnable: Boolean) {
		
		try {
			findViewById<Button>(R.id.HashTagBt).isEnabled = isEnable
			
			findViewById<ImageView>(R.id.tv_HashTagBt).alpha = if (isEnable) 1F else 0.3F
		} catch (e: Exception) {
			e.printStackTrace()
		}
	}
	
	/**
	 * Hides the share-range overlay and plays the scale-down animation on its inner panel.
	 */
	fun doClose_OverCheckVwCtrl(v: View?) {
		
		findViewById<RelativeLayout>(R.id.layout_share_range_new).visibility = View.INVISIBLE
		
		findViewById<RelativeLayout>(R.id.layout_share_range_inner).visibility = View.INVISIBLE
		
		val animation = AnimationUtils.loadAnimation(applicationContext, R.anim.bible_scale_down)
		
		findViewById<RelativeLayout>(R.id.layout_share_range_inner).startAnimation(animation)
	}
	
	
	//--☆-- 나눔 영역 공개범위 셋팅
	
	fun doConfirm_OverCheckVwCtrl(v: View) {
		
		// Applies the rows checked in the picker as the share setting, then closes it.
		dgt_changeCheckedList(get_sCheckedList(), " ")
		
		doClose_OverCheckVwCtrl(null)
	}
	
	/**
	 * Shows the share-range overlay with the scale-up animation.
	 */
	fun open_share_set() {
		
		findViewById<RelativeLayout>(R.id.layout_share_range_new).visibility = View.VISIBLE
		
		findViewById<RelativeLayout>(R.id.layout_share_range_inner).visibility = View.VISIBLE
		
		val animation = AnimationUtils.loadAnimation(applicationContext, R.anim.bible_scale_up)
		
		findViewById<RelativeLayout>(R.id.layout_share_range_inner).startAnimation(animation)
	}
	
	// 전체선택 이외 아무것도 체크 안되는 경우 체크 아님
	
	fun isAllCheckNone(): Boolean {
		
		// Checks every row except the last, private one; true when none of them is checked.
		var isAllCheckNone = true
		
		val size = _arrList.size
		
		for (i in 0 until size - 1) {
			
			if (_arrList[i]["checked"] as Boolean) {
				
				isAllCheckNone = false
				break
			}
		}
		return isAllCheckNone
	}
	
	/**
	 * Public whenever CC.bNotNil accepts the id string. The ids are stored as the default and the
	 * icon is redrawn.
	 */
	private fun dgt_changeCheckedList(sCheckedList: String, sGlue: String) {
		
		Log.e("dgt_changeCheckedList", sCheckedList.toString())
		
		_flag_share = CC.bNotNil(sCheckedList)
		
		_share_ids = sCheckedList
		
		CC.save_isCheckedOpenIds(sCheckedList)
		
		doTurn_publicBt()
	}
	
	private fun setOpenList_recyclerView() {
		
		// Rows come from the current ids with their checked state.
		val aList = CC.getList_withChecked(_share_ids)
		
		Log.v("setOpenList_recyclerView() aList = ", aList.toString())
		
		val firstLastFlag = firstAndLastItem(aList!!)
		
		
		// The private row is checked when every row from index 1 on is unchecked.
		val aLast =
			hashMapOf<String, Any?>("id" to "", "title" to "비공개", "checked" to firstLastFlag.get("last"))
		
		aList.add(aLast)
		
		_arrList = aList
		
		
		dgt_changeCheckedList(get_sCheckedList(), " ")
		
		val params = findViewById<RelativeLayout>(R.id.layout_share_range_inner).layoutParams
		
		// Panel height is two 44 dp bars plus 58 dp per row; 3 rows give 262 dp.
		params.height = getPX(44) * 2 + _arrList.size * getPX(58)
		
		findViewById<RelativeLayout>(R.id.layout_share_range_inner).layoutParams = params
		
		findViewById<RecyclerView>(R.id.list_share_range).layoutManager = LinearLayoutManager(this)
		
		val dividerItemDecoration = DividerItemDecoration(this, DividerItemDecoration.VERTICAL)
		
		dividerItemDecoration.setDrawable(getDrawable(R.drawable.recyclerview_divider)!!)
		
		findViewById<RecyclerView>(R.id.list_share_range).addItemDecoration(dividerItemDecoration)
		
		val recyclerOpenAdapter = OpenRangeAdapter(_arrList)
		
		recyclerOpenAdapter.setItemClickListener(object : OpenRangeAdapter.ItemClickListener {
			
			// Row 0 works as select-all: checking it checks every row but the private one, while
			// unchecking it changes only itself. The last row makes the note private by unchecking
			// the rest. Any other row toggles, and unchecking it also unchecks row 0; the private
			// row is checked exactly when nothing else is. Changes apply only on confirm.
			override fun onClick(view: View, position: Int) {
				
				Log.d("SSS", "${position}번 리스트 선택")
				
				val size = get_arrList().size
				
				if (position == 0) {
					
					val firstFlag = get_arrList()[0]["checked"] as Boolean
					
					if (firstFlag) {
						
						get_arrList()[0] = hashMapOf(
							"id" to get_arrList()[0]["id"],
							"title" to get_arrList()[0]["title"],
							"checked" to false)
					} else {
						
						for (i in 0..size - 2) {
							
							get_arrList()[i] = hashMapOf(
								"id" to get_arrList()[i]["id"],
								"title" to get_arrList()[i]["title"],
								"checked" to true)
						}
						get_arrList()[size - 1] = hashMapOf(
							"id" to get_arrList()[size - 1]["id"],
							"title" to get_arrList()[size - 1]["title"],
							"checked" to false)
					}
					recyclerOpenAdapter.notifyDataSetChanged()
					
				} else if (position == size - 1) {
					
					for (i in 0..size - 2) {
						
						get_arrList()[i] = hashMapOf(
							"id" to get_arrList()[i]["id"],
							"title" to get_arrList()[i]["title"],
							"checked" to false)
					}
					get_arrList()[size - 1] = hashMapOf(
						"id" to get_arrList()[size - 1]["id"],
						"title" to get_arrList()[size - 1]["title"],
						"checked" to true)
					
					recyclerOpenAdapter.notifyDataSetChanged()
					
				} else {
					
					val aInfo = get_arrList()[position]
					
					val checked = aInfo["checked"] as Boolean
					
					get_arrList()[position] = hashMapOf(
						"id" to aInfo["id"], "title" to aInfo["title"], "checked" to !checked)
					
					if (checked) {
						
						get_arrList()[0] = hashMapOf(
							"id" to get_arrList()[0]["id"],
							"title" to get_arrList()[0]["title"],
							"checked" to false)
					}
					if (isAllCheckNone()) {
						
						var anInfo = get_arrList()[size - 1]
						
						anInfo = hashMapOf(
							"id" to anInfo["id"], "title" to anInfo["title"], "checked" to true)
						
						get_arrList()[size - 1] = anInfo
					} else {
						
						var anInfo = get_arrList()[size - 1]
						
						anInfo = hashMapOf(
							"id" to anInfo["id"], "title" to anInfo["title"], "checked" to false)
						
						get_arrList()[size - 1] = anInfo
					}
					
					recyclerOpenAdapter.notifyDataSetChanged()
				}
			}
		})
		
		findViewById<RecyclerView>(R.id.list_share_range).adapter = recyclerOpenAdapter
		
		open_share_set()
	}
	
	/**
	 * Back closes the share picker when it is open and the screen otherwise.
	 */
	override fun onBackPressed() {
		
		if (findViewById<RelativeLayout>(R.id.layout_share_range_new).visibility == View.VISIBLE) {
			
			doClose_OverCheckVwCtrl(null)
		} else {
			
			closeMtsActivity(null)
		}
	}
	
	/**
	 * Ids of the checked rows joined by spaces, for example "m1 m2"; "" when none is checked.
	 */
	private fun get_sCheckedList(): String {
		
		val size = _arrList.size
		
		val tempList = mutableListOf<String>()
		
		for (i in 0 until size) {
			val anInfo = _arrList[i]
			
			if (anInfo["checked"] as Boolean) {
				
				val id = anInfo["id"] as String
				
				tempList.add(id)
			}
		}
		return if (CC.bNotZero(tempList)) TextUtils.join(" ", tempList) else ""
	}
	
	/**
	 * Looks at rows from index 1 on: "first" is true when all are checked and "last" when none
	 * are. Both are false for a list of one row or fewer. Example: rows x, ✓, ✗ give false and
	 * false.
	 */
	private fun firstAndLastItem(aList: ArrayList<HashMap<String, Any?>>): HashMap<String, Boolean> {
		
		val size = aList.size
		
		var first = true
		var last = true
		
		for (i in 1 until size) {
			
			val flag = aList[i]["checked"] as Boolean
			
			first = if (flag && first) true else false
			last = if (!flag && last) true else false
		}
		
		first = if (size > 1) first else false
		last = if (size > 1) last else false
		
		return hashMapOf("first" to first, "last" to last)
	}
	
	/**
	 * Only a group id with a known name is applied: the note becomes public to that id, the
	 * setting is stored, and a toast names the group.
	 */
	fun setWithMoimIdx(_pre_sMoimIdx: String?) {
		
		val name: String = CC.getMoimName(_pre_sMoimIdx)
		
		if (CC.bNotNil(name)) {
			
			_flag_share = true
			_share_ids = _pre_sMoimIdx!!
			
			setShare_doTurn_publicBt()
			
			CC.toastCenter(applicationContext, "'${name}'에 공개하도록 설정했습니다.")
		}
	}


    private fun setShare_doTurn_publicBt() {
        CC.save_isCheckedOpenIds(_share_ids)
        doTurn_publicBt()
    } // setShare_doTurn_publicBt

    /**
     * Icon only; it reads _flag_share, so callers set that first.
     */
    private fun doTurn_publicBt() {
        val iv = findViewById<ImageView>(R.id.iv_publicBt)
        if (_flag_share) {
            iv.setImageResource(R.drawable.ic_public_on) // public
        } else {
            iv.setImageResource(R.drawable.ic_public_off) // locked
        }
    }// doTurn_publicBt


    /**
     * Lists the tag's notes, selects the tag in the box and marks the box open.
     */
    fun setWithHash(sHash: String?) {
        if (sHash != null) {
            load_ListWithHash(sHash)
        }

        updateHashBox_withClickedHash(sHash!!)
        _isOpenedHashBox = true
        dgt_doShowOrHide_HashTagBt(true)
    }

    /**
     * Bridge for both web views. Its methods are called off the main thread by WebView, so view
     * work is posted to the UI thread.
     */
    inner class JavascriptInterfaceMTS {

        @JavascriptInterface
        fun postMessage(param: String?) {
            run {
                Log.v("param", param ?: "null")
                try {
                    // The message is JSON; "func" names the command, with "mode" used when "func"
                    // is absent.
                    val jo = JSONObject(param)

                    var mode = jo.optString("func")
                    if (!CC.bNotNil(mode)) {
                        mode = jo.optString("mode")
                    }

                    if (CC.bNotNil(mode)) {
                        val activity = this@GT_BaseActivity
                        activity.runOnUiThread {
                            when (mode) {
                                "CDNurl" -> {
                                    val target_path = jo.optString("target_path")
                                    val return_func = jo.optString("return_func")

                                    // Only "?" is kept as the separator; anything else, or none,
                                    // becomes "&".
                                    var strseperate: String = jo.optString("strseperate")
                                    if (!strseperate.isEmpty()) {
                                        strseperate = jo.optString("strseperate")
                                        if (strseperate != "?") {
                                            strseperate = "&"
                                        }
                                    } else {
                                        strseperate = "&"
                                    }
                                    val webVw = activity.findViewById<GPBibleWebView>(R.id.webVw_chlng)
                                    // Returns the secure path by calling return_func("<path>") on
                                    // the challenge page.
                                    val job = String.format(
                                        "%s( \"%s\" )", return_func,
                                        CC.SecurePath_withPath_withSeperate(target_path, strseperate)
                                    )
                                    webVw.loadUrl(job)
                                }
                                "loaded_ThisPage" -> {
                                    // 메인 스레드 코루틴에서 jsPostMessageLoad()를 호출합니다.
                                    var jobB = CoroutineScope(Dispatchers.Main).launch {
                                        // Page-load follow-up runs in a main-thread coroutine.
                                        activity.jsPostMessageLoad()
                                    }
                                }
                                "click_memo_hash" -> {
                                    // A tag clicked in a memo filters the list, selects the tag
                                    // and opens the box.
                                    val sHash = jo.optString("hash")
                                    if (sHash.isNotEmpty()) {
                                        activity.load_ListWithHash(sHash);
                                        activity.updateHashBox_withClickedHash(sHash);
                                        activity.set_isOpenedHashBox(true)
                                        activity.dgt_doShowOrHide_HashTagBt(activity.get_isOpenedHashBox())
                                    } else {
                                        return@runOnUiThread
                                    }
                                }
                                "click_memo_link" -> {
                                    val sLink = jo.optString("link")
                                    if (sLink.isNotEmpty()) {
                                        CC.doShow_PhraseLink(sLink, "rv", activity)
                                    } else {
                                        return@runOnUiThread
                                    }
                                }
                                "click_more" -> {
                                    // The "no" value must be numeric text.
                                    val mts_no = jo.optString("no").toInt()
                                    activity.doChoice_no(mts_no)

                                }
                            } // end of when
                        } // end of runOnUiThread {
                    }// end of if (CC.bNotNil(mode))

                } catch (e: JSONException) {
                    e.printStackTrace()
                }
            } // End of run
        }

        /**
         * The database is read on the bridge thread, and the result is posted as
         * forApp_getTotalNStart(total, 'start'); with no notes, start is ''.
         */
        @JavascriptInterface
        fun SPgetTotalNStart() {
            val map = this@GT_BaseActivity.getMtsTotalNStart()
            Log.d("SPgetTotalNStart",map.toString())
            val activity = this@GT_BaseActivity
            activity.runOnUiThread(object : Runnable {
                override fun run() {
                    val webVw_chlng = activity.findViewById<GPBibleWebView>(R.id.webVw_chlng)
                    webVw_chlng.loadUrl(
                        ("javascript:" +
                                "forApp_getTotalNStart( " + (map["total"] as Int) + ", '" + map["start"] + "' )")
                    )
                }
            } )
        }

        @JavascriptInterface
        fun SPshareBTN(kind: String, url: String, title: String, postTxt: String) {
            // Only "UrlCopy" has an effect: it copies the URL.
            if (kind == "UrlCopy") {
                val clipboard = this@GT_BaseActivity.getSystemService(Context.CLIPBOARD_SERVICE) as ClipboardManager
                val clip = ClipData.newPlainText("text label", url)
                clipboard.setPrimaryClip(clip)
            }
        }

        @JavascriptInterface
        fun SPshareSNS(url: String, title: String, postTxt: String) {
            // Only postTxt is shared; url and title are not used.
            val i = Intent(Intent.ACTION_SEND)
            i.setType("text/plain")
            i.putExtra(Intent.EXTRA_TEXT, postTxt);
            val intent = Intent.createChooser(i, "공유하기")

            this@GT_BaseActivity.startActivity(intent)
        }
    }// end of class JavascriptInterfaceMTS

    /**
     * Draws the share-range rows from the list it is given, which is the same list as _arrList, so
     * in-place changes show after notifyDataSetChanged. The last row's title is red.
     */
    class OpenRangeAdapter(private val items: ArrayList<HashMap<String, Any?>>) :
        RecyclerView.Adapter<OpenRangeAdapter.OpenRangeViewHolder>() {
        /**
         * Must be set before any row is bound, since each bound row's click calls it.
         */
        private lateinit var itemClickListner: ItemClickListener

        fun setItemClickListener(itemClickListener: ItemClickListener) {
            itemClickListner = itemClickListener
        }

        interface ItemClickListener {
            fun onClick(view: View, position: Int)
        }

        override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): OpenRangeViewHolder {
            return OpenRangeViewHolder(parent)
        }

        override fun getItemCount(): Int {
            return items.size
        }

        override fun onBindViewHolder(holder: OpenRangeViewHolder, position: Int) {
            val hm = items[position]

            holder.title.text = hm["title"].toString()
            if (hm["checked"] as Boolean) holder.chk_open.visibility = android.view.View.VISIBLE else holder.chk_open.visibility =
                android.view.View.INVISIBLE

            if (position != items.size - 1) {
                holder.title.setTextColor(Color.BLACK)
            } else {
                holder.title.setTextColor(Color.RED)
            }
            holder.itemView.setOnClickListener {
                itemClickListner.onClick(
                    it,
                    position
                )
            }
        }

        /**
         * Inflates list_item_bible_second; lblVersionName shows the title and img_chk the check
         * mark.
         */
        inner class OpenRangeViewHolder(parent: ViewGroup) : RecyclerView.ViewHolder(
            LayoutInflater.from(parent.context).inflate(
                R.layout.list_item_bible_second,
                parent,
                false
            )
        ) {
            val title: TextView = itemView.findViewById(R.id.lblVersionName)
            val chk_open: ImageView = itemView.findViewById(R.id.img_chk)
        }
    }// End Of OpenRangeAdapter

    /**
     * One chrome client shared by both web views, which also holds the broadcast action names.
     * mContext must be set by setContext before any callback uses it.
     */
    object WebViewClient_MTS : WebChromeClient() {
        lateinit var mContext: Context

        // The "action" values that mMessageReceiver and mMessageReceiverSetup handle
        const val ACTION_MAKEUPDOWN = "makeUpDown"
        const val ACTION_ALLSCROOLLTO = "allScrollTo"
        const val ACTION_MYSCROOLLTO = "myScrollTo"
        const val ACTION_COMMENTLIST = "commentList"
        const val ACTION_MOVETOMOIM_FOR = "moveToMoim_for"
        const val ACTION_TEMPLATE = "template"
        const val ACTION_TEMPLATE_CHLNG = "template_chlng"

        fun setContext(con: Context) {
            mContext = con
        }

        // alert창을 생성하는 부분
        override fun onJsAlert(
            view: WebView,
            url: String,
            message: String,
            result: JsResult,
        ): Boolean {
            // A native non-cancelable dialog; confirming completes the page's alert, and returning
            // true marks it as handled.
            AlertDialog.Builder(ContextThemeWrapper(this.mContext, R.style.AlertDialogTheme))
                .setTitle("은혜노트")
                .setMessage(message)
                .setPositiveButton("확인") { dialog, which -> result.confirm() }
                .setCancelable(false)
                .create()
                .show()
            return true
        }

        // confirm창을 생성하는 부분
        override fun onJsConfirm(
            view: WebView?,
            url: String?,
            message: String?,
            result: JsResult,
        ): Boolean {
            // "OK" confirms and "Cancel" cancels the page's confirm result; the dialog cannot be
            // dismissed otherwise.
            AlertDialog.Builder(ContextThemeWrapper(this.mContext, R.style.AlertDialogTheme))
                .setTitle("은혜노트")
                .setMessage(message)
                .setPositiveButton("확인") { dialog, which -> result.confirm() }
                .setNegativeButton("취소") { dialog, which -> result.cancel() }
                .setCancelable(false)
                .create()
                .show()
            return true
        }

        /**
         * Never creates a window: the target URL is opened through CC.judgeOpenWebPage4ViewToPath,
         * and false is returned.
         */
        override fun onCreateWindow(
            view: WebView,
            isDialog: Boolean,
            isUserGesture: Boolean,
            resultMsg: Message?,
        ): Boolean {
            val result: WebView.HitTestResult = view.hitTestResult
            var data: String? = result.extra
            Log.i("onCreateWindow", "onCreateWindow url = " + result.extra + " , type = " + result.type)
            // For an image inside a link, the link URL is used instead of the image URL when one
            // is available.
            if (result.type == WebView.HitTestResult.SRC_IMAGE_ANCHOR_TYPE) {
                val newWebViewHref = view.handler.obtainMessage()
                view.requestFocusNodeHref(newWebViewHref)
                val url2: String? = newWebViewHref.data.getString("url")
                Log.i("onCreateWindow", "onCreateWindow url2 = $url2")
                if (url2!!.isNotEmpty()) {
                    data = url2
                }
            }
            try {
                CC.judgeOpenWebPage4ViewToPath(data, mContext)
            } catch (e: Exception) {
                e.printStackTrace()
            }

            return false
        }

        override fun onProgressChanged(view: WebView, progress: Int) {
        }
    }

    /**
     * Both overloads forward to process_shouldOverrideUrlLoading, covering both WebViewClient
     * callback forms.
     */
    inner class WebViewCient_Challenge : WebViewClient() {
        override fun shouldOverrideUrlLoading(view: WebView, url: String): Boolean {
            return process_shouldOverrideUrlLoading(Uri.parse(url), url, view)
        }

        override fun shouldOverrideUrlLoading(view: WebView, request: WebResourceRequest): Boolean {
            val url: Uri = request.url
            val sUrl = url.toString()
            return process_shouldOverrideUrlLoading(url, sUrl, view)
        }
    }

    /**
     * Member extension, usable only inside this class.
     */
    fun Boolean.toInt() = if (this) 1 else 0


    inner class WebViewCient_MTS : WebViewClient() {

        override fun shouldOverrideUrlLoading(view: WebView, url: String): Boolean {
            return process_shouldOverrideUrlLoading(Uri.parse(url), url, view)
        }

        override fun shouldOverrideUrlLoading(view: WebView, request: WebResourceRequest): Boolean {
            val url: Uri = request.url
            val sUrl = url.toString()
            return process_shouldOverrideUrlLoading(url, sUrl, view)
        }
    }

    companion object {
        /**
         * Number of live thanks notes; 0 when the query fails.
         */
        @JvmStatic
        fun getMtsTotal(): Int {
            var rtnCount = 0
            try {
                val dbHelper = CC.dbHelper_MyBIBLE
                val db = dbHelper.readableDatabase

                var sql = "SELECT COUNT(*) AS `total` "
                sql += "FROM `mynote` "
                sql += "WHERE `mnt_flag_deleted`='NO' AND `mnt_kind`='thanks'"
                val cursor = db.rawQuery(sql, null)

                if (cursor.count > 0) {
                    cursor.moveToFirst()
                    rtnCount = cursor.getInt(cursor.getColumnIndex("total"));
                    Log.v("rtnCount", rtnCount.toString())
                }
                cursor.close()
            } catch (ex: java.lang.Exception) {

            }
            return rtnCount;
        }

        /**
         * Live thanks notes, newest first, with "no" taken from mnt_title as text; iPreday > 0
         * keeps only notes created after midnight of that many days ago.
         */
        @JvmStatic
        fun getMtsListFromDB_offset(offset: Int, number: Int, iPreday: Int): List<Map<String, Any>> {

            var sWhere = ""
            if (iPreday > 0) {
                val dtFrom = CC.strDateWithDaysIntervalSince(-iPreday)
                sWhere = String.format("%s 00:00:00", dtFrom)
            }
            val rtnmts_list: MutableList<Map<String, Any>> = ArrayList()


            val bibleDBHelper = CC.dbHelper_MyBIBLE
            val bibleDB = bibleDBHelper.readableDatabase

            var sql: String
            if (sWhere.isEmpty()) {
                sql =
                    "SELECT `mnt_no`,`mnt_create_time`,`mnt_flag_share_note`,`mnt_title`,`mnt_memo`,`mnt_share_ids` "
                sql += "FROM `mynote` WHERE `mnt_flag_deleted`='NO' AND `mnt_kind`='thanks' "
                // SQLite "LIMIT offset, number" skips offset rows; "LIMIT 20, 20" returns the 21st
                // to 40th newest.
                sql += "ORDER BY `mnt_create_time` DESC LIMIT " + offset + ", " + number
            } else {
                sql =
                    "SELECT `mnt_no`,`mnt_create_time`,`mnt_flag_share_note`,`mnt_title`,`mnt_memo`,`mnt_share_ids` "
                sql += "FROM `mynote` "
                sql += "WHERE `mnt_create_time`>'" + sWhere + "' AND `mnt_flag_deleted`='NO' AND `mnt_kind`='thanks' "
                sql += "ORDER BY `mnt_create_time` DESC LIMIT " + offset + ", " + number
            }

            val cursor = bibleDB.rawQuery(sql, null)

            cursor.run {
                if (count > 0) {
                    moveToFirst()

                    // 파싱처리 ==========================================================================
                    while (!cursor.isAfterLast) {
                        val mts_no = cursor.getString(cursor.getColumnIndex("mnt_no"))
                        var mts_date = cursor.getString(cursor.getColumnIndex("mnt_create_time"))
                        mts_date = CC.snsCalculateDateTimeFromString(mts_date, false)

                        val mts_flag_share =
                            cursor.getString(cursor.getColumnIndex("mnt_flag_share_note"))
                        val bool_flag_share = if (mts_flag_share == "YES") true else false
                        val title = cursor.getString(cursor.getColumnIndex("mnt_title"))
                        val share_ids = cursor.getString(cursor.getColumnIndex("mnt_share_ids"))
                        val memo = cursor.getString(cursor.getColumnIndex("mnt_memo"))

                        val mts = mapOf(
                            Pair("no", title),
                            Pair("mts_no", mts_no),
                            Pair("mts_date", mts_date),
                            Pair("flag_share", bool_flag_share),
                            Pair("share_ids", share_ids),
                            Pair("mts_memo", memo)
                        )
                        rtnmts_list.add(mts)
                        moveToNext()
                    }
                }
            }
            cursor.close()

            return rtnmts_list

        }

    }

}// End of class GT_BaseActivity : BaseActivity(){
