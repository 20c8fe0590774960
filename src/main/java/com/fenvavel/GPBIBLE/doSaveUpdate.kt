/*
 * Updates an existing memo's text and share settings, then refreshes the list for the active mode
 * and the hash box whatever the outcome.
 */
package com.fenvavel.GPBIBLE

import android.view.View
import com.fenvavel.GPBIBLE.ETC.GPBibleWebView
import com.google.android.material.snackbar.Snackbar

suspend fun GT_BaseActivity.doSaveUpdate(dInfo : Map<String, Any?>, strMemo:String) : Boolean
{
    // Stays false unless the update reports success; the list refresh below runs either way.
    var result = false
    // toString() turns a missing key into the text "null".
    val mtsNo = dInfo["mts_no"].toString()
    val isSuccess = CC.updateMts_dictMts(hashMapOf<String, Any>(
                "mts_no" to mtsNo,
                "mts_memo" to strMemo,
                "flag_share" to get_flag_share(),
                "share_ids" to get_share_ids()
    ))

    if(WholeMode()) {
        reload_PresentList(true,  countSu())
    } else {
        set_isOpenedHashBox( false )
        runOnUiThread {
            findViewById<GPBibleWebView>(R.id.webVw).loadUrl("javascript:hide_hashs_box()")
            dgt_doShowOrHide_HashTagBt(false)
        }
        load_LatestList()
    }

    readyHashBox()
    // 현재 아이템이 share 설정 변화지, 이로 인해서 로드했던 아이템들에 대한 변화도 필요한 여부 판단
    if(get_flag_share() != dInfo["flag_share"] as Boolean) { refetchList() }

    // The confirmation snackbar and quick sync happen only after a successful update.
    if(isSuccess) {
        Snackbar.make(findViewById<View>(R.id.wraper_layout), "수정했습니다", Snackbar.LENGTH_LONG).show()
        CC.syncQuicklyOnlyMyThanks(  applicationContext  )
        result = true
    }

    return result
}
