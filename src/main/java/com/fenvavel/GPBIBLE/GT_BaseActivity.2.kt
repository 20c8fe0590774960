package com.fenvavel.GPBIBLE

import android.app.AlertDialog
import android.content.BroadcastReceiver
import android.content.Context
import android.content.DialogInterface
import android.content.Intent
import android.content.IntentFilter
import android.os.Bundle
import android.text.TextWatcher
import android.util.Log
import android.view.ContextThemeWrapper
import android.view.View
import android.view.WindowManager
import android.widget.Button
import android.widget.EditText
import android.widget.TextView
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.core.view.ViewCompat
import androidx.core.view.WindowInsetsCompat
import androidx.localbroadcastmanager.content.LocalBroadcastManager
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout
import com.fenvavel.GPBIBLE.DBHelper.HelperMyBIBLE
import com.fenvavel.GPBIBLE.ETC.AppColorClass
import com.fenvavel.GPBIBLE.ETC.GPBibleWebView
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch

class GT_BaseActivity : BaseActivity() {
    private var _isInited = false

    private var _flag_share = false
    /**
     * Empty when not shared; "#ALL#" when shared with everyone.
     */
    private var _share_ids = ""

    private var _startPath = ""


    private var watchr_listener: TextWatcher? = null
    private var onfocus_listener: View.OnFocusChangeListener? = null

    
    private var scrollChangedCallbackListenerMTS: GPBibleWebView.OnScrollChangedCallback? =
        null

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

        // This inset handling runs only on Android 15 and later; older versions keep their default
        // keyboard resizing.
        if(android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.VANILLA_ICE_CREAM){
            val view: View? = findViewById(R.id.layout_outer)
            if (view != null){
                ViewCompat.setOnApplyWindowInsetsListener(view){ v: View, windowInsets: WindowInsetsCompat ->
                    val keypadInsets = windowInsets.getInsets(WindowInsetsCompat.Type.ime())
                    val navbarInsets = windowInsets.getInsets(WindowInsetsCompat.Type.systemBars())

                    // The keyboard inset already includes the navigation bar area, so the bar
                    // height is subtracted; for example, a keyboard inset of 900 px and a bar of
                    // 48 px give 852 px of padding.
                    val paddingBtm = if (keypadInsets.bottom > 0 ){
                       keypadInsets.bottom - navbarInsets.bottom
                    }else{
                        0
                    }
                    // A negative result is clamped to zero, so the layout never gets negative
                    // bottom padding.
                    val finalBottomPadding = if (paddingBtm >= 0) paddingBtm else 0

                    // 이 화면의 바닥 패딩만 키패드 높이 (for Android 15)
                    v.setPadding(v.paddingLeft, v.paddingTop, v.paddingRight, finalBottomPadding)

                    // Returning CONSUMED stops child views from receiving these insets and padding
                    // again for the keyboard.
                    WindowInsetsCompat.CONSUMED
                }
            }
        }


        appColorClass = AppColorClass()


        run {
            findViewById<GPBibleWebView>(R.id.webVw).getSettings().setJavaScriptEnabled(true)


            findViewById<GPBibleWebView>(R.id.webVw).getSettings().setTextZoom(100)


            findViewById<GPBibleWebView>(R.id.webVw).addJavascriptInterface(
                JavascriptInterfaceMTS(), "GPBIBLE_MTS_interface"
            )
            findViewById<GPBibleWebView>(R.id.webVw).setWebViewClient(WebViewCient_MTS())
            findViewById<GPBibleWebView>(R.id.webVw).setOnScrollChangedCallback(scrollChangedCallbackListenerMTS)

            // The context is stored before onResume, because onResume passes
            // WebViewClient_MTS.mContext to the moim sync.
            WebViewClient_MTS.setContext(con)

            findViewById<GPBibleWebView>(R.id.webVw).setWebChromeClient(WebViewClient_MTS)
        }

