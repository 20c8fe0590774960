package com.fenvavel.GPBIBLE

import android.content.Context
import android.content.res.Configuration
import android.text.TextUtils
import android.util.Log
import android.view.View
import android.view.WindowManager
import android.view.animation.AnimationUtils
import android.view.inputmethod.InputMethodManager
import android.widget.Button
import android.widget.EditText
import android.widget.ImageView
import android.widget.RelativeLayout
import androidx.recyclerview.widget.DividerItemDecoration
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.facebook.internal.Utility
import com.fenvavel.GPBIBLE.ETC.GPBibleWebView

class GT_BaseActivity : BaseActivity() {
	
	private var _flag_share = false
	
	private var _skip_from_tag = false
	
	private var _thisHashNo = 0
	
	private var _share_ids = ""
	
	private var _arrMtsList: MutableList<MutableMap<String, Any>> = ArrayList()
	
	private var _arrMtsIndex: MutableList<String> = ArrayList()
	
	private var _arrHashsList: MutableList<HashMap<String, Any>> = ArrayList()
	
	
	//--☆-- 나눔 영역 공개범위 셋팅
	
	private var _arrList = Utility.arrayList<HashMap<String, Any?>>()
	
	fun reloadDraw() {
		
		Log.v("@", ">>> reloadDraw")
		
		
		// Unlike updateDraw and refetchList, this does not post to the UI thread, so it must be
		// called from it.
		findViewById<GPBibleWebView>(R.id.webVw_chlng).let {
			
			it.loadUrl("javascript:Thanks.reloadDraw()")
		}
	}
	
	fun updateDraw() {
		
		val total = getMtsTotal()
		
		Log.v("@", ">>> updateDraw($total)")
		
		
		// WebView calls are posted to the UI thread so this can be called from other threads.
		this@GT_BaseActivity.runOnUiThread {
			
			findViewById<GPBibleWebView>(R.id.webVw_chlng).let {
				
				it.loadUrl("javascript:Thanks.updateDraw($total)")
			}
		}
	}
	
	fun refetchList() {
		
		Log.v("@", ">>> refetchList")
		
		
		this@GT_BaseActivity.runOnUiThread {
			
			findViewById<GPBibleWebView>(R.id.webVw_chlng).let {
				
				it.loadUrl("javascript:ThanksList.refetchList()")
			}
		}
	}
	
	fun setOpenKeypad(et: EditText) {
		
		val imm = getSystemService(Context.INPUT_METHOD_SERVICE) as InputMethodManager // 키보드 관리자객체 셋팅
		
		imm.showSoftInput(et, InputMethodManager.SHOW_FORCED) // 키보드창 보이기
		
		imm.showSoftInputFromInputMethod(et.applicationWindowToken, InputMethodManager.SHOW_FORCED)
	}
	
	fun setCloseKeypad(et: EditText) {
		
		val imm = getSystemService(Context.INPUT_METHOD_SERVICE) as InputMethodManager // 키보드 관리자객체 셋팅
		
		imm.hideSoftInputFromWindow(et.windowToken, 0) // 키보드창 닫기
	}
	
	fun actClick_alphaBtn(v: View) {
		
		findViewById<Button>(R.id.alpha_btn).visibility = View.GONE
		setCloseKeypad(findViewById(R.id.editTxtVw) as EditText)
		findViewById<EditText>(R.id.editTxtVw).clearFocus()
	}
	
