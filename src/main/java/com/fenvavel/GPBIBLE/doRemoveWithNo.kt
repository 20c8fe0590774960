/*
 * Deletes one entry by its mts_no. Only when that succeeds, it drops the entry from the in-memory
 * list, refreshes the visible list for whole or latest mode, redraws, and shows a confirmation.
 */
package com.fenvavel.GPBIBLE

import android.util.Log
import android.view.View
import com.fenvavel.GPBIBLE.ETC.GPBibleWebView
import com.google.android.material.snackbar.Snackbar

suspend fun GT_BaseActivity.doRemoveWithNo(dInfo:Map<String, Any?>, tmpArrMtsList:MutableList<Map<String, Any?>>, idx:Int) {

    // A failed delete returns before any state or UI changes, so the list keeps matching storage.
    if(!deleteMts(dInfo["mts_no"].toString())) {
        return
    }

    // idx must be a valid index into tmpArrMtsList.
    tmpArrMtsList.removeAt(idx)
    set_arrMtsList(tmpArrMtsList)
    set_arrMtsIndex(makeArrMtsIndex())

    CC.syncQuicklyOnlyMyThanks(this)
    Log.d("doRemove_withNo", WholeMode().toString())
    Log.v("countSu()-1", (countSu()-1).toString())
    if(WholeMode()) {
        reload_PresentList(true,  countSu() )
    } else {
        runOnUiThread {
            findViewById<GPBibleWebView>(R.id.webVw).loadUrl("javascript:hide_hashs_box()")
            dgt_doShowOrHide_HashTagBt(false)
        }
        set_isOpenedHashBox( false )
        load_LatestList()
    }

    readyHashBox()
    updateDraw()

    // 현재 아이템이 share 설정 변화지, 이로 인해서 로드했던 아이템들에 대한 변화도 필요한 여부 판단
    if(get_flag_share() != dInfo["flag_share"] as Boolean) { refetchList() }

    Snackbar.make(findViewById<View>(R.id.wraper_layout), "삭제했습니다", Snackbar.LENGTH_LONG).show()

    doResetTextVw()
}
