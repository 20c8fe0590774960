/*
 * Shows the user's bookmarks inside a WebView and keeps that page in step with the bookmark
 * database reached through CC. The fragment loads an HTML template, then pushes group rows and
 * per-group bookmark rows into the page as HTML strings, by calling page functions through
 * javascript: URLs. The page calls back into postMessage with a func or mode name, and each name
 * decides which list to rebuild. The segment buttons set iThisSort, which both the group query and
 * the bookmark query read. Link taps go through WebViewCient_Bookmark; a verse link sends a local
 * broadcast and then closes the fragment.
 */
package com.fenvavel.GPBIBLE.MODAL

import android.app.AlertDialog
import android.content.BroadcastReceiver
import android.content.Context
import android.content.Intent
import android.content.IntentFilter
import android.graphics.Bitmap
import android.graphics.Color
import android.net.Uri
import android.os.Bundle
import android.os.Handler
import android.os.Message
import android.util.Log
import android.view.ContextThemeWrapper
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.view.WindowManager
import android.webkit.JavascriptInterface
import android.webkit.JsResult
import android.webkit.WebChromeClient
import android.webkit.WebResourceRequest
import android.webkit.WebView
import android.webkit.WebViewClient
import android.widget.Button
import android.widget.RelativeLayout
import android.widget.TextView

import androidx.fragment.app.Fragment
import androidx.localbroadcastmanager.content.LocalBroadcastManager

import com.fenvavel.GPBIBLE.CC
import com.fenvavel.GPBIBLE.DBHelper.HelperGPBRT_13
import com.fenvavel.GPBIBLE.DBHelper.HelperMyBIBLE
import com.fenvavel.GPBIBLE.ETC.AppColorClass
import com.fenvavel.GPBIBLE.GpBibleMain
import com.fenvavel.GPBIBLE.R

import org.json.JSONObject

class NewBookmarkFrag : Fragment(), View.OnClickListener {

	lateinit var mContext: Context
	lateinit var mActivity: GpBibleMain
	lateinit var mView: View

	lateinit var appColorClass: AppColorClass

	/**
	 * Group rows from CC.get_groupBmk_iSort; a row's index here is the kno used in element ids and
	 * in the page's callbacks.
	 */
	var arrGroupList: ArrayList<HashMap<String, String>> = ArrayList<HashMap<String, String>>()
	/**
	 * Group keys cached in the same order as arrGroupList; knoOfKey rebuilds it when it is empty.
	 */
	var arrKeyList: ArrayList<String> = ArrayList<String>()
	var bookmarkWebVw: WebView? = null

	/**
	 * Segment index from 0 to 2, passed to both the group query and the bookmark query.
	 */
	var iThisSort = 0
	/**
	 * Key of the group whose bookmarks were loaded last; an empty string means no group is open.
	 */
	var sThisKey = ""

