package com.fenvavel.GPBIBLE

import android.app.AlertDialog
import android.content.ClipData
import android.content.ClipboardManager
import android.content.Context
import android.content.Intent
import android.graphics.Color
import android.net.Uri
import android.os.Message
import android.util.Log
import android.view.ContextThemeWrapper
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.webkit.JavascriptInterface
import android.webkit.JsResult
import android.webkit.WebChromeClient
import android.webkit.WebResourceRequest
import android.webkit.WebView
import android.webkit.WebViewClient
import android.widget.ImageView
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.fenvavel.GPBIBLE.ETC.GPBibleWebView
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import org.json.JSONException
import org.json.JSONObject

class GT_BaseActivity : BaseActivity() {

    private var _flag_share: Boolean = false

    private var _share_ids: String = ""

    private fun setShare_doTurn_publicBt() {
        CC.save_isCheckedOpenIds(_share_ids)
        doTurn_publicBt()
    } // setShare_doTurn_publicBt

    private fun doTurn_publicBt() {
        val iv = findViewById<ImageView>(R.id.iv_publicBt)
        if (_flag_share) {
            iv.setImageResource(R.drawable.ic_public_on) // public
        } else {
            iv.setImageResource(R.drawable.ic_public_off) // locked
        }
    }// doTurn_publicBt

    private var _isOpenedHashBox = false

    fun setWithHash(sHash: String?) {
        if (sHash != null) {
            load_ListWithHash(sHash)
        }

        updateHashBox_withClickedHash(sHash!!)
        _isOpenedHashBox = true
        dgt_doShowOrHide_HashTagBt(true)
    }

    inner class JavascriptInterfaceMTS {

        @JavascriptInterface
        fun postMessage(param: String?) {
            run {
                Log.v("param", param ?: "null")
                try {
                    val jo = JSONObject(param)

                    var mode = jo.optString("func")
                    if (!CC.bNotNil(mode)) {
                        mode = jo.optString("mode")
                    }

                    if (CC.bNotNil(mode)) {
                        val activity = this@GT_BaseActivity
                        activity.runOnUiThread {
                            when (mode) {
                                "CDNurl" -> {
                                    val target_path = jo.optString("target_path")
                                    val return_func = jo.optString("return_func")

                                    var strseperate: String = jo.optString("strseperate")
                                    if (!strseperate.isEmpty()) {
                                        strseperate = jo.optString("strseperate")
                                        if (strseperate != "?") {
                                            strseperate = "&"
                                        }
                                    } else {
                                        strseperate = "&"
                                    }
                                    val webVw = activity.findViewById<GPBibleWebView>(R.id.webVw_chlng)
                                    val job = String.format(
                                        "%s( \"%s\" )", return_func,
                                        CC.SecurePath_withPath_withSeperate(target_path, strseperate)
                                    )
                                    webVw.loadUrl(job)
                                }
                                "loaded_ThisPage" -> {
                                    // 메인 스레드 코루틴에서 onLoadPageFinished()를 호출합니다.
                                    var jobB = CoroutineScope(Dispatchers.Main).launch {
                                        activity.onLoadPageFinished()
                                    }
                                }
                                "click_memo_hash" -> {
                                    val sHash = jo.optString("hash")
                                    if (sHash.isNotEmpty()) {
                                        activity.load_ListWithHash(sHash);
                                        activity.updateHashBox_withClickedHash(sHash);
                                        activity.set_isOpenedHashBox(true)
                                        activity.dgt_doShowOrHide_HashTagBt(activity.get_isOpenedHashBox())
                                    } else {
                                        return@runOnUiThread
                                    }
                                }
                                "click_memo_link" -> {
                                    val sLink = jo.optString("link")
                                    if (sLink.isNotEmpty()) {
                                        CC.doShow_PhraseLink(sLink, "rv", activity)
                                    } else {
                                        return@runOnUiThread
                                    }
                                }
                                "click_more" -> {
                                    val mts_no = jo.optString("no").toInt()
                                    activity.doChoice_no(mts_no)

                                }
                            } // end of when
                        } // end of runOnUiThread {
                    }// end of if (CC.bNotNil(mode))

                } catch (e: JSONException) {
                    e.printStackTrace()
                }
            } // End of run
        }

        @JavascriptInterface
        fun SPgetTotalNStart() {
            val map = this@GT_BaseActivity.getMtsTotalNStart()
            Log.d("SPgetTotalNStart",map.toString())
            val activity = this@GT_BaseActivity
            activity.runOnUiThread(object : Runnable {
                override fun run() {
                    val webVw_chlng = activity.findViewById<GPBibleWebView>(R.id.webVw_chlng)
                    webVw_chlng.loadUrl(
                        ("javascript:" +
                                "forApp_getTotalNStart( " + (map["total"] as Int) + ", '" + map["start"] + "' )")
                    )
                }
            } )
        }

        @JavascriptInterface
        fun SPshareBTN(kind: String, url: String, title: String, postTxt: String) {
            if (kind == "UrlCopy") {
                val clipboard = this@GT_BaseActivity.getSystemService(Context.CLIPBOARD_SERVICE) as ClipboardManager
                val clip = ClipData.newPlainText("text label", url)
                clipboard.setPrimaryClip(clip)
            }
        }

        @JavascriptInterface
        fun SPshareSNS(url: String, title: String, postTxt: String) {
            val i = Intent(Intent.ACTION_SEND)
            i.setType("text/plain")
            i.putExtra(Intent.EXTRA_TEXT, postTxt);
            val intent = Intent.createChooser(i, "공유하기")

            this@GT_BaseActivity.startActivity(intent)
        }
    }// end of class JavascriptInterfaceMTS

