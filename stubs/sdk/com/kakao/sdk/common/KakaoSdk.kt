// Stand-in for the Kakao SDK's KakaoSdk (the Kakao SDK is not served by a registry this project reaches).
// Only the member the app calls; it keeps the app key and does nothing else.
package com.kakao.sdk.common

import android.content.Context

object KakaoSdk {
    var appKey: String = ""
        private set

    @JvmStatic
    fun init(context: Context, appKey: String) {
        this.appKey = appKey
    }
}
