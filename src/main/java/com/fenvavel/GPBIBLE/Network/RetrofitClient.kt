/*
 * Builds one shared ApiService backed by an OkHttp client that logs request and response headers.
 * The client and the service are both lazy, so neither exists until apiService is first read.
 */
package com.fenvavel.GPBIBLE.Network

import okhttp3.Interceptor
import okhttp3.OkHttpClient
import okhttp3.logging.HttpLoggingInterceptor
import retrofit2.Retrofit

object RetrofitClient {
    private const val BASE_URL = "http://localhost/"
    private val okHttpClient: OkHttpClient by lazy {
        val loggingInterceptor: HttpLoggingInterceptor = HttpLoggingInterceptor()
        loggingInterceptor.level(HttpLoggingInterceptor.Level.HEADERS)
        OkHttpClient.Builder()
            .addInterceptor(loggingInterceptor as Interceptor)
            .build()
    }
    @JvmStatic
    val apiService: ApiService by lazy {
        var retrofit : Retrofit = Retrofit.Builder()
            .baseUrl(BASE_URL)
            .client(okHttpClient)
            .build()

        retrofit.create(ApiService::class.java)
    }
}
