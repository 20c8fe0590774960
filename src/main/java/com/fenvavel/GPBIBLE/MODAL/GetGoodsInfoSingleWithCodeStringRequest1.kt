/*
 * Posts a goods-info lookup for one code through Volley and returns the reply as UTF-8 text. The
 * form body is rebuilt on each getParams call from fixed app identifiers, values read from CC at
 * that moment and the code given at construction.
 */
package com.fenvavel.GPBIBLE.MODAL

import com.android.volley.NetworkResponse
import com.android.volley.ParseError
import com.android.volley.Request
import com.android.volley.Response
import com.android.volley.toolbox.HttpHeaderParser
import com.android.volley.toolbox.StringRequest
import com.fenvavel.GPBIBLE.CC
import java.io.UnsupportedEncodingException
import java.nio.charset.Charset
import java.util.LinkedHashMap

class GetGoodsInfoSingleWithCodeStringRequest1(
    private val code:String,
    url: String?,
    listener: Response.Listener<String>?,
    errorListener: Response.ErrorListener?
) : StringRequest(Request.Method.POST, url, listener, errorListener) {

    override fun parseNetworkResponse(response: NetworkResponse): Response<String>? {
        return try {
            // UTF-8 is used regardless of the response headers, and a decode failure reaches the
            // error listener as a ParseError.
            val parsed = String(response.data, Charset.forName("UTF-8"))
            Response.success(
                parsed,
                HttpHeaderParser.parseCacheHeaders(response)
            )
        } catch (e: UnsupportedEncodingException) {
            Response.error(ParseError(e))
        } catch (e: Exception) {
            Response.error(ParseError(e))
        }
    }

    override fun getParams(): Map<String, String> {
        // LinkedHashMap keeps insertion order, so the fields are encoded in the order they are put
        // below.
        val params: MutableMap<String, String> = LinkedHashMap<String, String>()
        params["apps_id"] = "BIBLE"
        params["os_kind"] = "Android"
        params["app_ver"] = CC.sAppVer()
        params["task"] = "GetGoodsInfoSingle"
        params["version"] = CC.StoreApiVer()
        params["user_n"] = CC.getLoganUserN()
        // The code is sent unchanged under the codeset key.
        params["codeset"] = code

        return params
    }
}