	fun load_ListWithHash(sHash: String) {
		
		Log.i("load_ListWithHash", "called")
		
		if (CC.bNotNil(sHash)) {
			val newArrMtsList = getMtsListFromDB_withHash(sHash)
			
			if (CC.bNotZero(newArrMtsList)) {
				Log.i("newArrMtsList", newArrMtsList.toString())
				
				_arrMtsList = newArrMtsList
				
				// _arrMtsIndex must stay parallel to _arrMtsList, so it is rebuilt whenever the
				// list is replaced.
				_arrMtsIndex = makeArrMtsIndex()
				
				Log.v("_arrMtsList", _arrMtsList.toString())
				
				var sHTML = ""
				
				for (dInfo in _arrMtsList) {
					sHTML += makeListHtmls(dInfo)
				}
				
				Log.d("load_ListWithHash", sHTML)
				
				// Set before the page update is posted to the UI thread.
				_skip_from_tag = true
				
				this@GT_BaseActivity.runOnUiThread {
					findViewById<GPBibleWebView>(R.id.webVw).let {
						
						// The script side base64-decodes with atob, and escape plus
						// decodeURIComponent restores UTF-8 text such as Korean.
						it.loadUrl(
							"javascript:change_thanks_list_with_hash( decodeURIComponent(escape(atob('${
								CC.getJsSafeStr(sHTML)
							}'))) )")
					}
				}
				// Keeps the new list. Only a blank hash or an empty result reaches the clearing
				// below.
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
	
	private fun set_LANDSCAPE_mode(w: Int) {
		
		window.setFlags(
			WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN)
		
		val params = findViewById<RelativeLayout>(R.id.layout_outer).layoutParams
		
		params.apply {
			
			width = w + 300
		}
		findViewById<RelativeLayout>(R.id.layout_outer).layoutParams = params
	}
	
	private fun thisHash(): String {
		// _thisHashNo is 1-based, and 0 means whole mode. Call this only in HashsMode.
		return _arrHashsList[_thisHashNo - 1]["hash"] as String
	}
	
	internal fun WholeMode(): Boolean {
		return _thisHashNo == 0
	}
	
	fun HashsMode(): Boolean {
		return _thisHashNo >= 1
	}
	
	private fun minNo(): Int {
		// Returns 0 for an empty list. Otherwise it returns the "no" of the first entry, and maxNo
		// returns the "no" of the last.
		return if (countSu() > 0) _arrMtsList[0]["no"] as Int else 0
	}
	
	private fun maxNo(): Int {
		return if (countSu() > 0) _arrMtsList[_arrMtsList.size - 1]["no"] as Int else 0
	}
	
	internal fun countSu(): Int {
		
		Log.d("func countSu() called", _arrMtsList.size.toString())
		return _arrMtsList.size
	}
	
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
	
	private fun getInfo_withNo(no: Int): MutableMap<String, Any> {
		
		Log.v("getInfo_withNo", _arrMtsIndex.toString())
		
		// indexOf gives -1 for an unknown number, and the lookup below then throws.
		val idx = _arrMtsIndex.indexOf(no.toString())
		
		Log.d("getInfo_withNo", "idx : idx")
		
		return _arrMtsList[idx]
	}
	
	internal fun readyHashBox() {
		
		dgt_doEnableOrDisable_HashTagBt(isExistMtsHashs())
	}
	
	private fun dgt_doEnableOrDisable_HashTagBt(isEnable: Boolean) {
		
		// Failures such as absent views are logged and ignored. A disabled button's icon is dimmed
		// to 0.3 alpha.
		try {
			findViewById<Button>(R.id.HashTagBt).isEnabled = isEnable
			
			findViewById<ImageView>(R.id.tv_HashTagBt).alpha = if (isEnable) 1F else 0.3F
		} catch (e: Exception) {
			e.printStackTrace()
		}
	}
	
	fun doClose_OverCheckVwCtrl(v: View?) {
		
		findViewById<RelativeLayout>(R.id.layout_share_range_new).visibility = View.INVISIBLE
		
		findViewById<RelativeLayout>(R.id.layout_share_range_inner).visibility = View.INVISIBLE
		
		val animation = AnimationUtils.loadAnimation(applicationContext, R.anim.bible_scale_down)
		
		findViewById<RelativeLayout>(R.id.layout_share_range_inner).startAnimation(animation)
	}
	
	
	//--☆-- 나눔 영역 공개범위 셋팅
	
	fun doConfirm_OverCheckVwCtrl(v: View) {
		
		dgt_changeCheckedList(get_sCheckedList(), " ")
		
		doClose_OverCheckVwCtrl(null)
	}
	
	fun open_share_set() {
		
		findViewById<RelativeLayout>(R.id.layout_share_range_new).visibility = View.VISIBLE
		
		findViewById<RelativeLayout>(R.id.layout_share_range_inner).visibility = View.VISIBLE
		
		val animation = AnimationUtils.loadAnimation(applicationContext, R.anim.bible_scale_up)
		
		findViewById<RelativeLayout>(R.id.layout_share_range_inner).startAnimation(animation)
	}
	
	// 전체선택 이외 아무것도 체크 안되는 경우 체크 아님
	
	fun isAllCheckNone(): Boolean {
		
		var isAllCheckNone = true
		
		val size = _arrList.size
		
		// Scans every entry except the last one, the private entry, so index 0 ("all") counts as a
		// check.
		for (i in 0 until size - 1) {
			
			if (_arrList[i]["checked"] as Boolean) {
				
				isAllCheckNone = false
				break
			}
		}
		return isAllCheckNone
	}
	
	private fun dgt_changeCheckedList(sCheckedList: String, sGlue: String) {
		
		Log.e("dgt_changeCheckedList", sCheckedList.toString())
		
		// Sharing is on only when at least one id is non-blank. The ids are saved before the
		// public button is redrawn.
		_flag_share = CC.bNotNil(sCheckedList)
		
		_share_ids = sCheckedList
		
		CC.save_isCheckedOpenIds(sCheckedList)
		
		doTurn_publicBt()
	}
	
	private fun setOpenList_recyclerView() {
		
		val aList = CC.getList_withChecked(_share_ids)
		
		Log.v("setOpenList_recyclerView() aList = ", aList.toString())
		
		val firstLastFlag = firstAndLastItem(aList!!)
		
		
		val aLast =
			hashMapOf("id" to "", "title" to "비공개", "checked" to firstLastFlag.get("last"))
		
		aList.add(aLast)
		
		_arrList = aList
		
		
		dgt_changeCheckedList(get_sCheckedList(), " ")
		
		val params = findViewById<RelativeLayout>(R.id.layout_share_range_inner).layoutParams
		
		// Two 44 rows plus one 58 row per entry. For example, 4 entries give 44*2 + 4*58 = 320
		// before getPX scaling.
		params.height = getPX(44) * 2 + _arrList.size * getPX(58)
		
		findViewById<RelativeLayout>(R.id.layout_share_range_inner).layoutParams = params
		
		findViewById<RecyclerView>(R.id.list_share_range).layoutManager = LinearLayoutManager(this)
		
		val dividerItemDecoration = DividerItemDecoration(this, DividerItemDecoration.VERTICAL)
		
		dividerItemDecoration.setDrawable(getDrawable(R.drawable.recyclerview_divider)!!)
		
		findViewById<RecyclerView>(R.id.list_share_range).addItemDecoration(dividerItemDecoration)
		
		val recyclerOpenAdapter = OpenRangeAdapter(_arrList)
		
		recyclerOpenAdapter.setItemClickListener(object : OpenRangeAdapter.ItemClickListener {
			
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
					
					// The last entry is the private entry appended in setOpenList_recyclerView.
					// Choosing it clears every other entry, so private never appears together with
					// a shared target.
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
					
					// Unchecking any single target also drops the "all" entry.
					if (checked) {
						
						get_arrList()[0] = hashMapOf(
							"id" to get_arrList()[0]["id"],
							"title" to get_arrList()[0]["title"],
							"checked" to false)
					}
					// The private entry ends up checked exactly when nothing before it is checked,
					// so the list never ends with no entry checked at all.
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
	
	override fun onBackPressed() {
		
		// An open share-range overlay is closed first instead of leaving the screen.
		if (findViewById<RelativeLayout>(R.id.layout_share_range_new).visibility == View.VISIBLE) {
			
			doClose_OverCheckVwCtrl(null)
		} else {
			
			closeMtsActivity(null)
		}
	}
	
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
		// Checked ids are joined with single spaces, so ids 3 and 7 give "3 7". Nothing checked
		// gives "".
		return if (CC.bNotZero(tempList)) TextUtils.join(" ", tempList) else ""
	}
	
	private fun firstAndLastItem(aList: ArrayList<HashMap<String, Any?>>): HashMap<String, Boolean> {
		
		val size = aList.size
		
		var first = true
		var last = true
		
		// Index 0 is skipped. first is true only when every later entry is checked; last is true
		// only when none are. For example, [all, A checked, B unchecked] gives both false. This
		// runs before the private entry is appended, so last decides its initial check.
		for (i in 1 until size) {
			
			val flag = aList[i]["checked"] as Boolean
			
			first = if (flag && first) true else false
			last = if (!flag && last) true else false
		}
		
		// A list with at most one entry yields false for both flags.
		first = if (size > 1) first else false
		last = if (size > 1) last else false
		
		return hashMapOf("first" to first, "last" to last)
	}
	
	fun setWithMoimIdx(_pre_sMoimIdx: String?) {
		
		val name: String = CC.getMoimName(_pre_sMoimIdx)
		
		// Sharing is switched to this group only when it has a non-blank name.
		if (CC.bNotNil(name)) {
			
			_flag_share = true
			_share_ids = _pre_sMoimIdx!!
			
			setShare_doTurn_publicBt()
			
			CC.toastCenter(applicationContext, "'${name}'에 공개하도록 설정했습니다.")
		}
	}
}
