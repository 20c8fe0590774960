// Stand-in for the Kakao SDK's KakaoSdk (the Kakao SDK is not served by a registry this project reaches).
// Only the member the app calls; sign-in is not rebuilt here, so there is nothing to set up.
package com.kakao.sdk.common

import android.content.Context

object KakaoSdk {
    @JvmStatic
    fun init(context: Context, appKey: String) {
    }
}
