package com.fenvavel.GPBIBLE

import android.text.TextWatcher
import android.util.Log
import android.view.View
import android.widget.EditText
import com.fenvavel.GPBIBLE.ETC.GPBibleWebView
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.async

class GT_BaseActivity : BaseActivity() {

  private var _flag_share = false
  private var _thisEditingNo= 0  // 수정할 때 .
  private var _arrMtsList: MutableList<Map<String, Any>> = ArrayList()  // Array for Message List.
  private var _arrMtsIndex: MutableList<String> = ArrayList()

  private val kTextMinLength5 = 5

  // Coroutine 비동기 로직
  suspend fun doSave(): Boolean {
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

    val sHtml: String = CC.htmlspecialchars_encode(content)

    if (_thisEditingNo != 0) {
      val data = getInfo_withNo(_thisEditingNo)
      Log.v("update", _thisEditingNo.toString() + " " + data["no"])
      // The stored record must carry the same number as the note being edited; otherwise nothing
      // is saved and false is returned. A missing "no" makes this cast throw.
      if (_thisEditingNo == data["no"] as Int) {
        // The update runs on the IO dispatcher, and this function suspends until it finishes, so
        // the result reflects the finished write.
        val deferredUpdate = CoroutineScope(Dispatchers.IO).async {
          doSaveJobUpdate(data, sHtml, this@GT_BaseActivity)
        }
        return deferredUpdate.await()
      } else {
        return false
      }
    } else {
      val deferredInsert = CoroutineScope(Dispatchers.IO).async {
        doSaveJobInsert(sHtml, this@GT_BaseActivity)
      }
      val result = deferredInsert.await()

      // The hash box and drawing are rebuilt only after the insert completes, so they include the
      // new note.
      readyHashBox()
      updateDraw()

      if (_flag_share) {  // Update Thanks-List on Webview.
        refetchList()
      }

      // Update on Online-DB.
      return if (!result.isNullOrEmpty()) {
        CC.xyncQuicklyOnlyMyThanks(applicationContext)
        true
      } else {
        false
      }
    }
  }

  /**
   * Reads the first entry and throws on an empty list.
   */
  val minNo: Int
    get() = _arrMtsList[0]["no"] as Int

  val maxNo: Int
    get() = _arrMtsList[_arrMtsList.size - 1]["no"] as Int


  suspend fun load_ContinueList() {
    Log.i("load_ContinueList", "called")

    // 화면에 표시될 감사노트 목록 Title.
    val _numberOfList = minNo()
    // make new MessageLists with current Lists
    if (_numberOfList <= 1) {
      // A value of 1 leaves the list unchanged. Only 0 reloads the latest page.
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

        runOnUiThread {
          // The JS side runs atob, then escape, then decodeURIComponent. This turns base64 of
          // UTF-8 bytes back into Unicode text, so the HTML must arrive in that form.
          findViewById<GPBibleWebView>(R.id.webVw).loadUrl(
            String.format(
              "javascript:continue_thanks_list( \"%d\", decodeURIComponent(escape(atob('%s'))) )",
              _numberOfList,
              CC.getJsSafeStr(sResultHtmls)
            )
          )
        }

        // The newly fetched notes go in front of the current ones. The index is then rebuilt from
        // the merged list.
        arrList.addAll(_arrMtsList)
        _arrMtsList = arrList

        _arrMtsIndex = makeArrMtsIndex()
      }
    }
  }

  suspend fun load_LatestList() {
    load_LatestList(CC.mtsNumberPerPage)
  }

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
      // The label shows the next number only when not editing. For example, a maxNo of 12 shows
      // "13번째 감사".
      val str = String.format("    %d번째 감사    ", (maxNo() + 1))
      setEditingLblVw(str)
    }
  }

  fun clear_Page() {
    runOnUiThread {
      findViewById<GPBibleWebView>(R.id.webVw).loadUrl("javascript:clear_thanks_list()")
    }
  }

  // 감사노트 가져오기
  suspend fun getMtsLatestList(): MutableList<Map<String, Any>> {
    return getMtsLatestList_number(CC.mtsNumberPerPage)
  }

  // 감사노트 가져오기
  suspend fun getMtsLatestList_number(number: Int): MutableList<Map<String, Any>> {
    return getMtsContinueList_count(0, number)
  }

  // 감사노트 가져오기
  fun getMtsListFromDB_withHash(sHash: String): List<Map<String, Any>> {
    val data = ArrayList<MutableMap<String, Any>>()
    // Notes tagged with the hash, excluding deleted and non-thanks notes, oldest first. The hash
    // is bound as a parameter.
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
        // The display number comes from mnt_title and throws if that column is not numeric.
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

  lateinit var watchr_listener: TextWatcher

  lateinit var onfocus_listener: View.OnFocusChangeListener

}
