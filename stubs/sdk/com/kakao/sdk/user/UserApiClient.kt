// Stand-in for the Kakao SDK's UserApiClient (not served). A sign-in service is not rebuilt here:
// KakaoTalk is never available and every sign-in answers with an error, as an offline device would.
package com.kakao.sdk.user

import android.content.Context
import com.kakao.sdk.auth.model.OAuthToken
import com.kakao.sdk.common.model.ClientError
import com.kakao.sdk.common.model.ClientErrorCause

class UserApiClient {
    fun isKakaoTalkLoginAvailable(context: Context): Boolean = false

    fun loginWithKakaoTalk(context: Context, callback: (OAuthToken?, Throwable?) -> Unit) {
        callback(null, ClientError(ClientErrorCause.NotSupported, "KakaoTalk is not available"))
    }

    fun loginWithKakaoAccount(context: Context, callback: (OAuthToken?, Throwable?) -> Unit) {
        callback(null, ClientError(ClientErrorCause.NotSupported, "Kakao sign-in is not available"))
    }

    companion object {
        val instance: UserApiClient by lazy { UserApiClient() }
    }
}
