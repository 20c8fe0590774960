package com.fenvavel.GPBIBLE

import android.app.AlertDialog
import android.content.BroadcastReceiver
import android.content.Context
import android.content.Intent
import android.graphics.Color
import android.text.Editable
import android.text.TextWatcher
import android.util.Log
import android.view.ContextThemeWrapper
import android.view.View
import android.widget.Button
import android.widget.EditText
import android.widget.TextView
import com.facebook.internal.Utility
import com.fenvavel.GPBIBLE.ETC.AppColorClass
import com.fenvavel.GPBIBLE.ETC.GPBibleWebView
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch

class GT_BaseActivity : BaseActivity() {

    var _thisEditingNo = 0
    var _thisHashNo = 0
    lateinit var appColorClass: AppColorClass

    var _flag_share = false
    var _isInited = false
    var _isDidLoad = false
    var _isOnEditing = false
    var _isOpenedKeyBoard = false
    var _isOpenedHashBox = false
    var _skip_from_tag = false
    var is_bluetooth_keyboard = false

    var index_start = 0

    var isEntered = false
    var _share_ids = ""

    var kInitTextMsg = "여호와께 감사하라 그는 선하시며 그 인자하심이 영원함이로다"
    val kTextMinLength5 = 5
    val kTextMaxLength1000 = 1000


    var _isChanged = false



    private var watchr_listener: TextWatcher = object : TextWatcher {
        override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {
            // Only the newly inserted text is checked, so a trigger fires only when exactly one
            // character is typed; a multi-character paste never matches.
            val possibleStr = s.toString().substring(start, start+count)
            when(possibleStr) {
                "\n", "#", "@", " " -> {
                    _isChanged = true
                    if(possibleStr == "\n"){ Log.i("onTextChanged", "new line") }
                    else if(possibleStr == " "){ Log.i("onTextChanged", "space") }
                    // Remembers where the trigger character went, so afterTextChanged can put the
                    // cursor just after it (index_start + 1).
                    index_start = start
                }
            }
            if(possibleStr == "\n"){ isEntered = true }
        } // code to execute when EditText changed
        override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) { }
        override fun afterTextChanged(s: Editable?) {
            var strTextAll : String = s.toString()
            var strLength = strTextAll.length
            // The character count is capped at kTextMaxLength1000 before it reaches the label.
            if(strLength > kTextMaxLength1000) { strTextAll = strTextAll.substring(0..kTextMaxLength1000);  strLength = kTextMaxLength1000 }
            setNumberLabel(strLength)

            // Upload is enabled for any non-empty text, but the label stays grey until the text
            // reaches kTextMinLength5 characters.
            setMyEnabled(findViewById(R.id.uploadBt),findViewById(R.id.tv_uploadBt), strTextAll.isNotEmpty())
            findViewById<TextView>(R.id.tv_uploadBt).setTextColor(Color.parseColor(if(strLength < kTextMinLength5) "#595959"   else "#6E4DAB"))

            if(_isChanged) {
                // Cleared before any setText below, because setText calls this watcher again; that
                // pass replaces the whole text, so it matches no single trigger character.
                _isChanged = false
                if(isEntered) { isEntered = false
                    if(CC.transLink_InAttrText(strTextAll)) {
                        val builder = AlertDialog.Builder(ContextThemeWrapper(this@GT_BaseActivity, R.style.AlertDialogTheme) )
                        builder.setTitle(String.format("본문(%s) 붙여넣기", CC.matchedBcode))
                        builder.setMessage(CC.changingPhrase)
                        builder.setPositiveButton("실행") { _, _ ->
                            val builderString = strTextAll.replace(CC.matchString, CC.changingPhrase, false)

                            findViewById<EditText>(R.id.editTxtVw).setText( CC.appendAttrStyleHashAndLink_InAttrText( builderString, appColorClass.getColorOfTarget(-19), appColorClass.getColorOfTarget(-20) ) )

                            // Puts the cursor after the inserted phrase, e.g. matchedRange 10,
                            // phrase length 30 and matchedBcode length 5 give 35.
                            findViewById<EditText>(R.id.editTxtVw).setSelection( CC.matchedRange+  CC.changingPhrase.length -CC.matchedBcode!!.length)
                        }
                        builder.setNegativeButton("취소") { _, _ ->
                            findViewById<EditText>(R.id.editTxtVw).setSelection( CC.matchedRange)
                        }.show()
                    }
                }

                // Restyling is skipped for text of one character or less, and when
                // is_bluetooth_keyboard is set.
                if( strLength > 1 && !is_bluetooth_keyboard) {
                    val builderString = appendAttrStyleHash_InAttrText(strTextAll)
                    findViewById<EditText>(R.id.editTxtVw).setText(builderString )
                    // The restyled text can be shorter than index_start + 1; the exception is
                    // ignored and the cursor is left where setText put it.
                    try {
                        findViewById<EditText>(R.id.editTxtVw).setSelection( index_start+1)
                    } catch (e: Exception) {
                    }
                }
            }
            // A draft is saved only while writing a new entry; editing an existing one
            // (_thisEditingNo != 0) does not overwrite it.
            if( _thisEditingNo == 0) { save_isWritingPhrase(strTextAll) }


        }

    }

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

                // Leaving the field empty resets it to a new entry, numbered one past the total,
                // e.g. 12 entries gives 13.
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



    var _isMTSListView = true

    var _startPath  = ""
    var _loadingPath  = ""
    var _loadedPath  = ""

    var _arrMtsList: List<Map<String, Any>> = ArrayList()
    var _arrMtsIndex: List<String> = ArrayList()

    var _arrHashsList: List<HashMap<String, Any>> = ArrayList()
    var _arrHashsIndex: List<String> = ArrayList()

    var _arrList: ArrayList<HashMap<String, Any>>? = Utility.arrayList()


    private var scrollChangedCallbackListenerMTS : GPBibleWebView.OnScrollChangedCallback = GPBibleWebView.OnScrollChangedCallback { l, t ->
        if(l <= 0) {
            if(!_skip_from_tag) {
                // Launched on the main dispatcher because the work touches views.
                CoroutineScope(Dispatchers.Main).launch {
                    scrollChangedMtsCoroutine(this@GT_BaseActivity)
                }
            }
        }
    }

    private val mMessageReceiverSetup = object : BroadcastReceiver() {
        override fun onReceive(context: Context, intent: Intent) {
            val possibleMessage = intent.getStringExtra("message")
            // Any other message is ignored.
            when(possibleMessage) {
                "postNotificationChangeFontSize"-> change_font_size()
                else -> {}
            }
        }
    }

    private val mMessageReceiver: BroadcastReceiver = object : BroadcastReceiver() {
        override fun onReceive(context: Context, intent: Intent) {
            val message = intent.getStringExtra("message")
            Log.d("receiver", "Got message: $message")
            when (message){
                "gotoPage_fromOverHistoryCtrl" ->
                    finish()
                "reloadMNT_and_reloadBMK" ->
                    load_TemplatePage()
                else -> { }
            }
        }
    }
}
