// Stand-in for the Naver login SDK (not served). A sign-in service is not rebuilt here: it needs no
// client settings, holds no token, and every sign-in answers with a failure.
package com.navercorp.nid

import android.content.Context
import com.navercorp.nid.oauth.OAuthLoginCallback

object NaverIdLoginSDK {
    fun initialize(context: Context, clientId: String, clientSecret: String, clientName: String) {
    }

    fun getAccessToken(): String? = null

    fun authenticate(context: Context, callback: OAuthLoginCallback) {
        callback.onFailure(503, "Naver sign-in is not available")
    }
}
