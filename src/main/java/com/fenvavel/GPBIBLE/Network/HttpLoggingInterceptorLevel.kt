package com.fenvavel.GPBIBLE.Network

import okhttp3.logging.HttpLoggingInterceptor

/** RetrofitClient calls level(Level) as a method; logging-interceptor 4 has the level as a Kotlin property. */
fun HttpLoggingInterceptor.level(level: HttpLoggingInterceptor.Level) {
    this.level = level
}
