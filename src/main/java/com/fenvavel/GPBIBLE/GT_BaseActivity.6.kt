package com.fenvavel.GPBIBLE

import android.animation.ValueAnimator
import android.app.AlertDialog
import android.content.BroadcastReceiver
import android.content.Context
import android.content.Intent
import android.net.Uri
import android.util.DisplayMetrics
import android.util.Log
import android.view.ContextThemeWrapper
import android.view.View
import android.view.ViewGroup
import android.view.animation.AlphaAnimation
import android.view.animation.DecelerateInterpolator
import android.view.animation.TranslateAnimation
import android.widget.EditText
import android.widget.ImageView
import android.widget.Button
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.localbroadcastmanager.content.LocalBroadcastManager
import com.fenvavel.GPBIBLE.ETC.GPBibleWebView
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch

class GT_BaseActivity : BaseActivity() {

    private var _isInited = false
    private var _thisEditingNo = 0
    private var _thisHashNo = 0
    private var _isMTSListView = true
    private var _arrHashsList: MutableList<HashMap<String, Any>> = ArrayList()
    private var _arrHashsIndex: MutableList<String> = ArrayList()

    var scrollChangedCallbackListenerMTS: GPBibleWebView.OnScrollChangedCallback = object : GPBibleWebView.OnScrollChangedCallback{
        // Any scroll of the web view drops focus from the editor and closes the keypad.
        override fun onScroll(x: Int, y: Int) {
            findViewById<View>(R.id.editTxtVw).clearFocus()
            setCloseKeypad( findViewById(R.id.editTxtVw) )
        }
    }


    /**
     * Returns the notes after the first `count`, each tagged with a descending display number
     * starting at total minus count. With 10 notes and count 3, the rows get 7, 6, 5, … in fetch
     * order. Returns an empty list when count is at or past the total.
     */
    suspend fun getMtsContinueList_count(count: Int, number: Int):List<Map<String, Any>>{
        Log.i("getMtsContinueList_count", "called")
        var mtsNo = getMtsTotal() - count
        if(mtsNo > 0){
            var arrPar = getMtsListFromDB_offset(count, number, 0)
            var _result_mts: MutableList<Map<String, Any>> = ArrayList()

            arrPar.forEach {
                item->

                var tmt_item = item.toMutableMap()
                tmt_item["no"] = mtsNo
                // Inserting at index 0 reverses the fetch order, so the lowest number ends up
                // first in the result.
                _result_mts.add(0, tmt_item)

                mtsNo -= 1
            }

            return _result_mts

        }else{
            return ArrayList()
        }
    }

    override fun onDestroy() {
        LocalBroadcastManager.getInstance(this).unregisterReceiver(mMessageReceiverSetup)
        LocalBroadcastManager.getInstance(this).unregisterReceiver(mMessageReceiver)

        // write SavedInstance
        Log.v("onDestroy()"," $_isInited  :: $_thisEditingNo  ")

        // A draft is saved only for a new note (editing number 0), and only after init. The text
        // must be read here, before super.onDestroy().
        if( _isInited == true && _thisEditingNo == 0) {
            save_isWritingPhrase(findViewById<EditText>(R.id.editTxtVw).text.toString())
        }

        // destroy WebView
        if(findViewById<View>(R.id.webVw) != null) findViewById<GPBibleWebView>(R.id.webVw).destroy()

        // 기도일기장, 기도Challenge게시판
        if(findViewById<View>(R.id.webVw_chlng) != null) findViewById<GPBibleWebView>(R.id.webVw_chlng).destroy()


        super.onDestroy()

    }

    // Message: for writeSavedInstance
    private val mMessageReceiverSetup = object : BroadcastReceiver() {
        override fun onReceive(context: Context, intent: Intent) {
            // The saved instance is written only while composing a new note, so an edit in
            // progress is never stored as a draft.
            if ( _thisEditingNo == 0) writeSavedInstance()
        }
    }

    // Message: for showToastMessage
    private val mMessageReceiver: BroadcastReceiver = object : BroadcastReceiver() {
        override fun onReceive(context: Context, intent: Intent) {
            // If the extra is missing, the literal "null?" is shown instead.
            showToastMessage(intent.getStringExtra("message")?: "null?")
        }
    }


