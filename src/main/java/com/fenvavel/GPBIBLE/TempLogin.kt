/*
 * Sends a user id typed into this screen, with the fixed work id, as a form POST to the temp-login
 * endpoint, then acts on the JSON reply. go_tmp_login feeds processTempLoginRetrofit, whose reply
 * goes to process_after_getting_sever_data; processTempLoginVolley goes through callVolley and
 * ends at the same handler, while processTempLogin parses its reply inline. On err_code 0 the
 * handlers call CC.setLogout, then CC.setLogin, then rewrite five sync timestamps, then construct
 * RxSync2025, spaced by 500, 800 and 1000 ms delays. Any other outcome ends in a toast.
 */
package com.fenvavel.GPBIBLE

import android.app.Activity
import android.content.Context
import android.os.Bundle
import android.os.Handler
import android.util.Log
import android.view.View
import android.widget.EditText
import android.widget.Toast
import com.android.volley.NetworkResponse
import com.android.volley.ParseError
import com.android.volley.Request
import com.android.volley.toolbox.HttpHeaderParser
import com.android.volley.toolbox.StringRequest
import com.android.volley.toolbox.Volley
import com.fenvavel.GPBIBLE.ETC.RxSync2025
import okhttp3.ResponseBody
import org.json.JSONObject
import retrofit2.Call
import retrofit2.Callback
import retrofit2.Response
import retrofit2.Retrofit
import retrofit2.http.Field
import retrofit2.http.FormUrlEncoded
import retrofit2.http.POST
import retrofit2.http.Query
import retrofit2.http.Url
import java.io.UnsupportedEncodingException
import java.nio.charset.Charset
import com.android.volley.Response as VolleyResponse

class TempLogin : Activity() {