    class OpenRangeAdapter(private val items: ArrayList<HashMap<String, Any>>) :
        RecyclerView.Adapter<OpenRangeAdapter.OpenRangeViewHolder>() {
        private lateinit var itemClickListner: ItemClickListener

        fun setItemClickListener(itemClickListener: ItemClickListener) {
            itemClickListner = itemClickListener
        }

        interface ItemClickListener {
            fun onClick(view: View, position: Int)
        }

        override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): OpenRangeViewHolder {
            return OpenRangeViewHolder(parent)
        }

        override fun getItemCount(): Int {
            return items.size
        }

        override fun onBindViewHolder(holder: OpenRangeViewHolder, position: Int) {
            val hm = items[position]

            holder.title.text = hm["title"].toString()
            if (hm["checked"] as Boolean) holder.chk_open.visibility = android.view.View.VISIBLE else holder.chk_open.visibility =
                android.view.View.INVISIBLE

            if (position != items.size - 1) {
                holder.title.setTextColor(Color.BLACK)
            } else {
                holder.title.setTextColor(Color.RED)
            }
            holder.itemView.setOnClickListener {
                itemClickListner.onClick(
                    it,
                    position
                )
            }
        }

        inner class OpenRangeViewHolder(parent: ViewGroup) : RecyclerView.ViewHolder(
            LayoutInflater.from(parent.context).inflate(
                R.layout.list_item_bible_second,
                parent,
                false
            )
        ) {
            val title: TextView = itemView.findViewById(R.id.lblVersionName)
            val chk_open: ImageView = itemView.findViewById(R.id.img_chk)
        }
    }// End Of OpenRangeAdapter

    object WebViewClient_MTS : WebChromeClient() {
        lateinit var mContext: Context

        fun setContext(con: Context) {
            mContext = con
        }

        // alert창을 생성하는 부분
        override fun onJsAlert(
            view: WebView,
            url: String,
            message: String,
            result: JsResult,
        ): Boolean {
            AlertDialog.Builder(ContextThemeWrapper(this.mContext, R.style.AlertDialogTheme))
                .setTitle("은혜노트")
                .setMessage(message)
                .setPositiveButton("확인") { dialog, which -> result.confirm() }
                .setCancelable(false)
                .create()
                .show()
            return true
        }

        // confirm창을 생성하는 부분
        override fun onJsConfirm(
            view: WebView?,
            url: String?,
            message: String?,
            result: JsResult,
        ): Boolean {
            AlertDialog.Builder(ContextThemeWrapper(this.mContext, R.style.AlertDialogTheme))
                .setTitle("은혜노트")
                .setMessage(message)
                .setPositiveButton("확인") { dialog, which -> result.confirm() }
                .setNegativeButton("취소") { dialog, which -> result.cancel() }
                .setCancelable(false)
                .create()
                .show()
            return true
        }

        override fun onCreateWindow(
            view: WebView,
            isDialog: Boolean,
            isUserGesture: Boolean,
            resultMsg: Message?,
        ): Boolean {
            val result: WebView.HitTestResult = view.hitTestResult
            var data: String? = result.extra
            Log.i("onCreateWindow", "onCreateWindow url = " + result.extra + " , type = " + result.type)
            if (result.type == WebView.HitTestResult.SRC_IMAGE_ANCHOR_TYPE) {
                val newWebViewHref = view.handler.obtainMessage()
                view.requestFocusNodeHref(newWebViewHref)
                val url2: String? = newWebViewHref.data.getString("url")
                Log.i("onCreateWindow", "onCreateWindow url2 = $url2")
                if (url2!!.isNotEmpty()) {
                    data = url2
                }
            }
            try {
                CC.judgeOpenWebPage4ViewToPath(data, mContext)
            } catch (e: Exception) {
                e.printStackTrace()
            }

            return false
        }

        override fun onProgressChanged(view: WebView, progress: Int) {
        }
    }

    inner class WebViewCient_Challenge : WebViewClient() {
        override fun shouldOverrideUrlLoading(view: WebView, url: String): Boolean {
            return process_shouldOverrideUrlLoading(Uri.parse(url), url, view)
        }

        override fun shouldOverrideUrlLoading(view: WebView, request: WebResourceRequest): Boolean {
            val url: Uri = request.url
            val sUrl = url.toString()
            return process_shouldOverrideUrlLoading(url, sUrl, view)
        }
    }

    fun Boolean.toInt() = if (this) 1 else 0


    inner class WebViewCient_MTS : WebViewClient() {

        override fun shouldOverrideUrlLoading(view: WebView, url: String): Boolean {
            return process_shouldOverrideUrlLoading(Uri.parse(url), url, view)
        }

        override fun shouldOverrideUrlLoading(view: WebView, request: WebResourceRequest): Boolean {
            val url: Uri = request.url
            val sUrl = url.toString()
            return process_shouldOverrideUrlLoading(url, sUrl, view)
        }
    }

    companion object {
        @JvmStatic
        fun getMtsTotal(): Int {
            var rtnCount = 0
            try {
                val dbHelper = CC.dbHelper_MyBIBLE
                val db = dbHelper.readableDatabase

                var sql = "SELECT COUNT(*) AS `total` "
                sql += "FROM `mynote` "
                sql += "WHERE `mnt_flag_deleted`='NO' AND `mnt_kind`='thanks'"
                val cursor = db.rawQuery(sql, null)

                if (cursor.count > 0) {
                    cursor.moveToFirst()
                    rtnCount = cursor.getInt(cursor.getColumnIndex("total"));
                    Log.v("rtnCount", rtnCount.toString())
                }
                cursor.close()
            } catch (ex: java.lang.Exception) {

            }
            return rtnCount;
        }

        @JvmStatic
        fun getMtsListFromDB_offset(offset: Int, number: Int, iPreday: Int): List<Map<String, Any>> {

            var sWhere = ""
            if (iPreday > 0) {
                val dtFrom = CC.strDateWithDaysIntervalSince(-iPreday)
                sWhere = String.format("%s 00:00:00", dtFrom)
            }
            val rtnmts_list: MutableList<Map<String, Any>> = ArrayList()


            val bibleDBHelper = CC.dbHelper_MyBIBLE
            val bibleDB = bibleDBHelper.readableDatabase

            var sql: String
            if (sWhere.isEmpty()) {
                sql =
                    "SELECT `mnt_no`,`mnt_create_time`,`mnt_flag_share_note`,`mnt_title`,`mnt_memo`,`mnt_share_ids` "
                sql += "FROM `mynote` WHERE `mnt_flag_deleted`='NO' AND `mnt_kind`='thanks' "
                sql += "ORDER BY `mnt_create_time` DESC LIMIT " + offset + ", " + number
            } else {
                sql =
                    "SELECT `mnt_no`,`mnt_create_time`,`mnt_flag_share_note`,`mnt_title`,`mnt_memo`,`mnt_share_ids` "
                sql += "FROM `mynote` "
                sql += "WHERE `mnt_create_time`>'" + sWhere + "' AND `mnt_flag_deleted`='NO' AND `mnt_kind`='thanks' "
                sql += "ORDER BY `mnt_create_time` DESC LIMIT " + offset + ", " + number
            }

            val cursor = bibleDB.rawQuery(sql, null)

            cursor.run {
                if (count > 0) {
                    moveToFirst()

                    // 파싱처리 ==========================================================================
                    while (!cursor.isAfterLast) {
                        val mts_no = cursor.getString(cursor.getColumnIndex("mnt_no"))
                        var mts_date = cursor.getString(cursor.getColumnIndex("mnt_create_time"))
                        mts_date = CC.snsCalculateDateTimeFromString(mts_date, false)

                        val mts_flag_share =
                            cursor.getString(cursor.getColumnIndex("mnt_flag_share_note"))
                        val bool_flag_share = if (mts_flag_share == "YES") true else false
                        val title = cursor.getString(cursor.getColumnIndex("mnt_title"))
                        val share_ids = cursor.getString(cursor.getColumnIndex("mnt_share_ids"))
                        val memo = cursor.getString(cursor.getColumnIndex("mnt_memo"))

                        val mts = mapOf(
                            Pair("no", title),
                            Pair("mts_no", mts_no),
                            Pair("mts_date", mts_date),
                            Pair("flag_share", bool_flag_share),
                            Pair("share_ids", share_ids),
                            Pair("mts_memo", memo)
                        )
                        rtnmts_list.add(mts)
                        moveToNext()
                    }
                }
            }
            cursor.close()

            return rtnmts_list

        }

    }

}// End of class GT_BaseActivity : BaseActivity(){