    fun getMtsTotalNStart(): HashMap<String, Any> {
        var iMntCount = 0
        var sMntCreatedTime = ""

        val db_MyBIBLEReadable = dbHelper_MyBIBLE.readableDatabase

        // COUNT(*) always yields one row. MIN is NULL when no thanks notes exist, which is why
        // "start" is read only when total > 0 and otherwise stays "".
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

    fun deleteMts(sMtsNo: String):Boolean {
        val deletedBool = deleteMnt_sMntNo(sMtsNo, this)
        // The remaining notes are reordered only after a successful delete, so a failed delete
        // leaves the order as it was.
        if(deletedBool) writeOrderMtsList_afterMtsNo(sMtsNo, applicationContext)

        return deletedBool
    }


    /**
     *  - Header 버튼들 : Click
     */
    // Click_MyThanksButton
    fun actionClick_MyThanksButton(v: View) {
        // This runs only when switching away from the challenge view, so a repeat tap does not
        // replay the animations.
        if( _isMTSListView == false ) {
            // Set MyThanks
            var animTrans = TranslateAnimation(getPX(77).toFloat(), 0f, 0f , 0f)
            // fillAfter keeps the bar drawn at its translated end position. Its layout position is
            // not moved.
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


            // Hash tags belong to the thanks list, so their button is hidden while the challenge
            // view is shown.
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
        // The selected tag is cleared before either branch, so the box opens with nothing
        // highlighted.
        set_thisHashNo(0)
        // The box opens only if some thanks note has a tag. Otherwise the button stays at full
        // alpha. Alpha 0.5 marks the box as open.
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


            // Closing the box drops any tag filter, so the latest list is reloaded and the
            // tag-skip flag is reset.
            load_LatestList()
            set_skip_from_tag(false)

        }
    }



    fun updateHashBox_withClickedHash(sClickedHash: String){

        var mies = getMtsHashsList()

        if(bNotZero(mies)){
            _arrHashsList = mies
            _arrHashsIndex = makeArrHashsIndex()

            // _thisHashNo must come from the freshly rebuilt list, because the position numbers
            // may have changed since the last build.
            if(!sClickedHash.isBlank()) _thisHashNo = _arrHashsList[ _arrHashsIndex.indexOf(sClickedHash)]["no"] as Int

            var sHTML = ""

            _arrHashsList.forEach {
                sHTML += makeListHashs(it, _thisHashNo)
            }

            runOnUiThread{
                // On the page, atob decodes the base64, then escape and decodeURIComponent turn
                // those bytes back into UTF-8 text, so Korean tags survive inside the JS string
                // literal.
                findViewById<GPBibleWebView>(R.id.webVw)
                    .loadUrl(
                        String.format("javascript:update_hashs_list( decodeURIComponent(escape(atob(\'%s\'))) )", getJsSafeStr(sHTML))
                    )
            }
        }else{
            _arrHashsList.clear()
            _arrHashsIndex.clear()

            findViewById<GPBibleWebView>(R.id.webVw).loadUrl("javascript:clear_hashs_list()")

        }
    }


    fun makeListHashs(dInfo: Map<String,Any>, iClickedHashNo: Int): String{
        val iHashsNo = dInfo["no"] as Int
        val sHashTag = dInfo["hash"] as String
        val iHashTagCounts = dInfo["cnt"] as Int

        // The position number goes into both the href and the element id. Only the entry whose
        // number matches the selected one gets the " on" class.
        return String.format("<a href='clickHash.spc?%d' class='alink%s' id='_alink_%d'><span class='hsh'>%s <span class='cnt'>%d</span></span></a>"
            , iHashsNo
            , if(iClickedHashNo == iHashsNo) " on" else ""
            , iHashsNo
            , sHashTag
            , iHashTagCounts
        )
    }




    fun dgt_doShowOrHide_HashTagBt(isShow: Boolean){

        if(isShow){
            findViewById<ImageView>(R.id.tv_HashTagBt).setAlpha(0.5f)

        }else{
            findViewById<ImageView>(R.id.tv_HashTagBt).setAlpha(1.0f)

        }
    }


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


                // "no" is the 1-based position in the alphabetical tag list, not a stored key. It
                // shifts whenever a tag appears or disappears, so it is only valid against the
                // list it came from.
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


    fun isExistMtsHashs():Boolean{
        var rResultSu = false
        var iHashsListSu = 0


        val db_MyBIBLEReadable = dbHelper_MyBIBLE.readableDatabase

        // This counts tag-to-note links, not distinct tags, and only its being above zero matters.
        // If the query throws, the result is false.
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
        val metrics = DisplayMetrics()
        windowManager.defaultDisplay.getMetrics(metrics)
        // Truncates toward zero. At density 2.0, 77 dp gives 154 px, and at 1.5, 65 dp gives 97
        // px.
        return (dp * metrics.density).toInt()
    }


    // 외부 웹브라우저에서 열기
    fun openToPathOnSafari(toPath: String) {
        val builder = AlertDialog.Builder(ContextThemeWrapper(this, R.style.AlertDialogTheme))
        builder.setTitle("알림")
        builder.setMessage("해당 Page를 외부 웹브라우저에서 열겠습니다.")
        // The URL opens only if the user accepts. toPath is parsed as given.
        builder.setPositiveButton("네") { _, _ ->
            startActivity(Intent(Intent.ACTION_VIEW, Uri.parse(toPath)))
        }
        builder.setNegativeButton("아니오", null).show()
    }
}
