/*
 * Shows a full-screen notice chosen by a serialized map saved in the config_setting preferences
 * under openNoticeInfo, whose kind value decides which panel to reveal. For an invite notice it
 * posts the invite_code to the moim API on a background AsyncTask, fills the invite panel with the
 * inviter and group names, and keeps the reply in _dInviteInfo. The confirm button later reuses
 * that object to post an enter_moim request. For the version notice it shows the update, store or
 * login panel. Most button handlers clear the notice with CC.clearNoticeInfo first, and every
 * handler that closes the screen goes through close_kVisitVw.
 */
package com.fenvavel.GPBIBLE.ETC

import android.app.Activity
import android.app.AlertDialog
import android.content.Context
import android.content.Intent
import android.graphics.Color
import android.net.Uri
import android.os.AsyncTask
import android.os.Bundle
import android.os.Handler
import android.os.Looper
import android.text.Html
import android.util.Log
import android.view.ContextThemeWrapper
import android.view.View
import android.widget.RelativeLayout
import android.widget.TextView

import androidx.constraintlayout.widget.ConstraintLayout
import androidx.localbroadcastmanager.content.LocalBroadcastManager

import com.fenvavel.GPBIBLE.CC
import com.fenvavel.GPBIBLE.GPBRT.Login
import com.fenvavel.GPBIBLE.R

import java.io.OutputStreamWriter
import java.net.HttpURLConnection
import java.net.URL
import java.net.URLConnection

import org.json.JSONException
import org.json.JSONObject

class NoticeView : Activity() {

