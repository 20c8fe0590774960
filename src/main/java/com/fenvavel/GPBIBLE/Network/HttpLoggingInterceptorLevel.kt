package com.fenvavel.GPBIBLE.Network

import okhttp3.logging.HttpLoggingInterceptor

/** RetrofitClient sets the log level in the call form of logging-interceptor 3's Java API. */
fun HttpLoggingInterceptor.level(level: HttpLoggingInterceptor.Level) {
    this.level = level
}
