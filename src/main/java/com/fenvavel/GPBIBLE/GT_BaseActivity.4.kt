package com.fenvavel.GPBIBLE

import android.annotation.SuppressLint
import android.app.AlertDialog
import android.content.DialogInterface
import android.content.Intent
import android.net.Uri
import android.os.Handler
import android.text.Spannable
import android.text.SpannableStringBuilder
import android.text.style.ForegroundColorSpan
import android.util.Log
import android.view.ContextThemeWrapper
import android.view.View
import android.webkit.WebView
import androidx.localbroadcastmanager.content.LocalBroadcastManager
import com.fenvavel.GPBIBLE.ETC.GPBibleWebView
import java.util.regex.Pattern
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch

class GT_BaseActivity : BaseActivity()
{
    private  var _thisHashNo = 0
    var _startPath      = ""

    @SuppressLint("ResourceAsColor")
    fun appendAttrStyleHash_InAttrText(strText: String): SpannableStringBuilder {
        // group 1 : #hashtag, otherwise a book name or abbreviation followed by chapter and verse
        val strRegex = java.lang.String.format(
            "(%s)|((?:@?)(?:(%s)|(%s))%s)",
             "#[^#@ \n\t`'\".,;]+",
            "갈라디아서|고린도전서|고린도후서|골로새서|나훔|누가복음|느헤미야|다니엘|데살로니가전서|데살로니가후서|디모데전서|디모데후서|디도서|레위기|로마서|룻기|마가복음|마태복음|말라기|미가|민수기|베드로전서|베드로후서|빌레몬서|빌립보서|사도행전|사무엘상|사무엘하|사사기|스가랴|스바냐|시편|신명기|아가|아모스|야고보서|여호수아|역대상|역대하|열왕기상|열왕기하|에베소서|에스겔|에스더|에스라|예레미야애가|예레미야|오바댜|요나|요엘|요한계시록|요한복음|요한삼서|요한이서|요한일서|욥기|유다서|이사야|잠언|전도서|창세기|출애굽기|하박국|학개|호세아|히브리서",
            "갈|겔|계|고전|고후|골|나|눅|느|단|대상|대하|딛|딤전|딤후|레|렘|롬|룻|마|막|말|몬|미|민|벧전|벧후|빌|사|살전|살후|삼상|삼하|삿|수|스|슥|습|시|신|아|암|애|약|에|엡|옵|왕상|왕하|요|요삼|요이|요일|욘|욜|욥|유|잠|전|창|출|학|합|행|호|히",
            "(?: )?([0-9]{1,3})(?:편|장|:)(?: )?([0-9]{1,3})(?:[-~]([0-9]{1,3}))?(?:절)?"
            )
        val pattern = Pattern.compile(strRegex)
        val matcher0 = pattern.matcher(strText)
        val ssbuilder = SpannableStringBuilder(strText)
        if(matcher0.groupCount()>0) {
            Log.i("matcher0.groupCount()", "" + matcher0.groupCount());
            var i=1;
            while (matcher0.find()) {
                Log.d("while", "" + i++)
                var strMatch = matcher0.group()
                Log.i("strMatch", strMatch)
                if(strMatch.startsWith("#")) {
                    val start = matcher0.start();
                    val end = start+strMatch.length
                    Log.v("@@@@@@" , ""+start+"::"+end)
                    ssbuilder.setSpan(ForegroundColorSpan(getAppColorClass().getColorOfTarget(-19)), start, end, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE)
                }

            }
        }
        return ssbuilder
    }