        run {
            findViewById<GPBibleWebView>(R.id.webVw_chlng).getSettings().setJavaScriptEnabled(true)


            findViewById<GPBibleWebView>(R.id.webVw_chlng).getSettings().setTextZoom(100)


            // Both pages get the same interface class, each under its own name.
            findViewById<GPBibleWebView>(R.id.webVw_chlng).addJavascriptInterface(
                JavascriptInterfaceMTS(), "GPBIBLE_Challenge_interface"
            )
            findViewById<GPBibleWebView>(R.id.webVw_chlng).setWebViewClient(WebViewCient_Challenge())

            // The challenge page shares the chrome client of the template page.
            findViewById<GPBibleWebView>(R.id.webVw_chlng).setWebChromeClient(WebViewClient_MTS)
        }



        initColor()
        initTextVw()
        findViewById<EditText>(R.id.editTxtVw).addTextChangedListener(watchr_listener)

        findViewById<EditText>(R.id.editTxtVw).setFocusable(true)
        findViewById<EditText>(R.id.editTxtVw).setOnFocusChangeListener(onfocus_listener)

        val directGoTo = intent.getStringExtra("directGoTo")
        // A "Challenge" directGoTo wins over sHash, and sHash wins over moim_idx; only one of them
        // is applied.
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

        wraper_layout.getViewTreeObserver()
            .addOnGlobalLayoutListener {
                val heightDiff: Int =
                    wraper_layout.getRootView().getHeight() - wraper_layout.getHeight()
                // The root view is taller than the wrapper by more than getPX(200) only when the
                // keyboard has shrunk the layout; smaller differences count as keyboard down.
                if (heightDiff > getPX(200)) { // 임의의 값

                    Log.v("keypad", "UP")
                    findViewById<Button>(R.id.alpha_btn).visibility = View.VISIBLE

                } else {

                    Log.v("keypad", "DOWN")
                    findViewById<Button>(R.id.alpha_btn).visibility = View.GONE

                }
            }


        // The shared match state in CC is cleared each time this screen is created.
        CC.matchedRange = 0
        CC.matchString = ""
        CC.matchedBcode = ""
        CC.changingPhrase = ""

