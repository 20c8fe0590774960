/*
 * Retrofit call that streams a file from whatever absolute URL the caller passes.
 */
package com.fenvavel.GPBIBLE.Network

import okhttp3.ResponseBody
import retrofit2.Call
import retrofit2.http.GET
import retrofit2.http.Streaming
import retrofit2.http.Url

interface ApiService {
    @Streaming
    @GET
    fun downloadFile(@Url fileUrl: String): Call<ResponseBody>
}