	override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
		val view = inflater.inflate(R.layout.modal_bookmark, container, false)
		return view
	}

	override fun onDetach() {
		super.onDetach()
	}

	override fun onAttach(context: Context) {
		super.onAttach(context)
		// The cast throws if the host activity is not a GpBibleMain.
		mActivity = activity as GpBibleMain
		mContext = context
	}

	override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
		mView = view

		// The shared preferences and database helpers are created here if missing, because the CC
		// queries below need them.
		if (CC.config_setting == null)
			CC.config_setting = mContext!!.getSharedPreferences("config_setting", Context.MODE_PRIVATE)  // 환경설정

		appColorClass = AppColorClass()

		CC.bibleDBHelperSetting(mContext)
		if (CC.dbHelper_MyBIBLE == null) CC.dbHelper_MyBIBLE = HelperMyBIBLE(mContext)
		if (CC.dbHelper_GPBRT_13 == null) CC.dbHelper_GPBRT_13 = HelperGPBRT_13(mContext)

		iThisSort = 0
		sThisKey = ""

		// The WebView is looked up through the activity, not through mView.
		bookmarkWebVw = mActivity.findViewById<WebView>(R.id.bookmarkWebVw)
		bookmarkWebVw!!.settings.javaScriptEnabled = true
		bookmarkWebVw!!.settings.textZoom = 100

		// The page posts JSON strings under this name, and they arrive in
		// JavascriptInterfaceGPBIBLE.postMessage.
		bookmarkWebVw!!.addJavascriptInterface(JavascriptInterfaceGPBIBLE(mContext), "GPBIBLE_Bookmark_interface")
		bookmarkWebVw!!.settings.setSupportMultipleWindows(true)
		bookmarkWebVw!!.webChromeClient = object : WebChromeClient() {
			override fun onJsAlert(view: WebView?, url: String?, message: String?, result: JsResult?): Boolean {
				AlertDialog.Builder(mContext)
					.setTitle("하늘샘")
					.setMessage(message)
					.setPositiveButton("확인") { _, _ -> result!!.confirm() }
					.setCancelable(false)
					.create()
					.show()

				// Returning true means the page's alert is handled here; the dialog cannot be
				// cancelled, so the JS result is only released by the confirm button.
				return true
			}

			// Returning false means no new WebView is ever created; the link taken from the hit
			// test is opened through CC instead. For an image inside a link, the anchor's href
			// replaces the image source when it is not empty.
			override fun onCreateWindow(view: WebView, isDialog: Boolean, isUserGesture: Boolean, resultMsg: Message?): Boolean {
				// 새 창 요청 시 링크 주소를 구해 직접 처리하고, 새 창은 만들지 않음
				val result = view.getHitTestResult()
				var data: String? = result.extra
				Log.i("onCreateWindow", "onCreateWindow url = " + result.extra + " , type = " + result.type)
				if (result.type == WebView.HitTestResult.SRC_IMAGE_ANCHOR_TYPE) {
					val handler = view.handler
					val message = handler.obtainMessage()
					view.requestFocusNodeHref(message)
					val url = message.data.getString("url")
					Log.i("onCreateWindow", "onCreateWindow url2 = " + url)
					if (url!!.isNotEmpty())
						data = url
				}
				try {
					CC.judgeOpenWebPage4ViewToPath(data, mContext)
				} catch (ex: java.lang.Exception) {
					ex.printStackTrace()
				}
				return false
			}
		}

		bookmarkWebVw!!.webViewClient = WebViewCient_Bookmark()

		// The template is posted 10 ms later and the font size 100 ms later, so the font script
		// runs after the page load has started; the page's loaded_ThisPage callback applies the
		// font size again.
		load_TemplatePage()  // 템플릿 페이지 로딩
		val iFont = CC.DFTInt("setted font-size", 20)
		val frag = this
		Handler().postDelayed({
				val jscript = String.format("javascript:set_font_size( %d )", iFont)
				frag.bookmarkWebVw!!.loadUrl(jscript)
			}, 100)

		// Unregistered in onDestroy; the same action name is used for the broadcasts this fragment
		// sends.
		LocalBroadcastManager.getInstance(mContext).registerReceiver(mMessageReceiver, IntentFilter("custom-event-name"))

		set_onclickListener_btn()
		initColor()
	}

	/**
	 * Only postNotification_UpdatedBookmarks does anything here. gotoPage_fromOverHistoryCtrl,
	 * which this fragment sends itself, is ignored.
	 */
	private val mMessageReceiver: BroadcastReceiver = object: BroadcastReceiver() {
		override fun onReceive(context: Context?, intent: Intent?) {
			val msg = intent!!.getStringExtra("message")
			Log.d("receiver", "Got message: ${msg}")

			if (msg == "gotoPage_fromOverHistoryCtrl") {  // 페이지 이동은 여기서 처리하지 않음
			}
			else if (msg == "postNotification_UpdatedBookmarks") {  // 북마크 업데이트
				load_GroupList()
			}
		}
	}

	/**
	 * The template holds a format specifier that is filled with the line-clamp setting (default
	 * 5). The base URL lets relative resources in the page load from the app's drawable resources.
	 */
	private fun load_TemplatePage() {
		val frag = this
		Handler().postDelayed({
			val iLineClamp = CC.DFTInt("setted line-clamp", 5)
			val html = GpBibleMain.getTemplateHtml(frag.mContext, "BookmarkTemplate.html")
			val html_Complete = String.format(html, iLineClamp)
			frag.bookmarkWebVw!!.loadDataWithBaseURL("file:///android_res/drawable/", html_Complete, "text/html", "UTF-8", null)
		}, 10)
	}

	/**
	 * kno must be a valid index into arrGroupList. Each bookmark becomes a list item whose link
	 * gotoPhrase.spc?lucode is caught by the WebViewClient, and whose delete mark calls the page's
	 * delete_bookmark with bmk_no.
	 */
	private fun load_BookmarkList(kno: Int) {
		if (CC.bNotZero(arrGroupList)) {
			val dGroup = arrGroupList!![kno]
			sThisKey = dGroup["key"].toString()

			var sAll = ""
			val tmp = CC.get_listBmk_key(sThisKey, iThisSort)
			for (i in tmp.indices) {
				val d = tmp[i]
				var sTag: String = String.format("<li class='hl_item'><a href='gotoPhrase.spc?%s' class='hl_a'>", d["lucode"])

				sTag += String.format("<div class='inform'><p class='con_title'>%s</p><p class='con_txt ell'>%s</p></div>", d["title"], d["contents"])

				sTag += String.format("</a><span class='date _%s'><em>%s</em></span><div class='delx' onclick=\"delete_bookmark('%s')\">✕</div></li>", d["icon_kind"], d["date"], d["bmk_no"])

				sAll += sTag
			}
			// On the JS side, decodeURIComponent(escape(atob(..))) reads the string as base64 of
			// UTF-8 text, so CC.getJsSafeStr must produce that encoding for Korean text to arrive
			// intact.
			val jscript0 = String.format("javascript:update_bookmark_list( %d, decodeURIComponent(escape(atob('%s'))) )", kno, CC.getJsSafeStr(sAll))
			bookmarkWebVw!!.loadUrl(jscript0)
		}
	}

	private fun change_font_size() {
		val iFont = CC.DFTInt("setted font-size", 20)
		val frag = this
		Handler().postDelayed({
			val jscript = String.format("javascript:set_font_size( %d )", iFont)
			frag.bookmarkWebVw!!.loadUrl(jscript)
		}, 100)
	}

	/**
	 * arrKeyList is cleared so that knoOfKey rebuilds it from the new group order. When groups
	 * exist, update_group_list gets the items plus a warning block. When there are none,
	 * update_warning gets placeholder text. The cutoff-date note appears in both cases only when
	 * the "setted cutoff-on" setting is true.
	 */
	private fun load_GroupList() {
		arrKeyList.clear()
		arrGroupList.clear()

		arrGroupList = CC.get_groupBmk_iSort(iThisSort)

		if (CC.bNotZero(arrGroupList)) {
			var sListAll = ""

			Log.i("load_GroupList", "" + arrGroupList!!.size)
			for (i in arrGroupList!!.indices) {
				sListAll += make_sTag_GroupList(arrGroupList!![i], i)
			}
			sListAll += "<div class='warning_div'>\n"
			val isCutoff = CC.DFTBis("setted cutoff-on", false)
			if (isCutoff) {
				val sCutoffStamp = CC.DFTStr("setted cutoff-date", "2000-01-01")

				sListAll += "<br>\n"
				sListAll += "현재, ${sCutoffStamp} 이전 기록은 <br>보이지 않도록 설정되어 있습니다.<br>\n"
				sListAll += "<br>\n"
				sListAll += "전체설정 > 성경부가기능 > [집중]섹션<br>을 확인해 보세요.<br>\n"
			}
			sListAll += "<div>\n"

			val jscript0 = String.format("javascript:update_group_list( decodeURIComponent(escape(atob('%s'))) )", CC.getJsSafeStr(sListAll) )
			bookmarkWebVw!!.loadUrl(jscript0)
		} else {
			var sListAll = ""
			var stampMessage: String

			val isCutoff = CC.DFTBis("setted cutoff-on", false)
			if (isCutoff) {
				stampMessage = "<div>북마크한 성경구절이 이곳에 표시됩니다.<br>\n"
				val sCutoffStamp = CC.DFTStr("setted cutoff-date", "2000-01-01")

				stampMessage += "<br>\n"
				stampMessage += "현재, ${sCutoffStamp} 이전 기록은 <br>보이지 않도록 설정되어 있습니다.<br>\n"
				stampMessage += "<br>\n"
				stampMessage += "전체설정 > 성경부가기능 > [집중]섹션<br>을 확인해 보세요.<br>\n"
			}
			else {
				stampMessage = "<div>북마크한 성경구절이 이곳에 표시됩니다.<br>\n"
			}
			sListAll = stampMessage + "<div>\n"

			val jscript0 = String.format("javascript:update_warning( decodeURIComponent(escape(atob('%s'))) )", CC.getJsSafeStr(sListAll) )
			bookmarkWebVw!!.loadUrl(jscript0)
		}
	}

	/**
	 * Every element id ends in kno, so toggle_group_list(kno) and the empty detail container line
	 * up with arrGroupList[kno].
	 */
	private fun make_sTag_GroupList(dGroup: HashMap<String, String>, kno: Int): String {
		var sTag: String = String.format("\n<li class='group_item' id='_group_item_%d'>", kno)

		sTag += String.format("<span class='g_item_a' id='_g_item_a_%d' onclick='toggle_group_list(%d)'><strong>%s</strong><span>%s</span></span>", kno, kno, dGroup["echo"], dGroup["cnt"])

		sTag += String.format("<div class='bookmark_group_detail' id='_bookmark_group_detail_%d'></div></li>", kno)

		return sTag
	}

	/**
	 * Returns the key's position in the current group order, or -1 when it is absent or there are
	 * no groups. For example, with keys [a, b, c], a key of "b" gives 1.
	 */
	private fun knoOfKey(key: String): Int {
		// 키 목록이 비어 있으면 그룹 목록에서 다시 만듦
		if (arrKeyList.isEmpty() && CC.bNotZero(arrGroupList)) {
			val arrKey = ArrayList<String>()
			for (i in arrGroupList!!.indices) {
				val sKey = arrGroupList!![i]["key"]
				arrKey.add(sKey!!)
			}
			arrKeyList = arrKey
		}

		return if (CC.bNotZero(arrKeyList)) arrKeyList.indexOf(key) else -1
	}

	/**
	 * The sort index is set first, because load_GroupList reads it.
	 */
	fun actClick_segment_bookmark(iIndex: Int) {
		iThisSort = iIndex
		load_GroupList()
		set_segment_bookmark(iIndex)
	}

	/**
	 * Button ids and background drawables are resolved by name. For example, with idx=1,
	 * kind_btn_1 gets the ..._1_on image and accent color -2, while buttons 0 and 2 get the _off
	 * images and white text.
	 */
	private fun set_segment_bookmark(idx: Int) {
		for (i in 0..2) {
			val IDKIND_BTN_resId = resources.getIdentifier(String.format("kind_btn_%d", i), "id", mContext!!.packageName)

			val iClass = if (i == idx) "on" else "off"
			val png_Name = String.format("segmented_simple_setup_3pieces_round_%d_%s", i, iClass)
			val IDIMG_resId = resources.getIdentifier(png_Name, "drawable", mContext!!.packageName)

			val tv = mActivity.findViewById<TextView>(IDKIND_BTN_resId)
			tv.setBackgroundResource(IDIMG_resId)
			(mActivity.findViewById<TextView>(IDKIND_BTN_resId)).setTextColor(if (i == idx) appColorClass.getColorOfTarget(-2) else Color.WHITE)
		}
	}

	/**
	 * Unregistering here pairs with the registration in onViewCreated; the WebView is destroyed
	 * before the super call.
	 */
	override fun onDestroy() {
		LocalBroadcastManager.getInstance(mContext!!).unregisterReceiver(mMessageReceiver)
		if (bookmarkWebVw != null) {
			bookmarkWebVw!!.destroy()
		}
		super.onDestroy()
	}

	/**
	 * Applies the current color set to the status bar and header; color set 8 (black theme) shows
	 * an extra dark background view.
	 */
	fun initColor() {
		val window = mActivity.window
		window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS)
		window.statusBarColor = appColorClass.getColorOfTarget(-26)

		mActivity.findViewById<RelativeLayout>(R.id._headVw).setBackgroundColor(appColorClass.getColorOfTarget(-2))
		if (AppColorClass.iPresentColorSet == 8) {  //==== 블랙테마
			val dark_bg = mActivity.findViewById<TextView>(R.id.dark_bg_for_black_theme_dictFrag)
			dark_bg.visibility = View.VISIBLE
		}
		else {
			val dark_bg = mActivity.findViewById<TextView>(R.id.dark_bg_for_black_theme_dictFrag)
			dark_bg.visibility = View.GONE
		}
	}

	fun set_onclickListener_btn() {
		mActivity.findViewById<TextView>(R.id.kind_btn_0).setOnClickListener(this)
		mActivity.findViewById<TextView>(R.id.kind_btn_1).setOnClickListener(this)
		mActivity.findViewById<TextView>(R.id.kind_btn_2).setOnClickListener(this)
		mActivity.findViewById<Button>(R.id.btn_close).setOnClickListener(this)
	}

	override fun onClick(v: View) {
		when(v.id) {
			R.id.kind_btn_0 -> { actClick_segment_bookmark(0) }
			R.id.kind_btn_1 -> { actClick_segment_bookmark(1) }
			R.id.kind_btn_2 -> { actClick_segment_bookmark(2) }
			R.id.btn_close -> { mActivity.closeBmkFrag() }
		}
	}

	fun actClick_bookmark(v: View) {
	}

	/**
	 * JavaScript interface methods run on a WebView background thread, so every action is posted
	 * to the UI thread. The func field is used first, and mode is the fallback. Bad JSON or any
	 * exception is only printed.
	 */
	inner class JavascriptInterfaceGPBIBLE(var mContext: Context) {

		@JavascriptInterface
		fun postMessage(param: String?) {
			Log.v("param", param + "")
			try {
				var sFunc = "" as String
				val dParam = JSONObject(param)
				sFunc = dParam.optString("func")
				if (!CC.bNotNil(sFunc))
					sFunc = dParam.optString("mode")

				if (CC.bNotNil(sFunc)) {
					val frag = this@NewBookmarkFrag
					mActivity.runOnUiThread(Runnable {
						// Each page message maps to one step: page ready, group ready, open a
						// group, or delete a bookmark.
						when (sFunc) {
							"loaded_ThisPage" -> {
								frag.change_font_size()
								frag.load_GroupList()
							}
							"loaded_ThisGroup" -> {
								// If the last opened group still exists, its bookmarks are
								// reloaded at its new index; otherwise the key is cleared. With no
								// key, the first group is opened automatically only for sort 0.
								if (CC.bNotNil(frag.sThisKey)) {
									val kno = frag.knoOfKey(frag.sThisKey)
									Log.i("knoOfKey, kno", kno.toString() + "")
									if (kno == -1) frag.sThisKey = ""
									else
										frag.load_BookmarkList(kno)
								} else {
									if (frag.iThisSort == 0)
										frag.load_BookmarkList(0)
								}
							}
							"load_ThisGroupNotes" -> {
								frag.load_BookmarkList(dParam.optInt("kno"))
							}
							"delete_ThisBookmark" -> {
								// After the delete and a quick sync, the group list is rebuilt,
								// and reloadMNT_and_reloadBMK is broadcast so other listeners
								// refresh too.
								CC.deleteBmk_sBmkNo(dParam.optString("bmk_no"), mContext)
								CC.syncQuicklyOnlyBookmark(mContext)
								frag.load_GroupList()
								// reloadMNT_and_reloadBMK 이벤트 보냄 ////////////////////////
								val intent = Intent("custom-event-name")
								intent.putExtra("message", "reloadMNT_and_reloadBMK")
								LocalBroadcastManager.getInstance(mContext!!).sendBroadcast(intent)
							}
						}
					})
				}
			} catch (ex: java.lang.Exception) {
				ex.printStackTrace()
			}

		}
	}

	/**
	 * Both shouldOverrideUrlLoading overloads pass the URI and its string form to one handler.
	 */
	inner class WebViewCient_Bookmark : WebViewClient() {
		override fun onPageStarted(view: WebView?, url: String?, favicon: Bitmap?) {
			super.onPageStarted(view, url, favicon)
		}

		override fun onPageFinished(view: WebView?, url: String?) {
			super.onPageFinished(view, url)
		}

		override fun shouldOverrideUrlLoading(view: WebView?, url: String): Boolean {
			val uri = Uri.parse(url)
			return process_shouldOverrideUrlLoading(uri, url)
		}

		override fun shouldOverrideUrlLoading(view: WebView, request: WebResourceRequest): Boolean {
			val uri = request.url
			val url = request.url.toString()
			return process_shouldOverrideUrlLoading(uri, url)
		}

		/**
		 * The checks run in this order: market links, the app's own scheme, .spc paths, about:
		 * pages, then http(s). Every path except about:blank and about:srcdoc returns true, so the
		 * WebView never loads other URLs itself.
		 */
		private fun process_shouldOverrideUrlLoading(uri: Uri, url: String): Boolean {
			if (url.contains("market://")) {
				val i = Intent(Intent.ACTION_VIEW, Uri.parse(url))
				this@NewBookmarkFrag.startActivity(i)
				return true
			}

			// Parses an intent URI. If the target package has a launch intent, the intent starts;
			// otherwise the store page for that package opens. If parsing throws, control falls
			// through to the checks below.
			if (CC.isFenvaVelURLScheme(url)) {
				try {
					val intent = Intent.parseUri(url, Intent.URI_INTENT_SCHEME)
					Log.v("intent.getPackage()",intent.getPackage()+ "::")
					val existPackage: Intent? = this@NewBookmarkFrag.mContext!!.getPackageManager().getLaunchIntentForPackage(intent.getPackage()!!)
					Log.v("existPackage",existPackage.toString())
					if (existPackage != null)
						this@NewBookmarkFrag.startActivity(intent)
					else {
						val marketIntent = Intent(Intent.ACTION_VIEW)
						marketIntent.data = Uri.parse("market://details?id=" + intent.getPackage())
						this@NewBookmarkFrag.startActivity(marketIntent)
					}

					return true
				} catch (e: java.lang.Exception) {
					e.printStackTrace()
				}
			}

			val lastPathSegment = uri.lastPathSegment
			val scheme = uri.scheme
			// Text after the last dot of the final path segment; for example, "gotoPhrase.spc"
			// gives "spc".
			var extension = ""
			if (lastPathSegment != null) {
				try {
					if (url.contains(".")) extension = lastPathSegment.substring(lastPathSegment.lastIndexOf(".") + 1)
				} catch (ex: java.lang.Exception) {
					ex.printStackTrace()
				}

				Log.v("shouldOverrideUrlLoading", "$url::$extension")
			}
			//////////////////////////////////////// 구절 참조 시작 ////////////////////////////////////
			if (extension == "spc") {
				// The query is an integer verse code; CC turns it into book, chapter and verse
				// numbers, which are broadcast for another receiver to open. The bookmark fragment
				// is closed 50 ms later.
				if (lastPathSegment == "gotoPhrase.spc" && uri.query != "") {
					Log.v("uri.getQuery()", uri.query + "::")
					val iUcode       = uri.query!!.toInt()
					val dict         = CC.get_dictBindxAndBjangAndBjeol_iUcode(iUcode)

					/* 북마크에서 팝업 열기 */
					val intent = Intent("custom-event-name")
					intent.putExtra("message", "gotoPage_fromOverHistoryCtrl")
					intent.putExtra("iBindx", dict["iBindx"])
					intent.putExtra("iBjang", dict["iBjang"])
					intent.putExtra("iBjeol", dict["iBjeol"])
					LocalBroadcastManager.getInstance(mContext!!).sendBroadcast(intent)

					val handler = android.os.Handler()
					val frag = this@NewBookmarkFrag
					handler.postDelayed({
						// 북마크 창 닫기
						frag!!.mActivity.closeBmkFrag()
					}, 50)
				}
			}
			//////////////////////////////////////// 구절 참조 끝 ////////////////////////////////////
			else if (CC.bEqual(url, "about:blank") || CC.bEqual(url, "about:srcdoc")) {
				return false
			}
			else if (CC.bEqual(scheme, "http") || CC.bEqual(scheme, "https")) {
				//==== 이미지가 아닌 주소만 처리
				if (!url!!.contains(".gif") && !url.contains(".jpg") && !url.contains(".png"))
					CC.judgeOpenWebPage4ViewToPath(url, mContext)
			}

			return true
		}
	}

	/**
	 * Alert and confirm dialogs cannot be cancelled, so every JS result is resolved by one of the
	 * buttons.
	 */
	inner class WebChromeClientGPBIBLE: WebChromeClient() {
		override fun onJsAlert(view: WebView?, url: String?, message: String?, result: JsResult?): Boolean {
			AlertDialog.Builder(mContext)
				.setTitle("하늘샘")
				.setMessage(message)
				.setPositiveButton("확인") { _, _ -> result!!.confirm() }
				.setCancelable(false)
				.create()
				.show()

			return true
		}

		/**
		 * The confirm button maps to result.confirm() and the cancel button to result.cancel(),
		 * which become true and false in the page's confirm().
		 */
		override fun onJsConfirm(view: WebView?, url: String?, message: String?, result: JsResult): Boolean {
			AlertDialog.Builder(ContextThemeWrapper(mContext, R.style.AlertDialogTheme))
				.setTitle("하늘샘말씀")
				.setMessage(message)
				.setPositiveButton("확인") { _, _ -> result.confirm() }
				.setNegativeButton("취소") { _, _ -> result.cancel() }
				.setCancelable(false)
				.create()
				.show()

			return true
		}
	}
}