    /**
     * Sent as work_id by all three request paths.
     */
    var workId="staffuser"

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_temp_login)

        // Only the permitted accounts may use this screen
        if(CC.getLoganUserId() != "staffuser" && CC.getLoganUserId()!= "eeeeee" )
        {
            // finish() does not return from onCreate; the screen still loads its layout and then
            // closes.
            finish()
        }
    }

    /**
     * Takes a View so a layout click handler can call it. Only an empty string is rejected, so
     * input of spaces is still sent.
     */
    fun go_tmp_login(v: View) {
        val et_1 = findViewById(R.id.et_1) as EditText
        val user_id = et_1.getText().toString()
        if (user_id == "") {
            Toast.makeText(
                getApplicationContext(),
                "입력해주세요",
                Toast.LENGTH_SHORT
            ).show()
        } else {


            processTempLoginRetrofit(user_id)

        }
    }

    fun processTempLoginRetrofit(user_id: String) {

        // The base URL is never used, because the @Url argument below is absolute and replaces it.
        val retrofit = Retrofit.Builder()
            .baseUrl("http://dummy/")
            .build()

        val service = retrofit.create(ApiService::class.java)
        val call = service.postTempLogin(
            url="https://member.app.example/etc/member/temp_login_for_app_2019.html",
            userId = user_id,
            workId = workId
        )

        call.enqueue(object : Callback<ResponseBody> {
            override fun onResponse(call: Call<ResponseBody>, response: Response<ResponseBody>) {
                // A non-2xx status and a transport failure both end in the same generic toast.
                if (response.isSuccessful) {
                    // If the body is null this passes null, and isErrCodeZero then returns false,
                    // so the error toast is shown.
                    val responseBodyString = response.body()?.string()
                    process_after_getting_sever_data(responseBodyString)
                } else {
                    errorBuildStoreAll_common()
                }
            }

            override fun onFailure(call: Call<ResponseBody>, t: Throwable) {
                errorBuildStoreAll_common()
            }
        })
    }

    interface ApiService {
        /**
         * Sent as a form body. frm defaults to "json", so callers pass only the url, user id and
         * work id.
         */
        @FormUrlEncoded
        @POST
        fun postTempLogin(
            @Url url: String,
            @Field("user_id") userId: String,
            @Field("frm") frm: String = "json",
            @Field("work_id") workId: String
        ): Call<ResponseBody>
    }


    fun processTempLogin(userId: String) {

        // With the network check false nothing is sent and no message is shown.
        if (CC.isNetStateOn(this)) {


            val retrofit = Retrofit.Builder()
                .baseUrl("https://member.app.example/")
                .build()

            val api = retrofit.create(TempLogin_2::class.java)

            val call = api.getComment("json", userId, workId)

            call.enqueue(object : Callback<ResponseBody> {


                override fun onResponse(
                    call: Call<ResponseBody>,
                    response: Response<ResponseBody>
                ) {
                    // A null body makes the !! below throw; the catch only prints it, so the user
                    // sees nothing.
                    val resultJSON = response.body()?.string()?.trim()

                    try {
                        val jsonObject = JSONObject(resultJSON!!)

                        // get() returns the parsed value, so this holds only for an integer 0:
                        // {"err_code":0} matches, while {"err_code":"0"} or 0.0 falls to the else
                        // branch.
                        if (jsonObject.get("err_code") == 0) {

                            CC.setLogout(this@TempLogin)

                            val handler = Handler()


                            // The delays are 500, 800 and 1000 ms from now, so setLogin runs after
                            // setLogout and before the timestamp reset and the sync.
                            handler.postDelayed({

                                CC.setLogin(resultJSON, this@TempLogin)
                            }, 500)


                            // Reset the last-checked sync times
                            Handler().postDelayed({

                                val config_setting = CC.config_setting
                                val editor = config_setting.edit()
                                // Every timestamp is set to the same fixed past value, so the next
                                // sync compares against that value and not the previous check
                                // time.
                                editor.putString("last checked time(bmk)", "2012-01-01 00:00:00")
                                editor.putString("last checked time(mnt)", "2012-01-01 00:00:00")
                                editor.putString("last checked time(rdt)", "2012-01-01 00:00:00")
                                editor.putString("last checked time(rdr)", "2012-01-01 00:00:00")
                                editor.putString("last checked time(mts)", "2012-01-01 00:00:00")
                                // commit() writes synchronously before the sync is started 200 ms
                                // later.
                                editor.commit()
                            }, 800)

                            Handler().postDelayed({

                                RxSync2025(2, this@TempLogin)
                            }, 1000)
                        } else {
                            Toast.makeText(
                                getApplicationContext(),
                                "err code returned from server..: " + jsonObject.get("err_code")
                                    .toString(),
                                Toast.LENGTH_SHORT
                            ).show()
                        }
                    } catch (e: java.lang.Exception) {
                        e.printStackTrace()
                    }
                }

                override fun onFailure(call: Call<ResponseBody>, t: Throwable) {
                    // Only logged, so a failed request on this path shows no message.
                    Log.v("onFailure", t.message ?: t.toString())
                }
            })
        }
    }

    fun processTempLoginVolley(user_id: String) {
        // A LinkedHashMap keeps the fields in insertion order when Volley encodes them.
        val postSendData: MutableMap<String, String> = LinkedHashMap()
        postSendData["user_id"] = user_id
        postSendData["frm"] = "json"
        postSendData["work_id"] = workId

        val server_url = "https://member.app.example/etc/member/temp_login_for_app_2019.html"
        callVolley(
            this,
            server_url,
            postSendData,
            { response -> process_after_getting_sever_data(response) },
            { errorBuildStoreAll_common() })
    }





    fun callVolley(
        mContext: Context,
        server_url: String,
        postSendData: Map<String, String>,
        success_callback: (String) -> Unit,
        failure_callback: () -> Unit
    ) {
        // Each call builds its own queue and stops it after the first result, success or error, so
        // queues do not pile up across calls.
        val queue = Volley.newRequestQueue(mContext)
        val stringRequest = object : StringRequest(Request.Method.POST, server_url,
            VolleyResponse.Listener<String> { response ->
                Log.d("callVolley", "server data : $response")
                queue.stop()
                success_callback(response)
            },
            VolleyResponse.ErrorListener { error ->
                Log.d("callVolley", "error......$error")
                queue.stop()
                failure_callback()
            }) {
            // The body is always decoded as UTF-8 whatever charset the headers give; a decoding
            // exception becomes a ParseError and reaches the ErrorListener.
            override fun parseNetworkResponse(response: NetworkResponse): VolleyResponse<String> {
                return try {
                    val str = String(
                        response.data,
                        Charset.forName("UTF-8")
                    )
                    VolleyResponse.success(str, HttpHeaderParser.parseCacheHeaders(response))
                } catch (e: UnsupportedEncodingException) {
                    VolleyResponse.error(ParseError(e))
                } catch (e: Exception) {
                    VolleyResponse.error(ParseError(e))
                }
            }

            // Volley form-encodes this map as the POST body.
            override fun getParams(): Map<String, String> {
                return postSendData
            }
        }
        queue.add(stringRequest)
    }

    private fun process_after_getting_sever_data(response: String?) {

        // Both checks must pass; isErrCodeZero alone already returns false for null or non-JSON
        // text.
        if (CC.bNotNil(response) && isErrCodeZero(response)) {

            if (response != null) {
                Log.e("response", response)
            }

                            CC.setLogout(this@TempLogin)

                            val handler = Handler()


                            handler.postDelayed({

                                // The full raw response text, not a parsed field, is handed to
                                // CC.setLogin.
                                CC.setLogin(response, this@TempLogin)
                            }, 500)


            // Reset the last-checked sync times
            Handler().postDelayed({

                val config_setting = CC.config_setting
                val editor = config_setting.edit()
                editor.putString("last checked time(bmk)", "2012-01-01 00:00:00")
                editor.putString("last checked time(mnt)", "2012-01-01 00:00:00")
                editor.putString("last checked time(rdt)", "2012-01-01 00:00:00")
                editor.putString("last checked time(rdr)", "2012-01-01 00:00:00")
                editor.putString("last checked time(mts)", "2012-01-01 00:00:00")
                editor.commit()
            }, 800)


            Handler().postDelayed({

                RxSync2025(2, this@TempLogin)
            }, 1000)


        } else {
            errorBuildStoreAll_common()
        }
    }

    private fun isErrCodeZero(response: String?): Boolean {
        return try {
            // The !! on null and a JSONException on bad text are both caught and give false rather
            // than a crash.
            JSONObject(response!!.trim()).get("err_code") == 0
        } catch (e: Exception) {
            false
        }
    }

    private fun errorBuildStoreAll_common() {

        Toast.makeText(
            getApplicationContext(),
            "네트워크를 확인하거나 잠시 후 다시 시도해 주세요.",
            Toast.LENGTH_SHORT
        ).show()
    }

    interface TempLogin_2 {

        /**
         * Unlike ApiService, this sends frm, user_id and work_id as URL query parameters on a POST
         * with no form body, joined to the base URL given in processTempLogin.
         */
        @POST("etc/member/temp_login_for_app_2019.html")
        fun getComment(
            @Query("frm") frm: String,
            @Query("user_id") user_id: String,
            @Query("work_id") work_id: String
        ):
                Call<ResponseBody>
    }





}
