package com.fenvavel.GPBIBLE

import android.app.AlertDialog
import android.content.ClipData
import android.content.ClipboardManager
import android.content.Intent
import android.graphics.Color
import android.util.Log
import android.view.ContextThemeWrapper
import android.view.View
import android.widget.EditText
import android.widget.TextView
import android.widget.Toast
import com.fenvavel.GPBIBLE.ETC.GPBibleWebView
import com.fenvavel.GPBIBLE.MODAL.ModalOverGTS
import com.google.android.material.snackbar.Snackbar
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch

// This excerpt shows one part of the class GT_BaseActivity. It covers saving and reading
// the writing state and open-mode settings, the per-entry dialog actions (edit, copy,
// share, remove), the text field and its labels, and the reloading of the thanks list.
// Members used here that are declared elsewhere:
//   fun clear_Page()
//   suspend fun getMtsLatestList_number(number: Int): MutableList<Map<String, Any>>
//   fun appendAttrStyleHash_InAttrText(strText: String): SpannableStringBuilder
//   fun makeListHtmls(dInfo: Map<String, Any>): String
//   fun get_wasWritingPhrase(): String
//   suspend fun getMtsContinueList_count(count: Int, number: Int): MutableList<Map<String, Any>>
//   fun setOpenKeypad(et: EditText)
//   private fun maxNo(): Int
//   fun makeArrMtsIndex(): MutableList<String>
//   private fun getInfo_withNo(no: Int): Map<String, Any>
//   private fun doTurn_publicBt()
//   companion object: val mtsTotal: Int
class GT_BaseActivity: BaseActivity() {

    /*****************************************************/
    /********************** VARIABLES ********************/
    /*****************************************************/

    // UI
    private var _flag_share: Boolean = false
    private var _isInited: Boolean = false

    private var _thisEditingNo: Int = 0
    private var index_start: Int = 0

    private var _share_ids: String = ""
    private var kInitTextMsg: String = "여호와께 감사하라 그는 선하시며 그 인자하심이 영원함이로다"
    private var _arrMtsList: MutableList<Map<String, Any>> = mutableListOf()
    private var _arrMtsIndex: MutableList<String> = mutableListOf()
    private val kTextMinLength5: Int = 5
    private val kTextMaxLength1000: Int = 1000

    /*****************************************************/
    /******************* BASE FUNCTIONS ******************/
    /*****************************************************/

    fun save_isWritingPhrase(isWritingPhrase: String) {
        // commit writes synchronously, so the value is on disk before this returns.
        CC.config_setting.edit().putString("was writing phrase", isWritingPhrase).commit()
    }

