/*
 * Sends a Volley POST whose form body is the caller's map, then decodes the reply bytes as UTF-8
 * text and passes them to the listener with cache headers taken from the response.
 */
package com.fenvavel.GPBIBLE.MODAL

import com.android.volley.NetworkResponse
import com.android.volley.ParseError
import com.android.volley.Request
import com.android.volley.Response
import com.android.volley.toolbox.HttpHeaderParser
import com.android.volley.toolbox.StringRequest
import java.io.UnsupportedEncodingException
import java.nio.charset.Charset

class CallVolleyStringRequest1(url: String, val postSendData: Map<String, String>, listener: com.android.volley.Response.Listener<String>?, errorListener: Response.ErrorListener?): StringRequest(Request.Method.POST, url, listener, errorListener) {

    override fun parseNetworkResponse(response: NetworkResponse): Response<String>? {
        try {
            // The charset is fixed to UTF-8 whatever the response headers say, and any failure
            // while decoding goes to the error listener as a ParseError.
            val parsed = String(response.data, Charset.forName("UTF-8"))

            return Response.success(parsed, HttpHeaderParser.parseCacheHeaders(response))
        } catch (e: UnsupportedEncodingException) {
            return Response.error(ParseError(e))
        } catch (e: Exception) {
            return Response.error(ParseError(e))
        }
    }

    /**
     * Volley encodes this map as the POST body; the map given at construction is returned as is on
     * every call.
     */
    override fun getParams(): Map<String, String> {
        return postSendData
    }
}