        findViewById<SwipeRefreshLayout>(R.id.mSwipeRefreshLayout).setOnRefreshListener {
            //When the user swipes down, this code will be executed to refresh your WebView
            findViewById<GPBibleWebView>(R.id.webVw_chlng).loadUrl(_startPath)
            // The spinner is stopped at once instead of waiting for the page to finish loading.
            findViewById<SwipeRefreshLayout>(R.id.mSwipeRefreshLayout).setRefreshing(false)
        }
        findViewById<SwipeRefreshLayout>(R.id.mSwipeRefreshLayout).setColorSchemeResources(
            android.R.color.holo_blue_bright
        )

         
        enableOrientationLayoutAdjustment()

    }

    override fun onResume() {
        // These checks repeat the onCreate setup so the CC fields are set again before the sync if
        // they are null by now.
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

    fun initColor() {
        window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS)
        window.setStatusBarColor(appColorClass!!.getColorOfTarget(-31))
        setStatusBarColor(appColorClass!!.getColorOfTarget(-31))

        (findViewById<TextView>(R.id.black_alpha_background)).setBackgroundColor(
            appColorClass!!.alphaOfBackground
        )
    }

    fun initTextVw() {
        _isInited = true
        setMyEnabled(findViewById<View>(R.id.makeSharpBt), findViewById<View>(R.id.tv_makeSharpBt), false)
        setMyEnabled(findViewById<View>(R.id.makeAtBt), findViewById<View>(R.id.tv_makeAtBt), false)
        setMyEnabled(findViewById<View>(R.id.publicBt), findViewById<View>(R.id.iv_publicBt), true)

        val list_isCheckingIds: HashMap<String, Any> = CC.getList_isCheckingOpenIds()
        // Both keys must be present with these types; a missing key or a different type throws
        // here.
        _flag_share = list_isCheckingIds.get("flag_share") as Boolean
        _share_ids = list_isCheckingIds.get("share_ids") as String

        doTurn_publicBt()

        (findViewById<TextView>(R.id.tv_uploadBt)).setText("올림")

        setNumberLabel(0)

        // The label shows the next number; if maxNo() returns 4, it reads "5번째 감사".
        var str_editing: String = String.format("    %d번째 감사    ", maxNo() + 1)
        setEditingLblVw(str_editing)
    }

    fun actClick_MakeSharpBt(v: View) {
        val cursorIdx = findViewById<EditText>(R.id.editTxtVw).selectionStart

        val strText = findViewById<EditText>(R.id.editTxtVw).text.toString()
        val len = strText.length

        // This inserts "#" at the cursor. For "abc" with the cursor at 2, the text becomes "ab#c".
        val front = strText.substring(0, cursorIdx)
        val back = strText.substring(cursorIdx, len)

        val newStr = String.format("%s%s%s", front, "#", back)
        findViewById<EditText>(R.id.editTxtVw).setText(newStr)
        // setText resets the cursor, so it is placed back just after the inserted character.
        findViewById<EditText>(R.id.editTxtVw).setSelection(cursorIdx + 1)
    }

    fun actClick_UploadBt(v: View) {
        CoroutineScope(
            Dispatchers.Main
        ).launch {

            // The editor is cleared only when the save reports success, so a failed save keeps the
            // typed text.
            if (doSave()) {
                doResetTextVw()
            }

        }

    }

    fun actClick_CancelBt(v: View) {
        doResetTextVw()
    }

    fun actClick_PublicBt(v: View) {

        if (CC.isLogan()) {
            if (CC.isNotNilMyMoimList()) {
                setOpenList_recyclerView()
            } else {

                // With no moim list, the button only switches between not shared ("") and shared
                // with everyone ("#ALL#").
                if (_flag_share) {
                    _flag_share = false
                    _share_ids = ""
                } else {
                    _flag_share = true
                    _share_ids = "#ALL#"
                }

                // The choice is saved before the button is redrawn, so the stored value and the
                // button always agree.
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

    
    private val mMessageReceiver: BroadcastReceiver = object : BroadcastReceiver() {
        override fun onReceive(context: Context, intent: Intent) {
            val action = intent.getStringExtra("action")
            val strData = intent.getStringExtra("data")
            // A broadcast without "data" is dropped for every action, including those that would
            // not use it.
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
                    val strCallback = intent.getStringExtra("callback")
                    // This action also needs a callback name; without one nothing is shown.
                    if (strCallback.isNullOrBlank()) return

                    CC.alert_moveToMoim_for(context, strData, strCallback, object :
                        CC.Callback_Move2Moim_for {
                        override fun onActionSelected(
                            callback: String,
                            selectedAppIdx: Int,
                            moimCode: String
                        ) {
                            // The moim code is passed as a quoted string and the index as a bare
                            // number; for example, callback "cb", code "M1" and index 3 give
                            // cb('M1',3).
                            val strJsFunc =
                                String.format("%s('%s',%s)", callback, moimCode, selectedAppIdx)
                            // JavaScript is run on the UI thread, because this callback comes from
                            // a dialog action and WebView calls belong on that thread.
                            runOnUiThread(Runnable { exeJS_Challenge(strJsFunc) })
                        }

                    })
                }
            }

        }


    }

    
    private val mMessageReceiverSetup = object : BroadcastReceiver() {
        override fun onReceive(context: Context, intent: Intent) {
            val action = intent.getStringExtra("action")
            val strData = intent.getStringExtra("data")
            if (strData.isNullOrBlank()) return

            when (action) {
                WebViewClient_MTS.ACTION_TEMPLATE -> { 
                    

                }
                WebViewClient_MTS.ACTION_TEMPLATE_CHLNG -> { 
                    

                }
            }

        }


    }
}