    /**
     * Invite details from the get_invite_info reply. It starts as an empty JSONObject and is
     * replaced only when that reply reports success, so doEnterToMoim gets empty strings from
     * optString if confirm is tapped before then.
     */
    var _dInviteInfo: JSONObject = JSONObject()

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // The preferences handle is created here if nothing set it earlier, because setWithInfo
        // dereferences it with !! right after.
        if (CC.config_setting == null) {CC.config_setting = getSharedPreferences("config_setting", Context.MODE_PRIVATE)}
        // The layout must be set before setWithInfo, since the branches there look up panels of
        // this layout.
        setContentView(R.layout.activity_notice_view)
        setWithInfo()
        // The alpha byte is 00, so the status bar is fully transparent.
        window.statusBarColor = Color.parseColor("#00000000")
    }

    /**
     * A kind equal to CC.kNoticeVisit starts the invite fetch. A kind equal to CC.kNoticeVerUp8_0
     * shows the update panel while the "updated 7.00" flag read through CC.DFTBis is false;
     * otherwise it shows the store panel when CC.isLogan() is true and the login panel when it is
     * not. Any other kind opens nothing.
     */
    private fun setWithInfo() {
        try {
            // Any exception while reading, deserializing or casting the saved map is swallowed by
            // the catch below, and no panel is opened.
            val noticeInfo = ObjectSerializer.deserialize(CC.config_setting!!.getString("openNoticeInfo", null)) as HashMap<String, String>
            val kind = noticeInfo["kind"]
            if (CC.bEqual(kind, CC.kNoticeVisit)) {
                kVisit_getInfoWithCode(noticeInfo["invite_code"])
            } else if (CC.bEqual(kind, CC.kNoticeVerUp8_0)) {
                if (!CC.DFTBis("updated 7.00", false)) {
                    open_kVerUp8_0Vw()
                } else {
                    if (CC.isLogan()) {
                        open_kStore8_0Vw()
                    }
                    else {
                        open_kLogin8_0Vw()
                    }
                }
            }
        } catch (e: Exception) { }
    }

    /**
     * Only doInBackground runs off the main thread, so all view and dialog work sits in
     * onPostExecute and onCancelled.
     */
    private fun kVisit_getInfoWithCode(invite_code: String?) {
        object : AsyncTask<Void, Void, String>() {
            var jsonParam = JSONObject()
            override fun onPreExecute() {
                try {
                    jsonParam.put("task", "get_invite_info")
                    jsonParam.put("invite_code", invite_code)
                } catch (e: JSONException) {
                    e.printStackTrace()
                    // A task cancelled here still ends in onCancelled, which shows the failure
                    // alert and closes the screen.
                    cancel(true)
                }
                super.onPreExecute()
            }

            override fun doInBackground(vararg p0: Void?): String? {
                var result: String? = null
                var openedConnection: HttpURLConnection? = null
                try {
                    // Posts a JSON body to the address from CC.sMoimApiURL(). Connect and read may
                    // each wait up to 5000 ms before throwing into the catch below.
                    val connection: URLConnection = URL(CC.sMoimApiURL()).openConnection()
                    val httpURLConnection = connection as HttpURLConnection
                    openedConnection = httpURLConnection
                    httpURLConnection.doOutput = true
                    httpURLConnection.requestMethod = "POST"
                    httpURLConnection.connectTimeout = 5000
                    httpURLConnection.readTimeout = 5000
                    httpURLConnection.setRequestProperty("Content-Type", "application/json")
                    httpURLConnection.setRequestProperty("Accept", "application/json")
                    httpURLConnection.setRequestProperty("charset", "utf-8")

                    // 송신 및 Request Body 입력
                    val outputStreamWriter = OutputStreamWriter(httpURLConnection.outputStream)
                    outputStreamWriter.write(jsonParam.toString())
                    outputStreamWriter.flush()
                    val inputStream = httpURLConnection.inputStream.reader(Charsets.UTF_8)
                    val stringBuffer = StringBuffer()
                    var read = 0
                    // Reads one char at a time until read returns -1 at the end of the stream; a
                    // reply of {"success":true} appends 16 chars.
                    while ((inputStream.read().also { read = it }) != -1) {
                        stringBuffer.append(read.toChar())
                    }
                    result = stringBuffer.toString()
                    Log.i("resultJSON:", "result = " + result)
                    inputStream.close()
                    outputStreamWriter.close()
                } catch (e: Exception) {
                    e.printStackTrace()
                    // A cancelled AsyncTask calls onCancelled instead of onPostExecute, which
                    // reports the failure and then closes this screen.
                    cancel(true)
                } finally {
                    // Runs on success and on failure alike, so the connection is released even
                    // when a read throws.
                    openedConnection?.disconnect()
                }
                return result
            }

            /**
             * The alert's callback closes the screen, but the stored notice is not cleared on this
             * path.
             */
            override fun onCancelled(result: String?) {
                CC.callAlertDialog(this@NoticeView, "초대정보 가져오기 실패", "네트워크 연결을 확인해주세요.")
                { _,_ ->
                    close_kVisitVw()
                }
            }

            /**
             * A null or empty reply shows nothing. Otherwise the invite panel is made visible
             * before parsing. A failure reply therefore shows the panel behind its error alert,
             * and a JSONException leaves the panel shown with no title.
             */
            override fun onPostExecute(sResultJSON: String?) {
                if (sResultJSON != null) {
                    if (sResultJSON.isNotEmpty()) {
                        open_kVisitVw()
                        try {
                            val jsonObject = JSONObject(sResultJSON)
                            if (jsonObject.optBoolean("success")) {
                                val _dInviteInfo = jsonObject.optJSONObject("info")
                                // Kept on the activity so doEnterToMoim can later read user_n and
                                // moim_idx from it.
                                this@NoticeView._dInviteInfo = _dInviteInfo!!
                                val title = kVisit_getTitle_name(_dInviteInfo.optString("name"), _dInviteInfo.optString("moim_name"))
                                val TV = findViewById<TextView>(R.id._kVisitNoticeLbl)
                                // This is the deprecated single-argument fromHtml, hence the
                                // suppression. The name values go into the markup unchanged, so
                                // with name Kim and moim_name Psalms the label shows Kim and
                                // Psalms in grey, each followed by fixed green text and a line
                                // break.
                                @Suppress("DEPRECATION")
                                TV.text= Html.fromHtml(title)
                            } else {
                                val sErrMsg = jsonObject.optString("error_msg");
                                val sErrCode = jsonObject.optString("error_code");
                                CC.callAlertDialog(this@NoticeView, "초대정보 가져오기 실패", String.format("이유: %s\n코드: %s", sErrMsg, sErrCode))
                                { _,_ ->
                                    close_kVisitVw()
                                }
                            }
                        } catch (e: JSONException) {
                            e.printStackTrace()
                        }
                    }
                }
                super.onPostExecute(null)
            }

            /**
             * Fills the two %s slots in order: the inviter name first, then the group name.
             */
            fun kVisit_getTitle_name(sName: String, sMoim: String): String {
                var str = "<b><font color='#777777'>%s</font><b><font color='#00A966'>님이</font><br /><b><font color='#777777'>%s</font><b><font color='#00A966'>모임에<br />당신을 초대하였습니다.</font>"
                str = String.format(str, sName, sMoim)
                return str
            }
        }.execute(null, null, null)
    }

    /**
     * Clears the stored notice before closing the screen.
     */
    fun kVisit_actClick_CancelBtn(v:View) {
        CC.clearNoticeInfo();
        close_kVisitVw();
    }
    /**
     * Logged-in users join at once. Others get a dialog whose positive button opens Login with a
     * scale-up transition; this screen stays open and the notice stays stored.
     */
    fun kVisit_actClick_ConfirmBtn(v:View) {
        if(CC.isLogan()) {
            doEnterToMoim()
        }
        else {
            val alertDialog = AlertDialog.Builder(ContextThemeWrapper(this@NoticeView, R.style.AlertDialogTheme))
            alertDialog.setTitle("주 의")
            alertDialog.setMessage("모임활동은 로그인이 필요합니다.")
            alertDialog.setPositiveButton("로그인") { _,_ ->
                val myIntent = Intent(this@NoticeView, Login::class.java)
                startActivity(myIntent)
                overridePendingTransition(R.anim.bible_scale_up, R.anim.hold)
            }
            alertDialog.setNegativeButton("취소", null).show()
        }
    }

    /**
     * Joins the group named by the loaded invite. If the inviter's user_n equals the current
     * user's number, it clears the stored notice, shows a notice and returns, keeping the screen
     * open.
     */
    private fun doEnterToMoim() {
        // The checks and the task below all read this one local reference, even if the field is
        // replaced while the request runs.
        val _dInviteInfo = _dInviteInfo
        val inviteUserN = _dInviteInfo.optString("user_n")
        val myUserN = CC.getLoganUserN()
        val myUserName = CC.getLoganUserName()
        Log.d("doEnterToMoim", "my_name:" + myUserName)
        if(inviteUserN == myUserN) {
            //자기자신이 초대한 모임링크로 재가입할수 없습니다.
            CC.clearNoticeInfo();
            CC.callAlertDialog(this@NoticeView, "안내", "자신이 초대한 링크를 통해\n재가입할 수는 없습니다.")

            return
        }
        val moim_idx = _dInviteInfo.optString("moim_idx")
        // Posts enter_moim with the group index and the current user's number and name, using the
        // same connection and read steps as the invite fetch.
        object : AsyncTask<Void?, Void?, String>() {
            var jsonParam = JSONObject()
            override fun onPreExecute() {
                try {
                    jsonParam.put("task", "enter_moim")
                    jsonParam.put("moim_idx", moim_idx)
                    jsonParam.put("user_n", myUserN)
                    jsonParam.put("name", myUserName)
                } catch (e: JSONException) {
                    e.printStackTrace()
                    cancel(true)
                }
                super.onPreExecute()
            }

            override fun doInBackground(vararg p0: Void?): String? {
                var result: String? = null
                var openedConnection: HttpURLConnection? = null
                try {
                    val connection: URLConnection = URL(CC.sMoimApiURL()).openConnection()
                    val httpURLConnection = connection as HttpURLConnection
                    openedConnection = httpURLConnection
                    httpURLConnection.doOutput = true
                    httpURLConnection.requestMethod = "POST"
                    httpURLConnection.connectTimeout = 5000
                    httpURLConnection.readTimeout = 5000
                    httpURLConnection.setRequestProperty("Content-Type", "application/json")
                    httpURLConnection.setRequestProperty("Accept", "application/json")
                    httpURLConnection.setRequestProperty("charset", "utf-8")

                    // 송신 및 Request Body 입력
                    val outputStreamWriter = OutputStreamWriter(httpURLConnection.outputStream)
                    outputStreamWriter.write(jsonParam.toString())
                    outputStreamWriter.flush()
                    val inputStream = httpURLConnection.inputStream.reader(Charsets.UTF_8)
                    val stringBuffer = StringBuffer()
                    var read = 0
                    while (inputStream.read().also { read = it } != -1) {
                        stringBuffer.append(read.toChar())
                    }
                    result = stringBuffer.toString()
                    Log.i("resultJSON:", "result = " + result)
                    inputStream.close()
                    outputStreamWriter.close()
                } catch (e: Exception) {
                    e.printStackTrace()
                    cancel(true)
                } finally {
                    openedConnection?.disconnect()
                }
                return result
            }

            // Unlike the invite fetch, a failed join only shows the alert and leaves the screen
            // open for another try.
            override fun onCancelled(result: String?) {
                CC.callAlertDialog(this@NoticeView, "가입 실패", "네트워크 연결을 확인해주세요.")
            }

            // A null or empty reply does nothing.
            override fun onPostExecute(sResultJSON: String?) {
                if (sResultJSON != null) {
                    if (sResultJSON.isNotEmpty()) {
                        try {
                            val jsonObject = JSONObject(sResultJSON)
                            if (jsonObject.optBoolean("success")) {
                                //성공시: 그 모임으로 이동하게 함.
                                CC.clearNoticeInfo()

                                // Any local receiver for custom-event-name gets moim_idx. The
                                // broadcast is sent before the alert, so it goes out whether or
                                // not the alert is dismissed.
                                LocalBroadcastManager.getInstance(this@NoticeView).sendBroadcast(
                                        Intent("custom-event-name").putExtra("message", "postNotificationMoveToMoimWithIdx").putExtra("moim_idx", moim_idx))
                                CC.callAlertDialog(this@NoticeView, "가입 성공", "해당 모임 페이지로 이동합니다.") { _,_->
                                    close_kVisitVw()
                                }
                            } else {
                                val sErrCode = jsonObject.optInt("error_code");
                                // Error code 2202 takes the same path as success: clear the
                                // notice, broadcast the move, and close on confirm.
                                if(sErrCode == 2202) {
                                    CC.clearNoticeInfo()

                                    LocalBroadcastManager.getInstance(this@NoticeView).sendBroadcast(
                                            Intent("custom-event-name").putExtra("message", "postNotificationMoveToMoimWithIdx").putExtra("moim_idx", moim_idx))
                                    CC.callAlertDialog(this@NoticeView, "", "이미 해당 모임에 가입되어 있습니다.\n아래 [모임] 메뉴를 이용해주세요.") { _,_ ->
                                        close_kVisitVw()
                                    }
                                }
                                else {
                                    val sErrMsg = jsonObject.optString("error_msg");
                                    // Any other error shows the reason and code, and both the
                                    // notice and the screen are kept.
                                    CC.callAlertDialog(this@NoticeView, "가입 실패", String.format("이유: %s\n코드: %s", sErrMsg, sErrCode))

                                }
                            }
                        } catch (e: JSONException) {
                            e.printStackTrace()
                        }
                    }
                }
                super.onPostExecute(null)
            }
        }.execute(null, null, null)
    }
    fun open_kVisitVw() {
        findViewById<RelativeLayout>(R.id._kVisitVw).visibility = View.VISIBLE
    }

    /**
     * Finishes the activity with both transition animations set to 0, so the screen disappears
     * without animation.
     */
    fun close_kVisitVw() {
        finish()
        overridePendingTransition(0, 0);
    }

    fun kVerUp6_actClick_CancelBtn(v:View) {
        CC.clearNoticeInfo()
        // Goes through close_kVerUp6_1Vw, which only forwards to close_kVisitVw.
        close_kVerUp6_1Vw()
    }

    fun kVerUp8_actClick_CancelBtn(v:View) {
        CC.clearNoticeInfo()
        close_kVisitVw()
    }

    fun _kStore8_0Vw_actClick_goStore(v:View) {
        CC.clearNoticeInfo()
        CC._LOGIN_GOTO_(this@NoticeView, "GoStore")
        // The close is posted 100 ms later on the main looper, so the hand-off through
        // CC._LOGIN_GOTO_ is issued before this activity finishes.
        Handler(Looper.getMainLooper()).postDelayed({
            close_kVisitVw()
        }, 100)
    }

    fun _kStore8_0Vw_later(v:View) {
        CC.clearNoticeInfo()
        // close_kStore8_0Vw only forwards to close_kVisitVw.
        close_kStore8_0Vw()
    }

    fun _kLogin8_0Vw_actClick_goLogin(v:View) {
        CC.clearNoticeInfo()
        // Uses the same clear, hand-off and delayed close as _kStore8_0Vw_actClick_goStore.
        CC._LOGIN_GOTO_(this@NoticeView, "GoStore")
        Handler(Looper.getMainLooper()).postDelayed({
            close_kVisitVw()
        }, 100)
    }

    fun _kLogin8_0Vw_later(v:View) {
        CC.clearNoticeInfo()
        close_kVisitVw()
    }

    fun _kLogin8_0Vw_join(v:View) {
        CC.clearNoticeInfo()
        val site_URL = "https://user.bible-app.example/enter"
        // Opens the page in whatever app handles ACTION_VIEW for that address, then closes this
        // screen 100 ms later.
        val intent = Intent(Intent.ACTION_VIEW, Uri.parse(site_URL))
        startActivity(intent)
        overridePendingTransition(R.anim.fade_in, R.anim.hold)
        Handler(Looper.getMainLooper()).postDelayed({
            close_kVisitVw()
        }, 100)
    }

    fun _kLogin8_0Vw_find(v:View) {
        CC.clearNoticeInfo()
        val site_URL = "https://user.bible-app.example/findId"
        // Uses the same steps as _kLogin8_0Vw_join, but opens a different page.
        val intent = Intent(Intent.ACTION_VIEW, Uri.parse(site_URL))
        startActivity(intent)
        overridePendingTransition(R.anim.fade_in, R.anim.hold)
        Handler(Looper.getMainLooper()).postDelayed({
            close_kVisitVw()
        }, 100)
    }
    fun close_kVerUp6_1Vw() {
        close_kVisitVw()
    }
    fun close_kStore8_0Vw() {
        close_kVisitVw()
    }

    /**
     * Shown from setWithInfo for logged-in users once the update flag is set.
     */
    fun open_kStore8_0Vw() {
        findViewById<ConstraintLayout>(R.id._kStore8_0Vw).visibility = View.VISIBLE
    }
    fun open_kLogin8_0Vw() {
        findViewById<ConstraintLayout>(R.id._kLogin8_0Vw).visibility = View.VISIBLE
    }

    /**
     * The back press is consumed without calling super, so the screen can be left only through its
     * buttons or alert callbacks.
     */
    override fun onBackPressed() {
    }

    fun open_kVerUp8_0Vw() {
        findViewById<RelativeLayout>(R.id._kVerUp8_0Vw).visibility = View.VISIBLE
    }

    /**
     * Opens the version_up_8_0 page through CC.openWebPageToPath and then closes. Unlike the
     * cancel button, it does not clear the stored notice.
     */
    fun kVerUp8_0_actClick_ConfirmBtn(v:View) {
        CC.openWebPageToPath("version_up_8_0", this@NoticeView)
        close_kVisitVw()
    }

    fun kFree30_actClick_ConfirmBtn(v:View){}
    fun kFree30_actClick_MoreBtn(v:View){}

}