    fun makeListHtmls(dInfo : Map<String, Any>) : String
    {
        val no = dInfo.get("no")
        val date = dInfo.get("mts_date")
        val mts_memo = dInfo.get("mts_memo") as String
        val natureStr = CC.getMemoHtml_HashAndLink_forMtsApp(mts_memo)
        val memo = CC.escape_hella_str(natureStr)
        val flag_share = dInfo.get("flag_share") as Boolean
        var old_htm = ""
        old_htm += "<li id='_mtsbox_$no'>"
        old_htm += "<i>"
        old_htm += "<div class='title'><em>$no</em><strong>번째 감사</strong></div>"
        old_htm += "<div class='contents'>" + memo + "</div>"
        old_htm += "<span class='bt_more' onclick=\"act_click_more(this,'$no');\">⋮</span>"
        old_htm += String.format("<span class='ic_public_%s'></span>", if (flag_share) "on" else "off")
        old_htm += "</i>"
        old_htm += "<span class='date'>$date</span>"
        old_htm += "</li>"
        return old_htm
    }

    fun load_TemplatePage()
    {
        findViewById<GPBibleWebView>(R.id.webVw).loadDataWithBaseURL("file:///android_res/drawable/", GpBibleMain.getTemplateHtml(this, "MyThanksTemplate.html"), "text/html", "UTF-8", null);
    }

    fun load_ChallengePage()
    {
        if(_startPath.isBlank()) {
            val start_path = CC.RoutePath("thanks_challenge")
            _startPath = start_path
        }

        CC.loadPageToPath(_startPath, findViewById<WebView>(R.id.webVw_chlng))
    }

