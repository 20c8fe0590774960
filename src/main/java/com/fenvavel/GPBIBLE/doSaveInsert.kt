/*
 * Inserts a new memo with the current share settings, refreshes the list for the active mode, and
 * returns the new mts_no or null.
 */
package com.fenvavel.GPBIBLE

import android.util.Log
import com.fenvavel.GPBIBLE.ETC.GPBibleWebView

suspend fun GT_BaseActivity.doSaveInsert(strMemo:String) :String ? {

    val mts_no : String ? = CC.insertMts_dictMts(hashMapOf<String, Any>(
            "mts_memo" to strMemo,
            "flag_share" to get_flag_share(),
            "share_ids" to get_share_ids()
    ),  applicationContext)
    Log.i("doSave()-insert", (if (null != mts_no) mts_no else "null !"))
    if(WholeMode()) {
        // Passes the current count plus one to the list load.
        load_LatestList( countSu() +1 )
    } else {
        runOnUiThread {
            findViewById<GPBibleWebView>(R.id.webVw).loadUrl("javascript:hide_hashs_box()")
            dgt_doShowOrHide_HashTagBt(false)
        }
        set_isOpenedHashBox( false )
        load_LatestList()
    }

    return mts_no
}