    /* was Checking Open Mode */
    fun get_wasCheckedOpenBool(): Boolean {
        // Mode 0 falls back to the stored open flag, 1 always means open, and any other value
        // means closed.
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
            // The dialog is closed for every choice. "취소" (index 4) does nothing else.
            di.cancel()
        }
        // Showing a dialog on a finishing activity can throw, so it is skipped then.
        if (!this.isFinishing) builder.show()
    }


    /* Editing with No */
    fun doEditing_withNo(no: Int) {
        val info = getInfo_withNo(no)
        // Acts only when the looked-up entry's "no" matches the requested number.
        if (no == info["no"] as Int) {
            _thisEditingNo = no

            val matching_str = CC.htmlspecialchars_decode(info["mts_memo"].toString())
            val matching_cnt = matching_str.length

            findViewById<EditText>(R.id.editTxtVw).setText(appendAttrStyleHash_InAttrText(matching_str))
            // Places the cursor after the last character.
            findViewById<EditText>(R.id.editTxtVw).setSelection(matching_cnt)

            _flag_share = info["flag_share"] as Boolean
            _share_ids = info["share_ids"] as String

            CC.save_isCheckedOpenIds(_share_ids)
            doTurn_publicBt()


            // number & label
            findViewById<TextView>(R.id.tv_uploadBt)
                    .setTextColor(Color.parseColor(if (matching_cnt >= kTextMinLength5) "#6E4DAB" else "#595959"))
            findViewById<TextView>(R.id.tv_uploadBt).text = "수정"

            // setNumberLabel
            setNumberLabel(matching_str.length)
            // The red label marks edit mode. Without this flag the label is the normal round one.
            setEditingLblVw(String.format("   " + "%d" + "번째 감사 수정 중   ", no), true)
            setOpenKeypad(findViewById(R.id.editTxtVw))
        }
    }

    /* Remove with No */
    fun doRemove_withNo(no: Int) {
        var builder = AlertDialog.Builder(ContextThemeWrapper(this, R.style.AlertDialogTheme))
        builder.setTitle("안내")
        builder.setMessage("${no}번째 감사를 삭제하시겠습니까?")
        builder.setPositiveButton("삭제") { dialog, which ->

            var index = _arrMtsIndex.indexOf(no.toString())
            // If the entry is not found, a toast is shown and nothing is removed.
            if (index == -1) {
                Toast.makeText(this, "삭제할 항목을 찾을 수 없습니다", Toast.LENGTH_SHORT).show()
                return@setPositiveButton
            }

            var info = _arrMtsList[index]
            if (no == info["no"] as Int) {

                // 임시 데이터
                var temp_arrMtsList = _arrMtsList.toMutableList()

                // The removal runs off the main thread. The web view call inside
                // reload_PresentList is posted to the UI thread.
                CoroutineScope(Dispatchers.IO).launch { // 코루틴 시작

                    // 해당 No 삭제
                    temp_arrMtsList.removeAt(index)
                    _arrMtsList = temp_arrMtsList
                    _arrMtsIndex = makeArrMtsIndex()
                    // With false, the list is only redrawn from memory and not fetched again.
                    reload_PresentList(false, 0)

                }

            }

        }
        builder.setNegativeButton("취소", null).show()
    }

    /* Copy with No */
    fun doCopy_withNo(no: Int) {
        var info = getInfo_withNo(no)
        if (no == info["no"] as Int) {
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

    fun doResetTextVw() {
        // Runs on the UI thread, so it may be called from a background coroutine.
        runOnUiThread {
            save_isWritingPhrase("")
            _thisEditingNo = 0
            findViewById<TextView>(R.id.tv_uploadBt).text = "올림"

            findViewById<EditText>(R.id.editTxtVw).getText().clear()

            val list_isCheckingOpenIds = CC.getList_isCheckingOpenIds()
            _flag_share = list_isCheckingOpenIds["flag_share"] as Boolean
            _share_ids = list_isCheckingOpenIds["share_ids"] as String
            doTurn_publicBt()

            setNumberLabel(0)
            // A new entry gets the number after the current total.
            setEditingLblVw(String.format("%d번째 감사", mtsTotal + 1))
        }
    }

    fun startTextVw() {
        // The field is cleared only on the first start after init, and only when no existing entry
        // is being edited.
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

    fun setEditingLblVw(txt: String, updateFlag: Boolean = false) {
        runOnUiThread {
            findViewById<TextView>(R.id.editingLbl).text = txt
            findViewById<TextView>(R.id.editingLbl).setBackgroundResource(
                    if (!updateFlag) R.drawable.mts_label_round else R.drawable.mts_label_round_red)
        }
    }

    fun setNumberLabel(len_: Int) {
        var len = len_
        // If the field still holds the placeholder verse, the count shows 0 instead of the verse
        // length.
        if (kInitTextMsg == findViewById<EditText>(R.id.editTxtVw).text.toString()) len = 0

        findViewById<TextView>(R.id.numberLbl).text = "$len / $kTextMaxLength1000"
        findViewById<TextView>(R.id.numberLbl).setTextColor(
                if (len * 10 <= kTextMaxLength1000 * 9 && len >= kTextMinLength5) {
                    Color.parseColor("#929292")
                } else Color.argb(255, 255, 0, 0)
        )
    }

    fun setMyEnabled(btn: View, inner_view: View, flag: Boolean) {
        btn.isEnabled = flag
        inner_view.alpha = if (flag) 1F else .3F
    }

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
                // The page decodes this with atob and then decodeURIComponent(escape(...)), which
                // turns base64 of UTF-8 bytes back into text. The string from CC.getJsSafeStr must
                // therefore be in that form.
                val html_script_string = String.format(
                        "javascript:reload_thanks_list( \"%d\", decodeURIComponent(escape(atob('%s'))) )",
                        maxNo(), CC.getJsSafeStr(list_str))
                findViewById<GPBibleWebView>(R.id.webVw).loadUrl(html_script_string)
            }
        }
        else {
            // With no entries, both the list and its index are emptied so they stay in step, and
            // the page is cleared.
            _arrMtsList.clear()
            _arrMtsIndex.clear()
            clear_Page()
        }

    }

    fun closeMtsActivity(v: View?) {
        finish()
        // Called right after finish so the closing uses the scale-down exit animation.
        overridePendingTransition(0, R.anim.bible_scale_down)
    }

    fun actionClick_AlarmButton(v: View) {
        overridePendingTransition(0, 0)

        startActivity(Intent(this, ModalOverGTS::class.java).
        putExtra("from_GT_BaseActivity", true))
    }

    // 폰트 사이즈 변경하기
    fun change_font_size() {
        // The same size, default 20, is applied to the web page and to the text field.
        var font_size_int = CC.DFTInt("setted font-size", 20)
        runOnUiThread {
            findViewById<GPBibleWebView>(R.id.webVw).loadUrl("javascript:set_font_size( $font_size_int )")
            findViewById<EditText>(R.id.editTxtVw).setTextSize(font_size_int.toFloat())
        }
    }

    fun initTextVw_afterLoaded() {
        var wasWritingData = get_wasWritingPhrase()

        var matching_cnt = wasWritingData.length
        if (matching_cnt > 0) {
            _isInited = false
            findViewById<EditText>(R.id.editTxtVw).setText(appendAttrStyleHash_InAttrText(wasWritingData))
            // The selection is one past index_start. If that is past the end of the text, the
            // exception is ignored and the cursor stays where setText left it.
            try{findViewById<EditText>(R.id.editTxtVw).setSelection(index_start + 1)}catch(e: Exception){}

            val list_isCheckingOpenIds = CC.getList_isCheckingOpenIds()
            _flag_share = list_isCheckingOpenIds["flag_share"] as Boolean
            _share_ids = list_isCheckingOpenIds["share_ids"] as String

            doTurn_publicBt()


            val length = wasWritingData.length
            // Upload is enabled for any non-empty text, but its label turns purple only at 5 or
            // more characters.
            setMyEnabled(findViewById(R.id.uploadBt), findViewById<TextView>(R.id.tv_uploadBt), (length > 0))

            findViewById<TextView>(R.id.tv_uploadBt)
                    .setTextColor(Color.parseColor(if (length >= kTextMinLength5) "#6E4DAB" else "#595959"))
            findViewById<TextView>(R.id.tv_uploadBt).text = "올림"

            setNumberLabel(findViewById<EditText>(R.id.editTxtVw).text.toString().length)
        }
    }

    suspend fun getMtsContinueList_count(count: Int): MutableList<Map<String, Any>> {
        // Uses the per-page count from CC as the page size.
        return getMtsContinueList_count(count, CC.mtsNumberPerPage)
    }
}