    fun process_shouldOverrideUrlLoading(uri: Uri, url: String, view: WebView): Boolean {
            if (url.contains("market://")) {
                startActivity(Intent(Intent.ACTION_VIEW, Uri.parse(url)))
                return true
            }
        if (CC.isFenvaVelURLScheme(url)) {
            try {
                val intent = Intent.parseUri(url, Intent.URI_INTENT_SCHEME)
                Log.v("intent.getPackage()", intent.getPackage() + "::")
                val existPackage = packageManager.getLaunchIntentForPackage(intent.getPackage()!!)
                Log.v("existPackage", "" + existPackage)
                if (existPackage != null)
                    startActivity(intent)
                else {
                    val myIntent = Intent(Intent.ACTION_VIEW)
                    myIntent.data = Uri.parse("market://details?id=" + intent.getPackage())
                    startActivity(myIntent)
                }
                return true
            } catch (e: Exception) {
                e.printStackTrace()
            }
        }

        val scheme_ign = uri.scheme
        val host_data = uri.host
        val path_data = uri.lastPathSegment
        val query_data = uri.query
        var ext_ign = ""
        try {
            ext_ign = if (url.contains(".")) path_data!!.substring(path_data.lastIndexOf(".") + 1) else ""
        } catch (e: Exception) {
            e.printStackTrace()
        }
        Log.v("shouldOverrideUrlLoading", "" + url + "::" + ext_ign)
        if (view == findViewById<View>(R.id.webVw)) {
            if (ext_ign == "spc") {
                if (path_data == "clickMyThanks.spc") {
                    if (!query_data.isNullOrBlank()) {
                        val _no = query_data.toInt()
                        doChoice_no(_no)
                    }
                }
                    else
                if (path_data == "clickHash.spc") {
                    if (!query_data.isNullOrBlank()) {
                        val _no = query_data.toInt()
                        Log.v("clickHash.spc", "query="+query_data+" : WholeMode()="+WholeMode()+" : _thisHashNo="+_thisHashNo+" : no="+_no+" ")
                        if ( !WholeMode() && _thisHashNo == _no ){
                            _thisHashNo = 0
                            val _pstr = "javascript:click_hash_off(" + query_data + ")";
                            view.loadUrl(_pstr)
                            CoroutineScope(Dispatchers.Main).launch { load_LatestList() }
                        } else {
                            _thisHashNo = _no
                            val _pstr = "javascript:click_hash_on(" + query_data + ")";
                            view.loadUrl(_pstr)
                            load_ListWithHash(this.thisHash())
                        }
                    }
                }
                return true
            }
            return false
        }
        else
        if (view == findViewById<View>(R.id.webVw_chlng)) { // 공통
            if (url.contains("thanksChallenge")) return false
            var start_path = CC.RoutePath("");
            if (url.contains(start_path)) return false
            if (ext_ign == "spc") {
                when (path_data) {

                    "loginFenvavel.spc" ,
                    "openLogin.spc"      ,
                    "open_login.spc"     ->
                        CC._LOGIN_(this)
                    "logoutFenvavel.spc" ,
                    "openLogout.spc"     ,
                    "open_logout.spc"    -> {
                        val builder = AlertDialog.Builder(ContextThemeWrapper(this, R.style.AlertDialogTheme
                        ))
                        builder.setTitle("주 의")
                        builder.setMessage("로그아웃 할까요?")
                        builder.setPositiveButton("로그아웃", DialogInterface.OnClickListener { di, i ->
                            CC.setLogout(this)
                        })
                        builder.setNegativeButton("취소", null).show()
                    }
                    "shareSNS.spc",
                    "shareKakaoTalk.spc",
                    "shareKakaoStory.spc",
                    "shareFacebook.spc",
                    "shareTwitter.spc",
                    "shareNaverBand.spc",
                    "shareNaverLine.spc" ->
                        view.loadUrl("javascript:forApp_recall_shareSNS()")
                    "shareUrlCopy.spc" ->
                        view.loadUrl("javascript:forApp_recall_shareBTN('UrlCopy')")
                    "checkApps.spc" ->
                        if (!query_data.isNullOrBlank()) {
                            val packageName = query_data
                            val installed = CC.getPackageDownloadInstallState(packageName, this)
                            val strScript = String.format("javascript:forApp_existApps('%s', %d)", packageName, if (installed) 1 else 0)
                            view.loadUrl(strScript)
                        }
                    "gotoPath.spc" -> {
                        if (!query_data.isNullOrBlank()) {
                            startActivity(Intent(Intent.ACTION_VIEW, Uri.parse(query_data)))
                        }
                    }
                    "gotoPhrase.spc" -> {
                        if (!query_data.isNullOrBlank()) {
                            val _dict = CC.get_dictBindxAndBjangAndBjeol_iUcode(query_data.toInt())
                            var intent = Intent("custom-event-name");
                            intent.putExtra("message", "gotoPage_fromOverHistoryCtrl")
                            intent.putExtra("iBindx", _dict["iBindx"])
                            intent.putExtra("iBjang", _dict["iBjang"])
                            intent.putExtra("iBjeol", _dict["iBjeol"])
                            LocalBroadcastManager.getInstance(this).sendBroadcast(intent)
                            val activity = this
                            Handler().postDelayed({activity.finish()}, 50)
                        }
                    }
                }
                return  true
            }
            if (CC.bEqual(url, "about:blank")) return false
            if (CC.bEqual(url, "about:srcdoc")) return false

            if ((uri.scheme == "http") || (uri.scheme == "https")) {
            } else {
                startActivity(Intent(Intent.ACTION_VIEW, Uri.parse(url)))
                return  true
            }
            if (url.contains(".gif") || url.contains(".jpg") || url.contains(".png")) {
                CC.asyncSavingImageWithURL(WebViewClient_MTS.mContext, url)
                return true
            }
            if (CC.isRoute_scheme(scheme_ign, host_data, path_data, query_data)) return false
            if (CC.bEqual(path_data, "thanksChallenge.html")) return false
            if (url.contains("member.site.example")) {
                if (url.contains("login.html")) {
                    CC._LOGIN_(WebViewClient_MTS.mContext)
                }
                else
                if (url.contains("logout.html")) {
                    CC.setLogout(WebViewClient_MTS.mContext)
                } else {
                    CC.openWebPageToPath(url, WebViewClient_MTS.mContext)
                }
            } else
            if (url.contains("logout=ok")) {
                CC.setLogout(WebViewClient_MTS.mContext)
            } else {
                CC.judgeOpenWebPage4ViewToPath(url, WebViewClient_MTS.mContext)
            }
        }
        return true
    }

    fun get_wasWritingPhrase(): String {
        return  CC.DFTStr("was writing phrase", "") ?: ""//글쓰던 메세지.
    }
}
